/*
 * Checks whether the app's own LockLiveWallpaper service is the current live wallpaper and, if so,
 * sends it a lock-screen image path by broadcast. LockWallpaper uses it to decide whether it is
 * enabled and as its fallback.
 */
package com.torrilin.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;

import com.torrilin.wallpaper.live.LockLiveWallpaper;

public class WallpaperUtils {
	public static boolean isLoveServiceEnable(Context context) {
		String liveServiceName = LockLiveWallpaper.class.getName();
		return isLoveServiceEnable(context, liveServiceName);
	}

	public static boolean isLoveServiceEnable(Context context, String serviceName) {
		WallpaperManager wpManager = WallpaperManager.getInstance(context);
		WallpaperInfo wInfo = wpManager.getWallpaperInfo();
		// getWallpaperInfo returns null when the current wallpaper is a static image, and that
		// counts as not enabled.
		if (wInfo != null) {
			String realServiceName = wInfo.getServiceName();	
			// Matches only an exact, case-sensitive class name.
			boolean running = realServiceName.equals(serviceName);
			if (running) {
				return true;
			}
		}
		return false;
	}

	public static boolean isLoveServiceMultiEnable(Context context) {
		String liveServiceName = LockLiveWallpaper.class.getName();
		return isLoveServiceEnable(context, liveServiceName);
	}

	public static boolean setLockWallpaper(Context context, String file, boolean formPic) {
		if (isLoveServiceEnable(context)) {
			// The path goes in the file extra. When the service is not the current wallpaper,
			// nothing is sent and the method returns false.
			Intent intent = new Intent("com.appwill.lock.change.lockscreen");
			intent.putExtra("file", file);
			context.sendBroadcast(intent);
			return true;
		}
		return false;
	}
	
	
}
