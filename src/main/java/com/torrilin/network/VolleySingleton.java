/*
 * A lazily made, synchronized singleton, so every caller shares one request queue and one image
 * loader. It is built from the first caller's application context, which keeps an Activity from
 * being held.
 */
package com.torrilin.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue and image loader for the process, bound to the application context.
 * The image loader keeps decoded bitmaps in a small memory cache.
 */
public class VolleySingleton
{
	/**
	 * Counted in bytes through sizeOf: a 400x300 ARGB_8888 bitmap takes 480,000 bytes, so about
	 * eight such bitmaps fit in 4,194,304 before the least recently used one is dropped.
	 */
	private static final int CACHE_BYTES = 4 * 1024 * 1024;
	private static VolleySingleton instance;
	private final RequestQueue mRequestQueue;
	private final ImageLoader mImageLoader;

	private VolleySingleton(Context context)
	{
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache()
		{
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_BYTES)
			{
				@Override
				protected int sizeOf(String key, Bitmap value)
				{
					// Must match the byte unit of CACHE_BYTES; without this override each entry
					// would count as 1.
					return value.getByteCount();
				}
			};

			@Override
			public Bitmap getBitmap(String url)
			{
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap)
			{
				cache.put(url, bitmap);
			}
		});
	}

	/**
	 * Later calls ignore their context.
	 */
	public static synchronized VolleySingleton getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new VolleySingleton(context);
		}
		return instance;
	}

	public RequestQueue getRequestQueue()
	{
		return mRequestQueue;
	}

	public ImageLoader getImageLoader()
	{
		return mImageLoader;
	}
}
