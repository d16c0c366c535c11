/*
 * Shows two leaderboards, a wealth ranking and a betting ranking, in one pull-to-refresh list, and
 * lets the user follow a listed player's Weibo account. Both lists live in one RankEntities that
 * the request callback fills. The flag mIsWealthPage decides which list the adapter, the own-rank
 * bar and the click handlers read, so switching tabs only flips the flag and redraws. Loading
 * starts once the main thread's queue first goes idle. Later reloads come from pulling the list or
 * tapping the refresh icon, and each passes its refresh code through getData back to
 * onRefreshComplete.
 */
package com.drarevik.luckyday.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.WeiboException;
import com.drarevik.luckyday.R;
import com.drarevik.luckyday.entity.RankEntities;
import com.drarevik.luckyday.entity.User;
import com.drarevik.luckyday.net.JsonGetRequest;
import com.drarevik.luckyday.net.callback.JsonRequestCallback;
import com.drarevik.luckyday.util.widgets.PullToRefreshView;
import com.drarevik.luckyday.util.widgets.RainbowView;
import com.drarevik.luckyday.weibo.WeiboHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RankActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageButton mRankWealthBtn;
	private ImageButton mRankBatBtn;
	private LinearLayout mRankWealthTag;
	private LinearLayout mRankBatTag;
	/**
	 * Starts true, so the wealth list is what the adapter shows first. Every read of either list
	 * goes through this flag, so it must change before any redraw.
	 */
	private boolean mIsWealthPage = true;
	/**
	 * Holds both rankings plus the user's own entry. It is created empty in requesthData before
	 * any request, so the adapter count is 0 until data arrives.
	 */
	private RankEntities mEntities;
	private PullToRefreshView mRankListView;
	/**
	 * Replaced on every getData call; only the latest request is kept here.
	 */
	private JsonGetRequest mGet;
	private ListAdapter mAdapter;
	private View mHonourRankLabel;
	private View mCommonRefresh;
	private Button mRainbowBtn;
	private RainbowView mRainbowView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithNoTitle(R.layout.rank);
		// initView must run first, because requesthData uses mRankListView, which initView looks
		// up.
		initView();
		requesthData();

	}

	private void initView() {
		this.mRainbowBtn = (Button) findViewById(R.id.rainbowBtn);
		this.mRainbowView = (RainbowView) findViewById(R.id.sl_menu);
		// The rainbow menu is given this activity and its toggle button; the help button inside it
		// opens the help screen for the rank view.
		mRainbowView.init(this, mRainbowBtn);
		mRainbowView.getHelpButton().setOnClickListener(
				new RainbowView.HelpOnClickListener<>(this, HelpActivity.VIEW_RANK));
		mRankWealthBtn = (ImageButton) findViewById(R.id.mRankWealthBtn);
		mRankWealthBtn.setOnClickListener(this);
		mRankBatBtn = (ImageButton) findViewById(R.id.mRankBatBtn);
		mRankBatBtn.setOnClickListener(this);
		mRankWealthTag = (LinearLayout) findViewById(R.id.mRankWealthTag);
		mRankBatTag = (LinearLayout) findViewById(R.id.mRankBatTag);
		mRankListView = (PullToRefreshView) findViewById(R.id.lv_rank);
		mRankListView.setOnItemClickListener(this);
		mCommonRefresh = findViewById(R.id.mCommonRefresh);
		mCommonRefresh.setOnClickListener(this);
		mHonourRankLabel = findViewById(R.id.mHonourRankLabel);
		labelAnimation(mHonourRankLabel);

	}

	private void requesthData() {
		// Both lists start empty rather than null, so getCount, showMyRank and the append in the
		// callback can run before the first response.
		mEntities = new RankEntities();
		mEntities.batRank = new ArrayList<>();
		mEntities.wealthRank = new ArrayList<>();
		mAdapter = new ListAdapter();
		mRankListView.setAdapter(mAdapter);
		// The list reports a refresh code in onRefresh. It is handed to getData and comes back to
		// onRefreshComplete, so the list can tell which refresh finished.
		mRankListView
				.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
					@Override
					public void onRefresh(int which) {
						getData(which);
					}
				});
		// The idle handler returns false, so it is removed after one run. The first HEADER refresh
		// and the help check therefore happen once, after the first layout work has drained from
		// the queue.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				mRankListView.initRefresh(PullToRefreshView.HEADER);
				// The help screen opens only when the stored flag is true (the default is false).
				// The flag is then saved as false, so it opens at most once until something sets
				// it again.
				if (xmlDB.getKeyBooleanValue("HELP_VIEW_RANK",
						false)) {
					startActivity(new Intent(RankActivity.this,
							HelpActivity.class).putExtra(
							"current_view", HelpActivity.VIEW_RANK));
					xmlDB.saveKey("HELP_VIEW_RANK", false);
				}
				return false;
			}

		});
	}

	private void getData(final int which) {

		// The refresh icon spins while a request is in flight; both callback paths clear the
		// animation.
		mCommonRefresh.startAnimation(mLeftAnimation);

		mGet = new JsonGetRequest("http://www.rank-server.example/info/rankingList");
		mGet.setOnRequestCallBack(new JsonRequestCallback<RankEntities>() {
			@Override
			public void callback(RankEntities entities) {
				// A response with a null or empty batRank leaves the loaded data untouched, but
				// the refresh is still marked complete below so the list never stays stuck in its
				// loading state.
				if (entities != null && entities.batRank != null
						&& entities.batRank.size() > 0) {
					// HEADER means a full reload, so the old entries are dropped first. Any
					// other value appends to what is already loaded, and rows can repeat if the
					// server returns the same list again.
					if (which == PullToRefreshView.HEADER) {
						mEntities.batRank.clear();
						mEntities.wealthRank.clear();
						mEntities.myRank = null;
					}
					mEntities.batRank.addAll(entities.batRank);
					mEntities.wealthRank.addAll(entities.wealthRank);
					// Even on an append, the own-rank entry is replaced by the newest response.
					mEntities.myRank = entities.myRank;
					showMyRank();
				}
				// Runs on success and on an ignored empty response alike, so every request
				// finishes the refresh it was started for.
				mRankListView.onRefreshComplete(which);
				mCommonRefresh.clearAnimation();
			}

			@Override
			public void onHasAnyException(int exceptionCode) {
				showShortText("亲,你的网络有问题额！！");
				mRankListView.onRefreshComplete(which);
				mCommonRefresh.clearAnimation();
			}

		}.setBackType(RankEntities.class));
		sendRequest(mGet);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pauses the rainbow view whenever the activity is no longer visible.
		this.mRainbowView.pause();
	}

	/**
	 * 加载自己的用户排名
	 */
	protected void showMyRank() {
		// A missing own-rank entry or a missing user in it both hide the own-rank bar.
		if (mEntities.myRank != null) {
			User user = mEntities.myRank.user;
			if (user == null) {
				findViewById(R.id.myRank).setVisibility(View.GONE);
			} else {
				// Stays -1 when the user is not among the loaded entries. For example, a matching
				// id at index 2 gives a rank of 3, and no match leaves -1 on screen.
				int myRank = -1;
				if (mIsWealthPage) {
					// 查询已有列表中自己的排名
					for (int i = 0; i <= mEntities.wealthRank.size() - 1; i++) {
						if (user.id == mEntities.wealthRank.get(i).user.id) {
							myRank = i + 1;
							break;
						}
					}
					((TextView) findViewById(R.id.mRankOne)).setText(String
							.valueOf(myRank));
					((TextView) findViewById(R.id.mRankTwo)).setText(String
							.valueOf(mEntities.myRank.user.username));
					((TextView) findViewById(R.id.mRankThree)).setText(String
							.valueOf(mEntities.myRank.hasChips));

					((TextView) findViewById(R.id.mRankFour)).setText(String
							.valueOf(mEntities.myRank.level));
					((TextView) findViewById(R.id.mRankFive))
							.setBackgroundResource(R.drawable.today_winner_icon);

				} else {
					// 查询已有列表中自己的排名
					for (int i = 0; i <= mEntities.batRank.size() - 1; i++) {
						// The same lookup as the wealth branch, but in the betting list. The bar
						// shows winningNumber and bettingChips instead of hasChips and level.
						if (user.id == mEntities.batRank.get(i).user.id) {
							myRank = i + 1;
							break;
						}
					}
					((TextView) findViewById(R.id.mRankOne)).setText(String
							.valueOf(myRank));
					((TextView) findViewById(R.id.mRankTwo)).setText(String
							.valueOf(mEntities.myRank.user.username));
					((TextView) findViewById(R.id.mRankThree)).setText(String
							.valueOf(mEntities.myRank.winningNumber));

					((TextView) findViewById(R.id.mRankFour)).setText(String
							.valueOf(mEntities.myRank.bettingChips));
					((TextView) findViewById(R.id.mRankFive))
							.setBackgroundResource(R.drawable.today_winner_icon);

				}
				findViewById(R.id.myRank).setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.myRank).setVisibility(View.GONE);
		}

	}

	/**
	 * 点击事件监听器
	 */
	@Override
	public void onClick(View v) {
		// The refresh icon triggers the same full reload (HEADER) as the first idle-time refresh.
		if (v.getId() == R.id.mCommonRefresh) {
			mRankListView.initRefresh(PullToRefreshView.HEADER);
		} else {
			// Any tab tap first clears the list's running slide animation.
			this.mRankListView.clearAnimation();
			switch (v.getId()) {
			case R.id.mRankWealthBtn:
				// 转换为财富排名(初始显示)
				if (mRankWealthTag.getVisibility() == View.GONE) {
					mRankBatTag.setVisibility(View.GONE);
					mRankWealthTag.setVisibility(View.VISIBLE);
					mRankWealthBtn
							.setBackgroundResource(R.drawable.rank_switch_left_active);
					mRankBatBtn
							.setBackgroundResource(R.drawable.rank_switch_right);

					mIsWealthPage = true;
					mRankListView.startAnimation(rightTranslate);
					// The own-rank number is recomputed because the user's position differs
					// between the two lists.
					showMyRank();
				}
				break;
			case R.id.mRankBatBtn:
				// 单击后转换为下注排名
				if (mRankBatTag.getVisibility() == View.GONE) {
					mRankWealthTag.setVisibility(View.GONE);
					mRankBatTag.setVisibility(View.VISIBLE);
					mRankWealthBtn
							.setBackgroundResource(R.drawable.rank_switch_left);
					mRankBatBtn
							.setBackgroundResource(R.drawable.rank_switch_right_active);

					mIsWealthPage = false;
					mRankListView.startAnimation(leftTranslate);
					showMyRank();
				}
				break;

			}
			// Runs after either tab branch, so the list re-reads count and rows through the
			// adapter using the new flag.
			this.mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Holds no data of its own. Every method picks the wealth or betting list from mIsWealthPage
	 * at call time.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mIsWealthPage ? mEntities.wealthRank.size()
					: mEntities.batRank.size();
		}

		@Override
		public Object getItem(int position) {
			return mIsWealthPage ? mEntities.wealthRank.get(position)
					: mEntities.batRank.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, since the entries carry no id the adapter uses.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused, and only new rows are inflated with a holder attached.
			if (convertView == null) {
				convertView = getItemView();
			}
			bandDataToItem(position, convertView);
			return convertView;

		}

		/**
		 * 将数据绑定到列表项
		 * 
		 * @param position
		 * @param convertView
		 */
		private void bandDataToItem(final int position, View convertView) {
			// Relies on getItemView having stored a ViewHolder as the tag of every row this
			// adapter creates.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (mIsWealthPage) {
				// 财富排名的数据
				holder.textView1.setText(String.valueOf(position + 1));// 排名
				holder.textView2
						.setText(mEntities.wealthRank.get(position).user.username);
				// In the wealth view only the chip count is shortened, and level is shown in full.
				// In the betting view both numbers are shortened.
				holder.textView3.setText(validateLength(String
						.valueOf(mEntities.wealthRank.get(position).hasChips)));
				holder.textView4.setText(String.valueOf(mEntities.wealthRank
						.get(position).level));

			} else {
				// 下注排名的数据
				holder.textView1.setText(String.valueOf(position + 1));
				holder.textView2
						.setText(mEntities.batRank.get(position).user.username);
				holder.textView3.setText(validateLength(String
						.valueOf(mEntities.batRank.get(position).winningNumber)));
				holder.textView4.setText(validateLength((String
						.valueOf(mEntities.batRank.get(position).bettingChips))));
			}

			// A new listener is set on each bind, so a recycled row follows the entry now at this
			// position. The list it reads is chosen from the flag when tapped, not when bound.
			holder.textView5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mIsWealthPage) {
						// A null or whitespace-only Weibo id means the player cannot be followed,
						// and a message naming them is shown instead.
						if (mEntities.wealthRank.get(position).weibouId != null
								&& !""
										.equals(mEntities.wealthRank
												.get(position).weibouId.trim())) {
							WeiboHelper.getInstance().followWeibo(
									mEntities.wealthRank.get(position).weibouId,
									RankActivity.this,
									new AsyncWeiboRunner.RequestListener() {

										@Override
										public void onIOException(IOException e) {
											showShortText("添加关注失败");
										}

										@Override
										public void onError(
												WeiboException e) {
											// Status 20506 gets its own message, and every other
											// Weibo error gets the generic failure text.
											if (e
													.getStatusCode() == 20506)
												showShortText("你已添加该好友");
											else {
												showShortText("添加关注失败");
											}
										}

										@Override
										public void onComplete(
												String response) {
											// The follow message uses screen_name from the
											// response. A response that does not parse as JSON
											// shows nothing.
											try {
												JSONObject jsonObj = new JSONObject(
														response);
												showShortText("您已成为"
														+ jsonObj
																.opt("screen_name")
														+ "的微博好友，来跟他/她打个招呼吧！");
											} catch (JSONException e) {
											}
										}
									});
						} else {
							showLongText(mEntities.wealthRank.get(position).user.username
									+ "的用户还没有绑定新浪微博,暂时不能被关注哦~");
						}
					} else {
						if (mEntities.batRank.get(position).weibouId != null
								&& !""
										.equals(mEntities.batRank.get(position).weibouId
												.trim())) {
							WeiboHelper.getInstance().followWeibo(
									mEntities.batRank.get(position).weibouId,
									RankActivity.this,
									new AsyncWeiboRunner.RequestListener() {

										@Override
										public void onIOException(IOException e) {
											showShortText("添加关注失败");
										}

										@Override
										public void onError(
												WeiboException e) {
											if (e
													.getStatusCode() == 20506)
												showShortText("你已添加该好友");
											else {
												showShortText("添加关注失败");
											}
										}

										@Override
										public void onComplete(
												String response) {
											try {
												JSONObject jsonObj = new JSONObject(
														response);
												showShortText("您已成为"
														+ jsonObj
																.opt("screen_name")
														+ "的微博好友，来跟他/她打个招呼吧！");
											} catch (JSONException e) {
											}
										}
									});
						} else {
							showLongText(mEntities.batRank.get(position).user.username
									+ "的用户还没有绑定新浪微博,暂时不能被关注哦~");
						}
					}
				}
			});

		}

		private View getItemView() {
			// Inflated with no parent, so the root's layout parameters from the XML are not
			// applied until the list attaches the row.
			View itemView = LayoutInflater
					.from(RankActivity.this.getApplicationContext()).inflate(
							R.layout.listitem_rank, null);
			itemView.setTag(ViewHolder.getIntance(itemView));
			return itemView;
		}

	}

	/**
	 * Lets a holder fill its view references from an inflated row and return itself for chaining.
	 */
	static interface Holder {
		Holder initViewHolder(View itemView);
	}

	static class ViewHolder implements Holder {
		TextView textView1;
		TextView textView2;
		TextView textView3;
		TextView textView4;
		TextView textView5;

		@Override
		public ViewHolder initViewHolder(View itemView) {
			textView1 = (TextView) itemView.findViewById(R.id.mRankOne);
			textView2 = (TextView) itemView.findViewById(R.id.mRankTwo);
			textView3 = (TextView) itemView.findViewById(R.id.mRankThree);
			textView4 = (TextView) itemView.findViewById(R.id.mRankFour);
			textView5 = (TextView) itemView.findViewById(R.id.mRankFive);
			return this;
		}

		public static ViewHolder getIntance(View itemView) {
			return new ViewHolder().initViewHolder(itemView);
		}

	}

	/**
	 * listview item点击事件
	 * 
	 * @param adapter
	 *            the AdapterView where the click happened.
	 * @param view
	 *            the view within the AdapterView that was clicked (this will be
	 *            a view provided by the adapter)
	 * @param position
	 *            the position of the view in the adapter.
	 * @param id
	 *            the row id of the item that was clicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Indexes with position - 1, unlike the row follow button, which uses the adapter position
		// directly. For example, clicked position 3 reads entry 2.
		if (mIsWealthPage) {
			if (mEntities.wealthRank.get(position - 1).weibouId != null
					&& !"".equals(mEntities.wealthRank.get(position - 1).weibouId
							.trim())) {
				WeiboHelper.getInstance().followWeibo(
						mEntities.wealthRank.get(position - 1).weibouId,
						RankActivity.this, new AsyncWeiboRunner.RequestListener() {

							@Override
							public void onIOException(IOException e) {
								showShortText("添加关注失败");
							}

							@Override
							public void onError(
									WeiboException e) {
								if (e.getStatusCode() == 20506)
									showShortText("你已添加该好友");
								else {
									showShortText("添加关注失败");
								}
							}

							@Override
							public void onComplete(String response) {
								try {
									JSONObject jsonObj = new JSONObject(
											response);
									showShortText("您已成为"
											+ jsonObj.opt("screen_name")
											+ "的微博好友，来跟他/她打个招呼吧！");
								} catch (JSONException e) {
								}
							}
						});
			} else {
				showLongText(mEntities.wealthRank.get(position - 1).user.username
						+ "的用户还没有绑定新浪微博,暂时不能被关注哦~");
			}
		} else {
			// The same follow flow as the wealth branch, applied to the betting list.
			if (mEntities.batRank.get(position - 1).weibouId != null
					&& !"".equals(mEntities.batRank.get(position - 1).weibouId
							.trim())) {
				WeiboHelper.getInstance().followWeibo(
						mEntities.batRank.get(position - 1).weibouId,
						RankActivity.this, new AsyncWeiboRunner.RequestListener() {

							@Override
							public void onIOException(IOException e) {
								showShortText("添加关注失败");
							}

							@Override
							public void onError(
									WeiboException e) {
								if (e.getStatusCode() == 20506)
									showShortText("你已添加该好友");
								else {
									showShortText("添加关注失败");
								}
							}

							@Override
							public void onComplete(String response) {
								try {
									JSONObject jsonObj = new JSONObject(
											response);
									showShortText("您已成为"
											+ jsonObj.opt("screen_name")
											+ "的微博好友，来跟他/她打个招呼吧！");
								} catch (JSONException e) {
								}
							}
						});
			} else {
				showLongText(mEntities.batRank.get(position - 1).user.username
						+ "的用户还没有绑定新浪微博,暂时不能被关注哦~");
			}
		}
	}

	/**
	 * Keeps the first five characters and adds "...". For example, "1234567" becomes "12345...",
	 * and "12345" is returned unchanged. The cut is by characters, so numbers lose digits rather
	 * than being rounded.
	 */
	public CharSequence validateLength(String validate) {
		if (validate.length() > 5) {
			validate = validate.substring(0, 5) + "...";
		}
		return validate;
	}
}
