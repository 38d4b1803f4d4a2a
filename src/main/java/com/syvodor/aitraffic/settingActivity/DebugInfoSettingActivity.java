/*
 * Developer options screen: fifteen checkboxes, each tied to one boolean key in SettingManager,
 * plus a text block of device identifiers, channel, version and the stored token that copies
 * itself to the clipboard when tapped. initDebugCheckBoxes loads each box's value with a default
 * of false and registers this activity as the shared change listener. onCheckedChanged then maps
 * the box id back to the same key and writes the new value. Each key therefore appears in two
 * places, and both must match exactly.
 */
package com.syvodor.aitraffic.settingActivity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvodor.aitraffic.R;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.appfactory.DeviceUtils;
import com.norbelix.mobile.lbs.sharedpreference.SharedPreferenceUtils;
import com.norbelix.mobile.lbs.utils.AppDevUtils;

/**
 * 
 * 开发者选项
 *
 */
public class DebugInfoSettingActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	/**
	 * The application context is cached in onCreate before initViews, because showDeviceInfo reads
	 * it for the device lookups and the toast.
	 */
	Context appContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug_info_setting);
		appContext = getApplicationContext();
		initViews();
	}
	
	void initViews(){
		ImageView backImg = (ImageView) findViewById(R.id.back);
		backImg.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("开发者选项");
		initDebugCheckBoxes();
		showDeviceInfo();
	}
	
	void initDebugCheckBoxes() {
		CheckBox mDebugMod = (CheckBox) findViewById(R.id.rb_debug);
		// Each box is set from storage before the listener is attached, so the first setChecked
		// does not trigger a write.
		mDebugMod.setChecked(SettingManager.getInstance().getBoolean("DEBUG_LOCATION", false));
		mDebugMod.setOnCheckedChangeListener(this);
       
		
		CheckBox mDebugAliPay = (CheckBox) findViewById(R.id.cb_wallet_debug);
		// Every key here defaults to false, so a fresh install shows all options off.
		mDebugAliPay.setChecked(SettingManager.getInstance().getBoolean("DEBUG_WALLET", false));
		mDebugAliPay.setOnCheckedChangeListener(this);
		
		CheckBox gpsSign = (CheckBox) findViewById(R.id.gps_sign_debug);
		gpsSign.setChecked(SettingManager.getInstance().getBoolean("DEBUG_GPS_SIGN", false));
		gpsSign.setOnCheckedChangeListener(this);
		
		CheckBox navigateCheck = (CheckBox) findViewById(R.id.cb_navigate_debug);
		// NAVIGATION_SIMULATE is the only key without the DEBUG_ prefix; onCheckedChanged uses the
		// same spelling.
		navigateCheck.setChecked(SettingManager.getInstance().getBoolean("NAVIGATION_SIMULATE", false));
		navigateCheck.setOnCheckedChangeListener(this);
		
		
		CheckBox MapDiZhiCB = (CheckBox)findViewById(R.id.rb_map_debug);
		MapDiZhiCB.setChecked(SettingManager.getInstance().getBoolean("DEBUG_MAP_DIZHI", false));
		MapDiZhiCB.setOnCheckedChangeListener(this);

		CheckBox mNaviDiZhi = (CheckBox) findViewById(R.id.rb_navi_debug);
		mNaviDiZhi.setChecked(SettingManager.getInstance().getBoolean("DEBUG_NAVI_DIZHI", false));
		mNaviDiZhi.setOnCheckedChangeListener(this);

		CheckBox mSearchDiZhi = (CheckBox) findViewById(R.id.rb_search_debug);
		mSearchDiZhi.setChecked(SettingManager.getInstance().getBoolean("DEBUG_SEARCH_DIZHI", false));
		mSearchDiZhi.setOnCheckedChangeListener(this);

		CheckBox mImageDiZhi = (CheckBox) findViewById(R.id.rb_image_debug);
		mImageDiZhi.setChecked(SettingManager.getInstance().getBoolean("DEBUG_IMAGE_DIZHI", false));
		mImageDiZhi.setOnCheckedChangeListener(this);

		CheckBox mGPSTrackSet = (CheckBox) findViewById(R.id.rb_GPS_track_debug);
		mGPSTrackSet.setChecked(SettingManager.getInstance().getBoolean("DEBUG_GPSTRACK_SET", false));
		mGPSTrackSet.setOnCheckedChangeListener(this);

		CheckBox mSDKLogDebug = (CheckBox) findViewById(R.id.rb_SDK_log_debug);
		mSDKLogDebug.setChecked(SettingManager.getInstance().getBoolean("DEBUG_SDK_LOG", false));
		mSDKLogDebug.setOnCheckedChangeListener(this);

		CheckBox mAppLogDebug = (CheckBox) findViewById(R.id.rb_app_log_debug);
		mAppLogDebug.setChecked(SettingManager.getInstance().getBoolean("DEBUG_APP_LOG", false));
		mAppLogDebug.setOnCheckedChangeListener(this);

		CheckBox mNXOSLogDebug = (CheckBox) findViewById(R.id.rb_nxos_log_debug);
		mNXOSLogDebug.setChecked(SettingManager.getInstance().getBoolean("DEBUG_NXOS_LOG", false));
		mNXOSLogDebug.setOnCheckedChangeListener(this);
		
		CheckBox mDebugVideoData = (CheckBox) findViewById(R.id.cb_videodata_debug);
		mDebugVideoData.setChecked(SettingManager.getInstance().getBoolean("DEBUG_VIDEO_DATA", false));
		mDebugVideoData.setOnCheckedChangeListener(this);
		
		CheckBox mDebugMusicData = (CheckBox) findViewById(R.id.cb_musicdata_debug);
		mDebugMusicData.setChecked(SettingManager.getInstance().getBoolean("DEBUG_MUSIC_DATA", false));
		mDebugMusicData.setOnCheckedChangeListener(this);
		
		CheckBox navigateVideo = (CheckBox) findViewById(R.id.cb_navi_video_debug);
		navigateVideo.setChecked(SettingManager.getInstance().getBoolean("DEBUG_NAVI_VIDEO", false));
		// A new box needs its key here and a matching case in onCheckedChanged; without the case,
		// its changes hit the default branch and are not saved.
		navigateVideo.setOnCheckedChangeListener(this);
	}
	
	void showDeviceInfo(){
		// Each line is a label plus a value; the whole block is built once when the screen opens
		// and is not refreshed while the screen stays open.
		final String m1Info = "m1: " + AppDevUtils.getDeviceM1(appContext);
		final String qpushM2Info = "qpush_m2: " + AndroidUtils.getDeviceM2(appContext);
		final String mapM2Info = "map_m2: " + DeviceUtils.getVerifyId(appContext);

		TextView m2TV = (TextView) findViewById(R.id.tv_infom2);
		SharedPreferenceUtils preferences = new SharedPreferenceUtils(getApplicationContext());
		// If no token is stored, the literal text token is shown; unlike the other lines, this one
		// has no label.
		final String token = preferences.getString("token", "token");
		
		// For install channel a and apk channel b this gives channel:a-b; for version name 1.2 and
		// code 12, verInfo gives verInfo:1.2(12) with a trailing space.
		final String channelInfo = "channel:" + AppDevUtils.getInstallChannel(appContext) + "-"+ AppDevUtils.getApkChannel(appContext);
		final String verInfo = "verInfo:" + AppDevUtils.getApkVersionName(appContext)+ "(" + AppDevUtils.getApkVersionCode(appContext) + ") ";
		// Six lines joined by newlines in a fixed order, starting with m1 and ending with the
		// version.
		final String str = m1Info + "\n" + qpushM2Info + "\n"+ mapM2Info + "\n" 
				   + token+"\n"
				   + channelInfo + "\n" + verInfo;
		
		m2TV.setText(str);
		// 点击复制设备信息
		m2TV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
				// Copies the same final str that is displayed, so the clipboard and the text view
				// always agree.
				ClipData myClip = ClipData.newPlainText("text", str);
				cmb.setPrimaryClip(myClip);
				// The toast repeats the full copied text under the word for copied.
				Toast.makeText(appContext, "已复制\n" + str, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back image is the only view that uses this click listener.
		if(id == R.id.back){
			finish();
		}
	}

	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each case writes straight to SettingManager, so a toggle takes effect in storage as soon
		// as it changes.
		switch (buttonView.getId()) {
		case R.id.rb_debug:
			SettingManager.getInstance().putBoolean("DEBUG_LOCATION", isChecked);
			break;

		case R.id.cb_wallet_debug:
			SettingManager.getInstance().putBoolean("DEBUG_WALLET", isChecked);
			break;
		case R.id.gps_sign_debug:
			SettingManager.getInstance().putBoolean("DEBUG_GPS_SIGN", isChecked);
			break;

		case R.id.cb_navigate_debug:
			SettingManager.getInstance().putBoolean("NAVIGATION_SIMULATE", isChecked);
			break;
		case R.id.rb_map_debug:
			SettingManager.getInstance().putBoolean("DEBUG_MAP_DIZHI", isChecked);
			break;
		case R.id.rb_navi_debug:
			SettingManager.getInstance().putBoolean("DEBUG_NAVI_DIZHI", isChecked);
			break;
		case R.id.rb_search_debug:
			SettingManager.getInstance().putBoolean("DEBUG_SEARCH_DIZHI", isChecked);
			break;
		case R.id.rb_image_debug:
			SettingManager.getInstance().putBoolean("DEBUG_IMAGE_DIZHI", isChecked);
			break;
		case R.id.rb_GPS_track_debug:
			SettingManager.getInstance().putBoolean("DEBUG_GPSTRACK_SET", isChecked);
			break;
		case R.id.rb_SDK_log_debug:
			SettingManager.getInstance().putBoolean("DEBUG_SDK_LOG", isChecked);
			break;
		case R.id.rb_app_log_debug:
			SettingManager.getInstance().putBoolean("DEBUG_APP_LOG", isChecked);
			break;
		case R.id.rb_nxos_log_debug:
			SettingManager.getInstance().putBoolean("DEBUG_NXOS_LOG", isChecked);
			break;
		case R.id.cb_videodata_debug:
			SettingManager.getInstance().putBoolean("DEBUG_VIDEO_DATA", isChecked);
			break;
		case R.id.cb_musicdata_debug:
			SettingManager.getInstance().putBoolean("DEBUG_MUSIC_DATA", isChecked);
			break;
		case R.id.cb_navi_video_debug:
			SettingManager.getInstance().putBoolean("DEBUG_NAVI_VIDEO", isChecked);
			break;
		// Ids that are not listed are ignored and nothing is stored.
		default:
			break;
		}

	}


}
