/*
 * Runs the bottom panel of the traffic home screen, with one entry for going home and one for
 * going to the company. In onBeginLayout it finds the views, wires the click listener and builds
 * one RoadDisplayControl for each stored destination. Their routeplanSuccess callbacks reveal the
 * cards only while isFristCome is true, and a 20-second timer clears that flag. Location fixes
 * from LocationManager, observed between onAttachObj and onDetachObj, fill mLatestLocation and
 * refresh both route displays. Clicks use mLatestLocation as the start: with a stored destination
 * they open RoutineResultFragment, and without one they post a delayed message that opens
 * QSelectPoiOnMapFragment.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchHistoryItem;
import com.norbelix.mobile.lbs.aitraffic.fragment.QSelectPoiOnMapFragment;
import com.norbelix.mobile.lbs.aitraffic.fragment.RoutineResultFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.SpatialDistance;

/**
 * Also acts as a location observer and as the click listener for the home entry, the company entry
 * and the card strip.
 */
public class HomeBotttomTrafficController extends ViewController<RelativeLayout> implements View.OnClickListener,IQHLocationListener{
	String Tag = "HomeBotttomTrafficController";
	/**
	 * Two route displays, one per destination, that always receive the same location from
	 * updateRouteTraffic.
	 */
	RoadDisplayControl home_roaddisplay,office_roaddisplay;
	//选择家点、公司点的入口
	LinearLayout ll_home_click;
	LinearLayout ll_office_click;
	
	//家、公司切换的三角形
	LinearLayout ll_home_triangle;
	LinearLayout ll_office_triangle;
	
	//两个小卡片
	LinearLayout ll_double_display;
	
	LinearLayout ll_home_roaddisplay,ll_offcie_roaddisplay;
	//快速选路线
	LinearLayout ll_traffic_quick;
	ImageView iv_background;
	
	/**
	 * Start point for route refreshes and for clicks; it is null until the first fix arrives and
	 * is reset to null on detach.
	 */
	LatLng mLatestLocation;
	
	@Override
	protected void onBeginLayout() {
		IOUtils.log(Tag, "onBeginLayout");
		ll_home_click = (LinearLayout)mainView.findViewById(R.id.ll_home_click);
		ll_office_click = (LinearLayout)mainView.findViewById(R.id.ll_office_click);
		ll_home_click.setOnClickListener(this);
		ll_office_click.setOnClickListener(this);
		
		ll_home_triangle = (LinearLayout)mainView.findViewById(R.id.ll_home_triangle);
		ll_office_triangle = (LinearLayout)mainView.findViewById(R.id.ll_office_triangle);
		
		ll_double_display = (LinearLayout)mainView.findViewById(R.id.ll_double_display);
		ll_double_display.setOnClickListener(this);
		// The strip starts hidden and only a routeplanSuccess callback can reveal it, and only
		// within the first 20 seconds.
		ll_double_display.setVisibility(View.GONE);
		
		// The Handler binds to the looper of the thread running onBeginLayout. After 20 * 1000 ms
		// it hides the strip and clears isFristCome, so later route-plan results no longer reveal
		// cards.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				ll_double_display.setVisibility(View.GONE); 
				isFristCome = false;
			}
			
		}, 20*1000);
		
		
		iv_background = (ImageView)mainView.findViewById(R.id.iv_background);
		
		ll_home_roaddisplay = (LinearLayout)mainView.findViewById(R.id.ll_home_roaddisplay);
		ll_home_roaddisplay.setVisibility(View.GONE);
		((TextView)ll_home_roaddisplay.findViewById(R.id.tv_addr_name)).setText("回家");
		
		// home may be null; it is passed to RoadDisplayControl as it is, and the null case is
		// handled again further down.
		SearchHistoryItem home = QLockScreenTrafficManager.getInstance().getHome();
		home_roaddisplay = new RoadDisplayControl(home);
		home_roaddisplay.setListenr(new RoadDisplayControl.OnLessFiveMinsListener(){
			@Override
			public void routeplanSuccess() {
				if(isFristCome){
					ll_home_roaddisplay.setVisibility(View.VISIBLE);
					ll_double_display.setVisibility(View.VISIBLE);
					updateTriangle();
				}
			}
		});
		home_roaddisplay.attachMainView(ll_home_roaddisplay);
		
		
		ll_offcie_roaddisplay = (LinearLayout)mainView.findViewById(R.id.ll_offcie_roaddisplay);
		ll_offcie_roaddisplay.setVisibility(View.GONE);
		((TextView)ll_offcie_roaddisplay.findViewById(R.id.tv_addr_name)).setText("去公司");
		
		SearchHistoryItem company = QLockScreenTrafficManager.getInstance().getCompany();
		office_roaddisplay = new RoadDisplayControl(company);
		office_roaddisplay.setListenr(new RoadDisplayControl.OnLessFiveMinsListener(){

			@Override
			public void routeplanSuccess() {
				if(isFristCome){
					ll_double_display.setVisibility(View.VISIBLE);
					ll_offcie_roaddisplay.setVisibility(View.VISIBLE);
					updateTriangle();
				}
			}
		});
		office_roaddisplay.attachMainView(ll_offcie_roaddisplay);
		
		if(company == null){
			ll_offcie_roaddisplay.setVisibility(View.GONE);
		}
		if(home == null){
			ll_home_roaddisplay.setVisibility(View.GONE);
		}
		
		// With neither destination stored, the card strip stays hidden.
		if(company == null && home == null){
			ll_double_display.setVisibility(View.GONE);;
		}
	}
	
	
	/**
	 * Requires onBeginLayout to have run first, because both display fields are only assigned
	 * there.
	 */
	public void updateRouteTraffic(LatLng location) {
		home_roaddisplay.updateRouteTraffic(location);
		office_roaddisplay.updateRouteTraffic(location);
	}
	
	@Override
	protected void onEndLayout() {
	}
	@Override
	public void onLocationError(int errorCode) {
		
	}

	@Override
	protected void onAttachObj() {
		LocationManager.getInstance().registerObserver(
				IQHLocationListener.class.getName(), this);
	}

	@Override
	protected void onDetachObj() {
		LocationManager.getInstance().unregisterObserver(
				IQHLocationListener.class.getName(), this);
		// Clearing the fix makes the next location after reattaching count as a first fix, which
		// forces an immediate refresh.
		mLatestLocation = null;
	}

	@Override
	public void onLightChanged(final boolean isDark) {
		super.onLightChanged(isDark);
		mainView.post(new Runnable() {

			@Override
			public void run() {

			}
		});
	}

	@Override
	public void onReceiveLocation(QHLocation location) {
		if (location == null) {
			return;
		}
		// On the first fix the coordinates are copied into a new LatLng and both routes are
		// refreshed at once.
		if (mLatestLocation == null) {
			mLatestLocation = new LatLng(location.getLatitude(),
					location.getLongitude());
			updateRouteTraffic(mLatestLocation);
		} else {
			double distance = SpatialDistance.calLineDistance(
					mLatestLocation.latitude, mLatestLocation.longitude, location
							.getLatitude(), location.getLongitude());
			// Only a jump of more than 2000 from the last refreshed point triggers a refresh. For
			// example, three fixes each 800 away in a straight line give 800, 1600 and then 2400,
			// and only the third refreshes. Smaller moves leave mLatestLocation unchanged, so
			// drift adds up against the old point.
			if (distance > 2000) {
				// The existing LatLng is overwritten in place rather than replaced.
				mLatestLocation.longitude = location.getLongitude();
				mLatestLocation.latitude = location.getLatitude();
				updateRouteTraffic(mLatestLocation);
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	/**
	 * True from construction until the 20-second timer in onBeginLayout clears it.
	 */
	boolean isFristCome = true;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ll_home_click:
				// Both entries need a location fix before anything else happens; without one they
				// only show a toast.
				if (mLatestLocation == null) {
					Toast.makeText(mHostFragment.getActivity(), "没有获取到当前位置", Toast.LENGTH_LONG).show();
				} else {
					SearchHistoryItem home = QLockScreenTrafficManager.getInstance().getHome();
					if (home == null) {
						// Type 1 asks for the home point and type 2 (in the office branch) asks
						// for the company point.
						gotoSettingAddr(1);
					} else {
						RoutineResultFragment.jump(mHostFragment, mLatestLocation,
								new LatLng(home.lat, home.lon),
								NaviManager.DestType.typeHome, "", "");
						// Statistics logging is wrapped so that a failure there does not affect
						// the navigation jump already made.
						try {
							QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "home_click");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case R.id.ll_office_click:
				if (mLatestLocation == null) {
					Toast.makeText(mHostFragment.getActivity(), "没有获取到当前位置", Toast.LENGTH_LONG).show();
				} else {
					SearchHistoryItem company = QLockScreenTrafficManager.getInstance().getCompany();
					if (company == null) {
						gotoSettingAddr(2);
						
					} else {
						RoutineResultFragment.jump(mHostFragment, mLatestLocation,
								new LatLng(company.lat,company.lon),
								NaviManager.DestType.typeWork, "", "");
						
						try {
							QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "office_click");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
				
			case R.id.ll_double_display: {
				IOUtils.log(Tag, "ll_double_display  click");
				break;
			}
		}
	}

	
	private static final int MSG_GOTO_ADDRSETTING = 100;
	/**
	 * Runs the map point selection after the delay set by gotoSettingAddr or the settings dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler secondHandler = new Handler() {
		@Override
		@RequiresApi(api = 11)
		public void handleMessage(Message msg) {
			try {
				if (msg.what == MSG_GOTO_ADDRSETTING) {
					// Bundle.getInt returns 0 when the "type" key is missing.
					int type = msg.getData().getInt("type");
					QSelectPoiOnMapFragment.jump(mHostFragment, type, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	
	/**
	 * The jump is not made at once: it is sent as a message delivered 100 ms later through
	 * secondHandler.
	 */
	private void gotoSettingAddr(int type) {
		Message msg = Message.obtain();
		msg.what = MSG_GOTO_ADDRSETTING;
		Bundle b = new Bundle();
		b.putInt("type", type);
		msg.setData(b);
		secondHandler.sendMessageDelayed(msg, 100);
	}
	
	/**
	 * Builds a dialog whose message depends on type; any type other than 1 or 2 gives an empty
	 * message. The positive button posts the same delayed message as gotoSettingAddr, and the
	 * negative button only closes the dialog.
	 */
	private void showSettingDialog(final int type) {
		String message = "";
		if (type == 1) {
			message = "还未设置家的地址";
		} else if (type == 2) {
			message = "还未设置公司地址";
		}

		FragmentActivity activity = mHostFragment.getActivity();
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton("去设置",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Message msg = Message.obtain();
								msg.what = MSG_GOTO_ADDRSETTING;
								Bundle b = new Bundle();
								b.putInt("type", type);
								msg.setData(b);
								secondHandler.sendMessageDelayed(msg, 100);
							}
						}).setNegativeButton("不需要", null).create().show();

	}
	
	
	@Override
	public void onViewResume() {
		super.onViewResume();
		IOUtils.log(Tag, "onViewResume");
	}
	
	/**
	 * Points the triangle at the office only when the home card is GONE and the office card is
	 * VISIBLE. Every other combination, including both cards visible, selects the home triangle.
	 */
	void updateTriangle(){
		if(ll_home_roaddisplay.getVisibility() == View.GONE && ll_offcie_roaddisplay.getVisibility() == View.VISIBLE){
			ll_office_triangle.setVisibility(View.VISIBLE);
			ll_home_triangle.setVisibility(View.GONE);
		} else {
			ll_home_triangle.setVisibility(View.VISIBLE);
			ll_office_triangle.setVisibility(View.GONE);
		}
	}
}
