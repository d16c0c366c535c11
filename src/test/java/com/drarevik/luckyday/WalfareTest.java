/*
 * Drives the welfare screen, opened through Home's channel2 menu entry, and the detail screen of a
 * business tapped in its three-cell grid. The first test checks the user's counts, the order of
 * the businesses and the intent extras each tap passes. The others follow a repost, with two Weibo
 * friends picked through search, to the chip total on the account screen, and check the refusals
 * for a repeat repost and for a daily limit. A Phone client reads or changes server state outside
 * the app. grid waits for all three businesses, tap returns the detail activity it starts, and
 * pick and pickBoth fill the two @ fields through the search dialog.
 */
package com.drarevik.luckyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.drarevik.luckyday.activities.AccountSettingActivity;
import com.drarevik.luckyday.activities.HelpActivity;
import com.drarevik.luckyday.activities.WalfareActivity;
import com.drarevik.luckyday.activities.WalfareDetailActivity;
import com.drarevik.luckyday.entity.UserBusiness;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The welfare grid of businesses, and a business's repost page that earns its chips. */
public class WalfareTest extends AppTest {

	@Test
	public void welfareShowsTheBusinessesAndMyCountsAndOpensTheTappedOne() throws Exception {
		WalfareActivity walfare = menu(home(true), R.id.channel2, WalfareActivity.class);
		// Weibo not bound yet: the screen opens its help page, which has the bind button
		assertEquals(HelpActivity.VIEW_WALFARE, next(HelpActivity.class).getIntent().getIntExtra("current_view", -1));
		assertEquals("我的筹码：500", text(walfare, R.id.mMyChipsView));
		assertEquals("我的等级：2", text(walfare, R.id.mMyLevelView));
		assertEquals("今日剩余：24", text(walfare, R.id.mTodayRemainView));
		GridView grid = grid(walfare);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((UserBusiness) grid.getAdapter().getItem(i)).companyName);
		}
		assertEquals(Arrays.asList("幸运咖啡馆", "幸运KTV", "幸运商场"), names);
		// Waits until the third business's logo is in the app's image cache, which the grid fills
		// as it loads.
		waitFor(() -> app().getImageCache().get("http://www.service.example/content/logo/3.png") != null);

		// Position 1 is the second business in the grid order asserted above.
		WalfareDetailActivity ktv = tap(grid, 1);
		assertEquals("幸运KTV", text(ktv, R.id.mSellerName));
		assertEquals("转发一次可得筹码：15", text(ktv, R.id.mWalfareDetailTodayChips));
		assertEquals("商家每日最多转发：30 次", text(ktv, R.id.mWalfareDetailTodayMaxRepostNum));
		assertEquals("今日剩余转发：30 次", text(ktv, R.id.mWalfareDetailTodayCurRepostNum));
		assertTrue(text(ktv, R.id.mWalfareWeiboCont).startsWith("幸运KTV周末欢唱季"));
		assertEquals("2000000002", ktv.getIntent().getStringExtra("uid"));
		assertEquals("3000000002", ktv.getIntent().getStringExtra("weiboId"));
		assertEquals(2, ktv.getIntent().getIntExtra("businessId", 0));
		// The logo comes as a path relative to the server.
		assertEquals("content/logo/2.png", ktv.getIntent().getStringExtra("logo"));
		WalfareDetailActivity cafe = tap(grid, 0);
		assertEquals("幸运咖啡馆", text(cafe, R.id.mSellerName));
		assertEquals("转发一次可得筹码：10", text(cafe, R.id.mWalfareDetailTodayChips));
		assertEquals("今日剩余转发：50 次", text(cafe, R.id.mWalfareDetailTodayCurRepostNum));
		// each tap counted on the server
		JSONArray businesses = new JSONObject(new Phone().get("transpond/info")).getJSONArray("userBusiness");
		for (int i = 0; i < 3; i++) {
			// Only the first two businesses were tapped, so they hold one click each and the third
			// holds zero.
			assertEquals(i < 2 ? 1 : 0, businesses.getJSONObject(i).getJSONObject("businessDetail").getInt("totalClick"));
		}
	}

	@Test
	public void repostAtTwoFoundFriendsCreditsTheBusinessChipsOnce() {
		WalfareActivity walfare = menu(home(true), R.id.channel2, WalfareActivity.class);
		// Weibo has to be bound first; without it the earlier test shows only the help page.
		bindWeiboOnHelp(HelpActivity.VIEW_WALFARE);
		WalfareDetailActivity ktv = tap(grid(walfare), 1);
		click(ktv, R.id.mWalfareDetailAtBtn1);
		// The checks run in order: an empty nickname, an unknown nickname, then a repost without
		// two friends picked.
		assertToast("请输入好友昵称");
		type(ktv, R.id.mWalfareDetailAt1, "nobody");
		click(ktv, R.id.mWalfareDetailAtBtn1);
		assertToast("未找到该好友！");
		click(ktv, R.id.mWalfareDetailRepostOrFollowBtn);
		assertToast("请@两位微博好友完成转发");
		// "lucky" matches all five names despite the case, and row 1 picks LuckyStar.
		assertEquals(Arrays.asList("LuckyFan", "LuckyStar", "LuckyCafe", "LuckyKTV", "LuckyMall"),
				pick(ktv, R.id.mWalfareDetailAt1, R.id.mWalfareDetailAtBtn1, "lucky", 1));
		assertEquals("LuckyStar", text(ktv, R.id.mWalfareDetailAt1));
		// Clears earlier toasts so that the repeated text below must come from this click.
		ShadowToast.reset();
		click(ktv, R.id.mWalfareDetailRepostOrFollowBtn);
		assertToast("请@两位微博好友完成转发");
		// "FAN" matches only LuckyFan, so row 0 is that name.
		assertEquals(Arrays.asList("LuckyFan"), pick(ktv, R.id.mWalfareDetailAt2, R.id.mWalfareDetailAtBtn2, "FAN", 0));
		assertEquals("LuckyFan", text(ktv, R.id.mWalfareDetailAt2));
		click(ktv, R.id.mWalfareDetailRepostOrFollowBtn);
		assertToast("转发成功");
		// A successful repost finishes the detail page.
		assertTrue(ktv.isFinishing());
		AccountSettingActivity account = menu(walfare, R.id.channel6, AccountSettingActivity.class);
		// The KTV repost pays 15, so 500 + 15 = 515.
		assertEquals("拥有筹码：515", text(account, R.id.mLogoutChipsAmount));
		walfare = menu(account, R.id.channel2, WalfareActivity.class);
		// Drains every activity started since then; none may be the welfare help page, because
		// Weibo is now bound.
		for (Intent started; (started = shadowOf(app()).getNextStartedActivity()) != null;) {
			assertNotEquals("bound: no help page", HelpActivity.VIEW_WALFARE, started.getIntExtra("current_view", -1));
		}
		assertEquals("我的筹码：515", text(walfare, R.id.mMyChipsView));

		// the same post a second time: Weibo refuses the repeat, no chips
		ktv = tap(grid(walfare), 1);
		// One of KTV's 30 daily reposts is used, leaving 29.
		assertEquals("今日剩余转发：29 次", text(ktv, R.id.mWalfareDetailTodayCurRepostNum));
		pickBoth(ktv);
		click(ktv, R.id.mWalfareDetailRepostOrFollowBtn);
		assertToast("你好像已经转发过一次微博，试试转发其他商家吧。");
		// A refused repost keeps the page open.
		assertFalse(ktv.isFinishing());
		// another business's post is a new repost
		WalfareDetailActivity cafe = tap(grid(walfare), 0);
		pickBoth(cafe);
		click(cafe, R.id.mWalfareDetailRepostOrFollowBtn);
		assertToast("转发成功");
		// The cafe pays 10, so 515 + 10 = 525.
		assertEquals("拥有筹码：525", text(menu(walfare, R.id.channel6, AccountSettingActivity.class), R.id.mLogoutChipsAmount));
	}

	@Test
	public void aBusinessAtItsDailyLimitGivesNoChips() {
		Phone star = new Phone();
		star.get("user/login?mobile=13800000002&password=123456");
		// Another user, logged in through Phone, uses 19 of the mall's reposts for today, and the
		// page below shows 1 left.
		for (int i = 0; i < 19; i++) {
			star.get("transpond/transpond?businessId=3");
		}
		WalfareActivity walfare = menu(home(true), R.id.channel2, WalfareActivity.class);
		bindWeiboOnHelp(HelpActivity.VIEW_WALFARE);
		WalfareDetailActivity mall = tap(grid(walfare), 2);
		assertEquals("今日剩余转发：1 次", text(mall, R.id.mWalfareDetailTodayCurRepostNum));
		// someone else takes the last one meanwhile: the server refuses
		star.get("transpond/transpond?businessId=3");
		pickBoth(mall);
		click(mall, R.id.mWalfareDetailRepostOrFollowBtn);
		assertToast("该商家已达到转发上限");
		assertFalse(mall.isFinishing());
		// after a refresh the page knows the limit and asks nothing of Weibo or the server
		click(walfare, R.id.mCommonRefresh);
		mall = tap(grid(walfare), 2);
		assertEquals("今日剩余转发：0 次", text(mall, R.id.mWalfareDetailTodayCurRepostNum));
		pickBoth(mall);
		click(mall, R.id.mWalfareDetailRepostOrFollowBtn);
		assertToast("该商家已达到最大转发数，试试其他商家吧");
		// Neither refusal paid anything, so the chips stay at 500.
		assertEquals("拥有筹码：500", text(menu(mall, R.id.channel6, AccountSettingActivity.class), R.id.mLogoutChipsAmount));
	}

	private GridView grid(WalfareActivity walfare) {
		GridView grid = walfare.findViewById(R.id.mWalfareGridView);
		// Waits for all three businesses before any tap uses a position.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		return grid;
	}

	private WalfareDetailActivity tap(GridView grid, int position) {
		// Passes the cell at that position, and the position again as the id.
		grid.performItemClick(grid.getChildAt(position), position, position);
		return next(WalfareDetailActivity.class);
	}

	/** Types a nickname, searches it, answers the names offered and picks one. */
	private List<String> pick(Activity detail, int field, int button, String nickname, int row) {
		type(detail, field, nickname);
		click(detail, button);
		// The search button opens a dialog listing the matching names.
		assertNotNull(ShadowDialog.getLatestDialog());
		ListView users = ShadowDialog.getLatestDialog().findViewById(R.id.mWalfareWeiboUsers);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < users.getAdapter().getCount(); i++) {
			names.add((String) users.getAdapter().getItem(i));
		}
		// Choosing a row must close the dialog and put the name into the field.
		users.performItemClick(null, row, row);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return names;
	}

	private void pickBoth(Activity detail) {
		// Exact nicknames give a single match each, so row 0 picks that friend.
		pick(detail, R.id.mWalfareDetailAt1, R.id.mWalfareDetailAtBtn1, "LuckyFan", 0);
		pick(detail, R.id.mWalfareDetailAt2, R.id.mWalfareDetailAtBtn2, "LuckyStar", 0);
	}
}
