package com.unity3d.player;

import android.app.Activity;

/**
 * STAND-IN for the Unity engine's player activity (the engine is not rebuilt): a plain Activity.
 */
public class UnityPlayerActivity extends Activity {
}
