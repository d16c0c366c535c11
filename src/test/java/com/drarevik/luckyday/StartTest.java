package com.drarevik.luckyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.ViewFlipper;

import com.drarevik.luckyday.activities.HelpActivity;
import com.drarevik.luckyday.activities.HomeActivity;
import com.drarevik.luckyday.activities.MyGuideViewActivity;
import com.drarevik.luckyday.activities.SplashActivity;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void firstRunShowsTheGuideThenHome() {
		assertTrue(launch() instanceof SplashActivity);
		MyGuideViewActivity guide = next(MyGuideViewActivity.class);
		ViewFlipper pages = guide.findViewById(R.id.guidePages);
		for (int page = 1; page < 4; page++) {
			swipeLeft(guide);
			assertEquals(page, pages.getDisplayedChild());
		}
		pages.getCurrentView().performClick();
		HomeActivity home = next(HomeActivity.class);
		ListView list = home.findViewById(R.id.mHomeList);
		waitFor(() -> list.getAdapter().getCount() > 2);
		System.out.println(list.getAdapter().getCount());
	}
}
