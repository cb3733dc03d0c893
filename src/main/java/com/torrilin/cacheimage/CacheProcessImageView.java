/*
 * Shows a picture with a centred spinner while ImageDownloadManager loads it from a url or a file
 * path. The view passes itself as the ImageDownloadListener. The manager reports cancel, fail or
 * finish, and each of these hides the spinner. Every new load recycles the previously delivered
 * bitmap before the new request, so the view owns what onFinishDownload hands it.
 */
package com.torrilin.cacheimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torrilin.R;
import com.torrilin.tools.AFLog;

public class CacheProcessImageView extends RelativeLayout implements ImageDownloadListener {
	Context mContext;
	private String mUrl;
	private String mPath;
	private Uri mUri;
	private ImageView imageView;
	private ProgressBar progressBar;
    private Bitmap bitmap;
	public CacheProcessImageView(Context context) {
		super(context);
		mContext = context;
		CreateView();
	}

	public CacheProcessImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		CreateView();
	}
	
	private void CreateView()
	{
		imageView = new ImageView(mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(imageView, params);
		
		progressBar = new ProgressBar(mContext,null, android.R.attr.progressBarStyleSmall);
		final Drawable img = getResources().getDrawable(R.drawable.custom_progress);
		progressBar.setIndeterminateDrawable(img);
		// RelativeLayout sizes are in pixels, so the spinner is 64 by 64 pixels whatever the
		// screen density.
		RelativeLayout.LayoutParams proParams = new RelativeLayout.LayoutParams(64, 64);
		proParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		addView(progressBar,proParams);
	}
	
	public void setScaleType(ImageView.ScaleType scaleType)
	{
		if(imageView!=null)
			imageView.setScaleType(scaleType);
	}
	public void setImage(String url)
	{

		// The ImageView lets go of the bitmap before it is recycled, so it never draws it
		// recycled.
		imageView.setImageBitmap(null);
		if(bitmap!=null&&!bitmap.isRecycled())
		{
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
		ImageDownloadManager manager = ImageDownloadManager.GetInstance();
		// mUrl is replaced before the old load is cancelled, so a cancel callback for the old url
		// no longer matches mUrl. With a null url the spinner is shown, but no load starts.
		String old = mUrl;
		mUrl = url;
		if(old!=null)
		{
			manager.cancelLoad(old);
		}
		progressBar.setVisibility(VISIBLE);
		AFLog.d("start load in cache view: "+url);
		if(mUrl!=null)
		{
			manager.loadImage(this,url);
		}
	}
	/**
	 * Only a pending url load is cancelled here, and mUrl is left as it is. getKey still reports
	 * the new path because the path takes precedence.
	 */
	public void setImagePath(String path,long sizeLimit)
	{
		imageView.setImageBitmap(null);
		if(bitmap!=null&&!bitmap.isRecycled())
		{
			bitmap.recycle();
			bitmap = null;

			System.gc();
		}
		
		ImageDownloadManager manager = ImageDownloadManager.GetInstance();
		if(mUrl!=null)
		{
			manager.cancelLoad(mUrl);
		}
		mPath = path;
		progressBar.setVisibility(VISIBLE);
		
		AFLog.d("start load in cache view: "+path);
		manager.loadImagePath(this, path,sizeLimit,true);
		
	}
	
	public String getImageUrl()
	{
		return mUrl;
	}
	public Uri getImagUri()
	{
		return mUri;
	}
	public String getKey()
	{
		return mPath!=null?mPath:(mUrl!=null?mUrl:(mUri!=null?mUri.toString():""));
	}
	

	@Override
	public void onCanceledDownload(String url) {
		// This compares references, so the spinner hides only when the callback passes the same
		// String object stored in mUrl.
		if(mUrl==url)
		{
			progressBar.setVisibility(GONE);
		}
	}

	@Override
	public void onFailDownload(String url) {
		progressBar.setVisibility(GONE);
		Toast.makeText(mContext, R.string.fail_load_image, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFinishDownload(String url, Bitmap b) {
		progressBar.setVisibility(GONE);
		if(b!=bitmap)
		{
			bitmap = b;
			imageView.setImageBitmap(b);
			imageView.invalidate();
			progressBar.setVisibility(GONE);
		}
	}
	/**
	 * Null after a new load starts, until the next onFinishDownload.
	 */
	public Bitmap getBitmap()
	{
		return bitmap;
	}
}
