/*
 * Checks the two ways a launch can go. On a fresh install the splash leads to the four-page guide,
 * whose dot indicator follows each swipe; tapping the last page finishes the guide and opens Home,
 * which then starts two HelpActivity pages and clears its help flag. With firstGuide set to false,
 * a touch on the splash goes straight to Home with no user logged in.
 */
package com.drarevik.luckyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.drarevik.luckyday.activities.HelpActivity;
import com.drarevik.luckyday.activities.HomeActivity;
import com.drarevik.luckyday.activities.MyGuideViewActivity;
import com.drarevik.luckyday.activities.SplashActivity;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void firstRunShowsTheGuideThenHomeAndItsHelp() {
		assertTrue(launch() instanceof SplashActivity);
		MyGuideViewActivity guide = next(MyGuideViewActivity.class);
		ViewFlipper pages = guide.findViewById(R.id.guidePages);
		ViewGroup points = guide.findViewById(R.id.viewGroup);
		assertEquals(4, pages.getChildCount());
		for (int page = 1; page < 4; page++) {
			swipeLeft(guide);
			assertEquals(page, pages.getDisplayedChild());
			// After each swipe, the dot at the same index as the shown page must be drawn from
			// point_select.
			assertEquals(R.drawable.point_select, shadowOf(((ImageView) points.getChildAt(page)).getDrawable())
					.getCreatedFromResId());
		}
		pages.getCurrentView().performClick();
		// Checks that the guide finished and did not just open Home on top of itself.
		assertTrue(guide.isFinishing());

		HomeActivity home = next(HomeActivity.class);
		ListView list = home.findViewById(R.id.mHomeList);
		waitFor(() -> list.getAdapter().getCount() > 2);
		assertEquals("双人下午茶套餐", text(home, R.id.mHomeGift));
		// First load: the guide's help flag opens Home's help page, the recommendation opens the notice page.
		HelpActivity notice = next(HelpActivity.class);
		// next() returns the notice page, extra 8, before help page 0, so the two assertions
		// depend on that start order.
		assertEquals(8, notice.getIntent().getIntExtra("current_view", -1));
		assertTrue(text(notice, R.id.mNoticeTxt).startsWith("今日推荐"));
		assertEquals(0, next(HelpActivity.class).getIntent().getIntExtra("current_view", -1));
		// The default given is true, so false proves that Home wrote the flag.
		assertFalse(prefs().getKeyBooleanValue("HELP_VIEW_HOME", true));
	}

	@Test
	public void laterRunGoesHomeAndATapSkipsTheSplash() {
		prefs().saveKey("firstGuide", false);
		Activity splash = start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN, with no clock advanced, is enough to leave the splash.
		splash.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		HomeActivity home = next(HomeActivity.class);
		assertTrue(splash.isFinishing());
		assertFalse(app().isLogin());
		ListView list = home.findViewById(R.id.mHomeList);
		waitFor(() -> list.getAdapter().getCount() > 2);
	}
}
