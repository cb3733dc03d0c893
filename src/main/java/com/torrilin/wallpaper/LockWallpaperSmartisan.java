/*
 * Adds no behavior, so an instance acts exactly like the base LockWallpaper.
 */
package com.torrilin.wallpaper;

import android.content.Context;

public class LockWallpaperSmartisan extends LockWallpaper {
	
	public LockWallpaperSmartisan(Context context){
		super(context);
	}
	
}
