/*
 * Fixed set of two list categories, each holding a numeric id, a string resource for its label and
 * an icon resource, with lookups by id and by parent group. Enum constants are single shared
 * instances, so the setters change the value that every caller sees.
 */
package com.torrilin.videonews.data;

import com.torrilin.videonews.R;

import java.util.ArrayList;

public enum AFCategory {
    ITEM_ID_HOT(101, R.string.tab_hot, 0),
    ITEM_ID_RECOMMEND(104, R.string.tab_recommend, 0);
    
    public static final int CatTab = 1;
    public static final int CatCustom = 2;
    public static final int CatMore = 3;

    private int mId;
    private int mParent;
    private int mText;
    private int mIcon;
    
    /**
     * Parent is not set here, so it stays 0 until setParentCat assigns one.
     */
    AFCategory(int id, int text, int icon) {
        mId = id;
        mText = text;
        mIcon = icon;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getParentCat() {
        return mParent;
    }

    public void setParentCat(int parent) {
        mParent = parent;
    }

    public int getText() {
        return mText;
    }

    public void setText(int text) {
        mText = text;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    /**
     * An unknown id falls back to ITEM_ID_HOT rather than null, so GetCategoryByID(999) gives
     * ITEM_ID_HOT.
     */
    public static AFCategory GetCategoryByID(int tab) {
        for (AFCategory cat : AFCategory.values()) {
            if (cat.getId() == tab) {
                return cat;
            }
        }
        return AFCategory.ITEM_ID_HOT;
    }

    public boolean isTag(int id) {
        return id > 200;
    }
    
    /**
     * Matches on parent. With no setParentCat calls every parent is 0, so CatTab (1) gives an
     * empty list.
     */
    public static ArrayList<AFCategory> getItemsByCat(int cat) {
        ArrayList<AFCategory> rtn = new ArrayList<AFCategory>();
        for(AFCategory item : AFCategory.values()) {
            if(item.getParentCat() == cat) {
                rtn.add(item);
            }
        }
        return rtn;
    }
}
