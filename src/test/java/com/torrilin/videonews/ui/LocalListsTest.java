/*
 * Checks the drawer's favourites, history and offline lists, opened with openDrawer at drawer
 * positions 2, 3 and 4 and read back as row ids. Each list is filled either through the feed's
 * share bar and play buttons or by writing rows straight into the database tables and download
 * records. The tests check that the lists come newest first, page twelve rows at a time through
 * loadMoreTail, show downloads only once they finish, and each show their own message when empty.
 */
package com.torrilin.videonews.ui;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.torrilin.data.AFVideoData;
import com.torrilin.videonews.AppTest;
import com.torrilin.videonews.R;
import com.torrilin.videonews.services.AppDownloadManager;
import com.torrilin.videonews.services.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The drawer's local lists (FlowFragment on favourites, history, offline) and their paging. */
public class LocalListsTest extends AppTest {
	/** Favourites from the share bar, newest first. */
	@Test
	public void favouritesListShowsFavouritesNewestFirst() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = shownTab(activity);
		List<String> tabIds = ids(tab);
		// Row 0 is shared to favourites before row 1, so row 1 is the newer favourite and is
		// listed first.
		share(tab, 0, 4);
		share(tab, 1, 4);
		assertEquals(Arrays.asList(tabIds.get(1), tabIds.get(0)), ids(openDrawer(activity, 2)));
	}

	/** Videos played in the list, newest first. */
	@Test
	public void historyListShowsPlayedVideosNewestFirst() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = shownTab(activity);
		List<String> tabIds = ids(tab);
		// Playing row 0 and then row 1 records them in that order, so row 1 comes first.
		row(tab, 0).findViewById(R.id.player_play_button).performClick();
		row(tab, 1).findViewById(R.id.player_play_button).performClick();
		assertEquals(Arrays.asList(tabIds.get(1), tabIds.get(0)), ids(openDrawer(activity, 3)));
	}

	/** Downloads from the share bar, listed when DownloadManager reports them finished, newest first. */
	@Test
	public void offlineListShowsFinishedDownloadsNewestFirst() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = shownTab(activity);
		List<String> done = new ArrayList<String>();
		for (String source : new String[]{"优酷", "腾讯视频"}) {
			// One row is taken from each of the two sources; each is downloaded and completed
			// before the next one starts.
			int i = firstFrom(tab, source);
			share(tab, i, 5);
			// Each id is inserted at the front, so done stays newest first, the order the list
			// must show.
			done.add(0, items(tab).get(i).getId());
			completeDownload(done.get(0), DownloadManager.STATUS_SUCCESSFUL);
		}
		assertEquals(done, ids(openDrawer(activity, 4)));
	}

	/** A download still running is not listed; once finished it is listed once. */
	@Test
	public void offlineListHoldsADownloadOnlyOnceFinished() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = shownTab(activity);
		share(tab, 0, 5);
		String id = items(tab).get(0).getId();
		View offline = openDrawer(activity, 4);
		// The download has started but not finished, so the list is empty.
		assertEquals(new ArrayList<String>(), ids(offline));
		completeDownload(id, DownloadManager.STATUS_SUCCESSFUL);
		// The list that is already open picks up the completion without being opened again.
		assertEquals(Arrays.asList(id), ids(offline));
	}

	/** Stored rows come back 12 a page, newest first: favourites and history by offset, offline by download_time (finished only). */
	@Test
	public void storedListsPageByTwelve() throws Exception {
		SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Each list gets thirteen rows with times 1000 to 1012, one more than a page holds.
		for (int i = 0; i < 13; i++) {
			store(db, "video_fav", "f" + i, "fav_time", 1000 + i);
			store(db, "video_play_history", "h" + i, "play_time", 1000 + i);
			AFVideoData video = new AFVideoData();
			video.setId("d" + i);
			AppDownloadManager.getInstance().addToDownload(video, 100 + i, "d" + i + ".mp4", 1000 + i);
			AppDownloadManager.getInstance().updateDownload(100 + i, AppDownloadManager.DOWNLOAD_COMPLETE);
		}
		AFVideoData failed = new AFVideoData();
		failed.setId("dx");
		// The failed download has time 2000, newer than all the others, so its absence shows the
		// finished-only filter rather than a page cut.
		AppDownloadManager.getInstance().addToDownload(failed, 99, "dx.mp4", 2000);
		AppDownloadManager.getInstance().updateDownload(99, AppDownloadManager.DOWNLOAD_FAIL);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] prefixes = {"f", "h", "d"};
		for (int list = 0; list < 3; list++) {
			List<String> expected = new ArrayList<String>();
			// The first page is the twelve newest, indexes 12 down to 1.
			for (int i = 12; i >= 1; i--) {
				expected.add(prefixes[list] + i);
			}
			View flow = openDrawer(activity, 2 + list);
			assertEquals(expected, ids(flow));
			((FlowFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content)).loadMoreTail();
			waitUntil("the second page", () -> ids(flow).size() > 12);
			idle(100);
			// The second page adds only index 0, the oldest row, with time 1000.
			expected.add(prefixes[list] + 0);
			assertEquals(expected, ids(flow));
		}
	}

	/** Each empty local list says so. */
	@Test
	public void emptyListsShowTheirMessages() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] messages = {R.string.fav_empty, R.string.play_history_empty, R.string.download_empty};
		for (int list = 0; list < 3; list++) {
			// Nothing has been stored in this test, so click_load_msg shows the list's empty
			// message.
			TextView message = (TextView) openDrawer(activity, 2 + list).findViewById(R.id.click_load_msg);
			assertEquals(View.VISIBLE, message.getVisibility());
			assertEquals(activity.getString(messages[list]), message.getText().toString());
		}
	}

	private static void store(SQLiteDatabase db, String table, String id, String timeColumn, long time) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("title", "title " + id);
		values.put(timeColumn, time);
		// insertOrThrow makes a failed insert fail the test at once instead of returning -1.
		db.insertOrThrow(table, null, values);
	}
}
