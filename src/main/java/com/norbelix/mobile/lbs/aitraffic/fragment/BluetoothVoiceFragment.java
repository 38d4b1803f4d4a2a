/*
 * Lets the user choose whether navigation voice goes to the Bluetooth channel or to the phone, and
 * stores the choice in the MapAudioManager singleton. onCreateView inflates the page and sets up
 * the status bar. It marks one of two TextViews selected according to the manager's current
 * choice, then attaches click listeners that write the new choice and swap the selected state of
 * both views. The back view is routed through this fragment's onClick to Host.goback.
 */
package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.MapAudioManager;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.utils.ImmersionBar;

public class BluetoothVoiceFragment extends BaseFragment implements View.OnClickListener{

    public static final String Tag = "BluetoothVoiceFragment";
    private TextView tv_bluetooth_policy_detail, tv_bluetooth_policy_simple;

    /**
     * Opens this page through Host under the "MapPlugin" key with no arguments, because the page
     * reads its starting state from MapAudioManager and not from a bundle.
     */
    public static void jump(BaseFragment fragment) {
        Host.launch(fragment, "MapPlugin", BluetoothVoiceFragment.class.getName(), null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_bluetooth_voice_choose, null);
        rootView.findViewById(R.id.back).setOnClickListener(this);
        ((TextView)rootView.findViewById(R.id.tv_title)).setText("蓝牙声道选择");
        View vTint = rootView.findViewById(R.id.tint_view);
        // The tint view is handed to ImmersionBar for the title bar offset. The status bar colour
        // resource depends on the SDK level: transparent from Android M upward, and
        // status_bar_color_nomap before that.
        ImmersionBar.with(getActivity())
                .statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color_nomap)
                .statusBarDarkFont(true)
                .titleBarMarginTop(vTint)
                .barAlpha(0.5f)
                .init();

        tv_bluetooth_policy_detail = rootView.findViewById(R.id.tv_bluetooth_policy_detail);
        tv_bluetooth_policy_simple = rootView.findViewById(R.id.tv_bluetooth_policy_simple);

        // BLUETOOTHVOICE selects the detail view, and any other value selects the simple view, so
        // exactly one of the two starts selected. Only the selected state is set here; text
        // colours are first set when a view is tapped.
        if ( MapAudioManager.getInstance().getCuVoiceSelect() == MapAudioManager.VoiceSelect.BLUETOOTHVOICE ) {
            tv_bluetooth_policy_detail.setSelected(true);
            tv_bluetooth_policy_simple.setSelected(false);
        } else {
            tv_bluetooth_policy_detail.setSelected(false);
            tv_bluetooth_policy_simple.setSelected(true);
        }

        // Tapping the detail view stores BLUETOOTHVOICE and restyles both views: the tapped one
        // gets white text and the other gets check_green text. Both use the same selector
        // drawable, so the selected flag decides how each background is drawn.
        tv_bluetooth_policy_detail.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                tv_bluetooth_policy_detail.setSelected(true);
                MapAudioManager.getInstance().setVoiceSelect(MapAudioManager.VoiceSelect.BLUETOOTHVOICE);
                tv_bluetooth_policy_detail.setTextColor(mAttachActivity.getResources().getColor(R.color.white));
                tv_bluetooth_policy_detail.setBackground(mAttachActivity.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                // This check is always true, because the flag was set just above, so the other
                // view is deselected on every tap.
                if (tv_bluetooth_policy_detail.isSelected()) {
                    tv_bluetooth_policy_simple.setSelected(false);
                    tv_bluetooth_policy_simple.setBackground(mAttachActivity.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                    tv_bluetooth_policy_simple.setTextColor(mAttachActivity.getResources().getColor(R.color.check_green));
                }
            }
        });

        // Mirror of the detail listener: stores PHONEVOICE, gives the simple view white text, and
        // deselects the detail view with check_green text.
        tv_bluetooth_policy_simple.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                tv_bluetooth_policy_simple.setSelected(true);
                MapAudioManager.getInstance().setVoiceSelect(MapAudioManager.VoiceSelect.PHONEVOICE);
                tv_bluetooth_policy_simple.setTextColor(mAttachActivity.getResources().getColor(R.color.white));
                tv_bluetooth_policy_simple.setBackground(mAttachActivity.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                if (tv_bluetooth_policy_simple.isSelected()) {
                    tv_bluetooth_policy_detail.setSelected(false);
                    tv_bluetooth_policy_detail.setBackground(mAttachActivity.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                    tv_bluetooth_policy_detail.setTextColor(mAttachActivity.getResources().getColor(R.color.check_green));
                }
            }
        });

        return rootView;
    }


    @Override
    public void onClick(View v) {
        // Only the back view registers this fragment as its click listener; the two choice views
        // use their own anonymous listeners.
        if(v.getId() == R.id.back){
            Host.goback(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getPageTag() {
        return "btvoice";
    }
}
