package com.torrilin.network;

/**
 * Base of every item parsed or listed; the id is a string as the servers and database hold it.
 */
public class AFData
{
	private String id;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}
}
