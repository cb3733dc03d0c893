/*
 * Queues video downloads with the platform DownloadManager, records each one as a row in the
 * video_download table, and updates that row's state when the system broadcasts that the download
 * has ended. startDownload picks how to get the file URL from the video's source: one source needs
 * a JSON request and another needs a redirect lookup, both on a background thread with the enqueue
 * posted back to the activity's UI thread; any other source is enqueued at once. doDownload
 * enqueues the request and stores the returned download id in the row, and onReceive later uses
 * that id to find the row again. load pages through the rows of one state, newest first.
 */
package com.torrilin.videonews.services;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.Toast;

import com.torrilin.app.AFAppWrapper;
import com.torrilin.data.AFVideoData;
import com.torrilin.network.AFData;
import com.torrilin.tools.AFLog;
import com.torrilin.tools.HttpUtils;
import com.torrilin.videonews.R;
import com.torrilin.videonews.data.StreamLoadData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Extends BroadcastReceiver so the object that writes the rows also handles the completion
 * broadcast; doDownload goes through getInstance, so the receiver is registered before the first
 * enqueue finishes.
 */
public class AppDownloadManager extends BroadcastReceiver {
    /**
     * Created lazily and held for the life of the process, so the receiver registration in
     * getInstance happens only once.
     */
    private static AppDownloadManager instance = null;
    /**
     * Must match the table created by DatabaseHelper's downloadSql, including its column names.
     */
    private static final String DownloadTable = "video_download";

    /**
     * Values stored in the download_state column; load filters on one of them, and onReceive picks
     * among the last three from the DownloadManager status.
     */
    public static final int DOWNLOAD_FAIL = -1;
    public static final int DOWNLOAD_PROCESSING = 0;
    public static final int DOWNLOAD_COMPLETE = 1;
    public static final int DOWNLOAD_DELAY = 2;

    /**
     * Returns the shared instance, registered once on the application context for
     * ACTION_DOWNLOAD_COMPLETE when it is made.
     */
    public static AppDownloadManager getInstance() {
        if (instance == null) {
            instance = new AppDownloadManager();
            AFAppWrapper.getInstance().getApp().registerReceiver(instance, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        return instance;
    }

    /**
     * Matches rows by download_id alone: downId 42 gives the filter "download_id=42". If no row
     * has that id, the update changes nothing and reports no error.
     */
    public void updateDownload(long downId, int state) {
        SQLiteDatabase db = DatabaseHelper.getInstance(AFAppWrapper.getInstance().getApp()).getWritableDatabase();
        String strFilter = "download_id=" + downId;
        ContentValues args = new ContentValues();
        args.put("download_state", state);
        db.update(DownloadTable, args, strFilter, null);
    }

    /**
     * Returns 1 when the row was inserted and 0 when the insert threw; because id is the table's
     * primary key, a second download of the same video id returns 0.
     */
    public int addToDownload(AFVideoData video, long downId, String desPath, long time) {
        return insert(video, downId, desPath, time);
    }

    private int insert(AFVideoData video, long downId, String desPath, long time) {
        SQLiteDatabase db = DatabaseHelper.getInstance(AFAppWrapper.getInstance().getApp()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", video.getId());
        values.put("video_url", video.getVideoUrl());
        values.put("thumb_url", video.getThumbUrl());
        values.put("title", video.getTitle());
        // Tags are joined with commas and no spaces: ["a","b"] gives "a,b", and a null list gives
        // an empty string. Keywords below are joined the same way.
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
        values.put("download_time", time);
        values.put("download_des", desPath);
        values.put("download_id", downId);
        // The row is written as DOWNLOAD_PROCESSING when the request is queued; onReceive
        // later overwrites it with the state DownloadManager reports.
        values.put("download_state", DOWNLOAD_PROCESSING);
        values.put("category", video.getCategory());
        values.put("sub_category", video.getSub_category());

        // insertOrThrow is used instead of insert so a constraint failure arrives as an exception
        // and can be turned into the 0 result.
        int result = 1;
        try {
            db.insertOrThrow(DownloadTable, null, values);
        } catch (SQLException se) {
            AFLog.e(se.getMessage());
            result = 0;
        }
        return result;
    }


    /**
     * Pages by download_time instead of an offset. With nothing loaded yet, it takes the 12 newest
     * rows in the given state; otherwise it takes only rows older than the last item already in
     * the list. Example: if the last loaded item has download_time 1000, the next page holds rows
     * with download_time < 1000.
     */
    public List<AFData> load(StreamLoadData data, int downloadState) {
        SQLiteDatabase db = DatabaseHelper.getInstance(AFAppWrapper.getInstance().getApp()).getWritableDatabase();
        String where = null;
        String []whereValue = null;
        if (data.getDatas().isEmpty()) {
            where = "download_state=?";
            whereValue = new String[]{String.valueOf(downloadState)};
        } else {
            where = "download_time<? AND download_state=?";
            // Assumes every entry already in the list is an AFVideoData, since the cursor point
            // comes from the last one's download time.
            AFVideoData last = (AFVideoData)data.getDatas().get(data.getDatas().size()-1);
            whereValue = new String[]{String.valueOf(last.getDownloadTime()), String.valueOf(downloadState)};
        }
        String []columns = new String [] {"id", "title", "video_url", "thumb_url", "tags", "keywords", "source", "length", "like_num", "unlike_num", "play_num", "comment_num", "share_num", "video_time", "download_id", "download_des", "download_state", "download_time", "category", "sub_category"};
        // Newest first with a limit of 12, matching the "older than the last item" condition
        // above, so each call continues where the previous page ended.
        Cursor cur = db.query(DownloadTable, columns, where, whereValue, null, null, "download_time DESC", "12");
        cur.moveToFirst();
        List<AFData> videoList = new ArrayList<AFData>();
        // An empty result leaves the cursor after the last row once moveToFirst runs, so the loop
        // is skipped and an empty list is returned.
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
            item.setDownloadDes(cur.getString(cur.getColumnIndex("download_des")));
            item.setDownloadId(cur.getLong(cur.getColumnIndex("download_id")));
            item.setDownloadTime(cur.getLong(cur.getColumnIndex("download_time")));
            item.setDownloadState(cur.getInt(cur.getColumnIndex("download_state")));
            item.setCategory(cur.getString(cur.getColumnIndex("category")));
            item.setSub_category(cur.getString(cur.getColumnIndex("sub_category")));
            videoList.add(item);
            AFLog.d(item.getTitle() + ":" + item.getOrder());
            cur.moveToNext();
        }
        cur.close();
        return videoList;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // The filter registered in getInstance already limits deliveries to this action; the check
        // keeps other intents from reaching the database code.
        if(intent.getAction().equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            DownloadManager dm = (DownloadManager) AFAppWrapper.getInstance().getApp().getSystemService(Context.DOWNLOAD_SERVICE);
            // Falls back to 0 when the extra is missing; the lookup then finds no record and no
            // row is updated.
            long dl_id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(dl_id);
            Cursor c = dm.query(query);
            // If DownloadManager has no record for the id, no state is written, but the toast
            // below is still shown because it sits outside this branch.
            if(c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = c.getInt(columnIndex);
                // Success marks the row complete and then rereads it by download id, so the video
                // handed to StreamManager is built from the stored row and not from the original
                // object.
                if(DownloadManager.STATUS_SUCCESSFUL == status) {
                    updateDownload(dl_id, DOWNLOAD_COMPLETE);
                    AFVideoData video = getVideoByDownloadId(dl_id);
                    StreamManager.getInstance().insertData("离线观看", video);
                } else if (DownloadManager.STATUS_PENDING == status) {
                    updateDownload(dl_id, DOWNLOAD_DELAY);
                } else {
                    /** 下载异常 */
                    updateDownload(dl_id, DOWNLOAD_FAIL);
                }
            }
            c.close();
            Toast.makeText(context, "下载完成", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the first row for the download id, or null when none matches. The column list leaves
     * out category and sub_category, so those fields stay unset on the returned video.
     */
    private AFVideoData getVideoByDownloadId(long downId) {
        SQLiteDatabase db = DatabaseHelper.getInstance(AFAppWrapper.getInstance().getApp()).getWritableDatabase();
        String where = " download_id=?";
        String []whereValue = new String[]{String.valueOf(downId)};
        String []columns = new String [] {"id", "title", "video_url", "thumb_url", "tags", "keywords", "source", "length", "like_num", "unlike_num", "play_num", "comment_num", "share_num", "video_time", "download_id", "download_des", "download_state", "download_time"};
        Cursor cur = db.query(DownloadTable, columns, where, whereValue, null, null, "download_time DESC", "12");
        AFVideoData video = null;
        cur.moveToFirst();
        if (!cur.isAfterLast()) {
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
            item.setDownloadDes(cur.getString(cur.getColumnIndex("download_des")));
            item.setDownloadId(cur.getLong(cur.getColumnIndex("download_id")));
            item.setDownloadTime(cur.getLong(cur.getColumnIndex("download_time")));
            item.setDownloadState(cur.getInt(cur.getColumnIndex("download_state")));
            video = item;
        }
        cur.close();
        return video;
    }

    /**
     * Always returns 0. For the two sources that need a lookup, the enqueue happens later on
     * another thread, and the real download id is stored in the row by doDownload.
     */
    public long startDownload(final Activity activity, final AFVideoData data) {
        if ("风行".equals(data.getSource())) {
            new Thread() {
                @Override
                public void run() {
                    // A null response, or a "return" field other than "succ", ends the thread with
                    // nothing queued and no message shown.
                    JSONObject obj = HttpUtils.request(data.getVideoUrl());
                    if (obj == null) {
                        return ;
                    }
                    String ret = obj.optString("return");
                    if (!"succ".equals(ret)) {
                        return ;
                    }
                    // The media URL is the first entry of "urls" inside the first entry of
                    // "playlist" in the response.
                    final String url = obj.optJSONArray("playlist").optJSONObject(0).optJSONArray("urls").optString(0);
                    // Network work stays on the background thread; the enqueue and the row insert
                    // go back to the activity's UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doDownload(data, url);
                        }
                    });
                }
            }.start();
        } else if ("凤凰网".equals(data.getSource())) {
            new Thread() {
                @Override
                public void run() {
                    String redirectUrl = null;
                    try {
                        // An IOException leaves redirectUrl null, which leads to the failure toast
                        // below instead of a download.
                        redirectUrl = HttpUtils.getRedirectUrl(data.getVideoUrl());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (redirectUrl != null) {
                        final String redUrl = redirectUrl;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doDownload(data, redUrl);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, R.string.fail_download, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }.start();
        } else {
            // Other sources are enqueued at once on the caller's thread, using the stored video
            // URL unchanged.
            doDownload(data, data.getVideoUrl());
        }
        return 0;
    }

    private void doDownload(AFVideoData data, String url) {
        DownloadManager dm = (DownloadManager) AFAppWrapper.getInstance().getApp().getSystemService(Context.DOWNLOAD_SERVICE);
        // The file name comes from the video id: with id "123" the file is "toutiaokuaibo_123.mp4"
        // inside the configured WallpaperDir. Two downloads of the same id share one destination
        // path.
        String downloadPath = AFAppWrapper.getInstance().getApp().getConf().WallpaperDir + File.separator + "toutiaokuaibo_" + data.getId() +".mp4";
        DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
        AFLog.d("download: " + data.getId() + "," + downloadPath);
        // setDestinationUri needs a file URI, so the scheme is put in front of the absolute path.
        down.setDestinationUri(Uri.parse("file://" + downloadPath));
        down.setTitle(" 快看头条视频:" + data.getTitle());
        // The id returned by enqueue is the key that links the later completion broadcast to this
        // video's row.
        long dl_id = dm.enqueue(down);
        // The insert time becomes download_time, which sets the order and the page boundaries used
        // by load.
        getInstance().addToDownload(data, dl_id, downloadPath, System.currentTimeMillis());
    }
}
