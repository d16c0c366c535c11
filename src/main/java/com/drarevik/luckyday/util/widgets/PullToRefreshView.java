/*
 * A ListView with a pull-down header for refresh, a tap-to-load footer and an optional back-to-top
 * button. The header is hidden by a negative top padding equal to its measured height. Downward
 * moves at the top of the list shrink that padding at 1/2.5 of the finger travel and move the
 * state from TAP_TO_REFRESH to PULL_TO_REFRESH to RELEASE_TO_REFRESH. Lifting the finger in the
 * release state calls initRefresh(HEADER), which shows the spinner and notifies the
 * OnRefreshListener. The owner must then call onRefreshComplete with the same HEADER or FOOTER
 * value to reset. The list registers itself as its own scroll listener and forwards events to any
 * listener a caller sets, so it can track the first visible row and the scroll state.
 */
package com.drarevik.luckyday.util.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevik.luckyday.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullToRefreshView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {

    public final static int HEADER = 0;
    public final static int FOOTER = 1;


    /**
     * Last state reported to onScrollStateChanged; onScroll reads it to decide whether the
     * back-to-top button shows.
     */
    private int mCurrentScrollState;
    private int mRefreshState;
    /**
     * Read when a delayed HIDEBACKTOTOP message arrives; if a later scroll has set it true by
     * then, the button stays visible.
     */
    boolean isShowBackToTop = false;

    private final static int HIDEBACKTOTOP = 0;

    /**
     * header
     */
    private int mRefreshViewHeight;
    /**
     * Padding from the layout file, restored while refreshing so the header shows in full.
     */
    private int mRefreshOriginalTopPadding;
    private LayoutInflater mInflater;
    private LinearLayout mRefreshHeaderLayout;
    private ImageView mRefreshHeaderLoading;
    private AnimationDrawable mRefreshHeaderAnim;
    private TextView mRefreshHeaderText;
    private ImageView mRefreshArrowView;
    private TextView mRefreshViewLastUpdated;
    /**
     * Set in onScroll; 0 means the header row is the first visible item, the only case in which
     * moves pull the header.
     */
    private int mFirstVisibleItem;

    private ImageView mBackToTopView;

    /**
     * footer
     */
    private RelativeLayout mRefreshFooterLayout;
    private AnimationDrawable mRefreshFooterAnim;
    private ImageView mRefreshFooterLoading;
    private TextView mRefreshFooterText;

    /**
     * TAP_TO_REFRESH is the idle state. Header and footer share this one state field, so
     * resetFooter leaves it to a header refresh that is still running.
     */
    private static final int TAP_TO_REFRESH = 1;
    private static final int PULL_TO_REFRESH = 3;
    private static final int RELEASE_TO_REFRESH = 4;
    private static final int REFRESHING = 5;

    private OnScrollListener mOnScrollListener;
    private OnRefreshListener mOnRefreshListener;

    private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;

    /**
     * Y where the current pull started; applyHeaderPadding measures the pull distance from it.
     */
    private int mLastMotionY;
    /**
     * True from ACTION_DOWN until the first ACTION_MOVE seen at the top of the list.
     */
    private boolean isRecoredY;
    /**
     * Set once applyHeaderPadding changes state in this gesture, so ACTION_UP away from the top
     * resets only a header this gesture pulled.
     */
    private boolean isPulled;

    /**
     * Stops the footer from being added twice or removed when absent.
     */
    private boolean hasFooter;

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");

    public PullToRefreshView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        // The arrow turns 180 degrees over 250 ms and keeps its end angle, so it stays flipped
        // while the pull is past the release point; the reverse animation turns it back.
        mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(250);
        mFlipAnimation.setFillAfter(true);

        mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(250);
        mReverseFlipAnimation.setFillAfter(true);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRefreshHeaderLayout = (LinearLayout) mInflater.inflate(R.layout.refresh_lv_header, this, false);
        mRefreshHeaderText = (TextView) mRefreshHeaderLayout.findViewById(R.id.refresh_tv_message);
        mRefreshArrowView = (ImageView) mRefreshHeaderLayout.findViewById(R.id.refresh_iv_arrow);
        mRefreshHeaderLoading = (ImageView) mRefreshHeaderLayout.findViewById(R.id.refresh_iv_processing);
        mRefreshHeaderAnim = (AnimationDrawable) mRefreshHeaderLoading.getDrawable();

        mRefreshViewLastUpdated = (TextView) mRefreshHeaderLayout.findViewById(R.id.refresh_tv_time);

        mRefreshArrowView.setMinimumHeight(50);

        mRefreshOriginalTopPadding = mRefreshHeaderLayout.getPaddingTop();
        mRefreshState = TAP_TO_REFRESH;

        // The header has not been laid out yet, so it is measured here to get the height used as
        // the hiding offset.
        measureView(mRefreshHeaderLayout);
        mRefreshViewHeight = mRefreshHeaderLayout.getMeasuredHeight();

        // For example, a measured height of 60 px gives a top padding of -60, which pushes all
        // header content out of view.
        mRefreshHeaderLayout.setPadding(0, mRefreshViewHeight * -1, 0, 0);
        mRefreshHeaderLayout.invalidate();

        // The header becomes list position 0, which mFirstVisibleItem == 0 refers to.
        addHeaderView(mRefreshHeaderLayout, mRefreshHeaderLayout, true);

        // Inflated now but attached only through addFooterView().
        mRefreshFooterLayout = (RelativeLayout) mInflater.inflate(R.layout.refresh_lv_footer, this, false);
        mRefreshFooterLayout.setOnClickListener(this);
        mRefreshFooterLoading = (ImageView) mRefreshFooterLayout.findViewById(R.id.refresh_iv_processing);
        mRefreshFooterAnim = (AnimationDrawable) mRefreshFooterLoading.getDrawable();
        mRefreshFooterText = (TextView) mRefreshFooterLayout.findViewById(R.id.refresh_tv_message);

        // Registered through super because this class overrides setOnScrollListener to store the
        // caller's listener instead.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener scrollListener) {
        mOnScrollListener = scrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The first move at the top of the list then takes the pull's starting Y, also when
                // the gesture began lower down.
                if (!isRecoredY) {
                    mLastMotionY = y;
                    isRecoredY = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!isVerticalScrollBarEnabled()) {
                    setVerticalScrollBarEnabled(true);
                }
                if (mFirstVisibleItem == 0) {
                    // A refresh starts only when the state is RELEASE_TO_REFRESH and the header is
                    // fully shown (bottom at least its height, or top at or below 0); any other
                    // release at the top hides the header again.
                    if (((mRefreshHeaderLayout.getBottom() >= mRefreshViewHeight) || mRefreshHeaderLayout.getTop() >= 0)
                            && mRefreshState == RELEASE_TO_REFRESH) {
                        initRefresh(HEADER);
                    } else {
                        resetHeader();
                    }
                } else if ((mRefreshHeaderLayout.getBottom() < mRefreshViewHeight || mRefreshHeaderLayout.getTop() < 0)
                        && (mRefreshState == RELEASE_TO_REFRESH || mRefreshState == PULL_TO_REFRESH)) {
                    if (isPulled)
                        resetHeader();
                }
                isRecoredY = false;
                isPulled = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (isRecoredY && mFirstVisibleItem == 0) {
                    mLastMotionY = y;
                    isRecoredY = false;
                } else if (mFirstVisibleItem == 0) {
                    // Only movement below the start point changes the padding; moving back above
                    // it leaves the last padding in place.
                    if (y > mLastMotionY) {
                        applyHeaderPadding(event);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows the loading state before notifying the listener; the footer's click handler calls it
     * with FOOTER.
     */
    public void initRefresh(int which) {
        prepareForRefresh(which);
        onRefresh(which);
    }

    private void prepareForRefresh(int which) {
        switch (which) {
            case HEADER:
                // The original padding shows the whole header while the spinner runs.
                resetHeaderPadding();

                mRefreshArrowView.setImageBitmap(null);
                mRefreshArrowView.setVisibility(View.GONE);
                mRefreshHeaderLoading.setVisibility(View.VISIBLE);
                mRefreshHeaderAnim.start();
                mRefreshHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
                mRefreshState = REFRESHING;
                break;
            case FOOTER:
                mRefreshFooterLoading.setVisibility(View.VISIBLE);
                mRefreshFooterAnim.start();
                mRefreshFooterText.setText(R.string.refresh_refreshing_footer_label);
                mRefreshState = REFRESHING;
                break;
        }
    }

    private void resetHeader() {
        // When the state is already idle, this returns without touching the header's padding.
        if (mRefreshState != TAP_TO_REFRESH) {
            mRefreshState = TAP_TO_REFRESH;
            mRefreshHeaderAnim.stop();
            hideHeader();
        }
    }

    private void hideHeader() {
        mRefreshHeaderLayout.setPadding(0, -mRefreshViewHeight, 0, 0);
        mRefreshHeaderText.setText(R.string.pull_to_refresh_pull_label);
        mRefreshArrowView.setImageResource(R.drawable.refresh_droparrow);
        mRefreshArrowView.clearAnimation();
        mRefreshArrowView.setVisibility(View.GONE);
        mRefreshHeaderLoading.setVisibility(View.GONE);
    }

    private void resetHeaderPadding() {
        mRefreshHeaderLayout.setPadding(mRefreshHeaderLayout.getPaddingLeft(), mRefreshOriginalTopPadding,
                mRefreshHeaderLayout.getPaddingRight(), mRefreshHeaderLayout.getPaddingBottom());
    }

    private void applyHeaderPadding(MotionEvent ev) {
        if (mRefreshState != REFRESHING) {
            final int historicalY = (int) ev.getY();
            // With a header 60 px high, a 100 px pull gives 100 / 2.5 - 60 = -20, so 20 px stay
            // hidden; a 150 px pull gives 0 and shows it fully.
            int topPadding = (int) (((historicalY - mLastMotionY) / 2.5) - mRefreshViewHeight);
            mRefreshHeaderLayout.setPadding(mRefreshHeaderLayout.getPaddingLeft(), topPadding,
                    mRefreshHeaderLayout.getPaddingRight(), mRefreshHeaderLayout.getPaddingBottom());

            mRefreshArrowView.setVisibility(View.VISIBLE);
            // getBottom reads the last layout pass, so the header must extend past its own height
            // there before the state switches to release.
            if ((mRefreshHeaderLayout.getBottom() > mRefreshViewHeight) && mRefreshState != RELEASE_TO_REFRESH) {
                mRefreshHeaderText.setText(R.string.pull_to_refresh_release_label);
                mRefreshArrowView.clearAnimation();
                mRefreshArrowView.startAnimation(mFlipAnimation);
                mRefreshState = RELEASE_TO_REFRESH;
                isPulled = true;
            } else if (mRefreshHeaderLayout.getBottom() < mRefreshViewHeight && mRefreshState != PULL_TO_REFRESH) {
                mRefreshHeaderText.setText(R.string.pull_to_refresh_pull_label);
                isPulled = true;
                // The arrow plays the reverse flip only when returning from the release state; on
                // the first pull from idle it appears unrotated.
                if (mRefreshState != TAP_TO_REFRESH) {
                    mRefreshArrowView.clearAnimation();
                    mRefreshArrowView.startAnimation(mReverseFlipAnimation);
                }
                mRefreshState = PULL_TO_REFRESH;
            }
        }
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    /**
     * Without a listener nothing runs, and the spinner keeps going until onRefreshComplete is
     * called.
     */
    public void onRefresh(int which) {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(which);
        }
    }

    public void setLastUpdated(CharSequence lastUpdated) {
        if (lastUpdated != null) {
            mRefreshViewLastUpdated.setVisibility(View.VISIBLE);
            mRefreshViewLastUpdated.setText(lastUpdated);
        } else {
            mRefreshViewLastUpdated.setVisibility(View.GONE);
        }
    }

    public void onRefreshComplete(CharSequence lastUpdated) {
        onRefreshComplete(HEADER);
    }

    /**
     * HEADER resets the header, stamps the current time as last updated and, if the header still
     * has a positive bottom, redraws the rows and jumps to position 0; FOOTER resets the footer
     * and redraws the rows.
     */
    public void onRefreshComplete(int which) {
        switch (which) {
            case HEADER:
                resetHeader();
                setLastUpdated(sdf.format(new Date(System.currentTimeMillis())));
                if (mRefreshHeaderLayout.getBottom() > 0) {
                    invalidateViews();
                    setSelection(0);
                }
                break;
            case FOOTER:
                resetFooter();
                invalidateViews();
                break;
        }
    }

    private void resetFooter() {
        mRefreshFooterLoading.setVisibility(View.GONE);
        mRefreshFooterAnim.stop();
        mRefreshFooterText.setText(R.string.refresh_footer_label);
        if (mRefreshHeaderLoading.getVisibility() != View.VISIBLE) {
            mRefreshState = TAP_TO_REFRESH;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored before forwarding, because onTouchEvent relies on it to decide whether a move
        // pulls the header.
        mFirstVisibleItem = firstVisibleItem;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // A touch scroll shows the back-to-top button. A fling that reaches the top schedules a
        // hide after 1 s, and going idle schedules one after 3 s. A later scroll that sets the
        // flag true makes the hide a no-op.
        switch (mCurrentScrollState) {
            //手动拖动开始
            case SCROLL_STATE_TOUCH_SCROLL:
                isShowBackToTop = true;
                if (mBackToTopView != null) {
                    mBackToTopView.setVisibility(View.VISIBLE);
                }
                break;
            //手自由滚动开始
            case SCROLL_STATE_FLING:
                if (mFirstVisibleItem == 0) {
                    isShowBackToTop = false;
                    mHandler.sendEmptyMessageDelayed(HIDEBACKTOTOP, 1000);
                } else {
                    isShowBackToTop = true;
                }
                break;
            //无滚动状态
            case SCROLL_STATE_IDLE:
                isShowBackToTop = false;
                mHandler.sendEmptyMessageDelayed(HIDEBACKTOTOP, 3000);
                break;
        }
    }

    /**
     * Created with the constructing thread's looper; it handles HIDEBACKTOTOP messages posted from
     * onScroll.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HIDEBACKTOTOP:
                    if (!isShowBackToTop) {
                        if (mBackToTopView != null)
                            mBackToTopView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Uses an exact height only when the layout params give a fixed positive one; otherwise the
     * height is unbounded, so the measured value is the content's natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 means the width is not constrained by this list's own size.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec;
        int lpHeight = p.height;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.mCurrentScrollState = scrollState;

        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * The view shown and hidden by the scroll logic; tapping it jumps the list to position 0.
     */
    public void setTopViewImage(ImageView mTopViewImage) {
        this.mBackToTopView = mTopViewImage;
        mTopViewImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelection(0);
            }
        });
    }

    public interface OnRefreshListener {
        public void onRefresh(int which);
    }

    /**
     * Repeated calls attach the footer only once.
     */
    public void addFooterView() {
        if (!hasFooter) {
            addFooterView(mRefreshFooterLayout);
            hasFooter = true;
        }
    }

    /**
     * Does nothing when the footer is not attached.
     */
    public void removeFooterView() {
        if (hasFooter) {
            removeFooterView(mRefreshFooterLayout);
            hasFooter = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the footer registers this listener, so any click here is a footer tap. A tap
        // while a refresh runs is ignored.
        if (mRefreshState != REFRESHING) {
            initRefresh(FOOTER);
        }
    }
}
