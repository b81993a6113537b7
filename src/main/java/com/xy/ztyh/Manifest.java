/*
 * Holds the custom permission name strings declared for this package, grouped in the nested
 * permission class so code can refer to them as constants.
 */
package com.xy.ztyh;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.xy.ztyh.permission.C2D_MESSAGE";
    public static final String MESSAGE="com.xy.ztyh.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE="com.xy.ztyh.permission.MIPUSH_RECEIVE";
    public static final String RECEIVE="com.xy.ztyh.permission.sofire.RECEIVE";
    public static final String ztyh="getui.permission.GetuiService.com.xy.ztyh";
  }
}
