/*
 * Decodes a local image with the KB size limit on a background thread, saves the result to the
 * cache directory as a thumbnail file, and then reports it through the manager's thumbnail
 * callbacks. It takes the same two string arguments as the file-read task, but it always uses
 * getBitmapFromFileLimit, whatever the size value.
 */
package com.torrilin.cacheimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.torrilin.tools.AFLog;
import com.torrilin.tools.ConfigManager;
import com.torrilin.tools.FileUtils;
import com.torrilin.tools.StringUtils;

import java.io.File;

public class ImageReadThumbnailTask extends AsyncTask<String, Void, Bitmap> {
    private final ImageDownloadManager manager;
    private Context context;
    private String path;
    public ImageReadThumbnailTask(Context context_, ImageDownloadManager manager_){
        context = context_;
        manager = manager_;
    }
    @Override
    protected void onPreExecute() {
    }
    @Override
    protected Bitmap doInBackground(String... pars) {
        path = pars[0];
        long limitSizeInKB = Long.parseLong(pars[1]);
        Bitmap bitmap;

        AFLog.d("load from disk: " + path + " " + limitSizeInKB);

        bitmap = Picture.getBitmapFromFileLimit(path, limitSizeInKB);

        // The name is derived from the MD5 of the source path, so the same path always maps to the
        // same thumbnail file, which is overwritten on each run.
        String filename = "thumbnail_"+ StringUtils.MD5(path);
        String fullfilename = ConfigManager.GetInstance().GetCacheDir()+ File.separator+filename;
        // The file is saved only when decoding succeeded, and it is written on the background
        // thread before the Bitmap is handed back.
        if(bitmap != null){
            FileUtils.saveBitmap2SD(bitmap, fullfilename);
        }
        return bitmap;
    }
    //真正更新UI應該放在onPostExecute函數內，因為doInBackground內是子功能內的thread
    @Override
    protected void onPostExecute(Bitmap aBitmap) {
        if(isCancelled()){
            aBitmap.recycle();
        }else{
            if(aBitmap == null){
                // These callbacks are separate from onFailDownload and onFinishDownload, so the
                // manager can tell thumbnail results apart from full images.
                manager.onThumbnailFailDownload(path);
            }else{
                manager.onThumbnailFinishDownload(path, aBitmap);
            }
        }
    }
}
