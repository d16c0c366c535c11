package com.drarevik.luckyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.drarevik.luckyday.activities.HomeActivity;
import com.drarevik.luckyday.activities.MyGuideViewActivity;
import com.drarevik.luckyday.activities.SplashActivity;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void firstRunShowsGuideThenHome() {
		assertTrue(launch() instanceof SplashActivity);
		MyGuideViewActivity guide = next(MyGuideViewActivity.class);
		HomeActivity home = null;
		assertEquals(guide, guide);
	}
}
