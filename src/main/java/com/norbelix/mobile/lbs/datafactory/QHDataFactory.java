/*
 * Wraps a native map-data library in one shared Java object: the library is loaded when the class
 * is first used, init hands the shared instance to native code, and done releases it. Public calls
 * such as selecting region data, reading region status and reading version or provider strings go
 * straight to static native methods. The protected on... methods, which the comments mark as
 * asynchronous callbacks, pass their arguments to whatever listener is registered. Each listener
 * slot holds one listener, except the data-loaded listeners, which are kept in a list.
 */
package com.norbelix.mobile.lbs.datafactory;

import java.util.ArrayList;
import java.util.List;

public class QHDataFactory
{
	static 
	{
		// Loading here, during class initialization, links every native method below before any of
		// them can run; without the library loaded, those calls fail with UnsatisfiedLinkError.
		System.loadLibrary("qhappfactory");
	}
	
	/**
	 * Each single listener slot is replaced by its setter, and null means notifications of that
	 * kind are dropped.
	 */
	private OnDataEngineInitializingCallback engineInitializingCallback = null;
	
	private OnEngineVerifiedListener engineVerifiedListener = null;
	
	private OnNativeDataVerifiedListener nativeDataVerifiedListener = null;
	
	private OnDataTaskListener dataTaskListener = null;
    
	/**
	 * The data types are bit flags: Map 1, Search 2, Navi 4, and All is 7 = 1|2|4; for example,
	 * Map plus Navi is 1|4 = 5.
	 */
	public static final int kDataType_Unknown = 0;
	public static final int kDataType_Map = 1;
	public static final int kDataType_Search = 2;
	public static final int kDataType_All = 7;
	public static final int kDataType_Navi = 4;
    
	public static final int kDataOper_None = 0;
	public static final int kDataOper_Play = 1;
	public static final int kDataOper_Pause = 2;
	public static final int kDataOper_Stop = 3;
	public static final int kDataOper_Erase = 4;

	public static final int kEngineState_Latest = 0;
	public static final int kEngineState_Overdue = 1;
	public static final int kEngineState_NoService = 2;
	
	/**
	 * The mapTaskStatus, naviTaskStatus and searchTaskStatus fields of RegionData are annotated
	 * with these task states.
	 */
	public static final int kDataTask_Pend = 0;
	public static final int kDataTask_Waiting = 1;
	public static final int kDataTask_Downloading = 2;
	public static final int kDataTask_Unpacking = 3;
    public static final int kDataTask_Paused = 4;
    public static final int kDataTask_Stoped = 5;
	public static final int kDataTask_Erased = 6;
	public static final int kDataTask_Discard = 7;
	public static final int kDataTask_Done = 8;
	
	/**
	 * Listeners are appended in registration order, and one added twice is notified twice.
	 */
	private List dataLoadedListeners = new ArrayList();
	
	private static QHDataFactory instance = null;

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static QHDataFactory getSingletonInstance()
	{
		if (instance == null)
		{
			instance = new QHDataFactory();
		}		
		return instance;
	}
    
    public final void init()
    {
    	// The singleton is passed rather than this, so native code always holds the shared
    	// instance even if init is called on another QHDataFactory.
    	nativeCreateInstance(getSingletonInstance());
	}
    
    public final void done()
    {
    	nativeReleaseInstance();
	}
    
	private static native void nativeCreateInstance(QHDataFactory factory);

	private static native void nativeReleaseInstance();
	
	// 异步回调: 数据工厂引擎初始化时调用，未设置回调时返回 true
	protected boolean OnDataEngineInitializingCallback()
	{
		if (engineInitializingCallback == null)
			return true;
		// The callback's boolean is handed back unchanged.
		return engineInitializingCallback.onInitializing();
	}
	
	public final void setOnDataEngineInitializingCallback(OnDataEngineInitializingCallback callback)
	{
		engineInitializingCallback = callback;
	}
	
	public interface OnDataEngineInitializingCallback
	{
		public boolean onInitializing();
	}
	
	// 异步回调: 引擎验证结果通知
	protected void onDataEngineVerified(int serviceState)
	{
		// Without a listener, the verification result is dropped without error.
		if (engineVerifiedListener != null)
			engineVerifiedListener.onVerified(serviceState);
	}
	
	public final void setOnEngineVerifiedListener(OnEngineVerifiedListener listener)
	{
		engineVerifiedListener = listener;
	}
	
	public interface OnEngineVerifiedListener
	{
		public void onVerified(int serviceState);
	}
	
	// 异步回调: 内置数据验证结果通知
	protected void onNativeDataVerified(int serviceState)
	{
		if (nativeDataVerifiedListener != null)
			nativeDataVerifiedListener.onVerified(serviceState);
	}
	
	public final void setOnNativeDataVerifiedListener(OnNativeDataVerifiedListener listener)
	{
		nativeDataVerifiedListener = listener;
	}

	public interface OnNativeDataVerifiedListener
	{
		public void onVerified(int serviceState);
	}

	// 异步回调：数据管理状态改变消息
	protected void OnDtiStateUpdated(int serviceState)
	{
		// Entries are notified in list order; size is re-read on each pass, and null entries are
		// skipped.
		for (int i = 0; i < dataLoadedListeners.size(); i++)
		{
			OnDataLoadedListener listener = (OnDataLoadedListener)(dataLoadedListeners.get(i));
			if (listener != null)
			listener.OnDtiStateUpdated(serviceState);
		}
	}
	
	public final void addOnDataLoadedListener(OnDataLoadedListener listener)
	{
		dataLoadedListeners.add(listener);
	}

	
	public interface OnDataLoadedListener
	{
		public void OnDtiStateUpdated(int serviceState);
	}
	
	// 异步回调：数据处理进度
	protected void onDataTaskProcess(int extent, int dataType, String regionName, int regionID, int regionGrade,
		int dnPercent, int dnSpeed, int processState)
	{
		// All eight progress values are forwarded unchanged to the single task listener.
		if (dataTaskListener != null) 
			dataTaskListener.onProcessed(extent, dataType, regionName, regionID, regionGrade, dnPercent, dnSpeed, processState);
	}
	
	public final void setOnDataTaskListener(OnDataTaskListener listener)
	{
		dataTaskListener = listener;
	}

	
	public interface OnDataTaskListener
	{
		public void onProcessed(int extent, int dataType, String regionName, int regionID, int regionGrade,
			int dnPercent, int dnSpeed, int processState);
	}
	
	public void switchService(boolean openOrClose)
	{
		nativeSwitchService(openOrClose);
	}
	
	private static native void nativeSwitchService(boolean openOrClose);

	/**
	 * dataOper takes one kDataOper_* value and dataType takes kDataType_* flags. The result comes
	 * straight from native code.
	 */
	public int selectRegionData(int countryID, int regionID, int dataOper, int dataType)
	{
		// The countryID and regionID values are forwarded as given; nothing is checked on the Java
		// side.
		return nativeSelectRegionData(countryID, regionID, dataOper, dataType);
	}

	private static native int nativeSelectRegionData(int countryID, int regionID, int dataOper, int dataType);

	public RegionData[] getRegionDataStatus(int[] rgIDs)
	{
		// The ID array and the returned RegionData array both pass through unchanged, so the
		// result's length and contents are whatever the native side produces.
		return nativeGetRegionStatus(rgIDs);
	}

	private native static RegionData[] nativeGetRegionStatus(int[] rgIDs);
	
	public String getOnlineVer()
	{
		// This getter and the ones below cache nothing, so each call reads the value from native
		// code again.
		return nativeGetOnlineVer();
	}

	private native static String nativeGetOnlineVer();
	
	public String getStyleVer()
	{
		return nativeGetStyleVer();
	}

	private native static String nativeGetStyleVer();
	
	public String getCensorCode()
	{
		return nativeGetCensorCode();
	}

	private native static String nativeGetCensorCode();
	
	public String getDataProvider()
	{
		return nativeGetDataProvider();
	}

	private native static String nativeGetDataProvider();
	
	public String getImageProvider()
	{
		return nativeGetImageProvider();
	}

	private native static String nativeGetImageProvider();
	
	public String getTrafficProvider()
	{
		return nativeGetTrafficProvider();
	}

	private native static String nativeGetTrafficProvider();
	
	
}
