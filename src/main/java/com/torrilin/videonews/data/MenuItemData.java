package com.torrilin.videonews.data;

import com.torrilin.network.AFData;

/**
 * One drawer row: an icon resource and its text.
 */
public class MenuItemData extends AFData {
    private int icon;
    private String text;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
