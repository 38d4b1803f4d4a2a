/*
 * Drives a ListView that shows search history and search results. init() unwraps the list's
 * adapter into historyAdapter, rebuilds the header and footer views and reattaches the adapter.
 * requestMoreItems() pages through history in one of two ways: it advances the adapter's in-memory
 * page, or it fetches the next server page through FavoriteSyn. The server path parses on a worker
 * thread and posts adapter changes back to the main looper. The loading footer `more` and
 * pageMoreState are switched together by addFooterView()/removeFooterView(). The two delete
 * dialogs remove entries both from HistoryManager and from the adapter's list.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.SearchResultAdapter;
import com.norbelix.mobile.lbs.aitraffic.bean.MyFavorite;
import com.norbelix.mobile.lbs.aitraffic.bean.PageMore;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchHistoryItem;
import com.norbelix.mobile.lbs.aitraffic.manager.HistoryManager;
import com.norbelix.mobile.lbs.aitraffic.utils.DataMgrUtils;
import com.norbelix.mobile.lbs.aitraffic.utils.FavoriteSyn;
import com.norbelix.mobile.lbs.aitraffic.utils.HttpXUtils3;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;
import com.norbelix.mobile.lbs.aitraffic.view.CustomDialog;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.NetworkUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchResultController extends ViewController<ListView> implements View.OnClickListener {
	@Override
	protected void onBeginLayout() {
		// init() works on mainView directly, so it may run before lv_result is assigned.
		init();
		lv_result = mainView;
		lv_result.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				// firstVisible + visibleCount == totalCount means the last row is on screen; e.g.
				// 10 + 5 == 15.
				if ((i + i1 == i2) && pageMoreState != PageMore.STATE_LOADING) {
					if (!NetworkUtils.isNetworkAvailable(absListView.getContext())) {
						return;
					}
				}
			}
		});
	}


	/**
	 * Precondition: the list's adapter is a SearchResultAdapter, either bare or wrapped. Any other
	 * adapter throws a ClassCastException here, which is caught and printed, and the remaining
	 * setup steps are skipped.
	 */
	protected void init() {
		try {
			mainView.setVisibility(View.VISIBLE);
			ListAdapter adapter = mainView.getAdapter();
			// Once header or footer views are added, ListView wraps the adapter in a
			// HeaderViewListAdapter, so the real adapter has to be taken out of the wrapper.
			if (adapter instanceof HeaderViewListAdapter) {
				historyAdapter = (SearchResultAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			} else {
				historyAdapter = (SearchResultAdapter) adapter;
			}
			if (searchItem != null) {
				mainView.removeFooterView(searchItem);
				searchItem = null;
			}
			// clearAllFooter() calls historyAdapter.needMore(), so historyAdapter must be assigned
			// before this point.
			clearAllHeader();
			clearAllFooter();
			// getHeaderFooter() returns null, so head stays null and no header is added from it.
			head = getHeaderFooter();
			more = getLoadingFooter();
			if (head != null) {
				mainView.addHeaderView(head);
			}
			// oftenView is built once and reused until setShowOften supplies new items.
			if (oftenShow) {
				if(oftenView == null){
					oftenView = getOftenItem();
				}
				mainView.addHeaderView(oftenView);
			}
			// Older Android releases accept footers only before setAdapter. Adding `more` first
			// and removing it afterwards leaves the adapter wrapped, so addFooterView() can show
			// the loading footer later.
			mainView.addFooterView(more);
			mainView.setAdapter(historyAdapter);
			mainView.removeFooterView(more);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This only records the new items and drops the old header. The often header is rebuilt from
	 * oftenItems on the next init().
	 */
	public void setShowOften(boolean show, List<HistoryManager.OftenItem> items){
		oftenShow = show;
		oftenItems = items;
		if (oftenView != null && mainView != null) {
			mainView.removeHeaderView(oftenView);
		}
		oftenView = null;
	}
	/**
	 * Builds a header that holds a nested ListView driven by an OftenSuggestController. Item
	 * clicks are forwarded to onHeaderClick when one is set.
	 */
	private View getOftenItem(){
		View layout = LayoutInflater.from(mainView.getContext()).inflate(R.layout.common_listview, null);
		ListView oftenList  = (ListView) layout.findViewById(R.id.detail_listView01);
		final OftenSuggestController oftenSuggestController = new OftenSuggestController();
		oftenSuggestController.setOnItemClickListener(new OftenSuggestController.OnItemClickListener() {
			@Override
			public void onClick(HistoryManager.OftenItem item) {
				if(onHeaderClick != null){
					onHeaderClick.onClick(item);
				}
			}
		});
		oftenSuggestController.setOnHereClickListener(new OftenSuggestController.OnHereClickListener() {
			@Override
			public void onHereClickListener(HistoryManager.OftenItem item) {
				SearchResult.PoiInfo poiInfo = HistoryManager.Often2Poi(item);
				Gson gson = new Gson();
				String gsonString = gson.toJson(poiInfo);
			}
		});
		oftenSuggestController.setData(oftenItems);
		oftenSuggestController.attachMainView(oftenList);
		return layout;
	}

	/**
	 * This method and removeFooterView() keep pageMoreState in step with whether the loading
	 * footer is attached.
	 */
	private void addFooterView(){
		pageMoreState = PageMore.STATE_LOADING;
		mainView.addFooterView(more);
	}
	private void removeFooterView(){
		mainView.removeFooterView(more);
		pageMoreState = PageMore.STATE_FINISHED;
	}
	//请求更多搜索历史
	public void requestMoreItems(){
		// With no adapter there is nothing to page.
		if(historyAdapter == null){
			return ;
		}
		if(historyAdapter.needMore()){
			historyAdapter.morePage();
		}
		if(historyAdapter.isHistory() && historyAdapter.needRequestPage()){
			// Subtracting the often entries gives the count of stored history rows, which is the
			// basis for the server page maths below.
			int contentNum = historyAdapter.getContentCount();
			int oftenNum = historyAdapter.getOftenCount();
			contentNum = contentNum - oftenNum;

			int totalPage = historyAdapter.getContentPage();
			int currentPage = historyAdapter.getPageIndex();
			int nextPage = currentPage+1;
			// Pages already in memory are shown first. For example, totalPage 3 and currentPage 1
			// give nextPage 2 < 3, so the page only advances and no request is made.
			if(nextPage < totalPage){
				//内存中的数据还没有渲染完，增加pageNo
				historyAdapter.morePage();
				return;
			}else{
				int row = 20;
				// For non-negative counts, contentNum % 20 == contentNum only when contentNum <
				// 20, i.e. less than one full page of 20 is stored (including 0), so no request is
				// made. With 15 it returns; with 45, 45 % 20 = 5 and the request goes ahead.
				int page = contentNum%row;
				if(page == contentNum)
					return;
			}

			// The parse loop starts at this index, so the first `modulus` entries of the returned
			// data are skipped. For example, 45 stored rows give modulus 5.
			final int modulus = contentNum%20;
			String pageNo = "";
			// Here nextPage >= totalPage. If currentPage < totalPage, pageNo is currentPage + 2;
			// otherwise it is currentPage + 1. For example, totalPage 3 with currentPage 2 gives
			// "4", and with currentPage 3 also gives "4".
			if(currentPage<totalPage){
				nextPage++;
				pageNo = nextPage + "";
			}else{
				pageNo = nextPage + "";
			}
			// The footer is shown and the state is set to loading before the request starts.
			addFooterView();
            FavoriteSyn.Instance().setQueryHistory("list", "poi", "", pageNo,
                    "", new HttpXUtils3.OnCallback() {
                        @Override
                        public void onSuccess(final String result) {
                            // Parsing and saving run off the main thread; adapter updates and the
                            // footer removal are posted back to the main looper.
                            DataMgrUtils.setThreadLooper(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        MyFavorite.QueryMsg msg = new Gson().fromJson(result, MyFavorite.QueryMsg.class);
                                        if(msg != null){
                                            // The total is converted with StringUtils.toInt and
                                            // handed to the adapter as its total count.
                                            final int count = StringUtils.toInt(msg.total);
                                            if(msg.data != null){
                                                final List<SearchHistoryItem> itemList = new ArrayList<>();
                                                for(int i=modulus; i<msg.data.size(); i++){
                                                    SearchHistoryItem item = MyFavorite.QueryInfo_2_SearchItem(msg.data.get(i));
                                                    itemList.add(item);
                                                    // Each fetched item is also stored in HistoryManager
                                                    // on this worker thread.
                                                    HistoryManager.getHistoryManager().saveSearchHistoryOnly(item);
                                                }
                                                DataMgrUtils.setMainLooper(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Adapter changes run on the main looper because the
                                                        // adapter backs a visible list.
                                                        historyAdapter.setTotalCount(count);
                                                        historyAdapter.addData(itemList);
                                                        historyAdapter.morePage();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }finally {
										// finally clears the loading state whether parsing
										// succeeded, data was null, or an exception was thrown.
										DataMgrUtils.setMainLooper(new Runnable() {
											@Override
											public void run() {
												removeFooterView();
											}
										});
                                    }
                                }
                            });

                        }

                        @Override
                        public void onFailure(String errmsg) {
                            LogUtils.p(errmsg);
                            // A failed request also ends the loading state.
                            removeFooterView();
                        }
                    });
		}
	}

	//切换到历史纪录
	public void switchToHistory(){
        List<SearchResult.PoiInfo> items = getHistoryItems();
        // The list is rebuilt only when stored history is non-empty. The noLogin footer is removed
        // either way.
        if ((items != null) && (items.size() != 0)) {
            init();
        }
		showNoLogin(true);
    }

	/**
	 * Replaces any existing searchItem footer with a fresh "more search results" footer that is
	 * wired to onSearchListener, which stays null until setOnSearchListener is called.
	 */
	public void switchNormal(){
		clearAllFooter();
		if(searchItem!=null){
			mainView.removeFooterView(searchItem);
		}
		searchItem = getSearchItem();
		mainView.addFooterView(searchItem);
		searchItem.setOnClickListener(onSearchListener);
	}

	private View getClearAllItem(){
		TextView textView = new TextView(mainView.getContext());
		textView.setId(R.id.history_clear_all);

		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textView.getResources().getDimension(R.dimen.defaulttextsize));
		textView.setText("清空历史记录");
		textView.setGravity(Gravity.LEFT);
		textView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50)));
		textView.setPadding(DisplayUtils.dp2px(25), DisplayUtils.dp2px(15), 0, 0);
		textView.setBackgroundColor(Color.WHITE);
		textView.setTextColor(mainView.getContext().getResources().getColor(R.color.grey_text));
		return textView;
	}

	private String parseParkingTitle(String address,String title){
		boolean isAddess=false;
		// When MapUtil treats the address as empty, only the title is returned; otherwise
		// "title(address)" is returned, e.g. "Park" and "Main St" give "Park(Main St)".
		if(MapUtil.isNullAddress(address)){
			return title;
		}else{
			isAddess = true;
		}
		if(isAddess){
			return String.format("%s(%s)",title, address);
		}else{
			return title;
		}
	}

	/**
	 * Builds the loading footer with its hint text and a fixed height of 50 converted by
	 * DisplayUtils.toPixel.
	 */
	private View getLoadingFooter(){
		View view = LayoutInflater.from(mainView.getContext()).inflate(R.layout.list_loading, null);
		TextView hint = (TextView)view.findViewById(R.id.loading_hint);
		hint.setText("正在加载更多结果...");
		view.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50)));

		return view;
	}
	private View getMoreItem(){
		TextView textView = new TextView(mainView.getContext());
		textView.setId(R.id.history_more);

		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textView.getResources().getDimension(R.dimen.defaulttextsize));
		textView.setText("查看更多");
		textView.setGravity(Gravity.LEFT);
		textView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50)));
		textView.setPadding(DisplayUtils.dp2px(25), DisplayUtils.dp2px(15), 0, 0);
		textView.setBackgroundResource(R.drawable.selector_routine_history);
		textView.setTextColor(mainView.getContext().getResources().getColor(R.color.fontblackcolor));
		return textView;
	}
	/*
	查看更多搜索结果
	 */
	public View getSearchItem(){
		TextView textView = new TextView(mainView.getContext());
		textView.setText("查看更多搜索结果");
		textView.setGravity(Gravity.CENTER);
		textView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50)));
		textView.setBackgroundResource(R.drawable.selector_routine_history);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textView.getResources().getDimension(R.dimen.defaulttextsize));
		textView.setTextColor(mainView.getContext().getResources().getColor(R.color.default_map_margin_color));
		return textView;
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the ids set by getMoreItem() and getClearAllItem().
		if (view.getId() == R.id.history_more) {

		} else if (view.getId() == R.id.history_clear_all) {
            new CustomDialog(mainView.getContext(), "确定要删除所有历史记录吗？", new CustomDialog.OnCallback() {
                @Override
                public void onClick(boolean isPositive) {
                    if(isPositive){
                        // Clears both the stored history and the adapter's list, then refreshes
                        // the list.
                        HistoryManager.getHistoryManager().clearSearchHistory();
                        historyAdapter.getPoiList().clear();
                        historyAdapter.notifyDataSetChanged();
                    }
                }
            }).show();
		}
	}

	public void onItemLongClick(final int position){
		try{
            // Deletion applies only in history mode, and map-suggestion entries cannot be removed.
            if(!historyAdapter.isHistory()){
                return ;
            }
			SearchHistoryItem item = (SearchHistoryItem) historyAdapter.getItem(position);
			if(item.type == SearchHistoryItem.TYPE_MAP_SUG)
				return ;

            new CustomDialog(mainView.getContext(), "确定要删除这条记录吗？", new CustomDialog.OnCallback() {
                @Override
                public void onClick(boolean isPositive) {
                    if(isPositive){
                        // The same position indexes both HistoryManager's store and the adapter's
                        // list.
                        HistoryManager.getHistoryManager().removeSearchHistory(position);
						historyAdapter.getPoiList().remove(position);
						historyAdapter.notifyDataSetChanged();
                    }
                }
            }).show();
		}catch (Exception e){
			e.printStackTrace();
		}

	}
	private void clearAllHeader(){
		// The views are detached but the fields are kept, so init() can re-add the cached
		// oftenView.
		if (mainView.getHeaderViewsCount() > 0) {
			if (head != null) {
				mainView.removeHeaderView(head);
			}
			if (oftenView != null) {
				mainView.removeHeaderView(oftenView);
			}
		}
	}
	private void clearAllFooter() {
		if (mainView.getFooterViewsCount() > 0) {
			// `more` is detached only while the adapter reports needMore(). noLogin is detached
			// and also dropped.
			if (historyAdapter.needMore()) {
				mainView.removeFooterView(more);
			}
			if (noLogin != null) {
				mainView.removeFooterView(noLogin);
				noLogin = null;
			}
		}
	}

	public void showNoLogin(boolean isSync) {
		try {
			// Both branches remove and drop the noLogin footer.
			if (isSync) {
				if (noLogin != null) {
					mainView.removeFooterView(noLogin);
					noLogin = null;
				}
			} else {//未登录
				if (noLogin != null) {
					mainView.removeFooterView(noLogin);
					noLogin = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<SearchResult.PoiInfo> getHistoryItems() {
		// Copies the poiInfo of each stored history item, in order, into a new LinkedList.
		List<SearchHistoryItem> items = HistoryManager.getHistoryManager().getSearchHistorItems();
		List<SearchResult.PoiInfo> results = new LinkedList<SearchResult.PoiInfo>();
		for(SearchHistoryItem item : items)
			results.add(item.poiInfo);
		return results;
	}
	private View.OnClickListener onSearchListener;
	private View head;
	private View more;
	private SearchResultAdapter historyAdapter;
	private View searchItem;
	private View noLogin;
	private ListView lv_result;
	/**
	 * Only stored and returned here.
	 */
	private int searchType;
	private View oftenView;
	private boolean oftenShow = false;
	private List<HistoryManager.OftenItem> oftenItems = new ArrayList<>();
	public int getSearchType() {
		return searchType;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}
	/**
	 * Stays null until the first addFooterView(). The scroll check compares by reference, so null
	 * counts as not loading.
	 */
	private PageMore pageMoreState ;

	@Override
	protected void onEndLayout() {

	}

	public void setOnSearchListener(View.OnClickListener onSearchListener) {
		this.onSearchListener = onSearchListener;
	}
	public void setOnHeaderClickListener(onHeaderClickListener onHeaderClick) {
		this.onHeaderClick = onHeaderClick;
	}

	private onHeaderClickListener onHeaderClick;
	/**
	 * Always returns null.
	 */
	private View getHeaderFooter(){
		return null;
	}
	/**
	 * Receives clicks on items in the often header.
	 */
	public interface onHeaderClickListener{
		public void onClick(HistoryManager.OftenItem item);
	}
}
