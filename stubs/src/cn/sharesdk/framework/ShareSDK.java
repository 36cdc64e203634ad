// Stand-in for ShareSDK's entry point (cn.sharesdk, not served by any registry): hands out one
// Platform per name.
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Log.i(Platform.TAG, "getPlatform(" + name + ")");
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}
