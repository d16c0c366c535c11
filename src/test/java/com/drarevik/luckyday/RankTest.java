/*
 * Tests the rank screen's wealth and bet tabs for a logged-in user after another user has
 * registered. Each tab's shown rows and the pinned row for the user are compared as strings.
 * Following a ranked user only works once Weibo is bound through help. It is refused for users who
 * have no Weibo and answered differently for users already followed. The fixed screen size lets
 * every ranked row be laid out as a child, which shownRows needs.
 */
package com.drarevik.luckyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevik.luckyday.activities.HelpActivity;
import com.drarevik.luckyday.activities.RankActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The wealth and bet rankings, my own row in each, and following a ranked user on Weibo. */
@Config(qualifiers = "w360dp-h800dp")
public class RankTest extends AppTest {

	@Test
	public void wealthAndBetTabsWithMyRowAndFollowingAUser() {
		// a newly registered user with no Weibo bound: 100 chips, nothing bet
		new Phone().get("user/regist?nickname=NewFan&mobile=13900000009&password=123456");

		RankActivity rank = menu(home(true), R.id.channel5, RankActivity.class);
		ListView list = rank.findViewById(R.id.lv_rank);
		waitFor(() -> list.getAdapter().getCount() > 1);
		// The order follows the third column: 500, 100, 80.
		assertEquals(Arrays.asList("1 Lucky 500 2", "2 NewFan 100 1", "3 Star 80 1"), shownRows(list));
		assertEquals("1 Lucky 500 2", row(rank.findViewById(R.id.myRank)));
		// The pinned row repeats the user's own entry from the list.
		assertTrue(shown(rank, R.id.myRank));
		click(rank, R.id.mRankBatBtn);
		assertTrue(shown(rank, R.id.mRankBatTag));
		// The bet tab is ordered by its third column: 4, 2, 0.
		assertEquals(Arrays.asList("1 Lucky 4 150", "2 Star 2 40", "3 NewFan 0 0"), shownRows(list));
		assertEquals("1 Lucky 4 150", row(rank.findViewById(R.id.myRank)));

		// follow from the bet tab once Weibo is bound: by its button, again by the row, and one with no Weibo
		click(rank, R.id.rainbowBtn);
		click(rank, R.id.channel7);
		bindWeiboOnHelp(HelpActivity.VIEW_RANK);
		// Child 2 is the second ranked user, Star, on this tab.
		follow(list, 2);
		assertToast("您已成为LuckyStar的微博好友，来跟他/她打个招呼吧！");
		// Tapping the followed row again gets the already-friends answer.
		list.performItemClick(list.getChildAt(2), 2, 2);
		idle();
		assertToast("你已添加该好友");
		follow(list, 3);
		assertToast("NewFan的用户还没有绑定新浪微博,暂时不能被关注哦~");

		click(rank, R.id.mRankWealthBtn);
		assertTrue(shown(rank, R.id.mRankWealthTag));
		assertEquals("1 Lucky 500 2", row(rank.findViewById(R.id.myRank)));
		// On the wealth tab child 2 is NewFan, and Star, already followed, is child 3.
		follow(list, 2);
		assertToast("NewFan的用户还没有绑定新浪微博,暂时不能被关注哦~");
		list.performItemClick(list.getChildAt(3), 3, 3);
		idle();
		assertToast("你已添加该好友");
	}

	/** The ranked rows as shown, below the list's pull-to-refresh header. */
	private List<String> shownRows(ListView list) {
		idle();
		List<String> rows = new ArrayList<>();
		// Counting starts at 1 to skip the header child.
		for (int i = 1; i < list.getChildCount(); i++) {
			rows.add(row(list.getChildAt(i)));
		}
		// The adapter count includes the header, so every ranked row must be on screen as a child.
		assertEquals(list.getAdapter().getCount() - 1, rows.size());
		return rows;
	}

	private String row(View row) {
		return ((TextView) row.findViewById(R.id.mRankOne)).getText() + " "
				+ ((TextView) row.findViewById(R.id.mRankTwo)).getText() + " "
				+ ((TextView) row.findViewById(R.id.mRankThree)).getText() + " "
				+ ((TextView) row.findViewById(R.id.mRankFour)).getText();
	}

	/** Taps the follow button of a row (1 is the first below the header). */
	private void follow(ListView list, int row) {
		// performClick returns true only when a click listener ran, so a button with no listener
		// fails here.
		assertTrue(list.getChildAt(row).findViewById(R.id.mRankFive).performClick());
		idle();
	}
}
