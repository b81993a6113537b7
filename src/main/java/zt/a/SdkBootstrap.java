/*
 * Singleton that keeps the application context, not the one passed in, so an Activity given to
 * init is not retained.
 */
package zt.a;

import android.content.Context;

public class SdkBootstrap {
    private static SdkBootstrap sInstance;
    private Context context;

    public static SdkBootstrap getInstance() {
        if (sInstance == null)
            sInstance = new SdkBootstrap();
        return sInstance;
    }

    /// 保存应用级 Context
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
