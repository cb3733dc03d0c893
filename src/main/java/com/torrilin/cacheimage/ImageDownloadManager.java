package com.torrilin.cacheimage;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.animation.AnimationUtils;

import com.torrilin.tools.AFLog;
import com.torrilin.tools.ConfigManager;
import com.torrilin.tools.FileUtils;
import com.torrilin.tools.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads images for cache views and listeners, on the UI thread. A url whose file is already in
 * the cache dir is read from there, else downloaded into it; a path is read within a size limit
 * in KB (below 32: a sample size); a thumbnail is read from its cached copy, else made from its
 * source. One task runs per key however many ask; a view gets the picture only while its getKey()
 * still names the load, a listener always gets the outcome. cancelLoad stops the load for every
 * waiter and tells the listeners.
 */
public class ImageDownloadManager
{
	private static ImageDownloadManager instance;

	private static class Pending
	{
		String key;
		String reportKey;
		AsyncTask<String, Void, Bitmap> task;
		final List<Object> targets = new ArrayList<Object>();
	}

	private final HashMap<String, Pending> pending = new HashMap<String, Pending>();
	// the key a task reports with (cache file or source path) -> the key the load was asked for;
	// a thumbnail task's source path is prefixed, so a path load of the same source is kept apart
	private static final String THUMB = "thumbnail:";
	private final HashMap<String, String> reportKeys = new HashMap<String, String>();

	public static ImageDownloadManager GetInstance()
	{
		if (instance == null)
		{
			instance = new ImageDownloadManager();
		}
		return instance;
	}

	public void loadImage(CacheImageView view, String url)
	{
		loadUrl(view, url);
	}

	public void loadImage(ImageDownloadListener listener, String url)
	{
		loadUrl(listener, url);
	}

	public void loadImage(CacheImageView view, Uri uri)
	{
		String key = uri.toString();
		if (!join(view, key))
		{
			start(view, key, key, new UriReadTask(view.getContext().getContentResolver()), key);
		}
	}

	public void loadImagePath(CacheImageView view, String path, long limitKB)
	{
		loadPath(view, path, limitKB);
	}

	/**
	 * anim mirrors CacheImageView.setImagePath; a listener shows the bitmap itself, so it is not
	 * used here.
	 */
	public void loadImagePath(ImageDownloadListener listener, String path, long limitKB, boolean anim)
	{
		loadPath(listener, path, limitKB);
	}

	/**
	 * Keyed by the cached thumbnail's path, as CacheThumbImageView.getKey() is.
	 */
	public void loadThumbImagePath(CacheThumbImageView view, String path, long limitKB)
	{
		String thumb = ConfigManager.GetInstance().GetCacheDir() + File.separator + "thumbnail_" + StringUtils.MD5(path);
		if (join(view, thumb))
		{
			return;
		}
		if (FileUtils.isFileExist(thumb))
		{
			start(view, thumb, thumb, new ImageReadFileTask(view.getContext(), this), thumb, "1");
		}
		else
		{
			start(view, thumb, THUMB + path, new ImageReadThumbnailTask(view.getContext(), this), path, String.valueOf(limitKB));
		}
	}

	public void cancelLoad(String key)
	{
		Pending p = pending.remove(key);
		if (p == null)
		{
			return;
		}
		reportKeys.remove(p.reportKey);
		p.task.cancel(false);
		for (Object target : p.targets)
		{
			if (target instanceof ImageDownloadListener)
			{
				((ImageDownloadListener) target).onCanceledDownload(p.key);
			}
		}
	}

	public void onFinishDownload(String reportKey, Bitmap bmp)
	{
		Pending p = finish(reportKey);
		if (p == null)
		{
			return;
		}
		for (Object target : p.targets)
		{
			if (target instanceof CacheImageView)
			{
				CacheImageView view = (CacheImageView) target;
				if (p.key.equals(view.getKey()))
				{
					view.setImageBitmap(bmp);
					if (view.isAnimate())
					{
						view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
					}
				}
			}
			else
			{
				((ImageDownloadListener) target).onFinishDownload(p.key, bmp);
			}
		}
	}

	public void onFailDownload(String reportKey)
	{
		Pending p = finish(reportKey);
		if (p == null)
		{
			return;
		}
		AFLog.e("fail to load image: " + p.key);
		for (Object target : p.targets)
		{
			if (target instanceof ImageDownloadListener)
			{
				((ImageDownloadListener) target).onFailDownload(p.key);
			}
		}
	}

	/**
	 * Only cancelLoad cancels tasks, and it has told the listeners already.
	 */
	public void onCanceledDownload(String reportKey)
	{
		AFLog.d("image load canceled: " + reportKey);
	}

	public void onThumbnailFinishDownload(String path, Bitmap bmp)
	{
		onFinishDownload(THUMB + path, bmp);
	}

	public void onThumbnailFailDownload(String path)
	{
		onFailDownload(THUMB + path);
	}

	private void loadUrl(Object target, String url)
	{
		if (join(target, url))
		{
			return;
		}
		String file = StringUtils.getAFFilePath(url);
		if (FileUtils.isFileExist(file))
		{
			start(target, url, file, new ImageReadFileTask(ConfigManager.GetInstance().getAppInstance(), this), file, "1");
		}
		else
		{
			start(target, url, url, new ImageDownloadTask(this), url);
		}
	}

	private void loadPath(Object target, String path, long limitKB)
	{
		if (!join(target, path))
		{
			start(target, path, path, new ImageReadFileTask(ConfigManager.GetInstance().getAppInstance(), this), path, String.valueOf(limitKB));
		}
	}

	private boolean join(Object target, String key)
	{
		Pending p = pending.get(key);
		if (p != null && !p.targets.contains(target))
		{
			p.targets.add(target);
		}
		return p != null;
	}

	private void start(Object target, String key, String reportKey, AsyncTask<String, Void, Bitmap> task, String... params)
	{
		Pending p = new Pending();
		p.key = key;
		p.reportKey = reportKey;
		p.task = task;
		p.targets.add(target);
		pending.put(key, p);
		reportKeys.put(reportKey, key);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	private Pending finish(String reportKey)
	{
		String key = reportKeys.remove(reportKey);
		return key == null ? null : pending.remove(key);
	}

	private class UriReadTask extends AsyncTask<String, Void, Bitmap>
	{
		private final ContentResolver resolver;
		private String key;

		UriReadTask(ContentResolver resolver)
		{
			this.resolver = resolver;
		}

		@Override
		protected Bitmap doInBackground(String... keys)
		{
			key = keys[0];
			try (InputStream in = resolver.openInputStream(Uri.parse(key)))
			{
				return BitmapFactory.decodeStream(in);
			}
			catch (Exception e)
			{
				AFLog.e("fail to read " + key + ": " + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bmp)
		{
			if (bmp == null)
			{
				onFailDownload(key);
			}
			else
			{
				onFinishDownload(key, bmp);
			}
		}
	}
}
