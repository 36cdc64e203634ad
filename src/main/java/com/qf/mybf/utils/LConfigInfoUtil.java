/*
 * Builds the device description sent as configInfo at login or registration. getPhoneInfo collects
 * build, screen and package fields into a JSONObject and, when asked, adds the device id from
 * getIMEI. getIMEI first checks READ_PHONE_STATE, tries the telephony device id only below Android
 * Q, and otherwise uses ANDROID_ID. A missing id comes back as an empty string, not null.
 */
package com.qf.mybf.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

/**
 * 设备信息: 登录/注册时作为 configInfo 上传
 */
public class LConfigInfoUtil {

    /**
     * Created on the first getInstance call and then kept for the life of the process; the class
     * holds no other state.
     */
    private static LConfigInfoUtil instance = null;

    public static LConfigInfoUtil getInstance() {
        if (instance == null) {
            instance = new LConfigInfoUtil();
        }
        return instance;
    }

    private LConfigInfoUtil() {
    }

    /**
     * @param withImei 是否附带设备号(手机号登录/注册时为 true)
     * @return 设备信息 JSON 文本
     */
    public String getPhoneInfo(Context context, boolean withImei) {
        JSONObject info = new JSONObject();
        // All fields are put inside one try, in order. If a step fails, for example getPackageInfo
        // throwing, the fields after it are skipped and the text returned holds only those put
        // before it.
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("sdkInt", Build.VERSION.SDK_INT);
            // Physical pixels as width x height, e.g. "1080x2340".
            info.put("screen", dm.widthPixels + "x" + dm.heightPixels);
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("versionName", pi.versionName);
            // The int versionCode field; this matches what LFormat.getVersion reads.
            info.put("versionCode", pi.versionCode);
            if (withImei) {
                // The value is "" when READ_PHONE_STATE is not granted, so the key is still
                // present.
                info.put("imei", getIMEI(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    /**
     * 设备号: 未授予读取手机状态权限时为 "", 否则为 IMEI(取不到时为 ANDROID_ID)
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getIMEI(Context context) {
        // Without the permission the method returns at once and does not try ANDROID_ID either.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String id = null;
        // getDeviceId is only tried below API 29. From Android Q on, id stays null here and the
        // ANDROID_ID branch below is taken. Any exception from the telephony call is logged and
        // also leads to that branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                id = tm == null ? null : tm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // TextUtils.isEmpty covers both null and "" from getDeviceId.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Settings.Secure.getString may give null, which is turned into "" so callers never get
        // null.
        return id == null ? "" : id;
    }
}
