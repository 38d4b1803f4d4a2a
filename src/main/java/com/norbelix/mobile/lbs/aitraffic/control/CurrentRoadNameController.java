/*
 * Shows the name of the road currently being driven as a hint bar while navigation is running. It
 * subscribes to NaviManager in onBeginLayout and unsubscribes in onEndLayout, so guide updates
 * arrive only while the layout is active. Every guide update goes through showCurRoadName, which
 * shows or hides the bar and styles it for the current day or night theme. setContext must be
 * called before layout, because setRoadNameParams and showCurRoadName both read resources through
 * mContext.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

public class CurrentRoadNameController extends ViewController<RelativeLayout> implements IQNaviListener {

    private final String Tag = "CurrRoadName";
    /**
     * Supplied from outside through setContext rather than taken from the host, and used for
     * configuration and resource lookups.
     */
    Context mContext;
    RelativeLayout rl_cur_road_hint;
    TextView tv_cur_road_name;

    public void setContext(Context context) {
        mContext = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void showCurRoadName(QHGuideInfo qhGuideInfo) {
        // A null update leaves the bar exactly as it was.
        if (qhGuideInfo == null) {
            return;
        }
        try {
            // An empty road name hides the bar but still goes through the text, padding and theme
            // updates below, so the hidden view stays current.
            if (TextUtils.isEmpty(qhGuideInfo.getCurRoadName())) {
                rl_cur_road_hint.setVisibility(View.GONE);
            } else {
                rl_cur_road_hint.setVisibility(View.VISIBLE);
            }
            // Padding and background are set again on every update, because setBackground with a
            // 9-patch or shape drawable can replace the padding set earlier.
            tv_cur_road_name.setText(qhGuideInfo.getCurRoadName());
            tv_cur_road_name.setPadding(DisplayUtils.dp2px(15), DisplayUtils.dp2px(7), DisplayUtils.dp2px(15), DisplayUtils.dp2px(7));
            // mThemeDark comes from ViewController, so the colours follow the most recent light
            // change without this class tracking the theme.
            if (this.mThemeDark) {
                tv_cur_road_name.setBackground(mContext.getResources().getDrawable(R.drawable.ic_cur_road_name_dark));
                tv_cur_road_name.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                tv_cur_road_name.setBackground(mContext.getResources().getDrawable(R.drawable.ic_cur_road_name_day));
                tv_cur_road_name.setTextColor(mContext.getResources().getColor(R.color.card_text_333));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGuideInfoChanged(QHGuideInfo qhGuideInfo) {
        showCurRoadName(qhGuideInfo);
    }

    /**
     * Builds new layout params on each call, full width and aligned to the parent's bottom, so
     * earlier rules are never carried over.
     */
    private void setRoadNameParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = DisplayUtils.toPixel(66.0F);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // In landscape the hint sits to the right of the guide info view, with a 10 dp bottom
        // margin instead of 66 dp.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.bottomMargin = DisplayUtils.toPixel(10.0F);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.relative_guideinfoview);
        }
        rl_cur_road_hint.setLayoutParams(params);
    }

    @Override
    protected void onBeginLayout() {
        rl_cur_road_hint = (RelativeLayout) mainView.findViewById(R.id.rl_cur_road_hint);
        tv_cur_road_name = (TextView) mainView.findViewById(R.id.tv_cur_road_name);
        setRoadNameParams();
        // Registration happens only after the views are found, so guide callbacks never see null
        // view fields.
        NaviManager.getInstance().registerObserver(IQNaviListener.class.getName(), this);
    }

    @Override
    protected void onEndLayout() {
        NaviManager.getInstance().unregisterObserver(IQNaviListener.class.getName(), this);
    }

    @Override
    public void onNaviLocationChanged(QHNaviLocation qhNaviLocation) {

    }

    @Override
    public void onWayPoint(int i) {

    }

    @Override
    public void onArrivedDest(float v) {

    }

    @Override
    public void onYawed() {

    }

    @Override
    public void onOptionalRouteYawed(String s) {

    }

    @Override
    public void onSwitchOptionalRoute(String s) {

    }

    @Override
    public boolean onPlayText(String s, int i, int i1) {
        return false;
    }

    @Override
    public void onAvoidJamAuto(int i) {

    }

    @Override
    public void onRangeSpeedLimit(int i, int i1, int i2, int i3, double v, double v1) {

    }
}
