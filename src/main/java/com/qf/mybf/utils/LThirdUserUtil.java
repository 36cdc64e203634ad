/*
 * Opens a chat with a given account number in another app through its URI scheme. If no installed
 * app handles that URI, it shows a short toast instead.
 */
package com.qf.mybf.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 第三方应用跳转
 */
public class LThirdUserUtil {

    /**
     * 打开与该 QQ 号的聊天; 未安装 QQ 时提示
     */
    public static void openQQChat(Context context, String qq) {
        // The account number is appended as the uin query value.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "请先安装QQ", Toast.LENGTH_SHORT).show();
        }
    }
}
