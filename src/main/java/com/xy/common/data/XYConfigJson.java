package com.xy.common.data;

/**
 * SDK config fetched by XYUtils.getConfig.
 */
public class XYConfigJson {
    public int code;
    public String msg;
}
