package com.android.tedcoder.wkvideoplayer.util;

import android.content.Context;

/**
 * Screen size in pixels, from the display metrics of the current configuration, so a rotated
 * screen swaps width and height.
 */
public class DensityUtil {
    public static float getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
