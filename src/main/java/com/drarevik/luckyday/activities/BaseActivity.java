/*
 * Base class for the app's screens. On create it hides the title bar, registers the activity in
 * MyApplication.mAllActivity, caches the application, resources and XmlDB, and prepares slide-in
 * animations. Requests go through sendRequest or bindRequest2Dialog, which start a RequestTask and
 * record it so onDestroy can cancel every task still listed. It also offers toast helpers, a
 * status-bar notification that onResume clears, and a one-second countdown shown in a TextView,
 * which onStop cancels.
 */
package com.drarevik.luckyday.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevik.luckyday.MyApplication;
import com.drarevik.luckyday.R;
import com.drarevik.luckyday.db.XmlDB;
import com.drarevik.luckyday.net.Request;
import com.drarevik.luckyday.net.RequestHandler;
import com.drarevik.luckyday.net.RequestTask;
import com.drarevik.luckyday.util.Trace;
import com.drarevik.luckyday.util.config.MobileConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * 所有 Activity 的基类
 */
public class BaseActivity extends Activity implements RequestHandler {
	/** 记录请求任务 */
	private LinkedList<AsyncTask> mTaskStack = new LinkedList<AsyncTask>();

	/**
	 * Static, so all activities share them: they hold the class names of the last paused and the
	 * last resumed activity.
	 */
	private static String mOnPauseStr = "";
	private static String mOnResumeStr = "";
	/**
	 * This is the application object, not this activity; the toast helpers use it.
	 */
	protected MyApplication context;

	public TextView mTitle;
	
	private TimeHandler mTimeHandler;
	private MyTimer mTimer; 

	/**
	 * Counts down a duration given in init and shows it as HH:mm:ss. init must be called before
	 * the first message, since handleMessage reads both fields, and a message must be sent to
	 * start the count.
	 */
	public class TimeHandler extends Handler {

		private TextView mTextView;
		private long mTime;

		public void init(TextView textView, long time) {
			this.mTextView = textView;
			this.mTime = time;
		}

		/**
		 * Each message reposts itself one second later while more than one second remains, then
		 * subtracts 1000 ms. With mTime 3500, the texts are 00:00:02, 00:00:01 and 00:00:00. The
		 * fourth message sees 500, does not repost, and shows 00:00:00 for the negative value.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (mTime > 1000) {
				this.sendEmptyMessageDelayed(0, 1000);
			}
			mTime -= 1000;
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
			// the remaining time is a duration, not a clock time: no zone offset
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			String temp = simpleDateFormat.format(new Date(mTime));
			if (mTime > 0) {
				mTextView.setText(temp);
			} else {
				mTextView.setText("00:00:00");
			}
			mTextView.postInvalidate();
		}
	}

	protected Resources resources;
	protected XmlDB xmlDB;
	public NotificationManager mNotifyManager;
	public TranslateAnimation leftTranslate, rightTranslate;
	
	public Animation mLeftAnimation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested here, before any subclass calls setContentView, which is why subclasses call
		// super.onCreate first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = (MyApplication) getApplication();
		resources = getResources();
		xmlDB = XmlDB.getInstance(this);
		// Lets MyApplication.closeApplication finish this activity.
		MyApplication.mAllActivity.add(this);
		mLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
		// Both slides start one screen width off to the left or right and end at the view's own
		// place after two seconds.
		leftTranslate = new TranslateAnimation(-getScreenWidth(), 0f, 0f, 0f);//创建移动动画对象
		leftTranslate.setDuration(2000);
		rightTranslate = new TranslateAnimation(getScreenWidth(), 0f, 0f, 0f);//创建移动动画对象
		rightTranslate.setDuration(2000);
	}

	protected int getScreenWidth() {
		WindowManager manage = getWindowManager();
		Display display = manage.getDefaultDisplay();
		return display.getWidth();
	}
	
	public void setContentViewWithNoTitle(int contentresid) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(contentresid);
	}

	/**
	 * A bad resource id makes getString throw; it is caught and logged here, while the
	 * CharSequence overloads have no such guard.
	 */
	protected void showShortText(int resId) {
		try {
			Toast.makeText(context, getString(resId), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Trace.e(e.getMessage());
		}
	}

	protected void showShortText(CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	protected void showLongText(int resId) {
		try {
			Toast.makeText(context, this.getString(resId), Toast.LENGTH_LONG)
					.show();
		} catch (Exception e) {
			Trace.e(e.getMessage());
		}
	}

	protected void showLongText(CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mOnResumeStr = this.getClass().getName();
        // Set only after this activity has posted a notification; returning to the activity then
        // clears that notification by its id.
        if(mNotifyManager != null) {
        	mNotifyManager.cancel(R.string.NOTIFY);
        }
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the countdown so it does not keep ticking while the activity is hidden; chronomete
		// can start a fresh one afterwards.
		this.chronometeCancel();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public AlertDialog.Builder getDialog() {
		// Creates a new builder on each call; the field keeps only the latest one.
		mAltDlg = new AlertDialog.Builder(this);
		return mAltDlg;
	}

	private AlertDialog.Builder mAltDlg;

	public AsyncTask sendRequest(Request request) {

		request.setOwnerActivity(this);
		RequestTask task = new RequestTask();
		task.execute(request);
		// Each task is recorded so that removeAllRequest, called from onDestroy, can cancel it.
		synchronized (mTaskStack) {
			mTaskStack.add(task);
		}
		return task;
	}

	public boolean removeRequest(RequestTask task) {
		return false;
	}

	public AsyncTask bindRequest2Dialog(Request request, Activity activity) {
		request.setOwnerActivity(this);
		RequestTask task = new RequestTask();
		task.bindDialog(activity);
		task.execute(request);
		synchronized (mTaskStack) {
			mTaskStack.add(task);
		}
		return task;
	}
	
	public AsyncTask bindRequest2View(Request request) {
		return null;
	}

	public AsyncTask bindRequest2Dialog(Request request, Dialog dialog) {
		return null;
	}

	public AsyncTask sendRequestWithDialog(Request request, Dialog dialog) {
		return null;
	}

	public AsyncTask sendRequestWithDialog(Request request, Activity activity) {
		return null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mOnPauseStr = this.getClass().getName();
	}

	@Override
	protected void onDestroy() {
		Trace.i("onDestroy() method called!!!");
		removeAllRequest();
		super.onDestroy();
	}

	/**
	 * 取消所有请求
	 */
	public void removeAllRequest() {
		// cancel(true) may interrupt a task that is already running; the list is emptied from the
		// front until its size is zero.
		synchronized (mTaskStack) {
			while (mTaskStack.size() != 0) {
				mTaskStack.remove(0).cancel(true);
			}
		}
	}

	private Notification notification;

	/**
	 * Posts under the id R.string.NOTIFY, the same id onResume cancels; tapping the notification
	 * opens this activity's class and dismisses it.
	 */
	public void showNotification(String mTitle, String mMsg) {
		if (notification == null) {
			notification = new Notification(R.drawable.ic_launcher, "",
					System.currentTimeMillis());
			Intent intent = new Intent(this, this.getClass());
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// recoverBuilder turns the bare notification into a builder so the title, text and tap
			// intent can be added.
			notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(mTitle)
					.setContentText(mMsg).setContentIntent(contentIntent).build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.sound = null;
			if (mNotifyManager == null) {
				mNotifyManager = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}	
		}
		mNotifyManager.notify(R.string.NOTIFY, notification);
	}

	/**
	 * Adds a Debug item, in group 1 with id 0, only when Trace.isDebug is set.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		if (Trace.isDebug) {
			menu.add(1, 0, 0, "Debug");
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (Trace.isDebug) {
			switch (item.getGroupId()) {
			case 1:
				item.getItemId();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	public MobileConfig mConfig;
	public String mUserAgentStr;

	/**
	 * 标签的平移进入动画，开始时显示该控件
	 */
	public void labelAnimation(View view) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.label_translate);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				view.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
		view.startAnimation(animation);
	}
	
	public ImageView findImageView(int id) {
		return (ImageView) this.findViewById(id);
	}
	
	/**
	 * Starts a countdown only if none is running; a second call before chronometeCancel is
	 * ignored, whatever its time.
	 */
	public void chronomete(TextView textView, long time) {
		if(mTimer == null) {
			mTimer = new MyTimer(time, 1000, textView);
			mTimer.start();
		}
	}
	
	public void chronometeCancel() {
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Writes the remaining time into the TextView once a second, and zeros when the count ends.
	 */
	class MyTimer extends CountDownTimer {

		private TextView tv;

		public MyTimer(long millisInFuture, long countDownInterval, TextView tv) {
			super(millisInFuture, countDownInterval);
			this.tv = tv;
		}

		@Override
		public void onFinish() {
			tv.setText("00:00:00");
		}

		@Override
		public void onTick(long millisUntilFinished) {

			String str = formatLongToTimeStr(millisUntilFinished);

			tv.setText(str);
			
			tv.postInvalidate();
		}

		/**
		 * Splits milliseconds into hours, minutes and seconds. For example, 3725000 gives 3725
		 * seconds, then 62 minutes and 5 seconds, then 1 hour and 2 minutes, so 01:02:05. Any
		 * fraction of a second is dropped.
		 */
		public String formatLongToTimeStr(Long l) { 
			int hour = 0; 
            int minute = 0;
            int second = 0; 
            second = l.intValue() / 1000; 

            if (second >= 60) {
            	minute = second / 60; 
                second = second % 60; 
            } 
            if (minute >= 60) { 
            	hour = minute / 60; 
            	minute = minute % 60; 
            }
            String strtime = String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
            Trace.d("hour:" + hour + " minute:" + minute + " second:" + second);
            return strtime;
		}
	}

}
