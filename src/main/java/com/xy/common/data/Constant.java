/*
 * Holds the current role as a static GameUser, null until assigned.
 */
package com.xy.common.data;

public class Constant {
    public static GameUser gameUser;
}
