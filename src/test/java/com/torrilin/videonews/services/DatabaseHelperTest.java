/*
 * Builds a version 8 database file by hand, with integer ids and the columns in TABLES, then opens
 * it through DatabaseHelper so the upgrade to version 9 runs. It checks that each row keeps every
 * value and that id now has SQLite type text. It finally checks that FavoriteManager loads the
 * migrated favourites.
 */
package com.torrilin.videonews.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrilin.data.AFVideoData;
import com.torrilin.network.AFData;
import com.torrilin.videonews.AppTest;
import com.torrilin.videonews.data.StreamLoadData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class DatabaseHelperTest extends AppTest {
	/**
	 * These columns are shared by all four tables; the trailing comma lets each table append its
	 * own columns.
	 */
	private static final String COMMON = "video_url,thumb_url,title,tags,keywords,source,length,like_num,unlike_num,play_num,"
			+ "comment_num,share_num,video_time,";
	/** Each table with the columns version 8 had (those changeIdType copies). */
	private static final String[][] TABLES = {
			{"video_history", COMMON + "history_tag,category,sub_category,load_time,history_order"},
			{"video_fav", COMMON + "category,sub_category,fav_time"},
			{"video_play_history", COMMON + "category,sub_category,play_time"},
			{"video_download", COMMON + "category,sub_category,download_id,download_des,download_state,download_time"}};

	/**
	 * Picks INTEGER for lengths, counts, times, history_order and the download numbers, but TEXT
	 * for load_time: like_num is INTEGER, while title and load_time are TEXT.
	 */
	private static boolean numeric(String column) {
		return column.matches("length|.*_num|.*_time|history_order|download_id|download_state") && !column.equals("load_time");
	}

	@Test
	public void version8DatabaseOpensWithRowsKeptAndTextIds() throws Exception {
		// This is the file DatabaseHelper opens, as the version 9 assertion below shows, so the
		// hand-made tables are the ones upgraded.
		File file = RuntimeEnvironment.getApplication().getDatabasePath("database");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		for (String[] table : TABLES) {
			StringBuilder create = new StringBuilder("CREATE TABLE " + table[0] + "(id INTEGER NOT NULL PRIMARY KEY");
			for (String column : table[1].split(",")) {
				create.append(',').append(column).append(numeric(column) ? " INTEGER" : " TEXT");
			}
			old.execSQL(create + ")");
			for (int id = 101; id <= 102; id++) {
				ContentValues values = new ContentValues();
				values.put("id", id);
				for (String column : table[1].split(",")) {
					if (numeric(column)) {
						// The value encodes the id and the column name's length: like_num in row
						// 101 is 101*1000+8=101008, so a value moved to another column is caught.
						values.put(column, id * 1000 + column.length());
					} else {
						// Text values are the column name and the id, such as "title 101".
						values.put(column, column + " " + id);
					}
				}
				old.insertOrThrow(table[0], null, values);
			}
		}
		// Version 8 below DatabaseHelper's version 9 makes opening run the upgrade.
		old.setVersion(8);
		old.close();

		SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		assertEquals(9, db.getVersion());
		for (String[] table : TABLES) {
			// typeof(id) reports SQLite's storage class, which must be text after the upgrade;
			// getString reads every column whatever its type.
			Cursor cur = db.rawQuery("SELECT typeof(id),id," + table[1] + " FROM " + table[0] + " WHERE id IN (?,?) ORDER BY id",
					new String[]{"101", "102"});
			assertEquals(table[0], 2, cur.getCount());
			for (int id = 101; cur.moveToNext(); id++) {
				assertEquals("text", cur.getString(0));
				assertEquals(String.valueOf(id), cur.getString(1));
				String[] columns = table[1].split(",");
				for (int i = 0; i < columns.length; i++) {
					String want = numeric(columns[i]) ? String.valueOf(id * 1000 + columns[i].length()) : columns[i] + " " + id;
					assertEquals(table[0] + "." + columns[i], want, cur.getString(i + 2));
				}
			}
			cur.close();
		}
		// 102 comes first, which has both the larger id and the larger fav_time (102008 against
		// 101008).
		List<AFData> favs = FavoriteManager.getInstance().load(new StreamLoadData());
		assertEquals("102 title 102", favs.get(0).getId() + " " + ((AFVideoData) favs.get(0)).getTitle());
		assertEquals("101", favs.get(1).getId());
	}
}
