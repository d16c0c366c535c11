/*
 * Robolectric tests of the prize detail screen, BatActivity: the text, counters and pictures of a
 * prize, bets held to the daily allowance and the user's chips, and counters that follow bets
 * placed by someone else. Each test reaches the screen from Home through bet(home, i), which taps
 * a list row and Home's detail button and then follows the started activity. The backend's state
 * is shaped in two ways: seedChips rewrites the first seeded user's chips by reflection, and
 * otherUserBets bets over HTTP as the second user through Phone. Countdowns and polling are driven
 * by moving the main looper's clock forward.
 */
package com.drarevik.luckyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;

import com.drarevik.luckyday.activities.BatActivity;
import com.drarevik.luckyday.activities.HomeActivity;
import com.drarevik.luckyday.util.widgets.AsyncImageView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

public class BatTest extends AppTest {

	/** Home as user Lucky (stored login), showing the given area (0 all, 2 amusement). */
	private HomeActivity home(int area) {
		// Always logged in as stored user 1; 2 taps the amusement tab, any other value leaves the
		// list Home opens with.
		HomeActivity home = home(true);
		if (area == 2) {
			click(home, R.id.mAmusement);
		}
		return home;
	}

	/** Taps prize i of Home's list and its "to detail" button. */
	private BatActivity bet(HomeActivity home, int i) {
		// Tapping a row selects the prize; Home's detail button then opens it.
		tapRow(home.findViewById(R.id.mHomeList), i);
		click(home, R.id.mSkipDetailPage);
		BatActivity bat = next(BatActivity.class);
		// Lets the prize request answer before the caller reads the screen.
		idle();
		return bat;
	}

	private void bet(BatActivity bat, String chips) {
		// An empty string leaves the field empty, which the missing-count check relies on.
		type(bat, R.id.mBatYourBatNum, chips);
		click(bat, R.id.mBatActionBtn);
	}

	@Test
	public void prizeTextCountersAndPictures() {
		HomeActivity home = home(2);
		BatActivity bat = bet(home, 0);
		assertEquals("[奖品商家]\n幸运KTV\n[所在地区]\n上海\n[奖品介绍]\n中包欢唱三小时，含果盘一份\n[奖品数量]\n3个\n"
				+ "[开奖方式]\n限额投注\n[商家地址]\n上海市徐汇区淮海中路200号\n[联系电话]\n021-60000002",
				text(bat, R.id.mBatDetailDesc));
		// The counter reads bets so far over the prize's limit.
		assertEquals("10/30注", text(bat, R.id.mBatToadyBatsNum));
		assertEquals("今日可用:24枚", text(bat, R.id.mBatGiftId));

		Gallery gallery = bat.findViewById(R.id.mBatGallery);
		assertEquals(3, gallery.getAdapter().getCount());
		// Position 2 is the third picture; its click opens a dialog with the large picture.
		gallery.performItemClick(null, 2, 2);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		AsyncImageView large = find(dialog.getWindow().getDecorView());
		// The large picture loads in the background, so the test waits for a bitmap to be set.
		waitFor(() -> large.getDrawable() instanceof BitmapDrawable);
		Bitmap picture = ((BitmapDrawable) large.getDrawable()).getBitmap();
		assertEquals(480, picture.getWidth());
		assertEquals(800, picture.getHeight());
		// A tap on the large picture dismisses the dialog.
		large.performClick();
		assertTrue(!dialog.isShowing());

		bat = bet(home, 1);
		// The second amusement prize is a countdown draw whose counter reads 00:00:00.
		assertEquals("00:00:00", text(bat, R.id.mBatToadyBatsNum));
		assertTrue(text(bat, R.id.mBatDetailDesc).contains("[开奖方式]\n倒计时\n"));
		click(home, R.id.mCatering);
		bat = bet(home, 1);
		// The second catering prize counts down from three hours; the pattern allows the seconds
		// between loading and reading, 03:00:00 down to 02:50:00.
		assertTrue(text(bat, R.id.mBatToadyBatsNum), text(bat, R.id.mBatToadyBatsNum).matches("02:5\\d:\\d\\d|03:00:00"));
		assertEquals(1, ((Gallery) bat.findViewById(R.id.mBatGallery)).getAdapter().getCount());
		// a pause stops the countdown, the return starts it again
		controller(bat).pause().resume();
		// Sixty-one minutes of looper time after the resume must bring the counter to between
		// 01:50:00 and 01:59:59, which holds only if the ticking started again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
		assertTrue(text(bat, R.id.mBatToadyBatsNum), text(bat, R.id.mBatToadyBatsNum).matches("01:5\\d:\\d\\d"));
	}

	@Test
	public void betUpdatesAllowanceChipsAndCountersWithinLimits() throws Exception {
		// Lucky keeps 5 chips while his allowance today stays 24, so both limits can be tried
		// apart.
		seedChips(5);
		BatActivity bat = bet(home(2), 0);
		bet(bat, "");
		assertToast("请先填写投注使用筹码数");
		// the emptied field takes the focus again
		bat.findViewById(R.id.mBatYourBatNum).clearFocus();
		bat.findViewById(R.id.mBatYourBatNum).requestFocus();
		// 25 is above the allowance of 24; 6 is within it but above the 5 chips; both are refused
		// with the same toast and leave the counter at 10.
		bet(bat, "25");
		assertToast("已达到今日投注上限");
		bet(bat, "6");
		assertToast("已达到今日投注上限");
		assertEquals("10/30注", text(bat, R.id.mBatToadyBatsNum));

		// 3 fits both limits: the counter goes 10 → 13, the allowance 24 → 21 and the chips 5 → 2.
		bet(bat, "3");
		assertToast("操作成功");
		assertEquals("13/30注", text(bat, R.id.mBatToadyBatsNum));
		assertEquals("今日可用:21枚", text(bat, R.id.mBatGiftId));
		assertEquals(2, app().getmUser().hasChips);
	}

	@Test
	public void countersAndOpenStateFollowTheServer() throws Exception {
		HomeActivity home = home(2);
		ListView list = home.findViewById(R.id.mHomeList);
		// Loads the next page so a third row exists.
		more(list);
		BatActivity bat = bet(home, 2);
		assertEquals("0/10注", text(bat, R.id.mBatToadyBatsNum));
		// leaving the screen stops the polling, coming back starts it again
		controller(bat).pause().stop().restart().start().resume();
		idle();
		// The second user bets 10 chips on prize 5 over HTTP; this screen learns of it only when
		// it polls.
		otherUserBets(5, 10);
		// Five minutes of looper time lets the poll fire; idle then waits for its answer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		idle();
		assertEquals("10/10注", text(bat, R.id.mBatToadyBatsNum));
		bet(bat, "1");
		assertToast("此抽奖已结束，请选择其他奖品。");
		// The refused bet leaves today's allowance at 24.
		assertEquals(24, app().getmUser().toDayHas);
	}

	/**
	 * Depth-first search for the first AsyncImageView in the tree; null if there is none.
	 */
	private AsyncImageView find(View view) {
		if (view instanceof AsyncImageView) {
			return (AsyncImageView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AsyncImageView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Gives seeded user Lucky only this many chips (his allowance today stays 24). */
	private void seedChips(int chips) throws Exception {
		// Reads Backend's private static sStore, takes the first entry of its users list as Lucky
		// and sets his hasChips field directly, before the app logs in and reads it.
		Field store = Backend.class.getDeclaredField("sStore");
		store.setAccessible(true);
		Object s = store.get(null);
		Field users = s.getClass().getDeclaredField("users");
		users.setAccessible(true);
		Object lucky = ((List<?>) users.get(s)).get(0);
		Field hasChips = lucky.getClass().getDeclaredField("hasChips");
		hasChips.setAccessible(true);
		hasChips.setInt(lucky, chips);
	}

	/** User Star, on another phone, bets on a daily prize. */
	private void otherUserBets(int prizeId, int chips) {
		Phone star = new Phone();
		// Logs in first so the cookie carries the second user's session to the bet; the answer
		// must report status 1.
		star.get("user/login?mobile=13800000002&password=123456");
		assertTrue(star.get("prize/bat?prizeid=" + prizeId + "&betCount=" + chips).contains("\"status\":1"));
	}
}
