/*
 * A lock-screen strategy that hands the image to a gallery activity through an ACTION_ATTACH_DATA
 * chooser instead of writing it directly. It never requests a crop, and it asks for the main
 * thread only when crop is true. It takes the wallpaper size from the screen's pixel size, not
 * from WallpaperManager's desired minimum.
 */
package com.torrilin.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.torrilin.data.Size;
import com.torrilin.tools.WWScreenUtils;

import java.io.File;
import java.util.List;

public class LockWallpaperSamsung extends LockWallpaper {
	private static final String brand = "samsung";

	public LockWallpaperSamsung(Context context) {
		super(context);
	}

	public static LockWallpaperSamsung Create(Context context) {
		if (isSamsung()) {
			return new LockWallpaperSamsung(context);
		}
		return null;
	}

	/**
	 * Builds the same intent that setLockWallpaper sends, pointing at a fixed file under external
	 * storage. It only checks whether an activity resolves and returns true if at least one does.
	 */
	public static boolean isIntentAvailable(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setClassName("com.sec.android.gallery3d", "com.sec.android.gallery3d.app.LockScreen");
		Uri fileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "test.jpg"));
		intent.setDataAndType(fileUri, "image/jpeg");
		intent.putExtra("mimeType", "image/jpeg");
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	public static boolean isSamsung() {
		// Only an exact brand match, ignoring case, selects this class.
		return brand.equalsIgnoreCase(Build.BRAND);
	}

	@Override
	public boolean isRequestCrop(boolean crop) {
		// Always false whatever crop is passed, while the base class returns crop itself.
		return false;
	}

	@Override
	public boolean isRequestMainThread(boolean crop) {
		// The inverse of the base rule: the main thread is requested only when crop is true.
		return crop;
	}

	@Override
	public boolean setLockWallpaper(String path, boolean crop) {
		try {
			File newFile = new File(path);
			Uri fileUrl = Uri.fromFile(newFile);
			Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			intent.setClassName("com.sec.android.gallery3d", "com.sec.android.gallery3d.app.LockScreen");
			intent.setDataAndType(fileUrl, "image/jpeg");
			intent.putExtra("mimeType", "image/jpeg");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// NEW_TASK is needed when mContext is not an Activity; CLEAR_TASK takes effect only
			// together with it. The chooser is the intent started, so it needs NEW_TASK too.
			mContext.startActivity(Intent.createChooser(intent, "请选择").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			// true means only that the chooser was started; the user may still back out of it.
			return true;
		} catch (Exception e) {
			// A failure to start the chooser, such as ActivityNotFoundException, returns false,
			// and the caller then falls back to WallpaperUtils.
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public Size getWallpaperSize() {
		// The width and height come from WWScreenUtils in pixels and replace the base
		// WallpaperManager minimums.
		int width = WWScreenUtils.getInstance(mContext).getWidthByPX();
		int height = WWScreenUtils.getInstance(mContext).getHeightByPX();
		return new Size(width, height);
	}

}
