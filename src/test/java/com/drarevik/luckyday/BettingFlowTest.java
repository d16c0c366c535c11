/*
 * One end-to-end path as user Lucky, who logs in through the Login screen rather than from stored
 * preferences. The test fills a 10-bet prize in two bets, sees the win in My bets, claims the won
 * record with its password, and exchanges a record of an older win for chips, each screen reached
 * through next so the activities chain as the app starts them. The last check reads the chips My
 * bets shows after a refresh.
 */
package com.drarevik.luckyday;

import static org.junit.Assert.assertEquals;

import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevik.luckyday.activities.BatActivity;
import com.drarevik.luckyday.activities.GiftActivity;
import com.drarevik.luckyday.activities.HomeActivity;
import com.drarevik.luckyday.activities.LoginActivity;
import com.drarevik.luckyday.activities.MyBatActivity;

import org.junit.Test;

/** Log in, fill a count draw and win it, see the win in My bets, claim it, exchange an older win for chips. */
public class BettingFlowTest extends AppTest {

	@Test
	public void betToWinThenClaimAndExchange() {
		HomeActivity home = home(false);
		click(home, R.id.mSkipDetailPage);
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.mLoginAccount, "13800000001");
		type(login, R.id.mLoginPwd, "123456");
		click(login, R.id.mLoginActionBtn);
		// A successful login hands back Home; idle then lets its list load.
		home = next(HomeActivity.class);
		ListView prizes = home.findViewById(R.id.mHomeList);
		idle();
		click(home, R.id.mAmusement);
		// Loads the second page so row 2 is in the list.
		more(prizes);
		tapRow(prizes, 2);
		click(home, R.id.mSkipDetailPage);
		BatActivity bat = next(BatActivity.class);
		idle();
		assertEquals("0/10注", text(bat, R.id.mBatToadyBatsNum));
		type(bat, R.id.mBatYourBatNum, "4");
		click(bat, R.id.mBatActionBtn);
		// 4 of the limit of 10 are taken.
		assertEquals("4/10注", text(bat, R.id.mBatToadyBatsNum));
		type(bat, R.id.mBatYourBatNum, "6");
		click(bat, R.id.mBatActionBtn);
		// The remaining 6 fill the prize, so the toast says it has been drawn and the counter
		// reads 10/10.
		assertToast("该奖品已开奖");
		assertEquals("10/10注", text(bat, R.id.mBatToadyBatsNum));

		click(bat, R.id.rainbowBtn);
		click(bat, R.id.channel4);
		MyBatActivity myBat = next(MyBatActivity.class);
		idle();
		ListView bets = myBat.findViewById(R.id.mMyBatList);
		// The result column of the view the adapter builds for position 1.
		TextView result = bets.getAdapter().getView(1, null, bets).findViewById(R.id.mRankThree);
		assertEquals("中1", result.getText().toString());
		tapRow(bets, 0);
		GiftActivity gift = next(GiftActivity.class);
		idle();
		Gallery won = gift.findViewById(R.id.mGiftGallery);
		assertEquals(1, won.getAdapter().getCount());
		// The number after "NO." is appended to 8803 to form the claim password typed next.
		String record = text(gift, R.id.mGiftGalleryItem).substring("NO.".length());
		type(gift, R.id.mGiftWinCode, "8803" + record);
		click(gift, R.id.mGiftGet);
		assertToast("兑换成功!");

		// Row 3 is an older win whose first record is NO.1; switching right opens the exchange
		// panel.
		tapRow(bets, 3);
		gift = next(GiftActivity.class);
		idle();
		assertEquals("NO.1", text(gift, R.id.mGiftGalleryItem));
		click(gift, R.id.mGiftSwitchRight);
		type(gift, R.id.mGiftChangeBatNum, "1");
		click(gift, R.id.mGiftChangeGift);
		assertToast("兑换成功");
		// My bets still runs beneath Gift, so its refresh button shows the chips after the
		// exchange.
		click(myBat, R.id.mCommonRefresh);
		assertEquals("我的筹码: 540枚", text(myBat, R.id.mMyBatDetails1));
	}
}
