/*
 * Persists the signed-in user, a list of push messages and a DNS info string, each in its own
 * SharedPreferences file through LMyUser. The user and the messages are stored as Gson JSON, and
 * the DNS info as raw text. Every method opens a fresh LMyUser, so the lazily created singleton
 * holds no state. Push-message methods read and decode the whole list, change or scan it, then
 * re-encode and write the whole list back.
 */
package com.qf.mybf.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qf.mybf.ui.model.PushMessage;
import com.qf.mybf.ui.model.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 *该类用于对应用中用户数据的操作。 数据的保存与读取，数据更新，数据删除
 */

public class LUserUtil {
	
	private static LUserUtil instance = null;

	/**
	 * Created on the first call. The instance has no fields, so every caller gets identical
	 * behaviour.
	 */
	public static LUserUtil getInstance() {
		if (instance == null) {
			instance = new LUserUtil();
		}
		return instance;
	}
	
	private LUserUtil() {
	}
	
	/*
	 * check user
	 * */
	public User getUser(Context context) {
		User user = null;
		LMyUser db = new LMyUser(context, LMyUser.USER);
		String json = db.getData();
		// Returns null when nothing was saved or after clearUser, so callers must handle a null
		// user.
		if(!TextUtils.isEmpty(json)){
			Gson gson = new Gson();
		   user = gson.fromJson(json, User.class);
		}	
		return user;
	}
	
	/*
	 * save user
	 * */
	public void setUser(Context context, User user) {
		LMyUser db = new LMyUser(context, LMyUser.USER);
		Gson gson = new Gson();
		String json = gson.toJson(user);
		// Replaces any earlier user. Passing null writes the text null, which getUser decodes back
		// to null.
		db.setData(json);
	}
	
	/*
	 * clear user
	 * */
	public void clearUser(Context context) {
		LMyUser db = new LMyUser(context, LMyUser.USER);
		db.clearData();
	}


    /*
    * check push msg
    * */
    public List<PushMessage> getPushMsg(Context context) {
        List<PushMessage> list = null;
        LMyUser db = new LMyUser(context, LMyUser.PUSH_MESSAGE);
        String json = db.getData();
        // Returns null, not an empty list, when no messages are stored.
        if(!TextUtils.isEmpty(json)){
            Gson gson = new Gson();
            list = gson.fromJson(json, new TypeToken<List<PushMessage>>(){}.getType());
        }
        return list;
    }

    /*
    * add push msg
    * */
    public void addPushMsg(Context context, PushMessage msg) {
        List<PushMessage> list = new ArrayList<>();
        LMyUser db = new LMyUser(context, LMyUser.PUSH_MESSAGE);
        String json = db.getData();
        if(!TextUtils.isEmpty(json)){
            Gson gson = new Gson();
            // The stored messages are decoded first so the new one is appended at the end; for
            // example, a stored list of 2 becomes 3.
            list.addAll(gson.<Collection<? extends PushMessage>>fromJson(json, new TypeToken<List<PushMessage>>(){}.getType()));
        }
        list.add(msg);
        Gson gson = new Gson();
        json = gson.toJson(list);
        // The write goes through a second LMyUser on the same file name, so it updates the same
        // entry that db read.
        LMyUser db2 = new LMyUser(context, LMyUser.PUSH_MESSAGE);
        db2.setData(json);
    }

    /*
    * max add pushmessage time
    * */
    public long getMaxAddTimePushMsh(Context context) {
        long maxAddTime = 0;
        List<PushMessage> list = new ArrayList<>();
        LMyUser db = new LMyUser(context, LMyUser.PUSH_MESSAGE);
        String json = db.getData();
        if(!TextUtils.isEmpty(json)){
            Gson gson = new Gson();
            list = gson.fromJson(json, new TypeToken<List<PushMessage>>(){}.getType());
        }
        // The maximum starts at 0, so a missing list returns 0 and negative times never win. For
        // example, stored times 5, 9 and 7 return 9.
        for (PushMessage msg : list) {
            long tmpTime = msg.getAddTime();
            if (tmpTime >= maxAddTime) {
                maxAddTime = tmpTime;
            }
        }
        return maxAddTime;
    }

    /*
    * clear push msg
    * */
    public void clearPushMsg(Context context) {
        LMyUser db = new LMyUser(context, LMyUser.PUSH_MESSAGE);
        db.clearData();
    }


    /*
     * clear unread push msg
     * */
    public void clearUnReadPushMsg(Context context) {
        LMyUser db = new LMyUser(context, LMyUser.PUSH_MESSAGE);
        List<PushMessage> list = new ArrayList<>();
        //-----更新方式暂时为循环检索赋值
        String json = db.getData();
        // When nothing is stored, nothing is written and the file stays untouched.
        if(!TextUtils.isEmpty(json)){
            Gson gson = new Gson();
            list = gson.fromJson(json, new TypeToken<List<PushMessage>>(){}.getType());
            for(int i=0;i<list.size();i++){
            	PushMessage m = list.get(i);
            	// Every message is marked read, and the full list is written back.
            	m.setIsRead(true);
            }
            LMyUser db2 = new LMyUser(context, LMyUser.PUSH_MESSAGE);
            Gson gson2 = new Gson();
            String json2 = gson2.toJson(list);
            db2.setData(json2);
        }
    }

    public int getUnReadPushMsgCount(Context context) {
        int unread = 0;
        List<PushMessage> list = new ArrayList<>();
        LMyUser db = new LMyUser(context, LMyUser.PUSH_MESSAGE);
        String json = db.getData();
        if(!TextUtils.isEmpty(json)){
            Gson gson = new Gson();
            list = gson.fromJson(json, new TypeToken<List<PushMessage>>(){}.getType());
        }
        // Counts the messages whose isRead is false; for example, three messages with one read
        // give 2.
        for(int i=0;i<list.size();i++){
        	PushMessage m = list.get(i);
        	if (m.isRead()) {
        		continue;
        	}
        	unread++;
        }
        return unread;
    }

    /*
	 * check DnsInfo
	 * */
    public String getDnsInfo(Context context) {
        String dnsInfo = null;
        LMyUser db = new LMyUser(context, LMyUser.DNS_INFO);
        String dnsJson = db.getData();
        // A stored empty string comes back as null, so callers see null both when the value was
        // never set and after it is cleared.
        if(!TextUtils.isEmpty(dnsJson)){
            dnsInfo = dnsJson;
        }
        return dnsInfo;
    }

    /*
    * setDnsInfo
    * */
    public void setDnsInfo(Context context, String dns_info) {
        LMyUser db = new LMyUser(context, LMyUser.DNS_INFO);
        // Stored as raw text, not JSON, so getDnsInfo returns exactly this string.
        db.setData(dns_info);
    }
	
    /*
    * clearDnsInfo
    * */
    public void clearDnsInfo(Context context) {
        LMyUser db = new LMyUser(context, LMyUser.DNS_INFO);
        db.clearData();
    }
}
