/*
 * Builds a menu row with an icon, a label and an indicator, bound from MenuItemData and
 * implementing Checkable. The checked flag only drives the indicator's background: base_color when
 * checked, transparent otherwise. Both setChecked and toggle update the flag and the colour
 * together, so isChecked and the indicator always agree.
 */
package com.torrilin.videonews.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrilin.data.AFCellView;
import com.torrilin.network.AFData;
import com.torrilin.videonews.R;
import com.torrilin.videonews.data.MenuItemData;

public class MenuItemView extends AFCellView implements Checkable {

    /**
     * Starts unchecked and changes only through setChecked or toggle. No listener is notified when
     * it changes.
     */
    private boolean isChecked = false;
    private ImageView iconView;
    private TextView textView;
    private TextView indicator;

    private MenuItemData data;


    public MenuItemView(Context context) {
        super(context);

        RelativeLayout mainView = (RelativeLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.menu_item_view, null);


        iconView = mainView.findViewById(R.id.menu_ic);
        textView = mainView.findViewById(R.id.menu_text);
        indicator = mainView.findViewById(R.id.menu_indicator);




        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mainView, params);

    }



    @Override
    public void update(AFData data,OnCellInnerViewClickListener listener) {
        // data must be a MenuItemData, and getIcon is used as a drawable resource id. The listener
        // argument is not kept.
        this.data = (MenuItemData) data;
        iconView.setImageResource(this.data.getIcon());
        textView.setText(this.data.getText());
    }


    /**
     * Setting the same value again just repaints the same colour, so repeated calls are harmless.
     */
    @Override
    public void setChecked(boolean _isChecked) {
        isChecked = _isChecked;
        if(isChecked){
            indicator.setBackgroundColor(getResources().getColor(R.color.base_color));
        }else {
            indicator.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        // Flips the flag and repaints. For example, a checked row becomes unchecked and its
        // indicator turns transparent.
        isChecked = !isChecked;
        if(isChecked){
            indicator.setBackgroundColor(getResources().getColor(R.color.base_color));
        }else {
            indicator.setBackgroundColor(Color.TRANSPARENT);
        }
    }




}
