/*
 * Holds SDK-wide state and the config request: initChannelConfig copies the channel settings from
 * a Bundle into a fresh ChannelConfig, and getConfig posts the game id to the config endpoint
 * through NetworkCenter and RxLoader, storing the answer and its time on success. getConfig needs
 * XYSdk.init to have run, which sets the context and game id the request uses and creates the
 * handler whose message 0 calls it.
 */
package com.xy.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.xy.common.XYSdk;
import com.xy.common.data.ChannelConfig;
import com.xy.common.data.XYConfig;
import com.xy.common.data.XYConfigJson;
import com.xy.common.network.NetworkCenter;
import com.xy.common.network.RxLoader;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;
import rx.Subscriber;

public class XYUtils {
    /// 消息 0：拉取 SDK 配置（XYSdk.init 创建）
    public static Handler sSDKTask;
    /**
     * Starts as an empty object, so reads before initChannelConfig see null fields rather than a
     * null reference.
     */
    public static ChannelConfig channelConfig = new ChannelConfig();

    /**
     * Form-encoded POST to "sdk/config" relative to the XY_API_URL base, parsed into XYConfigJson
     * by Gson.
     */
    public interface ConfigService {
        @FormUrlEncoded
        @POST("sdk/config")
        Observable<XYConfigJson> getConfig(@Field("gameid") String gameId, @Field("type") int type, @Field("extra") String extra);
    }

    /// 把 Application 传入的渠道配置存入 ChannelConfig
    public static void initChannelConfig(Bundle bundle) {
        ChannelConfig config = new ChannelConfig();
        config.gameId = bundle.getString("gameId");
        config.ginger = bundle.getString("ginger");
        config.channelId = bundle.getInt("channel_id");
        config.channelFlag = bundle.getString("channel_flag");
        config.exchangeRate = bundle.getInt("exchange_rate");
        config.platformFlag = bundle.getString("platform_flag");
        config.resourceId = bundle.getString("resource_id");
        config.bKey = bundle.getString("b_key");
        config.isXyPlat = bundle.getBoolean("is_xy_plat");
        config.gameFlag = bundle.getString("game_flag");
        config.uidFlag = bundle.getString("uid_flag");
        config.merchantName = bundle.getString("merchant_name");
        config.channelAppId = bundle.getString("channel_app_id");
        config.channelAppKey = bundle.getString("channel_app_key");
        config.channelAppSecret = bundle.getString("channel_app_secret");
        config.channelCpId = bundle.getString("channel_cp_id");
        config.publicKey = bundle.getString("public_key");
        // Keys must match the caller's exactly, including the mixed "cpCallback_url" and the
        // camelCase "gameId" and "ginger".
        config.cpCallbackUrl = bundle.getString("cpCallback_url");
        config.productUnit = bundle.getString("product_unit");
        config.gdtId = bundle.getString("gdt_id");
        config.gdtSec = bundle.getString("gdt_sec");
        // The old settings stay in place until every field of the new object is set.
        channelConfig = config;
    }

    /// 拉取 SDK 配置，成功后存入 XYSdk.config 并记下时间
    public static void getConfig(Activity activity, int type, String extra) {
        // The application context is captured so the subscriber does not hold the activity.
        final Context context = activity.getApplicationContext();
        RxLoader.asyncNetworkSubscribe(NetworkCenter.instance().createService(ConfigService.class)
                .getConfig(XYConfig.gameId, type, extra), new Subscriber<XYConfigJson>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failure is only logged: there is no retry, and the saved fetch time stays
                // unchanged.
                LogUtil.d("getConfig failed: " + e);
            }

            @Override
            public void onNext(XYConfigJson config) {
                // Runs on the IO thread, since RxLoader adds no observeOn.
                XYSdk.getInstance().config = config;
                PreferenceUtils.saveLastTimeOfSDKConfig(context, System.currentTimeMillis());
            }
        });
    }
}
