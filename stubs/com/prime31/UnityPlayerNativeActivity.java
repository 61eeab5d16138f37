package com.prime31;

import android.app.Activity;

/**
 * Stand-in for the game engine's activity, which is not rebuilt here: a plain Activity that
 * EgyxosActivity extends.
 */
public class UnityPlayerNativeActivity extends Activity {
}
