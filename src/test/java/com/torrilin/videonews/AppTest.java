package com.torrilin.videonews;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;
import com.torrilin.app.AFAppWrapper;
import com.torrilin.data.AFVideoData;
import com.torrilin.tools.HttpUtils;
import com.torrilin.videonews.services.DatabaseHelper;
import com.torrilin.videonews.ui.FlowFragment;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: TestApp as the application, and waiting that lets the app's own threads,
 * the stand-in server and the main looper's delayed messages run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class AppTest {
	protected static void waitUntil(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	protected static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** Events sent through the app's tracker, as "category/action". */
	protected static List<String> events() {
		Tracker tracker = AFAppWrapper.getInstance().getApp().getDefaultTracker();
		List<String> rtn = new ArrayList<String>();
		for (Map<String, String> hit : tracker.getHits()) {
			if ("event".equals(hit.get("&t"))) {
				rtn.add(hit.get("&ec") + "/" + hit.get("&ea"));
			}
		}
		return rtn;
	}

	/** The texts of the shown TextViews under view, depth first. */
	protected static List<String> texts(View view) {
		List<String> rtn = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return rtn;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			rtn.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				rtn.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return rtn;
	}

	/** The records of one kind in the stand-in server's data, stubs/server/videos.tsv: the fields after the kind. */
	protected static List<String[]> records(String kind) throws IOException {
		List<String[]> rtn = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get("stubs/server/videos.tsv"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t", -1);
			if (f[0].equals(kind)) {
				rtn.add(Arrays.copyOfRange(f, 1, f.length));
			}
		}
		return rtn;
	}

	/** The stand-in server's videos (id, category, sub category, source, title, ...) of one category, in its order. */
	protected static List<String[]> catalogue(String category) throws IOException {
		List<String[]> rtn = new ArrayList<String[]>();
		for (String[] f : records("video")) {
			if (f[1].equals(category)) {
				rtn.add(f);
			}
		}
		return rtn;
	}

	/** Makes the package manager report this version code for the app, as if that build were installed. */
	@SuppressWarnings("deprecation")
	protected static void setVersionCode(int code) {
		String name = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(name).versionCode = code;
	}

	/** The video_history rows of one tag as "id:order", highest order first. */
	protected static List<String> history(String tag) {
		List<String> rtn = new ArrayList<String>();
		Cursor cur = DatabaseHelper.getInstance(AFAppWrapper.getInstance().getApp()).getReadableDatabase().rawQuery(
				"SELECT id, history_order FROM video_history WHERE history_tag=? ORDER BY history_order DESC", new String[]{tag});
		while (cur.moveToNext()) {
			rtn.add(cur.getString(0) + ":" + cur.getInt(1));
		}
		cur.close();
		return rtn;
	}

	/**
	 * Sends the recommendation requests (paths under /rec/) elsewhere on this machine until closed, through the
	 * JVM's proxy selector (the roots are fixed once loaded): with answer null to a port where nothing listens (the
	 * server is down), else to a server that answers each with answer. TestApp.server keeps running.
	 */
	protected static AutoCloseable recServer(String answer) throws IOException {
		final HttpServer other;
		final int port;
		if (answer == null) {
			other = null;
			try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				port = free.getLocalPort();
			}
		} else {
			other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			other.createContext("/", ex -> {
				byte[] body = answer.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				ex.getResponseBody().write(body);
				ex.close();
			});
			other.start();
			port = other.getAddress().getPort();
		}
		final ProxySelector old = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(String.valueOf(uri.getPath()).startsWith("/rec/")
						? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), port)) : Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		return () -> {
			ProxySelector.setDefault(old);
			if (other != null) {
				other.stop(0);
			}
		};
	}

	/** The view of the recommend tab shown by MainActivity, once its first load and the refresh from the top after it are in. */
	protected static View shownTab(FragmentActivity activity) throws Exception {
		FlowFragment tab = null;
		for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.main_content).getChildFragmentManager().getFragments()) {
			if (f.getUserVisibleHint()) {
				tab = (FlowFragment) f;
			}
		}
		final FlowFragment shown = tab;
		waitUntil("the tab's two loads", () -> items(shown.getView()).size() >= 12 && !shown.isLoading());
		return shown.getView();
	}

	/** Taps drawer row position of MainActivity and gives the view of the list fragment it shows, once its first load is done. */
	protected static View openDrawer(FragmentActivity activity, int position) throws Exception {
		ListView drawer = (ListView) activity.findViewById(R.id.main_drawer);
		drawer.performItemClick(drawer.getChildAt(position), position, position);
		idle(50);
		final View flow = activity.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
		waitUntil("the list's first load", () -> flow.findViewById(R.id.flow_loading).getVisibility() == View.GONE);
		return flow;
	}

	/** The videos in the list of a FlowFragment's view, without its header and footer rows. */
	protected static List<AFVideoData> items(View flow) {
		ListView list = ((PullToRefreshListView) flow.findViewById(R.id.main_video_list)).getRefreshableView();
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<AFVideoData> rtn = new ArrayList<AFVideoData>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rtn.add((AFVideoData) adapter.getItem(i));
		}
		return rtn;
	}

	/** The position of the first video from source in the list of a FlowFragment's view. */
	protected static int firstFrom(View flow, String source) {
		int i = 0;
		while (!source.equals(items(flow).get(i).getSource())) {
			i++;
		}
		return i;
	}

	/** The ids of the videos in the list of a FlowFragment's view. */
	protected static List<String> ids(View flow) {
		List<String> rtn = new ArrayList<String>();
		for (AFVideoData video : items(flow)) {
			rtn.add(video.getId());
		}
		return rtn;
	}

	/** The row view of item i of a FlowFragment's list, scrolled into view. */
	protected static View row(View flow, int i) throws InterruptedException {
		ListView list = ((PullToRefreshListView) flow.findViewById(R.id.main_video_list)).getRefreshableView();
		list.setSelection(i + list.getHeaderViewsCount());
		idle(100);
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** Taps "more" on row i of a FlowFragment's view, then target (a share bar grid position), and waits for the bar to hide. */
	protected static void share(View flow, int i, int target) throws Exception {
		row(flow, i).findViewById(R.id.list_item_more).performClick();
		idle(100);
		GridView grid = (GridView) flow.findViewById(R.id.share_grid);
		grid.performItemClick(grid.getChildAt(target), target, target);
		waitUntil("the share bar to hide", () -> flow.findViewById(R.id.share_bar).getVisibility() == View.GONE);
	}

	/** The stand-in server's count of action on vid, counting this request. */
	protected static int reported(String vid, String action) {
		return HttpUtils.request(TestApp.server.root() + "/api/feedback.php?vid=" + vid + "&action=" + action).optJSONObject("data").optInt("value");
	}

	/** Waits until the app has reported action on vid n times since reported(vid, action) gave base. */
	protected static void waitForReports(String vid, String action, int base, int n) throws Exception {
		int[] probes = {0};
		waitUntil(n + " " + action + " reports of " + vid, () -> reported(vid, action) - base - ++probes[0] == n);
	}

	/** Waits for the video_download row of videoId, then DownloadManager ends its download with status and sends the completion broadcast. */
	protected static void completeDownload(String videoId, int status) throws Exception {
		long[] downloadId = {-1};
		waitUntil("the download row of " + videoId, () -> {
			Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().query("video_download",
					new String[]{"download_id"}, "id=?", new String[]{videoId}, null, null, null);
			downloadId[0] = c.moveToFirst() ? c.getLong(0) : -1;
			c.close();
			return downloadId[0] != -1;
		});
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(downloadId[0])).setStatus(status);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId[0]));
		idle(100);
	}
}
