/*
 * Stand-in for ShareSDK's Wechat platform, which no registry serves: only its NAME, as
 * ShareSDK.getPlatform takes it.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
