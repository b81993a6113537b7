/*
 * Serializable so XYSdk.login can put it into a Bundle with putSerializable.
 */
package com.xy.common.data;

import java.io.Serializable;

public class XYUserInfo implements Serializable {
    public String id;
    public String nickName;
    public String sex;
    public String token;
}
