package com.torrilin.videonews.ui;

import android.support.v4.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.torrilin.videonews.AppTest;
import com.torrilin.videonews.TestApp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class BaseFragmentTest extends AppTest {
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
		String like = TestApp.server.root() + "/api/feedback.php?vid=j22-" + System.nanoTime() + "&action=like";
		String missing = TestApp.server.root() + "/api/missing.php";
		fragment.loadData(like, null, BaseFragment.RequestGet);
		fragment.loadData(missing, null, BaseFragment.RequestGet);
		waitUntil("both answers", () -> fragment.answers.size() == 2);
		assertEquals("{\"status\":0,\"data\":{\"value\":1}}", fragment.answers.get(like));
		assertEquals("error 404", fragment.answers.get(missing));
	}
}
