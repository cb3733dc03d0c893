/*
 * Copies the image path given in the "wallpaper" extra into the app's files directory under the
 * lock wallpaper name. It then opens the system screen that previews this app's LockLiveWallpaper
 * for the user to confirm. If no activity handles that request, it opens the generic live
 * wallpaper chooser instead. The activity finishes right after starting a picker, or as soon as
 * the copy fails.
 */
package com.torrilin.wallpaper.live;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.torrilin.tools.FileUtils;

import java.io.File;

/**
 * Copies the chosen image as the lock wallpaper and opens the system
 * live wallpaper picker.
 */
public class LiveLauncher extends Activity
{

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
       
        WallpaperManager.getInstance(this).getWallpaperInfo();
        String wallpaperStr =  getIntent().getStringExtra("wallpaper");
        // The destination is the same path that LockLiveWallpaper's engine reads in onCreate and
        // reloadLockscreen, so this copy decides what the wallpaper draws.
        String wallpaperDst = getFilesDir() + File.separator + LockLiveWallpaper.SHARED_KEY_WALLPAPER_LOCK;
        try
        {
            FileUtils.copyFile(wallpaperStr, wallpaperDst, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Without a copied image the wallpaper would have nothing to show, so the activity
            // ends before opening any picker.
            finish();
            return;
        }
        Context context = this;
        PackageManager pm;
        try
        {
            pm = context.getPackageManager();
            if (pm == null) {
                finish();
            }
            Intent i = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(
                    WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context,
                            LockLiveWallpaper.class));
            // resolveActivity returns null when no installed activity handles this action; control
            // then leaves the try block and reaches the generic chooser below.
            if (pm.resolveActivity(i, 0) != null) {
                Toast.makeText(this, "set live wallpaper", Toast.LENGTH_LONG).show();
                startActivity(i);
                finish();
                return;
            }
           
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
              return;
        }

        // fall back to the generic live wallpaper chooser
        Intent i = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);

        if (pm.resolveActivity(i, 0) != null) {
            startActivity(i);
            finish();
        }        
        
    }

}
