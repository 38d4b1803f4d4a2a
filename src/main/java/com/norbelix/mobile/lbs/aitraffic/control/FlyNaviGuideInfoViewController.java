/*
 * Shows the navigation guidance panel: the turn icon, an action word such as "进入" or "经过", the
 * next road name and the distance to the next manoeuvre. Guide updates from NaviManager arrive
 * through onGuideInfoChanged. showGuideInfoInView picks an icon and passes it to showGuideInfo,
 * which posts a CHANGE_TRUN message. mHandler then decides the texts and writes them to the views.
 * Observers are registered in onAttachObj and removed in onDetachObj. onBeginLayout must bind the
 * views before updates can render. switchShiJingGuideInfoViews copies the displayed state into a
 * second set of views and points later updates at part of that set.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.IQRoutingListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.utils.IOUtils;

@SuppressLint("NewApi")
public class FlyNaviGuideInfoViewController extends ViewController<RelativeLayout> implements View.OnClickListener,
		ShijingConstant, NaviManager.GenNaviListener, IQNaviListener, IQRoutingListener {

	private ImageView viewCrossClose;
	private ImageView viewCrossImg;
	private View mViewCrossImgContainer;
	/**
	 * Message code for a guide update; arg1 carries the icon drawable and obj carries the
	 * QHGuideInfo, and handleMessage tells it apart from ON_LIGHT_CHANGED (7).
	 */
	private static final int CHANGE_TRUN = 6;
	private ImageView viewTurnType;
	private LinearLayout ll_back;
	/**
	 * Icon last chosen by the handler, possibly swapped for fly_navi_icon_9;
	 * switchShiJingGuideInfoViews reuses it to draw the icon in the other layout.
	 */
	private int resTurn;
	private TextView textViewCrossDist;
	private TextView textViewRoadName;
	private TextView tv_enter;
	/**
	 * Action word last written to tv_enter by the handler.
	 */
	private String strEnter;
	private SpannableString guideDistString;

	/**
	 * Latest info given to showGuideInfoInView, stored even when the view is not laid out yet;
	 * getGuideInfo returns it.
	 */
	private QHGuideInfo guideInfo;
	/**
	 * Road text rebuilt on every CHANGE_TRUN message; the fallbacks at the end of that branch
	 * leave it non-empty.
	 */
	private String nextRoadName;
	private static final int ON_LIGHT_CHANGED = 7;
	private SpannableString nextRoadNameTemp;
	private RelativeLayout rl_guide;
	private ImageView iv_guide_back;
	String Tag = "FlyNaviGuideInfoViewController";

	@Override
	protected void onBeginLayout() {
		// Every findViewById below needs the inflated view, so nothing is bound before it exists.
		if (mainView == null)
			return;
		IOUtils.log(Tag, "onBeginLayout");

		viewCrossClose = (ImageView) mainView.findViewById(R.id.iv_guidecross_close);
		viewCrossClose.setOnClickListener(this);
		viewCrossImg = (ImageView) mainView.findViewById(R.id.iv_guidecross);
		mViewCrossImgContainer = mainView.findViewById(R.id.navi_cross_container);
		viewTurnType = (ImageView) mainView.findViewById(R.id.iv_guide_turntype);

		ll_back = (LinearLayout) mainView.findViewById(R.id.ll_back);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Host.goback(mHostFragment);
			}
		});
		viewTurnType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		textViewCrossDist = (TextView) mainView.findViewById(R.id.tv_guide_crossdist);
		textViewRoadName = (TextView) mainView.findViewById(R.id.tv_road_name);
		tv_enter = (TextView) mainView.findViewById(R.id.enter_tv);
		rl_guide = (RelativeLayout) mainView.findViewById(R.id.rl_guide);
		// Replays the last known guide info through the live update path, so a freshly laid-out
		// panel shows current guidance instead of staying blank until the next callback.
		QHGuideInfo latestInfo = NaviManager.getInstance().getLatestGuideInfo();
		if (latestInfo != null)
			onGuideInfoChanged(latestInfo);
	}

	@Override
	protected void onAttachObj() {
		NaviManager naviManager = NaviManager.getInstance();
		// Each listener role is registered under its interface name as key; onDetachObj must
		// remove the same three keys, or callbacks keep reaching a detached view.
		naviManager.registerObserver(IQRoutingListener.class.getName(), this);
		naviManager.registerObserver(IQNaviListener.class.getName(), this);
		naviManager.registerObserver(NaviManager.GenNaviListener.class.getName(), this);
	}

	@Override
	protected void onDetachObj() {
		NaviManager naviManager = NaviManager.getInstance();
		naviManager.unregisterObserver(IQRoutingListener.class.getName(), this);
		naviManager.unregisterObserver(IQNaviListener.class.getName(), this);
		naviManager.unregisterObserver(NaviManager.GenNaviListener.class.getName(), this);
	}

	@Override
	protected void onEndLayout() {
	}

	/**
	 * Stores the info, then derives the icon from guide type, turn type and roundabout outlet. It
	 * also builds a whole-route text from arrival time and target distance, then hands both to
	 * showGuideInfo.
	 */
	public void showGuideInfoInView(QHGuideInfo guideInfo1) {
		guideInfo = guideInfo1;
		if (mainView == null)
			return;
		int turnType = guideInfo.getTurnType();
		int roundaboutNumber = guideInfo.getRoundaboutOutlet();

		int targetDis = guideInfo.getTargetDist();
		int restTime = guideInfo.getArrivalTime();
		guideInfo.getLaneInfo();
		int travelBy = QHNavi.kTravelByCar;
		guideInfo.getTrafficSign();
		int turnDrIconRes = GuideResource.getTurnIconRes1(guideInfo.getGuideType(), turnType, roundaboutNumber);
		String timeDesStr = MapUtil.getTimeInstr(restTime);
		// A time text containing "小时0分钟" has that part replaced by "小时整", so a whole number of
		// hours is not shown with zero minutes.
		timeDesStr = timeDesStr.replace("小时0分钟", "小时整");
		String totalRouteDesStr = MapUtil.getDistInstr(targetDis);
		String descStr = "全程" + totalRouteDesStr + " 大约需要" + timeDesStr;
		showGuideInfo(turnDrIconRes, descStr,guideInfo);
	}

	private void showGuideInfo(int turnDrIconRes, String descStr,QHGuideInfo guideInfo) {
		guideInfo.hasGuideImg();
		guideInfo.getCrossImgName();
		guideInfo.getArrowImgName();
		guideInfo.getCrossDist();
		guideInfo.getNextRoadName();
		if (!TextUtils.isEmpty(guideInfo.getExitName()) && guideInfo.isHighwayExit()
				&& guideInfo.getCrossDist() < 5000) {
			tv_enter.setVisibility(View.VISIBLE);
		} else {
			tv_enter.setVisibility(View.VISIBLE);
		}
		// Views are changed in handleMessage rather than here, so this method only packs the icon
		// into arg1 and the info into obj.
		Message msg = Message.obtain();
		msg.what = CHANGE_TRUN;
		msg.arg1 = turnDrIconRes;
		msg.obj = guideInfo;
		if (mHandler != null)
			mHandler.sendMessage(msg);
	}

	@Override
	public void onWayPoint(int index) {

	}

	@Override
	public void onDestChanged() {

	}

	@Override
	public void onNaviStarted(NaviState state, boolean isFromPreview) {

	}

	@Override
	public void onNaviStopped() {

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The action word and road name are chosen in a fixed order. The icon decides first,
			// then the guide type may override, then fallbacks fill an empty name. Only after that
			// are the icon, road text and distance written.
			if (msg.what == CHANGE_TRUN) {
				try {
					tv_enter.setVisibility(View.VISIBLE);
					resTurn = msg.arg1;
					QHGuideInfo nextGuideInfo = (QHGuideInfo) msg.obj;
					nextRoadName = nextGuideInfo.getNextRoadName();
					int nextDist = nextGuideInfo.getCrossDist();
					textViewRoadName.setSelected(true);
					// Tunnel icon: at 1000 or more ahead, the view shows "进入" with fly_navi_icon_9
					// and keeps the road name. For example, 1500 shows icon 9 and "进入", while 800
					// keeps the tunnel icon, shows "经过" and names it "隧道".
					if (resTurn == R.drawable.fly_navi_icon_16) {// 隧道
						if (nextDist >= 1000) {
							if (tv_enter != null) {
								strEnter = "进入";
								tv_enter.setText(strEnter);
							}
							resTurn = R.drawable.fly_navi_icon_9;

						} else {
							if (tv_enter != null) {
								tv_enter.setText("经过");
							}
							nextRoadName = "隧道";
						}
					} else if (resTurn == R.drawable.fly_navi_icon_17) {// 服务区
						if (tv_enter != null) {
							tv_enter.setText("经过");
						}
						nextRoadName = "服务区";

					} else if (resTurn == R.drawable.fly_navi_icon_19) {
						if (tv_enter != null) {
							tv_enter.setText("经过");
						}
					} else if (resTurn == R.drawable.fly_navi_icon_18) {// 收费
						if (nextDist > 3000) {
							if (tv_enter != null) {
								strEnter = "进入";
								tv_enter.setText(strEnter);
							}
							resTurn = R.drawable.fly_navi_icon_9;
						} else {
							if (tv_enter != null) {
								tv_enter.setText("经过");
							}
							nextRoadName = "收费站";
						}
					} else if (resTurn == R.drawable.fly_navi_icon_21) {// 轮渡
						if (tv_enter != null) {
							tv_enter.setText("经过");
						}
						nextRoadName = "轮渡";
					} else {
						if (tv_enter != null) {
							strEnter = "进入";
							tv_enter.setText(strEnter);
						}
					}
					// For IC, JCT and ramp guidance, this overrides the word chosen above.
					// Sign-post text wins with "去往". Otherwise a road name without "匝道" gets "进入",
					// or else the current road is shown with "离开". If none applies, the earlier
					// choice stands.
					if (nextGuideInfo.getGuideType() == QHNavi.kGuideIC
							|| nextGuideInfo.getGuideType() == QHNavi.kGuideJCT
							|| nextGuideInfo.getGuideType() == QHNavi.kGuideRamp) {
						if (!TextUtils.isEmpty(nextGuideInfo.getSignPostText())) {
							if (tv_enter != null) {
								strEnter = "去往";
								tv_enter.setText(strEnter);
							}
							String temp = splitExitName(nextGuideInfo.getSignPostText());
							LogUtils.d("GuideInfoViewController", "temp = " + temp);
							// Example: sign post "A/B" becomes "A | B" through splitExitName, then
							// "A | B 方向"; text that already contains "方向" is kept as is.
							nextRoadName = (TextUtils.isEmpty(temp) || temp.contains("方向")) ? temp : temp + " 方向";

						} else if (!TextUtils.isEmpty(nextRoadName) && !nextRoadName.contains("匝道")) {
							if (tv_enter != null) {
								strEnter = "进入";
								tv_enter.setText(strEnter);
							}
						} else if (!TextUtils.isEmpty(nextGuideInfo.getCurRoadName())) {
							if (tv_enter != null) {
								strEnter = "离开";
								tv_enter.setText(strEnter);
							}
							nextRoadName = nextGuideInfo.getCurRoadName();
						}

					}
					if (nextGuideInfo.getGuideType() == QHNavi.kGuideMainOut) {
						if (!TextUtils.isEmpty(nextGuideInfo.getSignPostText())) {
							if (tv_enter != null) {
								strEnter = "进入";
								tv_enter.setText(strEnter);
							}
						}
					}
					// Fallback for an empty name. A roundabout with outlet 0 shows "环岛", or
					// "环岛（第2出口驶离）" when the next outlet is 2. A destination shows "目的地" with "到达".
					// Anything else shows "无名道路".
					if (TextUtils.isEmpty(nextRoadName)) {
						if (nextGuideInfo.getRoundaboutOutlet() == 0 && nextGuideInfo.getGuideType() == QHNavi.kGuideRoundabout)// guidetype==3为环岛
						{
							nextRoadName = "环岛";
							if (nextGuideInfo.getNextRoundaboutOutlet() != 0) {
								nextRoadName = "环岛（第" + nextGuideInfo.getNextRoundaboutOutlet() + "出口驶离）";
							}
						} else {
							if (nextGuideInfo.getGuideType() == QHNavi.kGuideDestination) {
								nextRoadName = "目的地";
								if (tv_enter != null) {
									tv_enter.setText(strEnter = "到达");
								}
							} else {
								nextRoadName = "无名道路";
							}
						}

					}

					viewTurnType.setImageResource(resTurn);
					try {
						if (textViewRoadName != null) {
							// Main-road exits are shown as three spans: the road name, the
							// bracketed exit text and " 方向". For road "X" and sign post "A/B",
							// name is "X（A | B）方向". The middle substring, from the length of "X"
							// to two characters before the end, is "（A | B）". An empty sign post
							// gives an empty middle span.
							if (nextGuideInfo.getGuideType() == QHNavi.kGuideMainOut) {
								String temp = splitExitName(nextGuideInfo.getSignPostText());
								LogUtils.d("GuideInfoViewController", "temp = " + temp);
								// A trailing "方向" (two characters) is cut before bracketing, so it
								// is not shown twice next to the appended "方向".
								temp = TextUtils.isEmpty(temp) ? temp : "（" + (temp.endsWith("方向") ? temp.substring(0, temp.length() - 2) : temp) + "）";
								String name = nextRoadName + temp + "方向";
								nextRoadNameTemp = MapUtil.buildSpanable1(nextRoadName,
										name.substring(nextRoadName.length(), name.length() - 2), " 方向",
										Color.parseColor("#ffffffff"), Color.parseColor("#248F7B"),
										Color.parseColor("#999999"), 20, 20, 20);
								textViewRoadName.setText(nextRoadNameTemp);
							} else if (nextRoadName.contains("方向")) {
								nextRoadNameTemp = MapUtil.buildSpanable(nextRoadName.substring(0,
										nextRoadName.length() - 2), " 方向", Color.parseColor("#248F7B"), Color
										.parseColor("#999999"), 20, 20);
								textViewRoadName.setText(nextRoadNameTemp);
							} else
								textViewRoadName.setText(nextRoadName);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// More than 10 is shown as the two parts returned by getDistInstr5, value and
					// unit in separate spans. At 10 or less the label reads "现在".
					if (nextDist > 10) {
						String[] result = MapUtil.getDistInstr5(nextDist);
						if (result != null && result.length > 0) {
							guideDistString = MapUtil.buildSpanable(result[0], result[1], -1, -1, 20, 20);
							textViewCrossDist.setText(guideDistString);
							textViewCrossDist.getPaint().setFakeBoldText(true);

						}
					} else {
						guideDistString = MapUtil.buildSpanable("现在", " ", -1, -1, 20, 20);
						textViewCrossDist.setText(guideDistString);
						textViewCrossDist.getPaint().setFakeBoldText(true);
					}

				} catch (Throwable t) {
					t.printStackTrace();
				}
			} else if (msg.what == ON_LIGHT_CHANGED) {
				try {
					boolean isDayMode = mThemeDark;
					if (isDayMode) {
						tv_enter.setTextColor(mainView.getResources().getColor(R.color.white));
						textViewCrossDist.setTextColor(mainView.getResources().getColor(R.color.white));
						if (rl_guide != null)
							rl_guide.setBackground(mainView.getResources().getDrawable(
									R.drawable.navi_guide_info_btn_dark_style));
					} else {
						tv_enter.setTextColor(mainView.getResources().getColor(R.color.white));
						textViewCrossDist.setTextColor(mainView.getResources().getColor(R.color.white));

						rl_guide.setBackground(mainView.getResources().getDrawable(
								R.drawable.navi_guide_info_btn_style));
					}

				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	};

	/**
	 * The base class handles the mode change first; the view changes are then posted so they run
	 * on the handler's thread like guide updates.
	 */
	@Override
	public void onLightChanged(boolean isDayMode) {
		super.onLightChanged(isDayMode);
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = ON_LIGHT_CHANGED;
			msg.obj = isDayMode;
			mHandler.sendMessage(msg);
		}
	}

	public QHGuideInfo getGuideInfo() {
		return guideInfo;
	}

	/**
	 * Chooses the view set: ids ending in 1 inside navi_shijing_guide_info_container, or the plain
	 * ids inside turner_info_container. It copies the icon, distance text and colour, action word
	 * and road text into that set. Only viewTurnType and textViewCrossDist are rebound, so later
	 * updates write those two to the new set, while tv_enter and textViewRoadName keep their
	 * previous views.
	 */
	void switchShiJingGuideInfoViews(View view, boolean isShiJing) {
		if (mainView == null)
			return;
		View navViewGroup = mainView.findViewById(R.id.navi_shijing_guide_info_container);
		// The method returns early when the container is missing, even for the non-shijing case.
		if (navViewGroup == null)
			return;
		ImageView viewTurnType1;
		TextView textViewCrossDist1;
		TextView tv_enter1;
		TextView textViewRoadName1;
		TextView textViewSatelliteNum;
		ImageView iv_satelite_icon;
		TextView tv_loading_gps;
		if (isShiJing) {
			viewTurnType1 = (ImageView) navViewGroup.findViewById(R.id.iv_guide_turntype1);
			textViewCrossDist1 = (TextView) navViewGroup.findViewById(R.id.tv_guide_crossdist1);
			tv_enter1 = (TextView) navViewGroup.findViewById(R.id.enter_tv1);
			textViewRoadName1 = (TextView) navViewGroup.findViewById(R.id.tv_road_name1);
			textViewSatelliteNum = (TextView) navViewGroup.findViewById(R.id.satelite_num1);
			iv_satelite_icon = (ImageView) navViewGroup.findViewById(R.id.satelite_icon1);
			tv_loading_gps = (TextView) navViewGroup.findViewById(R.id.tv_loading_gps1);
		} else {
			View viewGroup = mainView.findViewById(R.id.turner_info_container);
			viewTurnType1 = (ImageView) viewGroup.findViewById(R.id.iv_guide_turntype);
			textViewCrossDist1 = (TextView) viewGroup.findViewById(R.id.tv_guide_crossdist);
			tv_enter1 = (TextView) viewGroup.findViewById(R.id.enter_tv);
			textViewRoadName1 = (TextView) viewGroup.findViewById(R.id.tv_road_name);
			textViewSatelliteNum = (TextView) viewGroup.findViewById(R.id.satelite_num);
			iv_satelite_icon = (ImageView) viewGroup.findViewById(R.id.satelite_icon);
			tv_loading_gps = (TextView) viewGroup.findViewById(R.id.tv_loading_gps);

		}
		if (viewTurnType != null) {
			viewTurnType1.setImageResource(resTurn);
			viewTurnType = viewTurnType1;
		}
		if (textViewCrossDist != null) {
			textViewCrossDist1.setText(textViewCrossDist.getText());
			textViewCrossDist1.setTextColor(textViewCrossDist.getTextColors());
			textViewCrossDist = textViewCrossDist1;
		}
		if (tv_enter != null) {
			tv_enter1.setText(tv_enter.getText());
		}
		if (textViewRoadName != null) {
			textViewRoadName1.setText(textViewRoadName.getText());
			textViewRoadName1.setSelected(true);
			textViewRoadName1.setText(textViewRoadName.getText());
		}

	}

	/**
	 * Null or empty input gives "", text without "/" is returned unchanged, and exactly two parts
	 * give "A | B". Other part counts return the original text, so "A/B/C" stays "A/B/C".
	 */
	public String splitExitName(String name) {
		if (TextUtils.isEmpty(name))
			return "";
		if (!name.contains("/")) {
			return name;
		}
		String[] temp = TextUtils.split(name, "/");
		if (temp.length == 0)
			return "";
		if (temp.length == 2) {
			return temp[0] + " | " + temp[1];
		}
		return name;
	}

	/**
	 * Entry point for live guide updates from NaviManager, the same path onBeginLayout uses for
	 * replay.
	 */
	@Override
	public void onGuideInfoChanged(QHGuideInfo info) {
		showGuideInfoInView(info);
	}

	@Override
	public void onOptionalRouteYawed(String roadName) {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * After leaving the route, the view hides the junction image and moves the guide texts back to
	 * the regular view set.
	 */
	@Override
	public void onYawed() {
		if (mainView == null)
			return;
		mViewCrossImgContainer.setVisibility(View.GONE);
		switchShiJingGuideInfoViews(mViewCrossImgContainer, false);
	}

	@Override
	public boolean onPlayText(String msg, int startPos, int len) {
		return false;
	}

	@Override
	public void onNaviLocationChanged(QHNaviLocation l) {
	}

	@Override
	public void onRouteChange(int road) {
	}

	@Override
	public void onArrivedDest(float remainingDist) {
	}

	@Override
	public void onAvoidJamAuto(int roadType) {
	}

	@Override
	public void onTrafficUpdated() {
	}

	@Override
	public void onNaviChanged(NaviState state) {

	}

	@Override
	public void onRoutePlanSuccess(long totalDistance, int totalTime, QHRouteInfo[] route) {
	}

	@Override
	public void onRangeSpeedLimit(int overSpeedType, int overSpeedRange, int speedValue, int speedType, double limitLon,
			double limitLat) {
	}

	@Override
	public void onRoutePlanFail(int errorType, int pathId) {
	}

	@Override
	public void onSwitchOptionalRoute(String roadName) {
	}

}
