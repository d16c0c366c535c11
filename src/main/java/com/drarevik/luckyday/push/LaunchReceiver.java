/*
 * Calls HttpPushService.actionStart on every broadcast it receives, ignoring the intent's action
 * and extras.
 */
package com.drarevik.luckyday.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives HttpPushService.launchService's broadcast and starts the service with its alarm.
 */
public class LaunchReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		HttpPushService.actionStart(context);
	}
}
