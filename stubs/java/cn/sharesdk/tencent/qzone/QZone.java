/*
 * Stand-in for ShareSDK's QZone platform, which no registry serves: only its NAME, as
 * ShareSDK.getPlatform takes it.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
