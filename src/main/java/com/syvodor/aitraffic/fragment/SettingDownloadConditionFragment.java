/*
 * Shows a page with two radio buttons that switch the download mode stored in SettingManager under
 * the "downloadtype" key. onCreateView reads the stored value to pre-check one button, then
 * attaches a listener that writes 0 or 1 back whenever the selection changes. The back button and
 * the back key both leave the page through Host.goback.
 */
package com.syvodor.aitraffic.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvodor.aitraffic.R;
import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.utils.ImmersionBar;

public class SettingDownloadConditionFragment extends BaseFragment implements View.OnClickListener{

    public static final String Tag = "SettingDownloadConditionFragment";

    /**
     * Opens this page through Host under the "MapPlugin" host name, with no arguments.
     */
    public static void jump(BaseFragment caller) {
        Host.launch(caller, "MapPlugin", SettingDownloadConditionFragment.class.getName(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup view =(ViewGroup) inflater.inflate(R.layout.fragment_settting_download_condition, null);

        View tintView = view.findViewById(R.id.tint_view);
        // From API 23 (M) up, the status bar is transparent with dark icons; older versions get a
        // solid colour resource instead. tintView is pushed down so the title bar clears the
        // status bar.
        ImmersionBar.with(this).statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color_nomap).statusBarDarkFont(true).titleBarMarginTop(tintView).init();

        view.findViewById(R.id.back).setOnClickListener(this);

        ((TextView)view.findViewById(R.id.tv_title)).setText("下载设置");
        RadioGroup rgDownload = (RadioGroup) view.findViewById(R.id.rg_download_type);
        // 0: download over Wi-Fi only, 1: download over any network
        int downloadType = SettingManager.getInstance().getInt("downloadtype", 0);
        // The initial button is checked before the listener is attached, so restoring the saved
        // state does not trigger a write back to SettingManager.
        checkDownloadType(downloadType, rgDownload);

        rgDownload.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id, including -1 when the group is cleared, is ignored and the
                // stored value stays as it was.
                if (checkedId == R.id.rb_wifi_download) {
                    SettingManager.getInstance().putInt("downloadtype", 0);
                } else if (checkedId == R.id.rb_all_download) {
                    SettingManager.getInstance().putInt("downloadtype", 1);
                }
            }
        });

        return view;
    }

    /**
     * rb is the whole group and is searched for each button by id. A stored value other than 0 or
     * 1 falls to the empty default branch, which leaves both buttons unchecked.
     */
    private void checkDownloadType(int downloadType, View rb) {
        switch (downloadType) {
            case 0:
                ((RadioButton) rb.findViewById(R.id.rb_wifi_download)).setChecked(true);
                break;
            case 1:
                ((RadioButton) rb.findViewById(R.id.rb_all_download)).setChecked(true);
                break;
            default:
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            goBack();
        }
    }

    private void goBack() {
        Host.goback(this);
    }

    @Override
    public void onBackKey() {
        goBack();
    }
    @Override
    public String getPageTag() {
        return "downloadcond";
    }
}
