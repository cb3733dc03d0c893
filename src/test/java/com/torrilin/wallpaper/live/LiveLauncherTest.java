/*
 * Tests LiveLauncher, which takes an image path from the "wallpaper" extra, copies the file into
 * the files dir under SHARED_KEY_WALLPAPER_LOCK, finishes, and opens a live wallpaper picker.
 * launch() registers a fake picker for a single action, so only that action resolves; the two
 * tests show ACTION_CHANGE_LIVE_WALLPAPER, with LockLiveWallpaper as the preselected component, is
 * used when it resolves, and ACTION_LIVE_WALLPAPER_CHOOSER otherwise.
 */
package com.torrilin.wallpaper.live;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.torrilin.videonews.AppTest;
import com.torrilin.videonews.VideoApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveLauncherTest extends AppTest {
	private LiveLauncher launch(String pickerAction) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new ActivityInfo();
		picker.activityInfo.packageName = "com.android.wallpaper.livepicker";
		picker.activityInfo.name = "Picker";
		// Only the given action gets a resolving activity, which decides which picker intent the
		// launcher can start.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(pickerAction), picker);
		File image = new File(VideoApp.wallpaperDir, "pic.png");
		// Files.copy throws if pic.png already exists in wallpaperDir.
		Files.copy(Paths.get("stubs/server/media/thumb_2.png"), image.toPath());
		Intent intent = new Intent(app, LiveLauncher.class).putExtra("wallpaper", image.getPath());
		// setup() runs onCreate synchronously, so the copy and finish() have happened by the time
		// it returns.
		LiveLauncher launcher = Robolectric.buildActivity(LiveLauncher.class, intent).setup().get();
		File copy = new File(app.getFilesDir(), LockLiveWallpaper.SHARED_KEY_WALLPAPER_LOCK);
		assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()));
		assertTrue(launcher.isFinishing());
		return launcher;
	}

	@Test
	public void copiesImageAndOpensLivePicker() throws Exception {
		LiveLauncher launcher = launch(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, next.getAction());
		// The extra names LockLiveWallpaper, so the picker opens with this app's wallpaper
		// selected.
		assertEquals(new ComponentName(launcher, LockLiveWallpaper.class),
				next.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}

	@Test
	public void fallsBackToLiveWallpaperChooser() throws Exception {
		LiveLauncher launcher = launch(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(launcher).getNextStartedActivity().getAction());
	}
}
