package com.torrilin.videonews.data;

import android.view.View;

/**
 * Row callbacks for a list: a tap, or a toggle flip, each with the item's id.
 */
public interface AFSetEventListener {
    public void onSetItemClick(View view, int itemId);
    public void onToggleStateChange(View v, boolean isChecked, int itemId);
}
