/*
 * Runs a search box with a suggestion list on the video map screen. Each text change cancels any
 * pending search and schedules a new one through mHandler 100 ms later. The handler sets the city
 * from the latest location and calls SearchManager.search. Results return through onSearchResult,
 * which the controller receives only between attach and detach, and are shown only if they match
 * the current input. Choosing a suggestion notifies itemClickListener, enables video, moves the
 * map to a small box around the place, records a statistic, then hides the list and the keyboard.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.base.adapter.SearchSimpleResultAdapter;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.manager.SearchManager;
import com.norbelix.mobile.lbs.manager.VideoDatasManager;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.List;

public class VideoTopbarSugController extends ViewController<RelativeLayout> implements Search.SearchListener {
	String Tag="VideoTopbarSugController";
	EditText rt_search_topbar_input;
	ListView lv_search_result;
	/**
	 * Latest list from onSearchResult, indexed by the clicked position. It is replaced on every
	 * result, even when the list is hidden.
	 */
	List<SearchResult.PoiInfo> searchResultList;
	SearchManager mSearch;
	ImageView iv_back;
	

	@Override
	protected void onBeginLayout() {
		mSearch = SearchManager.getInstance();
		// Views are looked up here, so onBeginLayout must run before onViewResume or any text
		// event uses them.
		rt_search_topbar_input=(EditText) mainView.findViewById(R.id.rt_search_topbar_input);
		lv_search_result=(ListView) mainView.findViewById(R.id.lv_search_result);
		initEditext();
		
		iv_back = (ImageView) mainView.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Host.goback(mHostFragment);
            }
        });
		
		lv_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				try {
					
					// The outside listener is called before the lookup, so it fires even when the
					// lookup throws.
					if (itemClickListener!=null){
						itemClickListener.itemClick();
					}
					
					SearchResult.PoiInfo info = searchResultList.get(position);

					if (info != null) {
						VideoDatasManager.getInstance().enableVideo(true);
						
						// info.y goes in first and info.x second, and the box reads them back as
						// latitude and longitude. The box spans ±0.003 degrees: a point at 39.900,
						// 116.400 gives corners 39.903, 116.397 and 39.897, 116.403.
						LatLng searchResultLatlng = new LatLng(info.y,info.x);					
						
						// 移动到搜索结果
						
						BaseMapManger.getInstance().getMapCtrl().moveToBound(new LatLngBounds(searchResultLatlng.latitude + 0.003, searchResultLatlng.longitude - 0.003, 
								searchResultLatlng.latitude - 0.003, searchResultLatlng.longitude +  0.003), 
								0, 0, 0, 0, 1500);
						try {
							QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "location_jump");
						}catch (Exception e){
							
						}
					}
					
				} catch (Exception e) {
					// Any failure is printed, and the list and keyboard below are still hidden.
					e.printStackTrace();
				}
				
				lv_search_result.setVisibility(View.INVISIBLE);				
				hideKeyboard(lv_search_result);
			}
		});
		
	}


	
	//隐藏软件盘
		void hideKeyboard(View view) {			
			   // Hides the keyboard using the given view's window token; a null service is
			   // skipped.
			   InputMethodManager im = ( InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			    if (im != null) {
			        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
			    }
		  }
	

	@Override
	protected void onEndLayout() {

	}

	@Override
	protected void onAttachObj() {
		super.onAttachObj();

		SearchManager.getInstance().registerObserver(Search.SearchListener.class.getName(), this);
	}

	@Override
	protected void onDetachObj() {
		super.onDetachObj();

		SearchManager.getInstance().unregisterObserver(Search.SearchListener.class.getName(), this);
	}

	@Override
	public void onSearchSuggestion(final SearchResult result) {

	}

	@Override
	public void onSearchPoi(SearchResult result) {

	}

	@Override
	public void onSearchBus(SearchResult result) {

	}

	@Override
	public void onSearchNearby(SearchResult result) {

	}

	@Override
	public void onSearchMapDti(
			SearchResult result) {

	}

	@Override
	public void onSearchMapPoi(SearchResult result) {

	}

	@Override
	public void onViewResume()
	{
		super.onViewResume();
		// Clearing the text fires afterTextChanged with an empty string, which hides the list and
		// cancels any pending search.
		rt_search_topbar_input.setText("");
	}
	
	public static final int ACTION_SEARCH_SUG=100;
	/**
	 * A no-arg Handler binds to the looper of the thread that builds the controller, so the
	 * delayed searches run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
		@Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case ACTION_SEARCH_SUG:
                    try {
                    	String keyWord = (String)msg.obj;
                    	
                    	// An empty keyword is skipped. The city is set only when the latest
                    	// location and its address both exist; otherwise mSearch keeps its
                    	// previous city.
                    	if(!TextUtils.isEmpty(keyWord)) {
	                    	if (LocationManager.getInstance().getLatestLocation()!=null && LocationManager.getInstance().getLatestLocation().getAddress()!=null ){
								mSearch.setCityName(LocationManager.getInstance().getLatestLocation().getAddress().getCity());
							}
                    		mSearch.search(keyWord);
                    	}
                	} catch(Throwable e){
                		e.printStackTrace();
                	}                	
				break;
			}
        }
        
    };
	
    /**
	 * 初始化输入框事件
	 */
	protected void initEditext()   
	{   
		rt_search_topbar_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyWord = String.valueOf(s);
				getEdittextInput(keyWord);
			}
		});
	}
	/**
	 * 输入框文字变化
	 * 
	 * @param keyWord
	 */
	void getEdittextInput(String keyWord) {
		// Debounce: each change cancels the pending search, so typing "a" then "b" within 100 ms
		// runs a single search for "ab".
		mHandler.removeMessages(ACTION_SEARCH_SUG);
		
		Log.d(Tag,keyWord);
		if(keyWord.length() < 1) {
			lv_search_result.setVisibility(View.INVISIBLE);
			return;
		}
		
		Message msg = Message.obtain();
        msg.what = ACTION_SEARCH_SUG;
        msg.obj = keyWord;
		mHandler.sendMessageDelayed(msg,100);
	}

	
	@Override
	public void onSearchResult(final SearchResult result) {
		String input = String.valueOf(rt_search_topbar_input.getText());
		
		searchResultList = result.getList();		

		// 返回搜索建议
		if (searchResultList != null && searchResultList.size() >= 1 && input.equals(result.getKeyword())) {
			SearchSimpleResultAdapter adapter = new SearchSimpleResultAdapter(this.mHostFragment.getContext(), R.layout.search_result_item, searchResultList);
			lv_search_result.setAdapter(adapter);
			lv_search_result.setVisibility(View.VISIBLE);
		}else{
			lv_search_result.setVisibility(View.INVISIBLE);
		}		
	}
	
	public interface onItemClickListener{
		public void itemClick();
	}

    onItemClickListener itemClickListener;

    /**
     * Holds at most one listener; a later call replaces it, and null clears it.
     */
    public void setItemClickListener(onItemClickListener listener){
		this.itemClickListener=listener;
	};
}
