/*
 * Plays, likes and opens rows of the REC feed's AFListItem views, then checks the player's
 * controls, the play history, VideoPlayManager's current player and the feedback requests sent to
 * the server. Before each test System.out is swapped for a buffer, because the server logs each
 * request there. The activity is then built and polled until two rows are attached and the refresh
 * time is stored; after each test the console is put back. played() counts matching feedback
 * requests in that buffer, so each report can be checked by its count.
 */
package com.torrilin.videonews.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.torrilin.data.AFVideoData;
import com.torrilin.tools.ConfigManager;
import com.torrilin.videonews.AppTest;
import com.torrilin.videonews.R;
import com.torrilin.videonews.data.StreamLoadData;
import com.torrilin.videonews.services.PlayHistoryManager;
import com.torrilin.videonews.services.VideoPlayManager;
import com.torrilin.videonews.ui.DetailActivity;
import com.torrilin.videonews.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AFListItemTest extends AppTest {
	private final ByteArrayOutputStream requests = new ByteArrayOutputStream();
	private PrintStream console;
	private MainActivity activity;
	private ListView list;

	@Before
	public void startAtRecommendTab() throws Exception {
		// the stand-in server logs each request it serves on System.out
		console = System.out;
		// With autoflush on, each printed request reaches the buffer at once, where polling can
		// see it.
		System.setOut(new PrintStream(requests, true, "UTF-8"));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the first load is followed by the hourly refresh from the top, which stores its time
		final SharedPreferences pref = activity.getSharedPreferences(ConfigManager.GetInstance().getSetting(), 0);
		waitUntil("rows of the first tab", () -> {
			// The list is looked up again on each poll because it may not exist before the first
			// load.
			list = (ListView) activity.findViewById(android.R.id.list);
			return pref.contains("推荐_lastUpdateTime") && row(1) != null;
		});
	}

	@After
	public void restoreConsole() {
		System.setOut(console);
	}

	/**
	 * Only AFListItem children count, so header and footer views are skipped; it returns the
	 * index-th attached row, or null if fewer are attached.
	 */
	private AFListItem row(int index) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof AFListItem && index-- == 0) {
				return (AFListItem) list.getChildAt(i);
			}
		}
		return null;
	}

	private AFVideoData data(AFListItem row) {
		// The row view is mapped to its list position, headers included, and the item at that
		// position is read.
		return (AFVideoData) list.getItemAtPosition(list.getPositionForView(row));
	}

	private int played(String id, int finish) throws Exception {
		// Matches a play report for this id with the given finish flag, 0 at the start and 1 at
		// the end; startTime may be any number, while duration must be 0.
		Matcher m = Pattern.compile("/api/feedback\\.php\\?vid=" + id + "&action=play&startTime=\\d+&duration=0&finish=" + finish + "&")
				.matcher(requests.toString("UTF-8"));
		int n = 0;
		while (m.find()) {
			n++;
		}
		return n;
	}

	@Test
	public void playInRowReportsAndFinishes() throws Exception {
		AFListItem row = row(0);
		final String id = data(row).getId();
		final List<DataSource> sources = new ArrayList<DataSource>();
		// Each data source the MediaPlayer is given is recorded, and each is reported as a 3000 ms
		// video with a 100 ms preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sources.add(source);
			return new ShadowMediaPlayer.MediaInfo(3000, 100);
		});
		SuperVideoPlayer player = (SuperVideoPlayer) row.findViewById(R.id.list_item_video);
		View playButton = player.findViewById(R.id.player_play_button);
		playButton.performClick();
		// The click sets exactly one source, the row's video URL.
		assertEquals(Arrays.asList(DataSource.toDataSource(data(row).getVideoUrl())), sources);

		assertSame(player, VideoPlayManager.getInstance().getVideoView());
		// The played video becomes the newest entry in the play history.
		assertEquals(id, PlayHistoryManager.getInstance().load(new StreamLoadData()).get(0).getId());
		waitUntil("play report", () -> played(id, 0) == 1);
		idle(200);
		View controller = player.findViewById(R.id.player_controller);
		assertEquals(View.VISIBLE, controller.getVisibility());
		// A duration of 3000 ms shows as 00:03.
		assertEquals("00:03", ((TextView) player.findViewById(R.id.player_total_time)).getText().toString());
		assertEquals(View.GONE, playButton.getVisibility());
		// Taps on the surface toggle the controller, first hiding it and then showing it.
		player.findViewById(R.id.player_surface).performClick();
		assertEquals(View.GONE, controller.getVisibility());
		player.findViewById(R.id.player_surface).performClick();
		assertEquals(View.VISIBLE, controller.getVisibility());
		TextView pause = (TextView) player.findViewById(R.id.player_pause_button);
		pause.performClick();
		assertEquals(activity.getString(R.string.player_play), pause.getText().toString());
		pause.performClick();
		assertEquals(activity.getString(R.string.player_pause), pause.getText().toString());

		// Three idle seconds run the 3000 ms video to its end; the finish report follows and the
		// play button comes back.
		idle(3000);
		waitUntil("finish report", () -> played(id, 1) == 1);
		assertEquals(View.VISIBLE, playButton.getVisibility());
		assertTrue(events().containsAll(Arrays.asList("video/video_play", "play_pos/0", "video/video_finish")));

		playButton.performClick();
		idle(200);
		// Expand and close each end in-row playback, leave the play button shown, and log their
		// own events.
		player.findViewById(R.id.player_expand_button).performClick();
		assertEquals(View.VISIBLE, playButton.getVisibility());
		playButton.performClick();
		idle(200);
		player.findViewById(R.id.player_close_button).performClick();
		assertEquals(View.VISIBLE, playButton.getVisibility());
		assertTrue(events().containsAll(Arrays.asList("video/video_switch", "video/video_close")));
	}

	@Test
	public void likeInRowToastsLikeOk() throws Exception {
		AFListItem row = row(1);
		final String like = "/api/feedback.php?vid=" + data(row).getId() + "&action=like&";
		row.findViewById(R.id.list_item_like).performClick();
		waitUntil("like report and toast", () -> requests.toString("UTF-8").contains(like)
				&& activity.getString(R.string.like_ok).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void commentsOpenDetailOnThatVideo() throws Exception {
		AFListItem row = row(1);
		row.findViewById(R.id.list_item_comments).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		assertEquals(data(row).getTitle(), ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
	}

	@Test
	public void playingOneRowStopsTheOther() throws Exception {
		SuperVideoPlayer first = (SuperVideoPlayer) row(0).findViewById(R.id.list_item_video);
		SuperVideoPlayer second = (SuperVideoPlayer) row(1).findViewById(R.id.list_item_video);
		first.findViewById(R.id.player_play_button).performClick();
		idle(200);
		second.findViewById(R.id.player_play_button).performClick();
		idle(200);
		// The second player becomes the manager's current one, and the first goes back to its play
		// button with its controller hidden.
		assertSame(second, VideoPlayManager.getInstance().getVideoView());
		assertEquals(View.VISIBLE, first.findViewById(R.id.player_play_button).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.player_controller).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.player_controller).getVisibility());
	}

	/** The progress updates of a row played, then scrolled off and stopped by playing another row, end with its player. */
	@Test
	public void playingAnotherRowAfterScrollingOffEndsTheFirstsUpdates() throws Exception {
		SuperVideoPlayer first = (SuperVideoPlayer) row(0).findViewById(R.id.list_item_video);
		first.findViewById(R.id.player_play_button).performClick();
		idle(200);
		// Selecting the last row scrolls the first row away and detaches its player.
		list.setSelection(list.getCount() - 1);
		idle(100);
		assertFalse(first.isAttachedToWindow());
		// row(0) is now another attached row, and its player takes over.
		SuperVideoPlayer other = (SuperVideoPlayer) row(0).findViewById(R.id.list_item_video);
		other.findViewById(R.id.player_play_button).performClick();
		idle(1500);
		assertSame(other, VideoPlayManager.getInstance().getVideoView());
		// After 1500 idle ms with the first player detached, its controller is still hidden.
		assertEquals(View.GONE, first.findViewById(R.id.player_controller).getVisibility());
	}
}
