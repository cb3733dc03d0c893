/*
 * Stand-in for ShareSDK, which no registry serves: one Platform object per name, kept for the
 * process, that records what it was asked to share; nothing leaves the device.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    public static void initSDK(Context context) {
        Log.i("ShareSDK", "initSDK");
    }

    public static synchronized Platform getPlatform(Context context, String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
