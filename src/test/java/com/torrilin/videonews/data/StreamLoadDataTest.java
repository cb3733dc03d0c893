/*
 * Checks how StreamLoadData merges pages: page builds one with given ids, after cursor and load
 * time, and ids flattens the rows to their ids for comparison.
 */
package com.torrilin.videonews.data;

import com.torrilin.data.AFVideoData;
import com.torrilin.network.AFData;
import com.torrilin.videonews.AppTest;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

public class StreamLoadDataTest extends AppTest {
	private static StreamLoadData page(String after, long time, String... ids) {
		StreamLoadData page = new StreamLoadData();
		for (String id : ids) {
			AFVideoData v = new AFVideoData();
			v.setId(id);
			page.getDatas().add(v);
		}
		// The count is set to the row number because the merge assertions check summed counts.
		page.setCount(ids.length);
		page.setAfter(after);
		page.setLastLoadTime(time);
		return page;
	}

	private static List<String> ids(StreamLoadData data) {
		return data.getDatas().stream().map(AFData::getId).collect(Collectors.toList());
	}

	@Test
	public void addTopPutsRowsFirstAndAddTailTakesTheCursor() {
		StreamLoadData shown = page("b", 1, "a", "b");
		// addTop prepends the rows, sums the count to 2+2=4 and takes load time 2, but keeps the
		// shown cursor "b".
		shown.addTop(page("y", 2, "x", "y"));
		assertEquals(Arrays.asList("x", "y", "a", "b"), ids(shown));
		assertEquals(Arrays.asList(4L, 2L), Arrays.asList((long) shown.getCount(), shown.getLastLoadTime()));
		assertEquals("b", shown.getAfter());

		// addTail appends, sums the count to 4+2=6, takes load time 3 and moves the after cursor
		// to the tail page's "d".
		shown.addTail(page("d", 3, "c", "d"));
		assertEquals(Arrays.asList("x", "y", "a", "b", "c", "d"), ids(shown));
		assertEquals(Arrays.asList(6L, 3L), Arrays.asList((long) shown.getCount(), shown.getLastLoadTime()));
		assertEquals("d", shown.getAfter());
	}
}
