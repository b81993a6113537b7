/*
 * Builds one Retrofit client on first use, with an RxJava call adapter so service methods can
 * return Observable and a Gson converter for the bodies.
 */
package com.xy.common.network;

import android.content.pm.PackageManager;

import com.xy.common.XYSdk;
import com.xy.common.util.MetaUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the platform API; the base URL is the manifest setting XY_API_URL.
 */
public class NetworkCenter {
    private static NetworkCenter sInstance;
    private final Retrofit retrofit;

    private NetworkCenter(String baseUrl) {
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static synchronized NetworkCenter instance() {
        if (sInstance == null) {
            try {
                // Needs XYSdk.init to have set the context first; Retrofit requires the base URL
                // to end with "/".
                sInstance = new NetworkCenter(MetaUtils.getMetaData(XYSdk.getInstance().context, "XY_API_URL"));
            } catch (PackageManager.NameNotFoundException e) {
                // A failed package lookup becomes an unchecked exception, so callers need not
                // catch it.
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }
}
