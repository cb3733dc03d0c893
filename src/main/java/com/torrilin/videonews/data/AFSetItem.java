package com.torrilin.videonews.data;

/**
 * One settings row. The id comes back to the listener on a tap (or toggle); the subtitle may change
 * later, and the list shows it after notifyDataSetChanged.
 */
public class AFSetItem {
    public enum ItemType { SIMPLE_ITEM, CHECK_ITEM }

    private int id;
    private ItemType type;
    private AFSetEventListener listener;
    private String title;
    private String subTitle;

    public AFSetItem(int id, ItemType type, AFSetEventListener listener, String title, String subTitle) {
        this.id = id;
        this.type = type;
        this.listener = listener;
        this.title = title;
        this.subTitle = subTitle;
    }

    public int getId() {
        return id;
    }

    public ItemType getType() {
        return type;
    }

    public AFSetEventListener getListener() {
        return listener;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
