/*
 * Service root, which the videonews.recRoot system property can override, and the API version.
 */
package com.torrilin.recommend.services;

public class RecConstants
{
    public static final String kRootUrl = System.getProperty("videonews.recRoot", "https://recommend.example");
    public static final float kVersion = 1.0f;

}
