/*
 * Holds one AFApp for the whole process in a lazily created instance. After the first init, later
 * init calls are ignored. getApp returns null until init has run.
 */
package com.torrilin.app;

public class AFAppWrapper {
	private AFApp app;
	static AFAppWrapper instance = null;
	static boolean isInit = false;
	public static AFAppWrapper getInstance()
	{
		if(instance == null)
		{
			instance = new AFAppWrapper();
		}
		return instance;
	}
	public static void init(AFApp app_)
	{
		// Returns early only when both flags hold, so the first app passed in stays.
		if(isInit&&instance != null)
			return;
		if(instance == null)
		{
			instance = new AFAppWrapper();
		}
		instance.app = app_;
		isInit = true;
	}
	
	public AFApp getApp()
	{
		return this.app;
	}
	
}
