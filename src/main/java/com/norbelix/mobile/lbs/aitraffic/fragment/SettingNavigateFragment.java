/*
 * Shows the navigation settings page. A NaviSettingViewController builds and runs the settings
 * view inside the inflated layout, and this fragment adds status-bar styling, back navigation and
 * a hover refresh on each resume.
 */
package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.control.NaviSettingViewController;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.utils.ImmersionBar;

public class SettingNavigateFragment extends BaseFragment {


    public static final String Tag = "SettingNavigateFragment";
    NaviSettingViewController settingInfoViewController;

    /**
     * Launches through Host with an empty argument bundle, since this page reads no arguments.
     */
    public static void jump(BaseFragment fragment) {
        String fragmentTag = SettingNavigateFragment.class.getName();
        Bundle bd = new Bundle();
        Host.launch(fragment, "MapPlugin", fragmentTag, bd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_settting_navigate, null);
        // The controller is attached to the root view before createView builds the settings UI,
        // and its back callback returns through Host.
        settingInfoViewController = addViewController(NaviSettingViewController.class);
        settingInfoViewController.attachMainView(root);
        settingInfoViewController.createView();
        settingInfoViewController.setOnBackClickListener(new NaviSettingViewController.OnBackClickListener() {
            @Override
            public void onClicked() {
                Host.goback(SettingNavigateFragment.this);
            }
        });
        View titleTintView = root.findViewById(R.id.tint_view);

        // A failure while styling the status bar is printed and does not stop the view from being
        // returned.
        try {
            ImmersionBar.with(getActivity())
                    .statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                            R.color.transparent : R.color.status_bar_color_nomap)
                    .statusBarDarkFont(true)
                    .titleBarMarginTop(titleTintView)
                    .init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the controller rechecks its hover state; the null check covers a resume
        // before onCreateView has made the controller.
        if(settingInfoViewController != null){
            settingInfoViewController.checkHover();
        }
    }

    @Override
    public String getPageTag() {
        return "navisetup";
    }
}
