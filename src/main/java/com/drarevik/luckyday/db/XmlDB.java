/*
 * Wraps one private SharedPreferences file behind a lazily created singleton. Typed getters fall
 * back to a caller's default, and each setter writes one key.
 */
package com.drarevik.luckyday.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地键值存储（SharedPreferences）
 */
public class XmlDB {

	private static final String PREFS_NAME = "luckyday";
	private static XmlDB sInstance;
	private SharedPreferences mPreferences;

	private XmlDB(Context context) {
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static XmlDB getInstance(Context context) {
		if (sInstance == null) {
			// Keeping the application context means the singleton never holds on to the activity
			// that first asked for it.
			sInstance = new XmlDB(context.getApplicationContext());
		}
		return sInstance;
	}

	public boolean getKeyBooleanValue(String key, boolean defValue) {
		// A key stored with another type makes SharedPreferences throw ClassCastException, so
		// isWeiboLogin, for one, must be read as a boolean.
		return mPreferences.getBoolean(key, defValue);
	}

	public int getKeyIntValue(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public String getKeyStringValue(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public String getKeyString(String key, String defValue) {
		return getKeyStringValue(key, defValue);
	}

	public void saveKey(String key, boolean value) {
		// commit writes synchronously on the calling thread; its success result is discarded.
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public void saveKey(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}
}
