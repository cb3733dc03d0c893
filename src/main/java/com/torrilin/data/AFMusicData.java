package com.torrilin.data;

/**
 * One audio file of the device's media store: its file path and display name.
 */
public class AFMusicData
{
	private String path;
	private String title;

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
}
