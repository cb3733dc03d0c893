/*
 * Picks one lock-screen wallpaper strategy and caches it in a static field. Create calls each
 * subclass's static Create through reflection, in array order, and keeps the first non-null
 * result. If none returns one, it falls back to this base class. The base setLockWallpaper returns
 * false, so setLockWallpaperByFile then hands the path to WallpaperUtils, and a subclass's failure
 * takes the same route.
 */
package com.torrilin.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;

import com.torrilin.data.Size;

import java.io.File;
import java.lang.reflect.Method;

public class LockWallpaper {

	private static LockWallpaper lockWallpaper = null;
	/**
	 * The order matters: the first class whose Create returns non-null wins.
	 */
	private static final Class<?>[] Cls = { LockWallpaperMeizu.class, LockWallpaperMiui.class, LockWallpaperSamsung.class,
			LockWallpaperSmartisan.class };
	protected Context mContext = null;

	public LockWallpaper(Context context) {
		this.mContext = context;
	}

	public static LockWallpaper Create(Context context) {
		// Later calls return the cached instance and ignore their context argument.
		if (lockWallpaper != null) {
			return lockWallpaper;
		}
		for (Class<?> c : Cls) {
			try {
				Method method = c.getMethod("Create", Context.class);
				// Create is static, so it is invoked with a null receiver. An exception from the
				// lookup or the call moves on to the next class.
				Object obj = method.invoke(null, context);
				if (obj != null) {
					lockWallpaper = (LockWallpaper) obj;
					return lockWallpaper;
				}
			} catch (Exception e) {
			}
		}
		lockWallpaper = new LockWallpaper(context);
		return lockWallpaper;
	}

	public boolean isEnable() {
		// Any subclass counts as enabled. Only the base fallback depends on the live wallpaper
		// service being the current wallpaper.
		if (getClass() != LockWallpaper.class)
			return true;
		return WallpaperUtils.isLoveServiceEnable(mContext);
	}

	public boolean isRequestCrop(boolean crop) {
		return crop;
	}

	public boolean isRequestMainThread(boolean crop) {
		return !crop;
	}

	protected boolean setLockWallpaper(String path, boolean crop) {
		return false;
	}

	protected boolean setWallpaper(String path, boolean crop) {
		return false;
	}

	/**
	 * Returns true whether or not either route worked. When setLock is false, nothing is done.
	 */
	public final boolean setLockWallpaperByFile(File file, boolean setLock, boolean crop) throws Exception {
		if (setLock) {
			boolean success = setLockWallpaper(file.getPath(), crop);
			if (!success) {
				WallpaperUtils.setLockWallpaper(mContext, file.getPath(), crop);
			}
		}

		return true;
	}
	
	/**
	 * 是否支持设置壁纸
	 */
	public boolean supportWallpaper() {
		return true;
	}
	/**
	 * 壁纸的尺寸
	 */
	public Size getWallpaperSize() {
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
		return new Size(wallpaperManager.getDesiredMinimumWidth(), wallpaperManager.getDesiredMinimumHeight());
	}
}
