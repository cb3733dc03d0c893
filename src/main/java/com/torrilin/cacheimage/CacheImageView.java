/*
 * Shows one picture in a full-size ImageView. The picture can come from a url, a Uri or a file
 * path, and is loaded through the shared ImageDownloadManager, to which the view passes itself.
 * Starting a new load cancels the pending one for the previous source, using that source as the
 * key. getKey chooses the source that names the view's current picture. setImageBitmap keeps track
 * of the displayed bitmap, so recycle can free it.
 */
package com.torrilin.cacheimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrilin.tools.AFLog;

public class CacheImageView extends RelativeLayout{
	protected Context mContext;
	protected String mUrl;
	protected String mPath;
	protected ImageView imageView;
    /**
     * The last bitmap accepted by setImageBitmap. setImageResource and setImageUri bypass it.
     */
    private Bitmap bitmap = null;
    private Uri mUri;
    protected boolean animate;
    
    /**
     * Kept so getScaleType can report it, and applied to the ImageView right away.
     */
    private ImageView.ScaleType scaleType;
	public CacheImageView(Context context) {
		super(context);
		mContext = context;
		CreateView();
	}

	public CacheImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		CreateView();
	}
	
	public void recycle()
	{
		if(bitmap != null)
		{
			// The ImageView lets go of the bitmap first, so it never draws it recycled.
			imageView.setImageBitmap(null);
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	public boolean isAnimate() {
		return animate;
	}

	public void setAnimate(boolean animate) {
		this.animate = animate;
	}

	
	public void setScaleType(ImageView.ScaleType type)
	{
		scaleType = type;
		if(imageView!=null)
			imageView.setScaleType(scaleType);
	}
	public synchronized void updateScaleType()
	{
		if(imageView == null)
			return;
	}
	public ImageView.ScaleType getScaleType() {
		return scaleType;
	}

	/**
	 * A recycled bitmap is refused, and setting the bitmap already shown does nothing. For
	 * example, setImageBitmap(null) on an empty view is skipped because bitmap == b.
	 */
	public void setImageBitmap(Bitmap b)
	{
		if(b!=null&&b.isRecycled())
			return;
		if(imageView!=null&&bitmap != b)
		{
			imageView.setImageBitmap(b);
			imageView.invalidate();
			bitmap = b;
		}
	}
	
	protected void CreateView()
	{
		imageView = new ImageView(mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(imageView, params);
		
	}
	public ImageView getImageView()
	{
		return imageView;
	}
	public void setImageResource(final int id)
	{
		// The decoded bitmap is set on the ImageView directly, so the bitmap field does not track
		// it, and recycle does not free it.
		this.setBackgroundDrawable(null);
		// decode off the UI thread, then post the result back to the view
		new Thread()
		{
			@Override
			public void run() {
				final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
				post(new Runnable()
				{
					public void run()
					{
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}
	/**
	 * Only a previous url load is cancelled. A null url clears the picture and starts no load.
	 */
	public void setImage(String url)
	{

		ImageDownloadManager manager = ImageDownloadManager.GetInstance();
		AFLog.d("set image url:"+url);
		if(mUrl!=null)
		{
			manager.cancelLoad(mUrl);
		}
		mUrl = url;
		// A path set before no longer names the view's picture.
		mPath = null;

		setImageBitmap(null);
		if(mUrl!=null)
		{
			AFLog.d("start load in cache view: "+url);
			manager.loadImage(this,url);
		}
	}
	/**
	 * uri must be non-null because toString is called on it. The current picture is not cleared
	 * before the new load starts.
	 */
	public void setImage(Uri uri)
	{

		ImageDownloadManager manager = ImageDownloadManager.GetInstance();
		
		if(mUri != null)
		{
			manager.cancelLoad(mUri.toString());
		}
		mUri = uri;
		// An earlier path or url no longer names the view's picture.
		mPath = null;
		mUrl = null;

		AFLog.d("start load in cache view: "+uri.toString());
		manager.loadImage(this,uri);
		
	}
	public void setImagePath(String path,long limitSize)
	{
		setImagePath(path,limitSize,true);
	}
	/**
	 * Asking again for the path already set returns early, keeping the current picture and the old
	 * animate flag. A different path cancels the previous path's load first.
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
				manager.cancelLoad(mPath);
		}
		animate = anim;
		mPath = path;
		
		setImageBitmap(null);
		AFLog.d("start load in cache view: "+path);
		manager.loadImagePath(this, path, limitSize);
	}
	
	
	public String getImageUrl()
	{
		return mUrl;
	}
	public Uri getImagUri()
	{
		return mUri;
	}
	/**
	 * Path wins over url, and url wins over Uri. For example, with both a path and a url set, the
	 * path is returned. With none set, the result is an empty string.
	 */
	public String getKey()
	{
		return mPath!=null?mPath:(mUrl!=null?mUrl:(mUri!=null?mUri.toString():""));
	}
	
	/**
	 * Sets the image straight on the ImageView, with no load, no cancel and no change to the key.
	 */
	public void setImageUri(Uri uri)
	{
		imageView.setImageURI(uri);
	}
	
}
