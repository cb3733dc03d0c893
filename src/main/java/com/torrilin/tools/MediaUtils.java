/*
 * Reads images, albums, audio and thumbnails from the Android MediaStore content provider. One
 * shared instance keeps the Context given on its first getInstance call. Each query method runs a
 * ContentResolver query, reads columns by their position in its projection array, and turns rows
 * into the app's data objects. Photo and music lists skip rows whose file no longer exists on
 * disk, and each cursor is closed before returning.
 */
package com.torrilin.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;

import com.torrilin.data.AFAlbumData;
import com.torrilin.data.AFMusicData;
import com.torrilin.data.AFPhotoData;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaUtils
{
	private static MediaUtils instance;
	private Context context;

	/**
	 * Later calls ignore their argument; the Context from the first call is used for the life of
	 * the instance.
	 */
	public static MediaUtils getInstance(Context c)
	{
		if(instance == null)
		{
			instance = new MediaUtils();
			instance.context = c;
		}
		return instance;
	}
	
	/**
	 * Returns images whose path contains a "/DCIM/" folder, newest first by date added; the SQL
	 * LIKE wildcards on both sides match any prefix and file name.
	 */
	public ArrayList<AFPhotoData> getCameraPhotos()
	{
		ArrayList<AFPhotoData> lists = new ArrayList<AFPhotoData>();
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[]
		{ MediaStore.Images.ImageColumns.DATA, Images.ImageColumns._ID, Images.Media.SIZE };
		String[] args = new String[]
		{ "%/DCIM/%" };
		Cursor cur = cr.query(Images.Media.EXTERNAL_CONTENT_URI, projection, Images.ImageColumns.DATA + " like ?", args,
						Images.ImageColumns.DATE_ADDED + "  DESC");
		if (cur.moveToFirst())
		{
			do
			{
				// Column 0 is DATA (the file path) and column 1 the _ID, following the projection
				// order.
				String path = cur.getString(0);
				if(FileUtils.isFileExist(path))
				{
					AFPhotoData data = new AFPhotoData();
					data.setPath(path);
					data.setPhotoId(cur.getString(1));
					lists.add(data);
				}
			} while (cur.moveToNext());
		}
		cur.close();
		return lists;
	}
	
	/**
	 * Filters on the MediaStore bucket id, i.e. the folder grouping that getPhoneAlbums returns as
	 * album ids, newest first.
	 */
	public ArrayList<AFPhotoData> getPhotosByAlbum(String bucketId)
	{
		ArrayList<AFPhotoData> lists = new ArrayList<AFPhotoData>();
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[]
		{ Images.Media.DATA, Images.Media._ID };
		String[] args = new String[]
		{ bucketId };
		Cursor cur = cr.query(Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_id = ?", args,
						Images.ImageColumns.DATE_ADDED + "  DESC");

		
		if (cur.moveToFirst())
		{
			ArrayList<String> idSets = new ArrayList<String>();
			do
			{
				String path = cur.getString(0);
				if(FileUtils.isFileExist(path))
				{
					AFPhotoData data = new AFPhotoData();
					data.setPath(path);
					data.setPhotoId(cur.getString(1));
					lists.add(data);
					idSets.add(data.getPhotoId());
				}
			} while (cur.moveToNext());
		}
		cur.close();
		return lists;
	}

	/**
	 * Groups every image by bucket id. Rows arrive newest-modified first, so the first row seen
	 * for a bucket supplies its title and cover, and each later row only adds 1 to that album's
	 * photo count.
	 */
	public ArrayList<AFAlbumData> getPhoneAlbums()
	{
		HashMap<String, AFAlbumData> albums = new HashMap<String, AFAlbumData>();
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[]
		{ Images.Media.BUCKET_ID, Images.Media.BUCKET_DISPLAY_NAME, Images.Media.DATA };
		Cursor cur = cr.query(Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, Images.Media.DATE_MODIFIED
						+ "  DESC");

		if (cur.moveToFirst())
		{
			do
			{
				String bucketId = cur.getString(0);
				String bucketName = cur.getString(1);
				String coverPath = cur.getString(2);
				AFAlbumData data = new AFAlbumData();
				data.setAlbumId(bucketId);
				AFPhotoData coverPhoto = new AFPhotoData();
				coverPhoto.setPath(coverPath);
				data.setCoverPhoto(coverPhoto);
				data.setTitle(bucketName);
				if(albums.containsKey(bucketId))
				{
					albums.get(bucketId).incrementPhoto(1);
				}else
				{
					albums.put(bucketId, data);
				}
				
			} while (cur.moveToNext());
		}
		cur.close();
		// The list follows HashMap iteration order, not date order.
		return new ArrayList<AFAlbumData>(albums.values());
	}

	/**
	 * Uses DISPLAY_NAME (the file name) as the track title; files missing on disk are skipped.
	 */
	public ArrayList<AFMusicData> getMusicData()
	{
		ArrayList<AFMusicData> lists = new ArrayList<AFMusicData>();
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[]
		{ Media.DATA, Files.FileColumns.DISPLAY_NAME };

		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, projection, null, null, Audio.Media.DATE_ADDED + "  DESC");

		if (cur.moveToFirst())
		{
			do
			{
				String path = cur.getString(0);
				String title = cur.getString(1);
				if(FileUtils.isFileExist(path))
				{
					AFMusicData data = new AFMusicData();
					data.setPath(path);
					data.setTitle(title);
					lists.add(data);
				}
				
			} while (cur.moveToNext());
		}
		cur.close();
		return lists;
	}
	
	/**
	 * Maps image id to thumbnail path. For three ids the selection becomes "image_id in (?,?,?)"
	 * with the ids as bound arguments; ids without a stored thumbnail are simply absent from the
	 * map.
	 */
	public HashMap<String, String> getThumbnails(ArrayList<String> images)
	{
		HashMap<String, String> rtn = new HashMap<String, String>();
		StringBuffer buf = new StringBuffer();
		ArrayList<String> newImgs = new ArrayList<String>();
		// Only the first 800 ids go into the query's placeholder list
		for(int i = 0;i<(images.size() < 800 ? images.size() : 800);i ++)
		{
			if(buf.length() != 0)
			{
				buf.append(",");
			}
			buf.append("?");
			newImgs.add(images.get(i));
		}
		String[] projection = new String[]
				{ Thumbnails.IMAGE_ID,
				Thumbnails.DATA };
		ContentResolver cr = context.getContentResolver();
		 Cursor cursor = cr.query(
				 Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, 
				 Thumbnails.IMAGE_ID + " in (" + buf.toString() + ")",
				 newImgs.toArray(new String[0]), null);
		if (cursor.moveToFirst())
		{
			do
			{
				rtn.put(cursor.getString(0), cursor.getString(1));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return rtn;
	}
	
	/**
	 * Looks up the mini thumbnail of one image and returns its path, or null when none is stored.
	 * A non-numeric id makes Long.parseLong throw NumberFormatException.
	 */
	public String getThumbnail(String imageId)
	{
		String[] projection = new String[]
				{ Thumbnails.IMAGE_ID,
				Thumbnails.DATA };
		String rtn = null;
		Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(
                context.getContentResolver(), Long.parseLong(imageId),
                MediaStore.Images.Thumbnails.MINI_KIND, projection);
		if (cursor.moveToFirst())
		{
			rtn = cursor.getString(1);
		}
		cursor.close();
		return rtn;
	}
}
