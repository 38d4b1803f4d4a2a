/*
 * Builds and drives the driving-navigation settings panel. createView inflates the layout into
 * mainView, reads each option from SettingManager, checks the matching control, and only then
 * attaches its listener, so restoring saved state neither writes settings nor sends statistics
 * events. The floating-window checkbox is the exception, because its listener is attached before
 * checkHover runs. Each listener writes its option back to SettingManager, and most also report
 * the selection through the stat agent obtained from QLockScreenTrafficManager. Route avoidance
 * choices are kept in checks and stored as a bit sum under "carpolicy114". The floating-window
 * option is tied to the overlay permission on Android 6.0 and later, and the back button is
 * forwarded to OnBackClickListener.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.aitraffic.utils.AuthUtils;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.utils.IOUtils;

public class NaviSettingViewController extends ViewController<ViewGroup> implements View.OnClickListener,
        CheckBox.OnCheckedChangeListener {
    
    private static final int COUNT_MAX = 7;
    
    public static final String TAG = "SettingNavigateViewController";
    
    private RelativeLayout rl_line_refer;
    private RelativeLayout rl_route_jam;
    private RelativeLayout rl_voice_content;
    private RelativeLayout rl_navi_view;
    
    
    /**
     * policy_ids and values are parallel arrays that createView loads into policyArray: block maps
     * to 1, highway to 2 and toll to 4. Because these are distinct bits, the sum of the checked
     * options equals their bitwise OR, and createView can decode it with &.
     */
    int[] policy_ids = new int[] { R.id.rb_elude_block, R.id.rb_elude_highway, R.id.rb_elude_toll_station };
    
    int[] values = new int[] { 1, 2,
             4 };
    
    /**
     * Maps each avoidance checkbox id to its current checked flag; it is created in createView, so
     * setChecked and putPolicy must not run before that.
     */
    private SparseArray<Boolean> checks;
    private SparseIntArray policyArray;
    
    private View v_padding;
    /**
     * When true, createView hides the route, jam and navi view rows; it must be set through
     * setViewGone before createView to have any effect.
     */
    private boolean mVisible = false;
    private CheckBox cb_navi_hover;
    private RelativeLayout rl_first_page_hint_box;
    
    private final int COUNT_TIMER = 2;
    
    private int count;
    
    private int DELAY_TIME = 10 * 1000;
    
    public static boolean isShortCutItemClick = false;
    
    public NaviSettingViewController() {
    }


    @Override
    protected void onBeginLayout() {

    }

    @Override
    protected void onEndLayout() {

    }

    public OnBackClickListener onBackClickListener;
    public OnPaddingClickListener onPaddingClickListener;
    private CountController mTimeHandler;

    public void setOnBackClickListener(OnBackClickListener listener) {
        this.onBackClickListener = listener;
    }

    public void setOnPaddingClickListener(OnPaddingClickListener listener) {
        this.onPaddingClickListener = listener;
    }


    /**
     * Sums the bit values of the checked options; for example, block and toll checked gives 1 + 4
     * = 5, and nothing checked gives 0. An id missing from policyArray adds 0.
     */
    protected void putPolicy() {
        int carpolicy114 = 0;
        int size = checks.size();
        
        for (int i = 0; i < size; i++) {
            int key = checks.keyAt(i);
            // get the object by the key.
            boolean obj = checks.get(key, false);
            if (obj) {
                carpolicy114 += policyArray.get(key);
            }
        }
        SettingManager.getInstance().putInt("carpolicy114", carpolicy114);
    }

    /**
     * Toggles the stored flag instead of reading the checkbox, so checks matches the screen only
     * because each checkbox change calls this exactly once. Any exception from the stat call is
     * ignored, so the toggle and the save still happen.
     */
    public void setChecked(int viewId) {
        if (viewId == R.id.rb_elude_block) {
            boolean tmp = checks.get(R.id.rb_elude_block, false);
            tmp = !tmp;
            checks.put(R.id.rb_elude_block, tmp);
            try{
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(
                        mHostFragment.getPageTag(),
                        "routepolicy_select",
                        "option","avoid_block");
            } catch (Exception e) {
          }
        } else if (viewId == R.id.rb_elude_highway) {
            boolean tmp = checks.get(R.id.rb_elude_highway, false);
            tmp = !tmp;
            checks.put(R.id.rb_elude_highway, tmp);
            try{
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(
                        mHostFragment.getPageTag(),
                        "routepolicy_select",
                        "option","avoid_highway");
            } catch (Exception e) {
          }
        } else if (viewId == R.id.rb_elude_toll_station) {
            boolean tmp = checks.get(R.id.rb_elude_toll_station, false);
            tmp = !tmp;
            checks.put(R.id.rb_elude_toll_station, tmp);
            try{
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(
                        mHostFragment.getPageTag(),
                        "routepolicy_select",
                        "option","avoid_toll");
            } catch (Exception e) {
          }
        }
        // Saves after every toggle, so the policy persists immediately rather than when the panel
        // closes.
        putPolicy();

    }

    public void setViewGone(boolean visible) {
        this.mVisible = visible;
    }
    @SuppressLint("UseSparseArrays")
    public void createView() {
        // Inflated without a parent and then added to mainView, so every view lookup below goes
        // through navi_setting_view.
        View navi_setting_view = LayoutInflater.from(mainView.getContext()).inflate(R.layout.navi_setting_viewcontroller, null);
        v_padding = navi_setting_view.findViewById(R.id.v_padding);
        v_padding.setVisibility(View.VISIBLE);
        mainView.addView(navi_setting_view);
        rl_line_refer = (RelativeLayout) navi_setting_view.findViewById(R.id.rl_line_refer);
        rl_route_jam = (RelativeLayout) navi_setting_view.findViewById(R.id.rl_route_jam);
        rl_voice_content = (RelativeLayout) navi_setting_view.findViewById(R.id.rl_voice_content);
        rl_navi_view = (RelativeLayout) navi_setting_view.findViewById(R.id.rl_navi_view);
        if(mVisible){
            rl_line_refer.setVisibility(View.GONE);
            rl_route_jam.setVisibility(View.GONE);
            rl_navi_view.setVisibility(View.GONE);
        }
        
        navi_setting_view.findViewById(R.id.back).setOnClickListener(this);
        navi_setting_view.findViewById(R.id.rl_title).setOnClickListener(this);
        //设置界面标题
        TextView tv_title = (TextView) navi_setting_view.findViewById(R.id.tv_title);
        tv_title.setText("驾车导航设置");
        
        RadioGroup policyGroup = (RadioGroup) navi_setting_view.findViewById(R.id.rg_route_policy);
        // Decodes the saved bit sum; for example, 6 sets highway and toll and leaves block
        // unchecked.
        int carpolicy114 = SettingManager.getInstance().getInt("carpolicy114", 0);

        
        boolean blockvalue = (carpolicy114 & 1) > 0;
        boolean highwayvalue = (carpolicy114 & 2) > 0;
        boolean tollvalue = (carpolicy114 & 4) > 0;
        
        checks = new SparseArray<Boolean>(3);
        checks.put(R.id.rb_elude_block, blockvalue);
        checks.put(R.id.rb_elude_highway, highwayvalue);
        checks.put(R.id.rb_elude_toll_station, tollvalue);
        
        policyArray = new SparseIntArray();
        for (int i = 0; i < policy_ids.length; i++) {
            policyArray.put(policy_ids[i], values[i]);
        }
        
        // SparseArray keeps its keys in ascending order, so i is the position of the id among the
        // three sorted resource ids, and setRoutePolicyRadioButtonEnable maps positions 0, 1 and 2
        // to block, highway and toll. This runs before any listener is attached, so restoring does
        // not toggle checks.
        for (int i = 0; i < checks.size(); i++) {
            int key = checks.keyAt(i);
            // get the object by the key.
            boolean obj = checks.get(key, false);
            if (obj) {
                setRoutePolicyRadioButtonEnable(i, policyGroup);
            }
        }
        
        CheckBox checkBlock = (CheckBox) navi_setting_view.findViewById(R.id.rb_elude_block);
        // Each checkbox listener ignores isChecked and relies on setChecked toggling the stored
        // flag.
        checkBlock.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setChecked(R.id.rb_elude_block);
            }
        });
        
        CheckBox checkHighway = (CheckBox) navi_setting_view.findViewById(R.id.rb_elude_highway);
        checkHighway.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setChecked(R.id.rb_elude_highway);
            }
        });
        
        CheckBox checkToll = (CheckBox) navi_setting_view.findViewById(R.id.rb_elude_toll_station);
        checkToll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setChecked(R.id.rb_elude_toll_station);
            }
        });


        RadioGroup voiceContentGroup = (RadioGroup) navi_setting_view.findViewById(R.id.rg_voice_content);
        int voiceContent = SettingManager.getInstance().getInt("navivoicecontent", 0);
        // Restored before the listener is attached so it neither writes back nor sends an event; a
        // saved value outside 0 to 2 leaves no button checked.
        setVoiceContentRadioButtonEnable(voiceContent, voiceContentGroup);
        // Stores 0 for detail, 1 for simple and 2 for silence. These stat calls are not wrapped in
        // try/catch, so an exception from the stat agent propagates after the setting has already
        // been written.
        voiceContentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_voice_detail) {
                    SettingManager.getInstance().putInt("navivoicecontent", 0);
                    QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(
                            mHostFragment.getPageTag(),
                            "navivoice_select",
                            "option","detail");
                } else if (checkedId == R.id.rb_voice_simple) {
                    SettingManager.getInstance().putInt("navivoicecontent", 1);
                    QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(
                            mHostFragment.getPageTag(),
                            "navivoice_select",
                            "option","simple");
                } else if (checkedId == R.id.rb_voice_silence) {
                    SettingManager.getInstance().putInt("navivoicecontent", 2);
                    QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(
                            mHostFragment.getPageTag(),
                            "navivoice_select",
                            "option","mute");
                }
                
            }
        });

        RadioGroup night = (RadioGroup) navi_setting_view.findViewById(R.id.rg_night);
        // Defaults to "auto"; any other saved string leaves no button checked.
        setNightRadioButtonEnable(SettingManager.getInstance().getString("day_nightmode", "auto"), night);

        night.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.rb_light) {
                    SettingManager.getInstance().putString("day_nightmode", "day");
                    QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(
                            mHostFragment.getPageTag(),
                            "theme_select",
                            "option","day");
                } else if (checkedId == R.id.rb_night) {
                    SettingManager.getInstance().putString("day_nightmode", "night");
                    QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(
                            mHostFragment.getPageTag(),
                            "theme_select",
                            "option","night");
                } else if (checkedId == R.id.rb_auto) {
                    SettingManager.getInstance().putString("day_nightmode", "auto");
                    QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(
                            mHostFragment.getPageTag(),
                            "theme_select",
                            "option","auto");
                }
                
            }
        });
        
        RadioGroup carmode = (RadioGroup) navi_setting_view.findViewById(R.id.rg_chetou);
        // Defaults to 0, which checks rb_chetou; 1 checks rb_zhengbei.
        setCarModeRadioButtonEnable(SettingManager.getInstance().getInt("navicarmode", 0), carmode);

        carmode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.rb_chetou) {
                    // Stores 0 for rb_chetou and 1 for rb_zhengbei, matching the values
                    // setCarModeRadioButtonEnable reads.
                    SettingManager.getInstance().putInt("navicarmode", 0);
                    try{
                        QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(
                                mHostFragment.getPageTag(),
                                "navimode_select",
                                "option","compass3d");
                    } catch (Exception e) {
                  }
                } else if (checkedId == R.id.rb_zhengbei) {
                    SettingManager.getInstance().putInt("navicarmode", 1);
                    try{
                        QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(
                                mHostFragment.getPageTag(),
                                "navimode_select",
                                "option","north2d");
                    } catch (Exception e) {
                  }
                }
            }
        });
        
        cb_navi_hover = (CheckBox) navi_setting_view.findViewById(R.id.cb_navi_hover);
        // The listener is attached before checkHover, so if checkHover changes the checkbox state,
        // onCheckedChanged runs and goes through onNaviHoverClicked and the stat event.
        cb_navi_hover.setOnCheckedChangeListener(this);
        
        checkHover();
        
        CheckBox checkBox =  (CheckBox) navi_setting_view.findViewById(R.id.cb_navi_scale);
        // The saved value defaults to true; the listener is attached only after restoring.
        checkBox.setChecked(SettingManager.getInstance().getBoolean("navi_scale", true));
        checkBox.setOnCheckedChangeListener(this);
        
        CheckBox cb_navi_videoplay =  (CheckBox) navi_setting_view.findViewById(R.id.cb_navi_videoplay);
        cb_navi_videoplay.setChecked(SettingManager.getInstance().getBoolean("KEY_NAVIGATION_AUTOPLAYVIDEO", true));
        cb_navi_videoplay.setOnCheckedChangeListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the back button acts; clicks on rl_title, which is also registered, reach here and
        // do nothing.
        if(v.getId() == R.id.back){
            onBackClicked();
        }
    }

    private void onBackClicked() {
        if (onBackClickListener != null) {
            onBackClickListener.onClicked();
        }


    }

    /**
     * 根据悬浮窗权限和已保存的设置同步悬浮窗开关
     */
    public void checkHover() {
        // On 6.0 and later the saved value is honoured only when the overlay permission is
        // granted; without it the option is forced to false and written back, overwriting a saved
        // true. Below 6.0 the saved value is used as is.
        boolean isChecked = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isSysPmsGranted = AuthUtils.checkSysAlert(mainView.getContext());
            if (isSysPmsGranted) {
                isChecked = SettingManager.getInstance().getBoolean("naviHover", false);
            }else{
            	isChecked = false;
            }
        } else {
            isChecked = SettingManager.getInstance().getBoolean("naviHover", false);
        }
        // Nothing is written while cb_navi_hover is null, that is, before createView; setChecked
        // fires the checkbox listener whenever the value changes.
        if (cb_navi_hover != null) {
            cb_navi_hover.setChecked(isChecked);
            SettingManager.getInstance().putBoolean("naviHover", isChecked);
        }

    }
    
    /**
     * 请求系统弹出悬浮窗页面，该方法需要在onActivityResult中判断返回权限，
     */
    private void requestSettingCanDrawOverlays() {
        int sdkInt = Build.VERSION.SDK_INT;
        // On 8.0 and later this opens the general overlay settings; on 6.0 to 7.1 the package URI
        // opens this app's entry; below 6.0 nothing happens. The result with request code 1
        // arrives in the host activity's onActivityResult.
        if (sdkInt >= Build.VERSION_CODES.O) {//8.0以上
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            mHostFragment.getActivity().startActivityForResult(intent, 1);
        } else if (sdkInt >= Build.VERSION_CODES.M) {//6.0-8.0
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + mHostFragment.getActivity().getPackageName()));
            mHostFragment.getActivity().startActivityForResult(intent, 1);
        } 
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One listener serves the hover, scale and video-play checkboxes, dispatched by view id.
        if (buttonView.getId() == R.id.cb_navi_hover) {
            IOUtils.log(TAG , "onCheckedChanged");
            onNaviHoverClicked(isChecked);
            // The stat event is sent after the setting is handled, and any failure from it is
            // ignored.
            try{
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(
                        mHostFragment.getPageTag(),
                        "hover_option",
                        "check",isChecked+"");
            } catch (Exception e) {
          }
        }
        else if (buttonView.getId() == R.id.cb_navi_scale) {
            SettingManager.getInstance().putBoolean("navi_scale", isChecked);
            try{
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(
                        mHostFragment.getPageTag(),
                        "autozoom_option",
                        "check",isChecked+"");
            } catch (Exception e) {
          }
        } else if (buttonView.getId() == R.id.cb_navi_videoplay) {
            // Video autoplay is saved without a stat event.
            SettingManager.getInstance().putBoolean("KEY_NAVIGATION_AUTOPLAYVIDEO", isChecked);
        }
    }

    /**
     * 悬浮窗复选框状态改变时保存设置，并判断悬浮窗权限
     *
     * @param isChecked
     */
    private void onNaviHoverClicked(boolean isChecked) {
        // The requested state is saved first. Without permission, setChecked(false) re-enters
        // onCheckedChanged with false, which stores false before the dialog appears.
        SettingManager.getInstance().putBoolean("naviHover", isChecked);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AuthUtils.checkSysAlert(mainView.getContext())) {
            cb_navi_hover.setChecked(false);
            showHoverDialog();
        }
    }

    void showHoverDialog() {
        // Needs the host fragment to be attached to an activity. The positive button opens the
        // overlay settings, and the negative button has no listener, so it only dismisses the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mHostFragment.getActivity());
        builder.setMessage("还未开启悬浮窗权限");
        builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestSettingCanDrawOverlays();
            }
        });
        builder.setNegativeButton("下次", null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    
    
    /**
     * value is a position in checks rather than a stored setting; this only checks a box and never
     * clears one.
     */
    private void setRoutePolicyRadioButtonEnable(int value, View view) {
        switch (value) {
            case 0:
                ((CheckBox) view.findViewById(R.id.rb_elude_block)).setChecked(true);
                break;
            case 1:
                ((CheckBox) view.findViewById(R.id.rb_elude_highway)).setChecked(true);
                break;
            case 2:
                ((CheckBox) view.findViewById(R.id.rb_elude_toll_station)).setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Maps saved values 0, 1 and 2 to detail, simple and silence; any other value checks nothing.
     */
    private void setVoiceContentRadioButtonEnable(int value, View view) {
        switch (value) {
            case 0:
                ((RadioButton) view.findViewById(R.id.rb_voice_detail)).setChecked(true);
                break;
            case 1:
                ((RadioButton) view.findViewById(R.id.rb_voice_simple)).setChecked(true);
                break;
            case 2:
                ((RadioButton) view.findViewById(R.id.rb_voice_silence)).setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Maps 0 to rb_chetou and 1 to rb_zhengbei; any other value checks nothing.
     */
    private void setCarModeRadioButtonEnable(int value, View view) {
        switch (value) {
            case 0:
                ((RadioButton) view.findViewById(R.id.rb_chetou)).setChecked(true);
                break;
            case 1:
                ((RadioButton) view.findViewById(R.id.rb_zhengbei)).setChecked(true);
                break;
            default:
                break;
        }
    }

    private void setNightRadioButtonEnable(String value, View view) {

        // Independent checks against fixed strings, so at most one button is checked, and a null
        // value matches none.
        if ("day".equals(value)) {
            ((RadioButton) view.findViewById(R.id.rb_light)).setChecked(true);
        }
        if ("night".equals(value)) {
            ((RadioButton) view.findViewById(R.id.rb_night)).setChecked(true);
        }
        if ("auto".equals(value)) {
            ((RadioButton) view.findViewById(R.id.rb_auto)).setChecked(true);
        }
        
    }

    /**
     * On a COUNT_TIMER message this calls onBackClickListener without a null check, so a listener
     * must be set before such a message is handled.
     */
    private class CountController extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNT_TIMER:
                    onBackClickListener.onClicked();
                    break;

                default:
                    break;
            }
        }
    }
    

    public interface OnBackClickListener {
        public void onClicked();
    }

    public interface OnPaddingClickListener {
        public void onPaddingClicked();
    }
    
    /**
     * Built when the controller is constructed, using the no-argument Handler constructor, which
     * binds to the current thread's Looper; the controller must therefore be created on a thread
     * that has one. Any message resets count to 0.
     */
    private Handler counterHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            count = 0;
        }
    };
}
