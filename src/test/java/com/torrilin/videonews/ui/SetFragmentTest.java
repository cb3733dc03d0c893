/*
 * Checks the settings screen opened from the drawer: its row titles, what each row starts or
 * shows, the cache size and its clearing, and the update check when up to date, failing and
 * cancelled. Helpers tap drawer rows, build settings rows from the list's adapter, and read the
 * next started activity from the Robolectric shadow. Two parts leave the settings while background
 * work is still running, then check the outcome once that work ends.
 */
package com.torrilin.videonews.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.appdao.android.feedback.FeedBack;
import com.torrilin.app.AFAppWrapper;
import com.torrilin.app.AFConf;
import com.torrilin.network.VolleySingleton;
import com.torrilin.tools.ConfigManager;
import com.torrilin.videonews.AppTest;
import com.torrilin.videonews.R;
import com.torrilin.videonews.TestApp;
import com.torrilin.videonews.VideoApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SetFragmentTest extends AppTest {
	/** Taps the drawer's settings row and waits for the cache size; rows 0 and 5 are the section headers. */
	private static ListView openSettings(MainActivity activity) throws Exception {
		((ListView) activity.findViewById(R.id.main_drawer)).performItemClick(null, 5, 5);
		idle(100);
		final ListView list = (ListView) activity.findViewById(R.id.set_list);
		final String size = activity.getString(R.string.cache_size);
		// Row 1's second text starts with the cache-size label only once the size has been
		// measured.
		waitUntil("the cache size", () -> texts(row(list, 1)).get(1).startsWith(size));
		return list;
	}

	/** Taps drawer row position and changes the fragment at once, before the main thread runs anything queued. */
	private static void showAtOnce(MainActivity activity, int position) {
		((ListView) activity.findViewById(R.id.main_drawer)).performItemClick(null, position, position);
		// The replacement runs now instead of staying queued, so fragments can be switched while
		// background work is still running.
		activity.getSupportFragmentManager().executePendingTransactions();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static Intent tap(MainActivity activity, ListView list, int position) {
		row(list, position).performClick();
		// The result is the next activity started since the last read, or null if none.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void settingsRowsDoTheirActions() throws Exception {
		// The first version record; its third field is the version that the update dialog names.
		String[] version = records("version").get(0);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The launch pop-up is kept so the update wait below can tell the update dialog apart from
		// it.
		waitUntil("the launch pop-up", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		final Dialog popUp = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = openSettings(activity);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(texts(row(list, i)).get(0));
		}
		assertEquals(Arrays.asList("基本设置", "清除缓存", "给我们评分", "意见反馈", "推荐给好友", "信息", "当前版本：1.8", "检查更新", "关于我们"),
				titles);
		AFConf conf = AFAppWrapper.getInstance().getApp().getConf();

		Intent rate = tap(activity, list, 2);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(conf.AppUrl, rate.getDataString());
		Intent feedback = tap(activity, list, 3);
		assertEquals(FeedBack.class.getName(), feedback.getComponent().getClassName());
		Robolectric.buildActivity(FeedBack.class, feedback).setup();

		// The share chooser wraps an ACTION_SEND carrying the app's share message and an icon
		// written as icon.png in the cache directory.
		Intent chooser = tap(activity, list, 4);
		File icon = new File(conf.CacheDir, "icon.png");
		assertTrue(icon.length() > 0);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(conf.ShareMsg, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(icon), send.getParcelableExtra(Intent.EXTRA_STREAM));

		Intent versionInfo = tap(activity, list, 6);
		View screen = Robolectric.buildActivity(VersionInfoActivity.class, versionInfo).setup().get().getWindow().getDecorView();
		assertTrue(texts(screen).contains(activity.getString(R.string.about_version, "1.8")));

		// The wait is for a dialog that is neither the launch pop-up nor the ProgressDialog shown
		// during the check.
		row(list, 7).performClick();
		waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != popUp
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.update_title, version[2]), shadowOf(update).getTitle().toString());
		// The positive button opens the app URL, the same one the rating row opens.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		assertEquals(conf.AppUrl, shadowOf(activity).getNextStartedActivity().getDataString());

		Intent about = tap(activity, list, 8);
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		Robolectric.buildActivity(AboutUsActivity.class, about).setup();
		List<String> events = events();
		// Only settings events are kept; rating, version info, update check and about log them, in
		// the order tapped.
		events.removeIf(e -> !e.startsWith("set/"));
		assertEquals(Arrays.asList("set/Review", "set/ViewVersion", "set/CheckVersion", "set/AboutUs"), events);
	}

	@Test
	public void cacheSizeIsShownAndZeroAfterClearing() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		File sub = new File(VideoApp.imageCacheDir, "sub");
		sub.mkdirs();
		// The cache gets 2,000,000 bytes in a subfolder, 345,678 at the image cache's top level
		// and 10 in tmp. The shown 2.3 M is reached only if nested files count, because the
		// top-level file alone is well under 1 M.
		Files.write(new File(sub, "a").toPath(), new byte[2000000]);
		Files.write(new File(VideoApp.imageCacheDir, "b").toPath(), new byte[345678]);
		Files.write(new File(VideoApp.tmpDir, "c").toPath(), new byte[10]);
		ListView list = openSettings(activity);
		assertEquals("缓存大小：2.3 M", texts(row(list, 1)).get(1));

		row(list, 1).performClick();
		// Clearing opens a progress dialog that closes when the cleared toast shows.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitUntil("the toast", () -> activity.getString(R.string.cleared_memory).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
		assertEquals("缓存大小：0 M", texts(row(list, 1)).get(1));
		// Both the image cache and tmp are emptied, the subfolder included.
		assertEquals(0, new File(VideoApp.imageCacheDir).list().length);
		assertEquals(0, new File(VideoApp.tmpDir).list().length);

		// A size that is measured while the user leaves the settings arrives with no activity.
		showAtOnce(activity, 0);
		idle(100);
		// Opening the settings starts a size measurement; leaving right away means its result
		// comes back after the fragment is gone.
		showAtOnce(activity, 5);
		Thread compute = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getSimpleName().equals("ComputeCacheThread")).findFirst().orElse(null);
		showAtOnce(activity, 0);
		if (compute != null) {
			// join lets the measurement end before the fragment's state is checked.
			compute.join();
		}
		idle(100);
		assertFalse(SetFragment.getInstance().isAdded());
	}

	@Test
	public void checkUpdateWhenUpToDateOrFailingSaysNewest() throws Exception {
		// The app's version code equals the server's, so the check finds nothing newer.
		setVersionCode(Integer.parseInt(records("version").get(0)[1]));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil("the launch pop-up", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ListView list = openSettings(activity);
		String newest = activity.getString(R.string.is_new_version);

		row(list, 7).performClick();
		waitUntil("the toast", () -> ShadowToast.shownToastCount() == 1);
		assertEquals(newest, ShadowToast.getTextOfLatestToast());
		Dialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// The ProgressDialog shown during the check is the latest dialog, and it is closed.
		assertTrue(latest instanceof ProgressDialog && !latest.isShowing());

		setVersionCode(1);
		ConfigManager c = ConfigManager.GetInstance();
		// ConfigManager is set up again with its own values except the sixth argument, now the
		// server's /none/ path. With version code 1 an update would otherwise be offered, so the
		// same toast here comes from the failing check.
		c.Init(activity.getApplication(), c.GetAppID(), c.GetAppNameNoSpace(), c.getDir(), c.getRootURL(), TestApp.server.root() + "/none/",
				c.GetMarket(), c.getSetting(), null);
		row(list, 7).performClick();
		waitUntil("the toast", () -> ShadowToast.shownToastCount() == 2);
		assertEquals(newest, ShadowToast.getTextOfLatestToast());
		// The failure made no new dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == latest && !latest.isShowing());

		// A failed check that answers after the user cancelled it and left the settings shows nothing.
		row(list, 7).performClick();
		// Cancelling the dialog and leaving the settings right after the tap makes the failed
		// answer reach a fragment that is gone.
		latest.cancel();
		showAtOnce(activity, 0);
		final boolean[] finished = new boolean[1];
		// The listener fires when any Volley request ends, which here is the failing update check.
		VolleySingleton.getInstance(activity).getRequestQueue().addRequestFinishedListener(r -> finished[0] = true);
		waitUntil("the failed check", () -> finished[0]);
		// There are still only two toasts, so the late failure showed none.
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
