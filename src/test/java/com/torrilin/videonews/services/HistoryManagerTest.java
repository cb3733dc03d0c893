/*
 * Checks HistoryManager's paging. Rows of one tag are stored through addToHistory with explicit
 * orders. load then returns them by descending order, twelve at a time, continuing after the rows
 * already in the shown StreamLoadData.
 */
package com.torrilin.videonews.services;

import com.torrilin.data.AFVideoData;
import com.torrilin.network.AFData;
import com.torrilin.videonews.AppTest;
import com.torrilin.videonews.data.StreamLoadData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class HistoryManagerTest extends AppTest {
	/**
	 * Returns addToHistory's result: 1 for a new row and 0 for an id already stored, as asserted
	 * below.
	 */
	private static int add(String id, String tag, int order) {
		AFVideoData v = new AFVideoData();
		v.setId(id);
		v.setTitle("title " + id);
		v.setCategory(tag);
		return HistoryManager.getInstance().addToHistory(v, tag, order);
	}

	private static List<String> orders(List<AFData> rows) {
		List<String> rtn = new ArrayList<String>();
		for (AFData row : rows) {
			rtn.add(row.getId() + ":" + ((AFVideoData) row).getOrder());
		}
		return rtn;
	}

	@Test
	public void loadPagesOneTagByOrderTwelveAtATime() {
		// fifteen rows of one tag stored out of order, and rows of another tag among their orders
		for (int i = 0; i < 15; i++) {
			// (i*7)%15+1 hits each order from 1 to 15 once because 7 and 15 share no factor: 1, 8,
			// 15, 7, 14, and so on.
			int order = (i * 7) % 15 + 1;
			assertEquals(1, add("r" + order, "推荐", order));
		}
		// The 新闻 rows at orders 2 and 20 would mix into the 推荐 pages if load ignored the tag.
		add("n1", "新闻", 2);
		add("n2", "新闻", 20);
		// r3 is already stored, so the call returns 0 and r3 keeps order 3, as the second page
		// shows.
		assertEquals(0, add("r3", "推荐", 30));

		StreamLoadData shown = new StreamLoadData();
		List<AFData> first = HistoryManager.getInstance().load(shown, "推荐");
		List<String> expected = new ArrayList<String>();
		// The first page runs from r15 down to r4, twelve rows.
		for (int order = 15; order > 3; order--) {
			expected.add("r" + order + ":" + order);
		}
		assertEquals(expected, orders(first));
		assertEquals("title r15", ((AFVideoData) first.get(0)).getTitle());
		assertEquals("推荐", ((AFVideoData) first.get(0)).getCategory());

		// load continues after the rows in shown: with the first page added, the next call returns
		// the last three, and with all fifteen it returns nothing.
		shown.getDatas().addAll(first);
		List<AFData> next = HistoryManager.getInstance().load(shown, "推荐");
		assertEquals(Arrays.asList("r3:3", "r2:2", "r1:1"), orders(next));
		shown.getDatas().addAll(next);
		assertEquals(0, HistoryManager.getInstance().load(shown, "推荐").size());
	}
}
