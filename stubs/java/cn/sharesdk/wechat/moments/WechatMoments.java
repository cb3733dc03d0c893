/*
 * Stand-in for ShareSDK's WechatMoments platform, which no registry serves: only its NAME, as
 * ShareSDK.getPlatform takes it.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
