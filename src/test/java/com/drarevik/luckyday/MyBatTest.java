/*
 * Tests the My Bets screen for a logged-in user. It checks the stats line and each record, pages
 * the list to its end, bets 2 chips on a pending record through the bet screen, refreshes to see
 * the stats and the order change, then opens a won record's gift screen. Rows and stats are
 * flattened into strings, so each check compares one line.
 */
package com.drarevik.luckyday;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevik.luckyday.activities.BatActivity;
import com.drarevik.luckyday.activities.GiftActivity;
import com.drarevik.luckyday.activities.HomeActivity;
import com.drarevik.luckyday.activities.MyBatActivity;

import org.junit.Test;

public class MyBatTest extends AppTest {

	/** Name, bet and result of row i, as the list shows them. */
	private String row(ListView list, int i) {
		// The adapter puts the header rows before the records, so record i sits past them.
		View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
		return ((TextView) row.findViewById(R.id.mRankOne)).getText() + " "
				+ ((TextView) row.findViewById(R.id.mRankTwo)).getText() + " "
				+ ((TextView) row.findViewById(R.id.mRankThree)).getText();
	}

	private String stats(MyBatActivity myBat) {
		return text(myBat, R.id.mMyBatDetails1) + " " + text(myBat, R.id.mMyBatDetails2) + " "
				+ text(myBat, R.id.mMyBatDetails3) + " " + text(myBat, R.id.mMyBatDetails4);
	}

	@Test
	public void pagesStatsRefreshAndOpeningABet() {
		HomeActivity home = home(true);
		click(home, R.id.rainbowBtn);
		click(home, R.id.channel4);
		MyBatActivity myBat = next(MyBatActivity.class);
		idle();
		ListView list = myBat.findViewById(R.id.mMyBatList);
		// After the bet of 2 below, these become 498, 22 and 8, while the level stays 2.
		assertEquals("我的筹码: 500枚 今日可用: 24枚 今日已投: 6枚 我的等级: 2", stats(myBat));
		assertEquals(3, rows(list));
		assertEquals("KTV果盘券 投6 中3", row(list, 0));
		assertEquals("KTV欢唱三小时 投4 待开", row(list, 1));
		assertEquals("双人下午茶套餐 投12 中1", row(list, 2));
		assertEquals(1, list.getFooterViewsCount());
		more(list);
		// The next page added nothing, and the footer goes because no further pages remain.
		assertEquals(3, rows(list));
		assertEquals(0, list.getFooterViewsCount());

		// Record 1 is the pending one, so tapping it opens the bet screen.
		tapRow(list, 1);
		BatActivity bat = next(BatActivity.class);
		idle();
		assertEquals("10/30注", text(bat, R.id.mBatToadyBatsNum));
		type(bat, R.id.mBatYourBatNum, "2");
		click(bat, R.id.mBatActionBtn);
		assertToast("操作成功");

		click(myBat, R.id.mCommonRefresh);
		assertEquals(3, rows(list));
		// The earlier bet of 4 plus 2 makes 6, and that record now comes first.
		assertEquals("KTV欢唱三小时 投6 待开", row(list, 0));
		assertEquals("KTV果盘券 投6 中3", row(list, 1));
		assertEquals("我的筹码: 498枚 今日可用: 22枚 今日已投: 8枚 我的等级: 2", stats(myBat));

		// Position 3 is the third record past one header row. Its button opens the gift screen for
		// that record.
		list.getAdapter().getView(3, null, list).findViewById(R.id.mRankFive).performClick();
		GiftActivity gift = next(GiftActivity.class);
		idle();
		assertEquals("双人下午茶套餐", app().getCurrentGift().prizeInfo.prize.name);
		assertEquals("NO.1", text(gift, R.id.mGiftGalleryItem));
	}
}
