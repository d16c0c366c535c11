/*
 * Shows an animated splash screen, then decides where the user goes after two seconds or on the
 * first touch, whichever comes first. The handler is the single decision point. A saved Weibo
 * login is replayed through weiboRegist, a cached id is replayed through login with the stored
 * mobile and password, and otherwise the guide opens once and HomeActivity opens on later
 * launches. Both network paths set the application's login flag, start HomeActivity and finish the
 * splash, whether the reply succeeds, fails or throws.
 */
package com.drarevik.luckyday.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.drarevik.luckyday.MyApplication;
import com.drarevik.luckyday.R;
import com.drarevik.luckyday.db.XmlDB;
import com.drarevik.luckyday.entity.UserDetail;
import com.drarevik.luckyday.entity.UserEntity;
import com.drarevik.luckyday.entity.WeiboRegistEntity;
import com.drarevik.luckyday.net.JsonPostRequest;
import com.drarevik.luckyday.net.callback.JsonRequestCallback;
import com.drarevik.luckyday.util.TextUtil;
import com.drarevik.luckyday.util.Trace;

import java.util.HashMap;

/**
 *
 * splash画面
 */
public class SplashActivity extends BaseActivity {
	private MyApplication mApp;
	private JsonPostRequest mPost;
	/**
	 * Set by the first message handled, so the delayed message and any touch messages start
	 * navigation only once. It is never reset.
	 */
	private boolean isHandle = false;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (!isHandle) {
				isHandle = true;
				Trace.d("splash handleMessage");
					// The Weibo flag is checked before the cached id, so a saved Weibo login wins
					// even when an id is also stored.
					if (xmlDB.getKeyBooleanValue("isWeiboLogin", false)) {//微博登录处理
						weiboRegist(xmlDB.getKeyStringValue("loginWeiboName", ""), xmlDB.getKeyStringValue("loginWeiboUid", ""));
					} else {//从缓存中获取用户登录信息
						String id = XmlDB.getInstance(SplashActivity.this)
								.getKeyString("id", null);
						String mobile = XmlDB.getInstance(SplashActivity.this)
								.getKeyString("mobile", null);
						String password = XmlDB.getInstance(SplashActivity.this)
								.getKeyString("password", null);
						// An id that is null, empty or whitespace only counts as logged out. For
						// example, " " trims to "" and goes to the guide or home screen without a
						// request.
						if (id == null || "".equals(id.trim())) {
							mApp.setIslogin(false);
							Intent mIntent = new Intent();
							Trace.i("firstGuide:" + XmlDB.getInstance(getApplicationContext())
									.getKeyBooleanValue("firstGuide", true));
							// firstGuide defaults to true, so a fresh install sees the guide.
							// Saving false before the guide starts means every later launch goes
							// straight to HomeActivity.
							if (XmlDB.getInstance(getApplicationContext()).getKeyBooleanValue("firstGuide", true)) {
								mIntent.setClass(SplashActivity.this, MyGuideViewActivity.class);
								XmlDB.getInstance(getApplicationContext()).saveKey("firstGuide", false);
							} else {
								mIntent.setClass(SplashActivity.this, HomeActivity.class);
							}
							startActivity(mIntent);
							finish();
						} else {
							login(mobile, password);
						}
					}
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.splash_layout);

		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.alpha_splash);
		layout.startAnimation(animation);
		mApp = (MyApplication) getApplication();
		Trace.d("splash start");
		// Message 0 after 2000 ms. The touch path and onDestroy use the same what value.
		mHandler.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	protected void onDestroy() {
		// leaving the splash before its 2 s drops the pending start
		mHandler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN sends an immediate message, skipping the wait. isHandle makes both
		// later touches and the still-pending delayed message do nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mHandler.sendEmptyMessage(0);
		}
		return super.onTouchEvent(event);

	}

	/**
	 * 微博登录请求
	 *
	 * @param logName
	 * @param uid
	 */
	private void weiboRegist(String logName, String uid) {
		mPost = new JsonPostRequest("http://api.example/user/mbLogin");
		HashMap<String, String> mReqParams = new HashMap<String, String>();
		mReqParams.put("weiboName", logName);
		mReqParams.put("weiboId", uid);
		mPost.setRequestParam(mReqParams);
		mPost.setOnRequestCallBack(new JsonRequestCallback<WeiboRegistEntity>() {
			@Override
			public void callback(WeiboRegistEntity result) {

				// Status 1 or 2 is accepted. Any other status, or a reply missing user or
				// userDetail, logs out and shows result.msg through TextUtil.
				if (1 == result.status || 2 == result.status) {
					if (result.user != null && result.userDetail != null) {
						UserDetail userDetail = result.userDetail;
						// Clears the user's link to its detail before the detail is linked back to
						// the user. mApp then holds the detail with only a one-way reference to
						// the user.
						result.user.userDetail = null;
						userDetail.user = result.user;
						mApp.setmUser(userDetail);
						mApp.setIslogin(true);
						// Only id and username are saved here through xmlDB. Mobile and password
						// are not written by this path.
						xmlDB.saveKey("id", userDetail.user.id + "");
						xmlDB.saveKey("username", userDetail.user.username);
						mApp.setIslogin(true);
						// FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity forward and
						// closes the activities above it in the task.
						startActivity(new Intent(SplashActivity.this,
								HomeActivity.class).setFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP));

					} else {
						mApp.setIslogin(false);
						startActivity(new Intent(SplashActivity.this,
								HomeActivity.class).setFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP));
						showShortText(TextUtil.getString(result.msg, SplashActivity.this.context));
					}
				} else {
					mApp.setIslogin(false);
					startActivity(new Intent(SplashActivity.this,
							HomeActivity.class).setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP));
					showShortText(TextUtil.getString(result.msg, SplashActivity.this.context));
				}
				finish();
			}

			@Override
			public void onHasAnyException(int exceptionCode) {

				// Any request exception falls back to a logged-out HomeActivity. The toast is
				// shown after finish() has been called.
				mApp.setIslogin(false);
				startActivity(new Intent(SplashActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
				showShortText("亲,你的网络有问题额！！");
			}
		}.setBackType(WeiboRegistEntity.class));
		sendRequest(mPost);
	}
	private void login(String mobilestr, String password) {
		mPost = new JsonPostRequest("https://api.example/user/login");
		HashMap<String, String> mReqParams = new HashMap<String, String>();
		mReqParams.put("mobile", mobilestr);
		mReqParams.put("password", password);
		mPost.setRequestParam(mReqParams);
		mPost.setOnRequestCallBack(new JsonRequestCallback<UserEntity>() {

			@Override
			public void callback(UserEntity result) {
				// Status is compared as the string "1" here, unlike the Weibo reply's int. A null
				// result is also a failure, and the message is shown only when a result exists.
				if (result == null || !"1".equals(result.status)) {
					mApp.setIslogin(false);
					startActivity(new Intent(SplashActivity.this,
							HomeActivity.class));
					if (result != null) {
						showShortText(TextUtil.getString(result.msg, SplashActivity.this.context));
					}

				} else {

					// Links the user into its detail before the detail is stored in mApp as the
					// current user.
					result.userDetail.user = result.user;
					mApp.setmUser(result.userDetail);
					mApp.setIslogin(true);
					// 登录成功 切换到 主页
					startActivity(new Intent(SplashActivity.this,
							HomeActivity.class));

				}
				finish();
			}

			@Override
			public void onHasAnyException(int exceptionCode) {
				showShortText("亲,你的网络有问题额！！");
				mApp.setIslogin(false);
				Intent mIntent = new Intent();
				mIntent.setClass(SplashActivity.this, HomeActivity.class);
				startActivity(mIntent);
				finish();

			}
		}.setBackType(UserEntity.class));
		sendRequest(mPost);
	}

	/**
	 * Stores the int under "login_status" in the default shared preferences. commit() writes
	 * synchronously, and its boolean result is ignored.
	 */
	public void writeStatusToPreferences(int status) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		prefs.edit().putInt("login_status", status).commit();
	}
}
