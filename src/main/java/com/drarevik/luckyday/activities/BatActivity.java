/*
 * Shows one daily prize taken from the application object and lets the signed-in user bet chips on
 * it. onCreate fills the header, the description and an image gallery, then defers the description
 * text, the first fetch and the one-time help screen to an idle callback. While the prize is not
 * open, getData polls its details and re-schedules itself through mHandler every REFRESH
 * milliseconds. onStop removes the pending poll and onRestart starts it again. A countdown header
 * is cancelled in onPause and restarted in onResume. A bet request updates the shared user object
 * and the counts shown.
 */
package com.drarevik.luckyday.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevik.luckyday.MyApplication;
import com.drarevik.luckyday.R;
import com.drarevik.luckyday.entity.BatEntitiyDetail;
import com.drarevik.luckyday.entity.BatEntity;
import com.drarevik.luckyday.entity.DailyPrizeList;
import com.drarevik.luckyday.net.JsonGetRequest;
import com.drarevik.luckyday.net.callback.JsonRequestCallback;
import com.drarevik.luckyday.util.TextUtil;
import com.drarevik.luckyday.util.Trace;
import com.drarevik.luckyday.util.image.ScaleImageProcessor;
import com.drarevik.luckyday.util.widgets.AsyncImageView;
import com.drarevik.luckyday.util.widgets.RainbowView;

import java.text.SimpleDateFormat;

public class BatActivity extends BaseActivity implements View.OnClickListener {
    private TextView mBatToadyBatsNum;
    private Button mRainbowBtn;
    private RainbowView mRainbowView;
    private TextView mBatGiftId;
    private ImageView mBatActionBtn;
    private EditText mBatYourBatNum;
    private TextView mBatDetailDesc;
    private Gallery mGallery;
    private ImageView mCommonRefresh;

    private GalleryAdapter mAdapter;
    private JsonGetRequest mGet;
    private DailyPrizeList mBatEntity;
    private MyApplication mApp;

    /**
     * Chip count for a bet, re-read from the input field on each press of the bet button.
     */
    private int betCount = 1;
    /**
     * Set in onCreate: 0 when lotteryType is "count", so the header shows bets/total; otherwise 1,
     * so the header counts down to lotteryTime.
     */
    private int type;// 倒计时||限额投注
    private TextView mDoBatLabel;
    private String id;
    private String content;
    protected String winTotal;
    protected String area;
    private String companyName;
    private String phone;
    protected String addr;
    protected long condition;
    protected String deadline;
    private String pic;// 奖品图片，多张以:号分隔
    private String rule;
    /**
     * Image file names taken from pic. Stays null when pic is null or blank, so the gallery then
     * has zero items; "a.jpg:b.jpg" gives two.
     */
    private String[] drawables = null;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithNoTitle(R.layout.activity_bat);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mApp = (MyApplication) getApplication();
        mBatEntity = mApp.getCurrentBat();
        // The prize's own id, used only to build image URLs; the detail and bet requests use
        // mBatEntity.id instead.
        id = mBatEntity.prize.id + "";
        content = mBatEntity.prize.content;
        winTotal = mBatEntity.winCount + "个";
        area = mBatEntity.prize.city;
        companyName = mBatEntity.prize.userBusiness.companyName;
        phone = mBatEntity.prize.userBusiness.phone + "";
        addr = mBatEntity.prize.userBusiness.address;
        // The value is trimmed and compared ignoring case, so " COUNT " also gives type 0.
        type = "count".equalsIgnoreCase(mBatEntity.lotteryType.trim()) ? 0 : 1;
        if (mBatEntity.prize.pic != null && !"".equals(mBatEntity.prize.pic.trim())) {
            drawables = mBatEntity.prize.pic.split(":");
        }
        mBatToadyBatsNum = (TextView) findViewById(R.id.mBatToadyBatsNum);
        // An open prize gets a fixed header, total/total or zeros, and neither polling nor a
        // countdown is started for it.
        if (mBatEntity.open) {
            mBatToadyBatsNum.setText(type == 0 ? mBatEntity.totalCount + "/" + mBatEntity.totalCount : "00:00:00");
        } else {
            if (type == 0) {
                String batsNum = mBatEntity.betCount + "/" + mBatEntity.totalCount + "注";
                mBatToadyBatsNum.setText(batsNum);
                chronometeCancel();
            } else {
                // Milliseconds left until the draw, passed on unchanged; it is negative once
                // lotteryTime has passed. A draw 90,000 ms ahead gives t = 90000.
                long t = mBatEntity.lotteryTime - System.currentTimeMillis();
                Trace.d("BatAct lefttime:= " + t);
                chronometeCancel();
                chronomete(mBatToadyBatsNum, t);
            }
        }
        mRainbowBtn = (Button) findViewById(R.id.rainbowBtn);
        mRainbowView = (RainbowView) findViewById(R.id.sl_menu);
        mRainbowView.init(this, mRainbowBtn);
        mRainbowView.getHelpButton().setOnClickListener(new RainbowView.HelpOnClickListener<>(this, HelpActivity.VIEW_BAT));
        mBatGiftId = (TextView) findViewById(R.id.mBatGiftId);
        // Appends to the label's existing text, and only when a user is held.
        if (mApp.getmUser() != null) {
            mBatGiftId.append(String.valueOf(mApp.getmUser().toDayHas) + "枚");
        }
        mBatYourBatNum = (EditText) findViewById(R.id.mBatYourBatNum);
        mBatYourBatNum.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mBatYourBatNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Puts the cursor after the first character, or at the start of an empty field.
                if (hasFocus)
                    mBatYourBatNum.setSelection(Math.min(1, mBatYourBatNum.length()));
            }
        });

        mBatActionBtn = (ImageView) findViewById(R.id.mBatActionBtn);
        mBatActionBtn.setOnClickListener(this);

        mBatDetailDesc = (TextView) findViewById(R.id.mBatDetailDesc);
        mGallery = (Gallery) findViewById(R.id.mBatGallery);

        mCommonRefresh = (ImageView) findViewById(R.id.mCommonRefresh);
        mCommonRefresh.setOnClickListener(this);
        mDoBatLabel = (TextView) findViewById(R.id.mDoBatLabel);
        labelAnimation(mDoBatLabel);
        mAdapter = new GalleryAdapter();
        mGallery.setAdapter(mAdapter);
        // Returning false removes this handler after its first run, so this work happens once,
        // when the queue first goes idle after onCreate.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // The seven values fill the format string in this order, with the type shown as a
                // label.
                mBatDetailDesc.setText(getString(
                        R.string.mBatDetailDesc,
                        new String[] { companyName, area, content, winTotal,
                                (type == 0 ? "限额投注" : "倒计时"), addr, phone }));
                if (!mBatEntity.open) {
                    getData();
                }
                // Clearing the flag right after starting the help screen means it is shown at most
                // once.
                if (xmlDB.getKeyBooleanValue("HELP_VIEW_HOME", false)) {
                    startActivity(new Intent(BatActivity.this, HelpActivity.class).putExtra("current_view",
                            HelpActivity.VIEW_BAT));
                    xmlDB.saveKey("HELP_VIEW_HOME", false);
                }
                return false;
            }
        });

        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same URL scheme as the gallery cells: prize id plus the clicked file name.
                String url = "http://www.prizes.example/content/prize/" + BatActivity.this.id + "/image/"
                        + drawables[position];
                // The dialog field is replaced on every click. Tapping the enlarged image or
                // outside it closes the dialog.
                dialog = new AlertDialog.Builder(BatActivity.this).create();
                dialog.setCanceledOnTouchOutside(true);
                AsyncImageView dialogView = new AsyncImageView(getApplicationContext());
                dialogView.setImageProcessor(new ScaleImageProcessor(480, 800, ImageView.ScaleType.CENTER_CROP));
                dialogView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialogView.setUrl(url);
                dialog.show();
                // Called after show() so the image replaces the layout AlertDialog installs when
                // it is first shown.
                dialog.setContentView(dialogView);
            }
        });
    }

    public AlertDialog dialog;
    /**
     * Five minutes (300,000 ms) between detail polls.
     */
    protected static final long REFRESH = 300000;

    @Override
    protected void onStop() {
        super.onStop();
        mRainbowView.pause();
        // Drops the pending poll so no requests are sent while the screen is stopped.
        mHandler.removeMessages(0);
    }

    // Reloads the prize details whenever a delayed refresh message arrives
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message content is ignored; every message simply triggers another fetch.
            super.handleMessage(msg);
            getData();
        }
    };

    /**
     * Each call sends one detail request and schedules the next call REFRESH ms later, so the
     * chain runs until onStop removes the message. Errors are ignored, and the next poll is still
     * scheduled.
     */
    protected void getData() {
        mGet = new JsonGetRequest("http://www.prizes.example/prize/prizeDetails?prizeid=" + mBatEntity.id);
        mGet.setOnRequestCallBack(new JsonRequestCallback<BatEntitiyDetail>() {
            @Override
            public void onHasAnyException(int exceptionCode) {
            }

            @Override
            public void callback(BatEntitiyDetail result) {
                // The response's own lottery type decides whether the count header is refreshed.
                // For a countdown prize only the open flag changes.
                boolean count = "count".equalsIgnoreCase(result.dailyPrize.lotteryType.trim());
                // Stored so bat(), onResume and onRestart see a prize that has been drawn since
                // the screen opened.
                mBatEntity.open = result.dailyPrize.open;
                if (count) {
                    String batsNum = result.betCount + "/" + result.dailyPrize.totalCount + "注";
                    mBatEntity.betCount = result.betCount;
                    mBatToadyBatsNum.setText(batsNum);
                }
            }
        }.setBackType(BatEntitiyDetail.class));
        sendRequest(mGet);
        // Scheduled whether or not this request succeeds.
        mHandler.sendEmptyMessageDelayed(0, REFRESH);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Polling stopped in onStop starts again when the screen returns.
        if (!mBatEntity.open) {
            getData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The countdown cancelled in onPause starts again from the time left.
        if (type == 1 && !mBatEntity.open) {
            chronomete(mBatToadyBatsNum, mBatEntity.lotteryTime - System.currentTimeMillis());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        chronometeCancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mBatActionBtn:
            // Shows the pressed image. The animation listener below restores the normal image when
            // the slide ends.
            mBatActionBtn.setBackgroundResource(R.drawable.bat_action_btn);
            // An input that TextUtil turns into null counts as 0. "3" gives 3 and goes to bat();
            // "0" shows the prompt instead.
            betCount = TextUtil.toString(mBatYourBatNum) != null ? Integer.parseInt(TextUtil.toString(mBatYourBatNum))
                    : 0;
            if (betCount < 1) {
                showShortText("请先填写投注使用筹码数");
            } else {
                bat();
            }

            // The animation plays whether or not a bet was sent.
            Animation animation = AnimationUtils.loadAnimation(BatActivity.this, R.anim.bat_translate);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mBatActionBtn.setBackgroundResource(R.drawable.bat_action_btn_normal);
                }
            });
            v.startAnimation(animation);

            break;

        default:
            break;
        }
    }

    /**
     * Checks the user, then the chip limits, then whether the prize is open, before sending one
     * bet request.
     */
    private void bat() {
        // With no user held, betting starts with a login, as Home's detail button does.
        if (mApp.getmUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // Both the daily allowance and the chips held must cover the bet. With toDayHas 5,
        // hasChips 3 and betCount 4, the limit message is shown.
        if (mApp.getmUser().toDayHas >= betCount && mApp.getmUser().hasChips >= betCount) {

            if (mBatEntity.open) {
                showShortText("此抽奖已结束，请选择其他奖品。");
            } else {
                // The refresh icon animates while the request runs and is cleared in both
                // callbacks.
                mCommonRefresh.startAnimation(mLeftAnimation);
                mGet = new JsonGetRequest("http://www.prizes.example/prize/bat?prizeid=" + mBatEntity.id + "&betCount="
                        + betCount);
                mGet.setOnRequestCallBack(new JsonRequestCallback<BatEntity>() {
                    @Override
                    public void callback(BatEntity result) {
                        if (result.status == 1) {
                            // Carries the current user field over to the returned detail before it
                            // replaces the application's user.
                            result.userrDetail.user = mApp.getmUser().user;
                            mApp.setmUser(result.userrDetail);

                            if (type == 0)
                                mBatToadyBatsNum.setText(result.count + "/" + mBatEntity.totalCount + "注");
                            mBatEntity.betCount = result.betCount;
                            mBatEntity.betPeople = result.betPeople;

                            mBatGiftId.setText("今日可用:" + result.userrDetail.toDayHas + "枚");
                        }
                        // The server message is shown for every status, not only for a successful
                        // bet.
                        showShortText(TextUtil.getString(result.msg, context));
                        mCommonRefresh.clearAnimation();
                    }

                    @Override
                    public void onHasAnyException(int exceptionCode) {
                        Trace.i("exceptionCode:= " + exceptionCode);
                        showShortText("亲,你的网络有问题额！！");
                        mCommonRefresh.clearAnimation();
                    }
                }.setBackType(BatEntity.class));
                sendRequest(mGet);
            }
        } else {
            showShortText("已达到今日投注上限");
        }
    }

    /**
     * Gives one gallery cell per image file name, reusing cell views through ViewHolder.
     */
    class GalleryAdapter extends BaseAdapter {
        private ViewHolder holder;

        @Override
        public int getCount() {
            return drawables == null ? 0 : drawables.length;
        }

        @Override
        public Object getItem(int position) {
            return drawables[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it carries a holder tag; otherwise a fresh cell
            // is inflated and tagged.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bat_item, null);
                holder.image = (AsyncImageView) convertView.findViewById(R.id.mBatLogo);
                holder.image.setAdjustViewBounds(false);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.image.setPadding(5, 5, 5, 5);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.image.setUrl("http://www.prizes.example/content/prize/" + BatActivity.this.id + "/image/"
                    + drawables[position]);
            // The image's own tag holds its URL, separate from the cell's tag, which holds the
            // holder.
            holder.image.setTag("http://www.prizes.example/content/prize/" + BatActivity.this.id + "/image/"
                    + drawables[position]);
            return convertView;
        }
    }

    /**
     * Caches the cell's image view so getView does not look it up again on reuse.
     */
    static class ViewHolder {
        AsyncImageView image;
    }
}
