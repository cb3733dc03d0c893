/*
 * Maps numeric item types from the server to enum constants.
 */
package com.torrilin.recommend.data;

public enum RecItemType
{
    RecItemTypeMix(0),
    RecItemTypeNews(1),
    RecItemTypeVideo(2),
    RecItemTypeImage(3),
    RecItemTypeAd(4);

    private int id;

    RecItemType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Searches in declaration order, and an unmatched id falls back to Mix, so findById(3) gives
     * Image and findById(9) gives Mix.
     */
    public static RecItemType findById(int id) {
        for (RecItemType e: RecItemType.values()) {
            if (e.getId() == id) {
                return e;
            }
        }

        return RecItemType.RecItemTypeMix;
    }
}
