package com.torrilin.data;

/**
 * One media bucket: its id, name, cover photo and photo count. A new album counts its cover, so the
 * count starts at 1.
 */
public class AFAlbumData
{
	private String albumId;
	private String title;
	private AFPhotoData coverPhoto;
	private int photoCount = 1;

	public String getAlbumId()
	{
		return albumId;
	}

	public void setAlbumId(String albumId)
	{
		this.albumId = albumId;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public AFPhotoData getCoverPhoto()
	{
		return coverPhoto;
	}

	public void setCoverPhoto(AFPhotoData coverPhoto)
	{
		this.coverPhoto = coverPhoto;
	}

	public int getPhotoCount()
	{
		return photoCount;
	}

	public void incrementPhoto(int n)
	{
		photoCount += n;
	}
}
