/*
 * Holds one shared object that links the map data factory to a verification flag and relays
 * listener callbacks through a single Handler, plus static helpers for running work on a new
 * thread or on the main looper. init must run first: it creates the Handler on the calling
 * thread's Looper and registers the factory callback that sets bVerified. setVerified then polls
 * that flag every 100 ms until it is set or the timeout is reached, and delivers the outcome to
 * the listener as a message. The region methods ask the factory for overdue map data and compare
 * sizes against free storage, gated by network state and a stored download setting.
 */
package com.norbelix.mobile.lbs.aitraffic.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.datafactory.QHDataFactory;
import com.norbelix.mobile.lbs.datafactory.RegionData;
import com.norbelix.mobile.lbs.utils.NetworkUtils;
import com.qihoo.wallet.plugin.utils.ToastUtils;

import java.util.LinkedList;

public class DataMgrUtils {

	/**
	 * Message codes read by handleMessage; msg.obj carries the listener to call.
	 */
	private static final int HANDLER_VERIFIED = 0;
	private static final int HANDLER_TIMEOUT = 1;
	private static final int HANDLER_MAINLOOP = 2;

	private Handler mHandler = null;
	private QHDataFactory dataManager = null;
	/**
	 * Set by the factory's verification callback; nothing here resets it to false, so once set,
	 * later setVerified calls report success on their first poll.
	 */
	private boolean bVerified = false;
	/**
	 * Time already waited by setVerified's polling; one field shared by every pending poll and
	 * reset at the start of each call.
	 */
	private long totalMillis = 0;

	public static void setThreadLooper(Runnable action) {
		new Thread(action).start();
	}

	public static void setMainLooper(Runnable action) {
		// Each call creates a new main-looper Handler, so the action always runs later on the main
		// thread, never inline.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(action);
	}

	public static void setMainDelay(Runnable action, long delayMillis) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(action, delayMillis);
	}

	private static DataMgrUtils instance;

	public static DataMgrUtils Instance() {
		// Created on the first call and returned unchanged afterwards; the constructor is private,
		// so this is the only way to get an instance.
		if (instance == null)
			instance = new DataMgrUtils();
		return instance;
	}

	private DataMgrUtils() {
	}

	public QHDataFactory GetDataMgr() {
		return dataManager;
	}

	private Context mContext;

	@SuppressLint("HandlerLeak")
	public void init(Context ctx) {
		this.mContext = ctx;
		// The no-argument Handler binds to the current thread's Looper, so init must be called on
		// a thread that has one; later init calls keep the first Handler and only update the
		// context and the factory callback.
		if (mHandler == null) {
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case HANDLER_VERIFIED:
						OnVerifiedListener listener = (OnVerifiedListener) msg.obj;
						if (listener != null) {
							listener.onVerifiedNotify();
						}
						break;
					case HANDLER_TIMEOUT:
						OnVerifiedListener listener2 = (OnVerifiedListener) msg.obj;
						if (listener2 != null) {
							listener2.onTimeoutNotify();
						}
						break;
					case HANDLER_MAINLOOP:
						OnMainLoopListener listener3 = (OnMainLoopListener) msg.obj;
						if (listener3 != null) {
							listener3.onMainLoopNotify();
						}
						break;
					}
				}
			};
		}
		// The callback ignores the result code, so any verification result sets the flag.
		dataManager = QHDataFactory.getSingletonInstance();
		dataManager.setOnNativeDataVerifiedListener(new QHDataFactory.OnNativeDataVerifiedListener() {
			@Override
			public void onVerified(int result) {
				ToastUtils.show(mContext, "onVerified");
				bVerified = true;
			}
		});
	}

	public interface OnVerifiedListener {
		void onVerifiedNotify();

		void onTimeoutNotify();
	};

	public interface OnMainLoopListener {
		void onMainLoopNotify();
	};

	public void setVerified(final OnVerifiedListener listener, final long timeout) {
		totalMillis = 0;
		// The first check runs after 100 ms; with timeout 350, each unverified check adds 100 and
		// the fourth reaches 400, so the timeout message goes out after about 400 ms. mHandler is
		// null until init runs, so this must follow init.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (bVerified) {
					Message msg = Message.obtain();
					msg.obj = listener;
					msg.what = HANDLER_VERIFIED;
					mHandler.sendMessage(msg);
				} else {
					totalMillis += 100;
					if (totalMillis >= timeout) {
						Message msg = Message.obtain();
						msg.obj = listener;
						msg.what = HANDLER_TIMEOUT;
						mHandler.sendMessage(msg);
					} else
						mHandler.postDelayed(this, 100);
				}
			}
		}, 100);
	}

	public void setMainLooper(final OnMainLoopListener listener) {
		// The runnable only sends a message, so the listener is called on the Handler's thread
		// after two passes through the queue.
		mHandler.post(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				msg.obj = listener;
				msg.what = HANDLER_MAINLOOP;
				mHandler.sendMessage(msg);
			}
		});
	}

	// 选择下载离线地图
	public void selectRegionData(int dataOper) {
		if (dataManager != null)
			dataManager.selectRegionData(-1, -1, dataOper, QHDataFactory.kDataType_Map);
	}

	// 判断SDCard空间 默认阈值100MB
	public boolean checkSDCard(RegionData data) {
		// True only when free space exceeds both the region's data size and the fixed 100
		// threshold; both measurements come from FileUtils.
		long dataMB = FileUtils.getDataMB(data.mapDataSize);
		long sdSize = FileUtils.getSDFreeMem();
		long sdSize_user_defined = 100;
		return sdSize > dataMB && sdSize > sdSize_user_defined;
	}

	// 如果有数据过期则return true
	public boolean checkMapOverdue() {
		// The overdue list is rebuilt from the factory on every call.
		LinkedList<RegionData> list = getMapOverdueData();
		if (list.size() > 0)
			return true;
		else
			return false;
	}

	// 如果网络允许则检查过期地图所需的SDCard空间
	public void checkAndUpdate() {
		try {
			if (mContext == null) {
				LogUtils.e("mContext is null");
				return;
			}
			int state = NetworkUtils.getNetworkState(mContext);
			int downloadtype = SettingManager.getInstance().getInt("downloadtype", 0);
			// State 0 stops at once; state 2 continues only when the stored downloadtype is
			// non-zero; any other state goes straight to the checks.
			if (state == 0) {
				return;
			} else if (state == 2) {
				// 网络状态为2时, 下载类型为0则不继续
				if (downloadtype == 0)
					return;
			}
			LinkedList<RegionData> list = getMapOverdueData();
			// Stops at the first overdue region that fails the space check; exceptions, such as a
			// null factory before init, are caught and printed.
			for (int i = 0; i < list.size(); i++) {
				if (!checkSDCard(list.get(i)))
					return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 返回过期城市列表 排除掉全国城市列表
	private LinkedList<RegionData> getMapOverdueData() {
		LinkedList<RegionData> list = new LinkedList<RegionData>();
		int[] count = new int[1];
		// count is passed as a one-element array and not read afterwards; only the returned array
		// drives the loop.
		RegionData[] regionDataLists = dataManager.getRegionDataStatus(count);
		if (regionDataLists != null) {
			for (int i = 0; i < regionDataLists.length; i++) {
				RegionData regionData = regionDataLists[i];
				String dataLevelStr = String.valueOf(regionData.regionID);
				// 排除掉全国城市列表
				if (dataLevelStr.length() >= 6) {
					// Only IDs of six or more digits reach here; an ID equal to its first two
					// digits followed by 0000 is dropped, so 110000 is excluded while 110100 is
					// kept if mapDataOverdue is positive.
					String regionId = dataLevelStr.substring(0, 2) + "0000";
					if (!regionId.equals(dataLevelStr) && regionData.mapDataOverdue > 0)
						list.add(regionData);
				}
			}
		}
		return list;
	}

}
