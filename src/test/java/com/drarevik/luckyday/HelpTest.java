/*
 * Tests of HelpActivity as other screens open it: from each screen's menu help button on that
 * screen's page, by itself on Home's first load with a notice, and as the place to bind Weibo.
 * assertHelp opens a screen's menu, taps the help channel, checks the ViewFlipper's current page
 * and the absence of the bind button, then closes help with a tap on the flipper. The binding test
 * follows the bound account to the backend by logging off and logging in through Weibo, and lands
 * back on the same user.
 */
package com.drarevik.luckyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.drarevik.luckyday.activities.AccountSettingActivity;
import com.drarevik.luckyday.activities.BatActivity;
import com.drarevik.luckyday.activities.GiftActivity;
import com.drarevik.luckyday.activities.HelpActivity;
import com.drarevik.luckyday.activities.HomeActivity;
import com.drarevik.luckyday.activities.LoginActivity;
import com.drarevik.luckyday.activities.MyBatActivity;
import com.drarevik.luckyday.activities.RankActivity;
import com.drarevik.luckyday.activities.ToadyWinActivity;
import com.drarevik.luckyday.activities.WalfareActivity;
import com.drarevik.luckyday.activities.WalfareDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The help pages of each screen, the notice of Home's first load, and binding Weibo from help. */
public class HelpTest extends AppTest {

	@Test
	public void eachScreenHelpButtonOpensItsPage() {
		// A Weibo login, so the bind button is not expected on menu-opened help.
		storeWeiboLogin("1", "LuckyFan", "1000000002");
		launch();
		HomeActivity home = next(HomeActivity.class);
		// Home opens help by itself on launch; taking that intent off the queue here keeps the
		// first assertHelp from picking it up instead of the help its button opens.
		next(HelpActivity.class);
		assertHelp(home, R.id.rl_home);
		// Home's detail button opens the prize screen, whose own help is checked.
		click(home, R.id.mSkipDetailPage);
		assertHelp(next(BatActivity.class), R.id.rl_bat);

		WalfareActivity walfare = menu(home, R.id.channel2, WalfareActivity.class);
		assertHelp(walfare, R.id.rl_walfare);
		GridView businesses = walfare.findViewById(R.id.mWalfareGridView);
		// Waits for the business grid before tapping its first cell.
		waitFor(() -> businesses.getAdapter().getCount() > 0);
		businesses.performItemClick(null, 0, 0);
		assertHelp(next(WalfareDetailActivity.class), R.id.rl_walfare_detail);

		assertHelp(menu(home, R.id.channel3, ToadyWinActivity.class), R.id.rl_today_win);
		MyBatActivity myBets = menu(home, R.id.channel4, MyBatActivity.class);
		assertHelp(myBets, R.id.rl_my_bat);
		ListView bets = myBets.findViewById(R.id.mMyBatList);
		// Waits until position 1 exists before tapping it.
		waitFor(() -> bets.getAdapter().getCount() > 1);
		bets.performItemClick(null, 1, 1);
		assertHelp(next(GiftActivity.class), R.id.rl_gift);
		assertHelp(menu(home, R.id.channel5, RankActivity.class), R.id.rl_rank);
		AccountSettingActivity account = menu(home, R.id.channel6, AccountSettingActivity.class);
		assertHelp(account, R.id.rl_account);

		// Log off returns to Home and then opens Login, whose help page is checked last.
		click(account, R.id.mLogoutLogoffActionBtn);
		next(HomeActivity.class);
		assertHelp(next(LoginActivity.class), R.id.rl_login);
	}

	@Test
	public void homeFirstLoadShowsTheNoticeUntilATap() {
		// Past the guide but with no stored login: Home's first load opens help on its notice
		// page, with the bind button shown.
		prefs().saveKey("firstGuide", false);
		launch();
		next(HomeActivity.class);
		HelpActivity help = next(HelpActivity.class);
		ViewFlipper pages = help.findViewById(R.id.view_flipper);
		assertEquals(R.id.rl_home_notice, pages.getCurrentView().getId());
		assertEquals("今日推荐：幸运商场的购物卡100元限额10注，投满即开奖；幸运咖啡馆的双人下午茶套餐已经开奖，快去看看今日中奖名单吧！",
				text(help, R.id.mNoticeTxt));
		assertTrue(shown(help, R.id.mBundWeibo));
		// A tap on the flipper closes help.
		click(help, R.id.view_flipper);
		assertTrue(help.isFinishing());
	}

	@Test
	public void bindingWeiboFromHelpTellsTheBackend() {
		storeLogin("1", "13800000001", "123456");
		launch();
		HomeActivity home = next(HomeActivity.class);
		next(HelpActivity.class);
		WalfareActivity walfare = menu(home, R.id.channel2, WalfareActivity.class);
		// Walfare opens its help page by itself, and this one offers the bind button.
		HelpActivity help = next(HelpActivity.class);
		assertEquals(R.id.rl_walfare, ((ViewFlipper) help.findViewById(R.id.view_flipper)).getCurrentView().getId());
		assertTrue(shown(help, R.id.mBundWeibo));
		click(help, R.id.mBundWeibo);
		// Binding answers in the background, so the test waits for the toast before reading it.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertToast("微博绑定成功");
		assertEquals("1000000001", prefs().getKeyString("loginWeiboUid", null));
		// The Walfare screen beneath still opens its help from the menu, now without the bind
		// button.
		assertHelp(walfare, R.id.rl_walfare);

		// The backend now knows Lucky by the bound Weibo account: a Weibo login reaches Lucky.
		AccountSettingActivity account = menu(home, R.id.channel6, AccountSettingActivity.class);
		assertEquals("新浪微博：已绑定", text(account, R.id.mLogoutIsBinded));
		click(account, R.id.mLogoutLogoffActionBtn);
		next(HomeActivity.class);
		LoginActivity login = next(LoginActivity.class);
		// The Weibo login goes through the account just bound, so the app reaches Lucky and stores
		// id 1.
		click(login, R.id.mWeiboLoginActionBtn);
		next(HomeActivity.class);
		assertTrue(app().isLogin());
		assertEquals("Lucky", app().getmUser().user.username);
		assertEquals("1", prefs().getKeyString("id", null));
	}

	/** Taps the help button of the screen's menu: the page shown, without the bind button, closed by a tap. */
	private void assertHelp(Activity screen, int page) {
		click(screen, R.id.rainbowBtn);
		// next must find a HelpActivity intent, so one left unread from an automatic opening would
		// be taken here instead.
		click(screen, R.id.channel7);
		HelpActivity help = next(HelpActivity.class);
		ViewFlipper pages = help.findViewById(R.id.view_flipper);
		assertEquals(page, pages.getCurrentView().getId());
		// isShown also requires every parent to be visible, unlike shown.
		assertTrue(pages.getCurrentView().isShown());
		assertFalse(shown(help, R.id.mBundWeibo));
		click(help, R.id.view_flipper);
		assertTrue(help.isFinishing());
	}

}
