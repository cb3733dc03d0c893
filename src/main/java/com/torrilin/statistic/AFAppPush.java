package com.torrilin.statistic;

import com.torrilin.network.AFData;

/**
 * One app offered by the config's push list: its icon url, title, description, store url and id.
 */
public class AFAppPush extends AFData
{
	private String icon;
	private String desc;
	private String title;
	private String url;
	private String appId;

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getAppId()
	{
		return appId;
	}

	public void setAppId(String appId)
	{
		this.appId = appId;
	}
}
