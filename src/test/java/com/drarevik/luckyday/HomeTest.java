/*
 * Robolectric tests of the home screen. They cover paging and switching areas in the prize list,
 * the prize panel and its countdown, the detail button with and without a login, the rotating ad
 * banner, and a load that has no recommendation. Each test drives views through clicks or built
 * touch events, then runs the main looper before it checks what the views show. The backend's
 * static store is read and changed by reflection, so a test can count ad clicks or change what the
 * next answer holds. startedBy first empties the queue of started activities, so it returns only
 * the start that its action caused.
 */
package com.drarevik.luckyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevik.luckyday.activities.BatActivity;
import com.drarevik.luckyday.activities.HomeActivity;
import com.drarevik.luckyday.activities.LoginActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;

import backend.Backend;

public class HomeTest extends AppTest {

	/** The row of prize i, as the list shows it. */
	private View row(ListView list, int i) {
		// The adapter counts the header rows before the prizes, so prize i sits at i plus the
		// header count. A null convertView makes the adapter build a fresh row, so the test reads
		// what it binds now and not a recycled child.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private String gift(ListView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.mHomeGift)).getText().toString();
	}

	private int background(HomeActivity home, int id) {
		// getCreatedFromResId returns the drawable resource the background came from, so the tests
		// can compare the selected and unselected area images by resource id.
		return shadowOf(home.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** The next activity the app asked to start, after those it asked for before. */
	private Intent startedBy(Runnable action) {
		// The loop body is empty on purpose: each call takes one intent off the queue, so this
		// drains the starts made before the action.
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
		action.run();
		// This is null when the action started nothing, and the recommendation test depends on
		// that.
		return shadowOf(app()).getNextStartedActivity();
	}

	/** A finger pulls the list down from its top and lets go; the list lays itself out between moves. */
	private void pullDown(ListView list) {
		// Every event of the gesture uses the same down time and event time t.
		long t = SystemClock.uptimeMillis();
		// Each pair is an action and its y, and x stays at 100. The jump from 12 to 600 is the
		// long pull. The last move repeats 610, so the finger is still when it lifts.
		for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 12 },
				{ MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_MOVE, 610 }, { MotionEvent.ACTION_UP, 610 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 100, move[1], 0));
			// Running the looper here lets the layout queued by one event finish before the next
			// event arrives.
			shadowOf(Looper.getMainLooper()).idle();
		}
		idle();
	}

	/** The list at its last row; a finger drags it down, 20 px a move, until the first row shows, then a little more. */
	private void dragToTop(ListView list) {
		// The drag starts from the last row, so it begins well away from the top.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		int y = 50;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// y starts at 50 and grows by 20 after each move. The loop ends once the first row has
		// been visible after four moves, or when y reaches 3000, whichever comes first. For
		// example, if the first row appears at y=250, the moves at 250, 270, 290 and 310 count,
		// and the finger lifts at 330.
		for (int atTop = 0; atTop < 4 && y < 3000; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
			shadowOf(Looper.getMainLooper()).idle();
			atTop += list.getFirstVisiblePosition() == 0 ? 1 : 0;
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
		idle();
	}

	@Test
	public void listPagesAndAreas() {
		HomeActivity home = home(false);
		ListView list = home.findViewById(R.id.mHomeList);
		// The first page holds two prizes.
		assertEquals(2, rows(list));
		View first = row(list, 0);
		assertEquals("上海\n吃喝奖区", ((TextView) first.findViewById(R.id.mHomeArea)).getText().toString());
		assertEquals("幸运咖啡馆", ((TextView) first.findViewById(R.id.mHomeCompany)).getText().toString());
		assertEquals("获奖名额：2 个　已参与：2 人", ((TextView) first.findViewById(R.id.mHomeInfo)).getText().toString());
		assertEquals("拿铁咖啡券", gift(list, 1));
		// The single footer is the "more" row. It stays while further pages remain.
		assertEquals(1, list.getFooterViewsCount());
		// a second tap on "more" while its page loads asks for nothing
		View more = list.getAdapter().getView(list.getCount() - 1, null, list);
		more.performClick();
		more.performClick();
		idle();
		// The two taps loaded one page, not two: 2 rows became 4, not 6.
		assertEquals(4, rows(list));
		more(list);
		assertEquals(6, rows(list));
		// After the third page the footer is removed, so there is nothing left to load.
		assertEquals(0, list.getFooterViewsCount());
		// a drag begun lower down that brings back the first row does not pull the header open
		dragToTop(list);
		// Still 6 rows, so bringing the first row back by dragging did not refresh the list.
		assertEquals(6, rows(list));
		assertEquals("精美雨伞", gift(list, 5));
		pullDown(list);
		// A real pull from the top reloads only the first page, so 6 rows drop back to 2.
		assertEquals(2, rows(list));

		// an area chosen while "more" loads: both end, and the header hides again
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		click(home, R.id.mAmusement);
		// Position 0 is the pull-to-refresh header, so its spinner is checked there.
		View header = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, header.findViewById(R.id.refresh_iv_processing).getVisibility());
		assertEquals(2, rows(list));
		assertEquals("KTV欢唱三小时", gift(list, 0));
		// A newly chosen area starts on its first page with the footer back.
		assertEquals(1, list.getFooterViewsCount());
		// The selected area's button shows laohuji_04 and the others show laohuji_03, as the
		// checks below confirm.
		assertEquals(R.drawable.laohuji_04, background(home, R.id.mAmusement));

		click(home, R.id.mOtherTxt);
		// This area has no prizes, so only a toast appears. The list and the selected area stay as
		// they were, and the empty area's button stays unselected.
		assertToast("其他奖区没有没有最新奖品~");
		assertEquals(2, rows(list));
		assertEquals("KTV欢唱三小时", gift(list, 0));
		assertEquals(R.drawable.laohuji_04, background(home, R.id.mAmusement));
		assertEquals(R.drawable.laohuji_03, background(home, R.id.mOther));

		click(home, R.id.mCateringTxt);
		assertEquals("双人下午茶套餐", gift(list, 0));
		assertEquals(R.drawable.laohuji_04, background(home, R.id.mCatering));
		assertEquals(R.drawable.laohuji_03, background(home, R.id.mAmusement));
	}

	@Test
	public void panelOfTheTappedPrizeAndDetailWhenLoggedOut() {
		HomeActivity home = home(false);
		ListView list = home.findViewById(R.id.mHomeList);
		// With no tap yet, the panel shows the first prize of the list.
		assertEquals("[开奖方式]\n 限额投注\n[奖品商家]\n幸运咖啡馆\n[奖品介绍]\n 双人份下午茶：两杯咖啡加一份蛋糕拼盘\n",
				text(home, R.id.mPrizeText));
		assertEquals("已开奖", text(home, R.id.mPrizeCode));
		assertEquals("20/20注", text(home, R.id.mPartakeState));

		tapRow(list, 1);
		assertEquals("未开奖", text(home, R.id.mPrizeCode));
		// The countdown starts near three hours. The pattern allows a few minutes to pass before
		// it is read.
		assertTrue(text(home, R.id.mPartakeState), text(home, R.id.mPartakeState).matches("02:5\\d:\\d\\d|03:00:00"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
		// idleFor moves the looper clock so the countdown ticks. For example, 03:00:00 less 61
		// minutes is 01:59:00, which matches this pattern.
		assertTrue(text(home, R.id.mPartakeState), text(home, R.id.mPartakeState).matches("01:5\\d:\\d\\d"));

		click(home, R.id.mAmusementTxt);
		tapRow(list, 1);
		assertEquals("[开奖方式]\n 倒计时\n[奖品商家]\n幸运KTV\n[奖品介绍]\n KTV包厢果盘一份\n", text(home, R.id.mPrizeText));
		assertEquals("已开奖", text(home, R.id.mPrizeCode));
		// This prize is drawn by countdown and is already drawn, so its countdown reads 00:00:00.
		assertEquals("00:00:00", text(home, R.id.mPartakeState));

		Intent detail = startedBy(() -> click(home, R.id.mSkipDetailPage));
		// When logged out, the detail button opens Login instead of the prize detail.
		assertEquals(LoginActivity.class.getName(), detail.getComponent().getClassName());
	}

	@Test
	public void detailOpensBetWhenLoggedIn() {
		HomeActivity home = home(true);
		click(home, R.id.mAmusement);
		tapRow(home.findViewById(R.id.mHomeList), 0);
		click(home, R.id.mSkipDetailPage);
		BatActivity bat = next(BatActivity.class);
		idle();
		// The bet screen loads the chosen prize's counts after idle.
		assertEquals("10/30注", text(bat, R.id.mBatToadyBatsNum));
		assertTrue(text(bat, R.id.mBatDetailDesc).startsWith("[奖品商家]\n幸运KTV\n"));
	}

	@Test
	public void adBannerRotatesAndOpensTheTappedAd() throws Exception {
		HomeActivity home = home(false);
		assertTrue(shown(home, R.id.mAdLayout));
		// Four clicks, 5 looper seconds apart. The banner shows the first, second and third ads,
		// then wraps, so the fourth click opens the first ad's link again.
		for (int ad = 1; ad <= 4; ad++) {
			Intent browser = startedBy(() -> click(home, R.id.mAdImage));
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals("http://www.adhost.example/business/" + (ad == 4 ? 1 : ad), browser.getDataString());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		}
		// The first ad was clicked twice (the first and fourth clicks) and the second ad once.
		assertEquals(2, adClicks(0));
		assertEquals(1, adClicks(1));

		// the third ad is gone from the next answer, and from the banner
		((List<?>) store("ads").get(store())).remove(2);
		// The refresh fetches the ads again from the changed store.
		click(home, R.id.mCommonRefresh);
		// The banner was on the second ad when the list changed. With two ads left, it keeps that
		// place and then alternates.
		for (int ad : new int[] { 2, 1, 2 }) {
			Intent browser = startedBy(() -> click(home, R.id.mAdImage));
			assertEquals("http://www.adhost.example/business/" + ad, browser.getDataString());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		}
	}

	@Test
	public void aDayWithoutRecommendationShowsNoNoticeOnLaterLoads() throws Exception {
		Field recommendation = store("recommendation");
		Object text = recommendation.get(store());
		// The recommendation is cleared only for the first load of Home, then restored.
		recommendation.set(store(), null);
		HomeActivity home = home(false);
		recommendation.set(store(), text);
		// The refresh's answer has the recommendation again, yet the later load starts no
		// activity.
		assertNull(startedBy(() -> click(home, R.id.mCommonRefresh)));
	}

	/** How many clicks the backend stand-in counted on its i-th ad. */
	private int adClicks(int i) throws Exception {
		Object ad = ((List<?>) store("ads").get(store())).get(i);
		// The field is looked up on the ad's runtime class. setAccessible lets get read it
		// whatever its access modifier.
		Field clicks = ad.getClass().getDeclaredField("clicks");
		clicks.setAccessible(true);
		return clicks.getInt(ad);
	}

	/** The backend stand-in's state, and one of its fields. */
	private Object store() throws Exception {
		// sStore is static, so it is read with a null receiver.
		Field store = Backend.class.getDeclaredField("sStore");
		store.setAccessible(true);
		return store.get(null);
	}

	private Field store(String name) throws Exception {
		// A wrong name throws NoSuchFieldException, which fails the test that asked for it.
		Field field = store().getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
