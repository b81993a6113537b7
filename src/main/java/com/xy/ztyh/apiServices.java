/*
 * Retrofit service posting the activation log as a form; data goes out as given, while Retrofit
 * URL-encodes time and etype.
 */
package com.xy.ztyh;

import com.xy.common.data.XYCommonResp;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

public interface apiServices {

    /// 激活日志；data 已由调用方加密并做过 URL 编码
    @FormUrlEncoded
    @POST("active/log")
    Observable<XYCommonResp> activeLog(@Field("time") String time, @Field(value = "data", encoded = true) String data, @Field("etype") String etype);
}
