package com.torrilin.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtils
{
	private static final String SET_UID = "device_uid";

	public static boolean isSDCardOk()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * ANDROID_ID; where the system has none, a random id is made once and kept in the app's
	 * preferences, so the value stays the same across launches.
	 */
	public static String getUID(Context context)
	{
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0)
		{
			return id;
		}
		SharedPreferences settings = context.getSharedPreferences(SET_UID, Context.MODE_PRIVATE);
		id = settings.getString(SET_UID, null);
		if (id == null)
		{
			id = UUID.randomUUID().toString().replace("-", "");
			settings.edit().putString(SET_UID, id).commit();
		}
		return id;
	}

	/**
	 * Display width in pixels.
	 */
	public static int GetScreenWidth(Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
