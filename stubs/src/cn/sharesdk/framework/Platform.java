// Stand-in for ShareSDK's Platform (cn.sharesdk, not served by any registry; the WeChat / QQ
// sign-in service is not rebuilt). showUser answers at once with the identity the system
// properties "sharesdk.<NAME>.unionid", ".nickname", ".headimgurl" give for this platform
// (the unionid also serves as the user id), else with onError. Every call is logged.
package cn.sharesdk.framework;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class Platform {
    static final String TAG = "ShareSDK";
    private static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        Log.i(TAG, name + " setPlatformActionListener");
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
        Log.i(TAG, name + " SSOSetting(" + disable + ")");
    }

    /** 同步回调：调用方随后即 removeAccount，须先读到资料 */
    public void showUser(String account) {
        String prefix = "sharesdk." + name + ".";
        String unionid = System.getProperty(prefix + "unionid");
        Log.i(TAG, name + " showUser(" + account + ") -> " + (TextUtils.isEmpty(unionid) ? "no identity" : unionid));
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(unionid)) {
            listener.onError(this, ACTION_USER_INFOR, new Exception(name + " sign-in unavailable: " + prefix + "unionid not set"));
            return;
        }
        db.userId = unionid;
        db.userName = System.getProperty(prefix + "nickname", "");
        db.userIcon = System.getProperty(prefix + "headimgurl", "");
        HashMap<String, Object> res = new HashMap<>();
        res.put("unionid", unionid);
        listener.onComplete(this, ACTION_USER_INFOR, res);
    }

    public void removeAccount(boolean removeCookie) {
        Log.i(TAG, name + " removeAccount(" + removeCookie + ")");
        db.userId = null;
        db.userName = null;
        db.userIcon = null;
    }
}
