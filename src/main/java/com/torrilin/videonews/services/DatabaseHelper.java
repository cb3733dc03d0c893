/*
 * Opens one SQLite database named "database" at version 9, holding four video tables (history,
 * favorites, played and downloads). The tables share the video columns, and each adds its own time
 * or state columns. A fresh install runs onCreate, which creates all four in one transaction. An
 * install whose stored version is below 9 runs onUpgrade, which rebuilds each table from the same
 * CREATE strings and copies the old rows over, so both paths end with the same schema. Other
 * classes reach the database through getInstance.
 */
package com.torrilin.videonews.services;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file; raising it
     * calls onUpgrade with the stored value as oldVersion.
     */
    private static int DATABASE_VERSION = 9;
    /**
     * Every table uses a TEXT id as NOT NULL PRIMARY KEY, so a second insert with the same id
     * fails; the managers turn that into a 0 result.
     */
    private static String historySql = "CREATE TABLE video_history(id TEXT NOT NULL PRIMARY KEY,video_url TEXT,url TEXT," +
            "share_url TEXT,images TEXT,thumb_url TEXT,title TEXT,tags TEXT,keywords TEXT,source TEXT," +
            "length INTEGER,like_num INTEGER,unlike_num INTEGER,play_num INTEGER,comment_num INTEGER,share_num INTEGER," +
            "load_time TEXT,history_order INTEGER,category TEXT,sub_category TEXT,history_tag TEXT,video_time LONG DEFAULT 0 )";

    private static String favSql = "CREATE TABLE video_fav(id TEXT NOT NULL PRIMARY KEY,video_url TEXT,url TEXT," +
            "share_url TEXT,images TEXT,thumb_url TEXT,title TEXT,tags TEXT,keywords TEXT,source TEXT," +
            "length INTEGER,like_num INTEGER,unlike_num INTEGER,play_num INTEGER,comment_num INTEGER,share_num INTEGER," +
            "video_time LONG,category TEXT,sub_category TEXT,fav_time LONG)";

    private static String playedSql = "CREATE TABLE video_play_history(id TEXT NOT NULL PRIMARY KEY,video_url TEXT,url TEXT," +
            "share_url TEXT,images TEXT,thumb_url TEXT,title TEXT,tags TEXT,keywords TEXT,source TEXT," +
            "length INTEGER,like_num INTEGER,unlike_num INTEGER,play_num INTEGER,comment_num INTEGER,share_num INTEGER," +
            "video_time LONG,category TEXT,sub_category TEXT,play_time LONG)";

    /**
     * The download_id, download_des, download_state and download_time columns are the ones
     * AppDownloadManager writes and queries.
     */
    private static String downloadSql = "CREATE TABLE video_download(id TEXT NOT NULL PRIMARY KEY,video_url TEXT,url TEXT," +
            "share_url TEXT,images TEXT,thumb_url TEXT,title TEXT,tags TEXT,keywords TEXT,source TEXT," +
            "length INTEGER,like_num INTEGER,unlike_num INTEGER,play_num INTEGER,comment_num INTEGER,share_num INTEGER," +
            "video_time LONG,category TEXT,sub_category TEXT,download_id LONG,download_des TEXT,download_state INTEGER,download_time LONG)";

    /**
     * The context is used only on the first call; later calls return the existing helper whatever
     * context they pass.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context, "database");
        }
        return instance;
    }

    public DatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL(historySql);
            db.execSQL(favSql);
            db.execSQL(playedSql);
            db.execSQL(downloadSql);
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Log.e("Error", "Fail to create DB:" + ex);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any stored version below 9 takes the same full rebuild; upgrades that start at version 9
        // or later change nothing.
        if (oldVersion < 9) {
            changeIdType(db);
        }
     }

    private void changeIdType(SQLiteDatabase db) {
        // Each table goes through rename, create, copy and drop inside one transaction. An
        // exception from any statement is logged, and the whole rebuild is rolled back.
        try {
            db.beginTransaction();
            // Renaming first frees the original name, so the shared CREATE string can make the new
            // table under it before the rows are copied.
            db.execSQL("ALTER TABLE video_history RENAME TO video_history_old");
            db.execSQL(historySql);
            // The copy lists only columns the old table must already have; if one is missing the
            // statement throws, and the whole rebuild is undone. New columns left out here, such
            // as url, share_url and images, come out NULL.
            db.execSQL("INSERT INTO video_history(id,video_url,thumb_url,title,tags,keywords,source,length,like_num,unlike_num,play_num,comment_num,share_num,video_time,history_tag,category,sub_category,load_time,history_order) " +
                    "SELECT id,video_url,thumb_url,title,tags,keywords,source,length,like_num,unlike_num,play_num,comment_num,share_num,video_time,history_tag,category,sub_category,load_time,history_order " +
                    "FROM video_history_old;");
            db.execSQL("DROP TABLE video_history_old");
            db.execSQL("ALTER TABLE video_fav RENAME TO video_fav_old");
            db.execSQL(favSql);
            db.execSQL("INSERT INTO video_fav(id,video_url,thumb_url,title,tags,keywords,source,length,like_num,unlike_num,play_num,comment_num,share_num,video_time,category,sub_category,fav_time) " +
                    "SELECT id,video_url,thumb_url,title,tags,keywords,source,length,like_num,unlike_num,play_num,comment_num,share_num,video_time,category,sub_category,fav_time " +
                    "FROM video_fav_old;");
            db.execSQL("DROP TABLE video_fav_old");
            db.execSQL("ALTER TABLE video_play_history RENAME TO video_play_history_old");
            db.execSQL(playedSql);
            db.execSQL("INSERT INTO video_play_history(id,video_url,thumb_url,title,tags,keywords,source,length,like_num,unlike_num,play_num,comment_num,share_num,video_time,category,sub_category,play_time) " +
                    "SELECT id,video_url,thumb_url,title,tags,keywords,source,length,like_num,unlike_num,play_num,comment_num,share_num,video_time,category,sub_category,play_time " +
                    "FROM video_play_history_old;");
            db.execSQL("DROP TABLE video_play_history_old");
            // The download table is rebuilt last; the old rows keep their download_id, so later
            // completion broadcasts still find them.
            db.execSQL("ALTER TABLE video_download RENAME TO video_download_old");
            db.execSQL(downloadSql);
            db.execSQL("INSERT INTO video_download(id,video_url,thumb_url,title,tags,keywords,source,length,like_num,unlike_num,play_num,comment_num,share_num,video_time,category,sub_category,download_id,download_des,download_state,download_time) " +
                    "SELECT id,video_url,thumb_url,title,tags,keywords,source,length,like_num,unlike_num,play_num,comment_num,share_num,video_time,category,sub_category,download_id,download_des,download_state,download_time " +
                    "FROM video_download_old;");
            db.execSQL("DROP TABLE video_download_old");
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("Error", "Fail to create DB:" + ex);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds category and sub_category to each of the four tables. Each table has its own try block,
     * so a failure on one table, such as a column that already exists, is logged and the others
     * are still altered. No transaction is used, so each ALTER that succeeds stays in place.
     */
    private void addCategory(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE video_history ADD COLUMN category");
            db.execSQL("ALTER TABLE video_history ADD COLUMN sub_category");
        } catch (SQLException ex) {
            Log.e("Error", "Fail to create DB:" + ex.getMessage());
        }
        try {
            db.execSQL("ALTER TABLE video_fav ADD COLUMN category TEXT");
            db.execSQL("ALTER TABLE video_fav ADD COLUMN sub_category TEXT");
        } catch (SQLException ex) {
            Log.e("Error", "Fail to create DB:" + ex.getMessage());
        }
        try {
            db.execSQL("ALTER TABLE video_play_history ADD COLUMN category TEXT");
            db.execSQL("ALTER TABLE video_play_history ADD COLUMN sub_category TEXT");
        } catch (SQLException ex) {
            Log.e("Error", "Fail to create DB:" + ex.getMessage());
        }
        try {
            db.execSQL("ALTER TABLE video_download ADD COLUMN category TEXT");
            db.execSQL("ALTER TABLE video_download ADD COLUMN sub_category TEXT");
        } catch (SQLException ex) {
            Log.e("Error", "Fail to create DB:" + ex.getMessage());
        }
    }
}
