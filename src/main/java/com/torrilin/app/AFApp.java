package com.torrilin.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Base application: the subclass supplies the settings, this class holds the one analytics
 * tracker, made for getConf().TrackId on first use.
 */
public abstract class AFApp extends Application
{
	private Tracker mTracker;

	public abstract AFConf getConf();

	public synchronized Tracker getDefaultTracker()
	{
		if (mTracker == null)
		{
			mTracker = GoogleAnalytics.getInstance(this).newTracker(getConf().TrackId);
		}
		return mTracker;
	}
}
