/*
 * Shows a document in a WebView from the url and title extras, with an optional join row for the
 * experience plan. Tapping the row toggles the USER_JOIN_TIYANJIHUA preference and swaps its check
 * image. The row is shown only when the isview extra is true, and that extra defaults to false.
 */
package com.syvodor.aitraffic.settingActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvodor.aitraffic.R;
import com.norbelix.mobile.lbs.sharedpreference.SharedPreferenceUtils;

/**
 * 
 * 通用的webView，主要是用来打开文档，内置的本地协议
 *
 */
public class ProtocolActivity extends Activity {
	
	WebView webView;
	TextView titleView;
	
	/**
	 * Mirrors the stored preference; each tap on the row flips it and writes the new value at
	 * once.
	 */
	boolean userJoinedExperience = false;
	ImageView agreeImage; // 是否同意体验计划
	LinearLayout experienceLayout; // 用户加入体验计划
	SharedPreferenceUtils preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		
		ImageView backImg = (ImageView) findViewById(R.id.back);
		backImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		// If the extra is missing this is false, and the join row stays hidden.
		boolean isView = intent.getBooleanExtra("isview", false);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(title);
		webView = (WebView) findViewById(R.id.my_webView);
		webView.loadUrl(url);
		
		agreeImage = (ImageView) findViewById(R.id.iv_user_agree);
		experienceLayout = (LinearLayout) findViewById(R.id.ll_user_experience);
		// 初始化用户同意体验计划
		preferences = new SharedPreferenceUtils(getApplicationContext());
		// A missing key means the user has not joined, so the unchecked image is shown.
		userJoinedExperience = preferences.getBoolean("USER_JOIN_TIYANJIHUA", false);
		agreeImage.setImageResource(userJoinedExperience? R.drawable.protocal_checked : R.drawable.protocal_unchecked);
		// 用户点击体验计划事件
		experienceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(userJoinedExperience){
					userJoinedExperience = false;
					agreeImage.setImageResource(R.drawable.protocal_unchecked);
					preferences.putBoolean("USER_JOIN_TIYANJIHUA", false);
				}else{
					userJoinedExperience = true;
					agreeImage.setImageResource(R.drawable.protocal_checked);
					preferences.putBoolean("USER_JOIN_TIYANJIHUA", true);
				}
			}
		});
		
		// The click listener is attached either way; when the row is GONE it simply cannot be
		// tapped.
		if(isView){
			experienceLayout.setVisibility(View.VISIBLE);
		}else{
			experienceLayout.setVisibility(View.GONE);
		}
	}
	
}
