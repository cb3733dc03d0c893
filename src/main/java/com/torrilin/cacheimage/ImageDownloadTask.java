/*
 * Downloads an image from a URL into a file in the cache directory on a background thread, decodes
 * that file, and reports the result to an ImageDownloadManager. doInBackground reads the URL and
 * an optional second argument, then calls downFile, which copies the response in 4096-byte chunks
 * and checks for cancellation between reads. The url field is set in the background and read again
 * in onPostExecute and onCancelled, so every manager callback is keyed by the same string.
 * onPostExecute chooses the cancel, fail or finish callback, and onCancelled sets mCancel and
 * reports the cancellation.
 */
package com.torrilin.cacheimage;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.torrilin.tools.AFLog;
import com.torrilin.tools.ConfigManager;
import com.torrilin.tools.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    private final ImageDownloadManager manager;
    /**
     * Stays null until doInBackground runs, and it is the key passed to every manager callback.
     */
    private String url;
    private boolean mCancel = false;
    /**
     * Value of the optional second execute argument: isAlpha is true when that argument is missing
     * or equals "alpha", so ("u", "x") gives false.
     */
    public static final String ImageAlpha = "alpha";
    public ImageDownloadTask(ImageDownloadManager manager_) {
        manager = manager_;
    }

    @Override
    protected void onPreExecute() {
    }
    @Override
    protected Bitmap doInBackground(String... urls) {
        url = urls[0];
        boolean isAlpha = true;
        if(urls.length == 2){
            isAlpha = urls[1].equals(ImageAlpha);
        }

        Bitmap photo = null;
        try {
            photo = downFile(url, isAlpha);
        } catch (IOException e) {
            AFLog.e("task loading exception:"+e.getMessage());
        }
        return photo;
    }

    public Bitmap downFile(String url, boolean isAlpha) throws IOException{
        Bitmap ret = null;
        int count;
        URL myURL = new URL(url);

        URLConnection connection = myURL.openConnection();
        //setup timeout
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(5000);
        connection.setAllowUserInteraction(true);
        connection.connect();
        InputStream input = connection.getInputStream();
        int fileLength = connection.getContentLength();
        // A length of -1 (unknown) or 0 skips the copy, so ret stays null and the download is
        // reported as failed.
        if (fileLength > 0 && input != null) {
            // The file name comes from the URL, so fetching the same URL again overwrites the same
            // cache file.
            String filename = StringUtils.getAFFileName(url);
            File outfile = new File(ConfigManager.GetInstance().GetCacheDir(), filename);
            FileOutputStream output = new FileOutputStream(outfile);
            byte data[] = new byte[4096];
            boolean complete = false;
            try {
                // Cancellation is checked before every read, so a cancelled task stops after at
                // most one more 4096-byte chunk.
                while (!isCancelled() && (count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                    output.flush();
                }
                // A cancelled loop also reaches this line, which is why the check below tests
                // isCancelled() again before decoding.
                complete = true;
            } catch (FileNotFoundException e) {
                AFLog.e("File not found: "+e.getMessage());
            } catch (IOException e) {
                AFLog.e("Io exception: "+e.getMessage());
            }catch (Exception e){
                AFLog.e("fail to download: "+e.getMessage());
            }finally {
                if(output != null)
                    output.close();
            }

            AFLog.d("download file: "+StringUtils.getAFFilePath(url));
            // The file is read back through StringUtils.getAFFilePath(url) rather than outfile,
            // with 1 as the second argument.
            if(complete && !isCancelled())
                ret = Picture.getBitmapFromFile(StringUtils.getAFFilePath(url), 1);
            else{
                // drop the partially downloaded file (cancelled, or the copy failed midway)
                outfile.delete();
            }

            try{
                // The input stream is closed only after decoding or deleting the file, and any
                // error from closing is just logged.
                input.close();
            }catch(Exception ex){
                Log.e("tag", "error: " + ex.getMessage(), ex);
            }
        }
        return ret;
    }


    @Override
    protected void onPostExecute(Bitmap aBitmap) {
        // mCancel catches the case where onCancelled already ran.
        if(isCancelled() || mCancel){
            manager.onCanceledDownload(url);
        }else if(aBitmap == null){
            manager.onFailDownload(url);
        }else{
            manager.onFinishDownload(url, aBitmap);
        }
    }

    @Override
    protected void onCancelled() {
        mCancel = true;
        manager.onCanceledDownload(url);
    }
}
