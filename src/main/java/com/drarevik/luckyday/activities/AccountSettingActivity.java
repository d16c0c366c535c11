/*
 * Shows the current user's account details from MyApplication and offers two actions, exit and log
 * off, each sending the user back to HomeActivity with a flag extra. onCreate reads the user,
 * binds views in findView and fills them in showStatusInformation. If the HELP_VIEW_ACCOUNT flag
 * is set in XmlDB, onCreate also opens the account help page and clears the flag. Log off also
 * clears stored login data and cookies before the switch.
 */
package com.drarevik.luckyday.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevik.luckyday.MyApplication;
import com.drarevik.luckyday.R;
import com.drarevik.luckyday.entity.UserDetail;
import com.drarevik.luckyday.net.HttpUrlHelper;
import com.drarevik.luckyday.util.widgets.RainbowView;
import com.drarevik.luckyday.weibo.WeiboHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 个人信息配置
 */
public class AccountSettingActivity extends BaseActivity implements
		View.OnClickListener {
	private Button mRainbowBtn;
	private RainbowView mRainbowView;

	private MyApplication mApp;
	private UserDetail mUserInfo;

	/**
	 * Each label is filled from a formatted string resource that takes the user's value as its
	 * argument.
	 */
	private TextView mLogoutNickName;
	private TextView mLogoutRegTime;
	private TextView mLogoutLoginStatus;
	private TextView mLogoutIsBinded;
	private TextView mLogoutChipsAmount;
	private TextView mLogoutTodayBetChips;
	private TextView mLogoutWinNum;
	private TextView mLogoutAccountGrade;

	private Button mLogoutExitActionBtn;
	private Button mLogoutLogoffActionBtn;

	private ImageView mAccountSettingLabel;

	/**
	 * Keys in the default SharedPreferences; of these, only KEY_LOGIN_STATUS is written here, by
	 * logoff.
	 */
	public static final String KEY_REG_TIME = "pref.reg.time";
	public static final String KEY_NICK_NAME = "pref.nickname";
	public static final String KEY_LOGIN_STATUS = "pref.login.status";
	public static final String KEY_IS_BINDED = "pref.is.binded";
	public static final String KEY_CHIPS_AMOUNT = "pref.chips.amount";
	public static final String KEY_WIN_NUM = "pref.win.number";
	public static final String KEY_ACCOUNT_GRADE = "pref.account.grade";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BaseActivity.onCreate has already requested FEATURE_NO_TITLE, which must happen before
		// the content view is set.
		this.setContentView(R.layout.activity_setting);
		mApp = (MyApplication) getApplication();
		// Null when no user has been set; showStatusInformation reads the user again and skips
		// every field in that case.
		mUserInfo = mApp.getmUser();
		findView();
		showStatusInformation();
		// The flag defaults to false and is cleared right after the help page opens, so the page
		// shows once each time the flag is set.
		if (xmlDB.getKeyBooleanValue("HELP_VIEW_ACCOUNT", false)) {
			// The same page the help button in the menu opens.
			startActivity(new Intent(this, HelpActivity.class).putExtra(
					"current_view", HelpActivity.VIEW_ACCOUNT));
			xmlDB.saveKey("HELP_VIEW_ACCOUNT", false);
		}
	}

	private void findView() {
		mRainbowBtn = (Button) findViewById(R.id.rainbowBtn);
		mRainbowView = (RainbowView) this.findViewById(R.id.sl_menu);
		mRainbowView.init(this, mRainbowBtn);
		mRainbowView.getHelpButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(
								AccountSettingActivity.this,
								HelpActivity.class).putExtra("current_view", HelpActivity.VIEW_ACCOUNT));
					}
				});
		mLogoutNickName = (TextView) this.findViewById(R.id.mLogoutNickName);
		mLogoutRegTime = (TextView) this.findViewById(R.id.mLogoutRegTime);
		mLogoutLoginStatus = (TextView) this
				.findViewById(R.id.mLogoutLoginStatus);
		mLogoutIsBinded = (TextView) this.findViewById(R.id.mLogoutIsBinded);
		mLogoutChipsAmount = (TextView) this
				.findViewById(R.id.mLogoutChipsAmount);
		mLogoutTodayBetChips = (TextView) this
				.findViewById(R.id.mLogoutTodayBetChips);

		mLogoutWinNum = (TextView) this.findViewById(R.id.mLogoutWinNum);
		mLogoutAccountGrade = (TextView) this
				.findViewById(R.id.mLogoutAccountGrade);

		mLogoutExitActionBtn = (Button) this
				.findViewById(R.id.mLogoutExitActionBtn);
		mLogoutExitActionBtn.setOnClickListener(this);
		mLogoutLogoffActionBtn = (Button) this
				.findViewById(R.id.mLogoutLogoffActionBtn);
		mLogoutLogoffActionBtn.setOnClickListener(this);

		mAccountSettingLabel = this
				.findImageView(R.id.mAccountSettingLabel);
		labelAnimation(mAccountSettingLabel);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the two buttons fall through and do nothing.
		switch (v.getId()) {
		case R.id.mLogoutExitActionBtn:
			exit();
			break;
		case R.id.mLogoutLogoffActionBtn:
			logoff();
			break;
		}
	}

	/**
	 * Clears the stored id, Weibo login flag and session cookie, then returns to HomeActivity with "logout" set.
	 * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing HomeActivity in the task.
	 */
	private void logoff() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// The status is stored as the string "0", and commit writes it synchronously before the
		// XmlDB values are cleared.
		editor.putString(KEY_LOGIN_STATUS, String.valueOf(0));
		editor.commit();
		xmlDB.saveKey("id", "");
		xmlDB.saveKey("isWeiboLogin", false);
		HttpUrlHelper.removeAllCookie();
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("logout", true);
		startActivity(intent);
	}

	/**
	 * Fills the labels only when both the user and its nested user record are non-null; otherwise
	 * they keep the text the layout gives them.
	 */
	private void showStatusInformation() {

		mUserInfo = mApp.getmUser();
		if (mUserInfo != null && mUserInfo.user != null) {
			mLogoutNickName.setText(getString(R.string.mLoaoutNickName,
					mUserInfo.user.username));
			// Date(long) treats registerTime as epoch milliseconds. If formatting fails, only the
			// date line is left unchanged and the remaining fields are still filled.
			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy/MM/dd");
				String temp = simpleDateFormat.format(new Date(
						mUserInfo.user.registerTime));
				mLogoutRegTime.setText(getString(R.string.mLoaoutRegTime, temp));
			} catch (Exception e) {
			}
			mLogoutLoginStatus
					.setText(getString(R.string.mLogoutLoginStatus, "已登录"));
			// The bound status comes from WeiboHelper, not from the user record.
			if (WeiboHelper.getInstance().isBind(this)) {
				mLogoutIsBinded.setText(getString(R.string.mLogoutIsBinded, "已绑定"));
			} else {
				mLogoutIsBinded
						.setText(getString(R.string.mLogoutIsBinded, "未绑定"));
			}
			// A stored value of -1 is shown as 0 chips, for the total and for today.
			if (Integer.valueOf(mUserInfo.hasChips) == -1) {
				mLogoutChipsAmount.setText(getString(
						R.string.mLogoutChipsAmount, 0));
			} else {
				mLogoutChipsAmount.setText(getString(
						R.string.mLogoutChipsAmount, mUserInfo.hasChips));
			}
			if (Integer.valueOf(mUserInfo.toDayHas) == -1) {
				mLogoutTodayBetChips.setText(getString(
						R.string.mLogoutChipsAmountToady, 0));
			} else {
				mLogoutTodayBetChips.setText(getString(
						R.string.mLogoutChipsAmountToady, mUserInfo.toDayHas));
			}
			// Win count and level are shown as stored, with no -1 check.
			mLogoutWinNum.setText(getString(R.string.mLogoutWinNum,
					mUserInfo.winningNumber));
			mLogoutAccountGrade.setText(getString(
					R.string.mLogoutAccountGrade, mUserInfo.level));
		}
	}

	/**
	 * Unlike logoff, this leaves stored login data and cookies as they are and only passes "exit"
	 * to HomeActivity with CLEAR_TOP.
	 */
	private void exit() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("exit", true);
		startActivity(intent);
	}
}
