/*
 * Runs a place search from a top-bar text box and jumps the map to the chosen result. Each edit to
 * the input cancels any pending search and schedules a new one 100 ms later through mHandler,
 * which passes the city of the latest location to the SearchManager singleton and starts the
 * search. Results come back through onSearchResult, which receives them only while the controller
 * is registered as an observer between onAttachObj and onDetachObj. Tapping a row enables video
 * data, moves the map to that place, notifies the optional item listener, and hides both the list
 * and the soft keyboard. The views must be found in onBeginLayout before any of this can run.
 */
package com.norbelix.mobile.lbs.control;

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
import android.widget.Toast;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.base.adapter.SearchSimpleResultAdapter;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.manager.SearchManager;
import com.norbelix.mobile.lbs.manager.VideoDatasManager;
import com.norbelix.mobile.lbs.qdas.QHStatSDKHelper;
import com.norbelix.mobile.lbs.qmapsdk.R;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.List;

public class VideoTopbarSugController extends ViewController<RelativeLayout> implements Search.SearchListener {
    String Tag = "VideoTopbarSugController";
    SearchManager mSearch;
    ImageView iv_back;
    EditText rt_search_topbar_input;
    ListView lv_search_result;
    public static final int ACTION_SEARCH_SUG = 100;
    /**
     * Replaced on every onSearchResult, even when the list ends up hidden; row clicks index into
     * it by position.
     */
    List<SearchResult.PoiInfo> searchResultList;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_SEARCH_SUG:
                    try {
                        // The text snapshot queued by getEdittextInput, not a fresh read of the
                        // input box.
                        String cityInput = (String) msg.obj;
                        if (!TextUtils.isEmpty(cityInput)) {
                            // When there is no location or no address, setCityName is not called
                            // for this search.
                            if (LocationManager.getInstance().getLatestLocation() != null
                                    && LocationManager.getInstance()
                                            .getLatestLocation().getAddress() != null)
                                mSearch.setCityName(LocationManager.getInstance()
                                        .getLatestLocation().getAddress().getCity());
                            mSearch.search(cityInput);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onBeginLayout() {
        // Called from attachMainView after mainView is set; the input must be found before
        // initEditext attaches its watcher to it.
        mSearch = SearchManager.getInstance();
        rt_search_topbar_input = (EditText) mainView.findViewById(R.id.rt_search_topbar_input);
        lv_search_result = (ListView) mainView.findViewById(R.id.lv_search_result);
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
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                try {
                    // The listener fires before the list lookup, so it is still notified if that
                    // lookup throws.
                    if (itemClickListener != null)
                        itemClickListener.itemClick();
                    // position is taken from the list that was handed to the adapter, since
                    // onSearchResult builds the adapter from this same field.
                    SearchResult.PoiInfo poi = searchResultList.get(position);
                    if (poi != null) {
                        VideoDatasManager.getInstance().enableVideo(true);
                        BaseMapManger.getInstance().getMap()
                                .locateTo(poi.x, poi.y, 800);
                        Toast.makeText(mHostFragment.getContext(), "已切换到" + poi.city, Toast.LENGTH_SHORT)
                                .show();
                        QHStatSDKHelper.onEvent(mHostFragment.getActivity(),
                                mHostFragment.getPageTag(), "location_jump");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs outside the try, so the list is hidden and the keyboard closed even when
                // the jump fails.
                lv_search_result.setVisibility(View.INVISIBLE);
                hideKeyboard(lv_search_result);
            }
        });
    }

    /**
     * Closes the soft keyboard by using the window token of the given view; if there is no input
     * service, nothing happens.
     */
    void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    protected void onEndLayout() {

    }

    @Override
    protected void onAttachObj() {
        super.onAttachObj();
        // Keyed by the listener interface's class name; onDetachObj must use the same key to
        // remove this observer.
        SearchManager.getInstance().registerObserver(Search.SearchListener.class.getName(),
                this);
    }

    @Override
    protected void onDetachObj() {
        super.onDetachObj();
        SearchManager.getInstance().unregisterObserver(Search.SearchListener.class.getName(),
                this);
    }

    @Override
    public void onViewResume() {
        super.onViewResume();
        // Setting empty text fires afterTextChanged with "", which cancels any pending search and
        // hides the list.
        rt_search_topbar_input.setText("");
    }

    protected void initEditext() {
        rt_search_topbar_input.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
                String enditext_input = String.valueOf(s);
                getEdittextInput(enditext_input);
            }
        });
    }

    /**
     * Debounces typing: typing "a", "ab", "abc" within 100 ms leaves only the "abc" message
     * queued, so only one search is made.
     */
    void getEdittextInput(String enditext_input) {
        mHandler.removeMessages(ACTION_SEARCH_SUG);
        Log.d(Tag, enditext_input);
        // Empty input only hides the list and starts no search.
        if (enditext_input.length() < 1) {
            lv_search_result.setVisibility(View.INVISIBLE);
            return;
        } else {
            Message msg = Message.obtain();
            msg.what = ACTION_SEARCH_SUG;
            msg.obj = enditext_input;
            mHandler.sendMessageDelayed(msg, 100);
        }
    }

    @Override
    public void onSearchSuggestion(SearchResult result) {

    }

    @Override
    public void onSearchResult(SearchResult result) {
        // Results whose keyword no longer matches the box are stale; e.g. a result for "ab" that
        // arrives after the text became "abc" hides the list.
        String enditext_input = String.valueOf(rt_search_topbar_input.getText());
        searchResultList = result.getList();

        if (searchResultList != null
                && searchResultList.size() >= 1
                && enditext_input.equals(result.getKeyword())) {
            // A new adapter is built for each accepted result, over the same list the row clicks
            // read.
            SearchSimpleResultAdapter adapter = new SearchSimpleResultAdapter(mHostFragment.getContext(),
                    R.layout.search_result_item, searchResultList);
            lv_search_result.setAdapter(adapter);
            lv_search_result.setVisibility(View.VISIBLE);
        } else {
            lv_search_result.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSearchNearby(SearchResult result) {

    }

    @Override
    public void onSearchBus(SearchResult result) {

    }

    @Override
    public void onSearchMapPoi(SearchResult result) {

    }

    @Override
    public void onSearchPoi(SearchResult result) {

    }

    @Override
    public void onSearchMapDti(SearchResult result) {

    }

    /**
     * Callback run on each tap of a result row, before the map jump.
     */
    public interface onItemClickListener {
        public void itemClick();
    }

    onItemClickListener itemClickListener;

    public void setItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
