/*
 * Shows a four-page swipe guide with a dot under it per page. On each creation it also sets every
 * screen's help flag to true. A GestureDetector fed from dispatchTouchEvent turns horizontal
 * flings into page changes and refreshes the dots. A tap on the last page opens HomeActivity and
 * closes the guide.
 */
package com.drarevik.luckyday.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.drarevik.luckyday.R;

/**
 * 首次启动的引导页：四页左右滑动，最后一页点击进入主页
 */
public class MyGuideViewActivity extends BaseActivity {
	/**
	 * Array order is the display order; the last entry is the page that leads to HomeActivity.
	 */
	private static final int[] PAGES = { R.layout.item01, R.layout.item02, R.layout.item03, R.layout.item04 };
	private ViewFlipper mGuidePages;
	/**
	 * One dot per page, created in onCreate alongside the pages.
	 */
	private ImageView[] mPoints = new ImageView[PAGES.length];
	private GestureDetector mGestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_main);
		// 首次启动：每个画面第一次打开时显示它的帮助页
		for (String key : new String[] { "HELP_VIEW_HOME", "HELP_VIEW_WALFARE", "HELP_VIEW_DETAIL", "HELP_VIEW_TODAY_WIN",
				"HELP_VIEW_MY_BAT", "HELP_VIEW_RANK", "HELP_VIEW_GIFT", "HELP_VIEW_ACCOUNT" }) {
			// Runs on every creation of this screen, resetting all eight flags to true.
			xmlDB.saveKey(key, true);
		}
		mGuidePages = (ViewFlipper) findViewById(R.id.guidePages);
		LinearLayout viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < PAGES.length; i++) {
			// Inflating with the flipper as parent but not attaching gives each page the flipper's
			// layout params before addView.
			mGuidePages.addView(inflater.inflate(PAGES[i], mGuidePages, false));
			mPoints[i] = new ImageView(this);
			mPoints[i].setPadding(5, 0, 5, 0);
			viewGroup.addView(mPoints[i]);
		}
		// Only the last page gets a click listener; earlier pages advance by swiping alone.
		mGuidePages.getChildAt(PAGES.length - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyGuideViewActivity.this, HomeActivity.class));
				finish();
			}
		});
		showPoints();
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Mostly vertical flings are ignored; for example, velocityX -300 with velocityY
				// 900 changes nothing.
				if (Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				int page = mGuidePages.getDisplayedChild();
				// A negative velocityX goes forward. Flinging past either end returns false and
				// leaves the dots as they are; for example, on index 3 a left fling fails page <
				// 3.
				if (velocityX < 0 && page < PAGES.length - 1) {
					mGuidePages.showNext();
				} else if (velocityX > 0 && page > 0) {
					mGuidePages.showPrevious();
				} else {
					return false;
				}
				showPoints();
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 滑动翻页时不再当作点击
		if (mGestureDetector.onTouchEvent(ev)) {
			// Rewriting a consumed fling as ACTION_CANCEL before the pages see it keeps the last
			// page's click listener from firing as a swipe ends.
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	private void showPoints() {
		for (int i = 0; i < PAGES.length; i++) {
			// Compares each index with the flipper's displayed child, so it must run after every
			// showNext or showPrevious.
			mPoints[i].setImageResource(i == mGuidePages.getDisplayedChild() ? R.drawable.point_select : R.drawable.point_unselect);
		}
	}
}
