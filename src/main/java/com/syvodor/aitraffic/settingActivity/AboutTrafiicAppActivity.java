/*
 * Shows the about screen: the version text, links to three bundled HTML documents, a manual update
 * check, copying a group number, a Wi-Fi auto-download switch and logout. onCreate registers
 * LogoutReceiver before building the views, and onDestroy unregisters it, so the receiver lives as
 * long as the activity. Logout takes two steps: the button click calls ManageLogin.logout, shows
 * loadingDialog and hides the button; the LOGINOUT_SUCCESS broadcast then reaches LogoutReceiver,
 * which dismisses the dialog. onResume works out the button's visibility from the current login
 * each time the screen comes back.
 */
package com.syvodor.aitraffic.settingActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvodor.aitraffic.AtApplication;
import com.syvodor.aitraffic.R;
import com.syvodor.aitraffic.update.UpateState;
import com.syvodor.aitraffic.update.UpdateCheckStyle;
import com.syvodor.aitraffic.update.UpdateMgr;
import com.syvodor.aitraffic.util.LoadingDialog;
import com.syvodor.quc.ManageLogin;
import com.norbelix.mobile.lbs.sharedpreference.SharedPreferenceUtils;
import com.norbelix.mobile.lbs.utils.NetworkUtils;

/**
 * 
 * 关于快路况页面
 *
 */
public class AboutTrafiicAppActivity extends Activity implements View.OnClickListener{

	TextView titleView;
	UpdateMgr updateMgr; // 更新管理
	LinearLayout serviceTermsLayout,experiencePlanLayout,privacyLayout;// 服务条款，体验计划，隐私协议
	RelativeLayout mapUpgradeLayout,qqGroupLayout;
	TextView qqNumView;
	CheckBox wifiDownloadCheckBox;//wifi下载新地图
	/**
	 * Preference key for the Wi-Fi auto-download switch; being public and static, other classes
	 * can refer to the same key.
	 */
	public static String WIFI_AUTO_DOWNLOAD = "WIFI_AUTO_DOWNLOAD";
	SharedPreferenceUtils preferences;
	
	Button loginOutButton; // 退出登录
	
	LoadingDialog loadingDialog; // 正在退出的对话框
	
	/**
	 * Stays null until registerLogoutReceiver runs; unregisterLogoutReceiver checks for null so it
	 * only unregisters a receiver that was created.
	 */
	LogoutReceiver logoutReceiver = null; // 退出登录的广播
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_trafiic_app);
		
		// 注册广播，退出登录监听广播
		registerLogoutReceiver(this);
		
		// Views are built after the receiver is registered; the receiver only touches
		// loadingDialog, and it checks that field for null first.
		initViews();
	}

	/**
	 * 
	 * 初始化控件和相关组件
	 */
	void initViews(){
		preferences = new SharedPreferenceUtils(getApplicationContext());
		updateMgr = new UpdateMgr();
		
		ImageView backImg = (ImageView) findViewById(R.id.back);
		backImg.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("关于快路况");
		
		// 服务条款，体验计划，隐私协议
		serviceTermsLayout = (LinearLayout) findViewById(R.id.ll_fuwutiaokuan);
		serviceTermsLayout.setOnClickListener(this);
		
		experiencePlanLayout = (LinearLayout) findViewById(R.id.ll_tiyanjihua);
		experiencePlanLayout.setOnClickListener(this);
		
		privacyLayout = (LinearLayout) findViewById(R.id.ll_yinsixieyi);
		privacyLayout.setOnClickListener(this);
		
		mapUpgradeLayout = (RelativeLayout) findViewById(R.id.rl_map_upgrade);
		mapUpgradeLayout.setOnClickListener(this);
		
		qqGroupLayout = (RelativeLayout) findViewById(R.id.rl_qq_group);
		qqGroupLayout.setOnClickListener(this);
		qqNumView = (TextView) findViewById(R.id.tv_qq_num);
		
		// 软件版本
		TextView aboutVersionView = (TextView) findViewById(R.id.about_version);
		aboutVersionView.setText(String.format("版本号 v%s", getVersionName(getApplicationContext())));
		
		wifiDownloadCheckBox = (CheckBox) findViewById(R.id.cb_wifi_download);
		// A missing key reads as true, so auto-download is on until the user turns it off.
		boolean autoDownload = preferences.getBoolean(WIFI_AUTO_DOWNLOAD, true);
		// The saved state is set before the listener is attached, so loading it does not write it
		// back.
		wifiDownloadCheckBox.setChecked(autoDownload);
		// wifi下载新地图
		wifiDownloadCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is saved at once; there is no separate save step.
				preferences.putBoolean(WIFI_AUTO_DOWNLOAD, isChecked);
			}
		});
		
		
		// 退出登录
		loginOutButton = (Button) findViewById(R.id.btn_login_out);
		loginOutButton.setOnClickListener(this);
		
		// Created once and reused for each logout; LogoutReceiver dismisses it.
		loadingDialog = new LoadingDialog(this);
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// 返回
		if(id == R.id.back){
			finish();
		}
		// 打开隐私协议
		else if(id == R.id.ll_yinsixieyi){
			// The third argument is true only for the experience plan, which makes
			// ProtocolActivity show its join row.
			openProtocol("file:///android_asset/protocol/privacy_statement.html", "隐私协议",false);
		}
		// 体验计划
		else if(id == R.id.ll_tiyanjihua){
			openProtocol("file:///android_asset/protocol/user_improvement_plan.html", "体验计划",true);
		}
		// 服务条款
		else if(id == R.id.ll_fuwutiaokuan){
			openProtocol("file:///android_asset/protocol/software_statement.html", "服务条款",false);
		}
		// 检查更新
		else if(id == R.id.rl_map_upgrade){
			// The update flow starts only when a network is connected; otherwise the user only
			// sees a toast.
			if(NetworkUtils.isNetworkConnected(getApplicationContext())){
				startAppUpdate();
			}
			else{
				AtApplication.showToast(R.string.ID_LiveUpdate_No_Network);
			}
		}
		// 点击QQ群
		else if(id == R.id.rl_qq_group){
			// Copies whatever text the view currently shows, so changing that text in the layout
			// changes what is copied.
			String qqNum = qqNumView.getText().toString();
			copyToClipboard(qqNum);
			Toast.makeText(getApplicationContext(), qqNum +"已经复制到剪贴板", Toast.LENGTH_SHORT).show();;
		}
		// 点击 退出登录按钮
		else  if(id == R.id.btn_login_out){
			// The dialog stays up until the LOGINOUT_SUCCESS broadcast arrives; the button is
			// hidden right away so it cannot be tapped again in the meantime.
			ManageLogin.logout(this);
			loadingDialog.setTipsText("正在退出");
			loadingDialog.show();
			loginOutButton.setVisibility(View.INVISIBLE);
		}
	}

	
	/**
	 * 
	 * @param url 协议地址
	 * @param title 标题
	 * @param isview 是否显示体验计划选项
	 */
	void openProtocol(String url,String title,boolean isview){
		// The extra keys url, title and isview must match the ones ProtocolActivity reads.
		Intent intent = new Intent(this,ProtocolActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("isview", isview);
		startActivity(intent);
	}
	
	
	/**
	 * 点击手动检查更新 启动程序升级。
	 */
	void startAppUpdate() {
		// 地图和APP升级模块
		AtApplication.getApp().getUpdateMgr().setContext(this);
		// Configures the application-wide UpdateMgr, not the updateMgr field, as a manual check
		// tied to this activity, shows its loading dialog, and only then starts the update.
		AtApplication.getApp().getUpdateMgr().setCurrentState(UpateState.AppUpdateChecking);
		AtApplication.getApp().getUpdateMgr().setUpdateCheckStyle(UpdateCheckStyle.ManualCheck);
		AtApplication.getApp().getUpdateMgr().showDialogLoading(this, "正在加载中");
		AtApplication.getApp().getUpdateMgr().startUpdate(getApplicationContext(), 3);
	}
	
	/**
	 * 复制字符串到剪贴板
	 * @param result 要复制的字符串
	 * @return 是否复制成功
	 */
	private boolean copyToClipboard(String result) {
		// Any exception while getting the service or setting the clip gives false; the caller
		// ignores the result and shows its toast either way.
		try {
			ClipboardManager cmb = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
			ClipData mClipData = ClipData.newPlainText("Label", result);
			cmb.setPrimaryClip(mClipData);
			return true;
		} catch (Exception e) {
			return false;
		}

	}
	
	/**
	 * 得到应用程序的版本名称
	 * 
	 * @return 版本名称，获取失败时为null
	 */
	public static String getVersionName(Context context) {
		PackageManager manager = context.getPackageManager();
		// Stays null if the package lookup throws, and that null is returned.
		String name = null;
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			name = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}
	
	
	
	
	
	/*
	 * 
	 * 生命周期的各个方法
	 */
	
	@Override
	protected void onResume() {
		super.onResume();
		// 如果没有登录就隐藏 退出登录 按钮
		if(ManageLogin.get(this) == null){
			loginOutButton.setVisibility(View.INVISIBLE);
		}else{
			loginOutButton.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 反注册logoutReceiver
		unregisterLogoutReceiver(this);
	}
	
	/**
	 * 
	 * 注册退出登录的广播
	 */
	void registerLogoutReceiver(Context context){
		logoutReceiver = new LogoutReceiver();
		// 注册退出登录事件
		final IntentFilter loginoutFilter = new IntentFilter(ManageLogin.LOGINOUT_SUCCESS);
		// Registered on the given context; the same context must be passed to
		// unregisterLogoutReceiver, and onCreate and onDestroy both pass this.
		context.registerReceiver(logoutReceiver, loginoutFilter);
	}
	
	/**
	 * 
	 * 反注册退出登录的广播
	 * @param context
	 */
    void unregisterLogoutReceiver(Context context) {
        if (logoutReceiver != null) {
            context.unregisterReceiver(logoutReceiver);
        }
    }
    
    
    
    
    
    /**
     * 
     * 接受退出登录广播，关闭正在退出对话框
     *
     */
    class LogoutReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter already limits delivery to this action, so this check repeats it; the
			// toast appears only when loadingDialog exists.
			if(action.equals(ManageLogin.LOGINOUT_SUCCESS)){
				if(loadingDialog != null){
					loadingDialog.dismiss();
					Toast.makeText(context, "已经退出登录", Toast.LENGTH_SHORT).show();
				}
			}
		}
    	
    }


}
