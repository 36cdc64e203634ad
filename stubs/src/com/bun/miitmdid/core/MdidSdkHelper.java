/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid, device-identifier SDK, not served by any
 * registry): InitSdk answers at once through the listener. The OAID is a UUID made from the MD5
 * of the device's ANDROID_ID; without an ANDROID_ID the device is reported as not supported.
 * Only what MiitHelper calls; each call is logged.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {

    private static final String TAG = "MdidSdkHelper";

    /**
     * @return 0: the result has been handed to the listener
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final boolean supported = !TextUtils.isEmpty(androidId);
        final String oaid = supported ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString() : "";
        Log.i(TAG, "InitSdk supported=" + supported + " oaid=" + oaid);
        listener.OnSupport(supported, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return 0;
    }
}
