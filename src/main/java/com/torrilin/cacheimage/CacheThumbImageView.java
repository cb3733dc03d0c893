/*
 * Loads thumbnails for file paths. The manager keys them by a cache-directory file named
 * "thumbnail_" plus the MD5 of the path, so cancelling and getKey use that same key instead of the
 * raw path. Url and Uri loads behave as in CacheImageView.
 */
package com.torrilin.cacheimage;

import android.content.Context;
import android.util.AttributeSet;

import com.torrilin.tools.AFLog;
import com.torrilin.tools.ConfigManager;
import com.torrilin.tools.StringUtils;

import java.io.File;

public class CacheThumbImageView extends CacheImageView{
	public CacheThumbImageView(Context context) {
		super(context);
	}
	public CacheThumbImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setImagePath(String path,long limitSize)
	{
		setImagePath(path,limitSize,true);
	}
	/**
	 * As in the parent, the same path returns early. A different path cancels the old thumbnail
	 * load by its cache key.
	 */
	public void setImagePath(String path,long limitSize,boolean anim)
	{
		ImageDownloadManager manager = ImageDownloadManager.GetInstance();
		
		if(mUrl!=null)
		{
			manager.cancelLoad(mUrl);
		}
		if(mPath != null)
		{
			if(mPath.equals(path))
			{
				return;
			}
			else
			{
				// pending loads are keyed by the cached thumbnail file path
				String thumbName = "thumbnail_"+StringUtils.MD5(mPath);
				String thumbPath = ConfigManager.GetInstance().GetCacheDir()+File.separator+thumbName;
				manager.cancelLoad(thumbPath);
			}
		}
		animate = anim;
		mPath = path;
		
		setImageBitmap(null);
		AFLog.d("start load in cache view: "+path);
		manager.loadThumbImagePath(this, path,limitSize);
	}
	@Override
	public String getKey() {
		
		String rs = "";
		if(mPath != null)
		{
			String thumbName = "thumbnail_"+StringUtils.MD5(mPath);
			rs = ConfigManager.GetInstance().GetCacheDir()+File.separator+thumbName;
		}else
		{
			rs = super.getKey();
		}
		return rs;
	}

}
