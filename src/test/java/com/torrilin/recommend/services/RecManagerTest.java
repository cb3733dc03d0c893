/*
 * Checks that RecSDK builds the expected recommendation URLs and parses the answers from the
 * server at TestApp.server. Each request URL is read back as the latest "RecSDK" log line and
 * compared whole. The parsed items are checked field by field against catalogue records. A second
 * test routes /rec/ requests to a closed port and expects status 10001 and no data.
 */
package com.torrilin.recommend.services;

import android.content.Context;

import com.torrilin.recommend.RecSDK;
import com.torrilin.recommend.data.RecItem;
import com.torrilin.recommend.data.RecItemType;
import com.torrilin.recommend.data.RecParameter;
import com.torrilin.recommend.data.RecResponse;
import com.torrilin.recommend.utils.UrlParams;
import com.torrilin.tools.DeviceUtils;
import com.torrilin.videonews.AppTest;
import com.torrilin.videonews.TestApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RecManagerTest extends AppTest {
	/**
	 * Relies on RecSDK logging each request URL as its latest message under this tag; get(size -
	 * 1) throws if nothing was logged yet.
	 */
	private static String lastUrl() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RecSDK");
		return logs.get(logs.size() - 1).msg;
	}

	/**
	 * Builds a video-type request for one category and count; both tests use it for feed requests.
	 */
	private static RecParameter feed(String category, int count) {
		RecParameter p = new RecParameter();
		p.setRecType(RecItemType.RecItemTypeVideo);
		p.addCategory(category);
		p.setCount(count);
		return p;
	}

	@Test
	public void feedAndRelatedAskTheServerAndParseItsItems() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The %s is filled by String.format with the endpoint, "feed" or "related". uid comes from
		// DeviceUtils, so the expected URL matches this device.
		String start = RecConstants.kRootUrl + "/1.0/%s?app=123&token=***&uid=" + DeviceUtils.getUID(app);
		String end = "&params=&" + UrlParams.getAppParams(app);
		List<String[]> pool = catalogue("新闻");

		RecResponse answer = RecSDK.refresh(feed("新闻", 2));
		// Expected query: type=2 for video, the category percent-encoded as UTF-8 bytes, an empty
		// tag, count 2, then empty params and the app params.
		assertEquals(String.format(start, "feed") + "&type=2&category=%E6%96%B0%E9%97%BB&tag=&count=2" + end, lastUrl());
		assertEquals(0, answer.getStatus());
		assertEquals(2, answer.getData().getItems().size());
		for (int i = 0; i < 2; i++) {
			RecItem item = answer.getData().getItems().get(i);
			String[] v = pool.get(i);
			// Column order of a video record as the test maps it: v[0] docId, v[4] title, v[1]
			// category, v[2] sub category, v[3] source, v[5] comma-separated tags, v[6] media file
			// name of the single image, v[7] to v[11] the five counts, and v[12] the date. The
			// share URL is built from the id.
			assertEquals(Arrays.<Object>asList(v[0], v[4], v[1], v[2], v[3], Arrays.asList(v[5].split(",")), RecItemType.RecItemTypeVideo,
					Collections.singletonList(TestApp.server.root() + "/media/" + v[6]), TestApp.server.root() + "/share?id=" + v[0],
					Integer.valueOf(v[7]), Integer.valueOf(v[8]), Integer.valueOf(v[9]), Integer.valueOf(v[10]), Integer.valueOf(v[11]), Long.valueOf(v[12])),
					Arrays.<Object>asList(item.getDocId(), item.getTitle(), item.getCategory(), item.getSubCategory(), item.getSource(), item.getTags(),
					item.getType(), item.getImages(), item.getShareUrl(), item.getLikeNum(), item.getUnlikeNum(), item.getShareNum(),
					item.getClickNum(), item.getCommentNum(), item.getDate()));
		}

		// no type set: sent as the mix type 0
		RecParameter related = new RecParameter();
		// Related to the first catalogue video with count 5, yet only the second and third videos
		// of the catalogue, in its order, are expected back.
		related.setDocId(pool.get(0)[0]);
		related.setCount(5);
		List<String> ids = new ArrayList<String>();
		for (RecItem item : RecSDK.related(related).getData().getItems()) {
			ids.add(item.getDocId());
		}
		assertEquals(String.format(start, "related") + "&type=0&docId=" + pool.get(0)[0] + "&title=&count=5" + end, lastUrl());
		assertEquals(Arrays.asList(pool.get(1)[0], pool.get(2)[0]), ids);
		// A space and an ampersand in docId are expected as %20 and %26, so a space must not
		// become '+'.
		related.setDocId("a b&c");
		RecSDK.related(related);
		assertEquals(String.format(start, "related") + "&type=0&docId=a%20b%26c&title=&count=5" + end, lastUrl());
	}

	@Test
	public void failedRequestGives10001AndNoInitNoRequest() throws Exception {
		RecParameter related = new RecParameter();
		related.setDocId("v013");
		related.setCount(5);
		// recServer(null) points /rec/ paths at a loopback port with no listener. Closing it
		// restores the old proxy selector even if an assert fails.
		try (AutoCloseable down = recServer(null)) {
			RecResponse answer = RecSDK.refresh(feed("新闻", 2));
			// A failed connection gives status 10001 and null data rather than an exception, for
			// both feed and related.
			assertEquals(10001, answer.getStatus());
			assertNull(answer.getData());
			assertEquals(10001, RecSDK.related(related).getStatus());
		}
		// before init nothing is asked
		assertNull(new RecManager().getFeed(feed("新闻", 2)));
	}
}
