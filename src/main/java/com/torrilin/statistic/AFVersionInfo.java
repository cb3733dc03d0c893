/*
 * Describes an available app version: its id, version number and name, description text, download
 * link and whether an update exists. AFVersionInfoParser fills every field when the reply offers a
 * version, and otherwise sets only isUpdate, to false.
 */
package com.torrilin.statistic;

import com.torrilin.network.AFData;

public class AFVersionInfo extends AFData{

	private String mAppId;
	private String mVersionName;
	private float mVersion;
	private String mDesc;
	/**
	 * False on a newly constructed instance until setIsUpdate is called.
	 */
	private boolean isUpdate;
	private String downloadUrl;

	public AFVersionInfo() {
		super();
	}
	
	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String mAppId) {
		this.mAppId = mAppId;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public void setVersionName(String versionName) {
		this.mVersionName = versionName;
	}

	public float getVersion() {
		return mVersion;
	}

	public void setVersion(float mVersion) {
		this.mVersion = mVersion;
	}

	public String getDesc() {
		return mDesc;
	}

	public void setDesc(String mDesc) {
		this.mDesc = mDesc;
	}

	public void setIsUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
		
	}
	
	public boolean IsUpdate()
	{
		return this.isUpdate;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String donwloadUrl) {
		this.downloadUrl = donwloadUrl;
	}
}
