package com.torrilin.statistic;

import com.torrilin.network.AFData;

import java.util.ArrayList;

/**
 * The config's push list; the parser fills the list and sets totalNum to its size.
 */
public class AFAppPushWrap extends AFData
{
	private final ArrayList<AFAppPush> appPushList = new ArrayList<AFAppPush>();
	private int totalNum;

	public ArrayList<AFAppPush> getAppPushList()
	{
		return appPushList;
	}

	public int getTotalNum()
	{
		return totalNum;
	}

	public void setTotalNum(int totalNum)
	{
		this.totalNum = totalNum;
	}
}
