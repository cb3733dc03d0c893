/*
 * Drives MainActivity under Robolectric and checks its video feeds against the test server's
 * catalogue: loading a tab, the staleness check on a tab switch, pull-down refresh with its hint
 * row, paging at the list's end, failed and empty answers, closing during a load, and the feature
 * list from the drawer. The helpers reach a feed's FlowFragment through RecommendFragment's
 * fragmentMap or the main_content slot, then its ListView and the AFListAdapter inside the
 * header-and-footer adapter. Each test then compares row ids with catalogue(...) and history(...).
 * Tests that depend on the last refresh time write it into prefs() before the activity is built,
 * because the first load reads it.
 */
package com.torrilin.videonews.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrilin.data.AFListAdapter;
import com.torrilin.data.AFVideoData;
import com.torrilin.tools.ConfigManager;
import com.torrilin.tools.DeviceUtils;
import com.torrilin.videonews.AppConstants;
import com.torrilin.videonews.AppTest;
import com.torrilin.videonews.R;
import com.torrilin.videonews.services.HistoryManager;
import com.torrilin.videonews.services.VideoPlayManager;
import com.torrilin.videonews.view.CustomPagerSlidingTab;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static java.util.Arrays.asList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feeds from MainActivity against the stand-in server. */
public class FlowFragmentTest extends AppTest {
	/**
	 * The tab titles serve as fragmentMap keys and as the prefix of each "_lastUpdateTime"
	 * preference key.
	 */
	private static final String REC = "推荐";
	private static final String NEWS = "新闻";

	/**
	 * Tests write "<title>_lastUpdateTime" in this file to make a tab fresh or stale, and read it
	 * to see whether a refresh stored its time.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(ConfigManager.GetInstance().getSetting(), 0);
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * The cast only holds while main_content contains a RecommendFragment, that is, while the
	 * drawer's first entry is shown.
	 */
	private static FlowFragment tab(MainActivity activity, String title) {
		return (FlowFragment) ((RecommendFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content)).fragmentMap.get(title);
	}

	private static ListView list(FlowFragment flow) {
		return ((PullToRefreshListView) flow.getView().findViewById(R.id.main_video_list)).getRefreshableView();
	}

	private static AFListAdapter adapter(FlowFragment flow) {
		// The list carries header and footer views, so its adapter is a HeaderViewListAdapter;
		// unwrapping it gives positions that count only video rows.
		return (AFListAdapter) ((HeaderViewListAdapter) list(flow).getAdapter()).getWrappedAdapter();
	}

	private static List<String> ids(FlowFragment flow) {
		AFListAdapter a = adapter(flow);
		return IntStream.range(0, a.getCount()).mapToObj(i -> a.getItem(i).getId()).collect(Collectors.toList());
	}

	private static List<String> ids(List<String[]> videos, int from, int to) {
		// The result is collected into an ArrayList so callers can append to it, as the pull-down
		// test does with addAll; v[0] is each catalogue entry's id.
		return videos.subList(from, to).stream().map(v -> v[0]).collect(Collectors.toCollection(ArrayList::new));
	}

	/** A finger pulling the list down from its top. */
	private static void pull(FlowFragment flow) {
		View view = flow.getView().findViewById(R.id.main_video_list);
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 20 and moves in 20-pixel steps to 400, one step every 20 ms,
		// which gives a 380-pixel drag over 420 ms; the tests rely on this gesture to start a
		// refresh.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 400; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** The feature list from the drawer, once its first load and the refresh that follows it are in (the category has three videos). */
	private static FlowFragment feature(MainActivity activity) throws Exception {
		ListView drawer = (ListView) activity.findViewById(R.id.main_drawer);
		// Drawer position 1 is the feature entry; the row's view is built so the click hands a
		// real view to the listener.
		drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
		waitUntil("the feature list", () -> activity.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof FlowFragment);
		FlowFragment feature = (FlowFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
		waitUntil("feature rows", () -> ids(feature).size() == 6);
		return feature;
	}

	private static View shown(ListView lv, int id) {
		// Only attached children are searched, so a row scrolled out of view is missed, and null
		// comes back when no shown child has the id.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i).findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void tabLoadsItsCategoryAndSwitchChecksStalenessAndStopsPlay() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		FlowFragment rec = tab(activity, REC);
		FlowFragment news = tab(activity, NEWS);
		// REC reaches twelve rows when the refresh from the top adds six above the first six; NEWS
		// grows by three per load.
		waitUntil("both tabs loaded and refreshed", () -> ids(rec).size() == 12 && ids(news).size() == 6);
		List<String[]> pool = catalogue(REC);
		// the first load, below the refresh that followed it: the category's first six, stored with their order
		assertEquals(ids(pool, 0, 6), ids(rec).subList(6, 12));
		// Orders count down from 99999, so the first load is stored as id:99999 through id:99994,
		// below the six rows the refresh stored.
		assertEquals(IntStream.range(0, 6).mapToObj(i -> pool.get(i)[0] + ":" + (99999 - i)).collect(Collectors.toList()), history(REC).subList(6, 12));
		String[] v = pool.get(0);
		assertEquals(asList(text(R.string.player_play), v[4], v[2], text(R.string.comments), text(R.string.share), text(R.string.like)),
				texts(adapter(rec).getView(6, null, list(rec))));
		assertTrue(ids(catalogue(NEWS), 0, 3).containsAll(ids(news)));

		View play = shown(list(rec), R.id.player_play_button);
		play.performClick();
		idle(300);
		assertEquals(View.GONE, play.getVisibility());
		// Sixty-one minutes puts NEWS past the hour; the next test shows that 59 minutes counts as
		// fresh. The switch must therefore refresh it.
		prefs().edit().putLong(NEWS + "_lastUpdateTime", System.currentTimeMillis() - 61 * 60 * 1000).commit();
		CustomPagerSlidingTab tabs = (CustomPagerSlidingTab) activity.findViewById(R.id.main_tabs);
		((LinearLayout) tabs.getChildAt(0)).getChildAt(1).performClick();
		// The switch stops the playing video at once, so its play button is back before any
		// idling.
		assertEquals(View.VISIBLE, play.getVisibility());
		waitUntil("the stale tab refreshed", () -> ids(news).size() == 9);
	}

	@Test
	public void pullDownPutsNewRowsOnTopWithHintAndStoresTime() throws Exception {
		// The time is written before the activity exists, so the first load already sees a refresh
		// from 59 minutes ago and skips the one from the top.
		long fresh = System.currentTimeMillis() - 59 * 60 * 1000;
		prefs().edit().putLong(REC + "_lastUpdateTime", fresh).commit();
		FlowFragment rec = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), REC);
		waitUntil("first load", () -> ids(rec).size() == 6);
		// Two idle seconds give an unwanted refresh time to appear before the rows are counted.
		idle(2000);
		// refreshed 59 minutes ago: within the hour, so no refresh from the top
		assertEquals(6, ids(rec).size());

		long pulled = System.currentTimeMillis();
		pull(rec);
		waitUntil("the refresh", () -> ids(rec).size() == 12);
		List<String[]> pool = catalogue(REC);
		List<String> expected = ids(pool, 6, 12);
		// The pulled batch, the catalogue's entries 6 to 11, sits above the first six.
		expected.addAll(ids(pool, 0, 6));
		assertEquals(expected, ids(rec));
		// The pulled batch is stored above the first load's top order of 99999, so its last row,
		// pool.get(11), is fifth in the history with order 100000.
		assertEquals(pool.get(11)[0] + ":100000", history(REC).get(5));
		String hint = text(R.string.recent_browse_here);
		// Only row 5 carries the recent-browse hint; it is the last pulled row and so the border
		// with the rows shown before.
		for (int i = 0; i < 12; i++) {
			assertEquals("row " + i, i == 5, texts(adapter(rec).getView(i, null, list(rec))).contains(hint));
		}
		// The stored time is compared with a time taken before the pull, so it must come from this
		// refresh.
		assertTrue(prefs().getLong(REC + "_lastUpdateTime", 0) >= pulled);

		ListView lv = list(rec);
		lv.setSelection(6);
		idle(100);
		// Tapping the hint scrolls back to the top and starts another refresh from there.
		shown(lv, R.id.list_item_hint).performClick();
		idle(500);
		// back at the top: the list's header or its first row is the first shown
		assertTrue(lv.getFirstVisiblePosition() <= lv.getHeaderViewsCount());
		waitUntil("the refresh from the hint", () -> ids(rec).size() == 18);
		// the hint moved to the newest batch's last row
		for (int i = 0; i < 18; i++) {
			// Row 11, where the earlier border now falls, must no longer carry the hint.
			assertEquals("row " + i, i == 5, texts(adapter(rec).getView(i, null, lv)).contains(hint));
		}
	}

	@Test
	public void endOfListLoadsOlderHistoryThenServer() throws Exception {
		// The tab is stored as just refreshed, so no refresh from the top runs and the first page
		// comes from history alone.
		prefs().edit().putLong(REC + "_lastUpdateTime", System.currentTimeMillis()).commit();
		// rows a former run stored, orders 14 down to 1
		List<String> old = new ArrayList<String>();
		for (int order = 14; order >= 1; order--) {
			AFVideoData v = new AFVideoData();
			v.setId("old" + order);
			// The third argument is the row's order; higher orders are listed first, so the first
			// page runs from old14 down to old3.
			HistoryManager.getInstance().addToHistory(v, REC, order);
			old.add(v.getId());
		}
		FlowFragment rec = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), REC);
		ListView lv = list(rec);
		// Before any rows arrive the list has one footer; a second one is added once the first
		// page shows.
		assertEquals(1, lv.getFooterViewsCount());
		waitUntil("first page", () -> ids(rec).size() == 12);
		assertEquals(old.subList(0, 12), ids(rec));
		assertEquals(2, lv.getFooterViewsCount());

		// Scrolling to the end first loads the two rows left in history, orders 2 and 1, and the
		// next scroll asks the server.
		lv.smoothScrollToPosition(lv.getCount() - 1);
		waitUntil("older rows", () -> ids(rec).size() == 14);
		assertEquals(old, ids(rec));
		lv.smoothScrollToPosition(lv.getCount() - 1);
		waitUntil("rows from the server", () -> ids(rec).size() == 20);
		assertEquals(ids(catalogue(REC), 0, 6), ids(rec).subList(14, 20));
		// Server rows take orders below the oldest stored order of 1, so the sixth one,
		// pool.get(5), is stored with -5.
		assertEquals(catalogue(REC).get(5)[0] + ":-5", history(REC).get(19));
		lv.setSelection(lv.getCount() - 1);
		idle(100);
		assertTrue(texts(lv).contains(text(R.string.loading_more)));

		// a second load asked for while one runs is not started
		int tails = Collections.frequency(events(), "refresh/refresh_tail");
		rec.loadMoreTail();
		rec.loadMoreTail();
		// Only one of the two back-to-back calls logs a tail refresh, because the first one is
		// still loading when the second arrives.
		assertEquals(tails + 1, Collections.frequency(events(), "refresh/refresh_tail"));
		waitUntil("the load", () -> !rec.isLoading());
	}

	@Test
	public void failedLoadToastsShowsPromptAndTapLoadsAgain() throws Exception {
		FlowFragment rec;
		View prompt;
		// Inside the block REC loads fail; after the resource closes the server answers normally
		// again, as the reload below shows.
		try (AutoCloseable down = recServer(null)) {
			rec = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), REC);
			prompt = rec.getView().findViewById(R.id.click_load_more);
			waitUntil("the prompt", () -> prompt.getVisibility() == View.VISIBLE);
		}
		assertEquals(text(R.string.fail_load), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, rec.getView().findViewById(R.id.click_load_msg).getVisibility());
		// The failed load stores no history and no refresh time.
		assertEquals(new ArrayList<String>(), history(REC));
		assertFalse(prefs().contains(REC + "_lastUpdateTime"));

		rec.getView().findViewById(R.id.click_load_wrap).performClick();
		assertEquals(View.GONE, prompt.getVisibility());
		waitUntil("rows", () -> ids(rec).size() == 6);
		assertEquals(ids(catalogue(REC), 0, 6), ids(rec));

		// an empty answer to a refresh over shown rows: toast, no prompt, nothing stored
		ShadowToast.reset();
		try (AutoCloseable empty = recServer("")) {
			pull(rec);
			waitUntil("the toast", () -> ShadowToast.shownToastCount() > 0);
		}
		assertEquals(text(R.string.fail_load), ShadowToast.getTextOfLatestToast());
		// Because rows are already shown, the empty answer brings no prompt, and the six rows and
		// their history stay as they were.
		assertEquals(View.GONE, prompt.getVisibility());
		assertEquals(6, ids(rec).size());
		assertEquals(6, history(REC).size());
		// The key is still absent, because neither the tap-started load nor the empty refresh
		// stored a time.
		assertFalse(prefs().contains(REC + "_lastUpdateTime"));
	}

	/** Back right after the first rows: the refresh from the top that follows answers once the tab is gone. */
	@Test
	public void closingBeforeTheFirstRefreshAnswersEndsQuietly() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		FlowFragment rec = tab(controller.get(), REC);
		// At six rows the first load is in, but the refresh from the top that it starts has not
		// answered.
		waitUntil("first rows", () -> ids(rec).size() == 6);
		controller.get().onBackPressed();
		// The activity is torn down while that refresh is in flight; 2.5 idle seconds let its
		// answer arrive afterwards.
		controller.pause().stop().destroy();
		idle(2500);
		assertFalse(prefs().contains(REC + "_lastUpdateTime"));
	}

	/** The "loading more" footer of the feature list is no video: a tap on it opens nothing. */
	@Test
	public void featureFooterTapOpensNothing() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lv = list(feature(activity));
		// the footer added after the first load is the list's last row
		int last = lv.getCount() - 1;
		View footer = lv.getAdapter().getView(last, null, lv);
		assertEquals(text(R.string.loading_more), ((TextView) footer).getText().toString());
		lv.performItemClick(footer, last, 0);
		// Clicking the footer starts no activity, even though it occupies a list position like the
		// rows.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void featureRowsShowThumbTitleDurationAndOpenDetail() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		FlowFragment feature = feature(activity);
		List<String[]> pool = catalogue(AppConstants.TAG_FEATURE);
		assertEquals(ids(pool, 0, 3), ids(feature).subList(3, 6));

		ListView lv = list(feature);
		// Adapter row 1 shows pool.get(1), so the refresh batch above keeps the catalogue's order.
		View row = adapter(feature).getView(1, null, lv);
		// the server's items carry no length, so every duration shows 0 seconds as "0"
		assertEquals(asList("0", pool.get(1)[4]), texts(row));
		NetworkImageView thumb = (NetworkImageView) row.findViewById(R.id.feature_item_thumb);
		int width = DeviceUtils.GetScreenWidth(activity);
		assertEquals(width, thumb.getLayoutParams().width);
		// The height is 9/16 of the width with integer division: a 1080-pixel width gives 9720 /
		// 16 = 607.
		assertEquals(width * 9 / 16, thumb.getLayoutParams().height);
		NetworkImageView shownThumb = (NetworkImageView) shown(lv, R.id.feature_item_thumb);
		waitUntil("a thumbnail from the server", () -> shownThumb.getDrawable() instanceof BitmapDrawable);
		// A bitmap 32 pixels wide shows that the server's image was fetched and decoded into the
		// shown thumbnail.
		assertEquals(32, ((BitmapDrawable) shownThumb.getDrawable()).getBitmap().getWidth());

		// ListView positions count header views, so adapter row 1 is clicked at 1 plus the header
		// count.
		lv.performItemClick(row, 1 + lv.getHeaderViewsCount(), 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		// The click also records the chosen video in VideoPlayManager before DetailActivity
		// starts.
		assertEquals(pool.get(1)[0], VideoPlayManager.getInstance().getVideoData().getId());
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		assertTrue(texts(detail.getWindow().getDecorView()).contains(pool.get(1)[4]));
	}
}
