package com.torrilin.cacheimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding from files; each returns null when the file is missing or no image.
 */
public class Picture
{
	/**
	 * Decodes at 1/sample of the size in each direction (values below 2 keep the full size).
	 */
	public static Bitmap getBitmapFromFile(String path, int sample)
	{
		return getBitmapFromFile(path, sample, true);
	}

	/**
	 * As above; alpha false decodes to RGB_565, half the memory, for pictures without
	 * transparency.
	 */
	public static Bitmap getBitmapFromFile(String path, int sample, boolean alpha)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		opts.inPreferredConfig = alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Decodes with the smallest power-of-two sample that keeps the ARGB bitmap within limitKB.
	 */
	public static Bitmap getBitmapFromFileLimit(String path, long limitKB)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
		{
			return null;
		}
		int sample = 1;
		while ((long) (opts.outWidth / sample) * (opts.outHeight / sample) * 4 > limitKB * 1024)
		{
			sample *= 2;
		}
		return getBitmapFromFile(path, sample);
	}
}
