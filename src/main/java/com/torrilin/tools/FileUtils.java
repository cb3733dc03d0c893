package com.torrilin.tools;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers on external storage. A null or missing path is not an error: the checks answer
 * false or 0 and the clean-ups do nothing.
 */
public class FileUtils
{
	/**
	 * External storage root, ending in a separator.
	 */
	public static String getSDPATH()
	{
		return Environment.getExternalStorageDirectory().getPath() + File.separator;
	}

	public File createSDDir(String dirName)
	{
		File dir = new File(dirName);
		dir.mkdirs();
		return dir;
	}

	public static boolean isFileExist(String path)
	{
		return path != null && new File(path).exists();
	}

	/**
	 * Deletes everything inside the folder, keeping the folder itself.
	 */
	public static void delAllFile(String path)
	{
		File[] files = path == null ? null : new File(path).listFiles();
		if (files == null)
		{
			return;
		}
		for (File f : files)
		{
			if (f.isDirectory())
			{
				delAllFile(f.getPath());
			}
			f.delete();
		}
	}

	/**
	 * Bytes of the files under dir, at any depth, last modified at or before time (ms).
	 */
	public static int getDirSize(String dir, long time)
	{
		File[] files = dir == null ? null : new File(dir).listFiles();
		int size = 0;
		if (files == null)
		{
			return size;
		}
		for (File f : files)
		{
			if (f.isDirectory())
			{
				size += getDirSize(f.getPath(), time);
			}
			else if (f.lastModified() <= time)
			{
				size += f.length();
			}
		}
		return size;
	}

	/**
	 * Writes the bitmap as PNG; false when the file cannot be written.
	 */
	public static boolean saveBitmap2SD(Bitmap bmp, String path)
	{
		try (FileOutputStream out = new FileOutputStream(path))
		{
			return bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (IOException e)
		{
			AFLog.e("fail to save bitmap " + path + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Copies one file; false, copying nothing, when the source is missing or when the target
	 * exists and overwrite is false. A failed read or write throws.
	 */
	public static boolean copyFile(String from, String to, boolean overwrite) throws IOException
	{
		if (!isFileExist(from) || (!overwrite && isFileExist(to)))
		{
			return false;
		}
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to))
		{
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
			{
				out.write(buf, 0, n);
			}
		}
		return true;
	}
}
