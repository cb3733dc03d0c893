package com.torrilin.tools;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET helpers: call them off the UI thread.
 */
public class HttpUtils
{
	private static final int TIMEOUT = 10000;

	/**
	 * The body of a GET as a JSON object; null on any failure (network, a status other than 2xx,
	 * a body that is no JSON object).
	 */
	public static JSONObject request(String url)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = open(url);
			if (conn.getResponseCode() / 100 != 2)
			{
				AFLog.e("http " + conn.getResponseCode() + ": " + url);
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream())
			{
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1)
				{
					body.write(buf, 0, n);
				}
			}
			return new JSONObject(body.toString("UTF-8"));
		}
		catch (Exception e)
		{
			AFLog.e("fail to request " + url + ": " + e.getMessage());
			return null;
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	/**
	 * The Location a redirect answer points to, without following it; null when the answer is no
	 * redirect. A relative Location is resolved against url.
	 */
	public static String getRedirectUrl(String url) throws IOException
	{
		HttpURLConnection conn = open(url);
		try
		{
			conn.setInstanceFollowRedirects(false);
			String location = conn.getResponseCode() / 100 == 3 ? conn.getHeaderField("Location") : null;
			return location == null ? null : new URL(conn.getURL(), location).toString();
		}
		finally
		{
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}
}
