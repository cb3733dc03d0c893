package com.torrilin.recommend.data;

import java.util.List;

/**
 * The body of a feed or related answer, {"status":0,"data":{"items":[...]}}, as Gson reads it. A
 * status other than 0 is a failure.
 */
public class RecResponse
{
    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Data getData() {
        return data;
    }

    public static class Data
    {
        private List<RecItem> items;

        public List<RecItem> getItems() {
            return items;
        }
    }
}
