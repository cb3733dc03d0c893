package com.torrilin.videonews.data;

/**
 * A settings row with an on/off state, shown as AFCheckSetItemView.
 */
public class AFCheckSetItem extends AFSetItem {
    private boolean state;

    public AFCheckSetItem(int id, AFSetEventListener listener, String title, String subTitle, boolean state) {
        super(id, ItemType.CHECK_ITEM, listener, title, subTitle);
        this.state = state;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
