/*
 * Activity that shows a single empty ImageView set to crop to fill the screen. It also holds a
 * helper that streams a file into the system wallpaper through WallpaperManager. onActivityResult
 * ignores every result it receives.
 */
package com.torrilin.wallpaper.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@SuppressLint("DefaultLocale")
public class LockLiveSetting extends Activity
{
    private static final int RESTORE_REQUEST_IMAGE = 0x2001;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        // CENTER_CROP scales the image to cover the whole view while keeping its aspect ratio, and
        // cuts off whatever spills past the edges.
        imageView.setScaleType(ScaleType.CENTER_CROP);
        setContentView(imageView);

    }

    /**
     * Returns true only when the file exists and setStream finishes. A missing file or any thrown
     * exception gives false.
     */
    boolean setWallpaper(File file)
    {
        try
        {
            if (file.exists())
            {
                WallpaperManager wpm = WallpaperManager.getInstance(this);
                InputStream ins = new FileInputStream(file);
                wpm.setStream(ins);
                ins.close();
                return true;
            }
        }
        catch (Exception e)
        {
            // any failure is reported as false
        }
        return false;

    }

}
