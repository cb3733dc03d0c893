/*
 * Tests MediaUtils' photo, album, music and thumbnail queries against a ContentProvider registered
 * under the "media" authority. The provider is backed by an in-memory SQLite database. setUp adds
 * six image rows and creates their files under external storage, except gone.jpg, which has a row
 * but no file. The expectations show which queries skip rows whose files are missing and how each
 * result is ordered.
 */
package com.torrilin.tools;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.torrilin.data.AFAlbumData;
import com.torrilin.data.AFMusicData;
import com.torrilin.data.AFPhotoData;
import com.torrilin.videonews.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MediaUtilsTest extends AppTest {
	/** Stands in for the system's MediaStore provider: three tables, queried with the caller's SQL. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * In-memory database made in onCreate; the outer test closes it in tearDown through this
		 * private field, which nesting allows.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// Only the MediaStore columns MediaUtils reads and the tests fill are defined.
			db.execSQL("CREATE TABLE images(_id INTEGER PRIMARY KEY,_data TEXT,_size INTEGER,bucket_id TEXT,"
					+ "bucket_display_name TEXT,date_added INTEGER,date_modified INTEGER)");
			db.execSQL("CREATE TABLE audio(_id INTEGER PRIMARY KEY,_data TEXT,_display_name TEXT,date_added INTEGER)");
			db.execSQL("CREATE TABLE thumbnails(_id INTEGER PRIMARY KEY,image_id INTEGER,_data TEXT,kind INTEGER)");
			return true;
		}

		/**
		 * MediaStore URIs such as external/images/media, external/audio/media and
		 * external/images/thumbnails are told apart by the second path segment, then the third.
		 */
		private static String table(Uri uri) {
			List<String> path = uri.getPathSegments();
			return path.get(1).equals("audio") ? "audio" : path.get(2).equals("thumbnails") ? "thumbnails" : "images";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Selection, arguments and sort order pass straight to SQLite, so MediaUtils' own SQL
			// runs as written, with no grouping.
			return db.query(table(uri), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// insertOrThrow makes a duplicate _id or an unknown column fail the test at once.
			db.insertOrThrow(table(uri), null, values);
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private MediaProvider provider;
	private MediaUtils media;
	private final String sd = Environment.getExternalStorageDirectory().getPath();

	/** A media row for path (made on disk unless missing), added and modified at time. */
	private void add(Uri uri, int id, String path, boolean missing, int time, String bucket) throws Exception {
		// With missing set, the row is inserted but no file is created, so disk checks in
		// MediaUtils skip it.
		if (!missing) {
			new File(path).getParentFile().mkdirs();
			new File(path).createNewFile();
		}
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("_data", path);
		values.put("date_added", time);
		// A null bucket marks an audio row, which has a display name but no bucket columns. Those
		// columns don't exist in the audio table, so putting them would make the insert throw.
		if (bucket == null) {
			values.put("_display_name", new File(path).getName());
		} else {
			// The album id is the bucket name's hashCode, so the tests can compute expected album
			// ids.
			values.put("bucket_id", bucket.hashCode());
			values.put("bucket_display_name", bucket);
			values.put("date_modified", time);
		}
		provider.insert(uri, values);
	}

	@Before
	public void setUp() throws Exception {
		// Registering under "media", the authority of MediaStore URIs, makes the app's resolver
		// queries reach this provider.
		provider = Robolectric.setupContentProvider(MediaProvider.class, "media");
		media = MediaUtils.getInstance(RuntimeEnvironment.getApplication());
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		add(images, 1, sd + "/DCIM/Camera/a.jpg", false, 30, "Camera");
		add(images, 2, sd + "/DCIM/Camera/gone.jpg", true, 40, "Camera");
		add(images, 3, sd + "/DCIM/Camera/c.jpg", false, 10, "Camera");
		add(images, 4, sd + "/DCIM/Screenshots/s.png", false, 20, "Screenshots");
		add(images, 5, sd + "/Pictures/Weixin/w.jpg", false, 50, "Weixin");
		add(images, 6, sd + "/Download/DCIM.jpg", false, 60, "Download");
	}

	@After
	public void tearDown() {
		// Frees the database; setUp makes a fresh provider for each test.
		provider.db.close();
	}

	private static List<String> paths(List<AFPhotoData> photos) {
		List<String> rtn = new ArrayList<String>();
		for (AFPhotoData photo : photos) {
			rtn.add(photo.getPhotoId() + " " + photo.getPath().substring(photo.getPath().lastIndexOf('/') + 1));
		}
		return rtn;
	}

	@Test
	public void cameraPhotosAreDcimFilesOnDiskNewestFirst() {
		// DCIM files on disk, newest first: a.jpg (30), s.png (20), c.jpg (10). gone.jpg has no
		// file, w.jpg is outside DCIM, and Download/DCIM.jpg only has DCIM in its name.
		assertEquals(Arrays.asList("1 a.jpg", "4 s.png", "3 c.jpg"), paths(media.getCameraPhotos()));
	}

	@Test
	public void albumsCountTheirPhotosAndListThoseOnDisk() {
		Map<String, String> albums = new HashMap<String, String>();
		for (AFAlbumData album : media.getPhoneAlbums()) {
			albums.put(album.getTitle(), album.getAlbumId() + " " + album.getPhotoCount() + " " + album.getCoverPhoto().getPath());
		}
		// Four buckets: Camera, Screenshots, Weixin and Download.
		assertEquals(4, albums.size());
		// Camera counts 3, including gone.jpg, which is also its cover as the newest (40). Neither
		// the count nor the cover checks the disk, while getPhotosByAlbum lists only a.jpg and
		// c.jpg.
		assertEquals("Camera".hashCode() + " 3 " + sd + "/DCIM/Camera/gone.jpg", albums.get("Camera"));
		assertEquals("Weixin".hashCode() + " 1 " + sd + "/Pictures/Weixin/w.jpg", albums.get("Weixin"));
		assertEquals(Arrays.asList("1 a.jpg", "3 c.jpg"), paths(media.getPhotosByAlbum(String.valueOf("Camera".hashCode()))));
	}

	@Test
	public void musicOnDiskAndThumbnails() throws Exception {
		add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1, sd + "/Music/one.mp3", false, 5, null);
		add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 2, sd + "/Music/two.mp3", true, 6, null);
		add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 3, sd + "/Music/three.mp3", false, 7, null);
		List<String> music = new ArrayList<String>();
		for (AFMusicData song : media.getMusicData()) {
			music.add(song.getTitle() + " " + song.getPath());
		}
		// Audio comes back newest first (7, then 5), with two.mp3 left out for having no file; the
		// title is the display name.
		assertEquals(Arrays.asList("three.mp3 " + sd + "/Music/three.mp3", "one.mp3 " + sd + "/Music/one.mp3"), music);

		// Thumbnails: images 1 and 3 have MINI_KIND, image 4 only MICRO_KIND.
		int[][] thumbs = {{1, MediaStore.Images.Thumbnails.MINI_KIND}, {3, MediaStore.Images.Thumbnails.MINI_KIND},
				{4, MediaStore.Images.Thumbnails.MICRO_KIND}};
		for (int[] thumb : thumbs) {
			ContentValues values = new ContentValues();
			values.put("image_id", thumb[0]);
			values.put("_data", "/thumbs/" + thumb[0] + ".jpg");
			values.put("kind", thumb[1]);
			provider.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);
		}
		HashMap<String, String> found = media.getThumbnails(new ArrayList<String>(Arrays.asList("1", "4", "5")));
		// getThumbnails returns any kind, so image 4's micro thumbnail is found, while image 5,
		// which has none, is absent.
		assertEquals(2, found.size());
		assertEquals("/thumbs/1.jpg", found.get("1"));
		assertEquals("/thumbs/4.jpg", found.get("4"));
		assertEquals("/thumbs/3.jpg", media.getThumbnail("3"));
		// getThumbnail returns null for image 4, whose only thumbnail is micro, while image 3's
		// mini thumbnail is found.
		assertNull(media.getThumbnail("4"));
	}
}
