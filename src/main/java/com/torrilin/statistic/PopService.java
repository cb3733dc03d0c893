/*
 * Manages the in-app popups shown on launch: an update prompt, an app-promotion dialog or a rating
 * request. One shared instance is bound to an Activity; doPop records the use and starts
 * getConfInfo, whose asynchronous answer reaches excuteConf, which picks at most one dialog. Use
 * counts, timestamps, the rating flag and the promoted app ids live in the SharedPreferences file
 * named by ConfigManager.getSetting(). releaseService clears the Activity, and the async callbacks
 * check for that before touching the UI.
 */
package com.torrilin.statistic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torrilin.R;
import com.torrilin.cacheimage.CacheImageView;
import com.torrilin.cacheimage.ImageDownloadListener;
import com.torrilin.cacheimage.ImageDownloadManager;
import com.torrilin.network.AFData;
import com.torrilin.network.VolleySingleton;
import com.torrilin.tools.AFLog;
import com.torrilin.tools.ConfigManager;
import com.torrilin.tools.DeviceUtils;
import com.torrilin.tools.NetWork;

import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

public class PopService
{
	/**
	 * Activity used for preferences, resources and dialogs; set to null by releaseService, which
	 * the async callbacks test before acting.
	 */
	Activity							mContext;
	static PopService					instance;

	static private final String			SET_USE_TIMES			= "user_times";
	static private final String			SET_LAST_USE			= "last_use";
	static private final String			SET_HAS_RATE			= "has_rate";
	static private final String			SET_INSTALLED			= "installed_app";
	static private final String			SET_POP_RATE			= "pop";
	static private final String			PUSH_TIME				= "push_time";

	/**
	 * Returns the existing instance unchanged when one exists, so act only matters on the first
	 * call after creation or after releaseService.
	 */
	public static PopService getService(Activity act)
	{
		if (instance == null)
		{
			instance = new PopService(act);
		}

		return instance;
	}

	/**
	 * Drops the Activity as well as the instance, so callbacks still queued on the old instance
	 * see a null mContext and do nothing.
	 */
	public static void releaseService()
	{
		if (instance != null)
		{
			instance.mContext = null;
			instance = null;
		}
	}

	private PopService(Activity act)
	{
		this.mContext = act;
	}

	/**
	 * Counts a use and triggers the server config fetch. With nothing stored the last use reads as
	 * 0, so the first call always passes the check; later calls pass only while the clock is past
	 * the stored stamp.
	 */
	public void doPop()
	{
		SharedPreferences settings = mContext.getSharedPreferences(ConfigManager.GetInstance().getSetting(), Context.MODE_PRIVATE);
		long last_use_time = settings.getLong(SET_LAST_USE, 0);
		long intval = new Date().getTime() - last_use_time;
		if (intval > 0)
		{
			int use_times = settings.getInt(SET_USE_TIMES, 0);
			Editor editor = settings.edit();
			editor.putLong(SET_LAST_USE, new Date().getTime());
			// Pre-increment stores the new count: a stored 3 becomes 4, and popRatingDlg later
			// reads that 4.
			editor.putInt(SET_USE_TIMES, ++use_times);
			editor.commit();
			getConfInfo();
		}
	}

	/**
	 * Reads the count written by doPop; 0 before the first doPop.
	 */
	public int getUseTimes()
	{
		SharedPreferences settings = mContext.getSharedPreferences(ConfigManager.GetInstance().getSetting(), Context.MODE_PRIVATE);
		return settings.getInt(SET_USE_TIMES, 0);
	}

	/**
	 * Downloads the promoted app's icon before showing anything; only a finished download stamps
	 * PUSH_TIME and opens the dialog, while a failure or cancel shows nothing.
	 */
	private void showAppPush(final AFAppPush data)
	{
		ImageDownloadManager.GetInstance().loadImage(new ImageDownloadListener()
		{
			@Override
			public void onFinishDownload(String url, Bitmap bmp)
			{
				// Released meanwhile (its Activity is gone): nothing is stamped or shown.
				if (mContext == null)
				{
					return;
				}
				SharedPreferences settings = mContext.getSharedPreferences(ConfigManager.GetInstance().getSetting(), Context.MODE_PRIVATE);
				Editor editor = settings.edit();
				editor.putLong(PUSH_TIME, new Date().getTime());
				editor.commit();

				showAppPushDialog(data);
			}

			@Override
			public void onFailDownload(String url)
			{

			}

			@Override
			public void onCanceledDownload(String url)
			{

			}
		}, data.getIcon());
	}

	/**
	 * Builds the promotion dialog from the pushed title, description and icon URL; the layout is
	 * inflated with attachToRoot false because the dialog, not the Activity, hosts it.
	 */
	private void showAppPushDialog(final AFAppPush data)
	{

		if (mContext == null || mContext.isFinishing())
		{
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setPositiveButton(R.string.ok, new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{

				SharedPreferences settings = mContext.getSharedPreferences(ConfigManager.GetInstance().getSetting(), Context.MODE_PRIVATE);
				// Keeps a comma-separated list of accepted app ids: null then "a" gives "a", and
				// "a" then "b" gives "a,b". Ids are appended without checking whether they are
				// already present.
				String installed = settings.getString(SET_INSTALLED, null);
				if (installed != null)
				{
					installed += "," + data.getAppId();
				}
				else
				{
					installed = data.getAppId();
				}
				Editor editor = settings.edit();
				editor.putString(SET_INSTALLED, installed);
				editor.commit();

				// A URL no installed app can open makes startActivity throw; the error is only
				// logged, and the id has already been saved.
				try
				{
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getUrl())));
				}
				catch (Exception e)
				{
					AFLog.e("fail to view:" + data.getUrl());
				}
			}
		}).setNegativeButton(R.string.later, new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});
		builder.setTitle(data.getTitle());

		LayoutInflater inflater = mContext.getLayoutInflater();

		View layout = inflater.inflate(R.layout.dialog_layout, (ViewGroup) mContext.findViewById(R.id.layout_root), false);
		TextView msg_txt = layout.findViewById(R.id.dialog_msg);
		msg_txt.setText(data.getDesc());
		CacheImageView dialog_image = layout.findViewById(R.id.dialog_image);
		dialog_image.setImage(data.getIcon());
		builder.setView(layout);

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns whether a rating dialog was shown. A missing count reads as 1 here, which fails the
	 * even-count test.
	 */
	private boolean popRatingDlg()
	{
		if (mContext == null || mContext.isFinishing())
		{
			return false;
		}
		SharedPreferences settings = mContext.getSharedPreferences(ConfigManager.GetInstance().getSetting(), Context.MODE_PRIVATE);
		boolean hasRating = settings.getBoolean(SET_HAS_RATE, false);
		int use_times = settings.getInt(SET_USE_TIMES, 1);
		// Ask for a rating on every second use until the user has rated
		if (!hasRating && use_times > 1 && (use_times % 2) == 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setPositiveButton(R.string.ok, new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					if (mContext != null)
					{
						SharedPreferences settings = mContext.getSharedPreferences(ConfigManager.GetInstance().getSetting(), Context.MODE_PRIVATE);
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
										+ ConfigManager.GetInstance().GetAppID())));
						Editor editor = settings.edit();
						editor.putBoolean(SET_HAS_RATE, true);
						editor.commit();
					}
				}
			}).setNegativeButton(R.string.later, new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{

				}
			});
			builder.setTitle(R.string.rating_title);
			builder.setMessage(R.string.rating_msg);
			AlertDialog alert = builder.create();

			alert.show();
			return true;
		}
		return false;
	}

	/**
	 * Shows nothing without a download URL. The dialog cannot be dismissed by touching outside,
	 * only by a button or back.
	 */
	private void showUpdateDialog(final AFVersionInfo versionInfo)
	{
		if (mContext == null || mContext.isFinishing())
		{
			return;
		}
		if (versionInfo == null || versionInfo.getDownloadUrl() == null)
		{
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setPositiveButton(R.string.ok, new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.getDownloadUrl())));
			}
		}).setNegativeButton(R.string.later, new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});
		String title = mContext.getString(R.string.update_title);
		// update_title is a format string whose placeholder takes the version name.
		String title_str = String.format(title, versionInfo.getVersionName());
		builder.setTitle(title_str);
		builder.setMessage(versionInfo.getDesc());
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	/**
	 * Sends the config request only while a network is available. The URL carries app id, version
	 * code, market, language and device id, e.g. root +
	 * "conf.php?app=ID&version=12&source=3&lang=en&did=X".
	 */
	private void getConfInfo()
	{
		boolean isConnected = NetWork.isNetworkAvailable(mContext);
		if (!isConnected || mContext == null)
		{
			return;
		}

		String did = DeviceUtils.getUID(mContext);
		PackageManager pm = mContext.getPackageManager();
		PackageInfo pInfo = null;
		try
		{
			pInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// Stays 0 when the package lookup fails, so the server receives version=0.
		int vernum = 0;
		if (pInfo != null)
		{
			vernum = pInfo.versionCode;
		}
		String lang = mContext.getResources().getString(R.string.lang);
		String url = ConfigManager.GetInstance().getConfigRoot() + "conf.php?app=" + ConfigManager.GetInstance().GetAppID() + "&version=" + vernum + "&source="
						+ ConfigManager.GetInstance().GetMarket() + "&lang=" + lang + "&did=" + did;

		AFLog.d("url " + url);

		RequestQueue queue = VolleySingleton.getInstance(mContext).getRequestQueue();
		// Volley delivers the response later; the parser result is checked before use, and request
		// errors are dropped without retry.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				AFData data = new AFConfInfoParser().parser(response);
				// Parser results of any other type are ignored, and so is any answer once released.
				if (data instanceof AFConfInfo && mContext != null)
				{
					AFConfInfo appConf = (AFConfInfo) data;
					if (appConf != null)
					{
						excuteConf(appConf);
					}
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{

			}
		});
		queue.add(jsonObjectRequest);
	}

	/**
	 * Saves any ad info through ConfigManager first, then shows at most one dialog in priority
	 * order: update, then a random promoted app, then the rating request.
	 */
	private void excuteConf(AFConfInfo appConf)
	{
		if (appConf.getAdInfo() != null)
		{
			ConfigManager.GetInstance().setmAdInfo(mContext, appConf.getAdInfo());
		}
		if (appConf.isUpdate())
		{
			showUpdateDialog(appConf.getVersionInfo());
		}
		else if (appConf.getAppPushInfo() != null && appConf.getAppPushInfo().getTotalNum() > 0)
		{
			int size = appConf.getAppPushInfo().getTotalNum();
			Random r = new Random();
			// nextInt(size) yields 0..size-1; with a total of 3 any of entries 0, 1 or 2 may be
			// shown.
			int index = r.nextInt(size);
			AFAppPush data = appConf.getAppPushInfo().getAppPushList().get(index);
			showAppPush(data);
		}
		else
		{
			popRatingDlg();
		}
	}
}
