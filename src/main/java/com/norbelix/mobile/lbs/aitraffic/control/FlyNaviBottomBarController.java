/*
 * Binds a navigation bottom bar's views, keeps its right-hand label in step with the navigation
 * state that NaviManager reports, and opens NavigationFragment when that label is tapped. Views
 * are looked up in onBeginLayout or reinit. onAttachObj registers the controller as a
 * GenNaviListener so that onNaviStarted and onNaviChanged can reach updateText, and onDetachObj
 * removes it. The icon-visibility, middle-description, middle-state and 3D fields are only stored
 * and returned here, and no view reads them.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.fragment.NavigationFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.control.ViewController;

public class FlyNaviBottomBarController extends ViewController<LinearLayout> implements View.OnClickListener, NaviManager.GenNaviListener{
    private final String Tag = FlyNaviBottomBarController.class.getSimpleName();
    public View bottom_bar_middle_container;
    public View bottomBar;
    protected View divider3;
    public View rightview;
    private String descMiddle;
    protected int middleStateButton;
    protected boolean visible;
    private boolean isNavigate3D;

    public boolean getIconVisible() {
        return visible;
    }

    public void setIconVisible(boolean isVisible) {
        visible = isVisible;
    }

    @Override
    protected void onBeginLayout() {
        // Without a main view there is nothing to look up, so every view field keeps its previous
        // value.
        if (mainView == null) {
            return;
        }
        bottomBar = mainView.findViewById(R.id.bottombar);

        rightview = mainView.findViewById(R.id.tv_bottom_bar_right);
        // The right label is made visible each time the layout is bound. Both it and the middle
        // container send their clicks to this controller's onClick.
        rightview.setVisibility(View.VISIBLE);

        rightview.setOnClickListener(this);
        bottom_bar_middle_container = mainView.findViewById(R.id.bottom_bar_middle_container);
        bottom_bar_middle_container.setOnClickListener(this);
        divider3 = mainView.findViewById(R.id.bottombardivider3);
    }

    @Override
    protected void onEndLayout() {

    }

    @Override
    protected void onAttachObj() {
        NaviManager.getInstance().registerObserver(
                NaviManager.GenNaviListener.class.getName(), this);
    }

    @Override
    protected void onDetachObj() {
        NaviManager.getInstance().unregisterObserver(
                NaviManager.GenNaviListener.class.getName(), this);
    }

    /**
     * Rebinds to another layout by repeating the lookups of onBeginLayout without its null check,
     * so a null view fails at the first findViewById.
     */
    public void reinit(LinearLayout view) {
        mainView = view;
        bottomBar = view.findViewById(R.id.bottombar);

        rightview = view.findViewById(R.id.tv_bottom_bar_right);
        rightview.setVisibility(View.VISIBLE);
        rightview.setOnClickListener(this);

        bottom_bar_middle_container = view.findViewById(R.id.bottom_bar_middle_container);
        bottom_bar_middle_container.setOnClickListener(this);
        divider3 = view.findViewById(R.id.bottombardivider3);
    }

    @Override
    public void onClick(View v) {
        // Only the right label reacts. A tap on the middle container also reaches this switch but
        // falls to default and does nothing.
        switch (v.getId()) {

            case R.id.tv_bottom_bar_right:
                // Any exception from the jump is printed and swallowed, so a failed click leaves
                // the bar unchanged.
                try {
                    NavigationFragment.jump(mHostFragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestChanged() {

    }

    @Override
    public void onNaviStopped() {

    }

    @Override
    public void onNaviStarted(NaviState state, boolean isSceneType) {
        updateText(state);
    }

    @Override
    public void onNaviChanged(NaviState navi_State) {
        updateText(navi_State);
    }

    private void updateText(NaviState navi_State){
        // States other than these two leave the current text in place, but the tag below is still
        // updated.
        if (navi_State == NaviState.state_LiteNavi) {
            ((TextView) rightview).setText("导航模式");
        } else if (navi_State == NaviState.state_ProfNavi) {
            ((TextView) rightview).setText("路况模式");
        }
        // The tag stores the latest state on the view itself, so code holding only the view can
        // read it back.
        rightview.setTag(navi_State);
    }

    @Override
    public void onRouteChange(int routeIndex) {

    }

    public String getDescMiddle() {
        return descMiddle;
    }

    public void setDescMiddle(String text) {
        this.descMiddle = text;
    }
    public int getStateButton() {
        return middleStateButton;
    }

    public void setStateButton(int stateButton) {
        this.middleStateButton = stateButton;
    }

    public void setIconHide() {
        visible = false;
    }

    public void setIconShow() {
        visible = true;
    }

    /**
     * A map tap only sets the visibility flag, and no view is redrawn here.
     */
    public void onMapClick() {
        setIconShow();
    }

    public boolean isNavigate3D(){
        return isNavigate3D;
    }
    public void setNavigate3D(boolean navigate){
        isNavigate3D = navigate;
    }
}
