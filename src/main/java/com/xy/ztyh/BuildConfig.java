package com.xy.ztyh;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.xy.ztyh";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "征途永恒_XY108_oldOfficialOrigin";
  public static final int VERSION_CODE = 81;
  public static final String VERSION_NAME = "1.0.2.92";
  public static final String FLAVOR_aar = "origin";
  public static final String FLAVOR_channel = "official";
  public static final String cAppId = "";
  public static final String cAppKey = "";
  public static final String cAppSecret = "";
  public static final String cCpId = "";
  public static final String cPublKey = "";
  public static final String channelFlag = "xy";
  public static final int channelId = 1;
  public static final String cpCallback_url = "";
  public static final int exchangeRate = 100;
  public static final String gameFlag = "zhengtu";
  public static final String gameId = "81";
  public static final String gdtId = "";
  public static final String gdtSec = "";
  public static final String ginger = "";
  public static final boolean isXYPlat = true;
  public static final String merchantName = "";
  public static final String platformFlag = "xy";
  public static final String product_unit = "文";
  public static final String resourceId = "";
  public static final String B_KEY = "bkey";
  public static final String FLAVOR_app = "征途永恒_XY108_old";
  public static final String uidFlag = "";
}
