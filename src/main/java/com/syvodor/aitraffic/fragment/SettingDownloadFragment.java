/*
 * Shows offline map packages in three lists (local packages, a download list and hot cities),
 * built from the region records the data factory reports, and drives their download, pause, stop
 * and erase tasks. Records are grouped under a base ID made from the first two digits of a
 * six-digit region ID plus "0000". Once DataMgrUtils reports its main loop or verification,
 * initListData clears the shared maps and lists, installs the factory listeners, sorts records
 * into groups, builds the adapters and starts automatic downloads. Factory task callbacks post
 * Done and Erased messages to dataTaskHandler, which move records between the adapters. Progress
 * goes to CustomDownloadDialog, and network changes through onNetworkNofity re-derive networkType
 * and updateMode and requeue work.
 */
package com.syvodor.aitraffic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.syvodor.aitraffic.R;
import com.syvodor.aitraffic.util.GeocoderAddress;
import com.syvodor.aitraffic.util.NetworkListener;
import com.syvodor.aitraffic.util.NetworkListener.OnNetworkListener;
import com.syvodor.aitraffic.util.PingYinUtil;
import com.syvodor.aitraffic.view.CustomDownloadDialog;
import com.syvodor.aitraffic.view.CustomDownloadDialog.OnPercentListener;
import com.syvodor.aitraffic.view.CustomDownloadDialog.OnTaskListener;
import com.syvodor.aitraffic.view.SideBar;
import com.syvodor.aitraffic.view.SideBar.OnListSelectionListener;
import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.BaseListAdapter;
import com.norbelix.mobile.lbs.aitraffic.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.aitraffic.fragment.ClickAndDetailFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.aitraffic.utils.DataMgrUtils;
import com.norbelix.mobile.lbs.aitraffic.utils.DataMgrUtils.OnMainLoopListener;
import com.norbelix.mobile.lbs.aitraffic.utils.DataMgrUtils.OnVerifiedListener;
import com.norbelix.mobile.lbs.aitraffic.utils.FileUtils;
import com.norbelix.mobile.lbs.aitraffic.view.CustomDialog;
import com.norbelix.mobile.lbs.aitraffic.view.CustomDialog.OnCallback;
import com.norbelix.mobile.lbs.datafactory.QHDataFactory;
import com.norbelix.mobile.lbs.datafactory.QHDataFactory.OnDataTaskListener;
import com.norbelix.mobile.lbs.datafactory.QHDataFactory.OnEngineVerifiedListener;
import com.norbelix.mobile.lbs.datafactory.RegionData;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.manager.SearchManager;
import com.norbelix.mobile.lbs.map.CameraPosition;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.ImmersionBar;
import com.qihoo.wallet.plugin.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 
 * 离线地图下载
 *
 */
public class SettingDownloadFragment extends BaseFragment implements OnClickListener, OnNetworkListener {
	public static final String Tag  = "SettingDownloadFragment";

	/**
	 * Assigned from getActivity() in onCreateView before initSideBar and initCustomDialog run,
	 * because both use it for the window manager and the dialog. Toasts and dialogs also use it.
	 */
	private Context hostContext;
	
	/**
	 * Null until initDataManager runs. selectRegionData checks for null, so task requests made
	 * before then do nothing. initListCity reads it without a check, so initDataManager must run
	 * first.
	 */
	private QHDataFactory dataFactory;
	/**
	 * Kept so showNetworkError can skip creating a second dialog while one is still showing.
	 */
	Dialog networkDialog;
	TextView titleView;
	TextView subtitleView;
	View tipsLayout;
	View tipsSuggest;
	View tipsSubLayout;
	View localListLayout;
	TextView tipsMainTitle;
	TextView tipsSubTitle;
	TextView downloadTipsTitle;
	ScrollView detailScrollView;
	SideBar sideBar;  
    TextView sideBarHintView;
	View localDetailLayout;
	View downloadDetailLayout;
	View hotLayout;
	View downloadLayout;
	ListView localListView;
	ListView downloadListView;
	ListView hotListView;
	/**
	 * The local adapter gets setFlag(false) and the download and hot adapters get setFlag(true).
	 * That flag decides which row buttons and click actions each list offers.
	 */
	RegionProvinceAdapter localAdapter;
	RegionProvinceAdapter downloadAdapter;
	RegionProvinceAdapter hotAdapter;
	RadioGroup dataPacketGroup;
	
	View bottomBar;
	TextView bottomText;
	TextView toViewText;

	/**
	 * Filled by setLocationCity with the record whose name matched the located city. The tips area
	 * and the tips_subicon download use it.
	 */
	private RegionData locationRegion;
	/**
	 * Records whose region ID has fewer than six digits. They never enter baseGroups, so
	 * findRegionData cannot find them. Only setupDownloadSilence uses them.
	 */
	private LinkedList<RegionParam> rootParams = new LinkedList<RegionParam>();
	/**
	 * Records whose task was waiting, downloading, paused or stopped when the lists were built.
	 * startAutoDownload either resumes them or holds them in the queue dialog.
	 */
	private LinkedList<RegionParam> pausedParams = new LinkedList<RegionParam>();
	/**
	 * Downloaded records with newer data while updateMode is 0. They are queued again straight
	 * away by startAutoDownload when downloads are allowed.
	 */
	private LinkedList<RegionParam> overdueParams = new LinkedList<RegionParam>();
	/**
	 * Downloaded records with newer data while updateMode is 1. They stay in the local list with a
	 * new-data mark until setupDownloadAutoOverMap queues them and clears this list.
	 */
	private LinkedList<RegionParam> autoUpdateParams = new LinkedList<RegionParam>();
    /**
     * Keyed by base ID in insertion order. Each value holds every record sharing that base. The
     * base record itself goes first once it is seen; if it never arrives, the first record is a
     * city.
     */
    private HashMap<String, LinkedList<RegionParam>> baseGroups = new LinkedHashMap<String, LinkedList<RegionParam>>();
    /**
     * Built by initTabsList. A multi-record group starts with a cloned header whose mapDataSize is
     * the sum of the cities that follow it.
     */
    private HashMap<String, LinkedList<RegionParam>> localGroups = new LinkedHashMap<String, LinkedList<RegionParam>>();
    /**
     * Groups of records not yet downloaded (pending, erased or discarded), with a cloned header
     * sized to their total.
     */
    private HashMap<String,LinkedList<RegionParam>> downloadGroups = new LinkedHashMap<String, LinkedList<RegionParam>>();
	/**
	 * One-record groups for not-downloaded records whose name is in hotCityNames.
	 */
	private HashMap<String, LinkedList<RegionParam>> hotGroups = new LinkedHashMap<String, LinkedList<RegionParam>>();
	private List<String> hotCityNames = new ArrayList<String>();
	
	/**
	 * Empty until a located city is matched in baseGroups. While it is empty, checkLocationCity
	 * keeps trying to locate a city.
	 */
	private String locationCityName = "";
	/**
	 * Network code read from NetworkListener. checkNetwork and checkUpdateMode treat 0 as no
	 * network, 1 as always allowed, and 2 as allowed only when downloadSetting is not 0.
	 */
	private int networkType = 0;
	/**
	 * Read from the "downloadtype" setting, default 0. With network 2, the value 0 makes
	 * checkNetwork return 2, so new tasks are held instead of played.
	 */
	private int downloadSetting = 0;
	
	/**
	 * Created once by initCustomDialog and kept across view recreation. It is dismissed and
	 * dropped only in onDestroy.
	 */
	private CustomDownloadDialog downloadDialog;
	/**
	 * 0 when downloads may run now and 1 otherwise. initTabsList reads it to decide whether
	 * outdated packages are queued at once or kept in the local list with an update button.
	 */
	private int updateMode = 0;

	/**
	 * 用于首次定位通知
	 */
	boolean showLocationToast = true;
	
	/**
	 * 注册定位通知
	 */
	public void setMyPoi() {
		// Posting instead of calling checkLocationCity directly runs the check later on the
		// handler's looper, after the current message finishes.
		if(locationHandler != null) locationHandler.sendEmptyMessage(1);
	}
	
	/**
	 * 定位通知消息队列
	 */
	@SuppressLint("HandlerLeak")
	private Handler locationHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				checkLocationCity();
				break;
			}
		};
	};
	
	
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0); 
		// Initializes the shared DataMgrUtils with the activity. Once verification is reported
		// within 5000 ms, it runs checkAndUpdate; a timeout does nothing here.
		DataMgrUtils.Instance().init(getActivity());
		DataMgrUtils.Instance().setVerified(new OnVerifiedListener() {
			@Override
			public void onVerifiedNotify() {
				DataMgrUtils.Instance().checkAndUpdate();
			}
			@Override
			public void onTimeoutNotify() {
			}
		}, 5000);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Done here and not in onDestroyView because the dialog outlives view recreation. That way
		// the queue is kept when the user returns from a sub-page.
		if(downloadDialog != null) {
			downloadDialog.dismiss();
			downloadDialog = null;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with addObserver in onCreateView, so each created view has exactly one
		// registration.
		NetworkListener.Instance().removeObserver(this);
		// The hint view was added straight to the window manager in initSideBar and is not part of
		// the fragment layout, so it must be removed by hand. Setting it to null lets the next
		// initSideBar add a fresh one.
		if(sideBarHintView != null) {
			WindowManager windowManager = (WindowManager) hostContext.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(sideBarHintView);
			sideBarHintView = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		NetworkListener.Instance().addObserver(this);
        
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_settting_download, null);
        hostContext = getActivity();
		View tintView = rootView.findViewById(R.id.tint_view);
		// On API 23 and up the status bar is transparent with dark icons; below that a solid color
		// is used. The tint view is pushed below the status bar.
		ImmersionBar.with(this).statusBarColor(
				android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ?
						R.color.transparent: R.color.status_bar_color_nomap)
				.statusBarDarkFont(true)
				.titleBarMarginTop(tintView).init();
		rootView.findViewById(R.id.iv_back).setOnClickListener(this);
		rootView.findViewById(R.id.iv_setting).setOnClickListener(this);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		subtitleView = (TextView) rootView.findViewById(R.id.tv_subtitle);
		tipsLayout = rootView.findViewById(R.id.tips_layout);
		tipsSuggest = rootView.findViewById(R.id.tips_suggest);
		tipsSubLayout  = rootView.findViewById(R.id.tips_sublayout);
		localListLayout = rootView.findViewById(R.id.locallist_layout);
		tipsMainTitle = (TextView) rootView.findViewById(R.id.tips_maintitle);
		tipsSubTitle = (TextView) rootView.findViewById(R.id.tips_subtitle);
		rootView.findViewById(R.id.tips_subicon).setOnClickListener(this);
		rootView.findViewById(R.id.tips_text2).setOnClickListener(this);
		bottomBar = rootView.findViewById(R.id.rl_bottom_bar);
		bottomText = (TextView) rootView.findViewById(R.id.tv_bottom);
		toViewText = (TextView) rootView.findViewById(R.id.tv_toview);
		toViewText.setOnClickListener(this);
		downloadLayout = rootView.findViewById(R.id.download_layout);
		downloadTipsTitle = (TextView) rootView.findViewById(R.id.download_tipstitle);
		localDetailLayout = rootView.findViewById(R.id.detail_layout01);
		downloadDetailLayout = rootView.findViewById(R.id.detail_layout02);
		hotLayout = rootView.findViewById(R.id.hot_layout);
		localListView = (ListView) rootView.findViewById(R.id.detail_listView01);
		downloadListView = (ListView) rootView.findViewById(R.id.detail_listView02);
		hotListView = (ListView) rootView.findViewById(R.id.hot_listView);
		
		dataPacketGroup = (RadioGroup) rootView.findViewById(R.id.rg_datapacket);
		// Switches between the local package panel and the download panel. tips_text2 and
		// tips_subicon use the same switch by checking rb_downloadlist.
		dataPacketGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_localpacket) {
					localDetailLayout.setVisibility(View.VISIBLE);
					downloadDetailLayout.setVisibility(View.GONE);
				} else if (checkedId == R.id.rb_downloadlist) {
					localDetailLayout.setVisibility(View.GONE);
					downloadDetailLayout.setVisibility(View.VISIBLE);
				}
			}
		});
        

        detailScrollView = (ScrollView)rootView.findViewById(R.id.detail_scroll_view);
        // The side bar and its hint attach to the download list inside the scroll view, not to the
        // local list.
        initSideBar(rootView, downloadListView, detailScrollView);

		// Must run before any list data is built, because initTabsList reads updateMode.
		initSettingMode();
		// Must run before the list data too, because startAutoDownload and setupDownloadCity call
		// downloadDialog.hasItem without a null check.
		initCustomDialog();

		// If baseGroups already holds data, the fragment instance survived and only its view was
		// recreated. The old adapters are then reattached without reloading or requeuing anything.
		if (!baseGroups.isEmpty()) {
			// 非第一个子页面，界面恢复响应
			updateListData(false);
		}else if(networkType == 0) {
			// 无网络时，等待主循环后初始化UI
			SearchManager.getInstance().showProgress(null);
			// Without a network, the list is built when DataMgrUtils reports its main loop. The
			// progress spinner stays up until then.
			DataMgrUtils.Instance().setMainLooper(new OnMainLoopListener() {
				@Override
				public void onMainLoopNotify() {
					initListData();
					SearchManager.getInstance().hideProgress();
				}
			});
		}else {
			// With a network, the list is built after verification or after the 5000 ms timeout,
			// so the page fills in even when verification never finishes.
			SearchManager.getInstance().showProgress(null);
			DataMgrUtils.Instance().setVerified(new OnVerifiedListener() {
				@Override
				public void onVerifiedNotify() {
					initListData();
					SearchManager.getInstance().hideProgress();
				}
				@Override
				public void onTimeoutNotify() {
					initListData();
					SearchManager.getInstance().hideProgress();
				}
			}, 5000);
		}
		
		return rootView;
	}
	
	public static void jump(BaseFragment from) {
		// Opens this fragment through Host under the "MapPlugin" name, with no arguments.
		Host.launch(from, "MapPlugin", SettingDownloadFragment.class.getName(), null);
	}
	
	/**
	 * 清空城市读取数据
	 */
	protected void clearListCity() {
		// Needed before every reload, because initResultData, initTabsList and initListCity only
		// append to these collections.
		rootParams.clear();
		pausedParams.clear();
		overdueParams.clear();
		autoUpdateParams.clear();
		baseGroups.clear();
		localGroups.clear();
		downloadGroups.clear();
		hotGroups.clear();
		hotCityNames.clear();
	}
	
	/**
	 * 初始化读取城市数据
	 */
	protected void initListCity() {
		//重点城市
		hotCityNames.add("北京市");
		hotCityNames.add("上海市");
		hotCityNames.add("广州市");
		hotCityNames.add("深圳市");
		hotCityNames.add("天津市");
		hotCityNames.add("重庆市");
		
		//读取城市数据
		int[] totalCount = new int[1];
		RegionData[] array = dataFactory.getRegionDataStatus(totalCount);
		// If the factory returns null, every group stays empty. updateListData still builds empty
		// adapters, so the tips and empty layouts appear.
		if(array != null) {
			initResultData(array);
			initTabsList();
		}
	}
	
	/**
	 * 初始化列表数据
	 */
	protected void initListData() {
		// The order matters: clear the old data, set dataFactory and its listeners, read records
		// into groups, then build adapters and start automatic downloads.
		clearListCity();
		initDataManager();
		initListCity();
		updateListData(true);
	}

	/**
	 * 更新列表显示（各个界面数据变更后都需调用，进入界面时第一次更新也需调用）
	 */
	protected void updateListData(boolean newAdapter) {
		// true builds new adapters from the group maps. false only reattaches the existing
		// adapters to the ListViews of a recreated view.
		if(newAdapter) {
			// 本地数据包
			LinkedList<LinkedList<RegionParam>> localList = new LinkedList<LinkedList<RegionParam>>(localGroups.values());
			// The local and hot lists use groupComparator, which puts single-record groups first.
			// The download list uses plain pinyin order.
			Collections.sort(localList, groupComparator);
			localAdapter = new RegionProvinceAdapter();
			localAdapter.setItems(localList);
			localAdapter.setFlag(false);
			localAdapter.setListView(localListView);
			// Sorts the records inside each group by ID. A header cloned from a base record such
			// as 440000 stays ahead of cities such as 440100 and 440300. The hot adapter skips
			// this because its groups hold one record.
			localAdapter.setSort();
			localListView.setAdapter(localAdapter);
			// 下载列表
			LinkedList<LinkedList<RegionParam>> downloadList = new LinkedList<LinkedList<RegionParam>>(downloadGroups.values());
			Collections.sort(downloadList, pinyinComparator);
			downloadAdapter = new RegionProvinceAdapter();
			downloadAdapter.setItems(downloadList);
			downloadAdapter.setListView(downloadListView);
			downloadAdapter.setFlag(true);
			downloadAdapter.setSort();
			downloadListView.setAdapter(downloadAdapter);
			// 热门城市列表
			LinkedList<LinkedList<RegionParam>> hotList = new LinkedList<LinkedList<RegionParam>>(hotGroups.values());
			Collections.sort(hotList, groupComparator);
			hotAdapter = new RegionProvinceAdapter();
			hotAdapter.setItems(hotList);
			hotAdapter.setFlag(true);
			hotAdapter.setListView(hotListView);
			hotListView.setAdapter(hotAdapter);
			// 下载列表动作
			startAutoDownload();
        }else {
        	if(localAdapter != null) localListView.setAdapter(localAdapter);
        	if(downloadAdapter != null) downloadListView.setAdapter(downloadAdapter);
        	if(hotAdapter != null) hotListView.setAdapter(hotAdapter);
        }
		
		checkListLayout();
	}
	
	/**
	 * 更新列表的底部显示（各个界面切换数据变更后都需调用，进入界面时第一次更新也需调用）
	 */
	protected void checkListLayout() {
		// Refreshes the bottom text, the visibility of the three sections and the used/free space
		// line, using the adapters' current contents.
		checkBottomLayout();
        checkLocalLayout();
        checkDownloadLayout();
        checkHotLayout();
        updateSDCard();
	}
	
	/**
	 * 查找定位城市
	 */
	protected void checkLocationCity() {
		// With no located city yet, a lookup starts only when the local list exists and is empty,
		// because only then is the tips area visible. Once a city is known, its tip is simply
		// redrawn.
		if(TextUtils.isEmpty(locationCityName)) {
			if (localAdapter != null && localAdapter.getCount() == 0) {
				initLocaitonCity();
			}
		}else if(locationRegion != null){
			tipsMainTitle.setText(locationRegion.regionName + "(定位城市)");
			tipsSubTitle.setText(FileUtils.getDataSize(locationRegion.mapDataSize));
			tipsSubLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置定位城市
	 */
	protected void setLocationCity(String cityName) {
		// Looks for a record with exactly this name in baseGroups. If none is found, the
		// suggestion is hidden and the earlier locationCityName and locationRegion are kept.
		RegionData data = findCityRegion(cityName);
		if (data != null) {
			locationCityName = cityName;
			locationRegion = data;
			tipsMainTitle.setText(locationRegion.regionName + "(定位城市)");
			tipsSubTitle.setText(FileUtils.getDataSize(locationRegion.mapDataSize));
			tipsSubLayout.setVisibility(View.VISIBLE);
			tipsSuggest.setVisibility(View.VISIBLE);
		} else {
			tipsSuggest.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化读取定位城市
	 */
	protected void initLocaitonCity() {
		// Uses the city of the latest location fix first. If there is none, it reverse-geocodes
		// the map camera target. If there is no camera position either, it shows a one-time
		// failure toast.
		QHLocation location = LocationManager.getInstance().getLatestLocation();
		if (location != null && !TextUtils.isEmpty(location.getCity())) {
			setLocationCity(location.getCity());
		} else {
			CameraPosition cameraPosition = BaseMapManger.getInstance().getMap().getCameraPosition();
			if (cameraPosition != null) {
				LatLng base = new LatLng(cameraPosition.targetLat, cameraPosition.targetLng);
				// The geocoder reports back through callbacks. A non-empty city name goes through
				// setLocationCity; on failure the toast and hidden suggestion repeat on every
				// call.
				new GeocoderAddress(getActivity(), base, new GeocoderAddress.OnGeocoderListener() {
					@Override
					public void onSuccess(QHAddress address) {
						String cityName = address.getCityName();
						if (!TextUtils.isEmpty(cityName)) {
							setLocationCity(cityName);
						}
					}
					
					@Override
					public void onFailed(int arg) {
						ToastUtils.show(hostContext, "定位失败，请在系统设置检查定位权限后重试");
						tipsSuggest.setVisibility(View.GONE);
					}
				});
			} else if (showLocationToast) {
				ToastUtils.show(hostContext, "定位失败，请在系统设置检查定位权限后重试");
				tipsSuggest.setVisibility(View.GONE);
				showLocationToast = false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// iv_back and the back key both leave through Host.goback.
		if (v.getId() == R.id.iv_back) {
            goBack();
		} else if (v.getId() == R.id.iv_setting) {
			// 设置
			SettingDownloadConditionFragment.jump(this);
		} else if (v.getId() == R.id.tips_text2) {
			// 跳转到下载列表
			dataPacketGroup.check(R.id.rb_downloadlist);
		} else if (v.getId() == R.id.tips_subicon) {
			// Switches to the download tab first, then queues the located city as a new download
			// (autoUpdate false), so it leaves the download and hot lists.
			dataPacketGroup.check(R.id.rb_downloadlist);
			if (locationRegion != null) startDownloadCity(locationRegion,false);
		} else if (v.getId() == R.id.tv_toview && downloadDialog != null) {
			downloadDialog.show();
		}
	}

    private void goBack() {
        Host.goback(this);
    }

    @Override
    public void onBackKey() {
        goBack() ;
    }

    @SuppressLint("NewApi")
	protected void showNetworkError() {
		// A builder is made on every call, but a dialog is created and shown only when none is
		// showing, so repeated network errors do not stack dialogs.
		AlertDialog.Builder mainStartDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		mainStartDialog.setTitle("网络设置");
		mainStartDialog.setMessage(R.string.network_unavailable);
		mainStartDialog.setNegativeButton("打开网络设置", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				getActivity().startActivity(intent);
				// Dismisses the dialog through the field, which refers to the dialog created below
				// on the same call.
				networkDialog.dismiss();
			}
		});
		if(networkDialog == null || !networkDialog.isShowing()) {
			networkDialog = mainStartDialog.create();
			networkDialog.show();
		}
	}
	
    protected void showNetworkTips() {
    	// Shown when a task is held on the mobile network. Confirming opens the download settings
    	// page; the other choice only closes the dialog.
    	CustomDialog CustomDialog = new CustomDialog(hostContext, "根据当前设置，运营商网络下为您暂停，恢复WIFI网络时将自动进行下载。如仍需下载请在设置中更改", "更改设置", "仅连接WIFI后下载", new OnCallback() {
			@Override
			public void onClick(boolean confirm) {
				if(confirm) SettingDownloadConditionFragment.jump(SettingDownloadFragment.this);
			}
		});
    	CustomDialog.show();
    }
    
    /**
     * 初始化设置模式，只需初始化一次
     */
    protected void initSettingMode() {
        // Runs once per view creation. Later network changes update networkType through
        // checkNetwork, and updateMode through checkUpdateMode in onNetworkNofity.
        networkType = NetworkListener.Instance().getNetwork();
        downloadSetting = SettingManager.getInstance().getInt("downloadtype", 0);  
        checkUpdateMode();
    }
    
    /**
     * 更新设置模式
     */
    protected void checkUpdateMode() {
    	// For example, network 2 with downloadSetting 0 gives updateMode 1, and with
    	// downloadSetting 1 gives 0. A network value other than 0, 1 or 2 leaves updateMode
    	// unchanged.
    	switch (networkType) {
		case 0:
			updateMode = 1;
			break;
		case 1:
			updateMode = 0;
			break;
		case 2:
			if(downloadSetting == 0) {
				updateMode = 1;
			}else {
				updateMode = 0;
			}
			break;
		}
    }
    
    /**
     * 获取当前下载方式 0:无网络 1:允许下载 2:移动网络下暂停
     */
    protected int checkNetwork() {
        // Also refreshes the networkType field as a side effect. An unknown network value counts
        // as 0, so downloads are treated as impossible.
        networkType = NetworkListener.Instance().getNetwork();
        switch (networkType) {
        case 0:
            return 0;
        case 1:
			return 1;
        case 2:
    		if(downloadSetting == 0) {
    			return 2;
    		}else {
    			return 1;
    		}
        default:
            return 0;
        }
    }

	/**
	 * 初始化数据工厂
	 */
	protected void initDataManager() {
		// Runs on every initListData and installs both factory listeners again on the instance
		// DataMgrUtils returns.
		dataFactory = DataMgrUtils.Instance().GetDataMgr();
		dataFactory.setOnEngineVerifiedListener(new OnEngineVerifiedListener(){
			@Override
			public void onVerified(int status) {				
				// The verification status is only logged; no UI changes with it.
				if(status == 0) {
					Log.d("MapDemo","*** good lucky ***:"+status);
				}else if (status == 1){
					Log.d("MapDemo","*** NEED UPGRADE software***:"+status);
				}else if (status == 1){
					Log.d("MapDemo","*** MUST UPGRADE software***:"+status);
				}
			}
		});

		dataFactory.setOnDataTaskListener(new OnDataTaskListener(){
			@Override
			public void onProcessed(int countryID, int regionID, String regionName, int taskType, int taskStatus,int totalSize, int doneSize, int errCode) {
				String mode = "null";
				if(taskType == QHDataFactory.kDataType_Map) {
					mode = "map";
				}else if(taskType == QHDataFactory.kDataType_Search) {
					mode = "search";
				}else if(taskType == QHDataFactory.kDataType_Navi) {
					mode = "navi";
				}
				
				String status = "unknown";
				RegionData data = null;
				if(taskStatus == QHDataFactory.kDataTask_Waiting) {
					status = "Waiting";
				}else if(taskStatus == QHDataFactory.kDataTask_Paused) {
					status = "Paused";
					ToastUtils.show(hostContext, "已暂停"+regionName);
				}else if (taskStatus == QHDataFactory.kDataTask_Done){
					status = "Done";
					// Looks the record up by ID in baseGroups. Records kept in rootParams are not
					// there, so their completion produces no list update and no toast.
					data = findRegionData(regionID);
					if(data != null) {
						onFinishPlayData(data);
						ToastUtils.show(hostContext, "已下载"+regionName);
					}
				}else if (taskStatus == QHDataFactory.kDataTask_Erased){
					status = "Erased";
					data = findRegionData(regionID);
					if(data != null) {
						// Posts the erase to dataTaskHandler, then sets the task status and
						// downloaded range to 0 on the record shared with the lists.
						onFinishEraseData(data);
						ToastUtils.show(hostContext, "已删除"+regionName);
						data.mapTaskStatus = 0;
						data.mapDataRange = 0;
					}
				}else if (taskStatus == QHDataFactory.kDataTask_Downloading){
					status = "Downloading";
					// While downloading, the free space is refreshed before the progress so the
					// dialog sees both.
					onUpdateFreeCapacity(true);
					onUpdateProcessed(countryID, regionID, totalSize, doneSize);
				}else if (taskStatus == QHDataFactory.kDataTask_Unpacking){
					status = "Unpacking";
					onUpdateProcessed(countryID, regionID, totalSize, doneSize);
				}else if (taskStatus == QHDataFactory.kDataTask_Discard){
					status = "Discard";
					// Error code 2001 is the only discard code here that refreshes free space,
					// passing false for no active download. Other discard codes are only logged.
					if(errCode == 2001) {
						onUpdateFreeCapacity(false);
					}
				}
				
				// Sizes are logged only for Downloading, so the log shows the running progress.
				if(taskStatus == QHDataFactory.kDataTask_Downloading) {
					Log.d("MapDemo","*** data task:"+ mode+"-"+status + "["+totalSize+","+doneSize+"]");
				}else {
					Log.d("MapDemo","*** data task:"+ mode+"-"+status);
				}
			}
		});
	}
	
	/**
	 * 更新剩余磁盘空间
	 * @param downloading 是否有下载任务存在
	 */
	protected void onUpdateFreeCapacity(boolean downloading) {
		// Forwards to the dialog only if it exists, since the factory callback can arrive before
		// initCustomDialog or after onDestroy.
		if(downloadDialog != null) downloadDialog.onFreeCapacity(downloading);
	}
	
	/**
	 * 更新剩余磁盘空间
	 */
	protected void onUpdateFreeCapacity(int status,int capacity) {
		// Passes the capacity to the dialog with false as the second argument.
		if(downloadDialog != null) downloadDialog.onFreeCapacity(capacity,false);
	}
	
	/**
	 * 更新下载进度
	 */
	protected void onUpdateProcessed(int countryID,int regionID,int totalSize,int doneSize) {
		// Uses the last networkType read. While it is 0, progress callbacks do not update the
		// dialog.
		if(networkType == 0) {
			return;
		}
		// The int overload is called with (total, done), so total 200 and done 50 give 0.25. A
		// total of 0 gives 0.
		float doublePercent = calPercent(totalSize,doneSize);	
		// When the dialog reports a new overall percentage, showNetWorkText rebuilds the bottom
		// text, reading the total again through getTotalPercent.
		if(downloadDialog != null) downloadDialog.onProcessed(regionID, doublePercent, new OnPercentListener() {
			@Override
			public void onPercent(String totalPercent) {
				showNetWorkText(networkType);
			}
		});
	}
	
	/**
	 * 设置底部总比例变化时的网络提示信息
	 * @param network -1:已暂停 0:已停止 1:WiFi下载 2:移动网络下载
	 */
	protected void showNetWorkText(int network) {
		if(downloadDialog != null) {
			String totalPercent = downloadDialog.getTotalPercent();
			String info = "";
			// Each code picks a prefix followed by the dialog's total percentage. A code outside
			// -1 to 2 leaves the text empty.
			switch (network) {
			case -1:
				info = "已暂停下载 - " + totalPercent;
				break;
			case 0:
				info = "已停止下载 - " + totalPercent;
				break;
			case 1:
				info = "正在通过WiFi下载 - " + totalPercent;
				break;
			case 2:
				info = "正在通过移动网络下载 - " + totalPercent;
				break;
			}
			// For the running codes 1 and 2, the dialog's task state 2 or 3 wins. For example,
			// network 1 with task 2 shows "已暂停下载 - " and not the WiFi text.
			if(network > 0) {
				switch (downloadDialog.getTask()) {
				case 2:
					info = "已暂停下载 - " + totalPercent;
					break;
				case 3:
					info = "已停止下载 - " + totalPercent;
					break;
				}
			}
			if(bottomText  != null) bottomText.setText(info);
			if(downloadDialog != null) downloadDialog.setNetText(info);
		}
	}
	
    /**
     * 根据数据包大小，计算下载比例
     */
	protected float calPercent(RegionData region) {
		// Example: range 30 and size 120 give 0.25. A size of 0 counts as complete (1), unlike the
		// int overload, which returns 0.
		float percent;	
		if(region.mapDataSize != 0) {
			percent = region.mapDataRange/(float)region.mapDataSize;
		}else {
			percent = 1;
		}
		return percent;
	}
	
	/**
	 * 更新所有地图总数据大小
	 */
	protected void updateSDCard() {
		// Uses a long so adding many int sizes cannot overflow. Each group counts through its
		// first record, which for multi-record groups is the header already holding its cities'
		// total.
		long totalSize = 0;
		if(localAdapter != null) {
			List<LinkedList<RegionParam>> items = localAdapter.getItems();
			for (int i = 0; i < items.size(); i++) {
				totalSize = totalSize + items.get(i).getFirst().region.mapDataSize;
			}
		}
		String dataSize = FileUtils.getDataSize(totalSize);
		String sdSize = FileUtils.getSDFreeSize();
		if(subtitleView != null) subtitleView.setText(String.format("已占用%s，可用空间%s", dataSize, sdSize));
	}
	
	/**
	 * 更新列表数据
	 * @param data 要更新的城市
	 * @param someDone true=已完成，false=已删除
	 */
	protected void updateTabsList(RegionData data,boolean someDone) {		
		// A finished record goes into the local list and its section is refreshed. An erased
		// record goes back into the download list; dataTaskHandler refreshes that section
		// afterwards.
		if(someDone) {
			if(localAdapter != null) {
				localAdapter.addItem(data);
				checkLocalLayout();
			}
		}else {
			if(downloadAdapter != null) {
				downloadAdapter.addItem(data);
			}
		}
	}
	
	
	/**
	 * Message codes for dataTaskHandler only. Their values are separate from the factory's task
	 * status constants with the same names.
	 */
	public static final int kDataTask_Done = 0;
	public static final int kDataTask_Erased = 1;
	
	@SuppressLint("HandlerLeak")
	private Handler dataTaskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message carries the RegionData posted by onFinishPlayData or
			// onFinishEraseData.
			RegionData data = (RegionData)msg.obj;
			switch (msg.what) {
			case kDataTask_Done:
				// On completion: remove the region from the queue, clear its new-data flag so rows
				// no longer offer an update, add it to the local list and refresh the used space.
				if(downloadDialog != null) downloadDialog.removeItem(data.regionID);
				if(data.mapDataOverdue > 0) {
					data.mapDataOverdue = 0;
				}
				updateTabsList(data, true);
				updateSDCard();
				break;
			case kDataTask_Erased:
				// On erase: return a hot city to the hot list, put the record back in the download
				// list, then refresh the used space and the download section.
				addHotItem(data);
				updateTabsList(data, false);
				updateSDCard();
				checkDownloadLayout();
				break;
			}
		};
	};
	
	/**
	 * 初始化下载队列对话框
	 */
	public void initCustomDialog() {
		// Created only once, so view recreation keeps the same queue. It is shown and dismissed
		// right away and then stays hidden until tv_toview opens it.
		if(downloadDialog == null) {
			downloadDialog = new CustomDownloadDialog((Activity)hostContext,new OnTaskListener() {
				@Override
				public void onPlay(RegionData data,int action) {
					// Both PLAY and WAIT send the play operation for that one region.
					switch (action) {
					case CustomDownloadDialog.TASK_PLAY:
					case CustomDownloadDialog.TASK_WAIT:
						selectRegionData(data,QHDataFactory.kDataOper_Play);
						break;
					case CustomDownloadDialog.TASK_PAUSE:
						selectRegionData(data,QHDataFactory.kDataOper_Pause);
						break;
					case CustomDownloadDialog.TASK_STOP:
						selectRegionData(data,QHDataFactory.kDataOper_Stop);
						break;
					}
				}
				
				@Override
				public void onPlayAll(int action) {
					switch (action) {
					case CustomDownloadDialog.TASK_PLAY:
					case CustomDownloadDialog.TASK_WAIT:
						selectRegionData(QHDataFactory.kDataOper_Play);
						break;
					case CustomDownloadDialog.TASK_PAUSE:
						selectRegionData(QHDataFactory.kDataOper_Pause);
						break;
					case CustomDownloadDialog.TASK_STOP:
						selectRegionData(QHDataFactory.kDataOper_Stop);
						break;
					}
				}

				@Override
				public void onRemove(RegionData data) {
					// Takes the item out of the queue right away. The list changes come later,
					// through the Erased callback and dataTaskHandler.
					if (data != null) {
						int regionID = data.regionID;
						if (downloadDialog != null) {
							downloadDialog.removeItem(regionID);
						}
						selectRegionData(data, QHDataFactory.kDataOper_Erase);
					}
				}
				
				@Override
				public void onBarNetText(int action) {
					// Actions 1 and 4 show the text for the current network, 2 shows paused and 3
					// shows stopped.
					switch (action) {
					case 1:
					case 4:
						showNetWorkText(networkType);
						break;
					case 2:
						showNetWorkText(-1);
						break;
					case 3:
						showNetWorkText(0);
						break;
					}
					
				}

				@Override
				public void onBarEnabled(boolean enabled) {
					// The dialog decides when the bottom bar shows; checkBarLayout only applies
					// that choice.
					checkBarLayout(enabled);
				}
			});
			downloadDialog.show();
			downloadDialog.dismiss();
		}
	}
	
	/**
	 * 更新底部文字
	 */
	protected void checkBottomLayout() {
		// Asks the dialog to refresh its bottom text; nothing happens before the dialog exists.
		if(downloadDialog != null) downloadDialog.checkBottonText();
	}
	
	/**
	 * 因WIFI网络被恢复，而进行静默的数据下载
	 */
	protected void setupDownloadSilence() {
		// Replays every short-ID record that is not downloaded, and downloaded ones only when they
		// are outdated. The first record that fails the SD space check ends the whole loop, so
		// later records are skipped.
		for (int i = 0; i < rootParams.size(); i++) {
			RegionData data = rootParams.get(i).region;
			if(!DataMgrUtils.Instance().checkSDCard(data)) {
				return;
			}
			switch (data.mapTaskStatus) {
			case QHDataFactory.kDataTask_Pend:
			case QHDataFactory.kDataTask_Waiting:
			case QHDataFactory.kDataTask_Downloading:
			case QHDataFactory.kDataTask_Paused:
			case QHDataFactory.kDataTask_Stoped:
			case QHDataFactory.kDataTask_Erased:
			case QHDataFactory.kDataTask_Discard:
				selectRegionData(data, QHDataFactory.kDataOper_Play);
				break;
			case QHDataFactory.kDataTask_Done:
				if(data.mapDataOverdue > 0) {
					selectRegionData(data, QHDataFactory.kDataOper_Play);
				}
				break;
			}
		}
	}

	/**
	 * 因WIFI网络下，对自动更新的基础地图进行下载
	 */
	protected void setupDownloadAutoOverMap() {
		// Queues the outdated records kept for later. Records already in the queue are skipped,
		// and the list is cleared afterwards so the next network change does not queue them again.
		// downloadDialog must already exist here.
		if(autoUpdateParams.isEmpty()) {
			return;
		}else {
			for (int i = 0; i < autoUpdateParams.size(); i++) {
				RegionData baseData = autoUpdateParams.get(i).region;
				if(downloadDialog.hasItem(baseData.regionID)) {
					continue;
				}
				// Every state except Paused is played. A paused task is paused again, and an
				// unknown state is stopped.
				switch (baseData.mapTaskStatus) {
				case QHDataFactory.kDataTask_Pend:
				case QHDataFactory.kDataTask_Waiting:
				case QHDataFactory.kDataTask_Downloading:
				case QHDataFactory.kDataTask_Stoped:
				case QHDataFactory.kDataTask_Erased:
				case QHDataFactory.kDataTask_Discard:
				case QHDataFactory.kDataTask_Done:
					selectRegionData(baseData, QHDataFactory.kDataOper_Play);
					break;
				case QHDataFactory.kDataTask_Paused:
					selectRegionData(baseData, QHDataFactory.kDataOper_Pause);
					break;
				default:
					selectRegionData(baseData, QHDataFactory.kDataOper_Stop);
					break;
				}
				// Moved out of the local list into the queue, where it is added with allowOperate
				// true.
				if (localAdapter != null) {
					localAdapter.removeItem(baseData);
				}
				if (downloadDialog != null) {
					downloadDialog.addItem(baseData, true);
				}
			}
			checkLocalLayout();
			autoUpdateParams.clear();
		}
	}
	
	/**
	 * 批量下载子项
	 * @param allowOperate 是否允许下载，false=只暂停/置停止
	 */
	protected void setupDownloadPart(LinkedList<RegionParam> params,boolean allowOperate) {
		// Sends one request per record: play or keep state when allowed, otherwise pause or stop.
		// The records then leave the download and hot lists and enter the queue in a single
		// addItems call.
		if(params.isEmpty()) {
			return;
		}else {
			for (int i = 0; i < params.size(); i++) {
				RegionData regionData = params.get(i).region;
				if(allowOperate) {
					switch (regionData.mapTaskStatus) {
					case QHDataFactory.kDataTask_Pend:
					case QHDataFactory.kDataTask_Waiting:
					case QHDataFactory.kDataTask_Downloading:
					case QHDataFactory.kDataTask_Stoped:
					case QHDataFactory.kDataTask_Erased:
					case QHDataFactory.kDataTask_Discard:
					case QHDataFactory.kDataTask_Done:
						selectRegionData(regionData, QHDataFactory.kDataOper_Play);
						break;
					case QHDataFactory.kDataTask_Paused:
						selectRegionData(regionData, QHDataFactory.kDataOper_Pause);
						break;
					default:
						selectRegionData(regionData, QHDataFactory.kDataOper_Stop);
						break;
					}
				}else {
					// When download is not allowed, a paused task is paused again and everything
					// else stopped, matching "只暂停/置停止".
					if(regionData.mapTaskStatus == QHDataFactory.kDataTask_Paused) {
						selectRegionData(regionData, QHDataFactory.kDataOper_Pause);
					}else {
						selectRegionData(regionData, QHDataFactory.kDataOper_Stop);
					}
				}
				if (downloadAdapter != null) {
					downloadAdapter.removeItem(regionData);
				}
				removeHotItem(regionData);
			}
			if (downloadDialog != null) {
				downloadDialog.addItems(params, allowOperate, false);
			}
			checkDownloadLayout();
		}
	}
	
	/**
	 * 自动下载任务
	 */
	protected void startAutoDownload() {
		// For example, network code 1 resumes short-ID records, outdated records and interrupted
		// records. Codes 0 and 2 only put interrupted records into the queue held as paused or
		// stopped. overdueParams is filled only when updateMode was 0.
		switch (checkNetwork()) {
		case 0:
			setupDownloadPart(pausedParams, false);
			break;
		case 1:
			setupDownloadSilence();
			setupDownloadPart(overdueParams, true);
			setupDownloadPart(pausedParams, true);
			break;
		case 2:
			setupDownloadPart(pausedParams, false);
			break;
		}
	}
	
	/**
	 * 下载城市
	 */
	protected void startDownloadCity(RegionData data,boolean autoUpdate) {
		// Code 0 shows the network dialog and queues nothing. Code 2 queues the city held as
		// paused or stopped and explains why.
		switch (checkNetwork()) {
		case 0:
			showNetworkError();
			break;
		case 1:
			setupDownloadCity(data, true, autoUpdate);
			break;
		case 2:
			setupDownloadCity(data, false, autoUpdate);
			showNetworkTips();
			break;
		}
	}
	
	/**
	 * 批量下载
	 */
	protected void startDownloadProvince(LinkedList<RegionParam> params,boolean autoUpdate) {
		switch (checkNetwork()) {
		case 0:
			showNetworkError();
			break;
		case 1:
			setupDownloadProvince(params, true, autoUpdate);
			break;
		case 2:
			setupDownloadProvince(params, false, autoUpdate);
			showNetworkTips();
			break;
		}
	}
	
	/**
	 * 下载城市地图
	 * @param data
	 * @param allowOperate 是否允许下载，false=只暂停/置停止
	 */
	protected void setupDownloadCity(RegionData data,boolean allowOperate,boolean autoUpdate) {
		// Checks space before the duplicate test, so a full card reports low space even for a
		// queued region. downloadDialog must exist, because hasItem is called without a null
		// check.
		if(!DataMgrUtils.Instance().checkSDCard(data)){
			ToastUtils.show(hostContext, getResources().getString(R.string.map_download_no_capacity));
		}else {
			if(downloadDialog.hasItem(data.regionID)) {
				ToastUtils.show(hostContext, "已存在下载队列中");
				return;
			}
			if(allowOperate) {
				switch (data.mapTaskStatus) {
				case QHDataFactory.kDataTask_Pend:
				case QHDataFactory.kDataTask_Waiting:
				case QHDataFactory.kDataTask_Downloading:
				case QHDataFactory.kDataTask_Stoped:
				case QHDataFactory.kDataTask_Erased:
				case QHDataFactory.kDataTask_Discard:
				case QHDataFactory.kDataTask_Done:
					selectRegionData(data, QHDataFactory.kDataOper_Play);
					break;
				case QHDataFactory.kDataTask_Paused:
					selectRegionData(data, QHDataFactory.kDataOper_Pause);
					break;
				default:
					selectRegionData(data, QHDataFactory.kDataOper_Stop);
					break;
				}
			}else {
				if(data.mapTaskStatus == QHDataFactory.kDataTask_Paused) {
					selectRegionData(data, QHDataFactory.kDataOper_Pause);
				}else {
					selectRegionData(data, QHDataFactory.kDataOper_Stop);
				}
			}
			if (downloadDialog != null) {
				downloadDialog.addItem(data, allowOperate);
			}
			// autoUpdate true means the request came from a local row's update button, so the row
			// leaves the local list. Otherwise it leaves the download and hot lists.
			if (autoUpdate) {
				if (localAdapter != null) {
					localAdapter.removeItem(data);
				}
				checkLocalLayout();
			} else {
				if (downloadAdapter != null) {
					downloadAdapter.removeItem(data);
				}
				removeHotItem(data);
				checkDownloadLayout();
			}
		}
	}
	
	/**
	 * 批量下载城市地图
	 * @param allowOperate 是否允许下载，false=只暂停/置停止
	 */
	protected void setupDownloadProvince(LinkedList<RegionParam> params,boolean allowOperate,boolean autoUpdate) {
		// The space check uses the group's first record, the cloned header whose mapDataSize is
		// the group total. The loop starts at 1 so the header itself is never sent to the factory.
		if(params.isEmpty()) {
			return;
		}else {
			if(!DataMgrUtils.Instance().checkSDCard(params.getFirst().region)) {
				ToastUtils.show(hostContext, getResources().getString(R.string.map_download_no_capacity));
			}else {
				for (int i = 1; i < params.size(); i++) {
					RegionData data = params.get(i).region;					
					if(allowOperate) {
						switch (data.mapTaskStatus) {
						case QHDataFactory.kDataTask_Pend:
						case QHDataFactory.kDataTask_Waiting:
						case QHDataFactory.kDataTask_Downloading:
						case QHDataFactory.kDataTask_Stoped:
						case QHDataFactory.kDataTask_Erased:
						case QHDataFactory.kDataTask_Discard:
						case QHDataFactory.kDataTask_Done:
							selectRegionData(data, QHDataFactory.kDataOper_Play);
							break;
						case QHDataFactory.kDataTask_Paused:
							selectRegionData(data, QHDataFactory.kDataOper_Pause);
							break;
						default:
							selectRegionData(data, QHDataFactory.kDataOper_Stop);
							break;
						}
					}else {
						if(data.mapTaskStatus == QHDataFactory.kDataTask_Paused) {
							selectRegionData(data, QHDataFactory.kDataOper_Pause);
						}else {
							selectRegionData(data, QHDataFactory.kDataOper_Stop);
						}
					}
					// Hot cities are removed only for new downloads; update requests come from the
					// local list, where hot rows do not apply.
					if (!autoUpdate) {
						removeHotItem(data);
					}
				}
				if(downloadDialog != null) {
					// Passes the whole list, header included, with true as the last argument,
					// where setupDownloadPart passes false.
					downloadDialog.addItems(params, allowOperate, true);
				}
				if (autoUpdate) {
					if(localAdapter != null) {
						// removeBase drops the whole group whose header matches the base ID, not
						// each city one at a time.
						localAdapter.removeBase(params.getFirst().region);
					}
					checkLocalLayout();
				} else {
					if(downloadAdapter != null) {
						downloadAdapter.removeBase(params.getFirst().region);
					}
					checkDownloadLayout();
				}
			}
		}
	}
	
	/**
	 * 擦除城市地图
	 */
	protected void startEraseCity(RegionData data) {
		// Removes the row from the local list at once. The download and hot lists get the record
		// back only when the factory reports Erased.
		selectRegionData(data, QHDataFactory.kDataOper_Erase);
		if (localAdapter != null) {
			localAdapter.removeItem(data);
			checkLocalLayout();
		}
	}
	
	/**
	 * 批量擦除城市地图
	 */
	protected void startEraseProvince(LinkedList<RegionParam> params) {
		if(params.isEmpty()) {
			return;
		}else {
			// Index 0 is the cloned header, used only to find and drop the group. The erase
			// requests cover indexes from 1 onward.
			RegionData baseData = params.get(0).region;				
			for (int i = 1; i < params.size(); i++) {
				RegionData data = params.get(i).region;
				selectRegionData(data, QHDataFactory.kDataOper_Erase);
			}
			if(localAdapter != null) {
				localAdapter.removeBase(baseData);
				checkLocalLayout();
			}
		}
	}
	
	/**
	 * 设置底部条隐藏和显示
	 */
	protected void checkBarLayout(boolean showBar) {
		if(bottomBar != null) {
			if(showBar) {
				bottomBar.setVisibility(View.VISIBLE);
			}else {
				bottomBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 更新“个性定制数据包”区域和显示
	 */
	protected void checkLocalLayout() {
		// An empty local list shows the tips area and tries to fill in the located city. A
		// non-empty one shows the list instead.
		if(localAdapter != null) {
			if(localAdapter.getCount() == 0) {
				checkLocationCity();
				tipsLayout.setVisibility(View.VISIBLE);
				localListLayout.setVisibility(View.GONE);
			}else {
				tipsLayout.setVisibility(View.GONE);
				localListLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 更新下载完成提示
	 */
	protected void checkDownloadTips() {
		// With no downloads left, the tip reads "update" if nothing is local and "finish"
		// otherwise. Any exception, such as getResources failing on a detached fragment, is
		// printed and swallowed.
		try {
			if (downloadAdapter != null && downloadAdapter.getCount() == 0) {
				if (localAdapter != null && localAdapter.getCount() == 0) {
					downloadTipsTitle.setText(getResources().getString(R.string.download_tips_update));
				} else {
					downloadTipsTitle.setText(getResources().getString(R.string.download_tips_finish));
				}
				downloadTipsTitle.setVisibility(View.VISIBLE);
			} else {
				downloadTipsTitle.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
     * 更新“正在下载数据包”区域和显示
     */
	protected void checkDownloadLayout() {
		// The side bar indexes the download list, so it is hidden and shown together with it.
		if(downloadAdapter != null) {
			if(downloadAdapter.getCount() == 0) {
				downloadLayout.setVisibility(View.GONE);
				if(sideBar != null) {
					sideBar.setVisibility(View.GONE);
				}
			}else {
				downloadLayout.setVisibility(View.VISIBLE);
				if(sideBar != null) {
					sideBar.setVisibility(View.VISIBLE);
				}
			}
			checkDownloadTips();
		}
	}
	
	/**
	 * 更新热门城市
	 */
	protected void checkHotLayout() {
        if(hotAdapter != null) {
    		if(hotAdapter.getCount() == 0) {
    			hotLayout.setVisibility(View.GONE);
    		}else {
    			hotLayout.setVisibility(View.VISIBLE);
    		}
        }
	}
	
	/**
	 * 移除热门城市项
	 */
	protected void removeHotItem(RegionData data) {
		// Only names from hotCityNames are checked, and the adapter changes only when the record
		// is present, so non-hot regions cost one list lookup.
		if(hotCityNames.contains(data.regionName)) {
			if(hotAdapter != null && hotAdapter.hasHotItem(data)) {
				hotAdapter.removeHotItem(data);
				checkHotLayout();
			}
		}
	}
	
	/**
	 * 添加热门城市项
	 */
	protected void addHotItem(RegionData data) {
		// Adds the city back only if it is a hot city and not already listed, which keeps repeated
		// erase callbacks from duplicating rows.
		if(hotCityNames.contains(data.regionName)) {
			if(hotAdapter != null && !hotAdapter.hasHotItem(data)) {
				hotAdapter.addHotItem(data);
				checkHotLayout();
			}
		}
	}
	
	/**
	 * 执行单个数据包任务
	 * @param data 数据包信息
	 * @param status 任务状态
	 */
	protected void selectRegionData(RegionData data,int status) {
		// Every request targets the map data type. Country and region IDs come from the record.
		if(dataFactory != null) {
			dataFactory.selectRegionData(data.countryID, data.regionID, status, QHDataFactory.kDataType_Map);
		}
	}
	
	/**
	 * 执行批量数据包任务
	 * @param status 任务状态
	 */
	protected void selectRegionData(int status) {
		// Passes -1 for both country and region, which this code uses for batch operations from
		// the queue dialog.
		if(dataFactory != null) {
			dataFactory.selectRegionData(-1, -1, status, QHDataFactory.kDataType_Map);
		}
	}
	
	/**
	 * 拼音排序比较器
	 */
	Comparator pinyinComparator = new Comparator() {
		    @Override
		    public int compare(Object object1, Object object2) {
		        return compareRegionLists((LinkedList<RegionParam>) object1,(LinkedList<RegionParam>) object2);
		    }

		    public int compareRegionLists(LinkedList<RegionParam> params1, LinkedList<RegionParam> params2) {
		    	String regionName1 = params1.getFirst().region.regionName;
		    	String regionName2 = params2.getFirst().region.regionName;
		    	//把“重”转换成“c”
		    	regionName1 = regionName1.replace("重", "c");
		    	regionName2 = regionName2.replace("重", "c");
		    	//根据拼音排序
		    	return PingYinUtil.getPingYin(regionName1).compareTo(
		    			PingYinUtil.getPingYin(regionName2));
		    }
	};
	
	/**
	 * 分组排序比较器：单项在前，再按拼音排序
	 */
	Comparator groupComparator = new Comparator() {
	    @Override
	    public int compare(Object object1, Object object2) {
	        return compareRegionLists((LinkedList<RegionParam>) object1,(LinkedList<RegionParam>) object2);
	    }
	    
	    public int compareRegionLists(LinkedList<RegionParam> group1, LinkedList<RegionParam> group2) {
	    	if (group1.size() == 1 && group2.size() > 1) {
	    		return -1;
        	} else if (group2.size() == 1 && group1.size() > 1) {
        		return 1;
        	} else if (group1.size() == 1 && group2.size() == 1) {
        		return (group1.getFirst().region.regionID >= group2.getFirst().region.regionID ? 1 : -1);
        	} else {
        		//按拼音排序
		    	String regionName1 = group1.getFirst().region.regionName;
		    	String regionName2 = group2.getFirst().region.regionName;
		    	//把“重”转换成“c”
		    	regionName1 = regionName1.replace("重", "c");
		    	regionName2 = regionName2.replace("重", "c");
		    	//根据拼音排序
		    	return PingYinUtil.getPingYin(regionName1).compareTo(
		    			PingYinUtil.getPingYin(regionName2));
        	}
	    }
	};
	
	/**
	 * 城市ID排序比较器
	 */
	Comparator regionIdComparator = new Comparator() {
		@Override
		public int compare(Object object1, Object object2) {
			return compareRegions((RegionParam) object1, (RegionParam) object2);
		}

		public int compareRegions(RegionParam param1, RegionParam param2) {
			return param1.region.regionID < param2.region.regionID ? -1 : 1;
		}
	};
	
	/**
	 * 初始化右侧滑动栏UI
	 * @param localListView 数据包 外面scrollView定义的listView
	 * @param localScrollView 数据包 外面scrollView
	 */
	protected void initSideBar(View view,ListView localListView,ScrollView localScrollView) {
		// The hint view is added once as a non-touchable, non-focusable application window, hidden
		// until the side bar shows it. Any exception during setup is logged, and the side bar may
		// then stay unwired.
		try {
			if(sideBarHintView == null) {
				//加载滑动提示框
				sideBarHintView = (TextView) LayoutInflater.from(hostContext).inflate(R.layout.view_sidebar, null);  
		        sideBarHintView.setVisibility(View.INVISIBLE);  
				WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(  
		                WindowManager.LayoutParams.WRAP_CONTENT,  
		                WindowManager.LayoutParams.WRAP_CONTENT,  
		                WindowManager.LayoutParams.TYPE_APPLICATION,  
		                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
		                PixelFormat.TRANSLUCENT);  
		        WindowManager windowManager = (WindowManager) hostContext.getSystemService(Context.WINDOW_SERVICE);  
		        windowManager.addView(sideBarHintView, layoutParams);
			}
	        
	        //国内城市排序条
	        sideBar = (SideBar) view.findViewById(R.id.sideBar);
			// The selection callback is left empty; the side bar moves the given ListView and
			// ScrollView itself.
			sideBar.setListSelectionListerner(new OnListSelectionListener() {

				@Override
				public void onListSelection() {
				}
			});
	        sideBar.setTextView(sideBarHintView);
	        sideBar.setScrollView(localScrollView);
	        sideBar.setListView(localListView);
	        sideBar.setVisibility(View.VISIBLE);
		}catch(Exception e) {
			Log.d("MapDemo","******* initSideBar ******"+e.getMessage());
		}
	}
	
	/**
	 * 查找对应基础地图
	 * @param baseID 基础地图ID
	 */
	protected RegionData findBaseRegion(String baseID) {
		// Returns the first record of the matching group, which is the base record when one
		// exists, or null. addItem clones the result directly, so the base ID must be present.
		for(Map.Entry<String, LinkedList<RegionParam>> entry : baseGroups.entrySet()) {
			if(entry.getKey().equals(baseID)) {
				return entry.getValue().getFirst().region;
			}
		}
		return null;
	}
	
	/**
	 * 查找对应某个城市的地图
	 * @param cityName 某个城市名称
	 */
	protected RegionData findCityRegion(String cityName) {
		// Returns the first exact name match in insertion order, base records included. Short-ID
		// records in rootParams are not searched.
		for(Map.Entry<String, LinkedList<RegionParam>> entry : baseGroups.entrySet()) {
        	LinkedList<RegionParam> dataList = entry.getValue();
			for (int i = 0; i < dataList.size(); i++) {
				RegionData cityData = dataList.get(i).region;
				if(cityData.regionName.equals(cityName)) {
					return cityData;
				}
			}
		}
		return null;
	}
	
	/**
	 * 查找对应某个城市ID的地图
	 * @param regionID 城市ID
	 */
	protected RegionData findRegionData(int regionID) {
		// Linear search over every group. Short-ID records are not found, so factory callbacks for
		// them return null.
		for(Entry<String, LinkedList<RegionParam>> entry : baseGroups.entrySet()) {
			LinkedList<RegionParam> dataList = entry.getValue();
			for (int i = 0; i < dataList.size(); i++) {
				RegionData cityData = dataList.get(i).region;
				if (cityData.regionID == regionID) {
					return cityData;
				}
			}
		}
		return null;
	}

	/**
	 * 由城市ID获取基础地图ID
	 */
	protected String getBaseID(String regionID) {
		// For example, "440305" gives "440000". An ID shorter than six characters is returned
		// unchanged, and longer ones still keep only the first two digits.
		if (regionID.length() >= 6) {
			return regionID.substring(0, 2) + "0000";
		} else {
			return regionID;
		}
	}
	
	/**
	 * 整理城市数据包数据，以基础图为key
	 * 
	 * @param array 返回城市数据包数据
	 */
	protected void initResultData(RegionData[] array) {
		// For example, records 440100, 440000 and 440300 in that order give group "440000" as
		// [440000, 440100, 440300]: the base is moved to the front when it arrives. Short IDs go
		// to rootParams instead.
		for(int i = 0; i < array.length; i++) {
			RegionData regionData = array[i];
			String regionID = String.valueOf(regionData.regionID);
			RegionParam param = new RegionParam(regionData,false);
			if(regionID.length() < 6) {
				//ID不足6位的数据包单独存放
				rootParams.add(param);
				continue;
			}
			String baseID = regionID.substring(0, 2)+"0000";
			if(baseGroups.containsKey(baseID)) {
				LinkedList<RegionParam> group = baseGroups.get(baseID);
				if (baseID.equals(regionID)) {
					group.addFirst(param);
				} else {
					group.add(param);
				}
			}else {
				LinkedList<RegionParam> group = new LinkedList<RegionParam>();
				group.add(param);
				baseGroups.put(baseID ,group);
			}
		}
	}

	/**
	 * 整理城市数据包，分拣出“定制列表/下载列表其他类别缓存”
	 * 
	 */
	protected void initTabsList() {
		// The first record of each group is treated as the header and is not classified itself.
		// Each later record goes to local, queued, paused or not-downloaded lists by status.
		for (Entry<String, LinkedList<RegionParam>> entry : baseGroups.entrySet()) {
			String baseID = entry.getKey();
			LinkedList<RegionParam> dataList = entry.getValue();
			RegionParam param = dataList.get(0);
			LinkedList<RegionParam> localCities = new LinkedList<RegionParam>();
			LinkedList<RegionParam> cityCaches = new LinkedList<RegionParam>();
			int baseRange = 0;
			int baseSize = 0;
			//父项是否保留“有新数据”标记
			boolean keepOverdue = true;
			// Example: header 440000 with 440100 Done (size 30) and 440300 Erased (size 50) gives
			// a local group [header size 30, 440100] and a download group [header size 50,
			// 440300].
			if (dataList.size() > 1) {
				keepOverdue = false;
				for (int j = 1; j < dataList.size(); j++) {
					RegionParam item = dataList.get(j);
					switch (item.region.mapTaskStatus) {
					case QHDataFactory.kDataTask_Done:
						if (item.region.mapDataOverdue > 0) {
							item.region.mapDataRange = 0;
							if (updateMode == 0) {
								// With updateMode 0 an outdated city goes only to overdueParams.
								// It is left out of the local group and its size.
								overdueParams.add(item);
							} else {
								baseSize += item.region.mapDataSize;
								localCities.add(item);
								autoUpdateParams.add(item);
							}
							keepOverdue = true;
						} else {
							baseSize += item.region.mapDataSize;
							localCities.add(item);
						}
						break;
					case QHDataFactory.kDataTask_Waiting:
					case QHDataFactory.kDataTask_Downloading:
					case QHDataFactory.kDataTask_Paused:
					case QHDataFactory.kDataTask_Stoped:
						pausedParams.add(item);
						break;
					case QHDataFactory.kDataTask_Pend:
					case QHDataFactory.kDataTask_Erased:
					case QHDataFactory.kDataTask_Discard:
						baseRange += item.region.mapDataSize;
						cityCaches.add(item);
						if (hotCityNames.contains(item.region.regionName)) {
							LinkedList<RegionParam> hotItems = new LinkedList<RegionParam>();
							hotItems.add(item);
							// Hot entries in multi-record groups are keyed by the city's own ID.
							hotGroups.put(String.valueOf(item.region.regionID), hotItems);
						}
						break;
					}
				}
				if (!localCities.isEmpty()) {
					//父项：本地数据大小
					RegionParam group = param.clone();
					group.region.mapDataSize = baseSize;
					localCities.addFirst(group);
				}
				if (!cityCaches.isEmpty()) {
					//父项：未下载数据大小
					RegionParam group = param.clone();
					group.region.mapDataSize = baseRange;
					cityCaches.addFirst(group);
				}
			} else {
				// A one-record group has no header. The record from baseGroups itself goes into
				// the lists, and for a hot city it is keyed by base ID.
				switch (param.region.mapTaskStatus) {
				case QHDataFactory.kDataTask_Done:
					if (param.region.mapDataOverdue > 0) {
						param.region.mapDataRange = 0;
						if (updateMode == 0) {
							overdueParams.add(param);
						} else {
							localCities.add(param);
							autoUpdateParams.add(param);
						}
					} else {
						localCities.add(param);
						keepOverdue = false;
					}
					break;
				case QHDataFactory.kDataTask_Waiting:
				case QHDataFactory.kDataTask_Downloading:
				case QHDataFactory.kDataTask_Paused:
				case QHDataFactory.kDataTask_Stoped:
					pausedParams.add(param);
					keepOverdue = false;
					break;
				case QHDataFactory.kDataTask_Pend:
				case QHDataFactory.kDataTask_Erased:
				case QHDataFactory.kDataTask_Discard:
					cityCaches.add(param);
					if (hotCityNames.contains(param.region.regionName)) {
						LinkedList<RegionParam> hotItems = new LinkedList<RegionParam>();
						hotItems.add(param);
						hotGroups.put(baseID, hotItems);
					}
					keepOverdue = false;
					break;
				default:
					keepOverdue = false;
					break;
				}
			}
			// For a multi-record group the header keeps its new-data flag only if some city was
			// outdated. In a one-record group the flag is cleared on the shared record unless it
			// was outdated.
			if (!localCities.isEmpty()) {
				if (!keepOverdue) {
					localCities.getFirst().region.mapDataOverdue = 0;
				}
				localGroups.put(baseID, localCities);
			}
			if (!cityCaches.isEmpty()) {
				downloadGroups.put(baseID, cityCaches);
			}
		}
	}

	/**
	 * 数据包下载完成，通知界面更新
	 */
	protected void onFinishPlayData(RegionData data) {
		// Completion is posted to dataTaskHandler instead of updating the lists inside the factory
		// callback, so the list changes run as a separate message on the handler's looper.
		Message msg = Message.obtain();
		msg.what = kDataTask_Done;
		msg.obj = data;
		dataTaskHandler.sendMessage(msg);
	}

	/**
	 * 数据包擦除完成，通知界面更新
	 */
	protected void onFinishEraseData(RegionData data) {
		Message msg = Message.obtain();
		msg.what = kDataTask_Erased;
		msg.obj = data;
		dataTaskHandler.sendMessage(msg);
	}
	
	@SuppressLint("DefaultLocale")
	public void go2CityRegion(RegionData data) {
		// A center of (0,0) is treated as missing coordinates. Otherwise a POI is built with x as
		// longitude and y as latitude, and the detail page opens.
		if (data.centerLat == 0 && data.centerLon == 0) {
			ToastUtils.show(hostContext,data.regionName + "城市坐标为(0,0)");
		} else {
			SearchResult.PoiInfo poiInfoObj = new SearchResult.PoiInfo();
			poiInfoObj.x = data.centerLon;
			poiInfoObj.y = data.centerLat;
			poiInfoObj.name = data.regionName;
			SingleAndDetailInfo info = SingleAndDetailInfo.buildSearchInfo(poiInfoObj, data.grade);
			ClickAndDetailFragment.jump(this, getFragmentTag(), info);
		}
	}
	
	/**
	 * 数据包
	 *
	 */
	public class RegionParam implements Cloneable {		
		/**
		 * On a group's first record, flag holds whether its city list is expanded. getView reads
		 * it on every bind.
		 */
		public boolean flag = false;
	    public RegionData region = null;
	    
	    RegionParam() {}
	    RegionParam(RegionData region,boolean flag) {
	    	this.region = region;
	    	this.flag = flag;
	    }
	    
	    @Override
	    public RegionParam clone() {
	        RegionParam item = new RegionParam();
	        item.region = region.clone();
	        return item;
	    }
	}
	
	/**
	 * 数据包列表框 适配器
	 *
	 */
	public class RegionProvinceAdapter extends BaseListAdapter<LinkedList<RegionParam>> implements SectionIndexer {
		/**
		 * true shows the download button (download and hot lists). false, used by the local list,
		 * shows update marks and allows erase and location taps.
		 */
		private boolean localMode = true;
		//设置List控件，用于在更新刷新后不会自动弹出列表
	    private ListView listView = null;
		
		public void setFlag(boolean localMode) {
			this.localMode = localMode;
		}

		public void setListView(ListView listView) {
			this.listView = listView;
		}
		
		/**
		 * 组内城市按ID排序
		 */
		public void setSort() {
			for (int i = 0; i < items.size(); i++) {
				Collections.sort(items.get(i), regionIdComparator);
			}
		}
		
		public void notifyDataSetUpdate() {
			// While the ListView itself is GONE the notification is skipped. The items have still
			// changed and show on the next notify or setAdapter.
			if(listView.getVisibility() == View.GONE) return;
			notifyDataSetChanged();
		}
		
		/**
		 * 判断是否存在热门城市项
		 */
		public boolean hasHotItem(RegionData data) {
			// Checks every record of every group, not only the first ones.
			for (int i = 0; i < items.size(); i++) {
				LinkedList<RegionParam> group = items.get(i);
				for (int j = 0; j < group.size(); j++) {
					RegionParam item = group.get(j);
					if (item.region.regionID == data.regionID) {
						return true;
					}
				}
			}
			return false;
		}
		
		/**
		 * 移除热门城市项
		 */
		public void removeHotItem(RegionData data) {
			// Compares only each group's first record and removes at most one group. Hot groups
			// hold one record each.
			for (int i = 0; i < items.size(); i++) {
				LinkedList<RegionParam> group = items.get(i);
				RegionParam item = group.get(0);
				if (item.region.regionID == data.regionID) {
					items.remove(i);
					break;
				}
			}
	    	notifyDataSetUpdate();
	    }
		
		/**
		 * 添加热门城市项
		 */
		public void addHotItem(RegionData data) {
			// The cast needs items to be a LinkedList, as updateListData provides. The new group
			// is then placed by groupComparator rather than left in front.
			LinkedList<RegionParam> regionItems = new LinkedList<RegionParam>();
			regionItems.add(new RegionParam(data, false));
			((LinkedList<LinkedList<RegionParam>>) items).addFirst(regionItems);
			Collections.sort(items, groupComparator);
	    	notifyDataSetUpdate();
	    }

		/**
		 * 查找相对应的本地城市项
		 */
		public int findItem(LinkedList<RegionParam> items, RegionData data) {
			// Returns the record's index in the group, or -1. Index 0 is the header, which can
			// match when its ID equals the record's.
			for (int i = 0; i < items.size(); i++) {
				RegionParam item = items.get(i);
				if (item.region.regionID == data.regionID) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * 删除本地基础地图项
		 */
		public void removeBase(RegionData data) {
			// Removes the first group whose first record's ID equals the record's base ID, which
			// drops every city under it.
			String regionID = String.valueOf(data.regionID);
			String baseID = getBaseID(regionID);
			for (int i = 0; i < items.size(); i++) {
				LinkedList<RegionParam> group = items.get(i);
				RegionParam item = group.get(0);
				if (String.valueOf(item.region.regionID).equals(baseID)) {
					items.remove(i);
					break;
				}
			}
			notifyDataSetUpdate();
		}

		/**
		 * 删除本地基础子项
		 */
		public void removeItem(RegionData data) {
			// Example: in [header 80, 440100 size 30, 440300 size 50], removing 440300 leaves the
			// header at 30. A group of two or fewer records is removed whole, and a city missing
			// from a larger group changes nothing.
			String regionID = String.valueOf(data.regionID);
			String baseID = getBaseID(regionID);
			int index = 0;
			while (index < items.size()) {
				LinkedList<RegionParam> group = items.get(index);
				RegionData baseData = group.get(0).region;
				if (String.valueOf(baseData.regionID).equals(baseID)) {
					if (group.size() > 2) {
						int sub = findItem(group, data);
						if (sub != -1) {
							group.remove(sub);
							baseData.mapDataSize -= data.mapDataSize;
						}
					} else {
						items.remove(index);
					}
					break;
				}
				index++;
			}
			notifyDataSetUpdate();
		}

		/**
		 * 本地列表添加子项：检查当前地图数据所有组合，是否存在基础地图，进行子项插入或整组插入
		 */
		public void addItem(RegionData data) {
			// Example: adding 440500 (size 20) to a group with header 440000 of size 30 appends
			// it, re-sorts by ID and raises the header to 50. With no matching group, a base
			// record starts its own group; a city gets a header cloned from baseGroups.
			String regionID = String.valueOf(data.regionID);
			String baseID = getBaseID(regionID);
			boolean repeated = false;
			for (int i = 0; i < items.size(); i++) {
				LinkedList<RegionParam> group = items.get(i);
				RegionData baseData = group.get(0).region;
				if (String.valueOf(baseData.regionID).equals(baseID)) {
					group.add(new RegionParam(data, false));
					Collections.sort(group, regionIdComparator);
					baseData.mapDataSize += data.mapDataSize;
					repeated = true;
					break;
				}
			}
			if(!repeated) {
				if (regionID.equals(baseID)) {
					LinkedList<RegionParam> newGroup = new LinkedList<RegionParam>();
					newGroup.add(new RegionParam(data,false));
					((LinkedList<LinkedList<RegionParam>>) items).addFirst(newGroup);
				} else {
					LinkedList<RegionParam> newGroup = new LinkedList<RegionParam>();
					// The header for a new group starts from a clone of the base entry in
					// baseGroups, with its size set to the city's size.
					RegionData baseData = findBaseRegion(baseID).clone();
					baseData.mapDataSize = data.mapDataSize;
					newGroup.add(new RegionParam(baseData,false));
					newGroup.add(new RegionParam(data,false));
					((LinkedList<LinkedList<RegionParam>>) items).addFirst(newGroup);
				}
				
				// The order matches updateListData: the download list (localMode true) uses
				// pinyin, and the local list uses groupComparator.
				if(localMode) {
					Collections.sort(items, pinyinComparator);
				}else {
					Collections.sort(items, groupComparator);  
				}
			}

			notifyDataSetUpdate();
		}
		
		@SuppressLint("DefaultLocale")
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// Views are reused through the ViewHolder stored in the tag. Every state the row shows
			// is therefore set again below, not only when the row is inflated.
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.region_detail_item, null);
				holder = new ViewHolder();
				holder.rootLayout = (ViewGroup) convertView.findViewById(R.id.rl_main);
				holder.iconLeft = (ImageView) convertView.findViewById(R.id.iv_icon1);
				holder.iconRight = (ImageView) convertView.findViewById(R.id.iv_icon2);
				holder.mainTitle = (TextView) convertView.findViewById(R.id.main_title);
				holder.dueTitle = (TextView) convertView.findViewById(R.id.due_title);
				holder.dueUpdate = (TextView) convertView.findViewById(R.id.due_update);
				holder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
				holder.expandLayout = (ViewGroup) convertView.findViewById(R.id.ll_expand);
				holder.detailList = (ListView) convertView.findViewById(R.id.detail_listView01);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final LinkedList<RegionParam> regionList = getItem(position);
			final RegionParam param = regionList.get(0);
			final ViewHolder clickHolder = holder;
			final RegionData region = param.region;
			final String dataSize = FileUtils.getDataSize(region.mapDataSize);
			
			holder.mainTitle.setText(region.regionName);
			holder.subTitle.setText(dataSize);
			// Downloads the whole group when it has cities, otherwise the single record.
			// autoUpdate is false because these rows are not local packages.
			holder.iconRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
	            	if(regionList.size() > 1) {
	            		startDownloadProvince(regionList,false);
	            	}else {
	            		startDownloadCity(region,false);
	            	}
				}
			});
			
			if(localMode) {
				holder.iconRight.setVisibility(View.VISIBLE);
			}else {
				holder.iconRight.setVisibility(View.GONE);
				// The update button shows only while updateMode is 1 and the record is outdated.
				// Clicking it queues the download with autoUpdate true, so the row leaves the
				// local list.
				if (updateMode == 1 && region.mapDataOverdue > 0) {
					holder.dueTitle.setText("有新数据");
					holder.dueTitle.setVisibility(View.VISIBLE);
					holder.dueUpdate.setVisibility(View.VISIBLE);
					holder.subTitle.setVisibility(View.GONE);
				} else {
					holder.dueTitle.setVisibility(View.GONE);
					holder.dueUpdate.setVisibility(View.GONE);
					holder.subTitle.setVisibility(View.VISIBLE);
				}
				holder.dueUpdate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
		            	if(regionList.size() > 1) {
		            		startDownloadProvince(regionList,true);
		            	}else {
		            		startDownloadCity(region,true);
		            	}
					}
				});
			}

			//ListView内容
			if(regionList.size() > 1) {
				LinkedList<RegionParam> regionItems = new LinkedList<RegionParam>();
				regionItems.addAll(regionList);
				regionItems.removeFirst();
				RegionCityAdapter cityAdapter = new RegionCityAdapter();
				cityAdapter.setItems(regionItems);
				cityAdapter.setFlag(localMode);
				holder.detailList.setAdapter(cityAdapter);
				cityAdapter.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClickListener(int index,final RegionData subRegion) {
		            	// In the local list a city tap opens its map location. In the download
		            	// list the tap does nothing.
		            	if(localMode) {
		            	}else {
		    				go2CityRegion(subRegion);
		            	}
					}
				});
				cityAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public void OnLongClickListener(int index,final RegionData subRegion) {
		            	if(localMode) {
		            	}else {
		            		//确定是否擦除
		            		new CustomDialog(hostContext, "确定要删除数据吗？", new OnCallback() {
								@Override
								public void onClick(boolean confirm) {
									if(confirm) startEraseCity(subRegion);
								}
							}).show();
		            	}
					}
				});
				holder.iconLeft.setVisibility(View.VISIBLE);
			}else {
				holder.iconLeft.setVisibility(View.GONE);
			}
			

			// In the local list a one-record group erases that record; a larger group erases every
			// city through startEraseProvince.
			holder.rootLayout.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
	            	// Returns true after showing the erase dialog, so the long press is consumed.
	            	if(localMode) {
	            		return false;
	            	}else {
	            		//确定是否擦除
	            		new CustomDialog(hostContext, "确定要删除数据吗？", new OnCallback() {
							@Override
							public void onClick(boolean confirm) {
								if(confirm) {
									if(regionList.size() == 1) {
										startEraseCity(region);
									}else {
										startEraseProvince(regionList);
									}
								}
							}
						}).show();
	            	}
	            	return true;
				}
			});
			// For groups, the open state is stored in the header's flag rather than the view, so
			// it survives view reuse. A one-record row in the local list opens the map instead.
			holder.rootLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
	            	if(regionList.size() > 1) {
	            		param.flag = !param.flag;
	            		if(param.flag) {
	            			clickHolder.expandLayout.setVisibility(View.VISIBLE);
	            			clickHolder.iconLeft.setBackgroundResource(R.drawable.ic_close2);
	            		}else {
	            			clickHolder.expandLayout.setVisibility(View.GONE);
	            			clickHolder.iconLeft.setBackgroundResource(R.drawable.ic_open2);
	            		}
	            	}else {
	            		if(localMode) {
	            		}else {
	            			go2CityRegion(region);
	            		}
	            	}
				}
			});

			// Applies the stored state on every bind, because a reused view may still show another
			// row's expansion.
			if(param.flag) {
				holder.expandLayout.setVisibility(View.VISIBLE);
				holder.iconLeft.setBackgroundResource(R.drawable.ic_close2);
			}else {
				holder.expandLayout.setVisibility(View.GONE);
				holder.iconLeft.setBackgroundResource(R.drawable.ic_open2);
			}

			return convertView;
		}
		
		public class ViewHolder {
			ViewGroup rootLayout;
			ImageView iconLeft;
			ImageView iconRight;
			TextView  mainTitle;
			TextView  dueTitle;
			TextView  dueUpdate;
			TextView  subTitle;
			ViewGroup expandLayout;
			ListView detailList;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < items.size(); i++) {
				LinkedList<RegionParam> group = getItem(i);
				RegionParam item = group.get(0);
				String areaName = item.region.regionName;
				//把“重”转换成“c”
				areaName = areaName.replace("重", "c");
				String headerStr = PingYinUtil
						.converterToFirstSpell(areaName).substring(0, 1).toUpperCase();
				if (headerStr.charAt(0) == section) {
					return i;
				}

			}
			return -1;
		}
		
		@Override
		public int getSectionForPosition(int arg0) {
			return 0;
		}
		
		@Override
		public Object[] getSections() {
			return null;
		}
	}

	/**
	 * 数据包列表框 适配器
	 *
	 */
	public class RegionCityAdapter extends BaseListAdapter<RegionParam> {
		/**
		 * Rows for the cities of an expanded group. The parent passes its localMode, so the same
		 * buttons appear as on the group row.
		 */
		private boolean localMode = true;
	    private OnItemClickListener itemClickListener = null;
	    private OnItemLongClickListener itemLongClickListener = null;
	    
		public void setFlag(boolean localMode) {
			this.localMode = localMode;
		}
		
		public class ViewHolder {
			TextView mainTitle;
			TextView dueTitle;
			TextView dueUpdate;
			TextView subTitle;
			ImageView subIcon;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder ;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.region_detail_item_group, null);
				holder = new ViewHolder();
				holder.mainTitle = (TextView) convertView.findViewById(R.id.tv_maintitle);
				holder.dueTitle = (TextView) convertView.findViewById(R.id.tv_duetitle);
				holder.dueUpdate = (TextView) convertView.findViewById(R.id.tv_dueupdate);
				holder.subTitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
				holder.subIcon = (ImageView) convertView.findViewById(R.id.iv_subicon2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			RegionParam param = getItem(position);
			final RegionData region = param.region;
			String dataSize = FileUtils.getDataSize(region.mapDataSize);
			
			holder.mainTitle.setText(region.regionName);
			holder.subTitle.setText(dataSize);
			// The city's own download button always queues it as a new download, not as an update.
			holder.subIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startDownloadCity(region,false);		
				}
			});
			
			if(localMode) {
				holder.subIcon.setVisibility(View.VISIBLE);
			}else {
				holder.subIcon.setVisibility(View.GONE);
				// Same rule as the group row: the update button shows only while updateMode is 1
				// and the city is outdated, and it queues with autoUpdate true.
				if (updateMode == 1 && region.mapDataOverdue > 0) {
					holder.dueTitle.setText("有新数据");
					holder.dueTitle.setVisibility(View.VISIBLE);
					holder.dueUpdate.setVisibility(View.VISIBLE);
					holder.subTitle.setVisibility(View.GONE);
				} else {
					holder.dueTitle.setVisibility(View.GONE);
					holder.dueUpdate.setVisibility(View.GONE);
					holder.subTitle.setVisibility(View.VISIBLE);
				}
				holder.dueUpdate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startDownloadCity(region,true);	
					}
				});
			}
			
			// Taps and long presses are forwarded with the row position and record. The long press
			// is reported as handled even when no listener is set.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(itemClickListener  != null) itemClickListener.onItemClickListener(position,region);
				}
			});
			
			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(itemLongClickListener  != null) itemLongClickListener.OnLongClickListener(position,region);
					return true;
				}
			});

			return convertView;
		}
		
	    public void setOnItemClickListener(OnItemClickListener listener){
	    	itemClickListener = listener;
	    }
	    
	    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
	    	itemLongClickListener = listener;
	    }
	}
	
    /**
     * Callback for a tap on a city row inside an expanded group.
     */
    public interface OnItemClickListener  {
        void onItemClickListener(int index,RegionData subRegion);
     }
    
    /**
     * Callback for a long press on a city row inside an expanded group.
     */
    public interface OnItemLongClickListener {
    	void OnLongClickListener(int index,RegionData subRegion);
    }

	@Override
	public void onNetworkNofity(int networkType) {
		// Refreshes the located city first. checkNetwork then reads networkType again from
		// NetworkListener, and only after that can checkUpdateMode use the new value.
		checkLocationCity();
		//0:无网络 1:允许下载 2:移动网络下暂停
		int tasks = checkNetwork();
		checkUpdateMode();
        // When downloads are allowed, the waiting auto-update maps are queued before the queue is
        // told to resume with code 4. Without network, or with a hold on mobile, the queue gets
        // code 3.
        switch (tasks) {
        case 0:
        	if(downloadDialog != null) downloadDialog.updateItems(3,true);
        	return;
        case 1:
    		setupDownloadAutoOverMap();
    		if(downloadDialog != null) downloadDialog.updateItems(4,true);
    		break;
        case 2:
        	if(downloadDialog != null) downloadDialog.updateItems(3,true);
        	return;
        default:
        	return;
        }
	}	
	
    /**
     * 计算项总比例
     * @param mapDataSize 总流量（字节）
     * @param mapDataRange 已下载流量（字节）
     */
	protected float calPercent(int mapDataSize,int mapDataRange) {
		// Example: size 400 and range 100 give 0.25. A size of 0 gives 0, while the RegionData
		// overload returns 1.
		float percent;
		if(mapDataSize != 0) {
			percent = mapDataRange/(float)mapDataSize;
		}else {
			percent = 0;
		}
		return percent;
	}

	@Override
	public String getPageTag() {
		// Fixed tag for this page.
		return "downloaddata";
	}
}
