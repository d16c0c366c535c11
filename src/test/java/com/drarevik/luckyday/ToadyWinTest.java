/*
 * Checks the screen opened through Home's channel3 menu entry, which shows one drawn prize at a
 * time. mSkipDetailPage moves to the next prize and wraps back to the first, while the list
 * beneath shows that prize's winners. Area tabs narrow the cycle, and each row's follow button
 * depends on the viewer and the winner both having Weibo bound. A Phone client changes server data
 * before the screen loads; assertPanel and winners read what is shown.
 */
package com.drarevik.luckyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevik.luckyday.activities.HelpActivity;
import com.drarevik.luckyday.activities.ToadyWinActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Today's drawn prizes by area, one panel at a time with its winners, and following a winner on Weibo. */
@Config(qualifiers = "w360dp-h800dp")
public class ToadyWinTest extends AppTest {

	@Test
	public void drawnPrizesByAreaWithTheirWinnersAndFollowingOne() {
		// another user fills the shopping card's draw (10 bets) with no Weibo bound: drawn, and the only winner
		Phone fan = new Phone();
		fan.get("user/regist?nickname=NewFan&mobile=13900000009&password=123456");
		// Prize 5 is the shopping card that appears third below, with state 10/10.
		fan.get("prize/bat?prizeid=5&betCount=10");

		ToadyWinActivity win = menu(home(true), R.id.channel3, ToadyWinActivity.class);
		ListView list = win.findViewById(R.id.mHomeList);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertPanel(win, "限额投注", "幸运咖啡馆", "双人份下午茶：两杯咖啡加一份蛋糕拼盘", "20/20");
		// Each row reads as nickname, won count and bet count, in list order.
		assertEquals(Arrays.asList("Lucky 中1 投12", "Star 中1 投8"), winners(list));
		click(win, R.id.mSkipDetailPage);
		assertPanel(win, "倒计时", "幸运KTV", "KTV包厢果盘一份", "00:00:00");
		assertEquals(Arrays.asList("Lucky 中3 投6", "Star 中1 投4"), winners(list));
		click(win, R.id.mSkipDetailPage);
		assertPanel(win, "限额投注", "幸运商场", "幸运商场全场通用购物卡，面值100元", "10/10");
		assertEquals(Arrays.asList("NewFan 中1 投10"), winners(list));
		click(win, R.id.mSkipDetailPage);
		// A third skip returns to the first panel, so the cycle wraps after the three prizes.
		assertPanel(win, "限额投注", "幸运咖啡馆", "双人份下午茶：两杯咖啡加一份蛋糕拼盘", "20/20");

		// one area: the amusement area's two prizes, cycling between them
		click(win, R.id.mAmusementTxt);
		assertPanel(win, "倒计时", "幸运KTV", "KTV包厢果盘一份", "00:00:00");
		click(win, R.id.mSkipDetailPage);
		// The amusement area's second prize is the card whose only winner is NewFan.
		assertEquals(Arrays.asList("NewFan 中1 投10"), winners(list));
		click(win, R.id.mSkipDetailPage);
		assertPanel(win, "倒计时", "幸运KTV", "KTV包厢果盘一份", "00:00:00");
		click(win, R.id.mOther);
		assertToast("其他奖区今日没有开奖奖品");
		// Tapping mOther leaves the shown panel unchanged and only raises the toast.
		assertPanel(win, "倒计时", "幸运KTV", "KTV包厢果盘一份", "00:00:00");

		// follow: Weibo not bound yet, then bound on the help page
		follow(list, 0);
		assertToast("添加关注失败");
		// rainbowBtn opens the menu, and channel7 opens this screen's help page, where
		// bindWeiboOnHelp binds Weibo.
		click(win, R.id.rainbowBtn);
		click(win, R.id.channel7);
		bindWeiboOnHelp(HelpActivity.VIEW_TODAY_WIN);
		follow(list, 1);
		assertToast("您已成为LuckyStar的微博好友，来跟他/她打个招呼吧！");
		// A click on the already followed row itself gives a toast of its own.
		list.performItemClick(list.getChildAt(1), 1, 1);
		idle();
		assertToast("你已添加该好友");
		click(win, R.id.mCateringTxt);
		assertPanel(win, "限额投注", "幸运咖啡馆", "双人份下午茶：两杯咖啡加一份蛋糕拼盘", "20/20");
		click(win, R.id.mAmusement);
		// After the area switch, one skip reaches NewFan's prize again; that winner has no Weibo
		// bound, so the follow is refused.
		click(win, R.id.mSkipDetailPage);
		follow(list, 0);
		assertToast("NewFan的用户还没有绑定新浪微博,暂时不能被关注哦~");
	}

	private void assertPanel(ToadyWinActivity win, String type, String business, String content, String state) {
		// The expected text keeps the exact line breaks and the single spaces before the type and
		// the content.
		assertEquals("[开奖方式]\n " + type + "\n[奖品商家]\n" + business + "\n[奖品介绍]\n " + content + "\n",
				text(win, R.id.mPrizeText));
		assertEquals("已开奖", text(win, R.id.mPrizeCode));
		assertEquals(state, text(win, R.id.mPartakeState));
	}

	/** The rows of the winners list as shown: nickname, won, bet. */
	private List<String> winners(ListView list) {
		// Lets pending layout run so that the rows exist as child views.
		idle();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.tv_nickname)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tv_chip_num)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tv_winning_num)).getText());
		}
		// Every adapter row must be on screen, so a cut-off list fails instead of looking shorter.
		assertEquals(list.getAdapter().getCount(), rows.size());
		return rows;
	}

	/** Taps the follow button of a winner's row. */
	private void follow(ListView list, int row) {
		idle();
		// performClick returns true only when a click listener is set, so a row button without one
		// fails here.
		assertTrue(list.getChildAt(row).findViewById(R.id.iv_sub).performClick());
		idle();
	}
}
