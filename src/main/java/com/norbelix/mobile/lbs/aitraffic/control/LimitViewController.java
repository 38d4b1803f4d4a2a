/*
 * Shows a city's traffic-restriction card and keeps it in step with the limit data held by
 * LimitNumberManager. Data arrives two ways: the manager pushes updates through onInfoUpdated once
 * onBeginLayout registers this observer (onEndLayout removes it), and onViewResume pulls the
 * latest result. Both paths store the data in limitsInfo and call updateLimitView, which hides the
 * card while there is no data and otherwise fills it with today's or tomorrow's entry. Tapping the
 * card opens a dialog listing every entry, and the dialog's callback opens the rules page and
 * records a stat event. onLightChanged uses the views that onBeginLayout looks up.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.fragment.BrowserFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.LimitNumberManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.utils.LimitsNumberUtils;
import com.norbelix.mobile.lbs.aitraffic.view.CustomLimitsDialog;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.utils.IOUtils;

public class LimitViewController extends ViewController<ViewGroup> implements LimitNumberManager.LimitInfoListener {

    public static final String TAG = "LimitViewController";
    Activity mActivity;
    TextView  tv_limits_text1;
    TextView  tv_limits_text2;
    TextView  tv_limits_text0;
    TextView  tv_limits_text3;
    View left_limits_number;
    /**
     * Pixel text size read from the layout in onBeginLayout, before any update changes it; the
     * two-number branch restores it after the single-value branch has shrunk the text to 9dip.
     */
    float tv_limits_text1_size;
    /**
     * Latest result, shared by updateLimitView and the click listener; null means no result yet,
     * so the card stays hidden and a tap shows a toast.
     */
    LimitsNumberUtils.LimitsNumberInfo limitsInfo;


    public LimitViewController() {
    }

    @Override
    public void onInfoUpdated(LimitsNumberUtils.LimitsNumberInfo limitsNumberInfo) {
        // A null update is stored as-is, and updateLimitView then hides the card.
        limitsInfo = limitsNumberInfo;
        updateLimitView();
    }

    @Override
    protected void onAttachObj() {
    }

    @Override
    protected void onDetachObj() {
    }

    @Override
    protected void onBeginLayout() {

        // Returning here also skips observer registration, so no pushed updates arrive for this
        // controller.
        if (mainView == null) return;
        IOUtils.log(TAG, "onBeginLayout");
        mActivity = mHostFragment.getActivity();
        setOnClickListener(mainView);

        left_limits_number = mainView.findViewById(R.id.left_limits_number);
        tv_limits_text0 = mainView.findViewById(R.id.tv_limits_text0);
        tv_limits_text1 = mainView.findViewById(R.id.tv_limits_fristnum);
        tv_limits_text1_size = tv_limits_text1.getTextSize();
        tv_limits_text2 = mainView.findViewById(R.id.tv_limits_secnum);
        tv_limits_text3 = mainView.findViewById(R.id.tv_limits_text3);
        // Stays hidden until updateLimitView gets non-null info.
        mainView.setVisibility(View.GONE);
        // The listener interface's class name is the key, and onEndLayout must pass the same key
        // to unregister.
        LimitNumberManager.getInstance().registerObserver(LimitNumberManager.LimitInfoListener.class.getName(), this);

    }

    @Override
    protected void onEndLayout() {
        LimitNumberManager.getInstance().unregisterObserver(LimitNumberManager.LimitInfoListener.class.getName(), this);
    }

    @Override
    public void onViewResume() {
        super.onViewResume();
        IOUtils.log(TAG, "onViewResume");
        // Pulls the manager's current result instead of waiting for the next push, so each resume
        // redraws from it.
        limitsInfo = LimitNumberManager.getInstance().getLimitsResult();
        updateLimitView();
    }

    @SuppressLint("UseSparseArrays")
    void updateLimitView() {
        // Any exception, such as listParam having fewer than two entries after 20:00, is logged
        // and swallowed, and the card keeps whatever it showed up to that point.
        try {
            IOUtils.log(TAG, "updateLimitView:" + limitsInfo);
            if (limitsInfo == null) {
                mainView.setVisibility(View.GONE);
                return;
            }
            mainView.setVisibility(View.VISIBLE);
            LimitsNumberUtils.LimitsNumberParam currentParam;
            boolean is_today = true;
            // From hour 20 through 23 tomorrow's entry listParam[1] is shown, and otherwise
            // today's listParam[0]; for example, hour 21 shows "明日" and hour 8 shows "今日".
            int hour = MapUtil.getHour();
            // 是否是今天（20点以后显示明日）
            is_today = (hour >= 20 && hour < 24) ? false : true;
            if (is_today) {
                currentParam = limitsInfo.listParam.get(0);
                tv_limits_text0.setText("今日");
            } else {
                currentParam = limitsInfo.listParam.get(1);
                tv_limits_text0.setText("明日");
            }

            IOUtils.log(TAG, "LimitView：" + limitsInfo.city + "->" + currentParam.key + " - " + currentParam.val);
            // val is comma-separated: "1,6" fills both boxes, "不限" hides both boxes and shows that
            // text alone, and any other single value such as "5" fills only the first box at 9dip.
            // Values beyond the second are ignored.
            String[] limits_nums = currentParam.val.split(",");
            if (limits_nums.length > 1) {
                tv_limits_text1.setText(limits_nums[0]);
                tv_limits_text1.setVisibility(View.VISIBLE);
                // Restores the original size because an earlier single-value update may have set
                // 9dip.
                tv_limits_text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_limits_text1_size);
                tv_limits_text2.setText(limits_nums[1]);
                tv_limits_text2.setVisibility(View.VISIBLE);
                tv_limits_text3.setText("限行");
            } else {
                if (limits_nums[0].equals("不限")) {
                    tv_limits_text3.setText(limits_nums[0]);
                    tv_limits_text1.setVisibility(View.GONE);
                    tv_limits_text2.setVisibility(View.GONE);
                } else {
                    tv_limits_text1.setText(limits_nums[0]);
                    tv_limits_text1.setVisibility(View.VISIBLE);
                    // A single value is drawn smaller, in dip units rather than the pixel size
                    // saved at layout time.
                    tv_limits_text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                    tv_limits_text2.setVisibility(View.GONE);
                    tv_limits_text3.setText("限行");
                }
            }

        } catch (Exception e) {
            IOUtils.log(TAG, e.toString());
            e.printStackTrace();
        }

    }


    private  void setOnClickListener(View view){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog needs both the info and its list; otherwise the user only gets a
                // toast.
                if(limitsInfo != null && limitsInfo.listParam != null) {
                    // 自定义对话框
                    final CustomLimitsDialog dialog = new CustomLimitsDialog(mActivity,new CustomLimitsDialog.OnCallback() {
                        @Override
                        public void onClick() {
                            // The callback runs later, and an update may have set limitsInfo to
                            // null since the dialog opened.
                            if (limitsInfo == null) {
                                return;
                            }
                            // Uses the url of the current limitsInfo, not necessarily the one the
                            // dialog was opened with.
                            BrowserFragment.jump(mHostFragment, mHostFragment.getFragmentTag(), limitsInfo.url,"限行规定");
                            // 点击限行规定统计
                            try {
                                // A failing stat call is caught so it cannot disturb the
                                // navigation already started.
                                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "limitnum_click");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.setData(limitsInfo.listParam);
                    dialog.show();
                } else {
                    Toast.makeText(mActivity, "还未返回限行结果", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onLightChanged(boolean darkMode) {
        super.onLightChanged(darkMode);
        if (darkMode) {
            // Only this view is null-checked; the text views are assumed to have been found in
            // onBeginLayout.
            if (left_limits_number != null) {
                left_limits_number.setBackground(mainView.getResources().getDrawable(R.drawable.limit_number_nor_night));
            }
            tv_limits_text0.setTextColor(mainView.getResources().getColor(R.color.electric_color_night));
            tv_limits_text1.setBackground(mainView.getResources().getDrawable(R.drawable.limit_num_hint_style_night));
            tv_limits_text2.setBackground(mainView.getResources().getDrawable(R.drawable.limit_num_hint_style_night));
            tv_limits_text3.setTextColor(mainView.getResources().getColor(R.color.electric_color_night));
        } else {
            if (left_limits_number != null) {
                left_limits_number.setBackground(mainView.getResources().getDrawable(R.drawable.limit_number_bg));
            }
            tv_limits_text1.setBackground(mainView.getResources().getDrawable(R.drawable.limit_num_hint_style));
            tv_limits_text2.setBackground(mainView.getResources().getDrawable(R.drawable.limit_num_hint_style));
            tv_limits_text0.setTextColor(mainView.getResources().getColor(R.color.electric_color));
            tv_limits_text3.setTextColor(mainView.getResources().getColor(R.color.electric_color));
        }
    }


}
