/*
 * A lock-screen strategy that streams the image file into a hidden WallpaperManager method found
 * by reflection. Create returns null unless the brand check passes and the constructor finds that
 * method. When it returns null, LockWallpaper.Create tries the next class.
 */
package com.torrilin.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

public class LockWallpaperMeizu extends LockWallpaper {

	private WallpaperManager manager = null;
	private Method method = null;

	protected LockWallpaperMeizu(Context context) throws SecurityException, NoSuchMethodException {
		super(context);
		manager = WallpaperManager.getInstance(context);
		// getMethod throws NoSuchMethodException when the platform lacks this method, and Create
		// catches that and returns null.
		method = WallpaperManager.class.getMethod("setStreamToLockWallpaper", InputStream.class);
	}

	public static LockWallpaperMeizu Create(Context context) {
		try {
			if (isMeizu()) {
				return new LockWallpaperMeizu(context);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static boolean isMeizu() {
		boolean flag = false;
		try {
			flag = true;
			// The check is true when the brand matches, or else when the lowercased model contains
			// the string. With another brand and a null model, it stays true.
			if (!"Meizu".equalsIgnoreCase(Build.BRAND) && Build.MODEL != null) {
				int i = Build.MODEL.toLowerCase().indexOf("meizu");
				flag = i >= 0;
			}
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	@Override
	public boolean setLockWallpaper(String path, boolean crop) {
		boolean success = false;
		try {
			FileInputStream in = new FileInputStream(path);
			Object[] args = new Object[1];
			args[0] = in;
			method.invoke(manager, args);
			in.close();
			success = true;
		} catch (Exception exception) {
			exception.printStackTrace();
			// The base method returns false, so the caller falls back to WallpaperUtils.
			success = super.setLockWallpaper(path, crop);
		}
		return success;
	}

}
