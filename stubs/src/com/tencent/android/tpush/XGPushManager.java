// Stand-in for Tencent XG push's XGPushManager (not served by any registry): there is no push
// server; registerPush answers onSuccess with a token derived from the account, unregisterPush
// answers onSuccess, both on the main thread and logged with android.util.Log. Messages reach
// the app as the XGPushBaseReceiver.ACTION_PUSH_MESSAGE broadcast.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
    private static final String TAG = "XGPushManager";

    public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
        final String token = UUID.nameUUIDFromBytes((context.getPackageName() + ":" + account).getBytes())
                .toString().replace("-", "");
        Log.i(TAG, "registerPush account=" + account + " token=" + token);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(token, 0));
    }

    public static void unregisterPush(Context context, final XGIOperateCallback callback) {
        Log.i(TAG, "unregisterPush " + context.getPackageName());
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(null, 0));
    }
}
