/*
 * Extension settings screen with three switches: driving-mode auto-open and its GPS sub-option,
 * stored through QLockScreenTrafficManager, and a home video toggle stored in SettingManager. The
 * GPS box is enabled only while driving mode is on, both when the screen opens and whenever
 * driving mode changes. Its checked value is kept as it is while the box is disabled. Turning the
 * video option on or off also adds or removes the video view controllers on the home fragment
 * right away.
 */
package com.syvodor.aitraffic.settingActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvodor.aitraffic.R;
import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.control.VideoMarkerClickController;
import com.norbelix.mobile.lbs.fragment.VideoPlayFragment;
import com.norbelix.mobile.lbs.manager.ViewControllerManager;

/**
 * 
 * 扩展功能设置界面
 *
 */
public class KuozhanSettingActivity extends Activity implements View.OnClickListener{

	TextView titleView;
	
	CheckBox autoOpenCheckBox; // 开车自动打开
	/**
	 * Assigned after autoOpenCheckBox's listener is registered; that listener can only fire from
	 * later user taps, and by then this field is set.
	 */
	CheckBox gpsCheckBox;	   // 开车自动打开 分支:使用gps
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kuozhan_setting);
        
        initViews();
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.back){
			finish();
		}
		
	}
	
	
	/**
	 * 初始化控件和事件
	 */
	void initViews(){
		
		// 返回 按钮
		ImageView backImg = (ImageView) findViewById(R.id.back);
		backImg.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("扩展能力设置");
		
		// 开车自动打开
		autoOpenCheckBox = (CheckBox) findViewById(R.id.cb_open_auto);
		// The stored value is set before the listener is attached, so opening the screen writes
		// nothing.
		autoOpenCheckBox.setChecked(QLockScreenTrafficManager.getInstance().isDrivingmodeEnabled());
		autoOpenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				QLockScreenTrafficManager.getInstance().enableDrivingmode(isChecked);
				// Turning driving mode off greys out the GPS box without clearing its stored
				// value, so the old choice comes back when driving mode is turned on again.
				gpsCheckBox.setEnabled(isChecked);
			}
		});
		// 开车自动打开 分支：使用gps，仅在开车自动打开启用时可选
		gpsCheckBox = (CheckBox) findViewById(R.id.cb_jiache_GPS);
		gpsCheckBox.setEnabled(QLockScreenTrafficManager.getInstance().isDrivingmodeEnabled());
		gpsCheckBox.setChecked(QLockScreenTrafficManager.getInstance().isDrivingmodeUseGPS());
		gpsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				QLockScreenTrafficManager.getInstance().enableDrivingmodeUseGPS(isChecked);
			}
		});

		//控制视频在首页上是否可见 cb_videoVisible
		final CheckBox videoVisibleBox = (CheckBox) findViewById(R.id.cb_videoVisible);
		// A missing key reads as true, so the video is shown on the home page by default.
		videoVisibleBox.setChecked(SettingManager.getInstance().getBoolean("KEY_HOME_SHOW_VIDEO", true));
		videoVisibleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingManager.getInstance().putBoolean("KEY_HOME_SHOW_VIDEO", isChecked);
				if (isChecked){
					// Add and remove take the same three arguments (home fragment, fragment class
					// name, controller class name), so the two branches undo each other.
					ViewControllerManager.getInstance().addReentrantViewController(Host.getHomeFragment(), VideoPlayFragment.class.getName(),VideoMarkerClickController.class.getName());
				}
				else {
					ViewControllerManager.getInstance().removeReentrantViewController(Host.getHomeFragment(), VideoPlayFragment.class.getName(),VideoMarkerClickController.class.getName());
				}
			}
		});
		
		
	}
	
	
}
