package com.torrilin.videonews.data;

import android.view.View;

/**
 * Row callbacks for a list: a tap, or a toggle flip, each with the row's position.
 */
public interface AFSetEventListener {
    public void onSetItemClick(View view, int position);
    public void onToggleStateChange(View v, boolean isChecked, int position);
}
