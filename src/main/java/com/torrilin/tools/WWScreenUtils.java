package com.torrilin.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, read from the display metrics of the first context passed in.
 */
public class WWScreenUtils
{
	private static WWScreenUtils instance;
	private final DisplayMetrics metrics;

	private WWScreenUtils(Context context)
	{
		metrics = context.getApplicationContext().getResources().getDisplayMetrics();
	}

	public static synchronized WWScreenUtils getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new WWScreenUtils(context);
		}
		return instance;
	}

	public int getWidthByPX()
	{
		return metrics.widthPixels;
	}

	public int getHeightByPX()
	{
		return metrics.heightPixels;
	}
}
