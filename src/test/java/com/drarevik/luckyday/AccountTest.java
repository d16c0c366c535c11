/*
 * Robolectric tests of the Account screen and of the prompts MyApplication raises when its user is
 * replaced, all built on AppTest's helpers. Each test seeds a login in the preferences, launches
 * the app from its launcher and moves through screens with menu, next and click, which run the
 * main looper until requests settle, so every assertion reads a screen whose data has arrived. The
 * first test logs off, restarts, and logs in as the second seeded user, checking that the first
 * user's data is gone each time. The last test swaps the application's user step by step and
 * counts the toasts each swap produces.
 */
package com.drarevik.luckyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.drarevik.luckyday.activities.AccountSettingActivity;
import com.drarevik.luckyday.activities.HomeActivity;
import com.drarevik.luckyday.activities.LoginActivity;
import com.drarevik.luckyday.activities.MyBatActivity;
import com.drarevik.luckyday.entity.UserDetail;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The Account screen (user info, log off, exit) and the prompts of a user update (MyApplication.setmUser). */
public class AccountTest extends AppTest {

	@Test
	public void accountShowsTheUserAndLogOffLandsOnLogin() {
		// Only the preferences are written; the launch then starts from this stored login, as a
		// later run of the app would.
		storeLogin("1", "13800000001", "123456");
		launch();
		HomeActivity home = next(HomeActivity.class);
		AccountSettingActivity account = menu(home, R.id.channel6, AccountSettingActivity.class);
		assertEquals("昵称：Lucky", text(account, R.id.mLogoutNickName));
		// The expected date is the current time minus 30 days (30 × 86,400,000 ms), formatted to
		// the day, so the milliseconds between the backend's seeding and this check make no
		// difference.
		assertEquals("注册时间：" + new SimpleDateFormat("yyyy/MM/dd").format(
				new Date(System.currentTimeMillis() - 30L * 86400000)), text(account, R.id.mLogoutRegTime));
		assertEquals("登录状态：已登录", text(account, R.id.mLogoutLoginStatus));
		assertEquals("新浪微博：未绑定", text(account, R.id.mLogoutIsBinded));
		assertEquals("拥有筹码：500", text(account, R.id.mLogoutChipsAmount));
		assertEquals("今日还可下注筹码：24", text(account, R.id.mLogoutTodayBetChips));
		assertEquals("中奖次数：4", text(account, R.id.mLogoutWinNum));
		assertEquals("账户等级：2 级", text(account, R.id.mLogoutAccountGrade));

		// Log off must hand back the very same Home instance (next returns the running one) and
		// then open Login over it.
		click(account, R.id.mLogoutLogoffActionBtn);
		assertEquals(home, next(HomeActivity.class));
		LoginActivity login = next(LoginActivity.class);
		assertTrue(home.isFinishing());
		assertFalse(app().isLogin());
		// Comparing with "" rather than null shows the id was overwritten with an empty string,
		// not removed.
		assertEquals("", prefs().getKeyString("id", null));
		// The default of true means a false here proves the flag was written as false.
		assertFalse(prefs().getKeyBooleanValue("isWeiboLogin", true));

		// the session ended with it: My bets shows nothing of that user, in this run and after a restart
		assertEquals("0 ", bets(menu(login, R.id.channel4, MyBatActivity.class)));
		// The menu channel that reads 账户 for a logged-in user reads 登录 once the user is gone.
		assertEquals("登录", text(login, R.id.channel6));
		// A second launch reads the preferences again, so the empty list below shows the cleared
		// login survived a restart.
		launch();
		home = next(HomeActivity.class);
		assertEquals("0 ", bets(menu(home, R.id.channel4, MyBatActivity.class)));
		// the other account logs in on the Login screen: back to that one Home, its data only; exit closes it
		click(home, R.id.mSkipDetailPage);
		login = next(LoginActivity.class);
		type(login, R.id.mLoginAccount, "13800000002");
		type(login, R.id.mLoginPwd, "123456");
		click(login, R.id.mLoginActionBtn);
		assertEquals(home, next(HomeActivity.class));
		// bets gives the row count and then the chips text: 4 rows and 80 chips are the second
		// user's.
		assertEquals("4 我的筹码: 80枚", bets(menu(home, R.id.channel4, MyBatActivity.class)));
		account = menu(home, R.id.channel6, AccountSettingActivity.class);
		assertEquals("账户", text(home, R.id.channel6));
		assertEquals("昵称：Star", text(account, R.id.mLogoutNickName));
		// Exit closes Home without going back to Login.
		click(account, R.id.mLogoutExitActionBtn);
		assertEquals(home, next(HomeActivity.class));
		assertTrue(home.isFinishing());
	}

	/** My bets once loaded: how many rows, and the chips it shows. */
	private String bets(MyBatActivity myBat) {
		// Without idle the list request may still be running and rows would count an empty list.
		idle();
		// The row count and the details text joined by one space; an empty list with empty text
		// gives "0 ".
		return rows((ListView) myBat.findViewById(R.id.mMyBatList)) + " " + text(myBat, R.id.mMyBatDetails1);
	}

	@Test
	public void accountOfAWeiboLoginShowsItBoundAndExitClosesHome() {
		storeWeiboLogin("2", "LuckyStar", "1000000003");
		launch();
		HomeActivity home = next(HomeActivity.class);
		AccountSettingActivity account = menu(home, R.id.channel6, AccountSettingActivity.class);
		assertEquals("昵称：Star", text(account, R.id.mLogoutNickName));
		assertEquals("新浪微博：已绑定", text(account, R.id.mLogoutIsBinded));
		// Unlike log off, exit keeps the login: the flag stays set and the stored id stays "2", as
		// the checks after it show.
		click(account, R.id.mLogoutExitActionBtn);
		assertEquals(home, next(HomeActivity.class));
		assertTrue(home.isFinishing());
		assertTrue(app().isLogin());
		assertEquals("2", prefs().getKeyString("id", null));
	}

	@Test
	public void userUpdatePromptsALevelChangeAndLowChipsOnce() {
		storeLogin("2", "13800000002", "123456");
		launch();
		next(HomeActivity.class);
		// The user the launch loaded; each update below is built from it but replaces the
		// application's current one.
		UserDetail star = app().getmUser();
		assertEquals(80, star.hasChips);
		assertEquals(0, ShadowToast.shownToastCount());

		// Same level as loaded and 10 chips: no prompt.
		app().setmUser(update(star, star.level, 10));
		assertEquals(0, ShadowToast.shownToastCount());
		// Level 2 differs from the user held before, so one toast gives the new level and its
		// daily chips.
		app().setmUser(update(star, 2, 10));
		assertToast("您现在的用户级别是2级，每日可用筹码17枚。");

		// Level 2 again raises no level prompt, because the comparison is with the user set just
		// before; 9 chips raises the low-chips toast, the second toast in all.
		app().setmUser(update(star, 2, 9));
		assertEquals(2, ShadowToast.shownToastCount());
		assertToast("筹码快用完了，快去福利转发页领取吧。");
		// The low-chips prompt stores isFirst as false, which is why the drop to 5 chips below
		// adds no third toast.
		assertFalse(prefs().getKeyBooleanValue("isFirst", true));
		app().setmUser(update(star, 2, 5));
		assertEquals(2, ShadowToast.shownToastCount());
	}

	/** The user as the next answer of the backend would carry it. */
	private UserDetail update(UserDetail user, int level, int hasChips) {
		// Only user, level, hasChips and toDayHas are carried over; every other field keeps
		// UserDetail's defaults.
		UserDetail next = new UserDetail();
		next.user = user.user;
		next.level = level;
		next.hasChips = hasChips;
		next.toDayHas = user.toDayHas;
		return next;
	}

}
