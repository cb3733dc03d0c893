package com.torrilin.tools;

import android.util.Log;

/**
 * App-wide logging through android.util.Log under one tag.
 */
public class AFLog
{
	public static final String TAG = "VideoNews";

	public static void d(String msg)
	{
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg)
	{
		Log.e(TAG, String.valueOf(msg));
	}
}
