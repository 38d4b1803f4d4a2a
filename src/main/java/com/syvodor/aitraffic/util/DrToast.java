/*
 * Shows short text toasts through one reused Toast, plus a separate centred toast with an icon, a
 * title and an optional subtitle. The show overloads create the text toast lazily on first use and
 * afterwards only change its text and duration. showCenterStyle first cancels both toasts and then
 * builds a fresh centred one.
 */
package com.syvodor.aitraffic.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvodor.aitraffic.R;

public class DrToast {

	/**
	 * Shared by every show overload; null until the first show call and again after cancel().
	 */
	private Toast toast = null;
	private Toast centerToast = null;
	private Context context = null;

	public DrToast(Context context) {
		this.context = context;
	}


	private void createToast() {
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view comes from a Toast made by makeText, because Toast.setText needs the platform's
		// message view and throws without it.
		View defaultView = Toast.makeText(context, "", Toast.LENGTH_SHORT).getView();
		toast = new Toast(context);
		toast.setView(defaultView);
		
	}

	/**
	 * Cancels and drops both toasts, so the next show or showCenterStyle call builds a new one.
	 */
	public void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		if (centerToast!=null){
			centerToast.cancel();
			centerToast = null;
		}

	}

	public void show(String str) {
		if (toast == null) {
			createToast();
		}
		toast.setText(str);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void show(int resId) {
		if (toast == null) {
			createToast();
		}
		toast.setText(resId);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * duration is passed to Toast.setDuration, so it is expected to be Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public void show(String str, int duration) {
		if (toast == null) {
			createToast();
		}
		toast.setText(str);
		toast.setDuration(duration);
		toast.show();
	}
	
	public void show(CharSequence str, int duration) {
		if (toast == null) {
			createToast();
		}
		toast.setText(str);
		toast.setDuration(duration);
		toast.show();
	}

	public void show(int resId, int duration) {
		if (toast == null) {
			createToast();
		}
		toast.setText(resId);
		toast.setDuration(duration);
		toast.show();
	}

	/**
	 * 居中大图样式Toast
	 * @param iconRes 显示图标
	 * @param string1Res 显示主标题
	 * @param string2 显示副标题
	 */
	public void showCenterStyle(int iconRes, int string1Res, String string2) {
		//取消不能同时存在的toast
		cancel();

		// cancel() has already run, so even a rejected call hides any current toasts; a
		// non-positive title id then shows nothing.
		if (context==null || string1Res<=0){
			return;
		}

		// Because cancel() has just set centerToast to null, this builds a new toast and view on
		// each call.
		if (centerToast==null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View inflate = inflater.inflate(R.layout.toast_center_style, null);
			centerToast = new Toast(context);
			centerToast.setView(inflate);
		}
		if (centerToast!=null){
			ImageView imageView = (ImageView) centerToast.getView().findViewById(R.id.icon);
			imageView.setImageResource(iconRes);

			TextView text1Tv = (TextView) centerToast.getView().findViewById(R.id.text1);
			text1Tv.setText(string1Res);

			TextView text2Tv = (TextView) centerToast.getView().findViewById(R.id.text2);
			// A null or empty subtitle hides its line instead of leaving a blank row.
			if (TextUtils.isEmpty(string2)){
				text2Tv.setVisibility(View.GONE);
			}else{
				text2Tv.setVisibility(View.VISIBLE);
				text2Tv.setText(string2);
			}
			centerToast.setGravity(Gravity.CENTER, 0, 0);
			centerToast.setDuration(Toast.LENGTH_SHORT);
			centerToast.show();
		}
	}
}
