/*
 * Shows a paged list of daily prizes fetched as JSON for one prize category, plus a detail panel
 * for the selected prize. onCreate wires the views, and findView ends in requestData, which
 * attaches the adapter and, once the main thread is idle, starts a header refresh. Every refresh
 * goes through sendRequest(int), whose callback fills the shared infos list and selects its first
 * entry through responseItemClick. The category buttons set mCurType and restart from the header,
 * while mTmpType keeps the previous category so an empty answer can restore it. posistion
 * remembers the selected index so onStart can redraw the panel, and isFirst limits the
 * recommendation screen to the first successful answer.
 */
package com.drarevik.luckyday.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Html;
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
import com.drarevik.luckyday.entity.DailyPrizeList;
import com.drarevik.luckyday.entity.HomeEntity;
import com.drarevik.luckyday.net.JsonGetRequest;
import com.drarevik.luckyday.net.JsonPostRequest;
import com.drarevik.luckyday.net.callback.JsonRequestCallback;
import com.drarevik.luckyday.net.callback.StringRequestCallback;
import com.drarevik.luckyday.push.HttpPushService;
import com.drarevik.luckyday.util.Trace;
import com.drarevik.luckyday.util.widgets.AdLayout;
import com.drarevik.luckyday.util.widgets.AsyncImageView;
import com.drarevik.luckyday.util.widgets.PullToRefreshView;
import com.drarevik.luckyday.util.widgets.RainbowView;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private MyApplication mApp;

	private TextView mPrizeText;

	private TextView mPrizeCode;

	private Button mSkipDetailPage;

	private TextView mPartakeState;

	private ImageView mTodayPriseLabel;

	private PullToRefreshView mPullToRefreshView;
	private ImageView mCommonRefresh;

	private MyListAdapter adapter;

	/**
	 * Backing list shared by the adapter and the detail panel; a header refresh replaces its
	 * contents, a footer refresh appends to them.
	 */
	private ArrayList<DailyPrizeList> infos = new ArrayList<DailyPrizeList>();

	private RainbowView mRainbowView;
	private Button mRainbowBtn;

	/**
	 * Page sent to the server; set to 1 on a header refresh and raised by one for each footer
	 * refresh.
	 */
	private int mCurPage = 1;

	/**
	 * Category sent as the type parameter: 0 comes from the refresh icon, and 1 to 3 match the
	 * three category buttons as onClick and changeBackground map them.
	 */
	private int mCurType = 0;

	private AdLayout mAdLayout;

	private ImageView mCatering;

	private ImageView mAmusement;

	private ImageView mOther;

	/**
	 * Prizes asked for per page; with 2, page 3 covers the fifth and sixth prizes.
	 */
	private int pageSize = 2;

	private JsonGetRequest mGet;
	private AsyncImageView mPrizeImg;

	/**
	 * True until the first non-null answer arrives, so onStart skips its own refresh while
	 * requestData's first refresh is still pending.
	 */
	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		mApp = (MyApplication) getApplication();
		// The push service is launched here and again from the idle handler in requestData.
		HttpPushService.launchService(this);

		mRainbowBtn = (Button) findViewById(R.id.rainbowBtn);
		mRainbowView = (RainbowView) findViewById(R.id.sl_menu);
		mRainbowView.init(this, mRainbowBtn);
		mRainbowView.getHelpButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(HomeActivity.this,
								HelpActivity.class).putExtra(
								"current_view", HelpActivity.VIEW_HOME));
					}
				});

		mCommonRefresh = (ImageView) findViewById(R.id.mCommonRefresh);
		mCommonRefresh.setOnClickListener(this);

		mTodayPriseLabel = (ImageView) findViewById(R.id.mTodayPriseLabel);
		labelAnimation(mTodayPriseLabel);
		findView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A "logout" extra forwards this same intent, extras included, to LoginActivity and closes
		// this screen; an "exit" extra only closes it.
		if (intent.getBooleanExtra("logout", false)) {
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			intent.putExtra("logout", true);
			finish();
		} else if (intent.getBooleanExtra("exit", false)) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findView() {
		mCatering = (ImageView) findViewById(R.id.mCatering);
		mCatering.setOnClickListener(this);
		findViewById(R.id.mCateringTxt).setOnClickListener(this);
		mAmusement = (ImageView) findViewById(R.id.mAmusement);
		mAmusement.setOnClickListener(this);
		findViewById(R.id.mAmusementTxt).setOnClickListener(this);
		mOther = (ImageView) findViewById(R.id.mOther);
		mOther.setOnClickListener(this);
		findViewById(R.id.mOtherTxt).setOnClickListener(this);

		mAdLayout = (AdLayout) findViewById(R.id.mAdLayout);
		mAdLayout.init(this);

		mPrizeImg = (AsyncImageView) findViewById(R.id.mPrizeImg);
		mPrizeText = (TextView) findViewById(R.id.mPrizeText);
		mPrizeCode = (TextView) findViewById(R.id.mPrizeCode);
		mPartakeState = (TextView) findViewById(R.id.mPartakeState);
		mSkipDetailPage = (Button) findViewById(R.id.mSkipDetailPage);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mHomeList);
		requestData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mAdLayout.pause();
		mRainbowView.pause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mAdLayout.resume();
		// Redraws the panel for the last selected index; adapter already exists because onCreate
		// runs findView before onStart, and responseItemClick does nothing while infos is empty.
		responseItemClick(posistion);
		adapter.notifyDataSetChanged();
		if (!isFirst) {
			sendRequest(PullToRefreshView.HEADER);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels the chronomete timer that responseItemClick may have started for a countdown
		// prize.
		chronometeCancel();
	}

	private void requestData() {
		adapter = new MyListAdapter();
		mPullToRefreshView.setAdapter(adapter);
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh(int which) {
				sendRequest(which);
			}
		});
		mPullToRefreshView.setOnItemClickListener(this);
		// The handler runs once the main queue empties after layout, and returning false removes
		// it, so the first refresh, the help check and the push launch happen once per creation.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				mPullToRefreshView.initRefresh(PullToRefreshView.HEADER);
				if (xmlDB.getKeyBooleanValue("HELP_VIEW_HOME", false)) {
					startActivity(new Intent(HomeActivity.this,
							HelpActivity.class).putExtra(
							"current_view", HelpActivity.VIEW_HOME));
					// Clearing the flag right after opening help means the help screen is shown a
					// single time.
					xmlDB.saveKey("HELP_VIEW_HOME", false);
				}
				HttpPushService.launchService(getApplicationContext());
				return false;
			}
		});
	}

	private void responseItemClick(int position) {
		// The index is stored before the empty check so onStart can redraw the same entry later;
		// it must be a valid index into infos.
		posistion = position;
		if (infos.size() > 0) {
			final DailyPrizeList prizeList = infos.get(position);
			// Any running timer is cancelled first so only the prize now shown drives
			// mPartakeState.
			chronometeCancel();
			// A lotteryType of "count", trimmed and in any case, means a bet-limit draw; any other
			// value means a draw at lotteryTime.
			boolean count = "count".equalsIgnoreCase(prizeList.lotteryType
					.trim());
			mPrizeImg.setUrl("http://www.prize-host.example/" + prizeList.prize.userBusiness.logoPath);
			String prizeText = "[开奖方式]\n "
					+ (count ? "限额投注" : "倒计时")
					+ "\n[奖品商家]\n"
					+ prizeList.prize.userBusiness.companyName
					+ "\n"
					+ "[奖品介绍]\n "
					+ prizeList.prize.content + "\n";
			mPrizeText.setText(prizeText);
			mPrizeCode
					.setText(Html
							.fromHtml(prizeList.open ? "<font color='#FF0000'>已开奖</font>"
									: "未开奖"));
			Trace.d("count:= " + prizeList.lotteryType.trim());
			Trace.d("lotteryTime:= " + prizeList.lotteryTime);
			if (count) {
				// Example: betCount 3 and totalCount 10 give "3/10注".
				String c = prizeList.betCount + "/"
						+ prizeList.totalCount + "注";
				mPartakeState
						.setText(c);
				System.out.println("show context:= " + c);

			} else {
				// Milliseconds left until the draw; this is negative once lotteryTime has passed
				// and is handed to chronomete unchanged.
				long t = prizeList.lotteryTime - System.currentTimeMillis();
				Trace.d("HomeAct lefttime:= " + t);
				chronomete(mPartakeState, t);
			}
			// Red marks a drawn prize, black one not yet drawn.
			if (prizeList.open) {
				mPartakeState.setTextColor(Color.parseColor("#FF0000"));
			} else {
				mPartakeState.setTextColor(Color.parseColor("#000000"));
			}
			// The listener captures this prizeList and is replaced on every selection, so the
			// button always acts on the prize on display.
			mSkipDetailPage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a login the button opens LoginActivity; otherwise it reports the
					// click with the business id and stores the prize in the application before
					// BatActivity starts.
					if (!mApp.isLogin()) {
						startActivity(new Intent(HomeActivity.this,
								LoginActivity.class));
					} else {
						computeClick("bussinssId="+prizeList.prize.userBusiness.id);
						Intent intent = new Intent(HomeActivity.this,
								BatActivity.class);
						mApp.setCurrentBat(prizeList);
						startActivity(intent);
					}
				}
			});
		}
	}

	protected void bindWeiboToServer() {
		// Posts a fixed blog id and name; the answer is only logged and errors are dropped.
		JsonPostRequest mPost = new JsonPostRequest("http://www.prize-host.example/"
				+ "user/bindBlog");
		HashMap<String, String> mReqParams = new HashMap<String, String>();
		mReqParams.put("weibouId", "1000000001");
		mReqParams.put("weiboName", "SampleUser");
		mPost.setRequestParam(mReqParams);
		mPost.setOnRequestCallBack(new StringRequestCallback<String>() {

			@Override
			public void callback(String result) {
				Trace.d(result);
			}

			@Override
			public void onHasAnyException(int exceptionCode) {
			}
		});
		sendRequest(mPost);
	}

	protected void sendRequest(final int which) {
		// The refresh icon keeps spinning until the success or error callback clears it.
		mCommonRefresh.startAnimation(mLeftAnimation);
		String urlString = "http://www.prize-host.example/" + "info/index";
		urlString += "?type=" + mCurType;
		// Example: a header refresh asks for page 1, then three footer refreshes ask for pages 2,
		// 3 and 4.
		if (which == PullToRefreshView.HEADER) {
			mCurPage = 1;
		} else {
			mCurPage++;
		}
		urlString += "&page=" + mCurPage;
		urlString += "&pagesize=" + pageSize;
		mGet = new JsonGetRequest(urlString);
		mGet.setOnRequestCallBack(new JsonRequestCallback<HomeEntity>() {
			@Override
			public void callback(HomeEntity entity) {
				if (entity != null) {
					if (isFirst && entity.recommendation != null
							&& entity.recommendation.value != null
							&& !"".equals(entity.recommendation.value.trim())) {// 如果首次启动有推荐信息
						startActivity(new Intent(HomeActivity.this,
								HelpActivity.class).putExtra(
								"current_view", HelpActivity.VIEW_HOME_NOTICE).putExtra("data",
								entity.recommendation.value));
					}
					// Only the first answer may show the recommendation, with or without one.
					isFirst = false;
					mAdLayout.showAd(entity.path, entity.image1, entity.image2,
							entity.image3, entity.image4, entity.image5);
					// A missing or empty list leaves infos untouched.
					if (entity.pagination != null
							&& entity.pagination.list != null
							&& entity.pagination.list.size() > 0) {
						if (which == PullToRefreshView.HEADER) {
							infos.clear();
						}
						infos.addAll(entity.pagination.list);

						// The footer stays while fewer items are loaded than the server's
						// totalCount: with totalCount 5, four loaded keeps it and five remove it.
						if (infos.size() < entity.pagination.totalCount) {
							mPullToRefreshView.addFooterView();
						} else {
							mPullToRefreshView.removeFooterView();
						}
						// Every non-empty answer, appended pages included, moves the panel to the
						// first entry.
						responseItemClick(0);
					} else {
						showShortText(currentPrizeArea+"没有没有最新奖品~");
						// An empty category falls back to the previous one saved in onClick, and
						// the buttons are repainted so the highlight matches the list still shown.
						mCurType = mTmpType;
						changeBackground();
					}
				}

				// Runs for a null entity too, so the list never stays in its refreshing state.
				mPullToRefreshView.onRefreshComplete(which);
				mCommonRefresh.clearAnimation();
			}

			@Override
			public void onHasAnyException(int exceptionCode) {
				showShortText("亲,你的网络有问题额！！");
				// A page that failed to load is asked for again by the next "more".
				if (which != PullToRefreshView.HEADER) {
					mCurPage--;
				}
				mPullToRefreshView.onRefreshComplete(which);
				mCommonRefresh.clearAnimation();
			}

		}.setBackType(HomeEntity.class));
		sendRequest(mGet);
	}

	protected void changeBackground() {
		// All three buttons are reset to laohuji_03 before the current one gets laohuji_04; type 0
		// leaves none highlighted.
		mCatering.setBackgroundResource(R.drawable.laohuji_03);
		mAmusement.setBackgroundResource(R.drawable.laohuji_03);
		mOther.setBackgroundResource(R.drawable.laohuji_03);
		switch (mCurType) {
		case 1:
			mCatering.setBackgroundResource(R.drawable.laohuji_04);
			break;
		case 2:
			mAmusement.setBackgroundResource(R.drawable.laohuji_04);
			break;
		case 3:
			mOther.setBackgroundResource(R.drawable.laohuji_04);
			break;
		}
	}

	class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count comes straight from infos, so the rows always mirror the list sendRequest
			// fills.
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

		/**
		 * One holder field is shared by all getView calls and reassigned on each.
		 */
		private ViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row brings its holder in its tag; a row without one is inflated and
			// tagged here.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.home_item, null);
				holder.area = (TextView) convertView.findViewById(R.id.mHomeArea);
				holder.gift = (TextView) convertView.findViewById(R.id.mHomeGift);
				holder.info = (TextView) convertView.findViewById(R.id.mHomeInfo);
				holder.company = (TextView) convertView
						.findViewById(R.id.mHomeCompany);
				holder.image = (AsyncImageView) convertView.findViewById(R.id.mHomeAvatar);
				holder.isPrizedView = (ImageView) convertView.findViewById(R.id.isPrized);
				convertView.setTag(holder);
			}
			holder.area.setText(parseArea(infos.get(position)));
			holder.company.setText(infos.get(position).prize
					.userBusiness.companyName);
			holder.gift.setText(infos.get(position).prize.name);
			// The two strings from parseInfo, winCount then betPeople, fill the placeholders of
			// mHomeInfo in that order.
			holder.info.setText(getString(R.string.mHomeInfo,
					parseInfo(infos.get(position))));
			holder.image.setUrl("http://www.prize-host.example/" + infos.get(position).prize.userBusiness.logoPath);
			if(infos.get(position).open) {
				holder.isPrizedView.setVisibility(View.VISIBLE);
			} else {
				holder.isPrizedView.setVisibility(View.GONE);
			}
			return convertView;
		}

		private String[] parseInfo(DailyPrizeList dailyPrizeList) {
			return new String[] { dailyPrizeList.winCount + "",
					dailyPrizeList.betPeople + "" };
		}

		private String parseArea(DailyPrizeList dailyPrizeList) {
			// City on the first line, prize type with the area suffix on the second.
			return dailyPrizeList.prize.city + "\n"
					+ dailyPrizeList.prize.type + "奖区";
		}

	}

	/**
	 * Index last shown in the detail panel; 0 until an item is picked.
	 */
	private int posistion;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list counts a header row as position 0, so entry i of infos sits at position i + 1.
		responseItemClick(position - 1);
	}

	static class ViewHolder {
		TextView area;
		TextView company;
		TextView gift;
		TextView info;
		ImageView isPrizedView;
		AsyncImageView image;
	}

	/**
	 * Category in force before the last click, restored when the new one returns no prizes.
	 */
	private int mTmpType;

	/**
	 * Area name used in the empty-result message; the refresh icon leaves it as it was.
	 */
	String currentPrizeArea = "吃喝奖区";
	@Override
	public void onClick(View v) {
		// Saved before any change so sendRequest can roll back to it.
		mTmpType = mCurType;
		switch (v.getId()) {
		case R.id.mCommonRefresh:
			// The refresh icon selects type 0 without touching the button highlights.
			mCurType = 0;
			break;
		case R.id.mCatering:
		case R.id.mCateringTxt:
			mCurType = 1;
			currentPrizeArea = "吃喝奖区";
			mCatering.setBackgroundResource(R.drawable.laohuji_04);
			mAmusement.setBackgroundResource(R.drawable.laohuji_03);
			mOther.setBackgroundResource(R.drawable.laohuji_03);
			break;
		case R.id.mAmusement:
		case R.id.mAmusementTxt:
			mCurType = 2;
			currentPrizeArea = "玩乐奖区";
			mCatering.setBackgroundResource(R.drawable.laohuji_03);
			mAmusement.setBackgroundResource(R.drawable.laohuji_04);
			mOther.setBackgroundResource(R.drawable.laohuji_03);
			break;
		case R.id.mOther:
		case R.id.mOtherTxt:
			mCurType = 3;
			currentPrizeArea = "其他奖区";
			mCatering.setBackgroundResource(R.drawable.laohuji_03);
			mAmusement.setBackgroundResource(R.drawable.laohuji_03);
			mOther.setBackgroundResource(R.drawable.laohuji_04);
			break;
		}
		// Starts a header refresh for the chosen category, so paging restarts at page 1.
		mPullToRefreshView.initRefresh(PullToRefreshView.HEADER);
	}

	public void computeClick(final String key) {
		// key is appended as the raw query string, such as "bussinssId=7"; the answer is ignored.
		JsonGetRequest mGet = new JsonGetRequest("http://www.prize-host.example/" + "info/adClick?" + key);
		mGet.setOnRequestCallBack(new StringRequestCallback<String>() {
			@Override
			public void callback(String entity) {
			}
		});
		sendRequest(mGet);
	}
}
