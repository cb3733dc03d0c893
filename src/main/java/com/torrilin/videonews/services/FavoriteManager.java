/*
 * Stores favourite videos in the video_fav table and pages them back newest first. A video is
 * saved with the current time as its favourite time. Only after that insert succeeds is it also
 * handed to StreamManager under a fixed stream name, so a failed insert, such as a repeated id,
 * returns 0 and skips that step. load reads pages of 12 rows, starting at an offset taken from
 * StreamLoadData.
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

public class FavoriteManager {
    private static FavoriteManager instance = null;
    /**
     * Must match the table created by DatabaseHelper's favSql.
     */
    private final static String Table = "video_fav";

    public static FavoriteManager getInstance() {
        if (instance == null) {
            instance = new FavoriteManager();
        }
        return instance;
    }

    /**
     * Returns 1 when the video was stored and 0 when the insert threw; favouriting the same id
     * twice gives 0 the second time.
     */
    public int addToFav(AFVideoData video) {
        return insert(video);
    }

    private int insert(AFVideoData video) {
        SQLiteDatabase db = DatabaseHelper.getInstance(AFAppWrapper.getInstance().getApp()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", video.getId());
        values.put("video_url", video.getVideoUrl());
        values.put("thumb_url", video.getThumbUrl());
        values.put("title", video.getTitle());
        // Tags and keywords are joined with commas and no spaces, and a null list gives an empty
        // string, the same as in the download table.
        String tags = "";
        if (video.getTags() != null) {
            for (String v:video.getTags()) {
                if (!tags.isEmpty()) {
                    tags += ",";
                }
                tags += v;
            }
        }
        values.put("tags", tags);
        String keywords = "";
        if (video.getKeywords() != null) {
            for (String v:video.getKeywords()) {
                if (!keywords.isEmpty()) {
                    keywords += ",";
                }
                keywords += v;
            }
        }
        values.put("keywords", keywords);
        values.put("source", video.getSource());
        values.put("length", video.getLength());
        values.put("like_num", video.getLikeNum());
        values.put("unlike_num", video.getUnlikeNum());
        values.put("play_num", video.getPlayNum());
        values.put("comment_num", video.getCommentNum());
        values.put("share_num", video.getShareNum());
        values.put("video_time", video.getVideoTime());
        // The insert time sets the newest-first order that load uses.
        values.put("fav_time", System.currentTimeMillis());
        values.put("category", video.getCategory());
        values.put("sub_category", video.getSub_category());

        int result = 1;
        try {
            db.insertOrThrow(Table, null, values);
            // Placed inside the try after insertOrThrow, so a failed insert jumps to the catch
            // before the video reaches StreamManager.
            StreamManager.getInstance().insertData("收藏", video);
        } catch (SQLException se) {
            AFLog.e(se.getMessage());
            result = 0;
        }
        return result;
    }

    /**
     * The column list has no fav_time setter below, and tags, keywords and length are read but not
     * set, so only the fields set in the loop are filled on each item.
     */
    public List<AFData> load(StreamLoadData data) {
        SQLiteDatabase db = DatabaseHelper.getInstance(AFAppWrapper.getInstance().getApp()).getWritableDatabase();
        String []columns = new String [] {"id", "title", "video_url", "thumb_url", "tags", "keywords", "length",
                "like_num", "unlike_num", "play_num", "comment_num", "share_num", "source", "fav_time", "video_time",
                "category", "sub_category"};
        // SQLite reads "offset,count" in LIMIT. A getCount() of 24 gives "24,12", which skips the
        // 24 newest favourites and returns the next 12.
        Cursor cur = db.query(Table, columns, null, null, null, null, "fav_time DESC", data.getCount() + ",12");
        cur.moveToFirst();
        List<AFData> videoList = new ArrayList<AFData>();
        // An empty page leaves the cursor after the last row once moveToFirst runs, so the loop is
        // skipped and an empty list is returned.
        while (!cur.isAfterLast()) {
            AFVideoData item = new AFVideoData();
            item.setId(cur.getString(cur.getColumnIndex("id")));
            item.setVideoUrl(cur.getString(cur.getColumnIndex("video_url")));
            item.setTitle(cur.getString(cur.getColumnIndex("title")));
            item.setSource(cur.getString(cur.getColumnIndex("source")));
            item.setThumbUrl(cur.getString(cur.getColumnIndex("thumb_url")));
            item.setLikeNum(cur.getInt(cur.getColumnIndex("like_num")));
            item.setUnlikeNum(cur.getInt(cur.getColumnIndex("unlike_num")));
            item.setCommentNum(cur.getInt(cur.getColumnIndex("comment_num")));
            item.setShareNum(cur.getInt(cur.getColumnIndex("share_num")));
            item.setPlayNum(cur.getInt(cur.getColumnIndex("play_num")));
            item.setVideoTime(cur.getLong(cur.getColumnIndex("video_time")));
            item.setCategory(cur.getString(cur.getColumnIndex("category")));
            item.setSub_category(cur.getString(cur.getColumnIndex("sub_category")));
            videoList.add(item);
            AFLog.d(item.getTitle() + ":" + item.getOrder());
            cur.moveToNext();
        }
        cur.close();
        return videoList;
    }
}
