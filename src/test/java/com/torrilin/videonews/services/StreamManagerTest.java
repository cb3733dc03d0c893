/*
 * Checks how StreamManager numbers and stores recommend rows from the local server.
 * loadRecommendList gets the shown list and a mode, gives new rows orders relative to the shown
 * top or tail and stores them in the category's history. The catalogue helper supplies the
 * server's rows for the expected values. A second test removes the network and swaps in bad
 * recommend answers, then checks the failure status and that nothing was stored.
 */
package com.torrilin.videonews.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torrilin.data.AFVideoData;
import com.torrilin.network.AFData;
import com.torrilin.videonews.AppTest;
import com.torrilin.videonews.TestApp;
import com.torrilin.videonews.data.StreamLoadData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StreamManagerTest extends AppTest {
	private static final String REC = "推荐";

	private static List<String> orders(StreamLoadData data) {
		List<String> rtn = new ArrayList<String>();
		for (AFData row : data.getDatas()) {
			rtn.add(row.getId() + ":" + ((AFVideoData) row).getOrder());
		}
		return rtn;
	}

	/**
	 * Expected id:order strings for videos[from..to-1], counting down from first; (pool, 0, 6,
	 * 506) gives pool[0]:506 down to pool[5]:501.
	 */
	private static List<String> numbered(List<String[]> videos, int from, int to, int first) {
		List<String> rtn = new ArrayList<String>();
		for (int i = from; i < to; i++) {
			rtn.add(videos.get(i)[0] + ":" + (first - (i - from)));
		}
		return rtn;
	}

	@Test
	public void newRowsAreNumberedAboveTheTopAndBelowTheTail() throws Exception {
		StreamManager manager = StreamManager.getInstance();
		StreamLoadData shown = new StreamLoadData();
		// The shown list has order 500 at the top and 40 at the tail; nothing else on these rows
		// is read.
		for (int order : new int[]{500, 40}) {
			AFVideoData v = new AFVideoData();
			v.setOrder(order);
			shown.getDatas().add(v);
		}
		// Mode 0 numbers new rows above the shown top and mode 1 below its tail, as the expected
		// orders show.
		StreamLoadData top = manager.loadRecommendList(REC, shown, 0);
		StreamLoadData tail = manager.loadRecommendList(REC, shown, 1);
		List<String[]> pool = catalogue(REC);
		assertEquals(StreamManager.RESP_OK, top.getStatus());
		assertEquals(6, top.getCount());
		// Six rows above top order 500 take 506 down to 501, so the first row has the highest
		// order.
		assertEquals(numbered(pool, 0, 6, 506), orders(top));
		// The tail call gets the catalogue's next six rows, numbered 39 down to 34, just under
		// tail order 40.
		assertEquals(numbered(pool, 6, 12, 39), orders(tail));
		List<String> stored = numbered(pool, 0, 6, 506);
		stored.addAll(numbered(pool, 6, 12, 39));
		// Both pages land in the 推荐 history, the top rows then the tail rows, in descending order.
		assertEquals(stored, history(REC));

		String[] v = pool.get(0);
		AFVideoData row = (AFVideoData) top.getDatas().get(0);
		// Row fields come from catalogue columns: 4 is the title, 3 the source, 1 the category, 2
		// the sub category, 6 the thumb path under /media/, 10 the play count and 12 the video
		// time.
		assertEquals(v[4], row.getTitle());
		assertEquals(v[3] + "/" + v[1] + "/" + v[2], row.getSource() + "/" + row.getCategory() + "/" + row.getSub_category());
		assertEquals(TestApp.server.root() + "/media/" + v[6], row.getThumbUrl());
		assertEquals(Integer.parseInt(v[10]), row.getPlayNum());
		assertEquals(Long.parseLong(v[12]), row.getVideoTime());

		// on an empty list the numbering starts from 100000
		assertEquals(numbered(catalogue("社会"), 0, 3, 100003), orders(manager.loadRecommendList("社会", new StreamLoadData(), 0)));
		// On an empty list mode 0 counts 100003 down to 100001 and mode 2 counts 99999 down to
		// 99997.
		assertEquals(numbered(catalogue("新闻"), 0, 3, 99999), orders(manager.loadRecommendList("新闻", new StreamLoadData(), 2)));
	}

	@Test
	public void failuresGiveTheirStatusAndStoreNothing() throws Exception {
		StreamManager manager = StreamManager.getInstance();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network both loads give up; the saved NetworkInfo is put back right
		// after.
		shadowOf(cm).setActiveNetworkInfo(null);
		// RESP_NETWORK_ERROR
		assertEquals(-2, manager.loadRecommendList(REC, new StreamLoadData(), 0).getStatus());
		assertTrue(manager.getRelativeList("v001", 6).isEmpty());
		shadowOf(cm).setActiveNetworkInfo(network);

		// A recommend answer with a status other than 0 gives RESP_FAIL and an empty related list
		// while the swapped server is open.
		try (AutoCloseable bad = recServer("{\"status\":2,\"data\":{\"items\":[{\"docId\":\"x1\",\"title\":\"t\",\"type\":2}]}}")) {
			assertEquals(StreamManager.RESP_FAIL, manager.loadRecommendList(REC, new StreamLoadData(), 0).getStatus());
			assertTrue(manager.getRelativeList("v001", 6).isEmpty());
		}
		// Status 0 without an items array fails as well.
		try (AutoCloseable noItems = recServer("{\"status\":0,\"data\":{}}")) {
			assertEquals(StreamManager.RESP_FAIL, manager.loadRecommendList(REC, new StreamLoadData(), 1).getStatus());
		}
		// None of the failed loads stored a row in the 推荐 history.
		assertEquals(new ArrayList<String>(), history(REC));
	}
}
