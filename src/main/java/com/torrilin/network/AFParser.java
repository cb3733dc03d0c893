package com.torrilin.network;

/**
 * 用于描述AFJSONParser 、AFXMLParser的基类
 * */
public interface AFParser {

}
