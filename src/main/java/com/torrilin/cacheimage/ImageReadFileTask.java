/*
 * Decodes a local image file on a background thread and reports the Bitmap to the manager keyed by
 * its path. The task takes two string arguments, the path and a size number in KB, and
 * Long.parseLong throws on a non-numeric second argument.
 */
package com.torrilin.cacheimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.torrilin.tools.AFLog;

public class ImageReadFileTask extends AsyncTask<String, Void, Bitmap> {
    private final ImageDownloadManager manager;
    private Context context;
    private String path;
    public ImageReadFileTask(Context context_, ImageDownloadManager manager_){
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

        AFLog.d("load from disk: "+path+" "+limitSizeInKB);

        // A value below 32 is passed as the int argument of getBitmapFromFile, for example "8"
        // gives getBitmapFromFile(path, 8), while "100" gives getBitmapFromFileLimit(path, 100).
        if(limitSizeInKB < 32){
            bitmap = Picture.getBitmapFromFile(path, (int)limitSizeInKB);
        }
        else
            bitmap = Picture.getBitmapFromFileLimit(path, limitSizeInKB);
        return bitmap;
    }
    //真正更新UI應該放在onPostExecute函數內，因為doInBackground內是子功能內的thread
    @Override
    protected void onPostExecute(Bitmap aBitmap) {
        if(isCancelled()){
            aBitmap.recycle();
        }else{
            if(aBitmap == null){
                // A failed decode uses the same callback as a failed network download, keyed by
                // the local path.
                manager.onFailDownload(path);
            }else{
                manager.onFinishDownload(path, aBitmap);
            }
        }
    }
}
