/*
 * Drives DetailActivity under Robolectric. open fetches one related video of v012, hands it to
 * VideoPlayManager and builds the activity, which plays that video and loads its own related list.
 * controller, activity and related are shared by the tests and set by open. The tests check counts
 * and their 万 form, the related list and its clicks, like and unlike, orientation, the share bar,
 * back handling and the finish when no video is set.
 */
package com.torrilin.videonews.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.torrilin.data.AFVideoData;
import com.torrilin.videonews.AppTest;
import com.torrilin.videonews.R;
import com.torrilin.videonews.services.StreamManager;
import com.torrilin.videonews.services.VideoPlayManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailActivityTest extends AppTest {
	private ActivityController<DetailActivity> controller;
	private DetailActivity activity;
	private ListView related;

	/** Opens the detail screen on the server's video v001 (the first of its category after v012), related list loaded. */
	private AFVideoData open(int likeNum) throws Exception {
		AFVideoData video = (AFVideoData) StreamManager.getInstance().getRelativeList("v012", 1).get(0);
		// A negative likeNum keeps the server's count.
		if (likeNum >= 0) {
			video.setLikeNum(likeNum);
		}
		// Set before the activity is built, because the activity takes its video from
		// VideoPlayManager; without one it toasts and finishes, as noVideoToastsAndFinishes shows.
		VideoPlayManager.getInstance().setVideoData(video);
		controller = Robolectric.buildActivity(DetailActivity.class).setup();
		activity = controller.get();
		related = (ListView) activity.findViewById(R.id.detail_recommend_list);
		// The related list fills in asynchronously, so open returns only once it has rows.
		waitUntil("related videos", () -> related.getAdapter().getCount() > 0);
		return video;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String relatedTitle(int position) {
		// Builds a fresh row view for the position and takes its first text, whatever the list
		// currently shows on screen.
		return texts(related.getAdapter().getView(position, null, related)).get(0);
	}

	@Test
	public void detailPlaysShowsCountsAndRelated() throws Exception {
		open(-1);
		assertEquals("城市夜景延时摄影", text(R.id.detail_title));
		// Play count 1313 goes through the detail_play format, the like count of at least 100000
		// shows in 万 as 12万, and the unlike count shows in full.
		assertEquals(activity.getString(R.string.detail_play, 1313), text(R.id.detail_play_time));
		assertEquals("12万", text(R.id.detail_like_text));
		assertEquals("7", text(R.id.detail_unlike_text));
		// Gives the player time to start, after which the play button is hidden and the controller
		// shown.
		idle(200);
		View player = activity.findViewById(R.id.detail_video_view);
		assertEquals(View.GONE, player.findViewById(R.id.player_play_button).getVisibility());
		assertEquals(View.VISIBLE, player.findViewById(R.id.player_controller).getVisibility());

		// v002..v007 share v001's category
		assertEquals(6, related.getAdapter().getCount());
		assertEquals("一分钟看懂今日要闻", relatedTitle(0));
		View row = related.getAdapter().getView(0, null, related);
		row.measure(0, 0);
		// The list's height is fixed to six rows plus the five dividers between them.
		assertEquals(6 * row.getMeasuredHeight() + 5 * related.getDividerHeight(), related.getLayoutParams().height);

		// Clicking row 0 switches the title and VideoPlayManager's video to v002 at once.
		related.performItemClick(related.getChildAt(0), 0, 0);
		assertEquals("一分钟看懂今日要闻", text(R.id.detail_title));
		assertEquals("v002", VideoPlayManager.getInstance().getVideoData().getId());
		// the new related list is taken in on the main thread only
		Thread.sleep(1000);
		assertEquals("一分钟看懂今日要闻", relatedTitle(0));
		// The related list of v002 replaces the old one only after this wait.
		waitUntil("related of v002", () -> "街头艺人的即兴演奏".equals(relatedTitle(0)));

		// The counts are now v002's; the shown text changes at once, while the confirming toast
		// arrives later.
		activity.findViewById(R.id.detail_unlike_wrap).performClick();
		assertEquals("15", text(R.id.detail_unlike_text));
		waitUntil("unlike toast", () -> activity.getString(R.string.unlike_ok).equals(ShadowToast.getTextOfLatestToast()));
		activity.findViewById(R.id.detail_like_wrap).performClick();
		assertEquals("75", text(R.id.detail_like_text));
		waitUntil("like toast", () -> activity.getString(R.string.like_ok).equals(ShadowToast.getTextOfLatestToast()));

		// The expand button toggles between landscape and portrait.
		player.findViewById(R.id.player_expand_button).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		player.findViewById(R.id.player_expand_button).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		View shareBar = activity.findViewById(R.id.share_bar);
		// The same menu item opens the share bar and, when clicked again, hides it; the hide is
		// checked only after idle(500).
		shadowOf(activity).clickMenuItem(R.id.menu_more_share);
		assertEquals(View.VISIBLE, shareBar.getVisibility());
		shadowOf(activity).clickMenuItem(R.id.menu_more_share);
		idle(500);
		assertEquals(View.GONE, shareBar.getVisibility());
	}

	@Test
	public void countsFrom100000ShowInWan() throws Exception {
		// 99999 shows in full; one like makes 100000, the first count shown in 万, as 10万.
		open(99999);
		assertEquals("99999", text(R.id.detail_like_text));
		activity.findViewById(R.id.detail_like_wrap).performClick();
		assertEquals("10万", text(R.id.detail_like_text));
	}

	@Test
	public void emptyRelatedAnswerKeepsPreviousList() throws Exception {
		open(-1);
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// offline, the related fetch answers an empty list at once (no request)
		related.performItemClick(related.getChildAt(1), 1, 0);
		idle(1000);
		assertEquals("街头艺人的即兴演奏", text(R.id.detail_title));
		assertEquals(6, related.getAdapter().getCount());
		assertEquals("一分钟看懂今日要闻", relatedTitle(0));
	}

	@Test
	public void rotationSizesPlayer() throws Exception {
		open(-1);
		// Captured before rotating, so the assertions show the activity resizes this same
		// LayoutParams object.
		ViewGroup.LayoutParams params = activity.findViewById(R.id.detail_video_view).getLayoutParams();
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		assertTrue(screen.widthPixels > screen.heightPixels);
		// In landscape the player fills the screen, the window is fullscreen and the action bar
		// hidden.
		assertEquals(screen.widthPixels, params.width);
		assertEquals(screen.heightPixels, params.height);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertFalse(activity.getSupportActionBar().isShowing());

		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		screen = activity.getResources().getDisplayMetrics();
		assertEquals(screen.widthPixels, params.width);
		// In portrait the player gets a 16:9 height from the width: 720 px wide gives
		// 720*9/16=405.
		assertEquals(screen.widthPixels * 9 / 16, params.height);
		assertTrue(activity.getSupportActionBar().isShowing());
	}

	@Test
	public void backClosesShareBarFirst() throws Exception {
		open(-1);
		shadowOf(activity).clickMenuItem(R.id.menu_more_share);
		// The first back only hides the open share bar; the second one finishes the activity.
		activity.onBackPressed();
		idle(500);
		assertEquals(View.GONE, activity.findViewById(R.id.share_bar).getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noVideoToastsAndFinishes() throws Exception {
		// No video was set on VideoPlayManager, whose instance TestApp cleared, so the activity
		// shows open_video_fail and finishes.
		activity = Robolectric.buildActivity(DetailActivity.class).setup().get();
		assertEquals(activity.getString(R.string.open_video_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
