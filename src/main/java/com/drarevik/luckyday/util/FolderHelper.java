/*
 * Creates the app's folders on external storage and reports whether that storage is mounted. It
 * works through one lazily created shared instance. createFolder stores the base path in the
 * shared Common.mPackagePath before making any folder.
 */
package com.drarevik.luckyday.util;

import android.os.Environment;

import com.drarevik.luckyday.constants.Common;

import java.io.File;

public class FolderHelper {

	/**
	 * These are subfolder names under the base path. Index 0 is what getImageFolder returns, which
	 * is a bare name rather than a full path.
	 */
	private String[] mFoldArray = new String[] {"img" };
	private static FolderHelper sInstance;

	public static FolderHelper getInstance() {
		if (sInstance == null) {
			sInstance = new FolderHelper();
		}
		return sInstance;
	}


	public boolean getSdcarStatus() {
		String mSdState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(mSdState)) {
			return true;
		}
		return false;
	}

	public String getImageFolder() {
		return mFoldArray[0];
	}

	public void createFolder() {
		try {
			Common.mPackagePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator + "com.drarevik.luckyday";
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) { // 创建SD卡路径
				File path = new File(Common.mPackagePath);
				if (!path.exists()) {
					path.mkdirs();
				}
			}
			// This loop runs whether or not the mounted check above passed.
			for (int i = 0; i < mFoldArray.length; i++) { // 创建文件夹目录
				File mFile = new File(Common.mPackagePath + File.separator
						+ mFoldArray[i]);
				if (!mFile.exists()) {
					mFile.mkdirs();
				}
			}
		} catch (Exception e) {
			Trace.e(e.getMessage());
		}

	}

}
