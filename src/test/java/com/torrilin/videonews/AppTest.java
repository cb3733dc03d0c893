package com.torrilin.videonews;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.sun.net.httpserver.HttpServer;
import com.torrilin.app.AFAppWrapper;
import com.torrilin.videonews.services.DatabaseHelper;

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
}
