/*
 * Base RelativeLayout for settings rows. The constructor ignores data, and subclasses such as
 * AFCheckSetItemView read it themselves.
 */
package com.torrilin.videonews.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.torrilin.videonews.data.AFSetItem;

public class AFSetItemView extends RelativeLayout {
    public AFSetItemView(Context context,AFSetItem data) {
        super(context);
    }
}
