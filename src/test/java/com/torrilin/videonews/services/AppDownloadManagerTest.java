/*
 * Runs AppDownloadManager against the local server. A download starts either from the share bar of
 * the shown tab or directly through startDownload, Robolectric's DownloadManager shadow records
 * the request, and completeDownload sends the completion. The assertions read the video_download
 * table directly, compare the queued URI with the file url the server itself resolves, and check
 * the toast and the offline drawer.
 */
package com.torrilin.videonews.services;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.torrilin.data.AFVideoData;
import com.torrilin.tools.HttpUtils;
import com.torrilin.videonews.AppTest;
import com.torrilin.videonews.R;
import com.torrilin.videonews.TestApp;
import com.torrilin.videonews.VideoApp;
import com.torrilin.videonews.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AppDownloadManagerTest extends AppTest {
	/** Downloads from the share bar: each source's file url goes to DownloadManager into the download dir with a row; completion lists it offline. */
	@Test
	public void shareBarDownloadResolvesEachSourceAndCompletes() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = shownTab(activity);
		List<AFVideoData> videos = items(tab);
		AFVideoData video = null;
		// Each source reaches its file url a different way, as fileUrl traces; video keeps the
		// last one (优酷) for the completion checks after the loop.
		for (String source : new String[]{"风行", "凤凰网", "优酷"}) {
			int i = firstFrom(tab, source);
			video = videos.get(i);
			share(tab, i, 5);
			String id = video.getId();
			// Polled because the row does not exist right after the share click.
			waitUntil("the download row of " + id, () -> download(id) != null);
			DownloadManager.Request request = downloads().getRequest(download(id).getDownloadId());
			assertEquals(source, fileUrl(video), shadowOf(request).getUri().toString());
			// The file goes to VideoApp.wallpaperDir as toutiaokuaibo_<id>.mp4, and the stored
			// download_des must equal the request's destination path.
			assertEquals(new File(VideoApp.wallpaperDir, "toutiaokuaibo_" + id + ".mp4").getPath(), shadowOf(request).getDestination().getPath());
			assertEquals(shadowOf(request).getDestination().getPath(), download(id).getDownloadDes());
		}
		// Counted before completion so exactly one new toast can be attributed to it.
		int toasts = ShadowToast.shownToastCount();
		completeDownload(video.getId(), DownloadManager.STATUS_SUCCESSFUL);
		assertEquals(1, ShadowToast.shownToastCount() - toasts);
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		assertEquals(AppDownloadManager.DOWNLOAD_COMPLETE, download(video.getId()).getDownloadState());
		// Drawer entry 4 is the offline list, and the video just completed is its first row.
		assertEquals(video.getId(), ids(openDrawer(activity, 4)).get(0));
	}

	/** The completion broadcast stores DownloadManager's status: successful 1, pending 2, failed -1; the shown offline list gains the successful one. */
	@Test
	public void completionSetsEachState() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View offline = openDrawer(activity, 4);
		// Parallel arrays: statuses[i] is the status sent on completion and states[i] the state
		// expected in the table.
		int[] statuses = {DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_PENDING, DownloadManager.STATUS_FAILED};
		int[] states = {AppDownloadManager.DOWNLOAD_COMPLETE, AppDownloadManager.DOWNLOAD_DELAY, AppDownloadManager.DOWNLOAD_FAIL};
		for (int i = 0; i < 3; i++) {
			// Each id s0, s1, s2 gets its own media url on the server.
			AFVideoData video = video("s" + i, "优酷", TestApp.server.root() + "/media/video.mp4?id=s" + i);
			AppDownloadManager.getInstance().startDownload(activity, video);
			completeDownload(video.getId(), statuses[i]);
			assertEquals(states[i], download(video.getId()).getDownloadState());
		}
		// Only s0 succeeded, so the offline list shown before the loop gains s0 alone; the pending
		// s1 and the failed s2 stay out.
		assertEquals(Collections.singletonList("s0"), ids(offline));
	}

	/** 凤凰网 whose videoUrl gives no redirect: toast fail_download, nothing queued or stored. */
	@Test
	public void phoenixWithoutRedirectFails() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppDownloadManager.getInstance().startDownload(activity, video("x404", "凤凰网", TestApp.server.root() + "/media/redirect?id=x404"));
		waitUntil("fail_download", () -> activity.getString(R.string.fail_download).equals(ShadowToast.getTextOfLatestToast()));
		// Checked after the toast, so the failed attempt has ended: no request queued and no row
		// stored.
		assertEquals(0, downloads().getRequestCount());
		assertEquals(null, download("x404"));
	}

	private static AFVideoData video(String id, String source, String videoUrl) {
		AFVideoData video = new AFVideoData();
		video.setId(id);
		video.setTitle("title " + id);
		video.setSource(source);
		video.setVideoUrl(videoUrl);
		return video;
	}

	/** The url the server gives the file of video at: the playlist's first url (风行), the redirect's Location (凤凰网), else videoUrl. */
	private static String fileUrl(AFVideoData video) throws Exception {
		if ("风行".equals(video.getSource())) {
			// A 风行 videoUrl answers JSON, and the file is playlist[0].urls[0].
			return HttpUtils.request(video.getVideoUrl()).getJSONArray("playlist").getJSONObject(0).getJSONArray("urls").getString(0);
		} else if ("凤凰网".equals(video.getSource())) {
			HttpURLConnection conn = (HttpURLConnection) new URL(video.getVideoUrl()).openConnection();
			// Redirects are not followed so that the 302 and its Location header can be read; any
			// other code fails the assertion.
			conn.setInstanceFollowRedirects(false);
			assertEquals(302, conn.getResponseCode());
			return conn.getHeaderField("Location");
		}
		return video.getVideoUrl();
	}

	private static ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/** The video_download row of id: download id, destination and state, or null. */
	private static AFVideoData download(String id) {
		// Queries by text id for the three download columns only; the returned object leaves every
		// other field unset.
		Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().query("video_download",
				new String[]{"download_id", "download_des", "download_state"}, "id=?", new String[]{id}, null, null, null);
		AFVideoData rtn = null;
		if (c.moveToFirst()) {
			rtn = new AFVideoData();
			rtn.setDownloadId(c.getLong(0));
			rtn.setDownloadDes(c.getString(1));
			rtn.setDownloadState(c.getInt(2));
		}
		c.close();
		return rtn;
	}
}
