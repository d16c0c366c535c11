/*
 * Shows one page of a help flipper, chosen by the "current_view" intent extra, and shows the
 * "data" extra as text on the notice page. onCreate runs init, which reads the extras, inflates
 * the layout and sets up the Weibo bind button, and then showView, which picks the flipper child.
 * A tap anywhere on the flipper closes the screen.
 */
package com.drarevik.luckyday.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drarevik.luckyday.R;
import com.drarevik.luckyday.weibo.WeiboHelper;

public class HelpActivity extends BaseActivity implements View.OnClickListener{
	public static final String KEY_VIEW_FLAG = "current_view",KEY_DATA="data";
	private ViewFlipper mFlipper;
	private TextView mNoticeTxt;
	private Button mBundWeibo;
	public static final int VIEW_HOME = 0, VIEW_WALFARE = 1,
			VIEW_DETAIL = 2, VIEW_TODAY_WIN = 3, VIEW_MY_BAT = 4,
			VIEW_RANK = 5, VIEW_BAT = 6,
			VIEW_GIFT = 7,VIEW_HOME_NOTICE=8,VIEW_LOGIN=9,VIEW_ACCOUNT=10;
	/**
	 * Stays -1 when the extra is absent; that value matches no case in showView, so only the
	 * initial child is hidden and no other page is chosen.
	 */
	private int currentView = -1;//默认为-1
	private String data;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		showView();
	}
	private void init(){
		Intent intent = getIntent();
		currentView = intent.getIntExtra(KEY_VIEW_FLAG, -1);
		data = intent.getStringExtra(KEY_DATA);
		System.out.println("currentView="+currentView);
		setContentViewWithNoTitle(R.layout.activity_help);
		mFlipper =(ViewFlipper)this.findViewById(R.id.view_flipper);
		mFlipper.setOnClickListener(this);
		mBundWeibo = (Button) findViewById(R.id.mBundWeibo);
		// The bind button is shown only while the account is not yet bound.
		if (WeiboHelper.getInstance().isBind(this)) {
			mBundWeibo.setVisibility(View.GONE);
		} else {
			mBundWeibo.setVisibility(View.VISIBLE);
		}
		mBundWeibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeiboHelper.getInstance().bindWeibo(HelpActivity.this);
			}
		});
		mNoticeTxt = (TextView) findViewById(R.id.mNoticeTxt);
	}
	private void showView(){
		mFlipper.getCurrentView().setVisibility(View.GONE);
		switch (currentView) {
		case VIEW_HOME:
			mFlipper.setDisplayedChild(0);
			break;
		case VIEW_WALFARE:			
			mFlipper.setDisplayedChild(1);
			break;
		case VIEW_DETAIL:	
			mFlipper.setDisplayedChild(2);
			break;
		case VIEW_TODAY_WIN:
			mFlipper.setDisplayedChild(3);
			break;
		case VIEW_MY_BAT:
			// Not every constant is a child index: VIEW_MY_BAT shows child 7 and VIEW_GIFT shows
			// child 4, while the other constants use their own value.
			mFlipper.setDisplayedChild(7);
			break;
		case VIEW_RANK:
			mFlipper.setDisplayedChild(5);
			break;
		case VIEW_BAT:	
			mFlipper.setDisplayedChild(6);
			break;
		case VIEW_GIFT:	
			mFlipper.setDisplayedChild(4);
			break;
		case VIEW_HOME_NOTICE:
			// Only the notice page uses the data extra; if the extra is missing, the text is set
			// to null and shows empty.
			mNoticeTxt.setText(data);
			mFlipper.setDisplayedChild(8);
			break;
			case VIEW_LOGIN:
				mFlipper.setDisplayedChild(9);
				break;
			case VIEW_ACCOUNT:
				mFlipper.setDisplayedChild(10);
				break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
	// Any click on the flipper closes the help screen.
	this.finish();	
	}
}
