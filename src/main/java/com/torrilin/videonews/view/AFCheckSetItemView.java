/*
 * Builds a settings row from an AFSetItem, showing its title, subtitle and a checkbox in an
 * inflated layout that fills this view. When the item is an AFCheckSetItem, the box starts from
 * its stored state. Each toggle is reported to the item's listener with this view, the new value
 * and the item id, and only then is the state written back to the item.
 */
package com.torrilin.videonews.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrilin.videonews.R;
import com.torrilin.videonews.data.AFCheckSetItem;
import com.torrilin.videonews.data.AFSetItem;

public class AFCheckSetItemView extends AFSetItemView {
    public AFCheckSetItemView(Context context, final AFSetItem data) {
        super(context, data);
        RelativeLayout mainView = (RelativeLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.set_check_item, null);
        TextView titleView = mainView.findViewById(R.id.set_check_title);

        titleView.setText(data.getTitle());

        TextView subView = mainView.findViewById(R.id.set_check_sub);
        subView.setText(data.getSubTitle());
        CheckBox checkBox = mainView.findViewById(R.id.set_check_button);
        // Plain AFSetItem data leaves the checkbox at the default from the layout.
        if(data instanceof AFCheckSetItem){
            AFCheckSetItem item = (AFCheckSetItem) data;
            checkBox.setChecked(item.isState());
        }

        addView(mainView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // The listener is attached after the initial setChecked, so restoring the stored state
        // fires no change callback.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // getListener() is dereferenced on every toggle, so any item shown in this view
                // needs a listener. The listener runs before setState, so it still sees the old
                // stored value.
                data.getListener().onToggleStateChange(AFCheckSetItemView.this,isChecked,data.getId());
                if(data instanceof AFCheckSetItem){
                    AFCheckSetItem item = (AFCheckSetItem) data;
                    item.setState(isChecked);
                }
            }
        });
    }



}
