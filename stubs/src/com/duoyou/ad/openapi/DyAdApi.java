// Stand-in for the Duoyou ad SDK's DyAdApi (com.duoyou.ad.openapi, not served by any registry; the
// ad host is not rebuilt): one shared instance that logs each call.
package com.duoyou.ad.openapi;

import android.content.Context;
import android.util.Log;

public class DyAdApi {
    private static final String TAG = "DyAdApi";
    private static final DyAdApi INSTANCE = new DyAdApi();

    public static DyAdApi getDyAdApi() {
        return INSTANCE;
    }

    public void setOAID(Context context, String oaid) {
        Log.i(TAG, "setOAID(" + oaid + ")");
    }

    public void init(String appId, String appSecret) {
        Log.i(TAG, "init(" + appId + ")");
    }

    public void jumpAdList(Context context, String userId, int advertType) {
        Log.i(TAG, "jumpAdList(user=" + userId + ", type=" + advertType + ")");
    }
}
