/*
 * Turns screen and lock broadcasts into SharedPreferences writes. Each handled action is stored as
 * a key whose value is the current time, which wakes preference listeners such as the wallpaper
 * engine for that key. For the lock-screen change action, it first copies the file named in the
 * "file" extra over the lock wallpaper file, and it signals only after that copy succeeds. The
 * settings action launches LiveLauncher instead of writing a key.
 */
package com.torrilin.wallpaper.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torrilin.tools.FileUtils;

import java.io.File;

/**
 * Sends change events to the wallpaper.
 */
public class LockLiveReceiver extends BroadcastReceiver
{
    public static final String MSG_CHANGE_LOCKSCREEN = "com.appwill.lock.change.lockscreen";
    public static final String MSG_CHANGE_DESKTOP = "com.appwill.lock.change.desktop";
    public static final String MSG_CHANGE_RESTORE = "com.appwill.lock.change.restore";
    public static final String MSG_CHANGE_SETTINGS = "com.appwill.lock.change.settings";

    /**
     * Stores the current time under the given key so that preference
     * listeners are notified of the event.
     */
    public void change(Context context, String msg)
    {
        // A fresh timestamp makes the stored value differ from the last one, so listeners are told
        // about the key again even when the same action repeats; commit writes synchronously.
        context.getSharedPreferences(LockLiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(msg, System.currentTimeMillis())
                .commit();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action))
        {
            change(context, action);
        }
        // This if starts a new chain, so a SCREEN_ON action, already handled above, falls through
        // every later test without matching.
        if (Intent.ACTION_SCREEN_OFF.equals(action))
        {
            change(context, action);
        }
        else if (Intent.ACTION_USER_PRESENT.equals(action))
        {
            change(context, action);
        }
        else if (MSG_CHANGE_LOCKSCREEN.equals(action))
        {
            Log.e("LockLiveReceiver", "receive lock change");
            String wallpaperStr = intent.getStringExtra("file");
            // Same destination as in LiveLauncher and the path the engine loads, so the copy
            // replaces the image the wallpaper draws.
            String wallpaperDst =  context.getFilesDir() + File.separator + LockLiveWallpaper.SHARED_KEY_WALLPAPER_LOCK;
            try
            {
                FileUtils.copyFile(wallpaperStr, wallpaperDst, true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e("LockLiveReceiver", String.valueOf(e.getMessage()));
                // On a failed copy no preference is written, so the engine never reloads and keeps
                // its current bitmap.
                return;
            }              
            change(context, action);
            
        }
        else if (MSG_CHANGE_SETTINGS.equals(action))
        {
            Intent i = new  Intent(context, LiveLauncher.class);
            // A receiver's context has no activity task of its own, so NEW_TASK is required to
            // start an activity from here.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

    }
}
