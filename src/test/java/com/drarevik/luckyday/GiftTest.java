/*
 * Tests of the Gift screen reached from My bets: the won records of a prize, claiming one by
 * password, and exchanging records for chips within what the backend allows. The helpers chain
 * Home's menu to My bets and a row tap to Gift, each waiting for requests through idle, while
 * claim and exchange type into a field and press its button. Records are read through views the
 * gallery's adapter builds, and app().getCurrentGift() gives the draw date the detail text must
 * show.
 */
package com.drarevik.luckyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Gallery;
import android.widget.TextView;

import com.drarevik.luckyday.activities.BatActivity;
import com.drarevik.luckyday.activities.GiftActivity;
import com.drarevik.luckyday.activities.HomeActivity;
import com.drarevik.luckyday.activities.MyBatActivity;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class GiftTest extends AppTest {

	private MyBatActivity myBets(HomeActivity home) {
		click(home, R.id.rainbowBtn);
		click(home, R.id.channel4);
		MyBatActivity myBat = next(MyBatActivity.class);
		idle();
		return myBat;
	}

	private GiftActivity gift(MyBatActivity myBat, int row) {
		tapRow(myBat.findViewById(R.id.mMyBatList), row);
		GiftActivity gift = next(GiftActivity.class);
		idle();
		return gift;
	}

	private String record(GiftActivity gift, int i) {
		Gallery gallery = gift.findViewById(R.id.mGiftGallery);
		// The view is built from the adapter, not taken from the laid-out gallery, so records off
		// screen can be read.
		return ((TextView) gallery.getAdapter().getView(i, null, gallery).findViewById(R.id.mGiftGalleryItem)).getText()
				.toString();
	}

	private void claim(GiftActivity gift, String password) {
		type(gift, R.id.mGiftWinCode, password);
		click(gift, R.id.mGiftGet);
	}

	private void exchange(GiftActivity gift, String count) {
		type(gift, R.id.mGiftChangeBatNum, count);
		click(gift, R.id.mGiftChangeGift);
	}

	@Test
	public void recordsTextClaimAndPanels() {
		MyBatActivity myBat = myBets(home(true));
		GiftActivity gift = gift(myBat, 0);
		Gallery gallery = gift.findViewById(R.id.mGiftGallery);
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals("NO.36 NO.35 NO.34", record(gift, 0) + " " + record(gift, 1) + " " + record(gift, 2));
		// The draw date of the gift the app holds, formatted as the detail text shows it.
		String drawn = new SimpleDateFormat("yyyy/MM/dd").format(app().getCurrentGift().prizeInfo.lotteryTime);
		assertEquals("[奖品商家]\n幸运KTV\n[所在地区]\n上海\n[中奖数量]\n3个\n[开奖日期]\n" + drawn + "\n[兑奖期限]\n中奖后7天内\n"
				+ "[奖品介绍]\nKTV包厢果盘一份\n[商家地址]\n上海市徐汇区淮海中路200号\n[联系电话]\n021-60000002",
				text(gift, R.id.mGiftDetailDesc));

		// The claim panel shows for record 0 but not for record 1.
		gallery.setSelection(1);
		idle();
		assertFalse(shown(gift, R.id.exchangeLayout));
		gallery.setSelection(0);
		idle();
		assertTrue(shown(gift, R.id.exchangeLayout));
		// An empty password, a wrong one and then the right one give the three claim toasts in
		// turn.
		claim(gift, "");
		assertToast("请输入正确的兑奖密码");
		claim(gift, "880136");
		assertToast("兑换失败，请重试！");
		claim(gift, "880236");
		assertToast("兑换成功!");

		assertTrue(shown(gift, R.id.mGiftGetLayout));
		assertFalse(shown(gift, R.id.mGiftChangeLayout));
		click(gift, R.id.mGiftSwitchRight);
		assertFalse(shown(gift, R.id.mGiftGetLayout));
		assertTrue(shown(gift, R.id.mGiftChangeLayout));
		// mRateWalfare reads 40 on the exchange panel.
		assertEquals("40", text(gift, R.id.mRateWalfare));
		exchange(gift, "");
		// Neither an empty count nor 1 passes while this user may exchange 0 records.
		assertToast("您最多只能兑换0个奖品！");
		exchange(gift, "1");
		assertToast("您最多只能兑换0个奖品！");
		click(gift, R.id.mGiftSwitchLeft);
		assertTrue(shown(gift, R.id.mGiftGetLayout));
		assertFalse(shown(gift, R.id.mGiftChangeLayout));

		// opened again, the claimed record shows once, no longer to be claimed
		controller(gift).pause().stop().destroy();
		gift = gift(myBat, 0);
		assertEquals(3, ((Gallery) gift.findViewById(R.id.mGiftGallery)).getAdapter().getCount());
		assertFalse(shown(gift, R.id.exchangeLayout));
	}

	@Test
	public void exchangingTwoRecordsGivesTheirChips() {
		HomeActivity home = home(true);
		click(home, R.id.mAmusement);
		tapRow(home.findViewById(R.id.mHomeList), 0);
		click(home, R.id.mSkipDetailPage);
		BatActivity bat = next(BatActivity.class);
		type(bat, R.id.mBatYourBatNum, "20");
		click(bat, R.id.mBatActionBtn);
		// 10 bets were already on the 30-bet prize; 20 more fill it, so it is drawn at once.
		assertToast("该奖品已开奖");

		MyBatActivity myBat = myBets(home);
		GiftActivity gift = gift(myBat, 0);
		assertEquals(3, ((Gallery) gift.findViewById(R.id.mGiftGallery)).getAdapter().getCount());
		click(gift, R.id.mGiftSwitchRight);
		// 4 is above the 3 allowed; 2 succeeds, brings the chips to 600 and leaves 1 allowed, as
		// the next refusal says.
		exchange(gift, "4");
		assertToast("您最多只能兑换3个奖品！");
		exchange(gift, "2");
		assertToast("兑换成功");
		assertEquals(600, app().getmUser().hasChips);
		exchange(gift, "2");
		assertToast("您最多只能兑换1个奖品！");

		// My bets shows the same total after a refresh.
		click(myBat, R.id.mCommonRefresh);
		assertEquals("我的筹码: 600枚", text(myBat, R.id.mMyBatDetails1));
	}
}
