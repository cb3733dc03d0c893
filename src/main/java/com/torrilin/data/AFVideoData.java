/*
 * A plain holder with no logic: each field is read and written only through its getter and setter,
 * and the id comes from AFData. Numbers default to 0 and strings and lists to null until set.
 * keywords and length have getters but no setter here.
 */
package com.torrilin.data;

import com.torrilin.network.AFData;

import java.util.List;

/**
 * One video as the feeds, the local tables and the players see it. length is in seconds, videoTime is
 * the item's date from the server, loadTime/lastUpdateTime/downloadTime are epoch milliseconds (a
 * lastUpdateTime of 0 shows no "browsed here" hint), and a higher order sits higher in its feed.
 */
public class AFVideoData extends AFData
{
	/**
	 * The player's data source.
	 */
	private String videoUrl;
	/**
	 * Loaded into the player's thumbnail view.
	 */
	private String thumbUrl;
	private String shareUrl;
	private String url;
	private String title;
	/**
	 * The list setters store the caller's list object, so later changes to that list show here.
	 */
	private List<String> tags;
	private List<String> keywords;
	private List<String> images;
	private String source;
	private String category;
	/**
	 * The underscore carries into getSub_category and setSub_category.
	 */
	private String sub_category;
	private int type;
	/**
	 * Seconds; no setter is shown, so it stays 0 unless set by other means.
	 */
	private int length;
	private int likeNum;
	private int unlikeNum;
	private int playNum;
	private int commentNum;
	private int shareNum;
	private long videoTime;
	/**
	 * Epoch milliseconds, as is each of the other time fields except videoTime.
	 */
	private long loadTime;
	/**
	 * Higher values sit higher in a feed.
	 */
	private int order;
	/**
	 * 0 means the item shows no hint that it was browsed there.
	 */
	private long lastUpdateTime;
	/**
	 * 0 until a download id is set.
	 */
	private long downloadId;
	private String downloadDes;
	private int downloadState;
	private long downloadTime;

	public String getVideoUrl()
	{
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl)
	{
		this.videoUrl = videoUrl;
	}

	public String getThumbUrl()
	{
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl)
	{
		this.thumbUrl = thumbUrl;
	}

	public String getShareUrl()
	{
		return shareUrl;
	}

	public void setShareUrl(String shareUrl)
	{
		this.shareUrl = shareUrl;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public List<String> getTags()
	{
		return tags;
	}

	public void setTags(List<String> tags)
	{
		this.tags = tags;
	}

	/**
	 * Has no setter here, so it returns null unless the field is filled by other means.
	 */
	public List<String> getKeywords()
	{
		return keywords;
	}

	public List<String> getImages()
	{
		return images;
	}

	public void setImages(List<String> images)
	{
		this.images = images;
	}

	public String getSource()
	{
		return source;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public String getSub_category()
	{
		return sub_category;
	}

	public void setSub_category(String sub_category)
	{
		this.sub_category = sub_category;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * Seconds, as stored.
	 */
	public int getLength()
	{
		return length;
	}

	public int getLikeNum()
	{
		return likeNum;
	}

	public void setLikeNum(int likeNum)
	{
		this.likeNum = likeNum;
	}

	public int getUnlikeNum()
	{
		return unlikeNum;
	}

	public void setUnlikeNum(int unlikeNum)
	{
		this.unlikeNum = unlikeNum;
	}

	public int getPlayNum()
	{
		return playNum;
	}

	public void setPlayNum(int playNum)
	{
		this.playNum = playNum;
	}

	public int getCommentNum()
	{
		return commentNum;
	}

	public void setCommentNum(int commentNum)
	{
		this.commentNum = commentNum;
	}

	public int getShareNum()
	{
		return shareNum;
	}

	public void setShareNum(int shareNum)
	{
		this.shareNum = shareNum;
	}

	public long getVideoTime()
	{
		return videoTime;
	}

	public void setVideoTime(long videoTime)
	{
		this.videoTime = videoTime;
	}

	public long getLoadTime()
	{
		return loadTime;
	}

	public void setLoadTime(long loadTime)
	{
		this.loadTime = loadTime;
	}

	public int getOrder()
	{
		return order;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}

	public long getLastUpdateTime()
	{
		return lastUpdateTime;
	}

	/**
	 * Pass 0 to drop the hint that the item was browsed.
	 */
	public void setLastUpdateTime(long lastUpdateTime)
	{
		this.lastUpdateTime = lastUpdateTime;
	}

	public long getDownloadId()
	{
		return downloadId;
	}

	public void setDownloadId(long downloadId)
	{
		this.downloadId = downloadId;
	}

	public String getDownloadDes()
	{
		return downloadDes;
	}

	public void setDownloadDes(String downloadDes)
	{
		this.downloadDes = downloadDes;
	}

	public int getDownloadState()
	{
		return downloadState;
	}

	public void setDownloadState(int downloadState)
	{
		this.downloadState = downloadState;
	}

	public long getDownloadTime()
	{
		return downloadTime;
	}

	/**
	 * Epoch milliseconds.
	 */
	public void setDownloadTime(long downloadTime)
	{
		this.downloadTime = downloadTime;
	}
}
