/*
 * Plain holder with no logic; initChannelConfig fills every field from a Bundle, so a key missing
 * there leaves a String null, an int 0 and the boolean false.
 */
package com.xy.common.data;

/**
 * Channel settings that the application hands to the SDK at start (XYUtils.initChannelConfig).
 */
public class ChannelConfig {
    public String gameId;
    public String ginger;
    public int channelId;
    public String channelFlag;
    public int exchangeRate;
    public String platformFlag;
    public String resourceId;
    public String bKey;
    public boolean isXyPlat;
    public String gameFlag;
    public String uidFlag;
    public String merchantName;
    public String channelAppId;
    public String channelAppKey;
    public String channelAppSecret;
    public String channelCpId;
    public String publicKey;
    public String cpCallbackUrl;
    public String productUnit;
    public String gdtId;
    public String gdtSec;
}
