/*
 * Static helpers that read and write typed values in one private preferences file named config,
 * plus per-id user info stored as Gson JSON. Each write uses commit, which blocks until the change
 * is saved. fromJson decodes with an explicit Type when one is given, otherwise with the model
 * class.
 */
package com.qf.mybf.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qf.mybf.chat.UserInfoBean;

import java.lang.reflect.Type;

/**
 * SharedPreferences 工具类
 */
public class SPUtils {

    private static final String DEFAULT_DATA_BASE = "config";

    public static void setBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(DEFAULT_DATA_BASE, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(key, value)
            .commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(DEFAULT_DATA_BASE, Context.MODE_PRIVATE)
            .getBoolean(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(DEFAULT_DATA_BASE, Context.MODE_PRIVATE)
            .edit()
            .putString(key, value)
            .commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(DEFAULT_DATA_BASE, Context.MODE_PRIVATE)
            .getString(key, defValue);
    }

    public static void setFloat(Context context, String key, float value) {
        context.getSharedPreferences(DEFAULT_DATA_BASE, Context.MODE_PRIVATE)
            .edit()
            .putFloat(key, value)
            .commit();
    }

    /**
     * The float is boxed on return and is never null, since either the stored value or defValue
     * comes back.
     */
    public static Float getFloat(Context context, String key, float defValue) {
        return context.getSharedPreferences(DEFAULT_DATA_BASE, Context.MODE_PRIVATE)
            .getFloat(key, defValue);
    }

    /**
     * Removes every key in config, including user info saved by setUserInfo.
     */
    public static void clearCache(Context context) {
        context.getSharedPreferences(DEFAULT_DATA_BASE, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .commit();
    }

    public static void setUserInfo(Context context, UserInfoBean bean, String id) {
        SharedPreferences prefs = context.getSharedPreferences(DEFAULT_DATA_BASE,
            Context.MODE_PRIVATE);
        String userJson = new Gson().toJson(bean);
        // The id itself is the preference key, so it shares the key space with setString and
        // setBoolean, and reusing an id overwrites the earlier value.
        prefs.edit().putString(id, userJson).commit();
    }

    public static UserInfoBean getUserInfo(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences(DEFAULT_DATA_BASE,
            Context.MODE_PRIVATE);
        String userJson = prefs.getString(id, "");
        UserInfoBean bean = null;
        // A missing id leaves bean null. Decoding errors are printed and also leave bean null.
        if (userJson != "") {
            try {
                bean = SPUtils.fromJson(userJson, null, UserInfoBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    /**
     * 直接解析成对象
     *
     * @param jsonString
     * @param type
     * @param modelClass
     * @param <T>
     * @return
     * @throws Exception
     */
    public static <T> T fromJson(String jsonString, Type type, Class<T> modelClass)
        throws Exception {
        // Null or empty input throws before any decoding happens.
        if (TextUtils.isEmpty(jsonString)) {
            throw new Exception("jsonString is null");
        }
        Gson gson = new Gson();
        // The type argument takes priority over modelClass, so modelClass may be null when a type
        // is passed. With no type, a null modelClass throws.
        if (type != null) {
            return gson.fromJson(jsonString, type);
        }
        if (modelClass == null) {
            throw new Exception("modelClass is null");
        }
        return gson.fromJson(jsonString, modelClass);
    }

}
