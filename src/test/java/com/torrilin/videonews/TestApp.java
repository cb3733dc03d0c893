/*
 * Starts a VideoNewsServer on a free port once per class loader and points the app's three server
 * roots at it through system properties before any app is created. Each onCreate clears the static
 * instance field of every listed class and AFAppWrapper's isInit flag by reflection. It then
 * mounts storage, grants permissions and fixes media info. Only after that does it run VideoApp's
 * own onCreate, so each start sees fresh singletons and a device-like environment.
 */
package com.torrilin.videonews;

import android.Manifest;
import android.os.Environment;

import com.torrilin.stubserver.VideoNewsServer;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a device runs it: storage mounted, permissions granted, the stand-in server on this
 * machine as the three server roots, and media info for its videos. The app's singletons outlive
 * one test in Robolectric's class loader, so they are cleared before each start.
 */
public class TestApp extends VideoApp {
	public static final VideoNewsServer server;
	static {
		try {
			// Port 0 asks for any free port, so every URL is built from root() afterwards; a
			// failed start fails class loading with IllegalStateException.
			server = VideoNewsServer.start(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Set in the static block so the properties exist before VideoApp or any manager reads
		// them; the three roots share one server and differ only in path.
		System.setProperty("videonews.recRoot", server.root() + "/rec");
		System.setProperty("videonews.urlRoot", server.root() + "/api/");
		System.setProperty("videonews.configRoot", server.root() + "/config/");
	}

	/**
	 * Each named class must declare a static field called instance; a missing class or field makes
	 * onCreate throw IllegalStateException.
	 */
	private static final String[] SINGLETONS = {"com.torrilin.app.AFAppWrapper", "com.torrilin.tools.ConfigManager",
			"com.torrilin.tools.MediaUtils", "com.torrilin.tools.WWScreenUtils", "com.torrilin.network.VolleySingleton",
			"com.torrilin.cacheimage.ImageDownloadManager", "com.torrilin.statistic.PopService",
			"com.torrilin.recommend.services.RecManager", "com.torrilin.videonews.ui.SetFragment",
			"com.torrilin.videonews.services.DatabaseHelper", "com.torrilin.videonews.services.AppDownloadManager",
			"com.torrilin.videonews.services.PlayHistoryManager", "com.torrilin.videonews.services.ActionManager",
			"com.torrilin.videonews.services.VideoPlayManager", "com.torrilin.videonews.services.StreamManager",
			"com.torrilin.videonews.services.FavoriteManager", "com.torrilin.videonews.services.HistoryManager"};

	@Override
	public void onCreate() {
		try {
			for (String name : SINGLETONS) {
				Field f = Class.forName(name).getDeclaredField("instance");
				f.setAccessible(true);
				// The null receiver addresses the static field, and setting it to null drops the
				// instance an earlier test left in the shared class loader.
				f.set(null, null);
			}
			Field init = Class.forName("com.torrilin.app.AFAppWrapper").getDeclaredField("isInit");
			init.setAccessible(true);
			// Reset together with AFAppWrapper's instance so a previous start's flag does not
			// carry over.
			init.set(null, false);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(this).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE);
		// Every media source reports a 3000 ms duration and a 100 ms preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 100));
		// Called last so VideoApp's setup runs against the cleared singletons and the prepared
		// shadows.
		super.onCreate();
	}
}
