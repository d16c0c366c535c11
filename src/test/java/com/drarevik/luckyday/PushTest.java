/*
 * Tests the HTTP push service. The launch schedules a repeating alarm, and each firing asks the
 * app to start the service. runStartedServices runs every requested start as its own create, start
 * and destroy, and posted reads the service's notification by its id. On one day the first run at
 * eight posts the news of today's prizes, a later run posts the wins once, and a run before the
 * next push time makes no request. The last test covers the in-screen notification, which its
 * screen cancels when it resumes.
 */
package com.drarevik.luckyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drarevik.luckyday.activities.HomeActivity;
import com.drarevik.luckyday.activities.SplashActivity;
import com.drarevik.luckyday.push.HttpPushService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Push. The push package runs on Robolectric's clock (instrumented), which starts at 08:00 Asia/Shanghai
 * (epoch + 100 ms); ShadowSystemClock moves it on.
 */
@Config(instrumentedPackages = "com.drarevik.luckyday.push")
public class PushTest extends AppTest {

	@Test
	public void launchBroadcastStartsThePushThatTellsOfTodayAt8ThenOfWinsOnce() throws Exception {
		storeLogin("1", "13800000001", "123456");
		launch();
		next(HomeActivity.class);
		// 3 * 60 * 1000 ms gives a three-minute repeat.
		assertEquals(3 * 60 * 1000L, alarms().peekNextScheduledAlarm().interval);
		assertTrue(runStartedServices() > 0);
		// The first run at 08:00 tells of today's new prizes.
		assertEquals("今日新奖品上线：幸运咖啡馆·拿铁咖啡券、幸运KTV·KTV欢唱三小时、幸运商场·购物卡100元、幸运商场·精美雨伞",
				posted().extras.getString(Notification.EXTRA_TEXT));
		// the push logs in over https, and off the main thread
		assertTrue(opened.toString(), opened.contains("https://www.lottery-app.example/user/login"));
		for (String url : opened) {
			// The check treats a recorded URL that starts with "main " as a request made on the
			// main thread.
			assertFalse(url, url.startsWith("main "));
		}

		// the next alarm, still at 08, asks for the wins, not for the news again
		ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
		fireAlarm();
		// Exactly one start followed the alarm.
		assertEquals(1, runStartedServices());
		Notification won = posted();
		assertEquals("幸运彩", won.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app().getString(R.string.win_prize), won.extras.getString(Notification.EXTRA_TEXT));

		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		fireAlarm();
		runStartedServices();
		// An hour later the same notification object is still posted, so the wins are not posted
		// again.
		assertSame(won, posted());
		// a start before the next push time asks for nothing
		opened.clear();
		// The clock has not moved since the last run, so this run is before the next push time.
		fireAlarm();
		runStartedServices();
		assertFalse(opened.toString(), opened.toString().contains("www.lottery-app.example"));

		won.contentIntent.send();
		// The notification's intent opens the splash screen.
		next(SplashActivity.class);
	}

	@Test
	public void pushPostsNothingWithoutLoginAndLogsInWithStoredWeiboKeys() throws Exception {
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		// One start is waiting even without a launch. With no stored login, nothing is posted.
		assertEquals(1, runStartedServices());
		assertNull(posted());
		// as Account's log off leaves them
		prefs().saveKey("id", "");
		prefs().saveKey("mobile", "13800000001");
		prefs().saveKey("password", "123456");
		ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
		fireAlarm();
		runStartedServices();
		// A mobile number and password stored with an empty id do not lead to a post.
		assertNull(posted());
		prefs().saveKey("isWeiboLogin", true);
		prefs().saveKey("loginWeiboName", "LuckyStar");
		prefs().saveKey("loginWeiboUid", "1000000003");
		// The clock moves another three minutes so the push time comes around again.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
		fireAlarm();
		runStartedServices();
		assertEquals(app().getString(R.string.win_prize), posted().extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void screenNotificationReturnsToItsScreenAndGoesWhenItResumes() throws Exception {
		prefs().saveKey("firstGuide", false);
		launch();
		HomeActivity home = next(HomeActivity.class);
		home.showNotification("幸运彩", "开奖啦");
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		Notification n = notifications.getNotification(R.string.NOTIFY);
		assertEquals("开奖啦", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(HomeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Going through the whole lifecycle back to resume cancels the screen's notification.
		controller(home).pause().stop().restart().start().resume();
		assertNull(notifications.getNotification(R.string.NOTIFY));
	}



	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** The service's repeating alarm goes off. */
	private void fireAlarm() {
		// The next scheduled alarm is the service's repeating one.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
	}

	private Notification posted() {
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		// This returns null when the service has posted nothing.
		return notifications.getNotification(HttpPushService.HTTP_PUSH_NOTIFICATION_ID);
	}

	/** Runs the service once for each start the app asked for, as Android would, and says how many. */
	private int runStartedServices() {
		idle();
		int runs = 0;
		Intent intent;
		// Each pending start gets a service built with its own intent. The start ids count 1, 2
		// and so on. Running the looper before destroy lets the run's work finish.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			ServiceController<HttpPushService> service = Robolectric.buildService(HttpPushService.class, intent).create()
					.startCommand(0, ++runs);
			idle();
			service.destroy();
		}
		return runs;
	}
}
