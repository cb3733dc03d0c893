/*
 * Accumulates a paged stream of items together with its item count, paging cursor, last load time,
 * status and history offset. addTop puts newer results before the current ones and addTail appends
 * the next page. Only addTail moves the cursor.
 */
package com.torrilin.videonews.data;

import com.torrilin.network.AFData;

import java.util.ArrayList;
import java.util.List;

public class StreamLoadData {

    private String after;

    private long lastLoadTime;

    private int count;

    /**
     * Starts empty so the add methods work without setDatas. setDatas keeps the given list itself,
     * and the add methods then change that list.
     */
    private List<AFData> datas = new ArrayList<AFData>();

    private int status;

    private String historyOffset;

    public long getLastLoadTime() {
        return lastLoadTime;
    }

    public void setLastLoadTime(long lastLoadTime) {
        this.lastLoadTime = lastLoadTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getAfter() {
        return after;
    }

    public void setAfter(String after) {
        this.after = after;
    }

    public List<AFData> getDatas() {
        return datas;
    }

    public void setDatas(List<AFData> datas) {
        this.datas = datas;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getHistoryOffset() {
        return historyOffset;
    }

    public void setHistoryOffset(String historyOffset) {
        this.historyOffset = historyOffset;
    }

    /**
     * Count grows by the incoming count field, not by its list size. With 10 items and 3 new ones,
     * the new 3 take positions 0 to 2.
     */
    public void addTop(StreamLoadData newData) {
        this.lastLoadTime = newData.lastLoadTime;
        this.count += newData.count;
        datas.addAll(0, newData.getDatas());
    }

    public void addTop(AFData newData) {
        this.count++;
        datas.add(0, newData);
    }

    public void addTail(StreamLoadData newData) {
        this.after = newData.after;
        this.lastLoadTime = newData.lastLoadTime;
        this.count += newData.count;
        datas.addAll(newData.getDatas());
    }
}
