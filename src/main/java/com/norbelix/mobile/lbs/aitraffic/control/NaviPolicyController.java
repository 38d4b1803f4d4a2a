/*
 * Builds and runs the in-navigation preference popup: route avoidance toggles, voice broadcast
 * mode, bluetooth voice mode and map orientation, all read from and written to SettingManager.
 * onMoreClicked inflates a landscape or portrait layout, seeds each control from stored settings
 * and shows a NaviPolicyDialog. A CountDownController then ticks once a second and closes the
 * popup through dialogDissmiss when its counter runs out, while touches and choices restart it.
 * Route toggles live only in the checks map until onConfirm sums their bits into "carpolicy114"
 * and, if a toggle changed, asks the registered listener to recalculate; voice, bluetooth and
 * orientation taps are mostly stored as they happen. onConfirm also raises a pending-hint flag
 * that the host reads with needHint and lowers with showSuccessHint or showFailureHint.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.dialog.NaviCarLineDetailDialog;
import com.norbelix.mobile.lbs.aitraffic.base.dialog.NaviPolicyDialog;
import com.norbelix.mobile.lbs.aitraffic.base.dialog.NaviSettingPolicyDialog;
import com.norbelix.mobile.lbs.aitraffic.fragment.NavigationFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.qihoo.wallet.plugin.utils.ToastUtils;

import java.util.ArrayList;

/**
 * View controller behind the preference popup; it receives cancellation of the dialogs it shows
 * and clicks on the confirm, route detail, more settings and cancel buttons.
 */
@SuppressLint("NewApi")
public class NaviPolicyController extends ViewController<View> implements DialogInterface.OnCancelListener, View.OnClickListener {

    private TextView tv_voice_policy_simple;
    private TextView tv_voice_policy_detail;
    private TextView tv_bluetooth_policy_simple;
    private TextView tv_bluetooth_policy_detail;
    private TextView tv_voice_policy_quiet;
    /**
     * Cached copy of the "quiet" setting, refreshed by isSoundOn; true means voice prompts are on.
     */
    private boolean isSoundOn;
    /**
     * Elapsed-realtime timestamp taken by each onRightBtnClick_voice call.
     */
    private long lastPlayTextTime;
    private TextView tv_car_head_up_desc;
    private TextView tv_north_up_desc;
    private NaviCarLineDetailDialog naviCarLineDetailDialog;
    /**
     * Created anew by each onMoreClicked call, so later methods post to the handler of the most
     * recent popup.
     */
    private CountDownController mCountTimeHandler; //计时器
    /**
     * Interval in milliseconds between countdown ticks.
     */
    private  static int DELAY_TIME = 1000;
    /**
     * Message what-code for countdown ticks; removing by this code cancels only pending ticks.
     */
    private final int COUNT_TIMER = 2;
    /**
     * Remaining ticks before auto-close. Each start sets it to 8 and drops it to 7 at once, and
     * each tick lowers it by one, so with no interaction the eighth tick, about eight seconds
     * after the start, takes it to -1 and closes the popup.
     */
    private int counter = 8;
    private TextView tv_confirm;
    /**
     * Maps each route toggle's view id to whether it is checked; rebuilt from stored settings by
     * every onMoreClicked and persisted only by onConfirm.
     */
    private SparseArray<Boolean> checks;
    /**
     * Policy bit mask read when the popup opened; onConfirm writes the new mask only when it
     * differs from this one.
     */
    private int policyOld;
    private onNaviPolicyOnConfirmLister naviPolicyOnConfirmLister;
    private Context mContext;
    private NaviPolicyDialog naviPolicyDialog;
    private NaviSettingPolicyDialog naviSettingPolicyDialog;
    NaviSettingViewController naviSettingViewController;
    Activity mActivity;
    private ScrollView mScrollView;
    /**
     * Set by resetTimer(true) after a route toggle; onConfirm notifies the recalculation listener
     * only while it is true.
     */
    private boolean isChangedPolicy;//默认不修改
    /**
     * Set by resetTimer(false) after a voice or map orientation tap and cleared again by
     * onConfirm.
     */
    private boolean isChangedVoiceOrHead;//默认不修改
    private LinearLayout ll_voice_container;
    /**
     * Raw screen coordinates of the last touch that restarted the countdown, used by the scroll
     * view to measure drag distance.
     */
    private int mTouchStartX;
    private int mTouchStartY;
    private LinearLayout ll_popup_menu;
    private LinearLayout bottombar;
    private  int speakRole;
    private int[] passPointsArray = new int[]{R.drawable.pass_point_1, R.drawable.pass_point_2, R.drawable.pass_point_3};


    /**
     * Caches the context from the attached main view and the activity of the hosting fragment;
     * onMoreClicked and go2NaviSettingMore use both, so layout must begin before the popup is
     * opened.
     */
    @Override
    protected void onBeginLayout() {
        mContext = mainView.getContext();
        mActivity = mHostFragment.getActivity();
    }

    @Override
    protected void onEndLayout() {
    }

    @Override
    public void onLightChanged(boolean bDay) {
        super.onLightChanged(bDay);
        onLightChangedInternal(bDay);
    }

    /**
     * Sets the popup background: true gives the navi_setting_black color, false gives white. Does
     * nothing until onMoreClicked has found the popup view.
     */
    public void onLightChangedInternal(boolean bDay) {
        if (bDay) {
            if (null != ll_popup_menu) {
                ll_popup_menu.setBackgroundColor(mContext.getResources().getColor(R.color.navi_setting_black));
            }
        } else {
            if (null != ll_popup_menu) {
                ll_popup_menu.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Restarts the countdown after a user choice. The argument records whether a route toggle
     * (true) or a voice or orientation choice (false) changed, which later decides whether
     * onConfirm asks for a route recalculation. The label switches to the confirm text with the
     * selected background, a look CountDownController then keeps on each tick.
     */
    public void resetTimer(boolean isPolicyChanged) {
        if (isPolicyChanged) {
            isChangedPolicy = true;
        } else {
            isChangedVoiceOrHead = true;
        }
        // Pending ticks are removed before one new tick is posted; without this, each choice would
        // start another chain of ticks and the count would fall faster.
        mCountTimeHandler.removeMessages(COUNT_TIMER);
        Message message = mCountTimeHandler.obtainMessage(COUNT_TIMER);
        mCountTimeHandler.sendMessageDelayed(message, DELAY_TIME);
        // Same budget as a fresh popup: 8, dropped to 7 just below.
        counter = 8;
        tv_confirm.setText("确定");
        counter--;
        tv_confirm.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_item_select));
        tv_confirm.setTextColor(mContext.getResources().getColor(R.color.white));
    }

    /**
     * Restarts the countdown on scroll-view touches without marking anything as changed, keeping
     * whichever label is already shown. When the label holds neither text the counter stays at 8,
     * one tick more than usual.
     */
    public void resetScrollTime() {
        mCountTimeHandler.removeMessages(COUNT_TIMER);
        Message message = mCountTimeHandler.obtainMessage(COUNT_TIMER);
        mCountTimeHandler.sendMessageDelayed(message, DELAY_TIME);
        counter = 8;
        if (tv_confirm.getText().toString().contains("确定")) {
            tv_confirm.setText("确定");
            counter--;
        } else if (tv_confirm.getText().toString().contains("完成")) {
            tv_confirm.setText("完成");
            counter--;
        }
    }

    /**
     * Dispatches the popup buttons: confirm commits and closes; route detail commits and closes;
     * more settings opens the full settings dialog, then commits and closes the popup; cancel
     * stops the countdown and closes without committing.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_confirm) {
            onConfirm();
        } else if (v.getId() == R.id.tv_line_detail) {
            dialogDissmiss();
        } else if (v.getId() == R.id.tv_more_setting) {
            go2NaviSettingMore();
            dialogDissmiss();
        } else if (v.getId() == R.id.tv_cancel) {
            // Only tick messages are removed and nothing is written, so route toggles made in this
            // popup are discarded while voice and orientation taps, already stored, remain.
            if (null != mCountTimeHandler) {
                mCountTimeHandler.removeMessages(COUNT_TIMER);
            }
            if (null != naviPolicyDialog) {
                naviPolicyDialog.dismiss();
            }
        }
    }

    /**
     * Opens the full navigation settings screen in its own NaviSettingPolicyDialog. Its back
     * button, its padding area and the hardware back key each dismiss that dialog and clear the
     * reference, so onScreenChanged later sees it as closed.
     */
    private void go2NaviSettingMore() {
        ViewGroup naviSettingMore = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.fragment_settting_navigate, null);
        naviSettingViewController = new NaviSettingViewController();
        naviSettingViewController.setViewGone(true);
        naviSettingViewController.attachMainView(naviSettingMore);
        naviSettingViewController.createView();
        naviSettingViewController.setOnBackClickListener(new NaviSettingViewController.OnBackClickListener() {
            @Override
            public void onClicked() {
                if (naviSettingPolicyDialog != null) {
                    naviSettingPolicyDialog.dismiss();
                    naviSettingPolicyDialog = null;
                }
            }
        });
        naviSettingViewController.setOnPaddingClickListener(new NaviSettingViewController.OnPaddingClickListener() {
            @Override
            public void onPaddingClicked() {
                if (null != naviSettingPolicyDialog) {
                    naviSettingPolicyDialog.dismiss();
                    naviSettingPolicyDialog = null;
                }
            }
        });

        naviSettingPolicyDialog = new NaviSettingPolicyDialog();
        naviSettingPolicyDialog.buildAndShow(mActivity, naviSettingMore);
        // Cancelling this dialog routes to onCancel, which commits the popup's pending choices
        // through onConfirm.
        naviSettingPolicyDialog.getDialog().setOnCancelListener(NaviPolicyController.this);

        naviSettingPolicyDialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed so the dialog closes through dismiss with its reference
                // cleared; returning true keeps the default back handling from also cancelling it
                // and triggering onCancel.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (null != naviSettingPolicyDialog) {
                        naviSettingPolicyDialog.dismiss();
                        naviSettingPolicyDialog = null;
                    }
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Forwards resume to the settings controller, once the more-settings screen has been opened,
     * so it can run checkHover.
     */
    public void onResume() {
        if (naviSettingViewController != null) {
            naviSettingViewController.checkHover();
        }
    }

    /**
     * Commits and closes; used by the route detail and more settings buttons and by the countdown
     * when it runs out.
     */
    private void dialogDissmiss() {
        onConfirm();
        if (null != naviPolicyDialog) {
            naviPolicyDialog.dismiss();
        }
    }

    /**
     * Commits the popup: stops the countdown, turns the checked route toggles into a bit mask,
     * stores the voice mode and sound switch, and closes the dialog. It is reached from the
     * confirm button, the landscape padding touch, dialog cancellation and countdown expiry.
     */
    private void onConfirm() {
        // Clears every pending message and callback on the handler, not only ticks, so no late
        // tick can call dialogDissmiss after the commit.
        if (null != mCountTimeHandler) {
            mCountTimeHandler.removeCallbacksAndMessages(null);
        }

        // Looks up each toggle's bit by view id; policy_ids and values are parallel, giving jam 1,
        // highway 2, fee 4.
        SparseIntArray kvs = new SparseIntArray();
        for (int i = 0; i < values.length; i++) {
            kvs.put(policy_ids[i], values[i]);
        }

        // Sum of the bits of checked toggles. Example: jam and fee checked, highway not: 1 + 4 =
        // 5. The three bits are distinct, so summing gives the same result as OR-ing them.
        int policy = 0;
        for (int i = 0; i < checks.size(); i++) {
            int key = checks.keyAt(i);
            boolean b = checks.get(key, false);
            if (b) {
                policy += kvs.get(key);
            }
        }
        // Voice content codes stored under navivoicecontent: 1 simple, 0 detailed, 2 quiet. Quiet
        // is checked after the other two, so its code overrides theirs when both are selected.
        if (tv_voice_policy_simple.isSelected()) {
            SettingManager.getInstance().putInt("navivoicecontent", 1);
        } else if (tv_voice_policy_detail.isSelected()) {
            SettingManager.getInstance().putInt("navivoicecontent", 0);
        }
        // The quiet selection also drives the separate "quiet" boolean, which holds true when
        // sound is on.
        if (tv_voice_policy_quiet.isSelected()) {
            setSoundOff();
            SettingManager.getInstance().putInt("navivoicecontent", 2);
        } else {
            setSoundOn();
        }
        // Reads the switch just written and shows a toast if prompts are now off.
        onRightBtnClick_voice();
        // The mask is written only when it changed from the value read at popup open.
        if (policy != policyOld) {
            SettingManager.getInstance().putInt("carpolicy114", policy);
        }
        if (null != naviPolicyOnConfirmLister) {//更改了偏好，让外面重新算路
            // The listener is called only for route toggle changes, but the hint flag is raised
            // whenever a listener is set, so needHint returns true after voice or orientation
            // changes too.
            if (isChangedPolicy) {
                naviPolicyOnConfirmLister.onConfirm();
            }
            isWaitingHint = true;
            isChangedPolicy = false;
            isChangedVoiceOrHead = false;
        }
        // Closing and clearing the reference lets onScreenChanged and the back key see the popup
        // as gone.
        if (naviPolicyDialog != null) {
            naviPolicyDialog.dismiss();
            naviPolicyDialog = null;
        }
    }

    /**
     * Raised by onConfirm while a listener is set; the host polls it through needHint and one of
     * the show…Hint methods lowers it.
     */
    private boolean isWaitingHint;// Toast show

    /**
     * Returns a fixed message that does not depend on what changed.
     */
    public String getReferHint() {
        return new StringBuilder().append("设置修改成功").toString();
    }

    public boolean needHint() {
        return isWaitingHint;
    }

    /**
     * Both hint methods lower the pending flag first, then show their toast.
     */
    public void showSuccessHint() {
        isWaitingHint = false;
        ToastUtils.show(mContext, "偏好设置已修改，路线重新规划成功");
    }

    public void showFailureHint() {
        isWaitingHint = false;
        ToastUtils.show(mContext, "路线重新规划失败，请检查网络后重试");
    }

    /**
     * Reads the stored switch on each call, defaulting to on when the key is missing, and caches
     * it in the field.
     */
    public boolean isSoundOn() {
        isSoundOn = SettingManager.getInstance().getBoolean("quiet", true);
        return isSoundOn;
    }

    //语音播报控制
    protected void onRightBtnClick_voice() {
        // A toast is shown only when sound is off; an empty flag string means there is nothing to
        // report. The timestamp is refreshed either way.
        String messFlag = "";
        if (!isSoundOn()) {
            messFlag = "语音提示已关闭";
        }
        if (!TextUtils.isEmpty(messFlag)) {
            ToastUtils.show(mContext.getApplicationContext(), messFlag);
        }
        lastPlayTextTime = SystemClock.elapsedRealtime();
    }

    /**
     * Selects the voice button matching the stored navivoicecontent code (0 detailed, 1 simple,
     * anything else quiet) and, for 0 and 1, remembers that choice in choiceflag (1 detailed, 2
     * simple) so turning quiet off can restore it. It only selects and never deselects buttons.
     */
    private void initVoiceChoice() {
        voice_content = SettingManager.getInstance().getInt("navivoicecontent", 0);
        if (voice_content == 0) {
            tv_voice_policy_detail.setSelected(true);
            SettingManager.getInstance().putInt("choiceflag", 1);
        } else if (voice_content == 1) {
            tv_voice_policy_simple.setSelected(true);
            SettingManager.getInstance().putInt("choiceflag", 2);
        } else {
            tv_voice_policy_quiet.setSelected(true);
        }
    }

    /**
     * The "quiet" key is true when sound is on and false when it is off; isSoundOn reads the same
     * key.
     */
    public void setSoundOn() {
        SettingManager.getInstance().putBoolean("quiet", true);
    }

    public void setSoundOff() {
        SettingManager.getInstance().putBoolean("quiet", false);
    }

    /**
     * Last voice content code read by initVoiceChoice.
     */
    int voice_content = 0;

    /**
     * Builds and shows the preference popup. It starts the countdown, inflates the landscape or
     * portrait layout, seeds route toggles, voice, bluetooth and orientation controls from
     * SettingManager, wires their listeners, shows the dialog and sizes the scroll area. Each call
     * creates a new handler and dialog, which lets onScreenChanged call it again to rebuild the
     * popup for a new orientation.
     */
    public void onMoreClicked() {
        final LinearLayout viewLayout;
        // The handler uses the no-argument Handler constructor, which binds it to the calling
        // thread's looper, so this must run on a looper thread such as the main thread.
        mCountTimeHandler = new CountDownController();
        counter = 8;
        Message message = mCountTimeHandler.obtainMessage(COUNT_TIMER);
        mCountTimeHandler.sendMessageDelayed(message, DELAY_TIME);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Landscape and portrait use different layouts; only the landscape one has a padding view,
        // and touches on it commit and close the popup.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            viewLayout = (LinearLayout) inflater.inflate(R.layout.popupmenu_navi_policy_land, null);
            View padding = viewLayout.findViewById(R.id.tv_padding_view);
            padding.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consumes the touch; onConfirm runs for each touch event delivered to the
                    // padding.
                    onConfirm();
                    return true;
                }
            });
        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            viewLayout = (LinearLayout) inflater.inflate(R.layout.popupmenu_navi_policy, null);
        } else {
            viewLayout = null;
        }

        ll_popup_menu = (LinearLayout) viewLayout.findViewById(R.id.ll_popup_menu);
        bottombar = (LinearLayout) viewLayout.findViewById(R.id.bottombar);
        // Route toggle state is rebuilt for each popup, so unconfirmed toggles from an earlier
        // popup never carry over.
        checks = new SparseArray<Boolean>(3);
        mScrollView = (ScrollView) viewLayout.findViewById(R.id.sc_popup_menu);
        // Keeps the popup open while the user scrolls: a press restarts the countdown, and a drag
        // of more than 10 pixels on either axis restarts it again and moves the reference point.
        // Example: press at (100,200), move to (105,215): deltaY is 15, so the timer restarts and
        // the reference becomes (105,215). Returning false leaves the touch to the scroll view so
        // scrolling still works.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchStartX = (int) event.getRawX();
                        mTouchStartY =(int)  event.getRawY();
                        resetScrollTime();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int)event.getRawX();
                        int deltaX = moveX - mTouchStartX;
                        int moveY = (int)event.getRawY();
                        int deltaY = moveY - mTouchStartY;

                        if (Math.abs(deltaY) > 10 || Math.abs(deltaX) > 10) {
                            mTouchStartX = (int) event.getRawX();
                            mTouchStartY = (int) event.getRawY();
                            resetScrollTime();
                        }
                        break;

                }
                return false;
            }
        });
        tv_confirm = (TextView) viewLayout.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        // The popup opens with the done text; resetTimer swaps it for the confirm text after the
        // first choice. The decrement matches the 8-then-7 start used elsewhere.
        tv_confirm.setText("完成");
        counter--;
        // Shared by the three route toggles: flips the checked state stored for the clicked view's
        // id, shows it as selected and restarts the countdown as a policy change. The cast selects
        // the RelativeLayout overload of onChoice.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = checks.get(v.getId());
                boolean selected = onChoice((RelativeLayout) v, !checked);
                checks.put(v.getId(), selected);
                resetTimer(true);
            }
        };

        // Decodes the stored mask into three toggles. Example: 5 is 101 in binary, so 5 & 1 and 5
        // & 4 are non-zero (avoid jam, avoid fee) and 5 & 2 is zero (highway allowed). A missing
        // key gives 0, all off.
        int policy = SettingManager.getInstance().getInt("carpolicy114", 0);
        policyOld = policy;
        LogUtils.d("policy policyOld = " + policyOld);
        boolean isJamOn = (policy & 1) > 0;
        boolean isHighWayOn = (policy & 2) > 0;
        boolean isFeeOn = (policy & 4) > 0;

        checks.put(R.id.rl_policy_avoidjam, isJamOn);
        checks.put(R.id.rl_policy_avoidfee, isFeeOn);
        checks.put(R.id.rl_policy_avoidhighway, isHighWayOn);

        LinearLayout ll_policy_container = (LinearLayout) viewLayout.findViewById(R.id.policy_container);

        LayoutInflater daoHanInflater = LayoutInflater.from(mContext);
        TextView tv_pianhao = (TextView) viewLayout.findViewById(R.id.tv_pianhao);
        // Inflates one item per policy id and gives it that id so clicks and checks line up. Width
        // 0 with weight 1 splits the row evenly among the items, and each item after the first
        // gets a left margin of DisplayUtils.toPixel(10).
        for (int i = 0; i < policy_ids.length; i++) {
            View layout = null;
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
               //横屏
                layout = daoHanInflater.inflate(R.layout.navi_policy_item_land, ll_policy_container, false);
            } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏
                layout = daoHanInflater.inflate(R.layout.navi_policy_item, ll_policy_container, false);
            }
            layout.setId(policy_ids[i]);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) layout.getLayoutParams();
            llp.width = 0;
            llp.weight =1;
            if (i != 0) {
                llp.leftMargin = DisplayUtils.toPixel(10);
            }
            final TextView tv_policy_desc = (TextView) layout.findViewById(R.id.car_policy_description);
            tv_policy_desc.setText(policy_descs[i]);

            ImageView ll_policy_indicator = (ImageView) layout.findViewById(R.id.car_policy_indicator);
            ll_policy_indicator.setBackground(mContext.getResources().getDrawable(policy_drawable_ids[i]));

            // checks already holds all three policy ids, so this unboxing get always finds a
            // value.
            layout.setSelected(checks.get(layout.getId()));

            ll_policy_container.addView(layout);
            layout.setOnClickListener(listener);
        }


        TextView tv_line_detail = (TextView) viewLayout.findViewById(R.id.tv_line_detail);
        tv_line_detail.setOnClickListener(this);
        TextView tv_more_setting = (TextView) viewLayout.findViewById(R.id.tv_more_setting);
        tv_more_setting.setOnClickListener(this);
        TextView tv_cancel = (TextView) viewLayout.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);

        // mThemeDark picks white text and the dark border; otherwise black text and the normal
        // border selector.
        if (mThemeDark) {
            tv_pianhao.setTextColor(mContext.getResources().getColor(R.color.white));
            tv_line_detail.setTextColor(mContext.getResources().getColor(R.color.white));
            tv_more_setting.setTextColor(mContext.getResources().getColor(R.color.white));
            tv_cancel.setBackground(mContext.getResources().getDrawable(R.drawable.tv_boarder_dark_normal));
        } else {
            tv_pianhao.setTextColor(mContext.getResources().getColor(R.color.fontblackcolor));
            tv_line_detail.setTextColor(mContext.getResources().getColor(R.color.fontblackcolor));
            tv_more_setting.setTextColor(mContext.getResources().getColor(R.color.fontblackcolor));
            tv_cancel.setBackground(mContext.getResources().getDrawable(R.drawable.tv_boarder_selector));
        }
        /*声音*/
        ll_voice_container = (LinearLayout) viewLayout.findViewById(R.id.ll_voice_container);

        TextView tv_voice_broadcast = (TextView) viewLayout.findViewById(R.id.tv_voice_broadcast);

        tv_voice_policy_detail = (TextView) viewLayout.findViewById(R.id.tv_voice_policy_detail);
        tv_voice_policy_simple = (TextView) viewLayout.findViewById(R.id.tv_voice_policy_simple);
        tv_voice_policy_quiet = (TextView) viewLayout.findViewById(R.id.tv_voice_policy_quiet);

        TextView tv_voice_content = (TextView) viewLayout.findViewById(R.id.tv_bluetooth_content);

        tv_bluetooth_policy_detail = (TextView) viewLayout.findViewById(R.id.tv_bluetooth_policy_detail);
        tv_bluetooth_policy_simple = (TextView) viewLayout.findViewById(R.id.tv_bluetooth_policy_simple);
        // Bluetooth voice mode: 0 detailed, 1 simple; any other stored value leaves both
        // unselected.
        int navi_voice_bluetooth = SettingManager.getInstance().getInt("navi_voice_bluetooth",0);
        if (navi_voice_bluetooth == 0){
            tv_bluetooth_policy_detail.setSelected(true);
            tv_bluetooth_policy_simple.setSelected(false);
        } else if (navi_voice_bluetooth ==1) {
            tv_bluetooth_policy_detail.setSelected(false);
            tv_bluetooth_policy_simple.setSelected(true);
        }

        if (mThemeDark) {
            tv_voice_broadcast.setTextColor(mContext.getResources().getColor(R.color.white));
            tv_voice_content.setTextColor(mContext.getResources().getColor(R.color.white));
            tv_voice_policy_quiet.setBackground(mContext.getResources().getDrawable(R.drawable.tv_quiet_dark_selector));
        } else {
            tv_voice_broadcast.setTextColor(mContext.getResources().getColor(R.color.fontblackcolor));
            tv_voice_content.setTextColor(mContext.getResources().getColor(R.color.fontblackcolor));
            tv_voice_policy_quiet.setBackground(mContext.getResources().getDrawable(R.drawable.tv_quiet_selector));
        }

        // initVoiceChoice selects from the stored content code first; if the sound switch is off,
        // quiet is forced on, the other two are deselected and greyed, and the remembered choice
        // from choiceflag is drawn with the not-selected highlight.
        initVoiceChoice();
        if (!isSoundOn()) {//关闭语音

            tv_voice_policy_quiet.setSelected(true);

            tv_voice_policy_detail.setSelected(false);
            tv_voice_policy_simple.setSelected(false);
            ll_voice_container.setBackground(mContext.getResources().getDrawable(R.drawable.tv_quiet_normal));
            tv_voice_policy_detail.setTextColor(mContext.getResources().getColor(R.color.grey_text));
            tv_voice_policy_simple.setTextColor(mContext.getResources().getColor(R.color.grey_text));
            if (SettingManager.getInstance().getInt("choiceflag", 0) == 1) {
                tv_voice_policy_detail.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_voice_policy_detail.setBackground(mContext.getResources().getDrawable(R.drawable.tv_voice_not_select));
            } else if (SettingManager.getInstance().getInt("choiceflag", 0) == 2) {
                tv_voice_policy_simple.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_voice_policy_simple.setBackground(mContext.getResources().getDrawable(R.drawable.tv_voice_not_select));
            }
        }

        // The bluetooth buttons act as a pair: the tapped one is selected and stored at once, and
        // the other is deselected and recoloured. Unlike the other controls they do not restart
        // the countdown.
        tv_bluetooth_policy_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_bluetooth_policy_detail.setSelected(true);
                SettingManager.getInstance().putInt("navi_voice_bluetooth",0);
                tv_bluetooth_policy_detail.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_bluetooth_policy_detail.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                if (tv_bluetooth_policy_detail.isSelected()) {
                    tv_bluetooth_policy_simple.setSelected(false);
                    tv_bluetooth_policy_simple.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                    tv_bluetooth_policy_simple.setTextColor(mContext.getResources().getColor(R.color.check_green));
                }
            }
        });
        tv_bluetooth_policy_simple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_bluetooth_policy_simple.setSelected(true);
                SettingManager.getInstance().putInt("navi_voice_bluetooth",1);
                tv_bluetooth_policy_simple.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_bluetooth_policy_simple.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));

                if (tv_bluetooth_policy_simple.isSelected()) {
                    tv_bluetooth_policy_detail.setSelected(false);
                    tv_bluetooth_policy_detail.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                    tv_bluetooth_policy_detail.setTextColor(mContext.getResources().getColor(R.color.check_green));
                }
            }
        });
        // Choosing detailed stores content code 0 and choiceflag 1 at once, restores the active
        // container background, deselects simple and quiet, and restarts the countdown as a
        // non-route change.
        tv_voice_policy_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_voice_policy_detail.setSelected(true);
                SettingManager.getInstance().putInt("navivoicecontent", 0);
                tv_voice_policy_detail.setTextColor(mContext.getResources().getColor(R.color.white));
                ll_voice_container.setBackground(mContext.getResources().getDrawable(R.drawable.tv_policy_comfirm_normal));
                tv_voice_policy_detail.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                SettingManager.getInstance().putInt("choiceflag", 1);
                if (tv_voice_policy_detail.isSelected()) {
                    tv_voice_policy_simple.setSelected(false);
                    tv_voice_policy_simple.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                    tv_voice_policy_simple.setTextColor(mContext.getResources().getColor(R.color.check_green));
                    tv_voice_policy_quiet.setSelected(false);
                }
                resetTimer(false);
            }
        });
        // Mirror of the detailed button: stores content code 1 and choiceflag 2.
        tv_voice_policy_simple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_voice_policy_simple.setSelected(true);
                SettingManager.getInstance().putInt("navivoicecontent", 1);
                tv_voice_policy_simple.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_voice_policy_simple.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                ll_voice_container.setBackground(mContext.getResources().getDrawable(R.drawable.tv_policy_comfirm_normal));
                SettingManager.getInstance().putInt("choiceflag", 2);
                if (tv_voice_policy_simple.isSelected()) {
                    tv_voice_policy_detail.setSelected(false);
                    tv_voice_policy_detail.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                    tv_voice_policy_detail.setTextColor(mContext.getResources().getColor(R.color.check_green));
                    tv_voice_policy_quiet.setSelected(false);
                }
                resetTimer(false);
            }
        });
        // Quiet toggles rather than selects. Turning it on stores code 2, switches the container
        // to its inactive look and greys both voice options while highlighting the remembered one.
        // Turning it off restores the remembered choice from choiceflag (1 detailed, 2 simple) and
        // stores its code; with choiceflag 0 it falls back to initVoiceChoice, which reads the
        // stored content code instead.
        tv_voice_policy_quiet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_voice_policy_quiet.setSelected(!tv_voice_policy_quiet.isSelected());
                if (tv_voice_policy_quiet.isSelected()) {
                    SettingManager.getInstance().putInt("navivoicecontent", 2);
                    ll_voice_container.setBackground(mContext.getResources().getDrawable(R.drawable.tv_voice_container_nor));
                    tv_voice_policy_detail.setTextColor(mContext.getResources().getColor(R.color.grey_text));
                    tv_voice_policy_simple.setTextColor(mContext.getResources().getColor(R.color.grey_text));
                    if (SettingManager.getInstance().getInt("choiceflag", 0) == 1) {
                        tv_voice_policy_detail.setTextColor(mContext.getResources().getColor(R.color.white));
                        tv_voice_policy_detail.setBackground(mContext.getResources().getDrawable(R.drawable.tv_voice_not_select));
                    } else if (SettingManager.getInstance().getInt("choiceflag", 0) == 2) {
                        tv_voice_policy_simple.setTextColor(mContext.getResources().getColor(R.color.white));
                        tv_voice_policy_simple.setBackground(mContext.getResources().getDrawable(R.drawable.tv_voice_not_select));
                    }
                } else {
                    ll_voice_container.setBackground(mContext.getResources().getDrawable(R.drawable.tv_policy_comfirm_normal));
                    if (SettingManager.getInstance().getInt("choiceflag", 0) == 1) {
                        tv_voice_policy_detail.setSelected(true);
                        SettingManager.getInstance().putInt("navivoicecontent", 0);
                        tv_voice_policy_detail.setTextColor(mContext.getResources().getColor(R.color.white));
                        tv_voice_policy_detail.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                        tv_voice_policy_simple.setSelected(false);
                        tv_voice_policy_simple.setTextColor(mContext.getResources().getColor(R.color.check_green));
                        tv_voice_policy_simple.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                    } else if (SettingManager.getInstance().getInt("choiceflag", 0) == 2) {
                        tv_voice_policy_simple.setSelected(true);
                        SettingManager.getInstance().putInt("navivoicecontent", 1);
                        tv_voice_policy_simple.setTextColor(mContext.getResources().getColor(R.color.white));
                        tv_voice_policy_simple.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                        tv_voice_policy_detail.setSelected(false);
                        tv_voice_policy_detail.setTextColor(mContext.getResources().getColor(R.color.check_green));
                        tv_voice_policy_detail.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                    } else if (SettingManager.getInstance().getInt("choiceflag", 0) == 0) {
                        initVoiceChoice();
                    }
                }
                resetTimer(false);
            }

        });
        /*地图显示*/
        TextView tv_navi_view = (TextView) viewLayout.findViewById(R.id.tv_navi_view);
        if (mThemeDark) {
            tv_navi_view.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            tv_navi_view.setTextColor(mContext.getResources().getColor(R.color.fontblackcolor));
        }
        tv_north_up_desc = (TextView) viewLayout.findViewById(R.id.tv_north_up_desc);
        tv_car_head_up_desc = (TextView) viewLayout.findViewById(R.id.tv_car_head_up_desc);
        // Map orientation: 0 selects car-head-up, 1 north-up; the taps below store the value at
        // once and restart the countdown as a non-route change.
        int navicarmode = SettingManager.getInstance().getInt("navicarmode", 0);
        if (navicarmode == 0) {
            tv_car_head_up_desc.setSelected(true);
        } else if (navicarmode == 1) {
            tv_north_up_desc.setSelected(true);
        }

        tv_north_up_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_north_up_desc.setSelected(true);
                SettingManager.getInstance().putInt("navicarmode", 1);
                if (tv_north_up_desc.isSelected()) {
                    tv_car_head_up_desc.setSelected(false);

                }
                resetTimer(false);
            }
        });

        tv_car_head_up_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_car_head_up_desc.setSelected(true);
                SettingManager.getInstance().putInt("navicarmode", 0);
                if (tv_car_head_up_desc.isSelected()) {
                    tv_north_up_desc.setSelected(false);

                }
                resetTimer(false);
            }
        });


        LinearLayout ll_pass_points_container = (LinearLayout) viewLayout.findViewById(R.id.ll_pass_points_container);

        LayoutInflater inflater2 = LayoutInflater.from(mContext);
        TextView tv_pass_points = (TextView) viewLayout.findViewById(R.id.tv_pass_points);


        naviPolicyDialog = new NaviPolicyDialog();
        naviPolicyDialog.buildAndShow(mActivity, viewLayout);
        // Back closes the popup without committing and stops the ticks; returning true consumes
        // the key so the default back handling does not cancel the dialog and commit through
        // onCancel.
        naviPolicyDialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (null != naviPolicyDialog) {
                        naviPolicyDialog.dismiss();
                        naviPolicyDialog = null;
                    }
                    if (null != mCountTimeHandler) {
                        mCountTimeHandler.removeMessages(COUNT_TIMER);
                    }
                    return true;
                }
                return false;
            }
        });
        // Other cancellations commit the popup's choices through onCancel.
        naviPolicyDialog.getDialog().setOnCancelListener(this);

        ArrayList<Object> segIntrs = new ArrayList<>();
        // In landscape the scroll area gets a fixed height of DisplayUtils.toPixel(285).
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(285));
            mScrollView.setLayoutParams(params);
        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            if (segIntrs.size() > 2) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(415));
                mScrollView.setLayoutParams(params);
            }
        }
        if (segIntrs.size() <= 0) {

            tv_pass_points.setVisibility(View.GONE);
        } else {
            tv_pass_points.setVisibility(View.VISIBLE);
            if (mThemeDark) {
                tv_pass_points.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                tv_pass_points.setTextColor(mContext.getResources().getColor(R.color.fontblackcolor));
            }
        }

        double calcRouteLength[] = new double[segIntrs.size()];
        double calcRouteETA[] = new double[segIntrs.size()];
        // Applies the background color for the current theme flag now that ll_popup_menu has been
        // found.
        onLightChangedInternal(mThemeDark);
    }

    /**
     * Marks the view selected or not and returns the same flag, which the route listener stores
     * back into checks.
     */
    protected boolean onChoice(RelativeLayout viewGroup, boolean b) {
        viewGroup.setSelected(b);
        return b;
    }

    protected boolean onChoice(View viewGroup, boolean b) {
        viewGroup.setSelected(b);
        return b;
    }

    /**
     * Parallel arrays indexed by position: policy_drawable_ids, policy_ids, policy_descs and
     * values must stay in the same jam, highway, fee order, since onMoreClicked and onConfirm pair
     * them by index.
     */
    int[] policy_drawable_ids = new int[]{
            R.drawable.selector_car_policy_jam_indicator_bg,
            R.drawable.selector_car_policy_highway_indicator_bg,
            R.drawable.selector_car_policy_fee_indicator_bg
    };

    int[] policy_ids = new int[]{R.id.rl_policy_avoidjam, R.id.rl_policy_avoidhighway, R.id.rl_policy_avoidfee};
    String[] policy_descs = new String[]{"躲避拥堵", "不走高速", "避开收费站"};
    /**
     * Distinct single-bit values, so the stored mask can hold any combination of the three
     * toggles, from 0 to 7.
     */
    int[] values = new int[]{1, 2, 4};

    public onNaviPolicyOnConfirmLister getNaviPolicyOnConfirmLister() {
        return naviPolicyOnConfirmLister;
    }

    public void setNaviPolicyOnConfirmLister(onNaviPolicyOnConfirmLister naviPolicyOnConfirmLister) {
        this.naviPolicyOnConfirmLister = naviPolicyOnConfirmLister;
    }

    /**
     * Cancelling either dialog shown here commits the popup, unlike the back key and the cancel
     * button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        onConfirm();
    }

    /**
     * Host callback asked to recalculate the route after a confirmed route preference change.
     */
    public interface onNaviPolicyOnConfirmLister {
        void onConfirm();
    }

    public interface onAvoidJamAutoListener {
        void onAvoidJamAuto(int policy);
    }

    /**
     * Countdown tick handler. Each COUNT_TIMER message keeps the confirm label's look (confirm
     * text with selected background, or done text), lowers the counter and posts the next tick one
     * second later while the counter is still 0 or more; the tick that takes it below 0 commits
     * and closes the popup instead. Example: after a start at 7, ticks leave 6, 5 down to 0, and
     * the eighth tick reaches -1 and calls dialogDissmiss.
     */
    private class CountDownController extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == COUNT_TIMER) {
                if (null != tv_confirm) {
                    if (tv_confirm.getText().toString().contains("确定")) {
                        tv_confirm.setText("确定");
                        counter--;
                        tv_confirm.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_item_select));
                        tv_confirm.setTextColor(mContext.getResources().getColor(R.color.white));
                    } else if (null != tv_confirm) {
                        tv_confirm.setText("完成");
                        counter--;
                    }
                }
                // Ticks are posted through the current mCountTimeHandler field, which holds the
                // handler created by the latest onMoreClicked.
                if (counter >= 0) {
                    Message message = mCountTimeHandler.obtainMessage(COUNT_TIMER);
                    mCountTimeHandler.sendMessageDelayed(message, DELAY_TIME);
                } else {
                    dialogDissmiss();
                }
            }
        }


    }
    /**
     * Anchors the popup window to the bottom centre at the full display width with wrap-content
     * height. It needs a built popup, since the dialog and its window are read without null
     * checks.
     */
    public void changeView(Activity activity) {

        WindowManager.LayoutParams params = naviPolicyDialog.getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        params.width = dm.widthPixels;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        naviPolicyDialog.getDialog().onWindowAttributesChanged(params);
    }
    /**
     * On a screen change, a showing popup is closed with its ticks stopped and rebuilt 500 ms
     * later on the activity's main looper, so onMoreClicked inflates the layout for the new
     * orientation. The rebuild reads stored settings, so route toggles not yet confirmed are lost
     * while voice and orientation taps, already stored, survive. An open more-settings dialog is
     * only closed.
     */
    public void onScreenChanged(final Activity activity) {
        if (null != naviPolicyDialog && naviPolicyDialog.isShowing()) {
            if (null != mCountTimeHandler) {
                mCountTimeHandler.removeMessages(COUNT_TIMER);
            }
            naviPolicyDialog.dismiss();
            naviPolicyDialog = null;
            Handler handler = new Handler(activity.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onMoreClicked();
                }
            }, 500);
        }
        if (null != naviSettingPolicyDialog && naviSettingPolicyDialog.isShowing()) {
            naviSettingPolicyDialog.dismiss();
            naviSettingPolicyDialog = null;
        }
    }

    public void onMapClick() {
    }
}
