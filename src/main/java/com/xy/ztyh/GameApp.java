/*
 * Application subclass that first lets the parent application finish its own startup. It then
 * copies the build-time configuration constants into a Bundle, using the key names the XY SDK
 * reads, and passes that Bundle to the SDK's application-level initialization.
 */
package com.xy.ztyh;

import android.os.Bundle;

import com.alvinex.zt.KingLegendApplication;
import com.xy.common.XYSdk;

public class GameApp extends KingLegendApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Bundle bundle = new Bundle();
        bundle.putString("gameId", BuildConfig.gameId);
        bundle.putString("ginger", BuildConfig.ginger);
        bundle.putInt("channel_id", BuildConfig.channelId);
        bundle.putString("channel_flag", BuildConfig.channelFlag);
        bundle.putInt("exchange_rate", BuildConfig.exchangeRate);
        bundle.putString("platform_flag", BuildConfig.platformFlag);
        bundle.putString("resource_id", BuildConfig.resourceId);
        bundle.putString("b_key", BuildConfig.B_KEY);
        bundle.putBoolean("is_xy_plat", BuildConfig.isXYPlat);
        bundle.putString("game_flag", BuildConfig.gameFlag);
        bundle.putString("uid_flag", BuildConfig.uidFlag);
        bundle.putString("merchant_name", BuildConfig.merchantName);
        bundle.putString("channel_app_id", BuildConfig.cAppId);
        bundle.putString("channel_app_key", BuildConfig.cAppKey);
        bundle.putString("channel_app_secret", BuildConfig.cAppSecret);
        bundle.putString("channel_cp_id", BuildConfig.cCpId);
        bundle.putString("public_key", BuildConfig.cPublKey);
        bundle.putString("cpCallback_url", BuildConfig.cpCallback_url);
        bundle.putString("product_unit", BuildConfig.product_unit);  //配置元宝单位
        //广点通渠道配置
        //广点通appId
        bundle.putString("gdt_id", BuildConfig.gdtId);
        //广点通appSecret
        bundle.putString("gdt_sec", BuildConfig.gdtSec);
        // Runs last so the SDK receives the fully populated Bundle. The later activity-level init
        // in MainActivity sends only gameId and ginger, so keys such as channel, exchange rate and
        // product unit reach the SDK only through this call.
        XYSdk.getInstance().initApplication(this, false, bundle, null);
    }
}
