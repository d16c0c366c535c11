/*
 * Shows a fold-out navigation menu whose six channels open the main screens; the sixth goes to
 * account settings or to login, by login state. An activity must call init with its menu button
 * before the menu is used. init makes this view the listener for that button and every channel,
 * and marks the calling screen's channel as selected. The button toggles visibility with an
 * animation, and any channel tap folds the menu first. HelpOnClickListener opens HelpActivity at a
 * given page for the separate help button.
 */
package com.drarevik.luckyday.util.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drarevik.luckyday.MyApplication;
import com.drarevik.luckyday.R;
import com.drarevik.luckyday.activities.AccountSettingActivity;
import com.drarevik.luckyday.activities.HelpActivity;
import com.drarevik.luckyday.activities.HomeActivity;
import com.drarevik.luckyday.activities.LoginActivity;
import com.drarevik.luckyday.activities.MyBatActivity;
import com.drarevik.luckyday.activities.RankActivity;
import com.drarevik.luckyday.activities.ToadyWinActivity;
import com.drarevik.luckyday.activities.WalfareActivity;

/**
 * 导航菜单：rainbowBtn 展开/收起，channel1~6 打开各页面，channel7 为帮助按钮（由各页面设置监听）
 */
public class RainbowView extends LinearLayout implements View.OnClickListener {

	/**
	 * Channels handled here; channel7 is absent because the help button gets its listener from
	 * each screen.
	 */
	private static final int[] CHANNELS = { R.id.channel1, R.id.channel2, R.id.channel3,
			R.id.channel4, R.id.channel5, R.id.channel6 };

	private Activity mActivity;
	private Button mRainbowBtn;
	private Animation mAnimation;

	public RainbowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity activity, Button button) {
		mActivity = activity;
		mRainbowBtn = button;
		mRainbowBtn.setOnClickListener(this);
		mAnimation = AnimationUtils.loadAnimation(activity, R.anim.channeltranslate);
		// The channel of the screen on show is marked selected; tapping it only folds the menu.
		for (int id : CHANNELS) {
			View channel = findViewById(id);
			channel.setOnClickListener(this);
			// Matching goes through getTarget, so on LoginActivity while logged out the sixth
			// channel is the selected one.
			channel.setSelected(getTarget(id) == activity.getClass());
		}
	}

	public Button getHelpButton() {
		// Looked up on every call; the caller attaches the listener.
		return (Button) findViewById(R.id.channel7);
	}

	/**
	 * 收起菜单
	 */
	public void pause() {
		// Called on a channel tap, on a second button tap and from the host's onStop. It relies on
		// init having set mRainbowBtn.
		setVisibility(View.GONE);
		mRainbowBtn.setBackgroundResource(R.drawable.common_pop_out);
	}

	@Override
	public void onClick(View v) {
		if (v == mRainbowBtn) {
			if (getVisibility() == View.VISIBLE) {
				pause();
			} else {
				// Channel 6 opens Account, or Login while logged out; the screen may have seen a login since it started.
				((Button) findViewById(R.id.channel6)).setText(MyApplication.gAppContext.isLogin() ? "账户" : "登录");
				setVisibility(View.VISIBLE);
				// The animation plays only when opening; folding hides the view at once.
				startAnimation(mAnimation);
				mRainbowBtn.setBackgroundResource(R.drawable.common_pop_in);
			}
			return;
		}
		pause();
		if (!v.isSelected()) {
			// A channel that is not selected starts its screen on top of the host activity.
			mActivity.startActivity(new Intent(mActivity, getTarget(v.getId())));
		}
	}

	private Class<?> getTarget(int channelId) {
		switch (channelId) {
		case R.id.channel1:
			return HomeActivity.class;
		case R.id.channel2:
			return WalfareActivity.class;
		case R.id.channel3:
			return ToadyWinActivity.class;
		case R.id.channel4:
			return MyBatActivity.class;
		case R.id.channel5:
			return RankActivity.class;
		default:
			// Any id other than channels 1 to 5 lands here. The login state is read at the moment
			// of the call, not at init.
			return MyApplication.gAppContext.isLogin() ? AccountSettingActivity.class : LoginActivity.class;
		}
	}

	/**
	 * 打开帮助页 page（HelpActivity.VIEW_*）
	 */
	public static class HelpOnClickListener<T extends Activity> implements View.OnClickListener {

		/**
		 * Holds the activity that starts HelpActivity; mPage travels as the KEY_VIEW_FLAG extra.
		 */
		private T mActivity;
		private int mPage;

		public HelpOnClickListener(T activity, int page) {
			mActivity = activity;
			mPage = page;
		}

		@Override
		public void onClick(View v) {
			mActivity.startActivity(new Intent(mActivity, HelpActivity.class).putExtra(
					HelpActivity.KEY_VIEW_FLAG, mPage));
		}
	}
}
