/*
 * Opens the system package installer on an APK file path, optionally closing the calling activity,
 * and checks whether a package has a data folder.
 */
package com.drarevik.luckyday.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class LaunchApp {
	final public static int NOTINSTALL = 0;
	final public static int INSTALLED = 1;
	final public static int OLDVERSION = 2;

	public static void installApp(String uriString, Activity activity,
			boolean closeActivity) {
		Uri uri = Uri.fromFile(new File(uriString));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri,
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
		if (closeActivity) {
			activity.finish();
		}
	}

	 /**
	  * Returns true when /data/data/<pkg> exists, so the result depends on that path being visible
	  * to this app.
	  */
	 public boolean isInstallApp(String pkg){
		  return new File("/data/data/" + pkg).exists() ;
		 } 

}
