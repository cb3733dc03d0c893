/*
 * Checks that the LockLiveWallpaper engine draws the lock image from the files dir scaled to the
 * screen: with the xhdpi 360x640 dp config the bitmap drawn is 720x1280 px. A Canvas subclass
 * captures what drawBitmap receives, and the centre pixel is compared channel by channel with the
 * source image's corner pixel.
 */
package com.torrilin.wallpaper.live;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.torrilin.videonews.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LockLiveWallpaperTest extends AppTest {
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void drawsLockImageOverScreen() throws Exception {
		LockLiveWallpaper service = Robolectric.setupService(LockLiveWallpaper.class);
		File image = new File(service.getFilesDir(), LockLiveWallpaper.SHARED_KEY_WALLPAPER_LOCK);
		// The image is in place before the engine is created and before the change notice below.
		Files.copy(Paths.get("stubs/server/media/thumb_3.png"), image.toPath());
		LockLiveWallpaper.LoveEngine engine = (LockLiveWallpaper.LoveEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		// a change of the lock image while there is no surface to draw on yet
		engine.onSharedPreferenceChanged(null, LockLiveReceiver.MSG_CHANGE_LOCKSCREEN);

		final List<Bitmap> drawn = new ArrayList<Bitmap>();
		// Overriding drawBitmap records each bitmap the engine draws instead of painting it.
		engine.drawBitmap(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn.add(bitmap);
			}
		});
		assertEquals(1, drawn.size());
		assertEquals(720, drawn.get(0).getWidth());
		assertEquals(1280, drawn.get(0).getHeight());
		int want = BitmapFactory.decodeFile(image.getPath()).getPixel(0, 0);
		int got = drawn.get(0).getPixel(360, 640);
		// Shifts of 0, 8, 16 and 24 give the blue, green, red and alpha bytes of the ARGB int;
		// each may differ by less than 8, as scaling can shift colours slightly.
		for (int shift = 0; shift < 32; shift += 8) {
			assertTrue(Math.abs((want >>> shift & 0xff) - (got >>> shift & 0xff)) < 8);
		}
		// Destroying the service ends the test's use of it.
		service.onDestroy();
	}
}
