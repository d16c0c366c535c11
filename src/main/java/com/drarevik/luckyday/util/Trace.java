/*
 * Thin wrappers over android.util.Log that drop every message while isDebug is false and skip null
 * messages. The one-argument forms log under TAG.
 */
package com.drarevik.luckyday.util;

import android.util.Log;

public  class Trace {
	public static final String TAG = "JINGCAI_LOG";
	public static final String CRASH_TAG = "Crash";
	public static String CACHE_TAG = "3_Cache";
	/**
	 * Public and mutable, so any caller can switch off all logging here at run time.
	 */
	public static boolean isDebug = true;

	/**
	 * The null check happens in the two-argument form this calls.
	 */
	public static void d(final String sMessage) {
		if (isDebug) {
			d(TAG, sMessage);
		}
	}

	public static void d(final String sTag, final String sMessage) {
		if (isDebug&& sMessage != null) {
			Log.d(sTag, sMessage);
		}
	}

	public static void w(final String sTag, final String sMessage) {
		if (isDebug&& sMessage != null) {
			Log.w(sTag, sMessage);
		}
	}

	public static void e(final String sMessage) {
		if (isDebug&& sMessage != null) {
		    e(TAG, sMessage);
        }

	}

	public static void e(final String sTag, final String sMessage) {
		if (isDebug && sMessage != null) {
			Log.e(sTag, sMessage);
		}
	}

    public static void i(String mMsg) {
        if (isDebug&&mMsg != null) {
            Log.i(TAG, mMsg);
        }
    }

    public static void i(String mTag, String mMsg) {
        if (isDebug&&mMsg != null) {
            Log.i(mTag, mMsg);
        }
    }

}
