package com.torrilin.videonews.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins sections into one list in the order they are added: each section is a header row (its
 * title, not clickable) followed by the rows of its adapter.
 */
public class AFSectionListAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;

    private Context context;
    private List<String> titles = new ArrayList<String>();
    private List<Adapter> sections = new ArrayList<Adapter>();

    public AFSectionListAdapter(Context context) {
        this.context = context;
    }

    public void addSection(String title, Adapter adapter) {
        titles.add(title);
        sections.add(adapter);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter section : sections) {
            count += section.getCount() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        if (at == null) {
            return null;
        }
        return at[1] < 0 ? titles.get(at[0]) : sections.get(at[0]).getItem(at[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int count = 1;
        for (Adapter section : sections) {
            count += section.getViewTypeCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        if (at == null) {
            return IGNORE_ITEM_VIEW_TYPE;
        }
        if (at[1] < 0) {
            return TYPE_HEADER;
        }
        // each section's types follow the header type and the types of the sections before it
        int type = 1;
        for (int i = 0; i < at[0]; i++) {
            type += sections.get(i).getViewTypeCount();
        }
        return type + sections.get(at[0]).getItemViewType(at[1]);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        if (at == null) {
            return null;
        }
        if (at[1] >= 0) {
            return sections.get(at[0]).getView(at[1], convertView, parent);
        }
        TextView header = convertView != null ? (TextView) convertView
                : new TextView(context, null, android.R.attr.listSeparatorTextViewStyle);
        header.setText(titles.get(at[0]));
        return header;
    }

    /**
     * The section that holds position and the row within that section, -1 for its header; null
     * past the last section.
     */
    private int[] locate(int position) {
        for (int i = 0; i < sections.size(); i++) {
            int count = sections.get(i).getCount();
            if (position <= count) {
                return new int[]{i, position - 1};
            }
            position -= count + 1;
        }
        return null;
    }
}
