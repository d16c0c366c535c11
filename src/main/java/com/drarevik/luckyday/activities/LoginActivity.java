/*
 * Drives the sign-in screen. Two tab buttons swap the phone-login and registration panels. The
 * action buttons either check the form and post it, or start a Weibo sign-in whose account is then
 * posted to the server. Both phone paths share userLogin; the Weibo path ends in weiboRegist. On a
 * successful reply, each stores the account in xmlDB, sets the user and login flag on
 * MyApplication, and moves to HomeActivity. A logout flag in the starting intent clears the
 * application's login state before the views and the navigation menu are built.
 */
package com.drarevik.luckyday.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.WeiboException;
import com.drarevik.luckyday.MyApplication;
import com.drarevik.luckyday.R;
import com.drarevik.luckyday.entity.UserDetail;
import com.drarevik.luckyday.entity.UserEntity;
import com.drarevik.luckyday.entity.WeiboRegistEntity;
import com.drarevik.luckyday.net.JsonPostRequest;
import com.drarevik.luckyday.net.callback.JsonRequestCallback;
import com.drarevik.luckyday.util.TextUtil;
import com.drarevik.luckyday.util.Trace;
import com.drarevik.luckyday.util.widgets.RainbowView;
import com.drarevik.luckyday.weibo.WeiboHelper;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录、注册、微博登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private MyApplication mApp;
	private RainbowView mRainbowView;
	private Button mRainbowBtn;
	private Button mLoginBtn, mRegistBtn, mLoginActionBtn, mWeiboLoginActionBtn, mRegistActionBtn;
	private View mLoginModule, mRegistModule;
	private EditText mLoginAccount, mLoginPwd, mRegistNickname, mRegistAccount, mRegistPwd, mRegistPwdAgain;
	/**
	 * Holds the request sent last; each login, register or Weibo call replaces it with a new one.
	 */
	private JsonPostRequest mPost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mApp = (MyApplication) getApplication();
		// AccountSettingActivity's log off arrives here through HomeActivity
		if (getIntent().getBooleanExtra("logout", false)) {
			mApp.setIslogin(false);
			mApp.setmUser(null);
		}
		// Must follow the logout handling. RainbowView.init reads the login state to decide
		// whether the sixth channel targets LoginActivity, and so whether that channel is marked
		// as the current screen.
		findView();
	}

	private void findView() {
		mRainbowBtn = (Button) findViewById(R.id.rainbowBtn);
		mRainbowView = (RainbowView) findViewById(R.id.sl_menu);
		// init wires the menu button and channels. The separate help button then gets a listener
		// that opens this screen's help page.
		mRainbowView.init(this, mRainbowBtn);
		mRainbowView.getHelpButton().setOnClickListener(new RainbowView.HelpOnClickListener<>(this, HelpActivity.VIEW_LOGIN));

		mLoginBtn = (Button) findViewById(R.id.mLoginBtn);
		mLoginBtn.setOnClickListener(this);
		mRegistBtn = (Button) findViewById(R.id.mRegistBtn);
		mRegistBtn.setOnClickListener(this);
		mLoginModule = findViewById(R.id.mLoginModule);
		mRegistModule = findViewById(R.id.mRegistModule);

		mLoginAccount = (EditText) findViewById(R.id.mLoginAccount);
		mLoginPwd = (EditText) findViewById(R.id.mLoginPwd);
		mLoginActionBtn = (Button) findViewById(R.id.mLoginActionBtn);
		mLoginActionBtn.setOnClickListener(this);
		mWeiboLoginActionBtn = (Button) findViewById(R.id.mWeiboLoginActionBtn);
		mWeiboLoginActionBtn.setOnClickListener(this);

		mRegistNickname = (EditText) findViewById(R.id.mRegistNickname);
		mRegistAccount = (EditText) findViewById(R.id.mRegistAccount);
		mRegistPwd = (EditText) findViewById(R.id.mRegistPwd);
		mRegistPwdAgain = (EditText) findViewById(R.id.mRegistPwdAgain);
		mRegistActionBtn = (Button) findViewById(R.id.mRegistActionBtn);
		mRegistActionBtn.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mRainbowView.pause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mLoginBtn:
			// Switching only when the login panel is hidden means a tap on the tab that is already
			// active changes nothing.
			if (mLoginModule.getVisibility() == View.GONE) {
				mRegistModule.setVisibility(View.GONE);
				mLoginModule.setVisibility(View.VISIBLE);
				mLoginBtn.setBackgroundResource(R.drawable.login_switch_left_active);
				mRegistBtn.setBackgroundResource(R.drawable.login_switch_right);
			}
			break;
		case R.id.mRegistBtn:
			if (mRegistModule.getVisibility() == View.GONE) {
				mLoginModule.setVisibility(View.GONE);
				mRegistModule.setVisibility(View.VISIBLE);
				mLoginBtn.setBackgroundResource(R.drawable.login_switch_left);
				mRegistBtn.setBackgroundResource(R.drawable.login_switch_right_active);
			}
			break;
		case R.id.mLoginActionBtn:
			login();
			break;
		case R.id.mRegistActionBtn:
			regist();
			break;
		case R.id.mWeiboLoginActionBtn:
			weiboLogin();
			break;
		}
	}

	private void login() {
		// Presence of both fields is checked first, so the format message only appears for a
		// non-empty number.
		if (!TextUtil.isExist(mLoginAccount)) {
			showShortText("请输入手机号");
			return;
		}
		if (!TextUtil.isExist(mLoginPwd)) {
			showShortText("请输入密码");
			return;
		}
		// The number is trimmed but the password is sent exactly as typed, so leading or trailing
		// spaces in it count.
		String mobile = mLoginAccount.getText().toString().trim();
		String password = mLoginPwd.getText().toString();
		if (!TextUtil.isMobile(mobile)) {
			showShortText("请输入正确的手机号");
			return;
		}
		HashMap<String, String> mReqParams = new HashMap<String, String>();
		mReqParams.put("mobile", mobile);
		mReqParams.put("password", password);
		// Login and registration both answer with a UserEntity, so both go through userLogin along
		// with the values to store on success.
		userLogin("https://api.example/user/login", mReqParams, mobile, password);
	}

	/**
	 * Checks each field for presence in form order, then the number format, then that both
	 * password entries match. The first failure shows its message and stops.
	 */
	private void regist() {
		if (!TextUtil.isExist(mRegistNickname)) {
			showShortText("请输入昵称");
			return;
		}
		if (!TextUtil.isExist(mRegistAccount)) {
			showShortText("请输入手机号");
			return;
		}
		if (!TextUtil.isExist(mRegistPwd)) {
			showShortText("请输入密码");
			return;
		}
		if (!TextUtil.isExist(mRegistPwdAgain)) {
			showShortText("请再次输入密码");
			return;
		}
		String mobile = mRegistAccount.getText().toString().trim();
		String password = mRegistPwd.getText().toString();
		if (!TextUtil.isMobile(mobile)) {
			showShortText("请输入正确的手机号");
			return;
		}
		if (!TextUtil.isEqual(password, mRegistPwdAgain.getText().toString())) {
			showShortText("两次输入的密码不一致");
			return;
		}
		HashMap<String, String> mReqParams = new HashMap<String, String>();
		// The nickname is trimmed before sending and is not stored locally afterwards.
		mReqParams.put("nickname", mRegistNickname.getText().toString().trim());
		mReqParams.put("mobile", mobile);
		mReqParams.put("password", password);
		userLogin("https://api.example/user/regist", mReqParams, mobile, password);
	}

	/**
	 * 登录或注册请求，成功后保存账号并切换到主页
	 */
	private void userLogin(String url, HashMap<String, String> mReqParams, final String mobile, final String password) {
		// A fresh request object is built per call. The callback closes over mobile and password
		// so they can be saved once the server accepts them.
		mPost = new JsonPostRequest(url);
		mPost.setRequestParam(mReqParams);
		mPost.setOnRequestCallBack(new JsonRequestCallback<UserEntity>() {

			@Override
			public void callback(UserEntity result) {
				// A null result shows nothing. A reply with any status other than the exact string
				// "1" shows its msg, passed through TextUtil.getString.
				if (result == null || !"1".equals(result.status)) {
					if (result != null) {
						showShortText(TextUtil.getString(result.msg, LoginActivity.this.context));
					}
				} else {
					// Stores the server user id as text, the number and password as entered, and
					// isWeiboLogin false, the counterpart of the true written by weiboRegist.
					xmlDB.saveKey("id", result.user.id + "");
					xmlDB.saveKey("mobile", mobile);
					xmlDB.saveKey("password", password);
					xmlDB.saveKey("isWeiboLogin", false);
					// Links the detail back to its user so the single object handed to
					// MyApplication carries both.
					result.userDetail.user = result.user;
					mApp.setmUser(result.userDetail);
					mApp.setIslogin(true);
					// CLEAR_TOP reuses an existing HomeActivity and removes the screens above it;
					// finish drops this screen so Back does not return to it.
					startActivity(new Intent(LoginActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				}
			}

			@Override
			public void onHasAnyException(int exceptionCode) {
				// Every failure the request reports shows the same network message, whatever
				// exceptionCode is.
				showShortText("亲,你的网络有问题额！！");
			}
		}.setBackType(UserEntity.class));
		// The request reaches bindRequest2Dialog only after its parameters and callback are set.
		bindRequest2Dialog(mPost, this);
	}

	/**
	 * WeiboHelper delivers these callbacks on the UI thread. Failures here are only logged, so the
	 * user sees no message for them.
	 */
	private void weiboLogin() {
		WeiboHelper.getInstance().login(this, new AsyncWeiboRunner.RequestListener() {
			public void onIOException(IOException e) {
				Trace.d(e.toString());
			}

			public void onError(WeiboException e) {
				Trace.d(e.toString());
			}

			public void onComplete(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// A reply lacking id or screen_name throws JSONException, so no server request
					// is made.
					weiboRegist(json.getString("screen_name"), json.getString("id"));
				} catch (JSONException e) {
					Trace.d(e.toString());
				}
			}
		});
	}

	/**
	 * 微博登录请求
	 */
	private void weiboRegist(final String logName, final String uid) {
		// Posts the Weibo nickname and uid. The reply's status 1 and status 2 are treated alike as
		// success.
		mPost = new JsonPostRequest("http://api.example/user/mbLogin");
		HashMap<String, String> mReqParams = new HashMap<String, String>();
		mReqParams.put("weiboName", logName);
		mReqParams.put("weiboId", uid);
		mPost.setRequestParam(mReqParams);
		mPost.setOnRequestCallBack(new JsonRequestCallback<WeiboRegistEntity>() {
			@Override
			public void callback(WeiboRegistEntity result) {
				// Success also needs both user and userDetail present, since both are dereferenced
				// below.
				if ((1 == result.status || 2 == result.status) && result.user != null && result.userDetail != null) {
					UserDetail userDetail = result.userDetail;
					// Clearing user.userDetail before pointing userDetail.user at it leaves a
					// one-way link from the detail to the user, with no loop between the two
					// objects.
					result.user.userDetail = null;
					userDetail.user = result.user;
					xmlDB.saveKey("id", userDetail.user.id + "");
					xmlDB.saveKey("username", userDetail.user.username);
					// Marks a Weibo session and keeps the account under loginWeiboName and
					// loginWeiboUid, the keys WeiboHelper reads for the bound account. No password
					// is stored on this path.
					xmlDB.saveKey("isWeiboLogin", true);
					xmlDB.saveKey("loginWeiboName", logName);
					xmlDB.saveKey("loginWeiboUid", uid);
					mApp.setmUser(userDetail);
					mApp.setIslogin(true);
					startActivity(new Intent(LoginActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				} else {
					showShortText(TextUtil.getString(result.msg, LoginActivity.this.context));
				}
			}

			@Override
			public void onHasAnyException(int exceptionCode) {
				showShortText("亲,你的网络有问题额！！");
			}
		}.setBackType(WeiboRegistEntity.class));
		bindRequest2Dialog(mPost, this);
	}
}
