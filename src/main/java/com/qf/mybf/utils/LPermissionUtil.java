package com.qf.mybf.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 *权限获取工具类。
 */

public class LPermissionUtil {

    private static LPermissionUtil instance = null;
    /**
     * Lazily created with an unsynchronized check, so it assumes calls from one thread.
     */
    public static LPermissionUtil getInstance() {
        if (instance == null) {
            instance = new LPermissionUtil();
        }
        return instance;
    }
    private LPermissionUtil() {
    }


    // 基础权限组
    public static final String[] authBaseArr = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * 检查权限并提示获取权限
     *
     * @param activity
     * @param authArr 请求的权限数组
     * @return 返回false表明已经拥有权限，返回true表明还需要权限继续申请
     */
    public boolean checkPermission(Activity activity, String[] authArr) {
        // Below API 23, permissions are granted at install time, so this always returns false
        // there. The check and the request both cover authArr.
        if (Build.VERSION.SDK_INT >= 23 && !hasBasePhoneAuth(activity, authArr)) {
            // Request code 1. The result arrives in the activity's onRequestPermissionsResult.
            activity.requestPermissions(authArr, 1);
            return true;
        }
        return false;
    }

    private boolean hasBasePhoneAuth(Activity activity, String[] authArr) {
        PackageManager pm = activity.getPackageManager();
        for (String auth : authArr) {
            // Returns false at the first permission not granted.
            if (pm.checkPermission(auth, activity.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
