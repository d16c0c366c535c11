/*
 * Shows today's drawn prizes and their winners. getData fetches the three category lists and
 * merges them into mTodayWinEntities. index picks the one prize shown in the top panel by
 * fillDataForLaohuji, and that prize's userList feeds the ListView through WinnerAdapter. Category
 * taps refill the list from the cached mEntities, and the skip button steps index around the list.
 * Tapping a winner row or its icon asks WeiboHelper to follow that user's weibo account. The
 * adapter reads index on every call, so each change to index or the list is followed by
 * notifyDataSetChanged.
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
import android.widget.ListView;
import android.widget.TextView;

import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.WeiboException;
import com.drarevik.luckyday.R;
import com.drarevik.luckyday.entity.ToadyWinUser;
import com.drarevik.luckyday.entity.TodayWinEntities;
import com.drarevik.luckyday.entity.TodayWinEntity;
import com.drarevik.luckyday.net.JsonGetRequest;
import com.drarevik.luckyday.net.callback.JsonRequestCallback;
import com.drarevik.luckyday.util.widgets.AsyncImageView;
import com.drarevik.luckyday.util.widgets.RainbowView;
import com.drarevik.luckyday.weibo.WeiboHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ToadyWinActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	private RainbowView mRainbowView;
	private Button mRainbowBtn;
	
	private ListView mWinnerListView;
	
	private View mCommonRefresh;
	private JsonGetRequest mGet;
	private int mCurType;
	/**
	 * The prizes currently browsable: after a refresh, all three category lists joined in the
	 * order chihe, wanle, qita; after a category tap, that category alone.
	 */
	private ArrayList<TodayWinEntity> mTodayWinEntities = new ArrayList<TodayWinEntity>();
	private WinnerAdapter mAdapter;
	/**
	 * Last non-null response, kept so category taps can refill the list without a new request;
	 * while it is null, category taps only change the button backgrounds.
	 */
	private TodayWinEntities mEntities;
	private View mTodayWinLabel;
	private ImageView mCatering;
	private ImageView mAmusement;
	private ImageView mOther;
	private TextView mPrizeCode;
	private AsyncImageView mPrizeImg;
	private TextView mPrizeText;
	private TextView mPartakeState;
	private Button mSkipDetailPage;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Position in mTodayWinEntities of the prize on display; the panel, the adapter and
	 * onItemClick all read the list at this position.
	 */
	private int index=0;
	private String currentPrizeArea;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_win);
		initView();
		requestData();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Pauses the rainbow menu view whenever the activity leaves the screen.
		mRainbowView.pause();
	}
	private void initView(){
		mRainbowBtn = (Button) findViewById(R.id.rainbowBtn);
		mRainbowView = (RainbowView) findViewById(R.id.sl_menu);
		mRainbowView.init(this,mRainbowBtn);
		mRainbowView.getHelpButton().setOnClickListener(
				new RainbowView.HelpOnClickListener<ToadyWinActivity>(this, HelpActivity.VIEW_TODAY_WIN));
		
		mWinnerListView =(ListView)findViewById(R.id.mHomeList);
		mWinnerListView.setOnItemClickListener(this);
		
		mCommonRefresh = findViewById(R.id.mCommonRefresh);
		mCommonRefresh.setOnClickListener(this);
		mTodayWinLabel = findViewById(R.id.mTodayWinLabel);
		labelAnimation(mTodayWinLabel);
		mCatering = (ImageView) findViewById(R.id.mCatering);
		mCatering.setOnClickListener(this);
		findViewById(R.id.mCateringTxt).setOnClickListener(this);
		mAmusement = (ImageView) findViewById(R.id.mAmusement);
		mAmusement.setOnClickListener(this);
		findViewById(R.id.mAmusementTxt).setOnClickListener(this);
		mOther = (ImageView) findViewById(R.id.mOther);
		mOther.setOnClickListener(this);
		findViewById(R.id.mOtherTxt).setOnClickListener(this);
		
		mPrizeImg = (AsyncImageView) findViewById(R.id.mPrizeImg);
		mPrizeText = (TextView) findViewById(R.id.mPrizeText);
		mPrizeCode = (TextView) findViewById(R.id.mPrizeCode);
		mPartakeState = (TextView) findViewById(R.id.mPartakeState);
		mSkipDetailPage = (Button) findViewById(R.id.mSkipDetailPage);
		mSkipDetailPage.setOnClickListener(this);
	}
	private void fillDataForLaohuji(){
		// An empty list only shows a toast, so the panel keeps whatever it showed before.
		if(mTodayWinEntities.size()==0){
			showShortText("今日没有开奖的奖品~");
		}else{
			TodayWinEntity mTodayWinEntity = mTodayWinEntities.get(index);
			String imgUrl = "http://www.prizeapp.example/"+mTodayWinEntity.prizeInfo.prize.userBusiness.logoPath;
			mPrizeImg.setUrl(imgUrl);
			
			String lotteryType = mTodayWinEntity.prizeInfo.lotteryType.trim();
			// The type is trimmed and compared ignoring case, so "count" or " COUNT " selects the
			// limited-quota label and any other value is treated as countdown.
			boolean isCount = "count".equalsIgnoreCase(lotteryType);
			String text = "[开奖方式]\n ";
			text += isCount ? "限额投注" : "倒计时";
			text += "\n[奖品商家]\n"+mTodayWinEntity.prizeInfo.prize.userBusiness.companyName;
			text += "\n";
			text +="[奖品介绍]\n ";
			text += mTodayWinEntity.prizeInfo.prize.content;
			text+="\n";
			mPrizeText.setText(text);
			mPrizeCode.setText(Html.fromHtml("<font color='#FF0000'>已开奖</font>"));
			String currentChip = "";
			
			// The prize is already drawn, so progress is shown as complete: a quota prize with
			// totalCount 50 shows "50/50", and a countdown prize shows all zeros.
			if("count".equalsIgnoreCase(mTodayWinEntity.prizeInfo.lotteryType.trim())){
				
				int targetCount = mTodayWinEntity.prizeInfo.totalCount;//目标数量
				currentChip=targetCount+"/"+targetCount;
			}else{
				currentChip = "00:00:00";
				
			}
			mPartakeState.setText(currentChip);
			mPartakeState.setTextColor(Color.parseColor("#FF0000"));
			
		}
	}
	private void requestData(){
		mAdapter = new WinnerAdapter();
		mWinnerListView.setAdapter(mAdapter);
		// load once the UI is idle, and open the help page while its flag is set
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				getData(0);
				if(xmlDB.getKeyBooleanValue("HELP_VIEW_TODAY_WIN", false)){
					startActivity(new Intent(ToadyWinActivity.this,HelpActivity.class).putExtra("current_view", HelpActivity.VIEW_TODAY_WIN));
					// The flag is cleared right after opening help, so later idle passes and
					// visits skip it.
					xmlDB.saveKey("HELP_VIEW_TODAY_WIN", false);
				}
				return false;
			}
		});
	}
	
	private void getData(final int which) {
		// The refresh icon keeps spinning until the success or error callback clears it.
		mCommonRefresh.startAnimation(mLeftAnimation);
		mGet =new JsonGetRequest("http://www.prizeapp.example/info/todaywin");
		mGet.setOnRequestCallBack(new JsonRequestCallback<TodayWinEntities>() {
			@Override
			public void callback(TodayWinEntities entities) {
				// A null result leaves the previous data on screen; only the animation is stopped.
				if(entities!=null){
					mEntities = entities;
					// A value of 0 restarts at the first prize with an emptied list; any other
					// value would append the new lists after the existing entries and keep index.
					if(which==0){
						index=0;
						mTodayWinEntities.clear();
					}
					if(entities.chihe!=null&&entities.chihe.size()>0){
						mTodayWinEntities.addAll(entities.chihe);
					}
					if(entities.wanle!=null&&entities.wanle.size()>0){
						mTodayWinEntities.addAll(entities.wanle);
					}
					if(entities.qita!=null&&entities.qita.size()>0){
						mTodayWinEntities.addAll(entities.qita);
					}
					// The panel and the list both read index, so they show the same prize.
					fillDataForLaohuji();
					mAdapter.notifyDataSetChanged();
				}
				mCommonRefresh.clearAnimation();
			};
			
			@Override
			public void onHasAnyException(int responseCode) {
				showShortText("亲,你的网络有问题额！！");
				// The error path keeps the current data and only redraws the list.
				mAdapter.notifyDataSetChanged();
				mCommonRefresh.clearAnimation();
			};
		}.setBackType(TodayWinEntities.class));
		sendRequest(mGet);
	}
	
	/**
	 * Looks up each row child once so bindDataToItem can reach them through the row's tag.
	 */
	private ViewHolder getViewHolder(View mConvertView) {
		ViewHolder mViewHolder = new ViewHolder();
		mViewHolder.winnerIcon =  (ImageView) mConvertView.findViewById(R.id.iv_winner);
		mViewHolder.nickname =  (TextView) mConvertView.findViewById(R.id.tv_nickname);
		mViewHolder.totalIcon =  (ImageView) mConvertView.findViewById(R.id.iv_chip);
		mViewHolder.totalCount =  (TextView) mConvertView.findViewById(R.id.tv_chip_num);
		mViewHolder.winIcon =  (ImageView) mConvertView.findViewById(R.id.iv_winning);
		mViewHolder.winCount =  (TextView) mConvertView.findViewById(R.id.tv_winning_num);
		mViewHolder.subIcon =  (ImageView) mConvertView.findViewById(R.id.iv_sub);
		return mViewHolder;
	}

	class WinnerAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Rows are the winners of the prize at index; with no prizes the list is empty, and
			// index is not read.
			if(mTodayWinEntities.size() == 0) {
				return 0;
			}else{
				TodayWinEntity mTodayWinEntity = mTodayWinEntities.get(index);
				return mTodayWinEntity.userList.size();
			}
		}

		@Override
		public Object getItem(int idx) {
			TodayWinEntity mTodayWinEntity = mTodayWinEntities.get(index);
			return mTodayWinEntity.userList.get(idx);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Any view without a tag is replaced by a fresh inflated row, because bindDataToItem
			// casts the tag to ViewHolder.
			if(convertView==null){
				convertView = getItemView();
			}else if(convertView.getTag() == null){
				convertView = getItemView();
			}
			bindDataToItem(position,convertView);
			return convertView;
		}
		private void bindDataToItem(int itemId,View rootView){
			final ViewHolder mViewHolder = (ViewHolder) rootView.getTag();
			TodayWinEntity mTodayWinEntity = mTodayWinEntities.get(index);
			final ToadyWinUser user = mTodayWinEntity.userList.get(itemId);
			
			mViewHolder.nickname.setText(user.user.username);
			mViewHolder.totalCount.setText("中"+String.valueOf(user.winNum));
			mViewHolder.winCount.setText("投"+String.valueOf(user.betCount));
			// A new listener is set on each bind so a recycled row follows its current user and
			// not the one it showed earlier.
			mViewHolder.subIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null or blank weibo id gets a toast and sends no follow request.
					if(user.user.userDetail.weibouId==null||"".equals(user.user.userDetail.weibouId.trim())){
						showLongText(user.user.username+"的用户还没有绑定新浪微博,暂时不能被关注哦~");
					}else{
						WeiboHelper.getInstance()
								.followWeibo(user.user.userDetail.weibouId,ToadyWinActivity.this, new AsyncWeiboRunner.RequestListener() {

									@Override
									public void onIOException(IOException e) {
										showShortText("添加关注失败");
									}

									@Override
									public void onError(WeiboException e) {
										// One particular status code gets its own toast; every
										// other error shows the generic failure text.
										if(e.getStatusCode()==20506){
											//已经添加该好友
											showShortText("你已添加该好友");
										}else{
											showShortText("添加关注失败");
										}
									}

									@Override
									public void onComplete(String response) {
										// The success toast names the followed account from the
										// response's screen_name; a response that does not parse
										// shows no toast.
										try {
											JSONObject jsonObj = new JSONObject(response);
											showShortText("您已成为"+jsonObj.opt("screen_name")+"的微博好友，来跟他/她打个招呼吧！");
										} catch (JSONException e) {
										}
									}
								});
					}
				}
			});
		}
		private View getItemView(){
			// Inflated without a parent, so the ListView supplies the layout params when it adds
			// the row.
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listitem_winner, null,false);
			ViewHolder mViewHolder = getViewHolder(view);
			view.setTag(mViewHolder);
			return view;
		}
	}
	class ViewHolder{
		ImageView winnerIcon;
		TextView nickname;
		ImageView totalIcon;
		TextView totalCount;
		ImageView winIcon;
		TextView winCount;
		ImageView subIcon;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Refresh reloads all three categories and returns to the first prize.
		case R.id.mCommonRefresh://刷新
			mCurType = 0;
			getData(0);
			break;
		case R.id.mCatering:
		case R.id.mCateringTxt:
			mCurType = 1;
			currentPrizeArea = "吃喝奖区";
			// The tapped category's button gets laohuji_04 and the other two get laohuji_03.
			mCatering.setBackgroundResource(R.drawable.laohuji_04);
			mAmusement.setBackgroundResource(R.drawable.laohuji_03);
			mOther.setBackgroundResource(R.drawable.laohuji_03);
			
			// An empty or missing category only shows a toast, so the current list and index stay
			// as they were.
			if(mEntities!=null){
				if(mEntities.chihe!=null&&mEntities.chihe.size()>0){
					mTodayWinEntities.clear();
					mTodayWinEntities.addAll(mEntities.chihe);
					index = 0;
					fillDataForLaohuji();
					mAdapter.notifyDataSetChanged();
				}else{
					showShortText("吃喝奖区今日没有开奖奖品");
				}
			}
			break;
		case R.id.mAmusement:
		case R.id.mAmusementTxt:
			mCurType = 2;
			currentPrizeArea = "玩乐奖区";
			mCatering.setBackgroundResource(R.drawable.laohuji_03);
			mAmusement.setBackgroundResource(R.drawable.laohuji_04);
			mOther.setBackgroundResource(R.drawable.laohuji_03);
			if(mEntities!=null){
				if(mEntities.wanle!=null&&mEntities.wanle.size()>0){
					mTodayWinEntities.clear();
					mTodayWinEntities.addAll(mEntities.wanle);
					index = 0;
					fillDataForLaohuji();
					mAdapter.notifyDataSetChanged();
				}else{
					showShortText("玩乐奖区今日没有开奖奖品");
				}
			}
			break;
		case R.id.mOther:
		case R.id.mOtherTxt:
			mCurType = 3;
			currentPrizeArea = "其他奖区";
			mCatering.setBackgroundResource(R.drawable.laohuji_03);
			mAmusement.setBackgroundResource(R.drawable.laohuji_03);
			mOther.setBackgroundResource(R.drawable.laohuji_04);
			if (mEntities != null) {
				if (mEntities.qita != null && mEntities.qita.size() > 0) {
					mTodayWinEntities.clear();
					mTodayWinEntities.addAll(mEntities.qita);
					index = 0;
					fillDataForLaohuji();
					mAdapter.notifyDataSetChanged();
				} else {
					showShortText("其他奖区今日没有开奖奖品");
				}
			}
			break;
		case R.id.mSkipDetailPage:
			// Steps to the next prize and wraps: with 3 prizes, index 2 becomes 3 and is reset to
			// 0.
			index++;
				if(index==mTodayWinEntities.size()){
					index=0;
				}
				fillDataForLaohuji();
				mAdapter.notifyDataSetChanged();
				break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Same follow flow as the row icon, for the winner at the tapped position of the prize at
		// index.
		TodayWinEntity mTodayWinEntity = mTodayWinEntities.get(index);
		final ToadyWinUser user = mTodayWinEntity.userList.get(position);
		
		if(user.user.userDetail.weibouId==null||"".equals(user.user.userDetail.weibouId.trim())){
			showLongText(user.user.username+"的用户还没有绑定新浪微博,暂时不能被关注哦~");
		}else{
			WeiboHelper.getInstance()
					.followWeibo(user.user.userDetail.weibouId,ToadyWinActivity.this, new AsyncWeiboRunner.RequestListener() {

						@Override
						public void onIOException(IOException e) {
							showShortText("添加关注失败");
						}

						@Override
						public void onError(WeiboException e) {
							if(e.getStatusCode()==20506){
								//已经添加该好友
								showShortText("你已添加该好友");
							}else{
								showShortText("添加关注失败");
							}
						}

						@Override
						public void onComplete(String response) {
							try {
								JSONObject jsonObj = new JSONObject(response);
								showShortText("您已成为"+jsonObj.opt("screen_name")+"的微博好友，来跟他/她打个招呼吧！");
							} catch (JSONException e) {
							}
						}
					});
		}
	}
}
