/*
 * Holds one process-wide static path, null until something assigns it.
 */
package com.drarevik.luckyday.constants;

public class Common {
	/** 应用在SD卡上的根目录，由 FolderHelper.createFolder 设置 */
	public static String mPackagePath;
}
