/*
 * Fragment base that sends one JSON request per loadData call through the app-wide Volley queue.
 * It reports the outcome through two overridable hooks, and each hook gets the request's URL so a
 * subclass running several loads can tell them apart. The default hooks do nothing, so a subclass
 * overrides only the ones it needs.
 */
package com.torrilin.videonews.ui;

import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torrilin.network.VolleySingleton;

import java.util.Map;

import org.json.JSONObject;

public class BaseFragment extends Fragment {
    public static final int RequestGet = JsonObjectRequest.Method.GET;
    public static final int RequestPost = JsonObjectRequest.Method.POST;

    public void onLoadFinish(String url, JSONObject resp) { }
    public void onLoadError(String url, VolleyError error) { }

    public void loadData(String url, Map<String, String> params, int method) {
        // params, when given, go as the request's JSON body
        JsonObjectRequest req = new JsonObjectRequest(method, url, params == null ? null : new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            onLoadFinish(url, response);
                }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoadError(url, error);
            }
        });

        // The request is only queued here, so loadData returns at once and a hook runs later, when
        // Volley delivers the response or the error.
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(req);
    }
}
