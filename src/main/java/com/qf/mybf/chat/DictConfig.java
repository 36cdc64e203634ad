/*
 * Holds app-wide constants: request codes, the FileProvider authority, tab titles and server page
 * paths kept both as arrays and as lists, and the runtime permissions the app asks for.
 */
package com.qf.mybf.chat;

import android.Manifest;

import java.util.ArrayList;
import java.util.Arrays;

public class DictConfig {
    //权限请求码
    public static final int PERMISSIONS_CODE = 0;

    //图片选择requestCode
    public static final int PICTURE_CHOOSE_CODE = 0;

    //FileProvider的authority
    public static final String TAKE_PICTURE = "com.qf.mayijingbang.fileprovider";

    public static String[] TITLE = {"首页", "消息", "发现", "我的接单", "个人中心"};
    public static String[] URL = {"/app/home/index", "/app/home/p/find", "app/home/p/campaignJd", "/appRouter/toPersonalCenter"};


    /**
     * Arrays.asList alone gives a fixed-size list; copying it into an ArrayList lets callers add
     * or remove entries.
     */
    public static ArrayList<String> URL_LIST = new ArrayList<String>(Arrays.asList("/app/home/index", "/app/home/p/find", "app/home/p/campaignJd", "/appRouter/toPersonalCenter"));
    public static ArrayList<String> TITLE_LIST = new ArrayList<String>(Arrays.asList("首页", "消息", "发现", "我的接单", "个人中心"));

    /**
     * All five are dangerous permissions, which Android grants only at runtime through a user
     * prompt.
     */
    public static String[] PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS};
}
