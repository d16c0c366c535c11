/*
 * Shows one prize record of the app's current gift, taken from MyApplication in onCreate, and lets
 * the user claim or exchange its winning bet records. onCreate copies the gift's three id arrays
 * into lists and joins them into hasWinAllIds, which backs the gallery. Selecting an item sets
 * curPid and shows the exchange panel only while that id is still redeemable. A claim posts one
 * record id with a password and, on success, moves it from hasNotIds to hasCashRecordIds; an
 * exchange posts the first num redeemable ids and moves them to hasexChangeRecordIds. onStop
 * writes the lists back into the shared gift entity.
 */
package com.drarevik.luckyday.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevik.luckyday.MyApplication;
import com.drarevik.luckyday.R;
import com.drarevik.luckyday.entity.BetRecord;
import com.drarevik.luckyday.entity.ExchangeEntity;
import com.drarevik.luckyday.net.JsonGetRequest;
import com.drarevik.luckyday.net.JsonPostRequest;
import com.drarevik.luckyday.net.callback.JsonRequestCallback;
import com.drarevik.luckyday.util.TextUtil;
import com.drarevik.luckyday.util.widgets.RainbowView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	private TextView mGiftDetailDesc;
	private MyApplication mApp;
	private BetRecord giftEntity;
	/**
	 * These lists hold record ids by status; they are filled from giftEntity in onCreate, changed
	 * only by successful server responses, and written back in onStop.
	 */
	private ArrayList<Integer> hasCashRecordIds = new ArrayList<Integer>();//已经兑现
	private ArrayList<Integer> hasexChangeRecordIds = new ArrayList<Integer>();//已经兑换
	private ArrayList<Integer> hasNotIds = new ArrayList<Integer>();//还可以兑换
	/**
	 * Built once in onCreate in the order redeemable, exchanged, cashed, and never updated
	 * afterwards, so gallery positions stay fixed while ids move between the status lists.
	 */
	private ArrayList<Integer> hasWinAllIds = new ArrayList<Integer>();//全部
	private ImageButton mGiftSwitchLeft, mGiftSwitchRight;
	private LinearLayout mGiftGetLayout, mGiftChangeLayout;
	private EditText mGiftWinCode/* 兑奖密码 */, mGiftChangeBatNum/* 兑换彩票号码 */;
	private Gallery mGiftGallery;
	/**
	 * Record id of the gallery item last selected; set by checkVisible and sent by lottery. It
	 * stays 0 until the gallery reports a selection.
	 */
	private int curPid;
	private Button mGiftChangeGift;
	private Button mGiftGet;
	private Button mRainbowBtn;
	private RainbowView mRainbowView;
	private ImageView mCommonRefresh;
	private RelativeLayout exchangeLayout;
	private TextView mRateChip,mRateWalfare;
	// 请求
	private JsonGetRequest mGet;
	private int winNum;
	/**
	 * 切换后的彩票位数
	 */
	private int switchChips;
	private String id,content,companyName,phone,addr,deadline,code,area;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift);// 我的中奖
		mApp = (MyApplication) getApplication();
		giftEntity = mApp.getCurrentGift();
		mGiftGallery = (Gallery) findViewById(R.id.mGiftGallery);
		mGiftGallery.setOnItemSelectedListener(this);
		mGiftGet = (Button) findViewById(R.id.mGiftGet);// 领取
		mGiftGet.setOnClickListener(this);


		mGiftDetailDesc = (TextView) findViewById(R.id.mGiftDetailDesc);// 介绍
		// Every chain below assumes prizeInfo, prize and userBusiness are non-null; a missing
		// level throws NullPointerException during onCreate.
		id = String.valueOf(giftEntity.prizeInfo.prize.id);// 产品ID
		content = giftEntity.prizeInfo.prize.content;// 中奖产品名称
		companyName = giftEntity.prizeInfo.prize.userBusiness.companyName;//公司名称
		phone = giftEntity.prizeInfo.prize.userBusiness.phone;
		addr = giftEntity.prizeInfo.prize.userBusiness.address;//地址
		switchChips = giftEntity.prizeInfo.prize.chipsValues ;
		winNum=giftEntity.result_2;
		area = giftEntity.prizeInfo.prize.city;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		// lotteryTime is parsed as epoch milliseconds and formatted as year/month/day in the
		// device's default time zone.
		String time=sdf.format(Long.valueOf(giftEntity.prizeInfo.lotteryTime));
		// Fills the format arguments of the mGiftDetailDesc string resource in this order:
		// company, city, win count, lottery date, validity period, product, address, phone.
		mGiftDetailDesc.setText(this.getString(R.string.mGiftDetailDesc,companyName,area, winNum+"个",time,"中奖后"+giftEntity.prizeInfo.prize.validTime+"天内",content,addr,phone));


		// Each source array may be null or empty; in that case its list stays empty.
		if(giftEntity.hasCashRecordIds!=null&&giftEntity.hasCashRecordIds.length>0)
		{
			for (int i = 0; i < giftEntity.hasCashRecordIds.length; i++) 
			{
				hasCashRecordIds.add(giftEntity.hasCashRecordIds[i]);
			}
		}
		if(giftEntity.hasexChangeRecordIds!=null&&giftEntity.hasexChangeRecordIds.length>0)
		{
			for (int i = 0; i < giftEntity.hasexChangeRecordIds.length; i++) 
			{
				hasexChangeRecordIds.add(giftEntity.hasexChangeRecordIds[i]);
			}
		}
		if(giftEntity.winRecordIds!=null&&giftEntity.winRecordIds.length>0)
		{
			for (int i = 0; i < giftEntity.winRecordIds.length; i++) 
			{
				hasNotIds.add(giftEntity.winRecordIds[i]);
			}
		}
		
		// Plain concatenation keeps duplicates, so an id present in two arrays appears twice in
		// the gallery.
		for (int i = 0; i < hasNotIds.size(); i++) 
		{
			hasWinAllIds.add(hasNotIds.get(i));
		}
		for (int i = 0; i < hasexChangeRecordIds.size(); i++) 
		{
			hasWinAllIds.add(hasexChangeRecordIds.get(i));
		}
		for (int i = 0; i < hasCashRecordIds.size(); i++) 
		{
			hasWinAllIds.add(hasCashRecordIds.get(i));
		}


		mRainbowBtn = (Button) findViewById(R.id.rainbowBtn);
		mRainbowView = (RainbowView) findViewById(R.id.sl_menu);
		mRainbowView.init(GiftActivity.this, mRainbowBtn);
		mRainbowView.getHelpButton().setOnClickListener(new RainbowView.HelpOnClickListener<BaseActivity>(GiftActivity.this,HelpActivity.VIEW_GIFT));

		mGiftSwitchLeft = (ImageButton) findViewById(R.id.mGiftSwitchLeft);
		mGiftSwitchLeft.setOnClickListener(this);
		mGiftSwitchRight = (ImageButton) findViewById(R.id.mGiftSwitchRight);
		mGiftSwitchRight.setOnClickListener(this);

		mGiftGetLayout = (LinearLayout) findViewById(R.id.mGiftGetLayout);
		mGiftChangeLayout = (LinearLayout) findViewById(R.id.mGiftChangeLayout);

		mCommonRefresh = (ImageView) findViewById(R.id.mCommonRefresh);
		mCommonRefresh.setOnClickListener(this);

		mGiftChangeBatNum = (EditText) findViewById(R.id.mGiftChangeBatNum);
		mGiftChangeGift = (Button) findViewById(R.id.mGiftChangeGift);
		mGiftChangeGift.setOnClickListener(this);
		exchangeLayout = (RelativeLayout) findViewById(R.id.exchangeLayout);

		mGiftWinCode = (EditText) findViewById(R.id.mGiftWinCode);
		// Keeps the keyboard hidden when the screen opens, even though it has two text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The flag works as a one-shot: when it is set, the gift help page opens once and the flag
		// is cleared so later visits skip it.
		if (xmlDB.getKeyBooleanValue("HELP_VIEW_GIFT", false)) {
			startActivity(new Intent(GiftActivity.this, HelpActivity.class).putExtra("current_view", HelpActivity.VIEW_GIFT));
			xmlDB.saveKey("HELP_VIEW_GIFT", false);
		}
		
mGiftGallery.setSelection(0);
		mGiftGallery.setAdapter(new GalleryAdapter());
		fillExchangeData();
	}
	/**
	 * Shows the prize's chips value in mRateWalfare; mRateChip is looked up but not written here.
	 */
	public void fillExchangeData(){
		mRateChip = (TextView) findViewById(R.id.mRateChip);
		mRateWalfare = (TextView) findViewById(R.id.mRateWalfare);
		mRateWalfare.setText(giftEntity.prizeInfo.prize.chipsValues+"");
	}
	/**
	 * Adapter.
	 * 
	 */
	class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hasWinAllIds.size();
		}

		@Override
		public Object getItem(int position) {
			return hasWinAllIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as row ids, so the rowId passed to onItemSelected is just the
			// position and the record id is read from hasWinAllIds instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on every call without reusing convertView; each item
			// shows "NO." followed by the record id.
			RelativeLayout rl = (RelativeLayout) LayoutInflater.from(GiftActivity.this).inflate(R.layout.gallery_item_textview, null);
			TextView mGiftGalleryItem = (TextView) rl.findViewById(R.id.mGiftGalleryItem);
			mGiftGalleryItem.setText("NO."+ hasWinAllIds.get(position));
			return rl;
		}

	}
	/**
	 * 每次退出停掉动画。
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Writes the status lists back into the shared giftEntity so the app's current gift
		// reflects changes made here. The cashed and exchanged arrays are replaced when their list
		// is non-empty; the redeemable one whenever it exists, so using the last record empties it.
		mRainbowView.pause();		
		//还原所有数据到giftEntity
		if (hasCashRecordIds.size()>0)
		{
			giftEntity.hasCashRecordIds=new int[hasCashRecordIds.size()];
			for (int i = 0; i < hasCashRecordIds.size(); i++) 
			{
				giftEntity.hasCashRecordIds[i]=hasCashRecordIds.get(i);
			}
		}
		if (hasexChangeRecordIds.size()>0)
		{
			giftEntity.hasexChangeRecordIds=new int[hasexChangeRecordIds.size()];
			for (int i = 0; i < hasexChangeRecordIds.size(); i++) 
			{
				giftEntity.hasexChangeRecordIds[i]=hasexChangeRecordIds.get(i);
			}
		}
		
		// winRecordIds is rebuilt only when the entity had the array; if it was null, hasNotIds
		// started empty and nothing could have been redeemed from it.
		if (giftEntity.winRecordIds!=null)
		{
			giftEntity.winRecordIds=new int[hasNotIds.size()];
			for (int i = 0; i < hasNotIds.size(); i++) 
			{
				giftEntity.winRecordIds[i]=hasNotIds.get(i);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mGiftSwitchLeft:
			// The two switch buttons act as tabs: each shows its own panel, hides the other and
			// swaps the button backgrounds, and does nothing when its panel is already showing.
			if (mGiftGetLayout.getVisibility() == View.GONE) {
				mGiftChangeLayout.setVisibility(View.GONE);
				mGiftGetLayout.setVisibility(View.VISIBLE);
				mGiftSwitchLeft.setBackgroundResource(R.drawable.gift_switch_left_active);
				mGiftSwitchRight.setBackgroundResource(R.drawable.gift_switch_right);
			}
			break;
		case R.id.mGiftSwitchRight:
			if (mGiftChangeLayout.getVisibility() == View.GONE) {
				mGiftGetLayout.setVisibility(View.GONE);
				mGiftChangeLayout.setVisibility(View.VISIBLE);
				mGiftSwitchLeft.setBackgroundResource(R.drawable.gift_switch_left);
				mGiftSwitchRight.setBackgroundResource(R.drawable.gift_switch_right_active);
			}
			break;
		case R.id.mGiftGet:
			// 领取
			if (TextUtil.isExist(mGiftWinCode)) 
			{
				// Claims the record currently selected in the gallery, using the trimmed password.
				lottery(curPid, mGiftWinCode.getText().toString().trim());					
			} else {
				showShortText("请输入正确的兑奖密码");
			}
			break;
		case R.id.mGiftChangeGift:
			// 兑换
			if (TextUtil.isExist(mGiftChangeBatNum)) {
				try {
					// Non-numeric input gets the same message as a count out of range. The bounds
					// are one and the count of records still redeemable.
					int num = Integer.parseInt(mGiftChangeBatNum.getText().toString());					
					// Example: with 3 redeemable ids, input 2 is passed to exchange, while 0 or 4
					// show the limit message.
					if (num > 0 && num <= hasNotIds.size())
					{
						exchange(num);
					} 
					else 
					{
						showShortText("您最多只能兑换" + hasNotIds.size() + "个奖品！");
					}
				} 
				catch (NumberFormatException e) 
				{
					showShortText("您最多只能兑换" + hasNotIds.size() + "个奖品！");
				}
				
			}
			else
			{
				showShortText("您最多只能兑换" + hasNotIds.size() + "个奖品！");
			}
			break;
		}
	}

	/**
	 * 兑奖。
	 * 
	 * @param id
	 * @param code
	 */
	public void lottery(final int id, String code) {
		// The button stays disabled until one of the callbacks re-enables it, so only one claim is
		// in flight at a time.
		mGiftGet.setClickable(false);
		JsonPostRequest mPost = new JsonPostRequest("https://www.lottery-host.example/prize/lottery");
		HashMap<String, String> mReqParams = new HashMap<String, String>();
		mReqParams.put("betRecordId", String.valueOf(id));
		mReqParams.put("password", code);//兑奖密码
		mPost.setRequestParam(mReqParams);

		mPost.setOnRequestCallBack(new JsonRequestCallback<JSONObject>() {

			@Override
			public void callback(JSONObject result) {
				mGiftGet.setClickable(true);
				try {
					// A response without a state field counts as a failure through the
					// JSONException branch.
					int state = result.getInt("state");
					if (state == 1) 
					{
						// On success the id moves from redeemable to cashed once; if it is no
						// longer in hasNotIds, the lists stay unchanged but success is still
						// shown.
						for (int i = 0; i < hasNotIds.size(); i++) 
						{
							if(hasNotIds.get(i)==id)
							{
								hasNotIds.remove(i);
								hasCashRecordIds.add(id);
								break;
							}
						}
						showLongText("兑换成功!");
					} 
					else 
					{
						showShortText("兑换失败，请重试！");
					}
				} catch (JSONException e) {
					showShortText("兑换失败，请重试！");
				}
			}

			@Override
			public void onHasAnyException(int exceptionCode) {
				mGiftGet.setClickable(true);
				showShortText("你的网络出问题了。");
			}

		});
		sendRequest(mPost);
	}

	/**
	 * 兑换。
	 * 
	 * @param num
	 */
	public void exchange(final int num) {
		// This uses the same one-request-at-a-time guard as lottery; the exception path shows its
		// message before re-enabling the button.
		mGiftChangeGift.setClickable(false);
		JsonPostRequest mPost = new JsonPostRequest("https://www.lottery-host.example/bet/exchange");
		HashMap<String, String> mReqParams = new HashMap<String, String>();
		// Builds a comma-separated list of the first num redeemable ids; for example, ids 12, 15,
		// 20 with num 2 give "12,15". The range check in onClick keeps the index inside hasNotIds.
		for (int i = 0; i <num; i++) 
		{
			mReqParams.put("betRecordId", (i == 0 ? "" : mReqParams.get("betRecordId") + ",") + hasNotIds.get(i));//记录的id
		}
		mPost.setRequestParam(mReqParams);

		mPost.setOnRequestCallBack(new JsonRequestCallback<ExchangeEntity>() {
			
			@Override
			public void callback(ExchangeEntity result) {
				mGiftChangeGift.setClickable(true);
				if (result.state==1) 
				{
					// Each pass replaces the app's user detail with the response's, keeping the
					// existing user object, and moves the oldest redeemable id to the exchanged
					// list. With num 2 this runs twice, so the success message is shown twice.
					for (int i = 0; i < num; i++)
					{
						result.userDetail.user=mApp.getmUser().user;
						mApp.setmUser(result.userDetail);
						// 依次移出前num个可兑换的记录
						hasexChangeRecordIds.add(hasNotIds.remove(0));
						showShortText("兑换成功");
					}
				} 
				else 
				{
					showShortText("兑换失败！请重试。");					
				}
			}

			@Override
			public void onHasAnyException(int exceptionCode) {
				showShortText("你的网络好像有点问题");
				mGiftChangeGift.setClickable(true);
			}
		}.setBackType(ExchangeEntity.class));
		sendRequest(mPost);
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
		// The gallery position indexes hasWinAllIds, so pid is the record id shown on that item.
		int pid = hasWinAllIds.get(position);
		checkVisible(pid);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	/**
	 * Shows the exchange panel only while pid is still redeemable; the loop body runs at most
	 * once, and with no redeemable ids the panel is hidden.
	 */
	public void checkVisible(int pid){
		curPid=pid;
		for (int i = 0; i < hasNotIds.size(); i++) 
		{
			//判断是可以兑换的id
			if(hasNotIds.contains(pid))
			{
				exchangeLayout.setVisibility(View.VISIBLE);
				return;
			}
		}
		exchangeLayout.setVisibility(View.GONE);
	}
}
