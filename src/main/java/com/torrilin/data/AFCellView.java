package com.torrilin.data;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrilin.network.AFData;

/**
 * A list row that AFListAdapter builds through its (Context) constructor and rebinds with update for
 * each item it shows. Subclasses keep the listener they are given in update if they report taps.
 */
public abstract class AFCellView extends RelativeLayout
{
	protected OnCellInnerViewClickListener listener;

	public AFCellView(Context context)
	{
		super(context);
	}

	public abstract void update(AFData data, OnCellInnerViewClickListener listener);

	public interface OnCellInnerViewClickListener
	{
		void onCellInnerViewClick(View view, AFData data);
	}
}
