/*
 * Tests how LockWallpaper.Create picks a lock-screen setter from the Build brand and model, and
 * what the base setter does depending on whether LockLiveWallpaper is the running live wallpaper.
 * setUp copies a PNG into VideoApp.wallpaperDir before each test; create() clears the cached
 * static instance so each call chooses again for the current Build values. With the live wallpaper
 * running, the base setter sends a MSG_CHANGE_LOCKSCREEN broadcast carrying the file path, copies
 * the file into the files dir and records a time in shared preferences.
 */
package com.torrilin.wallpaper;

import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.torrilin.data.Size;
import com.torrilin.videonews.AppTest;
import com.torrilin.videonews.VideoApp;
import com.torrilin.wallpaper.live.LockLiveReceiver;
import com.torrilin.wallpaper.live.LockLiveSetting;
import com.torrilin.wallpaper.live.LockLiveWallpaper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockWallpaperTest extends AppTest {
	private Application app;
	private File image;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		image = new File(VideoApp.wallpaperDir, "pic.png");
		// Files.copy without a replace option throws if pic.png already exists, so each test needs
		// wallpaperDir without it.
		Files.copy(Paths.get("stubs/server/media/thumb_1.png"), image.toPath());
	}

	private LockWallpaper create() {
		// Without clearing lockWallpaper, create() could return the setter chosen under earlier
		// Build values, which the vendor test changes between calls.
		ReflectionHelpers.setStaticField(LockWallpaper.class, "lockWallpaper", null);
		return LockWallpaper.Create(app);
	}

	private void runLiveWallpaper() throws Exception {
		// setWallpaperComponent needs this permission, so it is granted on the shadow first.
		shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
		WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, LockLiveWallpaper.class));
	}

	private List<Intent> lockBroadcasts() {
		// The shadow's list is copied before removeIf, and only lock-screen change broadcasts are
		// kept, so other broadcasts never affect the counts.
		List<Intent> rtn = new ArrayList<Intent>(shadowOf(app).getBroadcastIntents());
		rtn.removeIf(i -> !LockLiveReceiver.MSG_CHANGE_LOCKSCREEN.equals(i.getAction()));
		return rtn;
	}

	@Test
	public void baseSendsFileToRunningLiveWallpaper() throws Exception {
		runLiveWallpaper();
		WallpaperInfo info = WallpaperManager.getInstance(app).getWallpaperInfo();
		assertEquals(LockLiveWallpaper.class.getName(), info.getServiceName());
		assertEquals(LockLiveSetting.class.getName(), info.getSettingsActivity());
		// The settings activity named by the wallpaper must resolve, meaning it is declared for
		// the package.
		assertNotNull(app.getPackageManager().resolveActivity(new Intent().setClassName(app, info.getSettingsActivity()), 0));

		LockWallpaper wallpaper = create();
		// Under the default Build values no vendor class matches, so Create returns the base
		// class.
		assertEquals(LockWallpaper.class, wallpaper.getClass());
		long before = System.currentTimeMillis();
		assertTrue(wallpaper.setLockWallpaperByFile(image, true, true));
		idle(100);

		assertEquals(image.getPath(), lockBroadcasts().get(0).getStringExtra("file"));
		File copy = new File(app.getFilesDir(), LockLiveWallpaper.SHARED_KEY_WALLPAPER_LOCK);
		assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()));
		// The stored time must be no earlier than the moment taken just before the call.
		assertTrue(app.getSharedPreferences(LockLiveWallpaper.SHARED_PREFS_NAME, 0).getLong(LockLiveReceiver.MSG_CHANGE_LOCKSCREEN, 0) >= before);
	}

	@Test
	public void broadcastOnlyWhileLiveWallpaperRuns() throws Exception {
		LockWallpaper wallpaper = create();
		// Called before the live wallpaper runs; it still returns true, but the empty list checked
		// below shows it sent nothing.
		assertTrue(wallpaper.setLockWallpaperByFile(image, true, false));
		runLiveWallpaper();
		assertTrue(wallpaper.setLockWallpaperByFile(image, false, false));
		idle(100);
		assertTrue(lockBroadcasts().isEmpty());
		// Neither call copied the file into the files dir.
		assertFalse(new File(app.getFilesDir(), LockLiveWallpaper.SHARED_KEY_WALLPAPER_LOCK).exists());
		wallpaper.setLockWallpaperByFile(image, true, false);
		// Exactly one broadcast: only the call with a true first flag made while the live
		// wallpaper runs sends one.
		assertEquals(1, lockBroadcasts().size());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void vendorClassesInOrderThenBase() throws Exception {
		runLiveWallpaper();
		// Meizu is tried first (model) and cannot work here (no setStreamToLockWallpaper): Samsung next
		ShadowBuild.setBrand("samsung");
		ShadowBuild.setModel("meizu m6");
		LockWallpaper samsung = create();
		assertEquals(LockWallpaperSamsung.class, samsung.getClass());
		Size size = samsung.getWallpaperSize();
		assertEquals(720, size.getWidth());
		assertEquals(1280, size.getHeight());
		samsung.setLockWallpaperByFile(image, true, false);
		// The Samsung setter starts a chooser whose inner intent attaches the image's file Uri to
		// the gallery's lock-screen activity, and it sends no lock broadcast even though the live
		// wallpaper runs.
		Intent target = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, target.getAction());
		assertEquals("com.sec.android.gallery3d.app.LockScreen", target.getComponent().getClassName());
		assertEquals(Uri.fromFile(image), target.getData());
		idle(100);
		assertTrue(lockBroadcasts().isEmpty());

		// Miui's theme service probe binds an implicit intent, refused since Android 5: the base
		ShadowBuild.setBrand("Xiaomi");
		ShadowBuild.setModel("MI 9");
		// Both the Xiaomi brand and the Meizu brand end with the base class.
		assertEquals(LockWallpaper.class, create().getClass());
		ShadowBuild.setBrand("Meizu");
		assertEquals(LockWallpaper.class, create().getClass());
	}
}
