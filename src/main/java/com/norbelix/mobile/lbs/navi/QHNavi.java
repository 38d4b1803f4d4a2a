/*
 * Wraps a native navigation engine behind one handle: create() stores the value from
 * nativeCreateInstance in mNativeInstance, and nearly every later call passes that handle to a
 * native method. Route inputs (origin, destination, waypoints, travel mode, avoid flags) are
 * mirrored in Java fields and forwarded. onRoutePlaned fills mRouteIds and mRouteInfos and
 * activates route 0. startNavigation or startSimulation sets a flag and switches to that route,
 * and onRouteSwitched reads the flag to start guidance. Other callbacks turn engine events into
 * listener calls and cache guide images by key pair. create() must run before calls that use
 * mTransital, and release() resets the handle to 0.
 */
package com.norbelix.mobile.lbs.navi;

import android.location.Location;
import android.util.Log;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navires.NaviResLoader;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one engine handle plus the Java-side state that shadows it: candidate route lists, the
 * current route cursor, mode flags and guide-resource caches.
 */
public class QHNavi {
	/**
	 * Travel mode values passed to setTravelMode; these three are the values its documentation
	 * lists.
	 */
	public static int kTravelByCar = 1;
	public static int kTravelByWalking = 2;
	public static int kTravelByBike = 7;
	
	/**
	 * Speaker role values for setSpeakerRole, which forwards a role to native only when the voice
	 * prompter accepts it.
	 */
	public static int kSpeakerFemaleChinese = 3;
	public static int kSpeakerMaleChinese = 4;
	public static int kSpeakerBoyChinese = 5;
	public static int kSpeakerGirlChinese = 6;
	public static int kSpeakerFemaleCantonese = 15;
	
	public static int kPolicyLessTime = 0;
	
	/**
	 * Prompt category received by onPlayAudioStream; kVoiceTypeGuide prompts are dropped there
	 * unless navigating or simulating.
	 */
	public static int kVoiceTypeGuide = 0;
	public static int kVoiceTypeEEye = 1;
	public static int kVoiceTypeSign = 2;
	public static int kVoiceTypeStraight = 3;
	public static int kVoiceTypeTraffic = 4;
	public static int kVoiceTypeOther = 5;
	
	public static int kPromptModeUnknown = 0;
	public static int kPromptModeNormal = 1;
	public static int kPromptModeDetail = 2;
	public static int kPromptModeSimple = 3;
	
    /**
     * Sent by the three-argument setOrigin in place of a heading; 511 lies outside the documented
     * azimuth range [0, 360].
     */
    public static final int kInvalidAzimuth = 511;
        
	public static final int kIconNone = 0;
    //转弯
    public static final int kIconLeftTurn = 1;
    public static final int kIconLeftForward = 2;
    public static final int kIconLeftBack = 3;
    public static final int kIconLeftStraight = 4;
    public static final int kIconRightTurn = 5;
    public static final int kIconRightForward = 6;
    public static final int kIconRightBack = 7;
    public static final int kIconRightStraight = 8;
    public static final int kIconStraight = 9;
    
    //特殊形状
    public static final int kIconKeepLeft = 10;
    public static final int kIconKeepRight = 11;
    public static final int kIconDStraight = 12;
    public static final int kIconDLeft = 13;
    public static final int kIconDRight = 14;
    public static final int kIconUTurn = 15;
    
    
    //特殊路段
    public static final int kIconTunnel = 16;
    public static final int kIconSA = 17;
    public static final int kIconToll = 18;
    
    //目的地、途经点
    public static final int kIconDestination = 20;
    public static final int kIconWaypoint = 19;
    
    //其他
    public static final int kIconFerry = 21;
    
    //环岛
    public static final int kIconRoundaboutOutlet1 = 22;
    /**
     * Outlet icons must stay consecutive, because getTurnIcon computes kIconRoundaboutOutlet1 +
     * exit - 1; exit 3 gives 22 + 3 - 1 = 24, which is kIconRoundaboutOutlet3.
     */
    public static final int kIconRoundaboutOutlet2 = 23;
    public static final int kIconRoundaboutOutlet3 = 24;
    public static final int kIconRoundaboutOutlet4 = 25;
    public static final int kIconRoundaboutOutlet5 = 26;
    public static final int kIconRoundaboutOutlet6 = 27;
    public static final int kIconRoundaboutOutlet7 = 28;
    public static final int kIconRoundaboutOutlet8 = 29;
    public static final int kIconRoundaboutOutlet9 = 30;
    
    //提示
    public static final int kIconCrossWalk = 31;
    public static final int kIconOverpass = 32;
    public static final int kIconUnderpass = 33;
    
    //行进方向路段类型
    public static final int kRoadAny = 0;
    public static final int kMainRoad = 1;
    public static final int kSideRoad = 2;
    public static final int kRoadOnBridge = 3;
    public static final int kRoadUnderBridge = 4;
    
    //引导类型
    public static final int kGuideNone = 0;
    public static final int kGuideNameChange = 1;
    public static final int kGuideCross= 2;
    public static final int kGuideRoundabout = 3;
    public static final int kGuideToll = 4;
    public static final int kGuideRailwayCross = 5;
    public static final int kGuideIC = 6;
    public static final int kGuideJCT = 7;
    public static final int kGuideRamp = 8;
    public static final int kGuideMainOut = 9;
    public static final int kGuideMainIn= 10;
    public static final int kGuideTunnel = 11;
    public static final int kGuideBridge = 12;
    public static final int kGuideSA = 13;
    public static final int kGuidePA = 14;
    public static final int kGuideFerry = 15;
    public static final int kGuideViaductIn = 16;
    public static final int kGuideViaductOut = 17;
    public static final int kGuideMergeing = 18;
    public static final int kGuideAdmin = 19;
    public static final int kGuideDestination = 20;
    public static final int kGuideWaypoint = 22;
    public static final int kGuideZebraCrossing = 42;
    public static final int kGuideWalkCrossing = 41;
    public static final int kGuideOverpass = 44;
    public static final int kGuideUnderpass = 43;
    public static final int kGuideCableway = 35;
    
    
    
    //出口方向
    public static final int kDStraight = 12;
    public static final int kDLeft = 13;
    public static final int kDRight = 14;
    
    //actionCode 转向类子导航状态
    public static final int kUTurn = 0;
    public static final int kRightBack = 1;
    public static final int kRightTurn = 2;
    public static final int kRightForward = 3;
    public static final int kRightStraight = 4;
    public static final int kStraight = 5;
    public static final int kLeftStraight = 6;
    public static final int kLeftForward = 7;
    public static final int kLeftTurn = 8;
    public static final int kLeftBack = 9;
    public static final int kKeepLeft = 10;
    public static final int kKeepRight = 11;

	
    /**
     *  \brief 构造函数
     */
	public QHNavi(){

	}
	
	/**
     *  \brief 构造函数
     *  @param promptType 设置语音播报模式
     */
	public QHNavi(int promptType){
		// mVoicePrompter is set by its field initializer before this body runs, so init is applied
		// here; no native instance exists until create() is called.
		if (mVoicePrompter != null)
			mVoicePrompter.init(promptType);
	}
    
    /**
     *  \brief 创建导航实例
     */
	public long create(){
		try {
			// Uses the app factory singleton and prompt type 2 with no external TTS player; if the
			// singleton lookup throws, 0 is returned and mNativeInstance stays unchanged.
			return create(QHAppFactory.getSingletonInstance(), 2, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
     *  \brief 创建导航实例
     * @param promptType 设置语音播报模式
     * @param audioPlayerForTTS 外部播放TTS回调类
     */
	public long create(int promptType, AudioPlayerForTTS audioPlayerForTTS) {
		try {
			return create(QHAppFactory.getSingletonInstance(), promptType, audioPlayerForTTS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
    /**
     *  \brief 创建导航实例
     * @param appInstance QHAppFactory实例
     * @param promptType 设置语音播报模式
     * @param audioPlayerForTTS 外部播放TTS回调类
     */
	@Deprecated
    public long create(long appInstance, int promptType, AudioPlayerForTTS audioPlayerForTTS) {
		// The prompter is configured before the native instance is built, so it is ready for any
		// audio callback the engine makes.
		if (mVoicePrompter != null)
			mVoicePrompter.init(promptType, audioPlayerForTTS);
        // The engine receives this object together with the app handle, and the returned value
        // becomes the handle for every later native call.
        mNativeInstance = nativeCreateInstance(appInstance, this, promptType);
        // mTransital exists only from this point, so setTransitGuideListener, updateLocation and
        // the transit start and stop calls need create() to have run first.
        mTransital = new QHTransitNavigation(this);
        return mNativeInstance;
    }
    
    /**
     *  \brief 销毁导航实例
     */
    public void release() {    	
    	// If the singleton lookup throws, release still runs with app handle 0, so the voice
    	// prompter and native instance are released either way.
    	try {
			long appInstance = QHAppFactory.getSingletonInstance();
			release(appInstance);
		} catch (Exception e) {
			e.printStackTrace();
			release(0);
		}
    }
    
    /**
     *  \brief 销毁导航实例
     *  @param appInstance QHAppFactory实例
     */
    @Deprecated
    public void release(long appInstance) {
    	// Exceptions from either step are caught, so the handle reset below always happens.
    	try {
	    	if (mVoicePrompter != null)
	    		mVoicePrompter.release();
			nativeReleaseInstance(appInstance, mNativeInstance);
    	} catch (Exception e) {
			e.printStackTrace();
		}
 	   // After release every native call receives handle 0 until create() is called again.
 	   mNativeInstance = 0;
    }
    
    /**
     *  \brief 离线路线规划服务切换接口
     * @param isLocalService:是否切换离线服务
     */
    public void SwitchService(boolean isLocalService) {
    	nativeSwitchService(mNativeInstance, isLocalService);
    }
    
    /**
     * @brief 设置导航状态监听者
     * @param listener 导航状态监听者
     */
    public void setNaviListener(IQNaviListener listener) {
        mNaviListener = listener;
    }
    
    /**
     * @brief 设置路线规划完成监听器
     * @param listener 路线规划完成监听器
     */
    public void setRoutingListener(IQRoutingListener listener) {
        mRoutingListener = listener;
    }
    
    /**
     * @brief 设置无网络下路线规划监听器
     * @param listener 无网路下路线规划监听器
     */
    public void setNoRouteListener(IQNoRouteListener listener) {
        mNoRouteListener = listener;
    }
    
    /**
     * @brief 设置历史监听器监听器，轨迹回放用
     * @param listener 历史监听器监听器
     */
    public void setOnHistoryRouteListener(OnHistoryRouteListener listener){
    	mHistoryRouteListener = listener;
    }
    
    /**
     * @brief 设置公交导航TTS播报监听器
     * @param listener 公交导航TTS播报监听器
     */
    public void setTransitGuideListener(IQTransitGuideListener listener){
    	mTransital.setGuideListener(listener);
    }

    
    /**
     * @brief 设置路况视频图片监听器
     * @param listener 路况视频图片监听器
     */
    public void setTrafficVideoListener(IQTrafficVideoListener listener){
    	mTrafficVideoHelper.setListener(listener);
    }
    
    /**
     * @brief 设置路况视频图片请求半径
     * @param range 半径
     */
    public void setTrafficVideoRange(int range){
    	mTrafficVideoHelper.setRange(range);
    }
    
    /**
     * @brief 设置路况视频图片请求时间间隔
     * @param within 时间间隔
     */
    public void setTrafficVideoWithin(long within){
    	mTrafficVideoHelper.setWithin(within);
    }
    
    /**
     * @brief 设置路况视频图片请求最大数量
     * @param count 数量
     */
    public void setTrafficVideoCount(int count){
    	mTrafficVideoHelper.setCount(count);
    }
    
    /**
     * @brief 设置路况视频图片返回结果数据类型
     * @param dataType 类型
     */
    public void setTrafficVideoType(int dataType){
    	mTrafficVideoHelper.setDataType(dataType);
    }
    
    /**
     * @brief 设置起点
     * @param lon 经度
     * @param lat 纬度
     * @param isgps 是否为gps
     */
    @Deprecated
    public void setOrigin(double lon, double lat, boolean isgps) {
        // No heading is known here, so kInvalidAzimuth and accuracy 0 are sent; the coordinates
        // are also kept in Java for getOriginLon and getOriginLat.
        nativeSetOrigin(mNativeInstance, lon, lat, isgps, kInvalidAzimuth, 0);
        mLon = lon;
        mLat = lat;
    }
    
    /**
     * @brief 设置起点
     * @param point 经纬度
     * @param isgps 是否为gps
     */
    public void setOrigin(LatLng point, boolean isgps) {
    	setOrigin(point.longitude, point.latitude, isgps);
    }

    /**
     * @brief 设置起点
     * @param lon 经度
     * @param lat 纬度
     * @param azimuth 方向夹角，角度制，北向角 [0, 360]
     * @param accuracy 精度，单位为米
     */
    @Deprecated
    public void setOrigin(double lon, double lat, float azimuth, int accuracy) {
        // This overload always flags the point as GPS. The azimuth is truncated to int, so 359.7
        // becomes 359.
        nativeSetOrigin(mNativeInstance, lon, lat, true, (int)azimuth, accuracy);
        mLon = lon;
        mLat = lat;
    }
    
    /**
     * @brief 设置起点
     * @param point 经纬度
     * @param azimuth 方向夹角，角度制，北向角 [0, 360]
     * @param accuracy 精度，单位为米
     */
    public void setOrigin(LatLng point, float azimuth, int accuracy) {
    	setOrigin(point.longitude, point.latitude, azimuth, accuracy);
    }

    /**
     * @brief 获取起点经度
     * @return 起点经度
     */
    @Deprecated
    public double getOriginLon() {
        return mLon;
    }
    
    /**
     * @brief 获取起点纬度
     * @return 起点纬度
     */
    @Deprecated
    public double getOriginLat() {
        return mLat;
    }
    
    /**
     * @brief 设置终点
     * @param lon 经度
     * @param lat 纬度
     * @param isgps 是否为gps
     */
    @Deprecated
    public void setDestination(double lon, double lat, boolean isgps) {
        // Coordinates are stored after the native call so getDestinationLon and getDestinationLat
        // return the last values sent.
        nativeSetDestination(mNativeInstance, lon, lat, isgps);
        mDestLon = lon;
        mDestLat = lat;
    }
    
    /**
     * @brief 设置终点
     * @param point 经纬度
     * @param isgps 是否为gps
     */
    public void setDestination(LatLng point, boolean isgps) {
    	setDestination(point.longitude, point.latitude, isgps);
    }
    
    /**
     * @brief 获取终点经度
     * @return 终点经度
     */
    @Deprecated
    public double getDestinationLon() {
        return mDestLon;
    }
    
    /**
     * @brief 获取终点纬度
     * @return 终点纬度
     */
    @Deprecated
    public double getDestinationLat() {
        return mDestLat;
    }
    
    /**
     * @brief 设置途经点
     * @param points 途经点列表
     */
    public void setWayPoints(ArrayList<LatLng> points){
    	// Copying first matters when the caller passes the list from getWayPoints(): that is
    	// mWayPoints itself, and clearWayPoints would empty it before addAll, dropping every
    	// point.
    	points = new ArrayList<LatLng>(points);
    	clearWayPoints();
    	mWayPoints.addAll(points);
    	// Points go to native in list order, so the index used by getWayPoint and
    	// setWayPointPassed refers to the same point on both sides.
    	for(int i=0; i<points.size(); ++i) {
    		nativeAddWayPoint(mNativeInstance, points.get(i).longitude, points.get(i).latitude);
    	}
    }
    
    /**
     * @brief 获取途经点
     * @param index 序列, 从0开始
     * @return 途经点
     */
    public LatLng getWayPoint(int index) {
    	// Out-of-range indexes, including negatives, return null rather than throwing.
    	if (index >= 0 && index < mWayPoints.size()) {
    		return mWayPoints.get(index);
    	}
    	return null;
    }
    
    /**
     * @brief 获取所有途经点
     * @return 所有途经点
     */
    public ArrayList<LatLng> getWayPoints() {
    	// Returns the internal list itself; changing it does not reach the native waypoint list,
    	// only setWayPoints or clearWayPoints does.
    	return mWayPoints;
    }

    /**
     * @brief 清除途经点
     */
    public void clearWayPoints() {
    	// Clears the Java list and the native list together so the two stay index-aligned.
    	mWayPoints.clear();
    	nativeClearWayPoints(mNativeInstance);
    }
    
    /**
     * @brief 设置已经经过的途经点
     * @param index 途经点序列, 0, 1, 2,..., 不经过的途经点请不要调用
     */
    public void setWayPointPassed(int index) {
    	nativeSetPassedWayPoint(mNativeInstance, index);
    }

    /**
     * @brief 设置出行方式
     * @param movetype 出行方式: 1 开车, 2 步行, 7 骑行
     */
    public void setTravelMode(int movetype) {
    	// Kept in Java so getTravelMode can answer without a native call.
    	mTravelMode = movetype;
        nativeSetMove(mNativeInstance, movetype);
    }
    
    /**
     * @brief 获取出行方式
     * @return 出行方式: 1 开车, 2 步行, 7 骑行
     */
    public int getTravelMode() {
    	return mTravelMode;
    }

    /**
     * @brief 设置导航策略
     * @param strategy 导航策略: 0 少用时
     */
    @Deprecated
    public void setPolicy(int strategy) {
        nativeSetPolicy(mNativeInstance, strategy);
    }
    
    /**
     * @brief 设置避堵
     * @param enable 是否避堵
     */
    public void setAvoidJam(boolean enable) {
    	// Each avoid setter stores its flag locally for the matching getter and forwards it to
    	// native; the flags affect later planning calls.
    	mAvoidJam = enable;
        nativeSetAvoidJam(mNativeInstance, enable);
    }
    
    /**
     * @brief 是否避堵
     */
    public boolean isAvoidJam() {
    	return mAvoidJam;
    }
    
    /**
     * @brief 设置不走高速
     * @param enable 是否不走高速
     */
    public void setAvoidHighway(boolean enable) {
    	mAvoidHighway = enable;
        nativeSetAvoidHighway(mNativeInstance, enable);
    }
    
    /**
     * @brief 是否不走高速
     */
    public boolean isAvoidHighway() {
    	return mAvoidHighway;
    }

    /**
     * @brief 设置不走收费路段
     * @param enable 是否不走收费路段
     */
    public void setAvoidFee(boolean enable) {
    	mAvoidFee = enable;
        nativeSetAvoidFee(mNativeInstance, enable);
    }
    
    /**
     * @brief 是否不走收费路段
     */
    public boolean isAvoidFee() {
    	return mAvoidFee;
    }
        
    /**
     * @brief 设置路线规划条数
     * @param num 路线条数
     */
    public void setRouteNum(int num) {
    	nativeSetRouteNum(mNativeInstance, num);
    }
    
    /**
     * @brief 规划路线，含路线详情，路线规划后光标自动移动到第一条路线。
     */
    public void planRoute() {
    	// The result is delivered through onRoutePlaned, which updates the route lists and
    	// activates the first route.
    	nativePlanRoute(mNativeInstance);
    }

    /**
     * @brief 规划路线，不含路线shape，路线规划后光标自动移动到第一条路线。
     */
    public void planRouteWithoutShape() {
    	nativePlanRouteWithoutShape(mNativeInstance);
    }
    
    /**
     * @brief 规划路线，不含路线详情，路线规划后光标自动移动到第一条路线。
     */
    public void planRouteWithoutDetail() {
    	nativePlanRouteWithoutDetail(mNativeInstance);
    }
    
    @Deprecated
    public void planRoute(QHistoryRoute route) {
    	// Replans from the start, destination and route id stored in a QHistoryRoute, such as one
    	// built by onHistoryRoute.
    	nativePlanRouteWithHistory(mNativeInstance, route.startLon, route.startLat, route.destLon, route.destLat, route.routeId);
    }
    
    /**
     * \brief 路线规划取消
     * @return 是否成功取消
     */
    public boolean cancelPlan() {
    	return nativeCancelPlan(mNativeInstance);
    }

    /**
     * @brief 激活路线，设置该路线为当前路线
     * @param index 路线序列, 从0开始
     */
    public void activeRoute(int index) {
    	// The index refers to mRouteIds as filled by the latest successful onRoutePlaned, or as
    	// restored by stopNavigation; an index outside the list is ignored.
    	if (index>=0 && index < mRouteIds.size()) {
        	String routeId = mRouteIds.get(index);
        	activeRoute(routeId);
    	}
    }
    
    private void activeRoute(String routeId) {
    	// Moves the cursor only; guidance follows the new route once switchActiveRoute,
    	// startNavigation or startSimulation switches to it.
    	mRouteId = routeId;
    	nativeActiveRoute(mNativeInstance, mRouteId);
    }
    
    /**
     * @brief 删除所有路线
     */
    public void clearRoute() {
    	nativeClearRoute(mNativeInstance);
    }
    
    /**
     * @brief 切换到避堵路线
     */
    public void switchAvoidJamRoute() {
    	nativeSwitchAvoidJamRoute(mNativeInstance);
    }
    
    /**
     * @brief 激活前端选择路线为主导航
     */
	public void switchActiveRoute() {
		// Switches native guidance to the cursor route; completion arrives in onRouteSwitched,
		// which restarts navigation or simulation if one of them is active.
		switchRoute(mRouteId);
	}
	
	private void switchRoute(String routeId){
		// Any pending traffic-video request is cancelled before the native switch.
		if (mTrafficVideoHelper != null)
			mTrafficVideoHelper.cancelRequest();
		nativeSwitchRoute(mNativeInstance, routeId);
	}
	
    /**
     * @brief 获取当前路线ID
     * @return 路线ID
     */
    public String getRouteID() {
    	return mRouteId;
    }
	
    /**
     * @brief 获取当前路线的所有路段信息
     * @return 路段列表
     */
	public ArrayList<QHRouteSegment> getRouteSegList() {
		ArrayList<QHRouteSegment> ls = new ArrayList<QHRouteSegment>();
    	int seg = 0;
		// Segments are fetched by increasing index from 0 until native returns false; with no
		// current route the first call fails and an empty list is returned. Each pass allocates a
		// new segment object because the previous one is stored in the list.
		while(true) {
			QHRouteSegment rs = new QHRouteSegment();
	    	if (!getRouteSegment(seg, rs)) break;
			ls.add(rs);
	    	++seg;
		}
		return ls;
	}
	
    /**
     * @brief 获取当前路线上的交通灯数目
     * @return 交通灯数目
     */
    public int getTrafficLightNum() {
    	// Sums the red-light count of every segment on the cursor route; with no route the loop
    	// ends at once and 0 is returned.
    	int seg = 0;
    	int num = 0;
		while(true) {
			QHRouteSegment rs = new QHRouteSegment();
	    	if (!getRouteSegment(seg, rs)) break;
			num += rs.getRedLightNum();
			++seg;
		}
		return num;
    }
    
    /**
     * @brief 获取对应路线上的交通灯数目
     * @param index 路线ID列表中的序列
     * @return 交通灯数目
     */
    public int getTrafficLightNum(int index) {
    	int seg = 0;
    	int num = 0;
    	// Same sum for the candidate at this index in mRouteIds; an invalid index returns 0.
    	if (index >= 0 && index < mRouteIds.size()) {
	    	String routeId = mRouteIds.get(index);
			while(true) {
				QHRouteSegment rs = new QHRouteSegment();
		    	if (!getRouteSegment(routeId, seg, rs)) break;
				num += rs.getRedLightNum();
				++seg;
			}
    	}
		return num;    	
    }

    /**
     * @brief 获取当前路线上，指定路段以后（顺序）第一个高速IC/JCT的出口
     * @param seg 起始路段序列
     * @param latlng 返回出口的经纬点
     * @return 是否找到出口
     */
    public boolean getNextHighwayExit(int seg, LatLng latlng) {
    	if (mRouteId==null) return false;
        // Walks forward from seg until the first IC or JCT segment; running past the last segment
        // returns false and leaves latlng untouched.
        while(true) {
            QHRouteSegment rs = new QHRouteSegment();
            if (!getRouteSegment(seg, rs)) {
                return false;
            }
            if (rs.getGuideType() == kGuideIC || rs.getGuideType() == kGuideJCT ) {
                List<LatLng> shapes =rs.getShapes();
                // The exit is taken as the last shape point of that segment; set receives latitude
                // first, then longitude.
                LatLng ll = shapes.get(shapes.size() - 1);
                latlng.set(ll.latitude, ll.longitude);
                return true;
            }
            ++seg;
        }
    } 
    
    /**
     * Reads from the cursor route; the overload below reads from a named route so candidate routes
     * can be queried without moving the cursor.
     */
    private boolean getRouteSegment(int seg, QHRouteSegment rs) {
    	if (mRouteId==null) return false;
    	return nativeGetNaviSegment(mNativeInstance, mRouteId, seg, rs);
    }
    
    private boolean getRouteSegment(String route, int seg, QHRouteSegment rs) {
    	if (route==null) return false;
    	return nativeGetNaviSegment(mNativeInstance, route, seg, rs);
    }
    
    /**
     * @brief 获取当前路线上的路况
     * @return 路况数据列表
     */
	public QHNaviTrafficStatus[] getTrafficStatus() {
		if (mRouteId == null)
			return null;
		QHNaviTrafficStatus[] naviTrafficStatus = nativeGetTrafficStatus(mNativeInstance, mRouteId);
		// Forward pass: an unknown entry shorter than 200 takes the status of the next entry if
		// that one is known. It reads the next entry before that entry is updated, so [unknown
		// 100, unknown 100, status A 300] becomes [unknown, A, A].
		for (int i = 0; i < naviTrafficStatus.length - 1; i++) {
			if (naviTrafficStatus[i].getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusUnknown
					&& naviTrafficStatus[i].getLength() < 200) {
				if (naviTrafficStatus[i + 1].getTrafficStatus() != QHNaviTrafficStatus.kTrafficStatusUnknown) {
					naviTrafficStatus[i].setTrafficStatus(naviTrafficStatus[i + 1].getTrafficStatus());
				}
			}
		}
		// Backward pass: a short unknown entry that is still unknown takes its known predecessor's
		// status, which covers the last entry the forward pass skips. Index 0 is never changed
		// here, so in the example above it stays unknown.
		for (int i = naviTrafficStatus.length - 1; i > 0; i--) {
			if (naviTrafficStatus[i].getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusUnknown
					&& naviTrafficStatus[i].getLength() < 200) {
				if (naviTrafficStatus[i - 1].getTrafficStatus() != QHNaviTrafficStatus.kTrafficStatusUnknown) {
					naviTrafficStatus[i].setTrafficStatus(naviTrafficStatus[i - 1].getTrafficStatus());
				}
			}
		}
		return naviTrafficStatus;
	}
    /**
     * @brief 获取当前路线上的路况合并了相邻的同一路况
     * @return 路况数据列表
     */
	public List<QHNaviTrafficStatus> getMergedTrafficStatus() {
		// Merges adjacent entries with equal status into new objects, summing lengths: [A 100, A
		// 50, B 200, A 30] becomes [A 150, B 200, A 30]. With no current route it returns an empty
		// list, not null.
		ArrayList<QHNaviTrafficStatus> result = new ArrayList<QHNaviTrafficStatus>();
		QHNaviTrafficStatus tmp = null;
		QHNaviTrafficStatus[] naviTrafficStatus = getTrafficStatus();
		if (naviTrafficStatus != null) {
			for (int i = 0; i < naviTrafficStatus.length; i++) {
				if (tmp == null) {
					tmp = new QHNaviTrafficStatus();
					tmp.setLength(naviTrafficStatus[i].getLength());
					tmp.setTrafficStatus(naviTrafficStatus[i].getTrafficStatus());
				} else {
					if (tmp.getTrafficStatus() != naviTrafficStatus[i]
							.getTrafficStatus()) {
						result.add(tmp);
						tmp = new QHNaviTrafficStatus();
						tmp.setLength(naviTrafficStatus[i].getLength());
						tmp.setTrafficStatus(naviTrafficStatus[i]
								.getTrafficStatus());
					} else {
						tmp.setLength(tmp.getLength()
								+ naviTrafficStatus[i].getLength());
					}
				}
				// The open run is added after the last element, so a single-entry input yields a
				// single-entry result.
				if (i == naviTrafficStatus.length - 1)
					result.add(tmp);
			}
		}
		return result;
	}
    
    /**
     * @brief 判断位置点是否在路线上
     * @param lon 经度
     * @param lat 纬度
     * @return true 在路线上, 有一定偏差也认为是true
     */
	@Deprecated
    public boolean isPointOnRoute(double lon, double lat) {
    	if (mRouteId == null) return false;
    	// Queries traffic near the point with distance 10 and treats -1 as off route; without a
    	// current route the answer is false.
    	return nativeGetTrafficNearPoint(mNativeInstance, mRouteId, lon, lat, 10) != -1;
    }
    
    /**
     * @brief 获取候选点到终点距离
     * @param lon 经度
     * @param lat 纬度
     * @return 到终点剩余距离(米)
     */
	@Deprecated
    public int getDistanceToEnd(double lon, double lat) {
    	if (mRouteId != null) {
	    	// Returns -1 when there is no current route; otherwise native computes the remaining
	    	// meters using the same distance 10.
	    	return nativeGetDistanceToEnd(mNativeInstance, mRouteId, lon, lat, 10);
    	}
    	return -1;
    }

    /**
     * @brief 通过与起点的距离获取路线上的点
     * @param distance 距起点距离(米)
     * @return 经纬度 返回null表示这个距离超出了路线范围
     */
	@Deprecated
    public LatLng getPointByDistance(int distance) {
    	if (mRouteId != null) {
	    	double[] point = nativeGetPointByDistance(mNativeInstance, mRouteId, distance);
	    	// The native array holds longitude then latitude; a zero in either coordinate is
	    	// treated as not found and gives null.
	    	if  (point[0] != 0 && point[1] != 0) {
		    	return LatLng.make(point[1], point[0]);
	    	}
    	}
    	return null;
    }    
    
    /**
     * @brief 根据经纬度返回交通状态
     * @param lon 经度
     * @param lat 纬度
     * @param distance 距离
     * @return 交通状态
     */
    @Deprecated
    public int geTrafficStatusNearPoint(double lon, double lat, int distance) {
    	if (mRouteId == null) return -1;
    	return nativeGetTrafficNearPoint(mNativeInstance, mRouteId,  lon, lat, distance);    	
    }
    
    /**
     * @brief 获取候选路线上的路况，可以用来在路线列表界面展示路况条
     * @param index 路线ID列表中的第n条路线
     * @return 路况数据列表
     */
	public QHNaviTrafficStatus[] getTrafficStatus(int index) {
		if (index >= 0 && index < mRouteIds.size()) {
			String routeId = mRouteIds.get(index);
			// Unlike the no-argument version, this returns native data as is, without filling
			// short unknown entries.
			return nativeGetTrafficStatus(mNativeInstance, routeId);
		}
		return null;
	}
	
    /**
     * @brief 获取当前路线上的路况，用来展示剩下的路况条
     * @param distance 剩下的距离
     * @return 路况数据列表
     */
	public List<QHNaviTrafficStatus> getRestTrafficStatus(int distance) {
		// Returns null, not an empty list, when there is no merged data, unlike
		// getMergedTrafficStatus.
		List<QHNaviTrafficStatus> tmp = getMergedTrafficStatus();
		if (tmp==null || tmp.size()==0) return null;
		// Keeps only the last distance meters by walking from the end. With [A 1000, B 500, C 300]
		// and distance 600: C keeps 300 and 300 is left, B is cut to 300 and 0 is left, A becomes
		// 0. The result is [A 0, B 300, C 300], and zero-length entries stay in the list.
		for (int i=tmp.size()-1; i>=0; --i) {
			if (distance<0)
				tmp.get(i).setLength(0);
			else if (distance<tmp.get(i).getLength())
				tmp.get(i).setLength(distance);
			distance-=tmp.get(i).getLength();
		}

		return tmp;
	}   
	
	/**
	 * Finds the merged entry in which a point distance meters before the route end falls, fills
	 * current with its status and the meters left in it, and returns its index, or -1.
	 */
	public int getCurrentTrafficStatus(int distance,QHNaviTrafficStatus current){
		List<QHNaviTrafficStatus> tmp = getMergedTrafficStatus();
		if (tmp == null || tmp.size() == 0) return -1;
		for (int i = tmp.size() - 1; i >= 0; --i) {
			// With [A 1000, B 500, C 300] and distance 600: C fails since 600 > 300 and 300 is
			// left; B matches since 300 <= 500, giving B with length 300 and index 1. A distance
			// of 0 or less, or one beyond the total, never matches.
			if (distance <= tmp.get(i).getLength() && distance > 0) {
				current.setTrafficStatus(tmp.get(i).getTrafficStatus());
				current.setLength(distance);
				return i;
			}
			distance -= tmp.get(i).getLength();
		}
		return -1;
	}	
    
    /**
     * @brief 获取当前位置到终点的线路包围盒
     * @return 路线范围
     */
    public QHRouteBound getForwardRouteBound() {
    	// Returns null when there is no current route; otherwise native fills a new bound for the
    	// part of the route still ahead.
    	if (mRouteId == null) return null;
    	QHRouteBound rb = new QHRouteBound();
    	nativeGetForwardRouteBound(mNativeInstance, rb);
    	return rb;
    }
    
    /**
     * @brief 获取所有候选路线的包围盒
     * @return 路线范围
     */
    public QHRouteBound getRouteBound() {
    	QHRouteBound rb = null;
    	// Unions the bounds of all candidates that come back non-empty; the first one found is
    	// used as the accumulator, so null is returned only when every bound is empty or there are
    	// no routes.
    	for (int i=0; i<mRouteIds.size(); ++i) {
    		QHRouteBound tmp = new QHRouteBound();
    		if (getRouteBound(i, tmp)) {
    			if (rb == null)
    				rb = tmp;
    			else
    				rb.union(tmp);
    		}
    	}
        return rb;
    }
    
    /**
     * @brief 获取对应路线的包围盒
     * @return 路线范围
     */
    public QHRouteBound getRouteBound(int index) {
    	// An invalid index returns the freshly created bound untouched rather than null.
    	QHRouteBound rb = new QHRouteBound();
    	if (index >= 0 && index < mRouteIds.size()) {
        	String routeId = mRouteIds.get(index);
        	nativeGetRouteBound(mNativeInstance, routeId, rb);
    	}
        return rb;
    }
    
    private boolean getRouteBound(int index, QHRouteBound rb) {
    	if (index >= 0 && index < mRouteIds.size()) {
        	String routeId = mRouteIds.get(index);
        	nativeGetRouteBound(mNativeInstance, routeId, rb);
    	}
    	// Success means native left a non-empty bound; an invalid index leaves the new bound empty
    	// and so returns false.
    	return !rb.isEmpty();
    }
    
    /**
     * @brief 获取当前光标对应的总距离(米)
     * @return 距离(米)
     */
    public int getRouteDistance() {
        if (mRouteId != null) {
        	// Finds the cursor route's total distance by matching ids in mRouteInfos; returns 0
        	// when no route is active or no entry matches.
        	for (int i=0; i < mRouteInfos.size(); ++i) {
        		if (mRouteInfos.get(i).getRouteId().equals(mRouteId))  {
        			return mRouteInfos.get(i).getTotalDistance();
        		}
        	}
        }
        return 0;
    }
    
    /**
     * @brief 开始路线模拟
     */
    public void startSimulation() {
    	// Does nothing without a current route. mSimulating must be set before switchRoute,
    	// because onRouteSwitched reads it to decide whether to start native simulation.
    	if (mRouteId == null) return;
    	discardCurrentVoice();
		if (mTrafficVideoHelper != null)
			mTrafficVideoHelper.cancelRequest();
        mSimulating = true;
        switchRoute(mRouteId);
    }

    public void pauseSimulation() {
    	nativePauseSimulate(mNativeInstance);
    }
    
    public void resumeSimulation() {
    	nativeResumeSimulate(mNativeInstance);
    }
    
    public void stopSimulation() {
		// Clearing the flag means a later route switch will not restart simulation.
		mSimulating = false;
		if (mTrafficVideoHelper != null)
			mTrafficVideoHelper.cancelRequest();
		nativeStopSimulate(mNativeInstance);
    }

    /**
     * @brief 设置路线模拟速度
     * @param speed 模拟速度
     */
    public void setSimulationSpeed(int speed) {
    	nativeSetSimuSpeed(mNativeInstance, speed);
    }

    /**
     * @brief 加速模拟速度
     */
    @Deprecated
    public void speedUpSimulation() {
        nativeSimuSpeedUp(mNativeInstance);
    }

    /**
	 * @brief 减慢模拟速度
     */
    @Deprecated
    public void slowDownSimulation() {
    	nativeSimuSpeedDown(mNativeInstance);
    }
    
    @Deprecated
    public void trackSimuOpen(String trackFile) {
    	nativeTrackOpen(mNativeInstance, trackFile);
    }
    
    @Deprecated
    public void trackSimuClose() {
    	nativeTrackClose(mNativeInstance);
    }
    
    @Deprecated
    public void trackSimuStart() {
    	// mTracking is read by onMatchChanged, which feeds matched positions to transit navigation
    	// only while tracking and transit are both active.
    	mTracking = true;
    	nativeTrackStart(mNativeInstance);
    }
    
    @Deprecated
    public void trackSimuStop() {
    	mTracking = false;
    	nativeTrackStop(mNativeInstance);
    }
    
    @Deprecated
    public String trackSimuNext() {
    	return nativeTrackNext(mNativeInstance);
    }
    
    @Deprecated
    public void trackSimuPause() {
    	nativeTrackPause(mNativeInstance);
    }
    
    /**
     * @brief 开始导航
     */
    public void startNavigation() {
    	// Same order as startSimulation: the flag is set before switchRoute so onRouteSwitched
    	// starts native navigation. If both flags are set, simulation wins.
    	if (mRouteId == null) return;
    	discardCurrentVoice();
		if (mTrafficVideoHelper != null)
			mTrafficVideoHelper.cancelRequest();
        mNavigating = true;
        switchRoute(mRouteId);
    }
    
    /**
     * @brief 前端停止导航，路线列表恢复为用户规划的路线
     */
    public void stopNavigation() {
    	mNavigating = false;
        nativeStopNavi(mNativeInstance);
		if (mTrafficVideoHelper != null)
			mTrafficVideoHelper.cancelRequest();

		// Restores the candidate list captured by the last user-type plan. mRouteInfos and the
		// cursor mRouteId are left unchanged.
		mRouteIds.clear();
		mRouteIds.addAll(mUserRouteIds);
    }
    
    /**
     * @brief 前端开始换乘步骤播报，同时关闭路况和电子眼提示。
     */
    public void startTransitNavigation(QHTransitRoute route){
    	// While mTransitActive is true, onMatchChanged stops reporting navigation locations to the
    	// listener.
    	mTransitActive = true;
    	mTransital.startNavigation(route);
    	// Using the setters keeps the Java flags and the native prompt switches in step.
    	setTrafficPromptEnable(false);
    	setEEyePromptEnable(false);
    }
    
    /**
     * @brief 前端停止换乘步骤播报，同时恢复路况和电子眼提示。
     */
    public void stopTransitNavigation(){
    	mTransitActive = false;
    	mTransital.stopNavigation();
    	// Both prompts are turned back on regardless of their values before transit started.
    	setTrafficPromptEnable(true);
    	setEEyePromptEnable(true);
    }
    
    /**
     * @brief 是否优选线是否自动替换，根据实时交通状况
     * @param enable 是否自动替换
     */
    public void setOptimizeRouteAuto(boolean enable) {
    	nativeSetOptimizeRouteAuto(mNativeInstance, enable);
    }
    
    /**
     * @brief 是否优选线是自动替换, 根据实时交通状况
     * @return true 是 false 否
     */
    public boolean isOptimizeRouteAuto() {
    	return nativeIsOptimizeRouteAuto(mNativeInstance);
    }
    
    /**
     * @brief 设置是否获取引导图
     * @param enable 是否获取引导图, true表示获取, false表示不获取
     */
    public void setGuideImageEnable(boolean enable) {
        // Java-only flag with no native call; onGuideInfoChanged checks it before requesting
        // junction or signpost images.
        mGuideImageEnable = enable;
    }
    
    /**
     * @brief 是否获取引导图
     * @return true 是； false 否
     */
    public boolean isGuideImageEnable() {
        return mGuideImageEnable;
    }
    
    /**
     * @brief 设置路口提示是否开启
     * @param enabled 是否开启, true表示开启, false表示关闭
     */
    public void setGuidePromptEnable(boolean enabled){
		mGuidePromptEnable = enabled;
    	// Stored locally for isGuidePromptEnable and forwarded to native.
    	nativeSetGuidePromptEnable(mNativeInstance, enabled);
    }
    
    /**
     * @brief 路口提示是否开启
     * @return true 是 false 否
     */
    public boolean isGuidePromptEnable(){
    	return mGuidePromptEnable;
    }
    
    /**
     * @brief 设置路口提示模式
     * @param mode 提示模式
     */
    public void setGuidePromptMode(int mode){
    	nativeSetGuidePromptMode(mNativeInstance, mode);
    }
    
    /**
     * @brief 获取路口提示模式
     * @return 提示模式
     */
    public int getGuidePromptMode(){
    	// Read from native, not from a cached field, unlike the enable getters.
    	return nativeGetGuidePromptMode(mNativeInstance);
    }
    
    /**
     * @brief 设置电子眼
     * @param enabled 是否开启, true表示开启, false表示关闭
     */
    public void setEEyePromptEnable(boolean enabled){
		mEEyePromptEnable = enabled;
    	nativeSetEEyePromptEnable(mNativeInstance, enabled);    	
    }
    
    /**
     * @brief 是否有电子眼提示
     * @return true 是 false 否
     */
    public boolean isEEyePromptEnable(){
    	return mEEyePromptEnable;
    }
    
    /**
     * @brief 设置路况播报开关
     * @param enabled 是否开启, true表示开启, false表示关闭
     */
    public void setTrafficPromptEnable(boolean enabled){
    	mTrafficPromptEnable = enabled;
    	nativeSetTrafficPromptEnable(mNativeInstance, enabled);    	
    }
    
    /**
     * @brief 是否开启路况播报
     * @return true 是 false 否
     */
    public boolean isTrafficPromptEnable(){
    	return mTrafficPromptEnable;
    }
	
    /**
     * @brief 设置语音播放
     * @param enable 是否开启, true表示开启, false表示关闭
     */
	public void setVoicePromptEnable(boolean enable) {
		if (mVoicePrompter != null)
			mVoicePrompter.setEnabled(enable);
	}

	/**
	 * @brief 是否开启语音播放
	 * @return true 是 false 否
	 */
	public boolean isVoicePromptEnable() {
		if (mVoicePrompter != null)
			return mVoicePrompter.isEnabled();
		return false;
	}

	/**
	 * @brief 设置语音音量
	 * @param volume 音量
	 */
	@Deprecated
	public void setVoiceVolume(float volume) {
		if (mVoicePrompter != null)
			mVoicePrompter.setVolume(volume);
	}
	
	/**
	 * @brief 丢弃当前播报的语音
	 */
	public void discardCurrentVoice() {
		if (mVoicePrompter != null)
			mVoicePrompter.discard();
	}
	
    /**
     * @brief 获取轨迹点
     * @param traceId  轨迹ID
     * @return 轨迹点数据
     */
	public double[] getTrackPoints(String traceId) {
    	return nativeGetTrackPoints(mNativeInstance, traceId);
	}
	

	/**
	 * @brief 是否保存GPS轨迹
	 * @param saveGpsTrack 是否保存GPS轨迹, true表示保存, false表示不保存
	 */
	@Deprecated
	public void setSaveGpsTrackEnable(boolean saveGpsTrack) {
		nativeSetSaveGpsTrackEnable(mNativeInstance, saveGpsTrack);
	}
	
	/**
	 * @brief 设置播报角色
	 * @param role speakerRole
	 */
	public boolean setSpeakerRole(int role){
		// Short-circuits: native is asked to switch only after the prompter accepts the role, and
		// the result is false if either step refuses.
		return mVoicePrompter != null && mVoicePrompter.checkRole(role) 
				&& nativeSetSpeakerRole(mNativeInstance, role);
	}
	
	/**
	 * @brief 加载播报角色资源文件、自定义播报角色
	 */
	public boolean addCustomResFile(int id, String filename) {
		// Same order as setSpeakerRole: the prompter must load the file before native registers
		// the custom role.
		return mVoicePrompter != null && mVoicePrompter.addResFile(id, filename) 
				&& nativeAddCustomRole(mNativeInstance, id, filename);
	}
	
    /**
     * @brief 更新位置信息
     * @param type 坐标系类型
     * @param loc 位置
     */
	public void updateLocation(int type, Location loc) {
		// Unpacks the platform Location; altitude is narrowed from double to float.
		updateLocation(type, loc.getLongitude(), loc.getLatitude(), loc.getBearing(), loc.getSpeed(), (float)loc.getAltitude(), loc.getAccuracy(), loc.getTime());    	
    }

	@Deprecated
	public void updateLocation(int type, double lon, double lat, float bearing, float speed, float altitude, float accuracy, long time) {
		// Position goes to the native engine and also to transit navigation, which exists only
		// after create().
		nativeUpdateLocation(mNativeInstance, type, lon, lat, bearing, speed, altitude, accuracy, time);
		mTransital.updatePosition(LatLng.make(lat, lon), bearing, speed);
	}
	
    /**
     * @brief 播报文字
     * @param text 播报文字
     * @param isClear 是否清除播报队列
     */
    public void playText(String text, boolean isClear) {
		nativePlayText(mNativeInstance, text, isClear);
    }
    
    /**
     * @brief 获取途经点的预计到达时间
     * @return 到达时间
     */
    public double[] getWayPointsETA() {
    	return nativeGetWayPointsETA(mNativeInstance);
    }
    
    /**
     * @brief 获取途经点的距离
     * @return 距离
     */
    public double[] getWayPointsDistance() {
    	return nativeGetWayPointsDistance(mNativeInstance);
    }
    
    public interface OnHistoryRouteListener{
    	void onHistoryRoute(QHistoryRoute historyRoute);
    }
    
    /**
     * 获取前方道路id列表
     */
    private String getForwardRoadIds(){
    	// The forward road ids are passed to the traffic-video loader in onMatchChanged when
    	// candidate routes exist.
    	return nativeGetForwardRoadIds(mNativeInstance);
    }
    
    private boolean getJVCRes(String key1, String key2){
    	// 缓存比对，请求发起
    	if(mJVCCache.key1.equals(key1) && mJVCCache.key2.equals(key2) && !key1.isEmpty()){
    		return true;
    	}
    	
    	// Requests at most once per new key pair: mJVCKey1 and mJVCKey2 remember the last request,
    	// so repeated calls while the answer is pending do not request again. A first call with
    	// keys p and q requests and returns false; after onGuideResResult stores p and q, the same
    	// call returns true.
    	if(!key1.isEmpty() && (!key1.equals(mJVCKey1) || !key2.equals(mJVCKey2))){
    		requestGuideRes(key1, key2);
    		mJVCKey1 = key1;
    		mJVCKey2 = key2;
    	}
    	return false;
    }
    private boolean getSignpostRes(String key1, String key2){
    	// 缓存比对，请求发起
    	if(mSignpostCache.key1.equals(key1) && mSignpostCache.key2.equals(key2) && !key1.isEmpty()){
    		return true;
    	}
    	
    	if(!key1.isEmpty() && (!key1.equals(mSignpostKey1) || !key2.equals(mSignpostKey2))){
    		requestGuideRes(key1, key2);
    		mSignpostKey1 = key1;
    		mSignpostKey2 = key2;
    	}
    	return false;
    }
    
    private void requestGuideRes(String key1, String key2){
    	// The answer arrives in onGuideResResult, which files it under whichever last-requested
    	// key1 it matches.
    	nativeRequestGuideRes(mNativeInstance, key1, key2);
    }

    protected void onRoutePlaned(long native_handle,
            				  	 int http_status,
			            		 int mPlanType,
			            		 int mErrorCode,
			            		 double mOriginReliable,
			            		 double mDestReliable,
			            		 double mMinLon,
			            		 double mMinLat,
			            		 String[] mRouteId,
			            		 int[] mRouteDistance,
			            		 int[] mRouteTime,
			            		 int[] mRouteRlCount,
			            		 int[] mRoutePriority,
			            		 String[] mRouteLabel) {
		// The route arrays are index-aligned; entry i of each builds one QHRouteInfo. Success with
		// at least one id replaces both lists, while any other result leaves the previous lists in
		// place.
		if(mErrorCode == QHRouteErrorCode.ROUTE_SUCCESS && mRouteId.length > 0){
			mRouteIds.clear();
			mRouteInfos.clear();
			QHRouteInfo[] infos = new QHRouteInfo[mRouteId.length];
			for(int i = 0; i < mRouteId.length;i++){
				infos[i] = new QHRouteInfo(mRouteId[i], mRouteDistance[i], mRouteTime[i], mRouteRlCount[i], mRoutePriority[i], mRouteLabel[i]);
				mRouteIds.add(mRouteId[i]);
				mRouteInfos.add(infos[i]);
			}
			if(mRoutingListener != null){
				mRoutingListener.onRoutePlanSuccess(native_handle, mPlanType, infos);
			}
		} else {
			if(mRoutingListener != null){
				mRoutingListener.onRoutePlanFail(mPlanType, mErrorCode);
			}
		}
		
		// A user-type plan snapshots mRouteIds for stopNavigation to restore; after a failure the
		// snapshot copies the lists left from before.
		if (mPlanType == QHRouteInfo.kPlanTypeUser){
			mUserRouteIds.clear();
			mUserRouteIds.addAll(mRouteIds);
		}
		
		// Runs after success and failure alike. It moves the cursor to the first candidate, is
		// ignored when the list is empty, and after a failure re-activates the first route of the
		// old list.
		activeRoute(0);
	}

	protected void onRouteSwitched(String routeId) {
		// Starts simulation or navigation according to the flags; if neither is set, a route
		// switch only changes the active route.
		if (mSimulating) 			
			nativeStartSimulate(mNativeInstance);
		else if (mNavigating)
			nativeStartNavi(mNativeInstance);
	}

	protected void onTrafficUpdated(int reason) {
		if(mRoutingListener != null){
			mRoutingListener.onTrafficUpdated();
		}
	}

	protected void onAvoidJamAuto(int reason) {
		if(mNaviListener != null){
			mNaviListener.onAvoidJamAuto(reason);
		}
	}

	protected void onGuideResResult(String key1, String key2, String value1, String value2) {

    	// Only key1 is compared. JVC is checked first, so when both last-requested key1 values are
    	// equal the result goes to the JVC cache and the signpost cache is left as it was.
    	if (mJVCKey1.equals(key1)) {
    		mJVCCache.key1 = key1;
    		mJVCCache.key2 = key2;
    		mJVCCache.value1 = value1;
    		mJVCCache.value2 = value2;
    		return;
    	};

    	if (mSignpostKey1.equals(key1)) {
    		mSignpostCache.key1 = key1;
    		mSignpostCache.key2 = key2;
    		mSignpostCache.value1 = value1;
    		mSignpostCache.value2 = value2;
    		return;
    	};
	}
	
	protected void onMatchChanged(int matchState, int segId, double x, double y, float bearing, float speed) {
		// x is longitude and y latitude, as the LatLng.make(y, x) call below shows.
		QHNaviLocation current = new QHNaviLocation(matchState, segId, x, y, bearing, speed);
		if(mNaviListener != null && !mTransitActive){
			mNaviListener.onNaviLocationChanged(current);
		}
		// Stored so onGuideInfoChanged can search for the next highway exit from the matched
		// segment.
		mCurrentSegID = segId;
		
		if(mTracking && mTransitActive){
			mTransital.updatePosition(LatLng.make(y, x), bearing, speed);
		} 
		// With candidate routes the request follows the forward road ids; otherwise only position,
		// bearing and speed are sent. Speed is truncated to int.
		if(mTrafficVideoHelper.canRequest()){
			if(mRouteIds.size() > 0){
				mTrafficVideoHelper.requestWithRoads(y, x, bearing, (int)speed, getForwardRoadIds());
			} else {
				mTrafficVideoHelper.requestVideo(y, x, bearing, (int)speed);
			}
		}
	}
    
	protected void onGuideInfoChanged(int seg_id,
			int action_code, int next_action_code,
			int view_dir, int roundabout_exit,
			int is_overpass, int guide_type, int remain_distance,
			int remain_time, String next_road_name, String current_road_name,
			String guide_road_name, boolean is_last_step, String jvcKey1,
			String jvcKey2, String signpostKey1, String signpostKey2,
			String sa_name, int lane_num, int[] lane_dir, int eEye_type,
			int eEye_distance, int traffic_sign_type,
			int traffic_sign_distance, double cur_road_speed_limit,
			double cur_road_speed_limit_dis, String[] exitName,
			int[] exitDistance, int[] exitDir,
			int guide_type_num, int passed_guide_type_num, double target_position_x,
			double target_position_y) {
		boolean jvcRes = false, isLastStep;
		String jvcImg1="", jvcImg2="";
		
		// JVC images are tried first; if they do not hit, signpost images are tried. When guide
		// images are disabled no request is made and jvcRes stays false.
		if (isGuideImageEnable())
			jvcRes = getJVCRes(jvcKey1, jvcKey2);
		// Images are read from the cache last consulted, whether or not its keys matched, so
		// without a JVC hit the signpost values are used.
		jvcImg1 = mJVCCache.value1; jvcImg2 = mJVCCache.value2;
		if (!jvcRes){
			if (isGuideImageEnable())
				jvcRes = getSignpostRes(signpostKey1, signpostKey2);
			jvcImg1 = mSignpostCache.value1; jvcImg2 = mSignpostCache.value2;
		}
		
		// This gives true only when a guide image matched and the engine marks the last step:
		// matched and last gives true, matched and not last gives false, not matched gives false.
		isLastStep = (jvcRes && !is_last_step) ? false : jvcRes;
		
		// The exit point passed on is null unless a later IC or JCT segment exists on the current
		// route.
		LatLng exitLatLng = new LatLng(0, 0);
		LatLng pexitLatLng = null;
		if (getNextHighwayExit(mCurrentSegID, exitLatLng)) {
			pexitLatLng = exitLatLng;
		}
		
		QHGuideInfo info = new QHGuideInfo(seg_id, action_code, next_action_code, view_dir, roundabout_exit, is_overpass, guide_type, remain_distance, remain_time,
                 next_road_name, current_road_name, guide_road_name, sa_name, isLastStep, 
                 jvcImg1, jvcImg2,
                 lane_dir, lane_num, eEye_type, eEye_distance,
                 traffic_sign_type,traffic_sign_distance, cur_road_speed_limit, cur_road_speed_limit_dis,
                 pexitLatLng, exitName, exitDistance, exitDir,
                 guide_type_num, passed_guide_type_num, target_position_x, target_position_y);
		
		if(mNaviListener != null){
			mNaviListener.onGuideInfoChanged(info);
		}
	}

	protected void onYawed() {
		if(mNaviListener != null){
			mNaviListener.onYawed();
		}
	}

	protected void onTarget(float newDistance) {
		if(mNaviListener != null){
			mNaviListener.onArrivedDest(newDistance);
		}
	}

	protected void onWayPoint(int id) {
		// The waypoint is marked as passed in native before the listener is told.
		nativeSetPassedWayPoint(mNativeInstance, id);
		if(mNaviListener != null){
			mNaviListener.onWayPoint(id);
		}
	}
	
	protected void onHistoryRoute(double startLon, double startLat, double destLon, double destLat,
			String routeId, int totalDist, int totalTime, double maxSpeed, double avgSpeed) {
    	QHistoryRoute historyRoute = new QHistoryRoute();
    	
    	historyRoute.startLon = startLon;
    	historyRoute.startLat = startLat;
    	historyRoute.destLon = destLon;
    	historyRoute.destLat = destLat;
    	historyRoute.routeId = routeId;
    	historyRoute.totalDist = totalDist;
    	historyRoute.totalTime = totalTime;
    	historyRoute.maxSpeed = (float) maxSpeed;
    	historyRoute.avgSpeed = (float) avgSpeed;
    	// Track points come as a flat array of longitude then latitude pairs; a trailing odd value
    	// is ignored, so a length-5 array gives 2 points.
    	double[] points = getTrackPoints(routeId);
    	if (points!=null) {
	    	for (int i=0; i<points.length/2; ++i) {
	    		historyRoute.polyline.add(LatLng.make(points[i*2+1], points[i*2]));
	    	}
    	}
    	if (mHistoryRouteListener != null)
    		mHistoryRouteListener.onHistoryRoute(historyRoute);
	}

	protected void onSwitchOptionalRoute(String routeId) {
		if(mNaviListener != null){
			mNaviListener.onSwitchOptionalRoute(routeId);
		}
		// Moves the cursor to the engine's chosen route and switches to it, and onRouteSwitched
		// then restarts navigation or simulation if active.
		activeRoute(routeId);
		switchActiveRoute();
	}

	protected void onOptionalRouteYawed(String routeId) {
		if(mNaviListener != null){
			mNaviListener.onOptionalRouteYawed(routeId);
		}
	}
	
	protected void onRangeSpeedInfo(int type, int val, int start, int length, double lon, double lat) {
		if(mNaviListener != null){
			mNaviListener.onRangeSpeedLimit(type, val, start, length, lon, lat);
		}
	}
	
	protected void onNoRouteWarnInfo(int type1, int level1, int speed1, double lat1, double lon1,
			int type2, int level2, int speed2, double lat2, double lon2) {
		// Both sign objects are built only when a listener exists.
		if(mNoRouteListener != null) {
			QHSignInfo info1 = new QHSignInfo(type1, level1, speed1, lat1, lon1);
			QHSignInfo info2 = new QHSignInfo(type2, level2, speed2, lat2, lon2);
			mNoRouteListener.onNoRouteWarnInfo(info1, info2);
		}
	}
	 
	protected void onNoRouteTrafficInfo(int[] alert, int[] alert_distance, int[] alert_type, 
    		int[] road_cnt, int[]road_grade, int[] light_cnt, double[] lon, double[] lat, String[] rd_str, String[] rd_str2, String[] desc){

		if(mNoRouteListener != null) {
	    	if(alert.length > 0){
	        	QHTrafficInstruction[] instructions = new QHTrafficInstruction[alert.length];
				for(int i = 0; i < alert.length; i++){
					// Only the first instruction receives the coordinate arrays; later ones get
					// null.
					if(i == 0){
						instructions[i] = new QHTrafficInstruction(alert[i], alert_distance[i], alert_type[i], road_cnt[i], 
								road_grade[i], light_cnt[i], rd_str[i], rd_str2[i], desc[i], lon, lat, 0.0, 0.0);
					} else {
						instructions[i] = new QHTrafficInstruction(alert[i], alert_distance[i], alert_type[i], road_cnt[i], 
								road_grade[i], light_cnt[i], rd_str[i], rd_str2[i], desc[i], null, null, 0.0, 0.0);
					}
				}
				// When the first instruction has an empty road name nothing is delivered at all,
				// not even null; an empty alert array delivers null instead.
				if(!instructions[0].roadName.isEmpty()){
					mNoRouteListener.onNoRouteTrafficInfo(instructions);
				}
	    	} else {
	    		mNoRouteListener.onNoRouteTrafficInfo(null);
	    	}
		}
    }
	
	protected void onNoRouteTrafficInfos(QHTrafficInstruction[] instructions) {
		if(mNoRouteListener != null) {
			// An empty array is reported as null, the same as onNoRouteTrafficInvalid.
			if(instructions.length > 0){
				mNoRouteListener.onNoRouteTrafficInfo(instructions);
			} else {
	    		mNoRouteListener.onNoRouteTrafficInfo(null);
	    	}
		}
	}
    
    protected void onNoRouteTrafficInvalid() {
		if(mNoRouteListener != null) {
    		mNoRouteListener.onNoRouteTrafficInfo(null);
		}
    }
 
	protected int toLoadTtsResource(int type, String fileName, int offset,
			int length, byte[] data) {
		// The type argument is ignored; the byte range is read from the named file into data, and
		// the loader's return value is passed back as is.
		return NaviResLoader.Load(fileName, offset, length, data);
	}

	protected int toGetDuration(String text) {
		// Returns 0 when there is no voice prompter.
		if (mVoicePrompter != null)
			return mVoicePrompter.getDuration(text);
		return 0;
	}
    
	protected int onPlayAudioStream(String text, int promptType, int duration,
			byte[] data) {
		if (QHAppFactory.debug)
			Log.d("QHNavi", "========== text to play:" + text + ",audio size:" + data.length);
	
		// The listener is asked first and may veto playback; it is consulted even for prompts that
		// the state check below then drops.
		boolean play = true;
		if (mNaviListener != null)
			play = mNaviListener.onPlayText(text, promptType, duration);
		
		// 非导航、非模拟状态下不播报引导语音
		if (!mSimulating && !mNavigating && promptType == kVoiceTypeGuide)
			return 0;
		else if (!play)
			return 0;
		
		// Returns 0 when the prompt is suppressed or vetoed and -1 only when there is no prompter;
		// otherwise the prompter's result is returned.
		if (mVoicePrompter != null)
			return mVoicePrompter.playStream(text, data);

		return -1;
	}

	public static int getTurnIcon(int guide_type, int action_code, int roundabout_exit){
		// The action code picks a turn icon first, then the guide-type switch overrides it for
		// special guide types. kGuideTunnel with kLeftTurn gives kIconTunnel; a roundabout with
		// exit 0 keeps the action's icon; an unknown action with an unmapped guide type gives
		// kIconNone.
		int icon = kIconNone;
		//转弯类型
		switch(action_code){
		case kUTurn:
	        icon = kIconUTurn;
			break;
		case kRightBack:
	        icon = kIconRightBack;
			break;
		case kRightTurn:
	        icon = kIconRightTurn;
			break;
		case kRightForward:
	        icon = kIconRightForward;
			break;
		case kRightStraight:
	        icon = kIconRightStraight;
			break;
		case kStraight:
	        icon = kIconStraight;
			break;
		case kLeftStraight:
	        icon = kIconLeftStraight;
			break;
		case kLeftForward:
	        icon = kIconLeftForward;
			break;
		case kLeftTurn:
	        icon = kIconLeftTurn;
			break;
		case kLeftBack:
	        icon = kIconLeftBack;
			break;
		case kKeepLeft:
	        icon = kIconKeepLeft;
			break;
		case kKeepRight:
	        icon = kIconKeepRight;
			break;
		case kDStraight:
	        icon = kIconDStraight;
			break;
		case kDLeft:
	        icon = kIconDLeft;
			break;
		case kDRight:
	        icon = kIconDRight;
			break;
        default:
        	break;
		}
		
		//特殊路段类型
		switch(guide_type){
		case kGuideTunnel:
	        icon = kIconTunnel;
			break;
		case kGuideSA:
		case kGuidePA:
	        icon = kIconSA;
			break;
		case kGuideFerry:
	        icon = kIconFerry;
			break;
		case kGuideToll:
	        icon = kIconToll;
			break;
		case kGuideRoundabout:
			if (roundabout_exit > 0)
				icon = kIconRoundaboutOutlet1 + roundabout_exit - 1;
	        break;
		case kGuideDestination:
			icon = kIconDestination;
			break;
		case kGuideWaypoint:
	        icon = kIconWaypoint;
	        break;
		case kGuideOverpass:
	        icon = kIconOverpass;
	        break;
		case kGuideUnderpass:
	        icon = kIconUnderpass;
	        break;
			
		}
		
		return icon;
	}
	

	/**
	 * Starts with empty strings in every field so the equals calls in getJVCRes and getSignpostRes
	 * never see null before the first result arrives.
	 */
	final class GuideResCache{
		public String key1;
		public String key2;
		public String value1;
		public String value2;
		private GuideResCache(){
			key1 = new String();
			key2 = new String();
			value1 = new String();
			value2 = new String();
		}
	}
	
	/**
	 * Inner, non-static class, so instances belong to a QHNavi; onHistoryRoute fills it and
	 * planRoute(QHistoryRoute) reads its coordinates and id.
	 */
	public class QHistoryRoute{
    	public double startLon, startLat;
    	public double destLon, destLat;
    	public String routeId;
    	public int totalDist, totalTime;
    	public float maxSpeed, avgSpeed;
		public ArrayList<LatLng> polyline;
		public QHistoryRoute(){
			polyline = new ArrayList<LatLng>();
		}
    }

    /**
     * 0 before create() and again after release(); all native calls pass this value.
     */
    private long mNativeInstance = 0;
    
    private IQNaviListener mNaviListener = null;
    private IQRoutingListener mRoutingListener = null;
    private IQNoRouteListener mNoRouteListener = null;
    private OnHistoryRouteListener mHistoryRouteListener = null;
    private QHTransitNavigation mTransital = null;
    
    /**
     * mRouteInfos and mRouteIds are index-aligned after a successful plan; mUserRouteIds is the
     * snapshot from the last user-type plan.
     */
    private ArrayList<QHRouteInfo> mRouteInfos = new ArrayList<QHRouteInfo>();
    private ArrayList<String> mRouteIds = new ArrayList<String>();
    private ArrayList<String> mUserRouteIds = new ArrayList<String>();
    /**
     * Cursor route id; null until a plan activates a route, and many queries return null, false, 0
     * or -1 while it is null.
     */
    private String mRouteId = null;
    private boolean mSimulating = false;
    private boolean mNavigating = false;
    private boolean mTransitActive = false;
    private boolean mTracking = false;
    /**
     * -1 until the first onMatchChanged call supplies a matched segment.
     */
    private int mCurrentSegID = -1;
    
    private int mTravelMode = kTravelByCar;
    private boolean mAvoidJam = false;
    private boolean mAvoidHighway = false;
    private boolean mAvoidFee = false;
    /**
     * Java copies of the last origin and destination sent, returned by the deprecated getters.
     */
    private double mLon = 0, mLat = 0;
    private double mDestLon = 0, mDestLat = 0;
    private ArrayList<LatLng> mWayPoints = new ArrayList<LatLng>();

    /**
     * Java-side flags for the enable getters; only mGuideImageEnable has no native counterpart.
     */
    private boolean mGuideImageEnable = true;
    private boolean mEEyePromptEnable = true;
    private boolean mTrafficPromptEnable = true;
    private boolean mGuidePromptEnable = true;
    
	/**
	 * Created with the object, before any constructor body runs.
	 */
	private VoicePrompter mVoicePrompter = new VoicePrompter();

    private TrafficVideoLoader mTrafficVideoHelper = new TrafficVideoLoader();
    
    private GuideResCache mJVCCache = new GuideResCache();
    /**
     * Last key pair sent for JVC images; compared in getJVCRes to avoid duplicate requests and in
     * onGuideResResult to file the answer.
     */
    private String mJVCKey1 = new String();
    private String mJVCKey2 = new String();
    private GuideResCache mSignpostCache = new GuideResCache();
    private String mSignpostKey1 = new String();
    private String mSignpostKey2 = new String();

    private native static long nativeCreateInstance(long objapp, QHNavi qhNavi, int promptType);
   
    private native static void nativeReleaseInstance(long objapp, long objnavi);
    
    private native void nativeSwitchService(long handle, boolean isLocalService);
    
    private native void nativeSetMove(long handle, int movetype);
    
    private native void nativeSetOptimizeRouteAuto(long handle, boolean enable);
    
    private native boolean nativeIsOptimizeRouteAuto(long handle);
    
    private native void nativeSetOrigin(long handle, double lon, double lat, boolean isgps, int azimuth, int accuracy);
    
    private native void nativeSetDestination(long handle, double lon, double lat, boolean isgps);
    
    private native void nativeAddWayPoint(long handle, double lon, double lat);
    
    private native void nativeSetPassedWayPoint(long handle, int id);
    
    private native void nativePlayText(long handle, String text, boolean isClear);
    
    private native void nativeSetPolicy(long handle, int strategy);

    private native void nativePlanRouteWithoutShape(long handle);

    private native void nativePlanRouteWithoutDetail(long handle);
    
    private native void nativePlanRouteWithHistory(long handle, double startLon, double startLat, 
    		double destLon, double destLat, String routeId);

    private native void nativePlanRoute(long handle);

    private native boolean nativeCancelPlan(long handle);
    
    private native void nativePauseSimulate(long handle);
    
    private native void nativeResumeSimulate(long handle);
    
    private native void nativeStopSimulate(long handle);
    
    private native void nativeSetSimuSpeed(long handle, int speed);
    
    private native void nativeSimuSpeedUp(long handle);
    
    private native void nativeSimuSpeedDown(long handle);
    
    private native void nativeTrackOpen(long handle, String traceFile);
    
    private native void nativeTrackClose(long handle);
    
    private native void nativeTrackStart(long handle);
    
    private native void nativeTrackStop(long handle);
    
    private native void nativeTrackPause(long handle);
    
    private native String nativeTrackNext(long handle);
    
    private native boolean nativeGetNaviSegment(long handle, String routeId, int segIndex, QHRouteSegment segment);
    
    private native QHNaviTrafficStatus[] nativeGetTrafficStatus(long handle, String routeId);
    
    private native int nativeGetDistanceToEnd(long handle, String routeId, double lon, double lat, int distance);
    
    private native double[] nativeGetPointByDistance(long handle, String routeId, int distance);
    
    private native double[] nativeGetTrackPoints(long handle, String traceId);
    
    private native void nativeSetSaveGpsTrackEnable(long handle, boolean saveGpsTrack);

    private native int nativeGetTrafficNearPoint(long handle, String routeId, double dLon, double dLat, int distance);
    
    private native void nativeGetRouteBound(long handle, String routeId, QHRouteBound rb);
    
    private native void nativeGetForwardRouteBound(long handle, QHRouteBound rb);

	private native void nativeClearWayPoints(long handle);

	private native void nativeActiveRoute(long handle, String routeId);

	private native void nativeSetRouteNum(long handle, int num);

	private native void nativeClearRoute(long handle);

	private native void nativeStartNavi(long handle);

	private native void nativeStopNavi(long handle);
	
	private native void nativeStartSimulate(long handle);
	
	private native void nativeSwitchRoute(long handle, String routeId);

	private native void nativeSetGuidePromptEnable(long handle, boolean enable);
	
	private native int nativeGetGuidePromptMode(long handle);
	
	private native void nativeSetGuidePromptMode(long handle, int mode);
	
	private native void nativeSetEEyePromptEnable(long handle, boolean enable);

	private native void nativeUpdateLocation(long handle, int type, double lon, double lat, float bearing, float speed, 
			float altitude, float accuracy, long time);

	private native void nativeSetAvoidJam(long handle, boolean enable);

	private native void nativeSetAvoidHighway(long handle, boolean enable);

	private native void nativeSetAvoidFee(long handle, boolean enable);

	private native void nativeSwitchAvoidJamRoute(long handle);
	
	private native void nativeSetTrafficPromptEnable(long handle, boolean enable);
	
	private native boolean nativeSetSpeakerRole(long handle, int role);
	
	private native boolean nativeAddCustomRole(long handle, int id, String filename);
	
	private native double[] nativeGetWayPointsETA(long handle);
	
	private native double[] nativeGetWayPointsDistance(long handle);
	
	private native String nativeGetForwardRoadIds(long handle);
	
	private native int nativeGetCurRoadCls(long handle);
	
	private native void nativeRequestGuideRes(long handle, String key1, String key2);
    
    static{
    	// Loads the native library when the class is initialized, before any native method can be
    	// called.
    	QHAppFactory.loadLibrary("qhappnavi");
    }
}
