/*
 * Keeps per-key video lists in memory as StreamLoadData, with at most one update listener for each
 * key, and decides where the next page for a key comes from. loadMore sends types other than 1 and
 * 2 straight to the recommendation service. Types 1 and 2 read a local store instead: favorites,
 * play history or completed downloads for three fixed keys, and otherwise the cached video_history
 * page for that category, falling back to the network when the cache is empty. loadRecommendList
 * fetches 6 items, gives each an order relative to the items already held, and saves them through
 * HistoryManager so later pages can be served from the cache. insertData puts an item at the top
 * of a key's list and fires that key's listener.
 */
package com.torrilin.videonews.services;

import android.app.Application;

import com.torrilin.app.AFAppWrapper;
import com.torrilin.data.AFVideoData;
import com.torrilin.network.AFData;
import com.torrilin.recommend.RecSDK;
import com.torrilin.recommend.data.RecItem;
import com.torrilin.recommend.data.RecItemType;
import com.torrilin.recommend.data.RecParameter;
import com.torrilin.recommend.data.RecResponse;
import com.torrilin.tools.NetWork;
import com.torrilin.videonews.data.StreamLoadData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StreamManager {
    private static StreamManager instance;
    /**
     * Both maps are keyed by caller-chosen strings, such as Key(type, query) or fixed names, and
     * are mutated without locking.
     */
    private Map<String, StreamLoadData> queryListMap = new HashMap<String, StreamLoadData>();
    private Map<String, StreamUpdateListener> listenerMap = new HashMap<>();
    private Application mContext;

    /**
     * Although private, this value is set as the status that loadRecommendList returns, so callers
     * can see -2 for no network.
     */
    private static final int RESP_NETWORK_ERROR = -2;
    public static final int RESP_FAIL = -1;
    public static final int RESP_OK = 0;
    public static final int RESP_END = 1;


    public static StreamManager getInstance() {
        if (instance == null) {
            instance = new StreamManager(AFAppWrapper.getInstance().getApp());
        }
        return instance;
    }

    /**
     * For example, Key(3, "news") gives "3:news".
     */
    public static String Key(int type, String query) {
        return type + ":" + query;
    }

    public StreamManager(Application app) {
        mContext = app;
    }

    /**
     * The first request for a key creates an empty list. Each call replaces the key's listener, so
     * only the most recent listener is notified.
     */
    public StreamLoadData getVideoList(String key, StreamUpdateListener listener) {
        StreamLoadData data = queryListMap.get(key);
        if (data == null) {
            data = new StreamLoadData();
            queryListMap.put(key, data);
        }
        listenerMap.put(key, listener);
        return data;
    }

    /**
     * Builds and returns a new StreamLoadData and does not change the stored list; the stored
     * loadData is passed on and its items are read, so getVideoList or insertData must have
     * created the entry first.
     */
    public StreamLoadData loadMore(String key, int type) {
        StreamLoadData rtnData = new StreamLoadData();
        StreamLoadData loadData = queryListMap.get(key);
        // Type 0 is treated by loadRecommendList as a pull-down refresh, with items ordered ahead
        // of those already held.
        if (type != 1 && type != 2) {//刷新
            rtnData = loadRecommendList(key, loadData, type);
        } else {
            if ("\u6536\u85cf".equals(key)) {
                List<AFData> data = FavoriteManager.getInstance().load(loadData);
                if (data != null && !data.isEmpty()) {
                    rtnData.setStatus(RESP_OK);
                    rtnData.setDatas(data);
                    rtnData.setCount(data.size());
                    // after is the id of the last item on the returned page.
                    rtnData.setAfter(data.get(data.size() - 1).getId());
                } else {
                    rtnData.setStatus(RESP_FAIL);
                }
            } else if ("\u5386\u53f2".equals(key)) {
                List<AFData> data = PlayHistoryManager.getInstance().load(loadData);
                if (data != null && !data.isEmpty()) {
                    rtnData.setStatus(RESP_OK);
                    rtnData.setDatas(data);
                    rtnData.setCount(data.size());
                    rtnData.setAfter(data.get(data.size() - 1).getId());
                } else {
                    rtnData.setStatus(RESP_FAIL);
                }
            } else if ("\u79bb\u7ebf\u89c2\u770b".equals(key)) {
                List<AFData> data = AppDownloadManager.getInstance().load(loadData, AppDownloadManager.DOWNLOAD_COMPLETE);
                if (data != null && !data.isEmpty()) {
                    rtnData.setStatus(RESP_OK);
                    rtnData.setDatas(data);
                    rtnData.setCount(data.size());
                    rtnData.setAfter(data.get(data.size() - 1).getId());
                } else {
                    rtnData.setStatus(RESP_FAIL);
                }
            } else {
                // Any other key is read as a category tag of the video_history cache.
                List<AFData> data = HistoryManager.getInstance().load(loadData, key);
                if (data != null && !data.isEmpty()) {
                    rtnData.setStatus(RESP_OK);
                    rtnData.setDatas(data);
                    rtnData.setCount(data.size());
                    rtnData.setAfter(data.get(data.size() - 1).getId());
                } else {
                    // An empty cached page falls back to the recommendation service, while the
                    // three fixed local stores report RESP_FAIL instead.
                    rtnData = loadRecommendList(key, loadData, type);
                }
            }
        }
        return rtnData;
    }

    /**
     * Returns an empty list, not null, when there is no network or when the response has a
     * non-zero status or no items.
     */
    public List<AFData> getRelativeList(String docId, int n) {
        List<AFData> datas;
        if (NetWork.isNetworkAvailable(mContext)) {
            RecParameter params = new RecParameter();
            params.setCount(n);
            params.setDocId(docId);
            params.setRecType(RecItemType.RecItemTypeVideo);
            RecResponse data = RecSDK.related(params);
            datas = new ArrayList<>();
            if (data.getStatus() == 0 && data.getData() != null && data.getData().getItems() != null) {
                for (RecItem item : data.getData().getItems()) {
                    AFVideoData videoData = convertToVideoData(item);
                    datas.add(videoData);
                }
            }
        } else {
            datas = new ArrayList<>();//Error Network
        }
        return datas;
    }


    /**
     * Only 6 items are requested for each call. Each item is saved to the history cache under key,
     * so a later loadMore of type 1 or 2 can page through them.
     */
    public StreamLoadData loadRecommendList(String key, StreamLoadData data, int type) {
        StreamLoadData rtn;
        if (NetWork.isNetworkAvailable(mContext)) {
            RecParameter params = new RecParameter();
            params.setRecType(RecItemType.RecItemTypeVideo);
            params.addCategory(key);
            params.setCount(6);
            RecResponse response = RecSDK.refresh(params);
            if (response != null && response.getStatus() == 0 && response.getData() != null && response.getData().getItems() != null) {
                // With nothing held, orders start from 100000, which leaves room to count down on
                // later loads.
                int beforeOrder = 100000;
                if (!data.getDatas().isEmpty()) {
                    // A refresh anchors on the first held item, which has the highest order; other
                    // types anchor on the last held item, which has the lowest.
                    if (type == 0) {
                        beforeOrder = ((AFVideoData) data.getDatas().get(0)).getOrder();
                    } else {
                        beforeOrder = ((AFVideoData) data.getDatas().get(data.getDatas().size() - 1)).getOrder();
                    }
                }
                rtn = new StreamLoadData();
                rtn.setLastLoadTime(new Date().getTime());
                rtn.setStatus(RESP_OK);
                rtn.setCount(response.getData().getItems().size());
                List<AFData> newData = new ArrayList<>();
                for (int i = 0; i < response.getData().getItems().size(); i++) {
                    RecItem item = response.getData().getItems().get(i);
                    AFVideoData videoData = convertToVideoData(item);
                    int order = 0;
                    //值0为下拉刷新，排在已有数据之前；其他为加载更多，排在已有数据之后
                    if (type == 0) {
                        // With 6 items and beforeOrder 100000, a refresh assigns 100006 down to
                        // 100001, all above the held items, so they sort before them.
                        order = response.getData().getItems().size() + beforeOrder - i;
                    } else {
                        // With 6 items and beforeOrder 100001, the new items get 100000 down to
                        // 99995, all below the held items, so they sort after them.
                        order = beforeOrder - i - 1;
                    }
                    videoData.setOrder(order);
                    newData.add(videoData);
                    // The insert result is ignored, so an item that fails to save is still
                    // returned in newData.
                    HistoryManager.getInstance().addToHistory(videoData, key, order);
                }
                rtn.setDatas(newData);
            } else {
                rtn = new StreamLoadData();
                rtn.setStatus(RESP_FAIL);
            }
        } else {
            rtn = new StreamLoadData();
            rtn.setStatus(RESP_NETWORK_ERROR);
        }
        return rtn;
    }

    /**
     * The thumbnail is the first image, or null when there are no images, and loadTime is set to
     * the time of conversion.
     */
    private AFVideoData convertToVideoData(RecItem item) {
        final AFVideoData videoData = new AFVideoData();
        videoData.setId(item.getDocId());
        videoData.setTitle(item.getTitle());
        videoData.setUrl(item.getUrl());
        videoData.setVideoUrl(item.getVideoUrl());
        videoData.setShareUrl(item.getShareUrl());
        videoData.setCategory(item.getCategory());
        videoData.setSub_category(item.getSubCategory());
        videoData.setTags(item.getTags());
        videoData.setSource(item.getSource());
        videoData.setType(item.getType().getId());
        videoData.setImages(item.getImages());
        videoData.setThumbUrl(item.getImages() != null && item.getImages().size() > 0 ? item.getImages().get(0) : null);
        videoData.setLikeNum(item.getLikeNum());
        videoData.setUnlikeNum(item.getUnlikeNum());
        videoData.setShareNum(item.getShareNum());
        videoData.setPlayNum(item.getClickNum());
        videoData.setCommentNum(item.getCommentNum());
        videoData.setVideoTime(item.getDate());
        videoData.setLoadTime(new Date().getTime());
        return videoData;
    }

    /**
     * Empties the stored list in place but keeps the entry and its listener; an unknown key does
     * nothing.
     */
    public void clear(String key) {
        if (queryListMap.get(key) != null) {
            queryListMap.get(key).getDatas().clear();
        }
    }

    /**
     * Called with no arguments; the listener is expected to read the key's StreamLoadData again.
     */
    public interface StreamUpdateListener {
        void onStreamDataUpdate();
    }

    /**
     * Creates the list if the key is new, adds the item at its top, and calls the listener
     * synchronously on the calling thread.
     */
    public void insertData(String key, AFVideoData videoData) {
        StreamLoadData data = queryListMap.get(key);
        if (data == null) {
            data = new StreamLoadData();
            queryListMap.put(key, data);
        }
        data.addTop(videoData);
        // A key registered with a null listener is skipped rather than called.
        if (listenerMap.containsKey(key) && listenerMap.get(key) != null) {
            listenerMap.get(key).onStreamDataUpdate();
        }
    }
}
