/*
 * Keeps a highway exit marker and a top-right exit label in step with navigation guidance. Each
 * QHGuideInfo passed to onGuideChanged either clears both, or, for interchange and junction
 * guidance, updates the label when the crossing is under 5000 away and replaces the marker when
 * the exit coordinate changes. The last accepted guidance is held in guideInfo so the next call
 * can compare coordinates, and onBeginLayout replays it after a layout pass. The label is created
 * lazily on first display and inserted below the guidance panel in drawing order. After each label
 * update, the lane info controller is asked to redraw.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.content.res.Configuration;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.manager.ViewControllerManager;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

public class NaviOutletViewController extends ViewController<RelativeLayout> {

    
    /**
     * Last guidance accepted by onGuideChanged; the next call compares its exit coordinate against
     * this one to decide whether the marker must move, and onBeginLayout replays it.
     */
    private QHGuideInfo guideInfo;
    
    private Marker outletMarker;        //绘制到地图上的marker
    
    private TextView exitView;          //导航过程中右上角的显示出口信息的view
    
    /**
     * Read only when the label is first created, so calling setOrientation afterwards does not
     * move a label that already exists.
     */
    private int orientation;        //横竖屏标记
    
    /**
     * Added to the portrait top margin so the label sits below the guidance bar.
     */
    private int guidePanelHeight;        //导航条高度
    
    private View ll_exitView;

    @Override
    protected void onAttachObj() {
    }

    @Override
    protected void onDetachObj() {
    }

    @Override
    protected void onBeginLayout() {
        //记下导航条的高度，竖屏时用于计算出口view距离顶部的高度
        guidePanelHeight = mainView.getResources().getDimensionPixelSize(R.dimen.guide_info_height);
        // Forgets any earlier label so that the next display builds a fresh one, with margins for
        // the current orientation.
        exitView = null; //初始化为空
        // Replays the stored guidance; with none stored, this clears the marker and label.
        onGuideChanged(guideInfo);
    }

    @Override
    protected void onEndLayout() {
    }
    
    
    /**
     * 收到QHGuideInfo后，在地图上标记高速出入口
     * @param guideInfo    QHGuideInfo的对象，包含了高速出入口数据
     */
    public void onGuideChanged(QHGuideInfo guideInfo) {
        //为空时，异常处理
        if (guideInfo == null) {
            // The stored guideInfo is left as it was, so the next non-null guidance is compared
            // with the last one that was accepted.
            removeOutlet();
            return;
        }
        LogUtils.d("naviOutLet","received");
        //如果是出入口类型，在地图上标记出入口地点，否则移除
        if(guideInfo.getGuideType() == QHNavi.kGuideIC || guideInfo.getGuideType() == QHNavi.kGuideJCT){
            LatLng exitCoord = guideInfo.getExitCoord();
            // The label is only refreshed within 5000; for example, crossDist 1600 gives unit "km"
            // and 800 gives "m". Beyond 5000 the label keeps its previous text while the marker
            // logic below still runs.
            if(guideInfo.getCrossDist() < 5000){
                //将距离转换成我们需要的字符
                String distStr = MapUtil.getDistInstrNumOnly(guideInfo.getCrossDist());
                
                //同上，转换距离单位
                String unitText = guideInfo.getCrossDist() < 1000 ? "m" : "km";
                
                String crossName = guideInfo.getSignPostText();
                if(TextUtils.isEmpty(crossName) ){
                    // An empty sign-post text leaves before the marker step and before this
                    // guidance is stored, so neither the marker nor guideInfo changes for this
                    // update.
                    return ;
                }else{
                    crossName = splitExitName(crossName);
                }
                String n1 = guideInfo.getExitName();
                LogUtils.d("fragmentnaviOutLet" + String.format("display dist:%s unit:%s crossName:%s point:%s n1:%s",distStr,unitText,crossName,String.valueOf(exitCoord),n1));
                displayExitView(distStr, unitText, crossName);
            }
            
            //只有经纬度和上一个有变化时，或者从无到有这个时机，更新界面
            if(this.guideInfo == null || !isLatLngEqual(this.guideInfo.getExitCoord(), exitCoord) || outletMarker == null ){
                LogUtils.d("naviOutLet"," isLatLngEqual ");
                //如果此次的导航信息的立交中心点，与上次不一致，则更新地图上点的位置
                if(exitCoord != null){
                    //把上一个更新的地点从地图上移除
                    if (outletMarker != null) {
                        // The old marker is removed first so that only one exists at a time; a
                        // null exitCoord skips this block and leaves any existing marker in place.
                        outletMarker.remove();
                        outletMarker = null;
                    }
                    
                    //更新到最新的要显示的出入口的地点上
                    outletMarker = new Marker();
                    outletMarker.setPosition(exitCoord);
                    outletMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.navi_outlet_marker));
                }
            }
        } else {
            // Any guide type other than interchange or junction clears both the label and the
            // marker.
            removeOutlet();
        }
        //根据新消息刷新立交信息
        this.guideInfo = guideInfo;
    }
    
    /**
     * 将路名上下是两条路，通过'/'连接的，通过'/'分割，并用'|'连接
     * 
     * @param roadName
     * @return  String
     */
    public static String splitExitName(String roadName){
        if(TextUtils.isEmpty(roadName)){
            return "";
        }
        //不包含'/'的路名都是只有一条路，直接返回
        if(!roadName.contains("/")){
            return roadName;
        }
        String[] names = TextUtils.split(roadName, "/");
        if(names.length == 0){
            return "";
        }else if(names.length == 2){
            // Only exactly two parts are joined: "A/B" becomes "A | B", while "A/B/C" splits into
            // three parts and is returned unchanged with its slashes.
            roadName = names[0] + " | " + names[1];
        }
        return roadName;
    }
    
    /**
     * 判断两个经纬度点{@link LatLng}是否相等
     * 
     * @param point1
     * @param point2
     * @return  true,相等,false,不相等
     */
    private boolean isLatLngEqual(LatLng point1 , LatLng point2){
        boolean isEqual = false;
        if(point1 == null || point2 == null){
            return isEqual;
        }
        // Exact double comparison, so any difference in the coordinates counts as a new point and
        // the marker is recreated.
        if(point1.latitude == point2.latitude && point1.longitude == point2.longitude){
            isEqual = true;
        }
        return isEqual;
    }
    
    
    /**
     * Creates the label on the first call, sets its text only when the crossing name differs from
     * what is shown, and then asks the lane info controller to redraw.
     */
    private void displayExitView(String distStr, String unitText, String crossName){
        //如果右上角的view没有被创建，则先创建。
        if (exitView == null) {
            exitView = getExitView();
            //设置view的位置是地图的右上角
            RelativeLayout.LayoutParams mapLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mapLayoutParams.rightMargin = DisplayUtils.toPixel(10f);
            mapLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏不需要导航条
                mapLayoutParams.topMargin = DisplayUtils.toPixel(10f);
            } else {
                // Portrait places the label 36 plus guidePanelHeight from the top so it clears the
                // guidance bar; landscape uses 10 because there is no bar.
                mapLayoutParams.topMargin = DisplayUtils.toPixel(36f) + guidePanelHeight;
            }
            
            View view = mainView.findViewById(R.id.relative_guideinfoview);
            // Inserting at the panel's index places the label just before it among the children,
            // so the panel draws over it; if the panel is not found (index -1), the label is
            // appended last and draws on top.
            int index = mainView.indexOfChild(view);
            if (index != -1) {
                mainView.addView(exitView, index, mapLayoutParams);
            } else {
                mainView.addView(exitView, mapLayoutParams);
            }
        }
        // Once the label is hidden here, a later non-empty name updates its text, but visibility
        // comes back only through show().
        if(TextUtils.isEmpty(crossName)){//crossName为空时隐藏
            exitView.setVisibility(View.GONE);
        } else if(!TextUtils.equals(exitView.getText(), crossName)){
            //给右上角的view设置要显示的立交信息
            SpannableString msp = MapUtil.buildSpanableOneParams(crossName, Color.WHITE, 18);
            exitView.setText(msp);
        }
        reshowWholeLaneInfo();
    }
    
    /**
     * 清除右上角的出口view和绘制在地图上的Marker
     */
    public void removeOutlet() {
        // mainView is checked because this may run before layout; dropping the reference makes the
        // next display recreate and reposition the label.
        if (exitView != null && mainView != null) {
            mainView.removeView(exitView);
            exitView = null;
        }
        if (outletMarker != null) {
            outletMarker.remove();
            outletMarker = null;
        }
    }
    
    /**
     * Shows the label with fixed sample values, exercising creation and placement without any
     * guidance data.
     */
    public void testDisplayExitView(){//测试用
        displayExitView("1.6", "km", "条条马路通罗马");
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
    

    
    /**
     * 返回一个显示在右上角的view 
     * 
     * @return  
     */
    private TextView getExitView(){
        // The label gets its white text, vertical centring, background and id here; the caller
        // sets its position when it adds the label.
        TextView view = new TextView(mainView.getContext());
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBackgroundResource(R.drawable.navi_exit_2);
        view.setId(R.id.navi_chukou);
        return view;
    }
    
    /**
     * 移除地图上的Marker
     */
    public void release() {

        // Unlike removeOutlet, this clears only the marker and leaves the label in mainView.
        if (outletMarker != null) {
            outletMarker.remove();
            outletMarker = null;
        }
    }
    
    public void onMapClick(){
        // A map click delegates to the inherited hide().
        hide();
    }
    @Override
    public void show() {
        // Only acts when the label exists and is not shown; otherwise super.show() is skipped as
        // well.
        if(exitView != null && !exitView.isShown()){
            exitView.setVisibility(View.VISIBLE);
            super.show();
        }
    }
    @Override
    public void gone() {
        // super.gone() runs only when a label exists.
        if(exitView != null){
            exitView.setVisibility(View.GONE);
            super.gone();
        }
    }
    
    public void reshowWholeLaneInfo(){
        // Looks up the lane controller by class name; the Throwable catch means a missing
        // controller or a failed cast only prints a stack trace instead of breaking the guidance
        // update.
        try {
            LaneInfoController laneController = (LaneInfoController) ViewControllerManager.getInstance().getViewController(LaneInfoController.class.getName());
            if(laneController != null){
                laneController.reShowWholeLaneInfo();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
}
