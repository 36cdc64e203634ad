// Stand-in for Tencent XG push's XGPushBaseReceiver (not served by any registry): a broadcast
// with action ACTION_PUSH_MESSAGE and the extras "content" (and "title") becomes onTextMessage.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // This stub handles only the push-message broadcast and never calls the other callbacks,
        // unlike the real XG receiver, which also delivers registration, tag and notification
        // results.
        if (intent == null || !ACTION_PUSH_MESSAGE.equals(intent.getAction())) return;
        XGPushTextMessage message = new XGPushTextMessage(intent.getStringExtra("title"), intent.getStringExtra("content"));
        Log.i("XGPushBaseReceiver", "text message: " + message.getContent());
        onTextMessage(context, message);
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
