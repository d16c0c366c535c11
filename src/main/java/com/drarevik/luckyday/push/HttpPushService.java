/*
 * Background service, restarted by a repeating alarm, that works at most once per configured
 * interval. When due, it logs the saved user back in over HTTP and then polls for push info. It
 * posts a notification when a win is reported, or, once during the 08 hour, shows the daily news
 * instead. onStart checks next_push_time in its own preferences, stores the next due time, runs
 * the login and polling on the AsyncTask pool, and stops itself when done. A wake lock and a Wi-Fi
 * lock are taken in onCreate and released in onDestroy, so the device stays awake while the
 * requests run.
 */
package com.drarevik.luckyday.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.format.DateUtils;

import com.drarevik.luckyday.R;
import com.drarevik.luckyday.db.XmlDB;
import com.drarevik.luckyday.net.HttpException;
import com.drarevik.luckyday.net.HttpUrlHelper;
import com.drarevik.luckyday.net.JsonGetRequest;
import com.drarevik.luckyday.net.JsonPostRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPushService extends Service{

	public static final String TAG = "HttpPushService ";

	/**
	 * Fallback when the stored interval is not a parseable number; 3 × 60 × 1000 = 180000 ms, the
	 * same as the XmlDB default string.
	 */
	private static final long DEFAULT_PUSH_INTERVAL = 3 * 60 * 1000L;

	public static final int HTTP_PUSH_NOTIFICATION_ID = 1001;

    /**
     * How often the alarm restarts the service; the due time checked in onStart decides whether a
     * start actually does any work.
     */
    private static final long SERVICE_INTERVAL = 3 * 60 * 1000L;

	private static final Random RANDOM = new Random(System.currentTimeMillis());

	/**
	 * Static, so one pair of locks is shared by every instance of the service in the process.
	 */
	private static PowerManager.WakeLock sWakeLock;

	private static WifiManager.WifiLock sWifiLock;

	private static PendingIntent pi;

	private static AlarmManager alarmMgr;

	private SharedPreferences mPrefs;

	public static boolean isRunning = true;
	
	private NotificationManager mNotifMan;
	
	/**
	 * Time of the latest onStart; push derives the current hour count from it.
	 */
	public static long now;
	
	/**
	 * Recomputed from preferences in push, so it carries nothing between service instances.
	 */
	private boolean hasNotify = false;

	/**
	 * Starts the service at once and schedules a repeating RTC_WAKEUP alarm that first fires a
	 * second later. FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent before creating
	 * this one.
	 */
	protected static void actionStart(Context ctx) {
		// schedule the alarm manager
		Intent i = new Intent(ctx, HttpPushService.class);
		ctx.startService(i);
		pi = PendingIntent.getService(ctx, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ 1000, SERVICE_INTERVAL, pi);

	}
	
	
	/**
	 * Only broadcasts the LAUNCH action; starting the service is left to whatever receives it.
	 */
	public static void launchService(Context context){
			Intent intent = new Intent();
			intent.setAction("com.niupai.intent.action.LAUNCH");
			context.sendBroadcast(intent);
	}
	

	@Override
	public void onCreate() {
		super.onCreate();

		// Preferences named after TAG hold next_push_time and notify_hour across service restarts.
		mPrefs = getSharedPreferences(TAG, MODE_PRIVATE);
		mNotifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Held for the service's whole life; onDestroy releases it, so each create must be matched
		// by a destroy.
		acquireWakeLock(this);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		now = System.currentTimeMillis();

		long nextPushTime = mPrefs.getLong("next_push_time", 0);
		boolean getPushNow = false;
		// 0 means no push has been recorded yet, so the first start polls at once.
		if (nextPushTime == 0) {
			getPushNow = true;
		} else if (nextPushTime <= now) {
			getPushNow = true;
		}

		if (getPushNow) {
			// The interval is stored as a millisecond string; for example "180000" gives 3
			// minutes, while a non-numeric value keeps DEFAULT_PUSH_INTERVAL.
			String pushInterval = XmlDB.getInstance(this).getKeyStringValue("system_interval_time", "180000");
			long interval = DEFAULT_PUSH_INTERVAL;
			try {
				interval = Long.parseLong(pushInterval);
			} catch (Exception e) {
			}
			// Saved before the requests run, so a start that arrives while they are in flight sees
			// a future time and stops at once; a failed poll also waits a full interval.
			nextPushTime = now + interval;
			SharedPreferences prefs = getSharedPreferences(TAG, MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("next_push_time", nextPushTime);
			editor.commit();
			
			// The requests run off the main thread; the service stops once they are done.
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					// Weibo login takes priority; otherwise a phone login runs only when a
					// non-blank user id is stored.
					if(XmlDB.getInstance(HttpPushService.this).getKeyBooleanValue("isWeiboLogin", false)){
						weiboRegist(XmlDB.getInstance(HttpPushService.this).getKeyStringValue("loginWeiboName", ""), XmlDB.getInstance(HttpPushService.this).getKeyStringValue("loginWeiboUid", ""));
					}else{
						String id = XmlDB.getInstance(HttpPushService.this).getKeyString("id", null);
						String mobile = XmlDB.getInstance(HttpPushService.this).getKeyString("mobile", null);
						String password = XmlDB.getInstance(HttpPushService.this).getKeyString("password", null);
						if (id != null && !"".equals(id.trim())) {
							login(mobile, password);
						}
					}
					// Runs on the pool thread after the requests finish; stopping triggers
					// onDestroy, which releases the locks.
					stopSelf();
				}
			});
		} else {
			// Not yet due, so the service stops right away, which also releases the locks taken in
			// onCreate.
			stopSelf();
		}
	}
	
	/**
	 * Posts the saved mobile and password, and only a status of "1" leads to push. Network and
	 * JSON errors are only printed, so nothing is polled that time.
	 */
	private void login(String mobile, String password) {
		JsonPostRequest mPost = new JsonPostRequest("https://www.lottery-app.example/user/login");
		HashMap<String, String> mReqParams = new HashMap<String, String>();
		mReqParams.put("mobile", mobile);
		mReqParams.put("password", password);
		mPost.setRequestParam(mReqParams);
		byte[] mResData = null;
		try {
			mResData = HttpUrlHelper.post(mPost);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		if (mResData != null) {
			try {
				JSONObject json = new JSONObject(new String(mResData));
				if (json != null) {
					if ("1".equals(json.getString("status"))) {
						push();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void push(){
		JsonGetRequest mGet;
		// at 08 o'clock the daily news is fetched once instead of the win info; the service stops
		// after each start, so the hour it was fetched in is kept in its preferences
		hasNotify = mPrefs.getLong("notify_hour", -1) == now / DateUtils.HOUR_IN_MILLIS;
		// True only during the Shanghai hour 08 when notify_hour differs from the current hour
		// count. For example, now = 7,200,000 ms gives hour 2, so a second start within that same
		// hour polls win info instead.
		boolean isTodayNew = "08".equalsIgnoreCase(getTime()) && !hasNotify;
		if (isTodayNew) {
			mGet = new JsonGetRequest("http://www.lottery-app.example/info/todayNew");
			hasNotify = true;
			// Recorded before the request, so a failed daily-news fetch is not retried within this
			// hour.
			mPrefs.edit().putLong("notify_hour", now / DateUtils.HOUR_IN_MILLIS).commit();
		}else{
			mGet = new JsonGetRequest("http://www.lottery-app.example/push/info");
		}
		byte[] mResData = HttpUrlHelper.get(mGet);
		if (mResData != null) {
			if (isTodayNew) {
				// The daily-news body is inserted as raw text into new_prize_online rather than
				// parsed as JSON.
				String notify = getString(R.string.new_prize_online,  new String(mResData));
				showNotification(PushNotice.NEW_NOTIFICATIONS, "幸运彩", notify);
			}else{
				try {
					JSONObject json = new JSONObject(new String(mResData));
					// optInt gives 0 when winCount is missing, so no notification is shown in that
					// case.
					int wincount = json.optInt("winCount");
					if (wincount > 0) {
						showNotification(PushNotice.NEW_NOTIFICATIONS, "幸运彩", getString(R.string.win_prize));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();


		releaseWakeLock(this);
		
	}
	
	/**
	 * Opens the app's launch activity, reordered to the front, with the message type in the
	 * is_notity_intent extra. Every notification uses the same id, so a newer one replaces the
	 * older.
	 */
	private void showNotification(String messageType, String title, String message){
		PackageManager packageManager = getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("is_notity_intent", messageType);
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with request code
		// 0.
		PendingIntent pi = PendingIntent.getActivity(HttpPushService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = new Notification();
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_ALL;
		n.defaults |= Notification.DEFAULT_SOUND;
		n.defaults |= Notification.DEFAULT_VIBRATE;
		n.icon = R.drawable.ic_launcher;
		n.when = System.currentTimeMillis();
		if (pi == null) {
			pi = PendingIntent.getActivity(HttpPushService.this, 0, null, 0);
		}
		n.tickerText = title;
		// recoverBuilder carries the flags, defaults, icon and ticker set above into a builder
		// before the title, text and intent are applied.
		n = Notification.Builder.recoverBuilder(this, n).setContentTitle(title).setContentText(message)
				.setContentIntent(pi).build();
		mNotifMan.notify(HTTP_PUSH_NOTIFICATION_ID, n);
	}


	/**
	 * Locks are created once per process and acquired on every call; both are reference counted by
	 * default, so each acquire needs a matching release.
	 */
	private static void acquireWakeLock(Context ctx) {
		if (sWakeLock == null) {
			PowerManager pm = (PowerManager) ctx.getSystemService(Service.POWER_SERVICE);
			sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"SmsSyncService.sync() wakelock.");

			WifiManager wm = 
					(WifiManager) ctx.getSystemService(Service.WIFI_SERVICE);
			sWifiLock = wm.createWifiLock("SMS Backup"); //can use any string here
		}

		sWakeLock.acquire();
		sWifiLock.acquire();
	}

	/**
	 * Relies on acquireWakeLock having run first, since the static locks are only created there.
	 */
	private static void releaseWakeLock(Context ctx) {
		sWakeLock.release();

		sWifiLock.release();
	}
	
	/**
	 * Returns only the two-digit hour in Shanghai time, for example "08" at 08:15:30, whatever the
	 * device's time zone.
	 */
	private static String getTime() {
		TimeZone timeZoneSH = TimeZone.getTimeZone("Asia/Shanghai");
		SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
		outputFormat.setTimeZone(timeZoneSH);
		Date date = new Date(System.currentTimeMillis());
		String time = outputFormat.format(date);
		return time.split(":")[0];
	}
	
	
	/**
	 * Same flow as login but keyed by Weibo name and id; a status of either "1" or "2" leads to
	 * push.
	 */
	private void weiboRegist(String loginWeiboName, String loginWeiboUid) {
		JsonPostRequest mPost = new JsonPostRequest("http://www.lottery-app.example/user/mbLogin");
		HashMap<String, String> mReqParams = new HashMap<String, String>();
		mReqParams.put("weiboName", loginWeiboName);
		mReqParams.put("weiboId", loginWeiboUid);
		mPost.setRequestParam(mReqParams);
		byte[] mResData = null;
		try {
			mResData = HttpUrlHelper.post(mPost);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		if (mResData != null) {
			try {
				JSONObject json = new JSONObject(new String(mResData));
				if (json != null) {
					if ("1".equals(json.getString("status")) || "2".equals(json.getString("status"))) {
						push();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
