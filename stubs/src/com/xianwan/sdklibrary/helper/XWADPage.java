// Stand-in for the Xianwan ad SDK's XWADPage (com.xianwan.sdklibrary, not served by any registry;
// the ad host is not rebuilt): logs the ad-page request.
package com.xianwan.sdklibrary.helper;

import android.util.Log;

public class XWADPage {
    public static void jumpToAD(XWADPageConfig config) {
        Log.i("XWADPage", "jumpToAD(user=" + config.userId + ", pageType=" + config.pageType + ", oaid=" + config.msaOAID + ")");
    }
}
