/*
 * Extends the tab strip to colour tab titles by selection. It keeps the pager it is attached to
 * and a select colour. updateTextColors walks the strip's tab views, giving the pager's current
 * index the select colour and every other tab the strip's text colour.
 */
package com.torrilin.videonews.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

/**
 * A tab strip whose selected tab's text takes the select colour and the others the text colour. The
 * colours are applied on page changes, on setTextSelectColorResource and after notifyDataSetChanged,
 * so call setTextSelectColorResource after the strip's other style setters.
 */
public class CustomPagerSlidingTab extends PagerSlidingTabStrip {
    private ViewPager viewPager;
    private int textSelectColor;

    public CustomPagerSlidingTab(Context context) {
        this(context, null);
    }

    public CustomPagerSlidingTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPagerSlidingTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Until setTextSelectColorResource is called the select colour equals the normal text
        // colour, so the selected tab looks like the rest.
        textSelectColor = getTextColor();
    }

    public void setTextSelectColorResource(int resId) {
        textSelectColor = getResources().getColor(resId);
        updateTextColors();
    }

    @Override
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // addOnPageChangeListener keeps this listener beside any listener the strip itself puts on
        // the pager.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTextColors();
            }
        });
        super.setViewPager(pager);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        updateTextColors();
    }

    private void updateTextColors() {
        // Before setViewPager there is no current item to compare, so colouring is skipped.
        if (viewPager == null) {
            return;
        }
        // The strip's first child is taken as the row of tab views, and only TextView tabs are
        // recoloured; with the pager on page 2, tab 2 gets the select colour and the others the
        // text colour.
        LinearLayout tabs = (LinearLayout) getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == viewPager.getCurrentItem() ? textSelectColor : getTextColor());
            }
        }
    }
}
