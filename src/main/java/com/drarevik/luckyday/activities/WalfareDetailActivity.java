/*
 * Lets the user repost a business's weibo post while mentioning two friends, then reports the
 * repost to the app server. The business's values arrive as intent extras from the list screen.
 * Each @ button hides the keyboard, searches weibo users by the typed nickname and lists matches
 * in a dialog; picking one fills that field and sets validateOne or validateTwo, with currentQid
 * recording which button opened the dialog. The submit button needs both flags, then chains
 * follow, repost and response, each started only from the previous step's success callback, with
 * the refresh animation running until any step ends. On server confirmation the returned user
 * detail replaces the cached one and the screen finishes with RESULT_OK.
 */
package com.drarevik.luckyday.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.WeiboException;
import com.drarevik.luckyday.MyApplication;
import com.drarevik.luckyday.R;
import com.drarevik.luckyday.entity.TranspondEntity;
import com.drarevik.luckyday.net.JsonGetRequest;
import com.drarevik.luckyday.net.callback.JsonRequestCallback;
import com.drarevik.luckyday.util.TextUtil;
import com.drarevik.luckyday.util.Trace;
import com.drarevik.luckyday.util.widgets.AsyncImageView;
import com.drarevik.luckyday.util.widgets.RainbowView;
import com.drarevik.luckyday.weibo.WeiboHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalfareDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The initial uid and weiboId values are overwritten in onCreate by the extras, which are null
	 * when the sender omits them.
	 */
	private String logo, uid = "SampleShop", advContent, chips, company, businessId, weiboId = "1334749379625";
	private LinearLayout mWeiboGetUsersView;
	/**
	 * todayTransponds holds the reposts still allowed today, as computed by the sender, not the
	 * number already made.
	 */
	private int maxTranspond, todayTransponds;
	private TextView mSellerName, mWalfareWeiboCont, mWalfareDetailTodayChips, mWalfareDetailTodayMaxRepostNum, mWalfareDetailTodayCurRepostNum,
			mWalfareDetailFollowInfo;
	private ImageView mWalfareDetailLabel;
	private AsyncImageView mWalfareDetailLogo;
	private EditText mWalfareDetailAt1, mWalfareDetailAt2;
	private Button mWalfareDetailRepostOrFollowBtn, mWalfareDetailAtBtn1, mWalfareDetailAtBtn2;
	private MyApplication mApp;
	private View mCommonRefresh;
	private JsonGetRequest mGet;
	private InputMethodManager imm;
	private Dialog dialog;
	private ListView mWalfareWeiboUsers;
	private ArrayList<String> users = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private RainbowView mRainbowView;
	private Button mRainbowBtn;
	/**
	 * currentQid stores the view id of the @ button that started the latest user search;
	 * validateOne and validateTwo become 1 only when a name is picked from the dialog for the
	 * first or second field, and nothing in this class sets them back to 0.
	 */
	public int currentQid, validateOne = 0, validateTwo = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.walfare_detail);
		mApp = (MyApplication) this.getApplication();

		Intent mIntent = this.getIntent();
		logo = mIntent.getStringExtra("logo");
		uid = mIntent.getStringExtra("uid");
		weiboId = mIntent.getStringExtra("weiboId");
		advContent = mIntent.getStringExtra("advContent");
		chips = mIntent.getStringExtra("chips");
		todayTransponds = mIntent.getIntExtra("todayTransponds", 0);
		maxTranspond = mIntent.getIntExtra("maxTranspond", 0);
		company = mIntent.getStringExtra("company");
		// Read as an int and kept as a string for building the notify URL; a missing extra becomes
		// "0".
		businessId = String.valueOf(mIntent.getIntExtra("businessId", 0));
		mWalfareDetailAt1 = (EditText) this.findViewById(R.id.mWalfareDetailAt1);
		mWalfareDetailAt2 = (EditText) this.findViewById(R.id.mWalfareDetailAt2);
		mWalfareDetailAtBtn1 = (Button) this.findViewById(R.id.mWalfareDetailAtBtn1);
		mWalfareDetailAtBtn2 = (Button) this.findViewById(R.id.mWalfareDetailAtBtn2);
		mWalfareDetailRepostOrFollowBtn = (Button) this.findViewById(R.id.mWalfareDetailRepostOrFollowBtn);
		mWalfareDetailRepostOrFollowBtn.setOnClickListener(this);

		AtListener mAtListener = new AtListener();
		imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		mWalfareDetailAtBtn1.setOnClickListener(mAtListener);
		mWalfareDetailAtBtn2.setOnClickListener(mAtListener);

		mWalfareWeiboCont = (TextView) this.findViewById(R.id.mWalfareWeiboCont);
		mWalfareWeiboCont.setText(advContent);
		mWalfareDetailTodayChips = (TextView) this.findViewById(R.id.mWalfareDetailTodayChips);
		mWalfareDetailTodayChips.setText(getString(R.string.mWalfareDatailToadyInfo1, chips));
		mWalfareDetailTodayMaxRepostNum = (TextView) this.findViewById(R.id.mWalfareDetailTodayMaxRepostNum);
		mWalfareDetailTodayMaxRepostNum.setText(getString(R.string.mWalfareDatailToadyInfo2, maxTranspond + ""));
		mWalfareDetailTodayCurRepostNum = (TextView) this.findViewById(R.id.mWalfareDetailTodayCurRepostNum);
		mWalfareDetailTodayCurRepostNum.setText(getString(R.string.mWalfareDatailToadyInfo3, todayTransponds + ""));
		mWalfareDetailLogo = (AsyncImageView) this.findViewById(R.id.mWalfareDetailLogo);
		mWalfareDetailLogo.setUrl("http://www.service.example/" + logo);
		mCommonRefresh = this.findViewById(R.id.mCommonRefresh);
		mSellerName = (TextView) this.findViewById(R.id.mSellerName);
		mSellerName.setText(company);
		mRainbowBtn = (Button) this.findViewById(R.id.rainbowBtn);
		mRainbowView = (RainbowView) findViewById(R.id.sl_menu);
		mRainbowView.init(this, mRainbowBtn);
		mRainbowView.getHelpButton().setOnClickListener(new RainbowView.HelpOnClickListener<>(this, HelpActivity.VIEW_DETAIL));

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Help opens here only while the stored flag is true, and saving false keeps it from
		// opening again.
		if (xmlDB.getKeyBooleanValue("HELP_VIEW_DETAIL", false)) {
			this.startActivity(new Intent(this, HelpActivity.class).putExtra("current_view", HelpActivity.VIEW_DETAIL));
			xmlDB.saveKey("HELP_VIEW_DETAIL", false);
		}
		mWalfareDetailLabel = (ImageView) this.findViewById(R.id.mWalfareDetailLabel);
		this.labelAnimation(mWalfareDetailLabel);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mWalfareDetailRepostOrFollowBtn:
				// A name typed by hand but not picked from the search dialog leaves its flag at 0,
				// so the repost is refused.
				if (validateOne == 1 && validateTwo == 1) {
					this.repostAndFollow();
				} else {
					this.showShortText("请@两位微博好友完成转发");
				}
				break;
			default:
				break;
		}
	}

	private void repostAndFollow() {
		// Checked before any network call, so a business with no reposts left costs no request; a
		// missing extra also gives 0 and lands here.
		if (todayTransponds <= 0) {
			this.showShortText("该商家已达到最大转发数，试试其他商家吧");
		} else {
			mCommonRefresh.startAnimation(mLeftAnimation);
			follow();
		}
	}

	/**
	 * 微博关注，成功或已关注后转发
	 */
	public void follow() {
		// repost is called only from inside this listener, so the follow always comes first; an
		// I/O failure or any error other than 20506 ends the chain and just stops the animation.
		WeiboHelper.getInstance().followWeibo(uid, this, new AsyncWeiboRunner.RequestListener() {
			public void onIOException(IOException e) {
				Trace.d(e.toString());
				mCommonRefresh.clearAnimation();
			}

			public void onError(WeiboException e) {
				Trace.d(e.toString());
				// Status 20506 is handled like a successful follow and continues to the repost.
				if (e.getStatusCode() == 20506) {
					repost();
				} else {
					mCommonRefresh.clearAnimation();
				}
			}

			public void onComplete(String response) {
				Trace.d(response);
				repost();
			}
		});
	}

	/**
	 * 微博转发
	 */
	public void repost() {
		// Both fields are trimmed and passed as the two mentioned users, whatever text they hold
		// at submit time.
		WeiboHelper.getInstance().repostWeibo(weiboId, mWalfareDetailAt1.getText().toString().trim(), mWalfareDetailAt2.getText().toString().trim(), this, new AsyncWeiboRunner.RequestListener() {
			public void onIOException(IOException e) {
				Trace.d(e.toString());
				mCommonRefresh.clearAnimation();
			}

			public void onError(WeiboException e) {
				Trace.d(e.toString());
				// Codes 20017 and 20019 get their own toast; every error ends the chain without
				// notifying the app server.
				if (e.getStatusCode() == 20017 || e.getStatusCode() == 20019) {
					showShortText("你好像已经转发过一次微博，试试转发其他商家吧。");
				}
				mCommonRefresh.clearAnimation();
			}

			public void onComplete(String response) {
				Trace.d(response);
				WalfareDetailActivity.this.response();
			}
		});
	}

	/**
	 * 微博转发结果通知应用服务器
	 */
	public void response() {
		// Runs after weibo reports the repost complete; the server's state field decides whether
		// the reward is applied.
		mGet = new JsonGetRequest("http://www.service.example/transpond/transpond?businessId=" + businessId);
		mGet.setOnRequestCallBack(new JsonRequestCallback<TranspondEntity>() {
			public void callback(TranspondEntity result) {
				if (result.state == 1) {
					// The returned detail replaces the cached user but keeps the user field of the
					// current cached one, so mApp.getmUser() must be non-null here; the list
					// screen's onResume then shows the new values.
					result.userDetail.user = mApp.getmUser().user;
					mApp.setmUser(result.userDetail);
					WalfareDetailActivity.this.showShortText("转发成功");
					// RESULT_OK marks a finished repost, while the back key path below sets
					// RESULT_CANCELED.
					WalfareDetailActivity.this.setResult(RESULT_OK);
					WalfareDetailActivity.this.finish();
				} else {
					WalfareDetailActivity.this.showShortText("该商家已达到转发上限");
				}
				mCommonRefresh.clearAnimation();
			}

			@Override
			public void onHasAnyException(int exceptionCode) {
				WalfareDetailActivity.this.showShortText("亲,你的网络有问题额！！");
				mCommonRefresh.clearAnimation();
			}
		}.setBackType(TranspondEntity.class));
		sendRequest(mGet);
	}

	// shows the nicknames from a weibo user search response for picking
	private void showDialog(String response) {
		// The dialog, its list and the adapter are built once and reused; later calls only refill
		// users, and notifyDataSetChanged lets the same adapter show the new names.
		if (dialog == null) {
			dialog = new Dialog(this);
			mWeiboGetUsersView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.walfare_weibo_users_dialog, null);
			mWalfareWeiboUsers = (ListView) mWeiboGetUsersView.findViewById(R.id.mWalfareWeiboUsers);
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, users);
			mWalfareWeiboUsers.setAdapter(adapter);
			mWalfareWeiboUsers.setOnItemClickListener(this);
			dialog.setContentView(mWeiboGetUsersView);
			dialog.setCancelable(true);
		}
		users.clear();
		// On a malformed response parsing stops at the bad element, keeping the names read so far,
		// and the dialog still opens, possibly empty.
		try {
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				JSONObject mJSONObject = (JSONObject) array.get(i);
				users.add(mJSONObject.getString("nickname"));
			}
		} catch (JSONException e) {
		}
		adapter.notifyDataSetChanged();
		dialog.show();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// dialog is non-null here because this listener is attached only to the list created
		// inside showDialog.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// currentQid decides which field gets the picked name: after the first @ button started
		// the search, picking row 2 writes users.get(2) into mWalfareDetailAt1 and sets
		// validateOne.
		switch (currentQid) {
			case R.id.mWalfareDetailAtBtn1:
				validateOne = 1;
				mWalfareDetailAt1.setText(users.get(position));
				break;
			case R.id.mWalfareDetailAtBtn2:
				validateTwo = 1;
				mWalfareDetailAt2.setText(users.get(position));
				break;
		}
	}

	/**
	 * One instance serves both @ buttons; nickname is overwritten on each click before the search
	 * uses it.
	 */
	class AtListener implements View.OnClickListener {
		private String nickname;

		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.mWalfareDetailAtBtn1:
					currentQid = R.id.mWalfareDetailAtBtn1;
					imm.hideSoftInputFromWindow(mWalfareDetailAt1.getWindowToken(), 0);
					// An empty field shows a toast and returns before any search, though
					// currentQid has already been updated.
					if (TextUtil.isExist(mWalfareDetailAt1)) {
						nickname = mWalfareDetailAt1.getText().toString().trim();
					} else {
						WalfareDetailActivity.this.showShortText("请输入好友昵称");
						return;
					}
					break;
				case R.id.mWalfareDetailAtBtn2:
					currentQid = R.id.mWalfareDetailAtBtn2;
					imm.hideSoftInputFromWindow(mWalfareDetailAt2.getWindowToken(), 0);
					if (TextUtil.isExist(mWalfareDetailAt2)) {
						nickname = mWalfareDetailAt2.getText().toString().trim();
					} else {
						WalfareDetailActivity.this.showShortText("请输入好友昵称");
						return;
					}
					break;
			}
			WeiboHelper.getInstance().getUsers(nickname, WalfareDetailActivity.this, new AsyncWeiboRunner.RequestListener() {
				public void onIOException(IOException e) {
					Trace.d(e.toString());
				}

				public void onError(WeiboException e) {
					// An error whose text contains this phrase starts weibo binding again; all
					// other errors are only logged.
					if (e.toString().contains("Not trusted server certificate")) {
						WeiboHelper.getInstance().bindWeibo(WalfareDetailActivity.this);
					}
					Trace.d(e.toString());
				}

				public void onComplete(String response) {
					// A null, blank or "[]" response counts as no match and shows a toast instead
					// of the dialog.
					if (null != response && !"".equals(response.trim()) & !"[]".equals(response.trim())) {
						showDialog(response);
					} else {
						WalfareDetailActivity.this.showShortText("未找到该好友！");
					}
					Trace.d(response);
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets RESULT_CANCELED and finishes, and the key event is still passed to the
		// superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			this.setResult(RESULT_CANCELED);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
