/*
 * Wraps one private SharedPreferences file and stores a single string under a key equal to the
 * file name. The constants name the files used elsewhere. Each instance reads and writes only the
 * entry named by db_name.
 */
package com.qf.mybf.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *该类用于在 SharedPreferences 配置文件中保存与读取应用数据。
 *为一个通用类，避免每次都需手动写一大堆配置文件操作代码。
 */

public class LMyUser {

	// 保存 【我的】 默认配置文件名称
	public static final String USER = "my_user";
	public static final String PUSH_MESSAGE="push_message";//推送消息
	public static final String DNS_INFO = "dns_info";


	private SharedPreferences sp = null;
	
	// 程序员默认所要操作配置项的名称
	private String db_name;
	
	public LMyUser(Context context, String db_name) {
		this.db_name = db_name;
		this.sp = context.getSharedPreferences(db_name, Context.MODE_PRIVATE);
	}

	public boolean dataExists() {
		// A stored empty string counts as absent, the same as a missing entry.
		if (this.sp.getString(this.db_name, "").equals("")) {
			return false;
		} else {
			return true;
		}
	}
	
	public void setData(String data) {
		SharedPreferences.Editor editor = this.sp.edit();
		editor.putString(this.db_name,data);
		editor.commit();	
	}
	
	public String getData() {
		String data = this.sp.getString(this.db_name, "");
		return data;
	}
	
	/**
	 * Clears every key in the file, not only the db_name entry.
	 */
	public void clearData() {
		SharedPreferences.Editor editor = this.sp.edit();
		editor.clear();
		editor.commit();
	}
	

}
