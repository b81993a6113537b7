package com.alvinex.zt;

import android.app.Application;

/**
 * The game's Application; GameApp extends it and adds the SDK start.
 */
public class KingLegendApplication extends Application {
}
