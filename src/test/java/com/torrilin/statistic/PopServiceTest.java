/*
 * Drives real MainActivity launches under Robolectric and checks what the app does with the
 * conf.php answer. That covers ad ids and flags saved to SharedPreferences, and the update, push
 * and rating dialogs. launch() blocks until ConfigManager holds a newly parsed ad info, so each
 * assertion sees that launch's answer. accept() clicks OK and reads the VIEW intent it fired.
 * Within a test, prefs such as user_times, installed_app and has_rate carry over between launches,
 * and ANDROID_ID decides which device the server sees.
 */
package com.torrilin.statistic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.TextView;

import com.torrilin.cacheimage.CacheImageView;
import com.torrilin.tools.ConfigManager;
import com.torrilin.tools.HttpUtils;
import com.torrilin.tools.StringUtils;
import com.torrilin.videonews.AppConstants;
import com.torrilin.videonews.AppTest;
import com.torrilin.videonews.R;
import com.torrilin.videonews.TestApp;
import com.torrilin.videonews.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PopServiceTest extends AppTest {
	/**
	 * The store where the app keeps its launch count, ad settings and rating flag; mode 0 is
	 * MODE_PRIVATE.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.SETTING_INFOS, 0);
	}

	/** Clicks OK on the dialog and gives back the url it opened. */
	private static String accept(AlertDialog dialog, MainActivity activity) throws Exception {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the click handler has started its activity before it is read; if
		// none was started, open is null and the next line throws.
		idle(50);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		return open.getDataString();
	}

	/** Starts the app and waits for the answer of conf.php (it replaces the stored ad info). */
	private static ActivityController<MainActivity> launch() throws Exception {
		// Captured before setup and compared by reference, so any newly parsed object ends the
		// wait even if its content is equal.
		final AFAppAdInfo before = ConfigManager.GetInstance().getmAdInfo();
		ActivityController<MainActivity> rtn = Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil("the conf answer", () -> ConfigManager.GetInstance().getmAdInfo() != before);
		return rtn;
	}

	@Test
	public void firstLaunchStoresAdInfoAndOffersTheUpdate() throws Exception {
		// Version record as used here: [1] version code, [2] name shown in the title, [3] message,
		// [4] URL opened on OK.
		String[] version = records("version").get(0);
		String[] ad = records("ad").get(0);
		MainActivity activity = launch().get();
		assertEquals(1, prefs().getInt("user_times", 0));
		assertEquals(ad[0], prefs().getString("bannerId", null));
		assertEquals(ad[1], prefs().getString("interId", null));
		// The default is the opposite of the expected value, so a missing key fails instead of
		// passing by default.
		assertEquals(ad[3].equals("1"), prefs().getBoolean("enableBanner", !ad[3].equals("1")));
		assertEquals(ad[4].equals("1"), prefs().getBoolean("enableInter", !ad[4].equals("1")));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.update_title, version[2]), shadowOf(dialog).getTitle().toString());
		assertEquals(version[3], shadowOf(dialog).getMessage().toString());
		assertEquals(version[4], accept(dialog, activity));
	}

	@Test
	public void pushIsOneOfTheListAndAcceptedAppsAreListed() throws Exception {
		// Makes the installed build match the server's version code, so the dialogs that follow
		// are the push dialog rather than an update offer.
		setVersionCode(Integer.parseInt(records("version").get(0)[1]));
		List<String[]> pushes = records("push");
		String installed = null;
		for (String device : new String[]{"device1", "device2"}) {
			// Each new ANDROID_ID is a new device to the server, so each launch here gets a push.
			Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
			final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			ActivityController<MainActivity> launch = launch();
			waitUntil("the push dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			String[] push = null;
			// Push record: [0] icon file, [1] title used to find the shown push, [2] message, [3]
			// URL opened, [4] entry added to installed_app.
			for (String[] p : pushes) {
				if (p[1].equals(shadowOf(dialog).getTitle().toString())) {
					push = p;
				}
			}
			assertNotNull(push);
			assertTrue(new File(StringUtils.getAFFilePath(TestApp.server.root() + "/media/" + push[0])).isFile());
			assertEquals(push[2], ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
			final CacheImageView icon = (CacheImageView) dialog.findViewById(R.id.dialog_image);
			waitUntil("the icon", () -> icon.getImageView().getDrawable() != null);

			assertEquals(push[3], accept(dialog, launch.get()));
			// Prefs persist across the loop, so installed_app grows as a comma-separated list,
			// e.g. "x" then "x,y".
			installed = installed == null ? push[4] : installed + "," + push[4];
			assertEquals(installed, prefs().getString("installed_app", null));
			launch.destroy();
		}
		// closed before the icon is in (the loads held until then): no dialog
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device3");
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTask work is collected instead of run. The activity is destroyed before any of it
		// runs, and only then is it released onto the real pool. idle(500) lets it finish, and no
		// new dialog may appear.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		launch().destroy();
		held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		idle(500);
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void ratingOnEverySecondLaunchUntilRated() throws Exception {
		setVersionCode(Integer.parseInt(records("version").get(0)[1]));
		// Expected by launch: 1 push dialog; 2 rating declined; 3 nothing; 4 rating accepted; 5
		// and 6 nothing, since has_rate is then set.
		for (int n = 1; n <= 6; n++) {
			final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			ActivityController<MainActivity> launch = launch();
			if (n == 1) {
				// the pushes go to this device on its first launch only
				waitUntil("the push dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
			} else if (n == 2 || n == 4) {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals(launch.get().getString(R.string.rating_title), shadowOf(dialog).getTitle().toString());
				if (n == 2) {
					dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
					// Declining leaves has_rate false, which is why the rating is offered again on
					// launch 4.
					assertFalse(prefs().getBoolean("has_rate", false));
				} else {
					assertEquals("https://play.google.com/store/apps/details?id=" + AppConstants.AppId, accept(dialog, launch.get()));
					assertTrue(prefs().getBoolean("has_rate", false));
				}
			} else {
				// Gives any dialog 200 ms to appear, then requires the latest dialog to be
				// unchanged.
				idle(200);
				assertSame("launch " + n, before, ShadowAlertDialog.getLatestAlertDialog());
			}
			// user_times counts every launch, including those that showed a dialog.
			assertEquals(n, prefs().getInt("user_times", 0));
			launch.destroy();
		}
	}

	@Test
	public void confWithOtherStatusIsIgnored() throws Exception {
		// The parser yields an AFConfInfo with isUpdate set for the server's answer; with status
		// changed to 1, the same JSON gives null.
		JSONObject conf = HttpUtils.request(TestApp.server.root() + "/config/conf.php?app=" + AppConstants.AppId + "&version=1&did=x");
		assertTrue(((AFConfInfo) new AFConfInfoParser().parser(conf)).isUpdate());
		conf.put("status", 1);
		assertNull(new AFConfInfoParser().parser(conf));
	}
}
