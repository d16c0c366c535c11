/*
 * Caches the screen density from the first context it is given. Later calls return that same value
 * whatever context they pass.
 */
package com.drarevik.luckyday.util.config;

import android.content.Context;

/**
 * 手机屏幕参数
 */
public class MobileConfig {

	private static MobileConfig sInstance;
	private float mDensity;

	private MobileConfig(Context context) {
		// Density is pixels per dp; for example, 1.5 means 10dp is 15px.
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	public static MobileConfig getMobileConfig(Context context) {
		if (sInstance == null) {
			sInstance = new MobileConfig(context);
		}
		return sInstance;
	}

	public float getDensity() {
		return mDensity;
	}
}
