/*
 * Live wallpaper service that draws the lock image copied into the app's files directory. The
 * service registers a LockLiveReceiver for screen and lock-change broadcasts, and the receiver
 * writes timestamped keys to the shared preferences file. Each LoveEngine listens on those
 * preferences and either redraws or reloads its bitmap, depending on the key. Drawing stretches
 * the bitmap to the display size and repeats once a second through a Handler while the engine is
 * visible. The receiver is registered in onCreate and unregistered in onDestroy, so it lives
 * exactly as long as the service.
 */
package com.torrilin.wallpaper.live;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.torrilin.cacheimage.Picture;
import com.torrilin.tools.AFLog;

import java.io.File;

public class LockLiveWallpaper extends WallpaperService
{
    public static final String SHARED_KEY_EXCEPTION = "exception.url";
    public static final String SHARED_KEY_WALLPAPER = "desktop.wallpaper";
    public static final String SHARED_KEY_WALLPAPER_LOCK = "lock.wallpaper";
    public static final String SHARED_KEY_DISABLE_TIPS = "disable.tips";
    /**
     * Same preferences file that LockLiveReceiver.change writes to; SHARED_KEY_WALLPAPER_LOCK is
     * used as a file name under getFilesDir, not as a preference key.
     */
    public static final String SHARED_PREFS_NAME = "com.appwill:lockscreen";
    
    private LockLiveReceiver receiver;
    private SharedPreferences mShared;

    @Override
    public void onCreate()
    {
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_SCREEN_ON);
        f.addAction(Intent.ACTION_SCREEN_OFF);
        f.addAction(Intent.ACTION_USER_PRESENT);
        f.addAction(LockLiveReceiver.MSG_CHANGE_LOCKSCREEN);
        receiver = new LockLiveReceiver();
        // MSG_CHANGE_SETTINGS is not in this filter, so this registration never delivers it.
        registerReceiver(receiver, f);
        // mShared must be set here, because each engine's onCreate registers its listener on it
        // and engines are created only after the service's onCreate.
        mShared = getSharedPreferences(LockLiveWallpaper.SHARED_PREFS_NAME, MODE_PRIVATE);
        AFLog.d("sttart locklive wallpaper");
        super.onCreate();
    }

    @Override
    public Engine onCreateEngine()
    {
        return new LoveEngine();
    }

    @Override
    public void onDestroy()
    {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    public class LoveEngine extends Engine implements
            OnSharedPreferenceChangeListener
    {
        /**
         * A Handler created without a Looper argument binds to the constructing thread's Looper,
         * so mRunnable and every redraw run on that thread.
         */
        private final Handler handler = new Handler();
        private Bitmap mLockBitmap = null;
        private final Paint mPaint = new Paint();
        private boolean visible = false;
        private int mWidth;
        private int mHeight;
        private RectF rDst;

        private final Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };

        private float xOffset = 0.5f;

        public LoveEngine()
        {
            super();
        }
        void drawBitmap(Canvas c)
        {
            Bitmap bm = mLockBitmap;

            if (bm != null)
            {
                // scale the lock image to the full display size
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                // The aspect ratio is not kept: a 1000x1000 image on a 1080x1920 display is
                // stretched to 1080x1920, and a new scaled bitmap is made on every frame.
                Bitmap dst = Bitmap.createScaledBitmap(bm,  dm.widthPixels,dm.heightPixels, false);
                
                c.drawBitmap(dst, 0, 0, mPaint);

            }

        }

        void drawFrame()
        {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = holder.lockCanvas();
            // null while the surface is not there (not yet made, or destroyed)
            if (c != null)
            {
                drawBitmap(c);

                // Posting only inside the null check pairs each unlock with a successful
                // lockCanvas.
                holder.unlockCanvasAndPost(c);
            }
            AFLog.d("start draw wallpaper:");
            // Removing any pending run before posting keeps at most one redraw queued, so calls
            // from listeners, offsets and surface changes don't stack timers.
            handler.removeCallbacks(mRunnable);
            if (visible)
            {
                handler.postDelayed(mRunnable, 1000);
            }
        }

        public Bitmap loadBitmap(String file)
        {
            // If this yields null, drawBitmap skips drawing, so frames post without the image.
            return Picture.getBitmapFromFile(file, 1, false);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder)
        {
            // Paired with the unregister in onDestroy, so the shared preferences stop calling an
            // engine that is gone.
            mShared.registerOnSharedPreferenceChangeListener(this);
            
            mLockBitmap = loadBitmap(getFilesDir() + File.separator
                    + LockLiveWallpaper.SHARED_KEY_WALLPAPER_LOCK);
            
            super.onCreate(surfaceHolder);
        }

        @Override
        public void onDestroy()
        {
            // Stops the repeating redraw before the bitmap is recycled, so a queued frame cannot
            // draw a recycled bitmap.
            handler.removeCallbacks(mRunnable);
            mShared.unregisterOnSharedPreferenceChangeListener(this);
            if (mLockBitmap != null)
            {
                mLockBitmap.recycle();
                mLockBitmap = null;
            }
            super.onDestroy();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                float xOffsetStep, float yOffsetStep, int xPixelOffset,
                int yPixelOffset)
        {
            // Preview engines keep the default 0.5 offset.
            if (!isPreview())
                this.xOffset = xOffset;
            drawFrame();

            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
                    xPixelOffset, yPixelOffset);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                String key)
        {
            // These are two separate ifs, so SCREEN_OFF redraws and then fails every test in the
            // next chain. SCREEN_ON and other keys cause no redraw here.
            if (Intent.ACTION_SCREEN_OFF.equals(key))
            {
                drawFrame();
            }        
            if (Intent.ACTION_USER_PRESENT.equals(key))
            {
                drawFrame();
            }
            else if (LockLiveReceiver.MSG_CHANGE_LOCKSCREEN.equals(key))
            {
                reloadLockscreen();
            }           

        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                int width, int height)
        {

            mWidth = width;
            mHeight = height;
            rDst = new RectF(0, 0, mWidth, mHeight);
            drawFrame();
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onVisibilityChanged(boolean visible)
        {
            // The flag controls whether drawFrame reschedules itself, and hiding the engine
            // cancels the pending frame so the one-second loop stops.
            this.visible = visible;
            if (visible)
            {
                drawFrame();
            }
            else
            {
                handler.removeCallbacks(mRunnable);
            }
        }

        public void reloadLockscreen()
        {
            // Reads again from the path that LiveLauncher and the receiver copy into, then draws
            // at once without waiting for the timer.
            mLockBitmap = loadBitmap(getFilesDir() + File.separator
                    + LockLiveWallpaper.SHARED_KEY_WALLPAPER_LOCK);
            drawFrame();
        }
    }
}
