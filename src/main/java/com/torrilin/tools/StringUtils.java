/*
 * Turns strings into MD5 hex names for files and builds temp and cache paths from them. The path
 * helpers put a directory read from the ConfigManager singleton in front of that name. VideoApp
 * initialises ConfigManager at startup.
 */
package com.torrilin.tools;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class StringUtils
{
	public static final int offset = 2;
	private static final String TAG = "StringUtils";
	
	/**
	 * A null url gives an empty name, so the path helpers return the directory followed by a bare
	 * separator.
	 */
	public static String getAFFileName(String url)
	{
		if (url == null)
		{
			return "";
		}
		else
		{
			return MD5(url);
		}
	}
	
	/**
	 * A null title falls back to the current time in milliseconds, so the name is not stable
	 * across calls.
	 */
	public static String getAFTitleName(String title)
	{
		String rtn;
		if (title == null)
		{
			rtn = "" + (new Date().getTime());
		}
		else
		{
			rtn = MD5(title);
		}
		return rtn;
	}

	public static String getAFTmpFilePath(String url)
	{
		return ConfigManager.GetInstance().GetTmpDir()+File.separator+getAFFileName(url);
	}
	
	public static String getAFFilePath(String url)
	{
		return ConfigManager.GetInstance().GetCacheDir()+File.separator+getAFFileName(url);
	}
	
	/**
	 * Returns an empty string if MD5 is unavailable. The input is encoded with the platform
	 * default charset.
	 */
	public static String MD5(String str)
    {
        String rtn = "";

        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            byte[] resultByte = messageDigest.digest(str.getBytes());
            // Signum 1 makes the 16-byte digest read as a positive number. The %032x format then
            // pads with leading zeros, so a digest starting with 0x00 still yields 32 hex digits.
            BigInteger number = new BigInteger(1, resultByte);
            rtn = String.format("%1$032x", number);
            return rtn;
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return rtn;

    }
	
}
