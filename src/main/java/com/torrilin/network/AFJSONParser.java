/*
 * Base for JSON parsers that turn one JSONObject into AFData.
 */
package com.torrilin.network;

import org.json.JSONObject;

public abstract class AFJSONParser implements AFParser{
	
	protected AFData object;
	
	public abstract AFData parser(JSONObject jsonObj);
}
