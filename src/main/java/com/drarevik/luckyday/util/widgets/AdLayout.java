/*
 * A rotating ad banner for the home screen. showAd keeps only the entities that have a non-blank
 * value and an http or https link, then shows them one at a time. A Handler message 0 advances the
 * index every five seconds, and showNext wraps the index and posts the next message, which keeps
 * the loop going. init must run first because it creates the child views. Tapping the image
 * reports the ad's key to the host activity and opens its link in a browser, while the cancel
 * button hides the banner and stops the rotation.
 */
package com.drarevik.luckyday.util.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarevik.luckyday.R;
import com.drarevik.luckyday.activities.HomeActivity;
import com.drarevik.luckyday.entity.AdEntity;
import com.drarevik.luckyday.util.config.MobileConfig;

import java.util.ArrayList;

public class AdLayout extends LinearLayout implements View.OnClickListener {
	
	private AsyncImageView mAdImage;
	private ImageButton mAdCancel;
	private RelativeLayout mMsgLayout;
	private HomeActivity mContext;
	
	/**
	 * Position of the ad on screen; the handler increments it before showNext wraps it back into
	 * range.
	 */
	private int index = 0;
	
	private static final long SHOW_NEXT = 5000;
	
	private String path;
	
	private ArrayList<AdEntity> mAdEntities;
	
	/**
	 * Each message moves the rotation one step; showNext posts the next message, so only one
	 * advance is pending at a time.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			index ++;
			if (mAdEntities.size() > 0) {
				showNext();
			}
		}
	};
	
	public AdLayout(Context context) {
		super(context);
		this.mAdEntities = new ArrayList<AdEntity>();
	}
	
	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mAdEntities = new ArrayList<AdEntity>();
	}

	/**
	 * Creates every child view used by the other methods; the banner is 40 dp tall, scaled by
	 * screen density, and starts hidden.
	 */
	public void init(HomeActivity context) {
		this.mContext = context;
		mMsgLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ad_layout, null);
		mAdImage = (AsyncImageView) mMsgLayout.findViewById(R.id.mAdImage);
		mAdCancel = (ImageButton) mMsgLayout.findViewById(R.id.mAdCancel);
		
		mAdImage.setOnClickListener(this);
		mAdCancel.setOnClickListener(this);
		MobileConfig config = MobileConfig.getMobileConfig(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (config.getDensity() * 40));
		addView(mMsgLayout, params);
		setVisibility(View.GONE);
	}

	public void showAd(String path, AdEntity... msgEntities) {
		// The pending advance is cancelled even when the path is blank and the method returns
		// without changes.
		mHandler.removeMessages(0);
		this.path = path;
		if (isValidate(path)) {
			// The new answer's ads replace the earlier ones; with none usable the banner hides.
			mAdEntities.clear();
			setVisibility(View.GONE);
			for (int i = 0; i < msgEntities.length; i++) {
				AdEntity adEntity = msgEntities[i];
				// An entity whose link is, for example, an ftp URL or blank is skipped.
				if (adEntity == null || !isValidate(adEntity.value) ||
						!(URLUtil.isHttpUrl(adEntity.link) || URLUtil.isHttpsUrl(adEntity.link))) {
					continue;
				}
				mAdEntities.add(msgEntities[i]);
			}
			if (mAdEntities.size() > 0) {
				showNext();
			}
		} else {
			return;
		}
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mAdImage:
			AdEntity adEntity = mAdEntities.get(index);
			mContext.computeClick("key=" + adEntity.key);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdEntities.get(index).link));
			mContext.startActivity(browserIntent);
			break;
		case R.id.mAdCancel:
			setVisibility(View.GONE);
			mHandler.removeMessages(0);
			break;
		default:
			break;
		}
	}
	
	private void showNext() {
		// With 3 ads, the handler raises index from 2 to 3 and this resets it to 0.
		if (index >= mAdEntities.size()) {
			index = 0;
		}
		AdEntity adEntity = mAdEntities.get(index);
		// Host, path and value are joined with no separator, so path must supply any slash.
		mAdImage.setUrl("http://www.adhost.example/" + path + adEntity.value);
		setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessageDelayed(0, SHOW_NEXT);
	}
	
	private boolean isValidate(String url) {
		// A string of only spaces counts as blank and returns false.
		return url != null && !"".equals(url.trim());
	}

	public void pause() {
		mHandler.removeMessages(0);
		setVisibility(View.GONE);
	}

	public void resume() {
		// No list check is needed here, because the handler skips showNext when the list is empty.
		mHandler.sendEmptyMessageDelayed(0, SHOW_NEXT);
	}

}
