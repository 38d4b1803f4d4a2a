/*
 * A full-screen summary shown when navigation ends. The constructor inflates the layout, wires the
 * back and feedback buttons, fills distance, time and speed from the history route, and fills the
 * start and end names from NaviManager. The back button and a cancel both notify the
 * OnBackListener. Any Throwable while the views are being filled is logged and dismisses the
 * dialog. getCalories is a separate estimate that nothing else in this class calls.
 */
package com.norbelix.mobile.lbs.aitraffic.base.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.control.FullScreenDialog;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.IOUtils;

public class NaviEndDialog extends FullScreenDialog {

    String Tag = "NaviEndDialog";
    private Activity mContext;
    private TextView tv_start;
    /**
     * Set to true after a feedback click finishes without an exception, in either branch. It stays
     * false if the click throws.
     */
    public boolean isReportClick = false;

    public interface OnBackListener {
        public void onBack();
    }

    private OnBackListener onBackListener;

    public OnBackListener getOnBackListener() {
        return onBackListener;
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }


    public NaviEndDialog(Activity context, QHNavi.QHistoryRoute mQhistoryRoute) {
        super(context);
        IOUtils.log(Tag, "NaviEndDialog construct ......");
        this.mContext = context;

        // This is fixed to car mode, so the max-speed branch below always runs whenever a route is
        // given.
        int YawTravelMode = QHNavi.kTravelByCar;
        // The first color is used for the stat numbers and the second for their unit labels.
        int blueColor = ContextCompat.getColor(mContext, R.color.fontblackcolor);
        int greyColor = ContextCompat.getColor(mContext, R.color.grey_text);
        setContentView(R.layout.dialog_navi_end);
        findViewById(R.id.navi_end_back2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackListener != null)
                    onBackListener.onBack();
                // dismiss does not fire the cancel listener, so the back listener runs once per
                // tap.
                dismiss();
            }
        });

        findViewById(R.id.navi_end_feed_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // On the special device, the feedback page opens through a VIEW intent.
                    // Otherwise the dialog is only dismissed.
                    if (MapUtil.isSpecialCoolPad()) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        Uri uri = Uri.parse("https://feedback.example/placeAndOpinion.html#opinion");
                        intent.setData(uri);
                        mContext.startActivity(intent);
                    } else {

                        dismiss();
                        Activity activity = mContext;

                    }
                    isReportClick = true;
                } catch (Exception e) {
                    // An exception, for example when no activity can handle the intent, dismisses
                    // the dialog and leaves isReportClick false.
                    dismiss();
                    e.printStackTrace();
                }
            }
        });

        // Cancelling by the back key or an outside touch also reaches the back listener, just as
        // the back button does.
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onBackListener != null)
                    onBackListener.onBack();
            }
        });


        try {
            //行驶距离
            TextView mileage = (TextView) findViewById(R.id.tv_total_dist);
            // With a null route, the stat views keep their layout defaults, but the start and end
            // names are still filled.
            if (mQhistoryRoute == null) {
                IOUtils.log(Tag, " ****** history route NULL ******");
            } else {
                // Time is shown as totalTime / 60 with a floor of 1 (45 → 1, 150 → 2). The average
                // and max speeds are truncated to int.
                int pass_dist = mQhistoryRoute.totalDist;
                // The unit depends on the raw distance: 800 gives "m" and 1500 gives "km". The
                // number itself comes from MapUtil.getDistInstrNumOnly.
                String mileage_unit = String.format(" 里程(%s)", pass_dist < 1000 ? "m" : "km");
                String mileage_num = MapUtil.getDistInstrNumOnly(pass_dist);
                mileage.setText(MapUtil.buildSpanable(mileage_num + "\n", mileage_unit, blueColor, greyColor, 35, 13));

                //行驶时间
                int timeUnit = mQhistoryRoute.totalTime;
                ((TextView) findViewById(R.id.navi_end_info1)).setText(MapUtil.buildSpanable(String.valueOf(Math.max(timeUnit / 60, 1)) + "\n", "用时(min)", blueColor, greyColor, 25, 12));
                ((TextView) findViewById(R.id.navi_end_info2)).setText(MapUtil.buildSpanable(String.valueOf((int) mQhistoryRoute.avgSpeed) + "\n", "平均(km/h)", blueColor, greyColor, 25, 12));
                TextView tv_max_speed = (TextView) findViewById(R.id.navi_end_info3);
                ImageView iv_icon = (ImageView) findViewById(R.id.navi_end_icon);
                if (YawTravelMode == QHNavi.kTravelByCar) {
                    tv_max_speed.setText(MapUtil.buildSpanable(String.valueOf((int) mQhistoryRoute.maxSpeed) + "\n", "最高(km/h)", blueColor, greyColor, 25, 12));
                    iv_icon.setImageResource(R.drawable.navi_end_drive_new);
                }
            }


            tv_start = (TextView) findViewById(R.id.tv_start);
            SearchResult.PoiInfo startInfo = NaviManager.getInstance().getOrigin();
            // When there is no origin, a fixed fallback label replaces the name.
            SpannableString ss_start = MapUtil.buildSpanable("起：", startInfo != null ? startInfo.name : "我的位置", mContext.getResources().getColor(R.color.default_map_color), 0xFF999999, 13, 13);
            tv_start.setText(ss_start);


            TextView tv_end = (TextView) findViewById(R.id.tv_end);
            SearchResult.PoiInfo endInfo = NaviManager.getInstance().getDestination();

            SpannableString ss_end = MapUtil.buildSpanable("终：", endInfo != null ? endInfo.name : "目的地", 0xFFF44141, 0xFF999999, 13, 13);
            // This guards against buildSpanable returning null or an empty span, and shows a
            // failure message instead.
            if (ss_end == null || TextUtils.isEmpty(ss_end.toString())) {
                tv_end.setText("获取地理位置信息失败");
            } else {
                tv_end.setText(ss_end);
            }

        } catch (Throwable e) {
            // Any Throwable, such as a missing view, ends here and closes the dialog.
            IOUtils.log(Tag, "naviend dialog ** ERROR ** : " + e.getMessage());
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * time is turned into minutes (time / 60, at least 1), and speed is divided by that count
     * before it is banded. A band rate (2.7 up to 50, 3.0, 3.3, 4.2, or 7.9 above 90) is then
     * multiplied by the minutes. Example: speed 3000, time 1800 gives 30 minutes and speed 100, so
     * the result is 7.9 × 30 = 237.
     */
    public float getCalories(int speed, int time) {
        time = Math.max(time / 60, 1);
        speed = speed / time;
        float calories;
        if (speed <= 50) {
            calories = 2.7f;
        } else if (speed > 50 && speed <= 60) {
            calories = 3.0f;
        } else if (speed > 60 && speed <= 75) {
            calories = 3.3f;
        } else if (speed > 75 && speed <= 90) {
            calories = 4.2f;
        } else {
            calories = 7.9f;
        }
        return calories * time;
    }
}
