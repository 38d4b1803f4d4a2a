/*
 * Shows up to two highway outlet panels during navigation, fed by guide info updates from
 * NaviManager while the controller is registered as a listener. Every update and every hide is
 * posted as a message to highwayInfoHandler, so drawing happens on that handler's thread in the
 * order the messages were sent. The last guide info and a user-hide flag are kept between calls.
 * While the flag is set, show messages are dropped; reshowHighWayInfo clears it and redraws from
 * the stored guide info. Views are bound by onBeginLayout and rebound by reinitMainView.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.view.AutoResizeTextView;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHGuideInfo.QHighwayOutlet;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;

import java.util.ArrayList;

public class HighWayInfoViewController extends
		ViewController<RelativeLayout> implements IQNaviListener {
	
	/**
	 * Marks a message carrying a QHighwayOutlet array, possibly null, to draw; the handler ignores
	 * it while the user-hide flag is set.
	 */
	private static final int RESHOW_SHIJING = 1;
	/**
	 * Marks a message that hides both panels and the separator without touching the user-hide
	 * flag.
	 */
	private static final int USER_HIDE_HIGHWAY = 2;
	

	private RelativeLayout rl_highway_first;
	private RelativeLayout rl_highway_second;
	
	private View view_zhong;

	private ImageView iv_highway_first;
	private AutoResizeTextView tv_highway_first_desc1;
	private AutoResizeTextView tv_highway_first_desc2;
	private TextView tv_highway_first_dist;

	private ImageView iv_highway_second;
	private AutoResizeTextView tv_highway_below_desc;
	private TextView tv_highway_below_dist;
	
	/**
	 * Holds the last guide info passed to showHighwayInfo, null included; reinitMainView and
	 * reshowHighWayInfo redraw from it.
	 */
	private QHGuideInfo guideInfo;

     
	/**
	 * Set only by hideHighWayInfo and cleared only by reshowHighWayInfo. onYawn and
	 * onStopNavigation hide the panels without setting it, so the next guide update shows them
	 * again.
	 */
	private boolean isUserHideHighWayInfo;
	
	
	
	/**
	 * Binds every view from the given root and hides both panels and the separator, so a fresh
	 * layout shows nothing until a show message arrives. The layout must contain these ids, since
	 * the containers are used here without null checks.
	 */
	private void initViews(RelativeLayout relativeLayout) {

		// 出口看板
		rl_highway_first = (RelativeLayout) relativeLayout
				.findViewById(R.id.rl_highway_first);
		rl_highway_first.setVisibility(View.GONE);
		 // 下一个看板
		rl_highway_second = (RelativeLayout) relativeLayout
				.findViewById(R.id.rl_highway_second);
		rl_highway_second.setVisibility(View.GONE);
		 // 中间分隔的View
		view_zhong = relativeLayout.findViewById(R.id.view_zhong);
		view_zhong.setVisibility(View.GONE);
		
		iv_highway_first = (ImageView) relativeLayout
				.findViewById(R.id.iv_highway_first);
		
		iv_highway_second = (ImageView) relativeLayout
				.findViewById(R.id.iv_highway_second);
		tv_highway_first_desc1 = (AutoResizeTextView) relativeLayout
				.findViewById(R.id.tv_highway_first_desc1);
		// Each description view holds one line; showHighWayText spreads a multi-part name over
		// desc1 and desc2 instead.
		tv_highway_first_desc1.setMaxLines(1);
	
		tv_highway_first_desc2 = (AutoResizeTextView) relativeLayout
				.findViewById(R.id.tv_highway_first_desc2);
		tv_highway_first_desc2.setMaxLines(1);
		

		tv_highway_first_dist = (TextView) relativeLayout
				.findViewById(R.id.tv_highway_first_dist);
		

		tv_highway_below_desc = (AutoResizeTextView) relativeLayout
				.findViewById(R.id.tv_highway_below_desc);
		tv_highway_below_desc.setMaxLines(1);
		
		tv_highway_below_dist = (TextView) relativeLayout
				.findViewById(R.id.tv_highway_below_dist);
		
		
		
		
		
	};
	
	@Override
	protected void onAttachObj() {
		// The key must match the one used in onDetachObj so that the same registration is removed.
		NaviManager.getInstance().registerObserver(IQNaviListener.class.getName(), this);
		
	};
	
	
	@Override
	protected void onDetachObj() {
		NaviManager.getInstance().unregisterObserver(IQNaviListener.class.getName(), this);
		
	};

	@Override
	protected void onBeginLayout() {
       // Binds the panel views from mainView; the handler's rendering reads these fields.
       initViews(mainView);		
	}
	@Override
	protected void onEndLayout() {
		
	};

	/**
	 * Rebinds to a new root, which initViews leaves fully hidden, and posts the stored guide info
	 * again. When the user-hide flag is set, the handler drops that posted message and the hides
	 * below keep the panels hidden right away.
	 */
	public void reinitMainView(RelativeLayout mainView){
		initViews(mainView);
		
		//重绘高速看板
		showHighwayInfo(guideInfo);
		
		if(isUserHideHighWayInfo){
			if (rl_highway_first != null) {
				rl_highway_first.setVisibility(View.GONE);
			}
			
			if (rl_highway_second != null) {
				rl_highway_second.setVisibility(View.GONE);
				
				view_zhong.setVisibility(View.GONE);
			}
			
		}
		
	}
	
	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructs this controller. Messages are handled in send order, so a hide sent after a show
	 * leaves the panels hidden.
	 */
	private Handler highwayInfoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			 if(msg.what==RESHOW_SHIJING){
				 // obj is null when the guide info or its outlet list was null;
				 // showHighwayInfoInternal treats that as no outlets and hides the panels.
				 QHighwayOutlet[] highwayOutlets = (QHighwayOutlet[])msg.obj;   
						
						// 用户未点击隐藏
						if (!isUserHideHighWayInfo) {
							showHighwayInfoInternal(highwayOutlets);
						}
			 }else if(msg.what == USER_HIDE_HIGHWAY){
				 
					if (rl_highway_first != null) {
						rl_highway_first.setVisibility(View.GONE);
					}
					
					if (rl_highway_second != null) {
						rl_highway_second.setVisibility(View.GONE);
						
						view_zhong.setVisibility(View.GONE);
					}
						
				}
			
		}

	};
	
	/**
	 * Stores the guide info even when it is null, then posts its outlets instead of drawing; the
	 * drawing itself is deferred to the handler.
	 */
	public void showHighwayInfo(QHGuideInfo guideInfo_in) {
		this.guideInfo = guideInfo_in;
		
		QHighwayOutlet[] highwayOutlets = null;
		if(guideInfo_in != null){
			highwayOutlets = guideInfo_in.getHighwayOutlets();
		}
		Message msg = Message.obtain();
		msg.what = RESHOW_SHIJING;
		msg.obj = highwayOutlets;
		if(highwayInfoHandler!=null){
		 highwayInfoHandler.sendMessage(msg);
		}
	}

	/**
	 * Drops every outlet whose type is kOutletNormal and shows the first two that remain; any
	 * further entries are ignored. For example, [normal, service area, service area, other] leaves
	 * three entries, of which indexes 0 and 1 fill the first and second panels.
	 */
	private void showHighwayInfoInternal(QHighwayOutlet[] eOutlets_orignalBoth) {
		ArrayList<QHGuideInfo.QHighwayOutlet> eOutlets1 = new ArrayList<QHGuideInfo.QHighwayOutlet>(2);
		if(eOutlets_orignalBoth != null){
			for (QHGuideInfo.QHighwayOutlet qhOutlet : eOutlets_orignalBoth) {
				if(qhOutlet.outletType != QHighwayOutlet.kOutletNormal){
					eOutlets1.add(qhOutlet);
				}
			}
		}
		QHighwayOutlet[] eOutlets = eOutlets1.toArray(new QHGuideInfo.QHighwayOutlet[eOutlets1.size()]);
		// toArray never returns null, so only the empty case reaches this branch; it also covers a
		// null input.
		if (eOutlets == null || eOutlets.length == 0) {
			if (rl_highway_first != null) {
				rl_highway_first.setVisibility(View.GONE);
			}
			if (rl_highway_second != null) {
				rl_highway_second.setVisibility(View.GONE);
				view_zhong.setVisibility(View.GONE);
			}
		} else{
			
			// With one outlet, only the first panel is shown. The second panel and the separator
			// are hidden so that a previous two-outlet view does not stay on screen.
			if(eOutlets.length == 1){
				if (iv_highway_first != null) {
					int iconID1 = getHighWayIcon(eOutlets[0].outletType, false);
					iv_highway_first.setImageResource(iconID1);
					
					int bgId = getHighWayBg(eOutlets[0].outletType, false);
					rl_highway_first.setBackgroundResource(bgId);
				}
				
				if ((tv_highway_first_desc1 != null) && tv_highway_first_dist != null) {
					this.showHighWayText(tv_highway_first_desc1, tv_highway_first_desc2,tv_highway_first_dist, eOutlets[0]);
				}
				
				if (rl_highway_first != null) {
					rl_highway_first.setVisibility(View.VISIBLE);
				}
				
				if (rl_highway_second != null) {
					rl_highway_second.setVisibility(View.GONE);
					view_zhong.setVisibility(View.GONE);
				}

			}else{
				
				if (iv_highway_first != null) {
	                 int iconID1 = getHighWayIcon(eOutlets[0].outletType,false);
					 iv_highway_first.setImageResource(iconID1);
					 
					 int bgId = getHighWayBg(eOutlets[0].outletType, false);
					 rl_highway_first.setBackgroundResource(bgId);
				}
				
				if ((tv_highway_first_desc1 != null) && tv_highway_first_dist != null) {
					this.showHighWayText(tv_highway_first_desc1, tv_highway_first_desc2,tv_highway_first_dist, eOutlets[0]);
				}

				// The second panel uses the isBelow variant, which picks the dark background.
				if (iv_highway_second != null) {
					int iconID2 = getHighWayIcon(eOutlets[1].outletType, true);
					iv_highway_second.setImageResource(iconID2);

					int bgId = getHighWayBg(eOutlets[1].outletType, true);
					rl_highway_second.setBackgroundResource(bgId);
				}
					
				if (tv_highway_below_desc != null && tv_highway_below_dist!= null) {
					// The second panel only gets a distance; its description view is not written
					// here.
					this.showPreviouDist(tv_highway_below_dist,eOutlets[1]);
				}
				

				if (rl_highway_first != null) {
					rl_highway_first.setVisibility(View.VISIBLE);
				}
				
				if (rl_highway_second != null) {
					rl_highway_second.setVisibility(View.VISIBLE);
					view_zhong.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	/**
	 * Hides through the handler without setting the user-hide flag, so the next guide update draws
	 * the panels again.
	 */
	public void onYawn() {
		if(highwayInfoHandler != null){
		    highwayInfoHandler.sendEmptyMessage(USER_HIDE_HIGHWAY);
		}
	}
    
	/**
	 * Works like onYawn: a later guide update can show the panels again.
	 */
	public void onStopNavigation() {
		if(highwayInfoHandler != null){
		   highwayInfoHandler.sendEmptyMessage(USER_HIDE_HIGHWAY);
		}
	}
	
	
	/**
	 * Returns 0 for any type other than the two listed.
	 */
	private int getHighWayIcon(int outletType, boolean isBelow) {

		int iconId = 0;

		switch (outletType) {
		case QHighwayOutlet.kOutletNormal:
			iconId = R.drawable.chukou_light;
			break;
		case QHighwayOutlet.kOutletServiceArea:
			iconId = R.drawable.fuwuqu_light;
			break;
		default:
			break;
		}

		return iconId;

	}
	
	/**
	 * Both listed types share one pair of backgrounds, dark for the second panel and light for the
	 * first; any other type gives 0.
	 */
	private int getHighWayBg(int outletType, boolean isBelow) {

		int bgId = 0;

		switch (outletType) {
		case QHighwayOutlet.kOutletNormal:
			bgId = isBelow?R.drawable.gaosu_green_dark_bg:R.drawable.gaosu_green_light_bg;
			break;
		case QHighwayOutlet.kOutletServiceArea:
			bgId = isBelow?R.drawable.gaosu_green_dark_bg:R.drawable.gaosu_green_light_bg;
			break;
		default:
			break;
		}

		return bgId;

	}
	
	/**
	 * Writes only the distance text, formatted by MapUtil.getDistInstr2 from outletDist.
	 */
	private void showPreviouDist(TextView tvBdDist,
			QHighwayOutlet outlet) {
		int distInt = outlet.outletDist;
		
		String distStr = MapUtil.getDistInstr2(distInt);
		
		if (tvBdDist != null) {
			tvBdDist.setText(distStr);
		}
		
	}
	
	//初始化出口 、服务区
	private void showHighWayText(TextView tv_highway_desc1, TextView tv_highway_desc2,
			TextView tvAfDist, QHighwayOutlet outlet) {
		// A null name becomes empty so that the replace calls below cannot throw.
		String outLetName = outlet.outletName;
		if (outLetName == null) {
			outLetName = "";
		}

        int outletType = outlet.outletType;
        // Types other than kOutletNormal and kOutletServiceArea match no case, which leaves the
        // text and distance views as they were.
        switch(outletType){
        case QHighwayOutlet.kOutletNormal:
        	
        	
			// Strips the exit word and splits on "/". The first part goes to desc1, the second to
			// desc2, and any extra parts are dropped. For example, "A/B/C出口" becomes "A/B/C",
			// shown as "A" and "B". An empty result falls back to the exit word itself.
			outLetName = outLetName.replaceAll("出口","");
			String outlStr = "出口";
			
			if (TextUtils.isEmpty(outLetName)) {
				outLetName = outlStr;
			}
			
			String[] outlets = outLetName.split("\\/");
			
			// Reached when the name is only slashes: "/".split gives an empty array because
			// trailing empty strings are removed, so both lines are hidden.
			if( outlets == null || outlets.length == 0){
				tv_highway_desc1.setVisibility(View.GONE);
				tv_highway_desc2.setVisibility(View.GONE);
			}else if(outlets.length == 1){
				tv_highway_desc1.setText(outlets[0]);
				
				tv_highway_desc1.setVisibility(View.VISIBLE);
				tv_highway_desc2.setVisibility(View.GONE);
			}
			else if(outlets.length > 1){
				tv_highway_desc1.setText(outlets[0]);
				tv_highway_desc2.setText(outlets[1]);
				
				tv_highway_desc1.setVisibility(View.VISIBLE);
				tv_highway_desc2.setVisibility(View.VISIBLE);
			}

			tvAfDist.setText(MapUtil.getDistInstr2(outlet.outletDist));
        	
        	break;
        case QHighwayOutlet.kOutletServiceArea:
        	// Slashes become line breaks before the service word is removed, and the split is on
        	// line breaks. So "X服务区/Y服务区" becomes X and Y joined by a line break and fills both
        	// lines, while a name that is only the service word falls back to that word.
        	outLetName = outLetName.replaceAll("\\/","\n");
			outLetName = outLetName.replaceAll("服务区","");
			
			String serviceStr = "服务区";
			
			if (TextUtils.isEmpty(outLetName)) {
				outLetName = serviceStr;
			}
			
			String[] services = outLetName.split("\n");
			if( services == null || services.length == 0){
				tv_highway_desc1.setVisibility(View.GONE);
				tv_highway_desc2.setVisibility(View.GONE);
			}else if(services.length == 1){
				tv_highway_desc1.setText(services[0]);
				
				tv_highway_desc1.setVisibility(View.VISIBLE);
				tv_highway_desc2.setVisibility(View.GONE);
			}
			else if(services.length > 1){
				tv_highway_desc1.setText(services[0]);
				tv_highway_desc2.setText(services[1]);
				
				tv_highway_desc1.setVisibility(View.VISIBLE);
				tv_highway_desc2.setVisibility(View.VISIBLE);
			}

			tvAfDist.setText(MapUtil.getDistInstr2(outlet.outletDist));
        	
        	break;
        }
	}
	
	/**
	 * Returns early when already hidden, so repeated calls post no extra hide messages.
	 */
	public void hideHighWayInfo() {
		if(isUserHideHighWayInfo){
			return;
		}
		
		isUserHideHighWayInfo = true;
		highwayInfoHandler.sendEmptyMessage(USER_HIDE_HIGHWAY);
	}

	/**
	 * Leaving the own location and the two whole-route views hide the panels with the flag set;
	 * returning to the location or continuing navigation shows them again.
	 */
	public void onLeaveMyLocation() {
		hideHighWayInfo();
	}

	public void continueNavigate() {
		reshowHighWayInfo();
	}

	public void onBackMyLocation() {
		reshowHighWayInfo();
	}

	public void seeLandWholeRoutine() {
		hideHighWayInfo();
	}
	

	/**
	 * Does nothing unless the user has hidden the panels and guide info is stored; with no stored
	 * guide info the flag stays set. Redraws from the stored guide info's current outlets rather
	 * than waiting for the next update.
	 */
	public void reshowHighWayInfo() {
		if(isUserHideHighWayInfo && this.guideInfo!=null){
			isUserHideHighWayInfo = false;
			
			Message msg = Message.obtain();
			msg.what = RESHOW_SHIJING;
			msg.obj = this.guideInfo.getHighwayOutlets();
	        highwayInfoHandler.sendMessage(msg);
		}
	}
	
	
	public void seeWholeRoutine() {
		hideHighWayInfo();
	}
	
	public void onMapClick() {
		// nothing to do
	}

	//------------------implement IQNaviListener------------------------------------------------------------------
	@Override
	public void onGuideInfoChanged(QHGuideInfo guideInfo) {
		// Every guide update is posted for redraw. The handler drops it while the user-hide flag
		// is set, but the stored guide info is still updated for a later reshow.
		showHighwayInfo(guideInfo);
	}

	@Override
	public void onNaviLocationChanged(QHNaviLocation naviLoc) {
		// nothing to do
	}

	@Override
	public void onOptionalRouteYawed(String txt) {
		// nothing to do
	}

	@Override
	public void onSwitchOptionalRoute(String txt) {
		// nothing to do
	}

	@Override
	public boolean onPlayText(String txt, int priority, int type) {
		// nothing to do
		return false;
	}

	@Override
	public void onAvoidJamAuto(int roadStatus) {
		// nothing to do
	}

	@Override
	public void onYawed() {
		// nothing to do
	}

	@Override
	public void onRangeSpeedLimit(int limitType, int roadStyle,
			int roadDirection, int speedLimit, double roadStartCoorDist,
			double roadEndCoorDist) {
		// nothing to do
	}

	@Override
	public void onWayPoint(int index) {
		// nothing to do
	}

	@Override
	public void onArrivedDest(float totalDistance) {
		// nothing to do
	}
	//------------------implement IQNaviListener end------------------------------------------------------------------
}
