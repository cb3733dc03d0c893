/*
 * Row view types are the ItemType ordinals, so the ListView only hands back a recycled row as
 * convertView for a position of the same type. Check rows are built fresh on each bind, while
 * simple rows reuse an inflated layout and are bound to the current item each time.
 */
package com.torrilin.videonews.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrilin.videonews.R;
import com.torrilin.videonews.view.AFCheckSetItemView;

import java.util.ArrayList;

/**
 * The rows of one settings section. A simple row shows title and subtitle and hands a tap to its
 * item's listener with the item's id; a check row is an AFCheckSetItemView.
 */
public class AFSectionItemAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AFSetItem> items;

    public AFSectionItemAdapter(Context context, ArrayList<AFSetItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AFSetItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per ItemType constant; getItemViewType returns an ordinal, which
        // is always below this count.
        return AFSetItem.ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AFSetItem item = items.get(position);
        if (item.getType() == AFSetItem.ItemType.CHECK_ITEM) {
            // convertView is ignored here, so a new check view is built each time this row is
            // drawn.
            return new AFCheckSetItemView(context, item);
        }
        // Because view types keep check rows apart, a non-null convertView can only be an earlier
        // simple row, and reusing it avoids inflating again.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.set_simple_item, parent, false);
        ((TextView) view.findViewById(R.id.set_simple_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.set_simple_sub)).setText(item.getSubTitle());
        // The listener is set again on every bind, so a recycled row reports the item now at this
        // position and not the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.getListener().onSetItemClick(v, item.getId());
            }
        });
        return view;
    }
}
