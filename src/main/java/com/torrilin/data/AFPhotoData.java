package com.torrilin.data;

/**
 * One image of the device's media store: its file path and its media id.
 */
public class AFPhotoData
{
	private String path;
	private String photoId;

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getPhotoId()
	{
		return photoId;
	}

	public void setPhotoId(String photoId)
	{
		this.photoId = photoId;
	}
}
