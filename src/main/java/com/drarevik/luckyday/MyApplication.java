/*
 * Holds process-wide state for the app in plain fields that screens set and read: the current
 * user, the current bet list, the current gift record, a login flag and a current-activity name.
 * onCreate publishes the instance in gAppContext, creates the image cache, starts the push service
 * and asks FolderHelper to create its folders. The executor is built on first request.
 * closeApplication finishes every activity listed in mAllActivity and then ends the process.
 */
package com.drarevik.luckyday;

import android.app.Application;
import android.widget.Toast;

import com.drarevik.luckyday.activities.BaseActivity;
import com.drarevik.luckyday.db.XmlDB;
import com.drarevik.luckyday.entity.BetRecord;
import com.drarevik.luckyday.entity.DailyPrizeList;
import com.drarevik.luckyday.entity.UserDetail;
import com.drarevik.luckyday.push.HttpPushService;
import com.drarevik.luckyday.util.FolderHelper;
import com.drarevik.luckyday.util.image.ImageCache;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全局对象
 */
public class MyApplication extends Application {

	/**
	 * Assigned in onCreate, so it is null until the application object has been created; it gives
	 * code without a Context a way to reach this instance.
	 */
	public static MyApplication gAppContext;
	/**
	 * BaseActivity.onCreate adds every activity here, and closeApplication finishes each one
	 * listed.
	 */
	public static ArrayList<BaseActivity> mAllActivity = new ArrayList<BaseActivity>();
	private ImageCache mImageCache;
	/**
	 * Thread count of the pool built by getExecutor; tasks beyond five wait in the pool's queue.
	 */
	private static final int AsyncImageCORE_POOL_SIZE = 5;
	private ExecutorService mExecutorService;
	private BetRecord gift;
	public boolean mIsExited = false;
	public String mCurrentAct = "";
	private UserDetail mUser;
	private DailyPrizeList batEntity;

	public UserDetail getmUser() {
		return mUser;
	}

	/**
	 * 更新当前用户；等级变化或筹码不足时给出提示
	 */
	public void setmUser(UserDetail mUser) {
		// The level prompt compares against the previously set user only, so the first call after
		// start never shows it. A null argument (log off) only drops the user.
		if (this.mUser != null && mUser != null) {
			if (this.mUser.level != mUser.level) {
				Toast.makeText(this, "\u60a8\u73b0\u5728\u7684\u7528\u6237\u7ea7\u522b\u662f" + mUser.level
						+ "\u7ea7\uff0c\u6bcf\u65e5\u53ef\u7528\u7b79\u7801" + mUser.toDayHas + "\u679a\u3002",
						Toast.LENGTH_LONG).show();
			}
		}
		// The low-chip hint is shown only while the stored isFirst flag is still true, and showing
		// it clears the flag. The threshold is the stored "syschips" value, or 10 if none is
		// stored. For example, hasChips 8 gives 8 < 10, so the toast shows and isFirst becomes
		// false. With hasChips 12, isFirst stays true and the check repeats on the next call.
		if (mUser != null && XmlDB.getInstance(getApplicationContext()).getKeyBooleanValue(
				"isFirst", true)) {
			if (mUser.hasChips < XmlDB.getInstance(getApplicationContext())
					.getKeyIntValue("syschips", 10)) {
				XmlDB.getInstance(getApplicationContext()).saveKey("isFirst",
						false);
				Toast.makeText(this, "\u7b79\u7801\u5feb\u7528\u5b8c\u4e86\uff0c\u5feb\u53bb\u798f\u5229\u8f6c\u53d1\u9875\u9886\u53d6\u5427\u3002",
						Toast.LENGTH_LONG).show();
			}
		}
		// Assigned after both checks so the level comparison above still sees the previous user.
		this.mUser = mUser;
	}

	public String getCurrentAct() {
		return mCurrentAct;
	}

	public void setCurrentAct(String mCurrentAct) {
		this.mCurrentAct = mCurrentAct;
	}
	
	public void setCurrentBat(DailyPrizeList batEntity) {
		this.batEntity = batEntity; 
	}
	
	public DailyPrizeList getCurrentBat(){
		return batEntity;
	}
	
	// 异步任务线程池的线程工厂
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		// Thread numbering starts at 1 and rises with each thread the factory makes.
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "GreenDroid thread #" + mCount.getAndIncrement());
		}
	};

	public void onCreate() {
		super.onCreate();
		gAppContext = (MyApplication) getApplicationContext();
		mImageCache = new ImageCache(this);
		HttpPushService.launchService(getApplicationContext());
		// init all folder
		FolderHelper.getInstance().createFolder();
	}

	public ImageCache getImageCache() {
		if (mImageCache == null)
			mImageCache = new ImageCache(this);
		return mImageCache;
	}

	public ExecutorService getExecutor() {
		if (mExecutorService == null) {
			// Built on the first call and reused afterwards; at most five threads run its tasks at
			// once.
			mExecutorService =  Executors.newFixedThreadPool(AsyncImageCORE_POOL_SIZE, sThreadFactory);
		}
		return mExecutorService;
	}

	public static void closeApplication() {
		for (BaseActivity activity : MyApplication.mAllActivity) {
			activity.finish();
		}
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void setCurrentGift(BetRecord record) {
		this.gift = record;
	}

	public BetRecord getCurrentGift() {
		return gift;
	}

	private boolean isLogin;

	public void setIslogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public boolean isLogin() {
		return this.isLogin;
	}

	private int mEnable;
}
