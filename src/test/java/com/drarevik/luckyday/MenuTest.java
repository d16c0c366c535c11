/*
 * Tests of the slide-out menu. Each channel is opened from the home screen and from other screens,
 * including those reached through other screens, and every screen's help button must start the
 * help screen with that screen's page number. go unfolds the menu, picks a channel, takes the
 * screen that started and settles it. settle drains the starts a screen makes by itself, so each
 * later next sees only the start the menu caused. help reads the page from the help intent and
 * folds the menu again.
 */
package com.drarevik.luckyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.GridView;
import android.widget.ListView;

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

/** The navigation menu of every screen opens each screen, and its help button that screen's help page. */
public class MenuTest extends AppTest {

	@Test
	public void eachChannelOpensItsScreenAndEachScreenItsHelp() {
		// Settling first keeps the starts Home makes by itself from being taken as a help start.
		HomeActivity home = settle(home(true));
		assertEquals(0, help(home));
		// a screen that stops folds its menu
		click(home, R.id.rainbowBtn);
		assertEquals("账户", text(home, R.id.channel6));
		// callActivityOnStop calls onStop directly, without a real lifecycle change.
		new Instrumentation().callActivityOnStop(home);
		assertFalse(shown(home, R.id.sl_menu));
		// the channel of the screen on show only folds the menu
		choose(home, R.id.channel1);
		idle();
		// Nothing was started.
		assertNull(shadowOf(app()).getNextStartedActivity());

		// The welfare screen is kept, so its business grid can be used after other screens have
		// opened.
		WalfareActivity walfare = go(home, R.id.channel2, WalfareActivity.class);
		assertEquals(1, help(walfare));
		assertEquals(3, help(go(home, R.id.channel3, ToadyWinActivity.class)));
		MyBatActivity bets = go(home, R.id.channel4, MyBatActivity.class);
		assertEquals(4, help(bets));
		// the screens opened from others: a bet, a won record, a business's repost page
		ListView records = bets.findViewById(R.id.mMyBatList);
		// Position 1 is clicked, so this waits until at least two rows exist.
		waitFor(() -> records.getAdapter().getCount() > 1);
		records.performItemClick(records.getChildAt(1), 1, 1);
		assertEquals(7, help(settle(next(GiftActivity.class))));
		GridView businesses = walfare.findViewById(R.id.mWalfareGridView);
		waitFor(() -> businesses.getAdapter().getCount() > 0);
		businesses.performItemClick(businesses.getChildAt(0), 0, 0);
		assertEquals(2, help(settle(next(WalfareDetailActivity.class))));
		// The panel button on the first Home still opens the bet screen after several other
		// screens have been started.
		click(home, R.id.mSkipDetailPage);
		assertEquals(6, help(settle(next(BatActivity.class))));
		RankActivity rank = go(home, R.id.channel5, RankActivity.class);
		assertEquals(5, help(rank));
		// Opened from the rank screen, to show that the menu works outside Home as well.
		AccountSettingActivity account = go(rank, R.id.channel6, AccountSettingActivity.class);
		assertEquals(10, help(account));
		go(account, R.id.channel1, HomeActivity.class);
	}

	@Test
	public void loggedOutTheAccountChannelOpensLogin() {
		prefs().saveKey("firstGuide", false);
		launch();
		HomeActivity home = settle(next(HomeActivity.class));
		LoginActivity login = go(home, R.id.channel6, LoginActivity.class);
		assertEquals("登录", text(home, R.id.channel6));
		// When logged out, the Login screen has its own help page, VIEW_LOGIN.
		assertEquals(HelpActivity.VIEW_LOGIN, help(login));
	}

	/** Unfolds the menu, taps a channel and sees the menu fold. */
	private void choose(Activity activity, int channel) {
		click(activity, R.id.rainbowBtn);
		assertTrue(shown(activity, R.id.sl_menu));
		click(activity, channel);
		assertFalse(shown(activity, R.id.sl_menu));
	}

	private <T extends Activity> T go(Activity from, int channel, Class<T> screen) {
		choose(from, channel);
		return settle(next(screen));
	}

	/** Lets a screen load and drops what it opened by itself (Home's notice, Welfare's first help page). */
	private <T extends Activity> T settle(T screen) {
		idle();
		// The empty body drains the queue, one started intent per call.
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
		return screen;
	}

	/** Taps the menu's help button; answers the page the help screen was asked for, and folds the menu again. */
	private int help(Activity activity) {
		click(activity, R.id.rainbowBtn);
		click(activity, R.id.channel7);
		// A default of -1 makes a help start that has no page flag fail the check.
		int page = next(HelpActivity.class).getIntent().getIntExtra(HelpActivity.KEY_VIEW_FLAG, -1);
		// A help tap does not fold the menu by itself, so a second rainbow tap folds it before the
		// check.
		click(activity, R.id.rainbowBtn);
		assertFalse(shown(activity, R.id.sl_menu));
		return page;
	}
}
