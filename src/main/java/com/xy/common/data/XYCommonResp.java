package com.xy.common.data;

/**
 * Answer of the platform API.
 */
public class XYCommonResp {
    public int code;
    public String msg;
}
