/*
 * Shows the next road sign or camera reported by navigation, either as a panel with the sign's
 * icon and distance or as map markers. The three NaviManager observers registered in onBeginLayout
 * fill signInfo, from guide info or no-route warnings, and the range speed-limit fields. Each
 * update goes through updateElectricEyeInfo. In state_ProfNavi it hides the panel and places
 * markers; in any other state it hides the markers and shows the panel. There are two lazily
 * created markers, one for the sign and one for a range speed limit, and both are pushed to the
 * map with addOrUpdateOverlay whenever they change.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.IQNoRouteListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.navi.QHSignInfo;
import com.norbelix.mobile.lbs.navi.QHTrafficInstruction;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.SpatialDistance;

public class ElectricEyeViewController extends ViewController<RelativeLayout> {
    /**
     * Used only as the log tag for IOUtils.log.
     */
    String Tag = "ElectricEyeController";

    private ImageView eyeView;
    private TextView distTv;

    /**
     * Created on first use and then reused. Hiding a marker makes it invisible rather than
     * dropping it.
     */
    private Marker mEEyeMarkerCommon = null;
    private Marker mEEyeMarkerRange = null;

    /**
     * The latest sign to show. Null means there is none, which hides both the panel and the sign
     * marker.
     */
    private QHSignInfo signInfo;

    /**
     * These hold the values from the last onRangeSpeedLimit callback. They are kept outside
     * state_ProfNavi too, so a later update can place the marker from them.
     */
    private int rangeLimitSugSpd = 0;
    private int rangeLimitRestDist = 0;
    private int rangeLimitMaxSpd = 0;
    private int rangeLimitDrivedSpd = 0;
    private double rangeLimitLng;
    private double rangeLimitLat;

    @Override
    protected void onBeginLayout() {
        // mainView is used here without a null check, so it must already be inflated.
        eyeView = (ImageView) mainView.findViewById(R.id.camera);
        distTv = (TextView) mainView.findViewById(R.id.signal_dist);

        NaviManager mgr = NaviManager.getInstance();
        // Each observer is keyed by its interface's class name, and onEndLayout must unregister it
        // with the same key.
        mgr.registerObserver(IQNaviListener.class.getName(), mNaviListener);
        mgr.registerObserver(NaviManager.GenNaviListener.class.getName(), mGenNavListner);
        mgr.registerObserver(IQNoRouteListener.class.getName(), mNoRouteListener);
    }

    IQNoRouteListener mNoRouteListener = new IQNoRouteListener() {
        @Override
        public void onNoRouteTrafficInfo(QHTrafficInstruction[] qhTrafInsts) {

        }

        @Override
        public void onNoRouteWarnInfo(QHSignInfo qhInfoCurDis, QHSignInfo qhInfoLastDis) {

            // A warning with signDist 0 counts as no warning. signInfo becomes null and the panel
            // is hidden on the update below.
            if (qhInfoCurDis != null) {
                if (qhInfoCurDis.signDist != 0) {
                    signInfo = qhInfoCurDis;
                } else {

                    signInfo = null;
                }
            } else {
                signInfo = null;
            }

            updateElectricEyeInfo();
        }
    };

    IQNaviListener mNaviListener = new IQNaviListener() {

        @Override
        public void onArrivedDest(float v) {

        }

        @Override
        public boolean onPlayText(String text, int level, int circle) {
            return false;
        }

        @Override
        public void onNaviLocationChanged(QHNaviLocation qhNaviLocation) {

        }

        @Override
        public void onGuideInfoChanged(QHGuideInfo qhGuideInfo) {

            // A null view or null guide info leaves the previous signInfo in place. If
            // getElectricEye() returns null, the sign is cleared.
            if (mainView == null) {
                return;
            }

            if (qhGuideInfo == null) {
                return;
            }

            signInfo = qhGuideInfo.getElectricEye();
            updateElectricEyeInfo();
        }

        @Override
        public void onOptionalRouteYawed(String s) {

        }

        @Override
        public void onWayPoint(int i) {

        }

        @Override
        public void onAvoidJamAuto(int isAuto) {

        }

        @Override
        public void onSwitchOptionalRoute(String s) {

        }

        @Override
        public void onRangeSpeedLimit(int restDis, int drivedSpd, int maxSpd, int sugSpd, double sugSpdHerf, double sugSpdHerl) {
            rangeLimitSugSpd = sugSpd;
            rangeLimitDrivedSpd = drivedSpd;
            rangeLimitRestDist = restDis;
            rangeLimitMaxSpd = maxSpd;
            // sugSpdHerl is stored as the latitude and sugSpdHerf as the longitude of the range
            // marker.
            rangeLimitLat = sugSpdHerl;
            rangeLimitLng = sugSpdHerf;

            // The range marker is drawn only in state_ProfNavi. In other states it is hidden, but
            // the values above stay stored.
            if (NaviManager.getInstance().getNaviState() == NaviState.state_ProfNavi) {
                updateRangeLimitMarker();
            } else {
                disappearRangeLimitMarker();
            }
        }

        @Override
        public void onYawed() {

            // A yaw hides only the sign marker; the range marker stays until its own next update.
            disappearEyeMarker();
        }
    };


    NaviManager.GenNaviListener mGenNavListner = new NaviManager.GenNaviListener() {

        @Override
        public void onNaviStarted(NaviState state, boolean replayMode) {
            // Each of these events hides both markers but keeps signInfo and the range fields. The
            // next update then shows them again, because a hidden marker skips the distance check.
            disappearEyeMarker();
            disappearRangeLimitMarker();
        }

        @Override
        public void onNaviStopped() {
            disappearEyeMarker();
            disappearRangeLimitMarker();
        }


        @Override
        public void onDestChanged() {
            disappearEyeMarker();
            disappearRangeLimitMarker();
        }

        @Override
        public void onRouteChange(int type) {
            disappearEyeMarker();
            disappearRangeLimitMarker();
        }

        @Override
        public void onNaviChanged(NaviState state) {

        }

    };


    @Override
    protected void onEndLayout() {
        // Markers are hidden before the observers are removed, so none are left on the map after
        // the view ends.
        disappearEyeMarker();
        disappearRangeLimitMarker();

        NaviManager mgr = NaviManager.getInstance();
        mgr.unregisterObserver(IQNaviListener.class.getName(), mNaviListener);
        mgr.unregisterObserver(NaviManager.GenNaviListener.class.getName(), mGenNavListner);
        mgr.unregisterObserver(IQNoRouteListener.class.getName(), mNoRouteListener);
    }


    /**
     * Left empty, so this panel keeps the same resources in day and night themes.
     */
    @Override
    public void onLightChanged(boolean bNight) {
    }

    @Override
    public void onViewResume() {
        super.onViewResume();
        // Redraws from the stored signInfo and range fields when the view resumes.
        updateElectricEyeInfo();
    }

    private void updateElectricEyeInfo() {
        // The panel and the markers never show together: state_ProfNavi uses only the map markers,
        // and every other state uses only the panel.
        if (NaviManager.getInstance().getNaviState() == NaviState.state_ProfNavi) {
            disappearElectricEyePannel();
            updateElectricEyeMarker();
            updateRangeLimitMarker();

        } else {
            disappearEyeMarker();
            disappearRangeLimitMarker();
            updateElectricEyePannel();
        }
    }

    private void disappearElectricEyePannel() {
        if (mainView != null) {
            mainView.setVisibility(View.GONE);
        }
    }

    private void updateElectricEyePannel() {
        // A value of 0 means no image. It stays 0 for a null signInfo or type 0, and the panel is
        // then hidden.
        int imgRes = 0;

        if (signInfo != null) {
            switch (signInfo.signType) {
                case 23:
                    imgRes = R.drawable.sign_nochangelane;
                    break;

                case 0:
                    break;

                case 1:
                    // The speed-limit icon is looked up from the prefix and the numeric limit. A
                    // result of 0 hides the panel, the same as having no sign.
                    imgRes = MapUtil.getLocalResId("sign_speedlimit_", signInfo.speedLimit);

                    break;

                case 2:
                    imgRes = R.drawable.sign_trafficlight;
                    break;

                case 3:
                    imgRes = R.drawable.sign_weizhang;
                    break;

                case 4:
                    imgRes = R.drawable.sign_bus;
                    break;

                case 6:
                    // 学校警示
                    imgRes = R.drawable.kwarn_school;
                    break;

                case 7:
                    imgRes = R.drawable.kwarn_railway;

                    break;

                case 8:
                    imgRes = R.drawable.kwarn_mergeleft;

                    break;

                case 9:
                    imgRes = R.drawable.kwarn_mergeright;

                    break;

                case 10:
                    imgRes = R.drawable.kwarn_village;

                    break;

                case 11:
                    imgRes = R.drawable.kwarn_riskroad;

                    break;

                case 12:
                    imgRes = R.drawable.kwarn_accident;

                    break;

                case 15:
                    imgRes = R.drawable.sign_speedlimit_begin;

                    break;

                case 16:
                    imgRes = R.drawable.sign_speedlimit_end;

                    break;

                case 17:
                    imgRes = R.drawable.sign_emergencycyline;

                    break;

                case 36:
                    imgRes = R.drawable.sign_speedlimit;

                    break;

                case 37:
                    imgRes = R.drawable.sign_nopark;
                    break;
                case 38:
                    imgRes = R.drawable.sign_nowhistle;
                    break;
                case 39:
                    imgRes = R.drawable.sign_avoidped;
                    break;

                // Types without their own icon, for example 5 or 13, use the same icon as type 3.
                default:
                    imgRes = R.drawable.sign_weizhang;
                    break;
            }
        }

        final int finalImgRes = imgRes;
        // Image and visibility changes are posted to the view's queue. signInfo is read when the
        // runnable runs, so the text shows the distance current at that moment.
        mainView.post(new Runnable() {
            @Override
            public void run() {
                if (finalImgRes == 0) {
                    if (mainView != null) {
                        mainView.setVisibility(View.GONE);
                    }
                } else {
                    if (eyeView != null) {
                        eyeView.setImageResource(finalImgRes);
                    }
                    if (distTv != null) {
                        // A failure to set the distance text is only printed, and the panel is
                        // still made visible.
                        try {
                            distTv.setText("" + signInfo.signDist);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mainView != null) {
                        mainView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void updateElectricEyeMarker() {
        // A coordinate whose integer part is 0 counts as missing. For example, lat 0.7 casts to 0
        // and hides the marker.
        if (signInfo == null || (int) signInfo.lon == 0 || (int) signInfo.lat == 0) {
            disappearEyeMarker();
            return;
        }

        boolean isLatLngEqu = false;
        // If the marker is already visible and lies within 3 of the new position, as measured by
        // calLineDistance, nothing is redrawn. This also stops the animation from restarting on
        // small moves.
        if (mEEyeMarkerCommon != null && mEEyeMarkerCommon.isVisible()) {
            LatLng position = mEEyeMarkerCommon.getPosition();

            if (SpatialDistance.calLineDistance(position.latitude, position.longitude, signInfo.lat, signInfo.lon) < 3) {
                isLatLngEqu = true;
            }
        }

        if (isLatLngEqu) {
            return;
        }

        IOUtils.log(Tag, " updateElectricEyeMarker ");

        int imgRes = 0;
        Bitmap bmRes = null;
        if (signInfo != null) {
            switch (signInfo.signType) {
                case 23:
                    imgRes = R.drawable.eyemarker_nochangelane_right;

                    break;

                case 0:
                    break;

                case 1:
                    imgRes = MapUtil.getLocalResId("eyemarker_speedlimit_", signInfo.speedLimit);
                    break;

                case 2:
                    imgRes = R.drawable.eyemarker_trafficlight_right;

                    break;

                case 3:
                    imgRes = R.drawable.eyemarker_weizhang_right;

                    break;

                case 4:
                    imgRes = R.drawable.eyemarker_bus_right;

                    break;

                // The start and end of a speed limit get a composed icon: the limit sign drawn
                // onto the marker background. If composing returns null, the plain speed-limit
                // marker is used instead.
                case 15:
                    int imgSpeedLimitRes = MapUtil.getLocalResId("sign_speedlimit_", signInfo.speedLimit);
                    bmRes = fuseBitmap(R.drawable.eyemarker_speedlimit_begin, imgSpeedLimitRes);
                    if (bmRes == null) {
                        imgRes = R.drawable.eyemarker_speedlimit_right;
                    }
                    break;

                case 16:
                    int imgSpeedLimitResEnd = MapUtil.getLocalResId("sign_speedlimit_", signInfo.speedLimit);
                    bmRes = fuseBitmap(R.drawable.eyemarker_speedlimit_end, imgSpeedLimitResEnd);
                    if (bmRes == null) {
                        imgRes = R.drawable.eyemarker_speedlimit_right;
                    }
                    break;

                case 17:
                    imgRes = R.drawable.eyemarker_emergencyline_right;
                    break;

                case 36:
                    imgRes = R.drawable.eyemarker_speedlimit_right;

                    break;

                case 37:
                    imgRes = R.drawable.eyemarker_nopark_right;
                    break;
                case 38:
                    imgRes = R.drawable.eyemarker_nowhistle_right;
                    break;
                case 39:
                    imgRes = R.drawable.eyemarker_avoidped_right;
                    break;

                // Other types get no marker image, including the warning types 6 to 12 that the
                // panel does show, so the marker is hidden.
                default:

                    break;

            }
        }

        // Both markers use the same anchor and z-index 68.
        if (mEEyeMarkerCommon == null) {
            mEEyeMarkerCommon = new Marker();
            mEEyeMarkerCommon.setAnchor(0, 1);
            mEEyeMarkerCommon.setzIndex(68);
        }

        // When there is no image, the marker is only hidden; the map call below still passes it
        // on, so the hide takes effect.
        if (imgRes == 0 && bmRes == null) {
            mEEyeMarkerCommon.setVisible(false);
            IOUtils.log(Tag, " updateElectricEyeMarker ** NO IMAGE ** ");
        } else {
            mEEyeMarkerCommon.setVisible(true);
            mEEyeMarkerCommon.setPosition(signInfo.lat, signInfo.lon);
            // At most one of imgRes and bmRes is set on any path above, so the order of these
            // checks does not matter here.
            if (imgRes != 0) {
                mEEyeMarkerCommon.setIcon(BitmapDescriptorFactory.fromResource(imgRes));
            } else if (bmRes != null) {
                mEEyeMarkerCommon.setIcon(BitmapDescriptorFactory.fromBitmap(bmRes));
            }

            // Every redraw starts the marker animation with argument 800.
            mEEyeMarkerCommon.startMarkerAnimate(800);
        }
        BaseMapManger.getInstance().getMap().addOrUpdateOverlay(mEEyeMarkerCommon);
    }

    /**
     * Scales each axis by its own factor, with filtering on. For example, a 60x40 bitmap scaled to
     * 30x30 uses factors 0.5 and 0.75. bm must be non-null and have nonzero width and height.
     */
    Bitmap scaleMatrix(Bitmap bm, float newWidth, float newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        Matrix matrix = new Matrix();
        float scaleWidth = (newWidth / width);
        float scaleHeight = (newHeight / height);
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return resizeBmp;
    }

    /**
     * Builds a new ARGB_8888 bitmap the size of the background and draws the background into it.
     * It then draws the foreground, scaled to 30dp square, 20dp from the left and 44dp from the
     * top. Any exception is logged and returns null, and callers fall back to a plain resource
     * icon.
     */
    Bitmap fuseBitmap(int bgId, int fgId) {
        try {
            Bitmap bBackgrond = BitmapFactory.decodeResource(mHostFragment.getResources(), bgId);
            Bitmap bmLimit = BitmapFactory.decodeResource(mHostFragment.getResources(), fgId);
            float limitSize = DisplayUtils.dp2px(30);
            bmLimit = scaleMatrix(bmLimit, limitSize, limitSize);
            Bitmap bmp = Bitmap.createBitmap(bBackgrond.getWidth(), bBackgrond.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvasTemp = new Canvas(bmp);

            canvasTemp.drawBitmap(bBackgrond, 0, 0, null);
            canvasTemp.drawBitmap(bmLimit, DisplayUtils.dp2px(20), DisplayUtils.dp2px(44), null);

            return bmp;
        } catch (Exception e) {
            IOUtils.log(Tag, " ** fuseBitmap ** " + e.getMessage());
            return null;
        }
    }

    private void updateRangeLimitMarker() {
        // A remaining distance of 0 or less means no active range limit, so the marker is hidden.
        if (rangeLimitRestDist <= 0) {
            disappearRangeLimitMarker();
            return;
        }

        // The same 3-unit check as the sign marker, so small moves skip the redraw and animation.
        boolean isLatLngEqu = false;
        if (mEEyeMarkerRange != null && mEEyeMarkerRange.isVisible()) {
            LatLng position = mEEyeMarkerRange.getPosition();

            if (SpatialDistance.calLineDistance(position.latitude, position.longitude, rangeLimitLat, rangeLimitLng) < 3) {
                isLatLngEqu = true;
            }
        }

        if (isLatLngEqu) {
            return;
        }

        IOUtils.log(Tag, " updateRangedLimitMarker ");

        int imgRes = 0;
        Bitmap bmRes = null;
        // ** 范围限速 **
        try {
            // The limit drawn is rangeLimitMaxSpd, always on the end-of-limit background. An
            // exception here is ignored and leaves no image, which hides the marker.
            int imgSpeedLimitRes = MapUtil.getLocalResId("sign_speedlimit_", rangeLimitMaxSpd);
            bmRes = fuseBitmap(R.drawable.eyemarker_speedlimit_end, imgSpeedLimitRes);
            if (bmRes == null) {
                imgRes = R.drawable.eyemarker_speedlimit_right;
            }
        } catch (Exception e) {
        }

        if (mEEyeMarkerRange == null) {
            mEEyeMarkerRange = new Marker();
            mEEyeMarkerRange.setAnchor(0, 1);
            mEEyeMarkerRange.setzIndex(68);
        }

        if (imgRes == 0 && bmRes == null) {
            mEEyeMarkerRange.setVisible(false);
        } else {
            mEEyeMarkerRange.setVisible(true);
            mEEyeMarkerRange.setPosition(rangeLimitLat, rangeLimitLng);
            // Unlike the sign marker, a composed bitmap is tried before the resource id.
            if (bmRes != null) {
                mEEyeMarkerRange.setIcon(BitmapDescriptorFactory.fromBitmap(bmRes));
            } else if (imgRes != 0) {
                mEEyeMarkerRange.setIcon(BitmapDescriptorFactory.fromResource(imgRes));
            } else {
                mEEyeMarkerRange.setVisible(false);
            }
            mEEyeMarkerRange.startMarkerAnimate(800);
        }

        // Reached on every path past the early returns, so a hidden marker also reaches the map.
        BaseMapManger.getInstance().getMap().addOrUpdateOverlay(mEEyeMarkerRange);
    }

    /**
     * Hiding keeps the marker object for the next update to reuse; before the first marker exists,
     * nothing happens.
     */
    private void disappearEyeMarker() {
        if (mEEyeMarkerCommon != null) {
            mEEyeMarkerCommon.setVisible(false);
            BaseMapManger.getInstance().getMap().addOrUpdateOverlay(mEEyeMarkerCommon);
        }
    }

    private void disappearRangeLimitMarker() {
        if (mEEyeMarkerRange != null) {
            mEEyeMarkerRange.setVisible(false);
            BaseMapManger.getInstance().getMap().addOrUpdateOverlay(mEEyeMarkerRange);
        }
    }

}
