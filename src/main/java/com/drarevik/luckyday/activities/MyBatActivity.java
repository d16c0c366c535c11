/*
 * Shows the user's bet history as a paged pull-to-refresh list, with four summary lines filled
 * from the user record held by the application object. A pull, a load-more or the refresh icon
 * calls sendRequest, which fetches one page and either replaces or extends infos. On a non-empty
 * page it also stores the returned user info back into the application object and redraws the
 * summary. InfoAdapter draws infos row by row. Tapping a row or its button opens the bet screen
 * for a pending record or the gift screen otherwise, passing the record through the application
 * object rather than the intent.
 */
package com.drarevik.luckyday.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevik.luckyday.MyApplication;
import com.drarevik.luckyday.R;
import com.drarevik.luckyday.entity.BetRecord;
import com.drarevik.luckyday.entity.MyBatEntitiy;
import com.drarevik.luckyday.entity.UserDetail;
import com.drarevik.luckyday.net.JsonGetRequest;
import com.drarevik.luckyday.net.callback.JsonRequestCallback;
import com.drarevik.luckyday.util.Trace;
import com.drarevik.luckyday.util.widgets.PullToRefreshView;
import com.drarevik.luckyday.util.widgets.RainbowView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MyBatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private PullToRefreshView mMyBatList;
	private InfoAdapter adapter;
	/**
	 * Holds every record loaded so far. The adapter and onItemClick both read it, and only a
	 * header refresh clears it.
	 */
	private ArrayList<BetRecord> infos = new ArrayList<BetRecord>();
	private TextView mMyBatDetails1;
	private TextView mMyBatDetails2;
	private TextView mMyBatDetails3;
	private TextView mMyBatDetails4;
	private MyApplication mApp;
	private UserDetail mUserInfo;
	/**
	 * Number of the next page to request; it starts at 1.
	 */
	private int curPage = 1;
	private RainbowView mRainbowView;
	private Button mRainbowBtn;
    private JsonGetRequest mGet;
    private ImageView mCommonRefresh;
    private ImageView mMyBatLabel;
	private static final String sTag = "MyBatActivity";
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithNoTitle(R.layout.mybat);
		mApp = (MyApplication) getApplication();
		mUserInfo = mApp.getmUser();

		mRainbowBtn = (Button)findViewById(R.id.rainbowBtn);
		mRainbowView = (RainbowView) findViewById(R.id.sl_menu);
		mRainbowView.init(this,mRainbowBtn);
		mRainbowView.getHelpButton().setOnClickListener(new RainbowView.HelpOnClickListener<MyBatActivity>(this,HelpActivity.VIEW_MY_BAT));

        mMyBatDetails1 = (TextView) findViewById(R.id.mMyBatDetails1);
		mMyBatDetails2 = (TextView) findViewById(R.id.mMyBatDetails2);
		mMyBatDetails3 = (TextView) findViewById(R.id.mMyBatDetails3);
		mMyBatDetails4 = (TextView) findViewById(R.id.mMyBatDetails4);
		parseInfo();

        mMyBatList = (PullToRefreshView) findViewById(R.id.mMyBatList);
        mCommonRefresh = (ImageView) findViewById(R.id.mCommonRefresh);
        mCommonRefresh.setOnClickListener(this);
        mMyBatLabel = findImageView(R.id.mMyBatLabel);
        labelAnimation(mMyBatLabel);
		adapter = new InfoAdapter();
		mMyBatList.setAdapter(adapter);
		
		mMyBatList.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh(final int which) {
				// 加载更多功能在sendRequest中实现
				sendRequest(which);
			}
		});
		
		mMyBatList.setOnItemClickListener(this);
		// Returning false runs this handler only once, at the first idle moment after onCreate.
		// initRefresh(HEADER) then starts the first load as a refresh, which resets the page to 1.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				mMyBatList.initRefresh(PullToRefreshView.HEADER);
				if(xmlDB.getKeyBooleanValue("HELP_VIEW_MY_BAT", false)){
					startActivity(new Intent(MyBatActivity.this,HelpActivity.class).putExtra("current_view",HelpActivity.VIEW_MY_BAT));
					xmlDB.saveKey("HELP_VIEW_MY_BAT", false);
				}
				return false;
			}
		});
	}
	
	/**
	 * Does nothing while mUserInfo is null, so the text views keep their layout text. Each value
	 * is turned into a string before formatting, e.g. hasChips 120 fills the placeholder with
	 * "120".
	 */
	private void parseInfo() {
		if (mUserInfo != null) {
			mMyBatDetails1.setText(String.format(getString(R.string.mMyBatDetails1), new String[] { mUserInfo.hasChips + "" }));
			mMyBatDetails2.setText(String.format(getString(R.string.mMyBatDetails2), new String[] { mUserInfo.toDayHas + "" }));
			mMyBatDetails3.setText(String.format(getString(R.string.mMyBatDetails3), new String[] { mUserInfo.todayBetChips + "" }));
			mMyBatDetails4.setText(String.format(getString(R.string.mMyBatDetails4), new String[] { mUserInfo.level+ "" }));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mRainbowView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads the user again on resume so that values stored in the application object while
		// this screen was hidden are shown.
		mUserInfo = mApp.getmUser();
		parseInfo();
	}

	/**
	 * which is the PullToRefreshView side that fired. Only HEADER resets paging and clears the
	 * list; any other value appends the next page.
	 */
	protected void sendRequest(final int which) {
        mCommonRefresh.startAnimation(mLeftAnimation);
		if(which == PullToRefreshView.HEADER){
			curPage = 1;
		}
		// The page number is read before the post-increment, so a refresh asks for page 1 and each
		// later load-more asks for the next page. A failed request steps the counter back, so the
		// next load-more asks for that page again.
		mGet = new JsonGetRequest("http://www.lottery-service.example/bet/myBet?page="+(curPage++));
		mGet.setOnRequestCallBack(new JsonRequestCallback<MyBatEntitiy>() {
			@Override
			public void callback(MyBatEntitiy mBatEntitiy) {
				Trace.d(sTag, String.valueOf(mBatEntitiy));
				// A null response, a null dateMap or an empty page leaves infos untouched and
				// removes the footer, so no further load-more is offered. curPage stays advanced
				// in that case.
				if(mBatEntitiy != null && mBatEntitiy.dateMap != null && mBatEntitiy.dateMap.size() > 0){
					// Only a header refresh drops the old rows, so that load-more pages
					// accumulate.
					if(which == PullToRefreshView.HEADER){
						infos.clear();
					}
					infos.addAll(mBatEntitiy.dateMap);

					//更新user信息！
					if (mApp != null && mApp.getmUser() != null) {
						// The whole stored user record is replaced by the one from the response,
						// but its user field is first carried over from the record already stored.
						mBatEntitiy.info.user = mApp.getmUser().user;
						mApp.setmUser(mBatEntitiy.info);
					}

					// Reads the record just stored rather than mUserInfo, so the summary shows the
					// newest values without waiting for onResume.
					if (mApp.getmUser() != null) {
				        mMyBatDetails1.setText(String.format(getString(R.string.mMyBatDetails1), new String[] { mApp.getmUser().hasChips + "" }));
				        mMyBatDetails2.setText(String.format(getString(R.string.mMyBatDetails2), new String[] { mApp.getmUser().toDayHas + "" }));
				        mMyBatDetails3.setText(String.format(getString(R.string.mMyBatDetails3), new String[] { mApp.getmUser().todayBetChips + "" }));
				        mMyBatDetails4.setText(String.format(getString(R.string.mMyBatDetails4), new String[] { mApp.getmUser().level + "" }));
					}

					// A non-empty page keeps the footer in place so another page can be requested.
					mMyBatList.addFooterView();
				}else{
					mMyBatList.removeFooterView();
				}
				// Called on both the data and no-data branches so the list always leaves its
				// refreshing state and the icon animation stops.
				mMyBatList.onRefreshComplete(which);
                mCommonRefresh.clearAnimation();
			}
			@Override
			public void onHasAnyException(int exceptionCode) {
                // On failure the list keeps its current rows.
                showShortText("亲,你的网络有问题额！！");
				curPage--;
				mMyBatList.onRefreshComplete(which);
                mCommonRefresh.clearAnimation();
			}
		}.setBackType(MyBatEntitiy.class));
		// Passes the request object to the inherited overload that sends it; the callback above
		// runs when it finishes.
		sendRequest(mGet);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mCommonRefresh:{
				// The refresh icon goes through the same header refresh as a pull-down, so it also
				// starts again from page 1.
				mMyBatList.initRefresh(PullToRefreshView.HEADER);
				break;
			}
		}
	}
	
	class InfoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports zero rows when infos is null.
			return infos == null ? 0 : infos.size();
		}
		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows already carry a ViewHolder from getItemView, so inflation and view
			// lookups happen once per row view.
			if(convertView == null){
				convertView = getItemView();
			}
			bandDataToItem(position,convertView);
			return convertView;
		}
		
		/**
		 * band data to item
		 * 
		 * @param position
		 * @param convertView
		 */
		private void bandDataToItem(int position, View convertView) {
			ViewHolder holder = (ViewHolder)convertView.getTag();
			final BetRecord record = infos.get(position);
			// batTime, despite its name, shows the prize name.
			holder.batTime.setText(record.prizeInfo.prize.name);
			holder.batNum.setText("投"+record.betCount);
			// A record with result_0 above zero is shown as pending. Otherwise the label shows
			// result_2, e.g. 3 gives "中3" with the active icon, and 0 gives "中0" with the plain
			// icon.
			if (record.result_0 > 0) {
				holder.prizeResult.setText("待开");
				holder.mBatIsWin.setBackgroundResource(R.drawable.ico_12);
			} else {
				holder.prizeResult.setText("中" + record.result_2);
				if (record.result_2 > 0) {
					holder.mBatIsWin.setBackgroundResource(R.drawable.common_iswin_active);
				} else {
					holder.mBatIsWin.setBackgroundResource(R.drawable.common_iswin);
				}
			}
			// A new listener is set on every bind because recycled rows must point at the record
			// now at this position, not the one they showed before.
			holder.seach.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (record.result_0 > 0) {
						Intent intent = new Intent(MyBatActivity.this, BatActivity.class);
						mApp.setCurrentBat(record.prizeInfo);
						startActivity(intent);
					} else {
						Intent intent = new Intent(MyBatActivity.this, GiftActivity.class);
						mApp.setCurrentGift(record);
						startActivity(intent);
					}
				}
			});
		}

		private View getItemView() {
			// Inflated without a parent, so the row's size comes from the list rather than from
			// its own root layout params.
			View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.mybat_item, null);
			itemView.setBackgroundColor(Color.TRANSPARENT);
			itemView.setTag(new ViewHolder().init(itemView));
			return itemView; 
		}
	}
	
	/**
	 * Caches the row's child views; the field names do not match the view ids they hold, e.g.
	 * batNum holds mRankTwo.
	 */
	static class ViewHolder{
		TextView batTime;
		ImageView mBatIsWin;
		TextView batNum;
		TextView prizeResult;
		Button seach;
		
		public ViewHolder init(View convertView){
			batTime = (TextView) convertView.findViewById(R.id.mRankOne);
			mBatIsWin = (ImageView) convertView.findViewById(R.id.mBatIsWin);
			batNum = (TextView) convertView.findViewById(R.id.mRankTwo);
	        prizeResult = (TextView) convertView.findViewById(R.id.mRankThree);
	        seach  = (Button) convertView.findViewById(R.id.mRankFive);
			return this;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are offset by one from infos. Position 0 is ignored and position n maps
		// to infos[n - 1], so a tap at position 3 opens infos.get(2).
		if(infos.size() == 0 || position == 0)return;
		final BetRecord record = infos.get(position - 1);
        // Uses the same rule as the row button: a pending record opens the bet screen with its
        // prizeInfo, and any other record opens the gift screen with the whole record.
        if (record.result_0 > 0) {
            Intent intent = new Intent(MyBatActivity.this, BatActivity.class);
            mApp.setCurrentBat(record.prizeInfo);
            startActivity(intent);
        } else {
             Intent intent = new Intent(MyBatActivity.this, GiftActivity.class);
             mApp.setCurrentGift(record);
             startActivity(intent);
        }
	}
}
