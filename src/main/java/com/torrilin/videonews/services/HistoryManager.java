/*
 * Caches recommended videos per category tag in the video_history SQLite table and pages them back
 * out by a stored history_order. insert flattens an AFVideoData into column values, joins tags and
 * keywords into comma-separated strings, and reports success as 1 or 0 instead of throwing. load
 * reads at most 12 rows for one tag, highest order first, and continues below the order of the
 * last item the caller already holds. Both methods open the database through the DatabaseHelper
 * instance for the running application.
 */
package com.torrilin.videonews.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.torrilin.app.AFAppWrapper;
import com.torrilin.data.AFVideoData;
import com.torrilin.network.AFData;
import com.torrilin.tools.AFLog;
import com.torrilin.videonews.data.StreamLoadData;

import java.util.ArrayList;
import java.util.List;

public class HistoryManager {
    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static HistoryManager instance;
    private static final String HistoryTable = "video_history";

    public static HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    /**
     * cat is stored as history_tag, the value load later filters on, and order is stored as
     * history_order, the value load sorts and pages by.
     */
    public int addToHistory(AFVideoData videoData, String cat, int order) {
        return insert(videoData, cat, order);
    }

    private int insert(AFVideoData videoData, String cat, int order) {
        DatabaseHelper sqlHelper = DatabaseHelper.getInstance(AFAppWrapper.getInstance().getApp());
        SQLiteDatabase db = sqlHelper.getWritableDatabase();//获得SQLiteDatabase对象
        ContentValues map = new ContentValues();//ContentValues提供的构造方法传递参数
        //ContentValues对象用于存储数据，而SQLiteDatabase则用于进行数据库操作。
        map.put("id", videoData.getId()); //作为字段数据名称的key，而数据名称作为对应的value值
        map.put("video_url", videoData.getVideoUrl());
        map.put("thumb_url", videoData.getThumbUrl());
        map.put("title", videoData.getTitle());
        // A null tag list gives an empty string, and ["a","b"] gives "a,b"; a comma inside a tag
        // is not escaped.
        String tagStr = "";
        if (videoData.getTags() != null) {
            for (String tag : videoData.getTags()) {
                if (!tagStr.isEmpty()) {
                    tagStr += ",";
                }
                tagStr += tag;
            }
        }
        map.put("tags", tagStr);
        String keywordStr = "";
        if (videoData.getKeywords() != null) {
            for (String keyword : videoData.getKeywords()) {
                if (!keywordStr.isEmpty()) {
                    keywordStr += ",";
                }
                keywordStr += keyword;
            }
        }
        map.put("keywords", keywordStr);
        map.put("source", videoData.getSource());
        map.put("length", videoData.getLength());
        map.put("like_num", videoData.getLikeNum());
        map.put("unlike_num", videoData.getUnlikeNum());
        map.put("play_num", videoData.getPlayNum());
        map.put("comment_num", videoData.getCommentNum());
        map.put("share_num", videoData.getShareNum());
        map.put("load_time", videoData.getLoadTime());
        map.put("video_time", videoData.getVideoTime());
        map.put("history_order", order);
        map.put("history_tag", cat);
        map.put("category", videoData.getCategory());
        map.put("sub_category", videoData.getSub_category());
        AFLog.d(videoData.getId() + ":" + videoData.getTitle() + ":" + order);
        // Any SQLException from insertOrThrow, such as a constraint violation, is logged and
        // turned into a return value of 0; a stored row returns 1.
        boolean rtn = true;
        try {
            db.insertOrThrow(HistoryTable, null, map); //获得SQLiteDatabase对象后,通过insert()方法进行表数据的添加,需要传递三个参数
            //1. 表名
            //2. 添加空行的名称，这里可以填写为null
            //3. ContentValues对象携带添加的字段数据
        } catch (SQLException ex) {
            rtn = false;
            AFLog.e(ex.getMessage());
        }
        return rtn ? 1 : 0;
    }

    /**
     * Pages by key rather than by offset, so rows inserted with higher orders after the first page
     * do not shift later pages.
     */
    public List<AFData> load(StreamLoadData data, String cat) {
        DatabaseHelper sqlHelper = DatabaseHelper.getInstance(AFAppWrapper.getInstance().getApp());
        SQLiteDatabase db = sqlHelper.getWritableDatabase();//获得SQLiteDatabase对象
        //设置cols，在结果集中要获得的区域
        //设置条件,和条件中所要填写的值,也可以没有条件和条件的值
        String where = "";
        String[] whereValue ;
        // With nothing held yet, every row of the tag qualifies; otherwise only rows strictly
        // below the last held item's order do. Because results come highest order first, that last
        // item has the lowest order so far. For example, holding orders 100006 to 100001 asks for
        // history_order<100001.
        if (data.getDatas().isEmpty()) {
            where = "history_tag=?";
            whereValue = new String[]{cat};
        } else {
            where = "history_order<? AND history_tag=?";
            // The cast requires every item already in data to be an AFVideoData.
            AFVideoData videoData = (AFVideoData) data.getDatas().get(data.getDatas().size() - 1);
            whereValue = new String[]{String.valueOf(videoData.getOrder()), cat};
        }
        //设置分组方式,可以没有，多余的为NUll
        //设置排序和行数的限制,分组等信息，为了和SQL语法适用
        Cursor cur = db.query(HistoryTable, new String[]{"id", "title", "video_url", "thumb_url", "tags", "keywords", "source", "length",
                "like_num", "unlike_num", "play_num", "comment_num", "share_num", "load_time", "video_time", "history_order", "history_tag", "category", "sub_category"}, where, whereValue, null, null, "history_order DESC", "12");
        // On an empty result the cursor reports isAfterLast straight away, so the loop is skipped
        // and an empty list is returned.
        cur.moveToFirst();
        List<AFData> videos = new ArrayList<>();
        while (!cur.isAfterLast()) {
            // tags, keywords, length and history_tag are selected but not copied back, while
            // history_order is restored so the next page query has a bound to compare against.
            AFVideoData videoData = new AFVideoData();
            videoData.setId((cur.getString(cur.getColumnIndex("id"))));//id
            videoData.setVideoUrl((cur.getString(cur.getColumnIndex("video_url"))));
            videoData.setTitle(cur.getString(cur.getColumnIndex("title")));//title
            videoData.setSource((cur.getString(cur.getColumnIndex("source"))));
            videoData.setThumbUrl(cur.getString(cur.getColumnIndex("thumb_url")));
            videoData.setLoadTime(cur.getLong(cur.getColumnIndex("load_time")));
            videoData.setLikeNum(cur.getInt(cur.getColumnIndex("like_num")));
            videoData.setUnlikeNum(cur.getInt(cur.getColumnIndex("unlike_num")));
            videoData.setCommentNum(cur.getInt(cur.getColumnIndex("comment_num")));
            videoData.setShareNum(cur.getInt(cur.getColumnIndex("share_num")));
            videoData.setPlayNum(cur.getInt(cur.getColumnIndex("play_num")));
            videoData.setVideoTime(cur.getLong(cur.getColumnIndex("video_time")));
            videoData.setOrder(cur.getInt(cur.getColumnIndex("history_order")));
            videoData.setCategory(cur.getString(cur.getColumnIndex("category")));
            videoData.setSub_category(cur.getString(cur.getColumnIndex("sub_category")));
            videos.add(videoData);
            AFLog.d(videoData.getTitle() + ":" + videoData.getOrder());
            cur.moveToNext();
        }
        // The cursor is closed once every row has been read.
        cur.close();
        return videos;
    }
}
