package com.torrilin.cacheimage;

import android.graphics.Bitmap;

/**
 * Outcome of one ImageDownloadManager load, called on the UI thread with the key it was asked
 * for (url or path).
 */
public interface ImageDownloadListener
{
	void onFinishDownload(String url, Bitmap bmp);

	void onFailDownload(String url);

	void onCanceledDownload(String url);
}
