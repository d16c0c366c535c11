/*
 * Shows a grid of businesses fetched from the server, together with the current user's chips,
 * level and remaining count for today, and opens a detail screen when a business is tapped.
 * onCreate wires the views and defers the first fetch to an idle handler. getData, run at start
 * and by the refresh button, refills the shared logos list in place, so the adapter built over
 * that list shows each reload after notifyDataSetChanged. refreshTips reads the user cached on the
 * application on create and on every resume, so a user replaced by the detail screen shows up on
 * return. A tap first reports a click to the server, then passes that entry's fields to
 * WalfareDetailActivity as extras.
 */
package com.drarevik.luckyday.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.drarevik.luckyday.MyApplication;
import com.drarevik.luckyday.R;
import com.drarevik.luckyday.adapter.WalfareAdapter;
import com.drarevik.luckyday.entity.UserBusiness;
import com.drarevik.luckyday.entity.UserDetail;
import com.drarevik.luckyday.entity.WalfareEntity;
import com.drarevik.luckyday.net.JsonGetRequest;
import com.drarevik.luckyday.net.callback.JsonRequestCallback;
import com.drarevik.luckyday.net.callback.StringRequestCallback;
import com.drarevik.luckyday.util.widgets.RainbowView;
import com.drarevik.luckyday.weibo.WeiboHelper;

import java.util.ArrayList;

public class WalfareActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private WalfareAdapter adapter;
	private JsonGetRequest mGet;
	private GridView mWalfareGridView;
	/**
	 * The adapter holds this exact list, so it is only ever cleared and refilled, never
	 * reassigned.
	 */
	private ArrayList<UserBusiness> logos = new ArrayList<UserBusiness>();
	private MyApplication mApp;
	private RainbowView mRainbowView;
	private Button mRainbowBtn;
	private View mCommonRefresh;
	private TextView mMyChipsView, mMyLevelView, mTodayRemainView;
	private View  mWalfareTransmitLabel;
	private UserDetail mUserDetail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.walfare);
		mApp = (MyApplication) this.getApplication();
		mRainbowBtn = (Button) this.findViewById(R.id.rainbowBtn);
		mRainbowView = (RainbowView) findViewById(R.id.sl_menu);
		mRainbowView.init(this, mRainbowBtn);
		mRainbowView.getHelpButton().setOnClickListener(new RainbowView.HelpOnClickListener<>(this, HelpActivity.VIEW_WALFARE));
		mWalfareGridView = (GridView) findViewById(R.id.mWalfareGridView);
		adapter = new WalfareAdapter(this, logos);
		mWalfareGridView.setAdapter(adapter);
		mWalfareGridView.setOnItemClickListener(this);
		mCommonRefresh = this.findViewById(R.id.mCommonRefresh);
		mCommonRefresh.setOnClickListener(this);
		mWalfareTransmitLabel = this.findImageView(R.id.mWalfareTransmitLabel);
		this.labelAnimation(mWalfareTransmitLabel);
		mMyChipsView = (TextView) this.findViewById(R.id.mMyChipsView);
		mMyLevelView = (TextView) this.findViewById(R.id.mMyLevelView);
		mTodayRemainView = (TextView) this.findViewById(R.id.mTodayRemainView);
		this.refreshTips();

		// Runs once, when the main thread's queue first goes idle, so the screen is drawn before
		// the request starts; returning false removes the handler. Help opens when the stored flag
		// is true or weibo is not bound; the flag is then saved false, so later visits reopen help
		// only while weibo stays unbound.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			public boolean queueIdle() {
				WalfareActivity.this.getData();
				if (WalfareActivity.this.xmlDB.getKeyBooleanValue("HELP_VIEW_WALFARE", false) || !WeiboHelper.getInstance().isBind(WalfareActivity.this)) {
					startActivity(new Intent(WalfareActivity.this, HelpActivity.class).putExtra("current_view", HelpActivity.VIEW_WALFARE));
					xmlDB.saveKey("HELP_VIEW_WALFARE", false);
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshTips();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mRainbowView.pause();
	}

	protected void getData() {
		// The refresh view keeps animating until one of the two callbacks clears it; every call
		// builds a new request and overwrites mGet.
		mCommonRefresh.startAnimation(mLeftAnimation);
		mGet = new JsonGetRequest("http://www.service.example/transpond/info?businessId=1");
		mGet.setOnRequestCallBack(new JsonRequestCallback<WalfareEntity>() {
			public void callback(WalfareEntity entity) {
				// Clearing before addAll makes a reload replace the entries instead of appending
				// duplicates.
				logos.clear();
				logos.addAll(entity.userBusiness);
				adapter.notifyDataSetChanged();
				mCommonRefresh.clearAnimation();
			}

			@Override
			public void onHasAnyException(int exceptionCode) {
				WalfareActivity.this.showShortText("亲,你的网络有问题额！！");
				mCommonRefresh.clearAnimation();
			}
		}.setBackType(WalfareEntity.class));
		sendRequest(mGet);
	}

	protected void refreshTips() {
		mUserDetail = mApp.getmUser();
		// With no cached user the three labels keep their previous text and only a toast is shown.
		if (mUserDetail != null) {
			mMyChipsView.setText(getString(R.string.mMyChipsView, "" + mUserDetail.hasChips));
			mMyLevelView.setText(getString(R.string.mMyLevelView, "" + mUserDetail.level));
			mTodayRemainView.setText(getString(R.string.mTodayRemainView, "" + mUserDetail.toDayHas));
		} else {
			showShortText("亲，网络有问题，请稍后再加载哦！");
		}
	}

	/**
	 * 计算点击率
	 * 
	 * @param key
	 */
	public void computeClick(String key) {
		// The key is appended as given to the query string and the response body is ignored, so
		// the click report never delays or blocks opening the detail screen.
		JsonGetRequest mGet = new JsonGetRequest("http://www.service.example/info/adClick?" + key);
		mGet.setOnRequestCallBack(new StringRequestCallback<String>() {
			public void callback(String entity) {
			}
		});
		sendRequest(mGet);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		computeClick("bussinssId=" + logos.get(position).id);

		Intent mIntent = new Intent(this, WalfareDetailActivity.class);
		mIntent.putExtra("logo", logos.get(position).logoPath);
		mIntent.putExtra("uid", logos.get(position).uid);
		// businessId goes out as an int and chips below as a string, matching the getIntExtra and
		// getStringExtra calls that read them in the detail screen.
		mIntent.putExtra("businessId", logos.get(position).businessDetail.id);
		mIntent.putExtra("weiboId", logos.get(position).weiboId);
		mIntent.putExtra("advContent", logos.get(position).advContent);
		mIntent.putExtra("chips", logos.get(position).businessDetail.chips + "");
		// Passes the reposts left, not the reposts made: with maxTranspond 10 and todayTransponds
		// 3 the detail screen receives 7, and it refuses to repost when this value is 0 or less.
		mIntent.putExtra("todayTransponds", logos.get(position).businessDetail.maxTranspond - logos.get(position).businessDetail.todayTransponds);
		mIntent.putExtra("maxTranspond", logos.get(position).businessDetail.maxTranspond);
		mIntent.putExtra("company", logos.get(position).companyName + "");
		this.startActivity(mIntent);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mCommonRefresh:
				getData();
				break;
			default:
				break;
		}
	}
}
