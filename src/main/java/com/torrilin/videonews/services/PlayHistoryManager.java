/*
 * Records videos the user has played in the video_play_history table, stamps each with the current
 * time, and reads them back most recent first in pages of 12 by offset. After a successful insert
 * it also pushes the video onto the top of the in-memory StreamManager list for a fixed key, which
 * notifies any listener for that key. insert returns 1 or 0 instead of throwing. Both methods open
 * the database through the DatabaseHelper instance for the running application.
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

public class PlayHistoryManager {
    private static PlayHistoryManager instance;
    private static final String Table = "video_play_history";

    public static PlayHistoryManager getInstance() {
        if (instance == null) {
            instance = new PlayHistoryManager();
        }
        return instance;
    }

    /**
     * Each call writes a new row.
     */
    public int addToPlayHistory(AFVideoData videoData) {
        return insert(videoData);
    }

    private int insert(AFVideoData videoData) {
        DatabaseHelper sqlHelper = DatabaseHelper.getInstance(AFAppWrapper.getInstance().getApp());
        SQLiteDatabase db = sqlHelper.getWritableDatabase();//获得SQLiteDatabase对象
        ContentValues map = new ContentValues();//ContentValues提供的构造方法传递参数
        //ContentValues对象用于存储数据，而SQLiteDatabase则用于进行数据库操作。
        map.put("id", videoData.getId()); //作为字段数据名称的key，而数据名称作为对应的value值
        map.put("video_url", videoData.getVideoUrl());
        map.put("thumb_url", videoData.getThumbUrl());
        map.put("title", videoData.getTitle());
        // Same joining as the history cache: a null list gives "", and ["a","b"] gives "a,b".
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
        map.put("video_time", videoData.getVideoTime());
        // Wall-clock milliseconds at insert time; load sorts on this column to put the latest play
        // first.
        map.put("play_time", System.currentTimeMillis());
        map.put("category", videoData.getCategory());
        map.put("sub_category", videoData.getSub_category());
        boolean rtn = true;
        try {
            // The StreamManager update after this call runs only if the insert did not throw, so a
            // failed row is never added to the in-memory list.
            db.insertOrThrow(Table, null, map); //获得SQLiteDatabase对象后,通过insert()方法进行表数据的添加,需要传递三个参数
            //1. 表名
            //2. 添加空行的名称，这里可以填写为null
            //3. ContentValues对象携带添加的字段数据
            StreamManager.getInstance().insertData("历史", videoData);
        } catch (SQLException ex) {
            rtn = false;
            AFLog.e(ex.getMessage());
        }
        return rtn ? 1 : 0;
    }

    /**
     * There is no where clause, so every stored play is eligible and only the limit pages through
     * them.
     */
    public List<AFData> load(StreamLoadData data) {
        DatabaseHelper sqlHelper = DatabaseHelper.getInstance(AFAppWrapper.getInstance().getApp());
        SQLiteDatabase db = sqlHelper.getWritableDatabase();//获得SQLiteDatabase对象
        //设置cols，在结果集中要获得的区域
        //设置条件,和条件中所要填写的值,也可以没有条件和条件的值
        String where = null;
        String[] whereValue = null;

        //设置分组方式,可以没有，多余的为NUll
        //设置排序和行数的限制,分组等信息，为了和SQL语法适用
        Cursor cur = db.query(Table, new String[]{
                "id", "title", "video_url", "thumb_url", "tags", "keywords", "length",
                "like_num", "unlike_num", "play_num", "comment_num", "source", "share_num",
                "play_time", "video_time", "category", "sub_category"
        }, where, whereValue, null, null, "play_time DESC", data.getCount() + ",12");
        // An empty table or an offset past the end leaves the cursor after its last row, and an
        // empty list is returned.
        cur.moveToFirst();
        List<AFData> videos = new ArrayList<>();
        while (!cur.isAfterLast()) {
            // play_time, tags, keywords and length are not copied back, and order is never set on
            // these items.
            AFVideoData videoData = new AFVideoData();
            videoData.setId((cur.getString(cur.getColumnIndex("id"))));//id
            videoData.setVideoUrl((cur.getString(cur.getColumnIndex("video_url"))));
            videoData.setTitle(cur.getString(cur.getColumnIndex("title")));//title
            videoData.setSource((cur.getString(cur.getColumnIndex("source"))));
            videoData.setThumbUrl(cur.getString(cur.getColumnIndex("thumb_url")));
            videoData.setLikeNum(cur.getInt(cur.getColumnIndex("like_num")));
            videoData.setUnlikeNum(cur.getInt(cur.getColumnIndex("unlike_num")));
            videoData.setCommentNum(cur.getInt(cur.getColumnIndex("comment_num")));
            videoData.setShareNum(cur.getInt(cur.getColumnIndex("share_num")));
            videoData.setPlayNum(cur.getInt(cur.getColumnIndex("play_num")));
            videoData.setVideoTime(cur.getLong(cur.getColumnIndex("video_time")));
            videoData.setCategory(cur.getString(cur.getColumnIndex("category")));
            videoData.setSub_category(cur.getString(cur.getColumnIndex("sub_category")));
            videos.add(videoData);
            AFLog.d(videoData.getTitle() + ":" + videoData.getOrder());
            cur.moveToNext();
        }
        cur.close();
        return videos;
    }
}
