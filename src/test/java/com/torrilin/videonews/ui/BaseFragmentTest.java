/*
 * Checks that BaseFragment.loadData reports each answer with the url it was called with, so
 * concurrent requests can be told apart. JsonFragment records every callback in a map keyed by
 * url. The test attaches it to a bare FragmentActivity and sends three requests: a GET to the app
 * server, a GET to a missing path and a POST to a local echo server.
 */
package com.torrilin.videonews.ui;

import android.support.v4.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;
import com.torrilin.videonews.AppTest;
import com.torrilin.videonews.TestApp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class BaseFragmentTest extends AppTest {
	/**
	 * Stores resp.toString() or "error " plus the HTTP status per url; onLoadError reads
	 * error.networkResponse, so only HTTP error answers are expected here.
	 */
	public static class JsonFragment extends BaseFragment {
		final Map<String, String> answers = new HashMap<String, String>();

		@Override
		public void onLoadFinish(String url, JSONObject resp) {
			answers.put(url, resp.toString());
		}

		@Override
		public void onLoadError(String url, VolleyError error) {
			answers.put(url, "error " + error.networkResponse.statusCode);
		}
	}

	@Test
	public void loadDataAnswersWithTheRequestUrl() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final JsonFragment fragment = new JsonFragment();
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "json").commitNow();
		// System.nanoTime gives every run its own vid.
		String like = TestApp.server.root() + "/api/feedback.php?vid=j22-" + System.nanoTime() + "&action=like";
		String missing = TestApp.server.root() + "/api/missing.php";
		// a server answering with the method and the body it got
		HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		echo.createContext("/", ex -> {
			// Double quotes in the body become single ones so the echo fits inside a JSON string:
			// a body {"vid":"7"} comes back as {'vid':'7'}.
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replace('"', '\'');
			byte[] answer = ("{\"" + ex.getRequestMethod() + "\":\"" + body + "\"}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		echo.start();
		// Built from the loopback address and the port the echo server was given for port 0.
		String post = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + echo.getAddress().getPort() + "/post";
		fragment.loadData(like, null, BaseFragment.RequestGet);
		fragment.loadData(missing, null, BaseFragment.RequestGet);
		fragment.loadData(post, Collections.singletonMap("vid", "7"), BaseFragment.RequestPost);
		// Callbacks arrive asynchronously, so the test waits for all three before stopping the
		// echo server.
		waitUntil("the answers", () -> fragment.answers.size() == 3);
		echo.stop(0);
		assertEquals("{\"status\":0,\"data\":{\"value\":1}}", fragment.answers.get(like));
		assertEquals("error 404", fragment.answers.get(missing));
		assertEquals("{\"POST\":\"{'vid':'7'}\"}", fragment.answers.get(post));
	}
}
