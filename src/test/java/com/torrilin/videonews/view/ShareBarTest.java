/*
 * Robolectric tests of the share bar, opened either from a video row's more button on MainActivity
 * or from DetailActivity's share menu item. Each test takes a video from the shown tab, taps grid
 * cells by position and checks what each tap leaves behind: the params the ShareSDK stub keeps per
 * platform, toasts, started intents, permission requests, report counts and database rows. Grid
 * positions 0 to 3 are the platforms in PLATFORMS order, 4 favourite, 5 download, 6 report and 7
 * more, so a changed grid order breaks every test here.
 */
package com.torrilin.videonews.view;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torrilin.data.AFVideoData;
import com.torrilin.videonews.AppTest;
import com.torrilin.videonews.R;
import com.torrilin.videonews.services.DatabaseHelper;
import com.torrilin.videonews.ui.DetailActivity;
import com.torrilin.videonews.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareBarTest extends AppTest {
	/**
	 * The order matches grid positions 0 to 3, so the loop's index is both the cell tapped and the
	 * platform whose params and utm_source are checked.
	 */
	private static final String[] PLATFORMS = {SinaWeibo.NAME, Wechat.NAME, WechatMoments.NAME, QZone.NAME};

	/** The bar from a row: the grid shows the eight targets in the order its taps act on; platforms, report, more, background. */
	@Test
	public void rowShareBarSharesReportsOffersChooserAndHides() throws Exception {
		// setup() runs the activity through create, start and resume, so the tab's rows and the
		// bar's views exist before any lookup.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = shownTab(activity);
		// The row index 1 used for this id is the same index later passed to row() and share(), so
		// the checks follow one video.
		String id = items(tab).get(1).getId();
		// Counts are taken before any tap, so later waits compare against this baseline rather
		// than an absolute number.
		int shares = reported(id, "share");
		int reports = reported(id, "report");

		row(tab, 1).findViewById(R.id.list_item_more).performClick();
		idle(100);
		// This pins the label order that the positional taps below rely on; index 4 is favourite
		// and 5 download, as the second test uses them.
		assertEquals(Arrays.asList("新浪微博", "微信好友", "朋友圈", "QQ空间", "收藏", "下载", "举报", "更多"), texts(tab.findViewById(R.id.share_grid)));
		tab.findViewById(R.id.share_bar_bg).performClick();
		// Hiding is not immediate, so the test polls for GONE instead of asserting right after the
		// click.
		waitUntil("the bar to hide", () -> tab.findViewById(R.id.share_bar).getVisibility() == View.GONE);

		for (int i = 0; i < PLATFORMS.length; i++) {
			// The stub keeps one Platform per name for the whole process, so params may already be
			// set from an earlier share; assertNotSame proves this tap replaced them.
			Platform.ShareParams before = ShareSDK.getPlatform(activity, PLATFORMS[i]).getShareParams();
			share(tab, 1, i);
			assertNotSame(before, ShareSDK.getPlatform(activity, PLATFORMS[i]).getShareParams());
			String url = ShareSDK.getPlatform(activity, PLATFORMS[i]).getShareParams().getUrl();
			// The trailing '&' pins the whole value: for an id of 12, a url holding play.php?id=1&
			// would not pass.
			assertTrue(url, url.contains("play.php?id=" + id + "&") && url.contains("&utm_source=" + PLATFORMS[i] + "&"));
		}
		// Four platform taps must add four share reports to the baseline.
		waitForReports(id, "share", shares, 4);

		share(tab, 1, 6);
		// The toast text is polled because the report finishes after the tap returns.
		waitUntil("report_ok", () -> activity.getString(R.string.report_ok).equals(ShadowToast.getTextOfLatestToast()));
		waitForReports(id, "report", reports, 1);

		share(tab, 1, 7);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// In the chooser text the id ends with a space, not an '&', so this plain-text link
		// carries no utm_source.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("play.php?id=" + id + " "));
		// The event list must match exactly and in order: one event per platform tap, then REPORT
		// and MORE, with no event from hiding the bar.
		assertEquals(Arrays.asList("share/" + PLATFORMS[0], "share/" + PLATFORMS[1], "share/" + PLATFORMS[2], "share/" + PLATFORMS[3],
				"share/REPORT", "share/MORE"), events().stream().filter(e -> e.startsWith("share/")).collect(Collectors.toList()));
	}

	/** Favourite (once only) and download after the storage permission is granted through MainActivity. */
	@Test
	public void rowShareBarFavouritesOnceAndDownloadsAfterPermission() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = shownTab(activity);
		// Row and item index 2 are used together, as in the first test, so the favourite and
		// download target one video.
		AFVideoData video = items(tab).get(2);
		int favs = reported(video.getId(), "fav");
		int likes = reported(video.getId(), "like");
		int downloads = reported(video.getId(), "download");

		share(tab, 2, 4);
		waitUntil("fav_ok", () -> activity.getString(R.string.fav_ok).equals(ShadowToast.getTextOfLatestToast()));
		// The second favourite tap still counts as a report (two in all) but must not add a second
		// video_fav row.
		share(tab, 2, 4);
		waitForReports(video.getId(), "fav", favs, 2);
		// no like goes with a favourite: only this probe counts one more
		assertEquals(likes + 1, reported(video.getId(), "like"));
		// Equality with a one-element list also requires the table to be empty when the test
		// starts.
		assertEquals(Collections.singletonList(video.getTitle()), rows("video_fav"));

		Application app = RuntimeEnvironment.getApplication();
		// With storage denied, the download tap must ask MainActivity for the permission instead
		// of writing a row, which the next three lines check.
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		share(tab, 2, 5);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
		assertEquals(Collections.emptyList(), rows("video_download"));
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Robolectric does not answer permission requests, so the result is delivered by hand with
		// the request's own code and permissions.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		// Checked straight after the callback, so the toast must be shown within
		// onRequestPermissionsResult itself.
		assertEquals(activity.getString(R.string.begin_download), ShadowToast.getTextOfLatestToast());
		waitForReports(video.getId(), "download", downloads, 1);
		waitUntil("the download row", () -> rows("video_download").contains(video.getTitle()));

		// The page opened by openDrawer(activity, 2) must list only this video's id.
		assertEquals(Collections.singletonList(video.getId()), ids(openDrawer(activity, 2)));
	}

	/** The bar from DetailActivity's menu: the bar acts on the detail screen's video; download asks the detail screen for storage. */
	@Test
	public void detailMenuShareBarActsOnItsVideo() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = shownTab(main);
		AFVideoData video = items(tab).get(3);
		row(tab, 3).findViewById(R.id.list_item_comments).performClick();
		// Building DetailActivity from the intent MainActivity started gives it the row's extras,
		// so the bar acts on row 3's video.
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		shadowOf(detail).clickMenuItem(R.id.menu_more_share);
		View bar = detail.findViewById(R.id.share_bar);
		// The bar is visible right after the menu click; the wait below only covers the grid's
		// cells.
		assertEquals(View.VISIBLE, bar.getVisibility());
		idle(100);
		GridView grid = (GridView) bar.findViewById(R.id.share_grid);
		Platform.ShareParams before = ShareSDK.getPlatform(detail, QZone.NAME).getShareParams();
		// Position 3 is QZone, so only that platform's params are checked.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		assertNotSame(before, ShareSDK.getPlatform(detail, QZone.NAME).getShareParams());
		assertTrue(ShareSDK.getPlatform(detail, QZone.NAME).getShareParams().getUrl().contains("play.php?id=" + video.getId() + "&"));
		waitUntil("the bar to hide", () -> bar.getVisibility() == View.GONE);

		// Storage is denied again so this download must ask the detail screen, not MainActivity.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(detail).clickMenuItem(R.id.menu_more_share);
		idle(100);
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
		// Here the shadow keeps the denial and only the GRANTED result array is passed in.
		detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(detail.getString(R.string.begin_download), ShadowToast.getTextOfLatestToast());
		waitUntil("the download row", () -> rows("video_download").contains(video.getTitle()));
	}

	/**
	 * Returns the title column of every row in the table, in the order the query yields them; an
	 * empty table gives an empty list, and the cursor is closed before returning.
	 */
	private static List<String> rows(String table) {
		Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().query(table, new String[]{"title"},
				null, null, null, null, null);
		List<String> rtn = new ArrayList<String>();
		while (c.moveToNext()) {
			rtn.add(c.getString(0));
		}
		c.close();
		return rtn;
	}
}
