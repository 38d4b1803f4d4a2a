/*
 * Keeps one shared search facade that wraps a single Search object and relays its results to
 * observers registered with the inherited observer map. create builds the Search once and
 * subscribes this object to LocationManager; release undoes both. Until create runs, and after
 * release, mSearch is null and every search call returns without effect. Each search method runs
 * under the object's lock, cancels the pending request of its own kind, then starts the new one.
 * Each Search callback stores the result in mCurrentResult and forwards it to every registered
 * listener. A separate loading dialog, built on the context given to create, can be shown and
 * hidden around searches.
 */
package com.norbelix.mobile.lbs.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.qmapsdk.R;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;

import java.util.Map;

public class SearchManager extends ObserverManager implements IQHLocationListener, Search.SearchListener {
    private static final String Tag = "SearchManager";
    private Context mContext;
    /**
     * Holds the last result from any of the seven Search callbacks; each callback overwrites it,
     * whatever kind of search produced it.
     */
    SearchResult mCurrentResult;
    /**
     * At most one dialog is shown at a time, because showProgress returns early while this one is
     * still showing.
     */
    private Dialog mLoadingDialog;

    private Search mSearch;
    
    static SearchManager intance;
    /**
     * Creates the shared instance on the first call and returns that same object afterwards; it
     * has no Search until create is called.
     */
    public static SearchManager getInstance(){
    	if(null == intance)
    		intance = new SearchManager();
    	return intance;
    }
    
    public void create(Context context) {
        // Uses the production server with debug off.
        create(context, false, false);
    }
    
    public void create(Context context, boolean testServer, boolean debug) {
        // Makes create a no-op while a Search exists, so a second call keeps the first context and
        // flags; create only takes effect again after release has nulled mSearch.
        if (mSearch != null) {
            return;
        }
        IOUtils.log(Tag, "********* create *********");
        mContext = context;
        mSearch = new Search(context, this);
        // The scheme, server and debug flags go through static setters on Search and are applied
        // after the instance is built.
        Search.setURI_Scheme("https");
        Search.setTestServer(testServer);
        Search.setDebug(debug);

        // Registers under the listener interface's class name, the same key release uses to
        // unregister.
        LocationManager.getInstance().registerObserver(IQHLocationListener.class.getName(), this);
    }

    public void release() {
        IOUtils.log(Tag, "********* release *********");
        // Stops location updates first, then clears every attached observer list, not only the
        // search listeners. mContext is kept, so showProgress can still build its dialog after
        // release.
        LocationManager.getInstance().unregisterObserver(IQHLocationListener.class.getName(), this);
        this.mAttachedObservers.clear();
        // Shares the lock with the search methods, so no request can start on mSearch while it is
        // being cancelled, released and nulled.
        synchronized (this) {
        if (mSearch != null) {
            mSearch.cancelSearch();
            mSearch.release();
            mSearch = null;
        }
        }
    }

    public SearchResult getCurrentResult() {
        return mCurrentResult;
    }

    @Override
    public void onReceiveLocation(QHLocation location) {
        // Ignores locations that arrive before create or after release.
        if (mSearch == null || location == null) {
            return;
        }
        StringUtils.isEmpty(location.getCity());
    }

    @Override
    public void onLocationError(int errorCode) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onSearchResult(SearchResult result) {
        // The result is stored before the observer lookup, so getCurrentResult returns it even
        // when nobody is listening.
        mCurrentResult = result;
        // Listeners are found under the SearchListener class name; only the map's values are used,
        // and the keys are ignored.
        Map<?, ?> childs = mAttachedObservers.get(Search.SearchListener.class.getName());
        if(null == childs || childs.size() == 0)
        	return;

        for (Map.Entry<?, ?> entry : childs.entrySet()) {
			Class clazz = Search.SearchListener.class;
			// isInstance also returns false for null, so null values and objects of other types
			// filed under this key are skipped.
			if(!clazz.isInstance(entry.getValue()))
				continue;
        	
        	Search.SearchListener child = (Search.SearchListener)entry.getValue();
        	if(child != null)
        		child.onSearchResult(result);
        }
        
    }

    @Override
    public void onSearchSuggestion(SearchResult result) {
        // Same fan-out as onSearchResult, but each listener receives onSearchSuggestion.
        mCurrentResult = result;
        Map<?, ?> childs = mAttachedObservers.get(Search.SearchListener.class.getName());
        if(null == childs || childs.size() == 0)
        	return;

        for (Map.Entry<?, ?> entry : childs.entrySet()) {
			Class clazz = Search.SearchListener.class;
			if(!clazz.isInstance(entry.getValue()))
				continue;
        	
        	Search.SearchListener child = (Search.SearchListener)entry.getValue();
        	if(child != null)
        		child.onSearchSuggestion(result);
        }
    }

    @Override
    public void onSearchPoi(SearchResult result) {
    	// Same fan-out as onSearchResult, but each listener receives onSearchPoi.
    	mCurrentResult = result;
        Map<?, ?> childs = mAttachedObservers.get(Search.SearchListener.class.getName());
        if(null == childs || childs.size() == 0)
        	return;

        for (Map.Entry<?, ?> entry : childs.entrySet()) {
			Class clazz = Search.SearchListener.class;
			if(!clazz.isInstance(entry.getValue()))
				continue;
        	
        	Search.SearchListener child = (Search.SearchListener)entry.getValue();
        	if(child != null)
        		child.onSearchPoi(result);
        }
    }

    @Override
    public void onSearchBus(SearchResult result) {
        // Same fan-out as onSearchResult, but each listener receives onSearchBus.
        mCurrentResult = result;
        Map<?, ?> childs = mAttachedObservers.get(Search.SearchListener.class.getName());
        if(null == childs || childs.size() == 0)
        	return;

        for (Map.Entry<?, ?> entry : childs.entrySet()) {
			Class clazz = Search.SearchListener.class;
			if(!clazz.isInstance(entry.getValue()))
				continue;
        	
        	Search.SearchListener child = (Search.SearchListener)entry.getValue();
        	if(child != null)
        		child.onSearchBus(result);
        }
    }

    @Override
    public void onSearchMapPoi(SearchResult result) {
    	// Same fan-out as onSearchResult, but each listener receives onSearchMapPoi.
    	mCurrentResult = result;
        Map<?, ?> childs = mAttachedObservers.get(Search.SearchListener.class.getName());
        if(null == childs || childs.size() == 0)
        	return;

        for (Map.Entry<?, ?> entry : childs.entrySet()) {
			Class clazz = Search.SearchListener.class;
			if(!clazz.isInstance(entry.getValue()))
				continue;
        	
        	Search.SearchListener child = (Search.SearchListener)entry.getValue();
        	if(child != null)
        		child.onSearchMapPoi(result);
        }
    }

    @Override
    public void onSearchNearby(SearchResult result) {
    	// Same fan-out as onSearchResult, but each listener receives onSearchNearby.
    	mCurrentResult = result;
        Map<?, ?> childs = mAttachedObservers.get(Search.SearchListener.class.getName());
        if(null == childs || childs.size() == 0)
        	return;

        for (Map.Entry<?, ?> entry : childs.entrySet()) {
			Class clazz = Search.SearchListener.class;
			if(!clazz.isInstance(entry.getValue()))
				continue;
        	
        	Search.SearchListener child = (Search.SearchListener)entry.getValue();
        	if(child != null)
        		child.onSearchNearby(result);
        }
    }

    @Override
    public void onSearchMapDti(SearchResult result) {
    	// Same fan-out as onSearchResult, but each listener receives onSearchMapDti.
    	mCurrentResult = result;
        Map<?, ?> childs = mAttachedObservers.get(Search.SearchListener.class.getName());
        if(null == childs || childs.size() == 0)
        	return;

        for (Map.Entry<?, ?> entry : childs.entrySet()) {
			Class clazz = Search.SearchListener.class;
			if(!clazz.isInstance(entry.getValue()))
				continue;
        	
        	Search.SearchListener child = (Search.SearchListener)entry.getValue();
        	if(child != null)
        		child.onSearchMapDti(result);
        }
    }

    /**
     * Ignored before create or after release; otherwise passed straight to Search.
     */
    public void setCityName(String cityName) {
        if (mSearch == null) {
            return;
        }
        mSearch.setCityName(cityName);
    }

    public void setLocation(double lon, double lat) {
        if (mSearch == null) {
            return;
        }
        mSearch.setLocation(lon, lat);
    }

    public void search(String keyword) {
        // Defaults to region 0, a page count of 30 and no custom strings.
        search(keyword, 0, 30, null);
    }

    public void search(String keyword, int region, int pageCount, Map<String, String> customStrings) {
        synchronized (this) {
            if (mSearch == null) {
                return;
            }
            // Cancels only the pending general search, so a new keyword replaces an earlier one
            // that has not finished.
            mSearch.cancelSearch();
            mSearch.search(keyword, region, pageCount, customStrings);
        }
    }

    public void searchNearby(String keyword, double lon, double lat, int dis, int region, int pageCount,
            Map<String, String> customStrings) {
        synchronized (this) {
            if (mSearch == null) {
                return;
            }
            // Only an earlier nearby request is cancelled; the distance and centre point are
            // passed through unchanged.
            mSearch.cancelSearchNearby();
            mSearch.searchNearby(keyword, lon, lat, dis, region, pageCount, customStrings);
        }
    }

    public void searchSuggestion(String keyword) {
        synchronized (this) {
            if (mSearch == null) {
                return;
            }
            // Cancels the earlier suggestion request, so only the newest keyword's suggestions are
            // requested.
            mSearch.cancelSearchSuggestion();
            mSearch.searchSuggestion(keyword);
        }
    }

    public void searchPoi(String keyword) {
        synchronized (this) {
            if (mSearch == null) {
                return;
            }
            mSearch.cancelSearchPoi();
            mSearch.searchPoi(keyword);

        }
    }

    public void searchMapDti(int type, int offsetX, int offsetY) {
        synchronized (this) {
            if (mSearch == null) {
                return;
            }
            mSearch.cancelSearchMapDti();
            mSearch.searchMapDti(type, offsetX, offsetY);
        }
    }

    public void searchMapPoi(MapPoi poi) {
        synchronized (this) {
            // A null poi is ignored; otherwise its spec version, data version, data source, tile
            // id and entity number identify the map feature to look up.
            if (mSearch == null || poi == null) {
                return;
            }
            mSearch.cancelSearchMapPoi();
            mSearch.searchMapPoi(poi.getSpecVer(), poi.getDataVer(), poi.getDataSrc(), poi.getTileId(),
                    poi.getEntityNO());
        }
    }

    /**
     * Cancels only a pending bus search before starting the new one.
     */
    public void searchBus(String keyword, int region) {
        synchronized (this) {
            if (mSearch == null) {
                return;
            }
            mSearch.cancelSearchBus();
            mSearch.searchBus(keyword, region);
        }
    }

    /**
     * Cancels the general, nearby, map-poi and bus requests; pending suggestion, poi and map-dti
     * requests keep running.
     */
    public void cancelSearch() {
        synchronized (this) {
            if (mSearch == null) {
                return;
            }
            mSearch.cancelSearch();
            mSearch.cancelSearchNearby();
            mSearch.cancelSearchMapPoi();
            mSearch.cancelSearchBus();
        }
    }

    /**
     * Does nothing while a dialog is already showing. mContext must already have been set by
     * create. The image turns one full circle around its own centre (pivot 0.5, 0.5) over 2000 ms.
     */
    public void showProgress(DialogInterface.OnCancelListener cancelListener) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.dialog_loading_search, null);
        ImageView loadingGif = (ImageView) contentView.findViewById(R.id.loading_gif);
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        loadingGif.setAnimation(rotateAnimation);
        rotateAnimation.setDuration(2000);
        loadingGif.startAnimation(rotateAnimation);

        mLoadingDialog = new Dialog(mContext, R.style.QihooDialogWithoutPop);
        mLoadingDialog.setContentView(contentView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Without a cancel listener the dialog cannot be cancelled, but the back or search key
        // still dismisses it through hideProgress; returning true consumes the key, and no
        // callback runs. With a listener, back cancels the dialog and calls the listener. In both
        // cases touches outside are ignored.
        if(cancelListener == null) {
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                        hideProgress();
                        return true;
                    }
                    return false;
                }
            });
        } else {
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setOnCancelListener(cancelListener);
        }
        mLoadingDialog.show();
    }

    /**
     * Dismisses the dialog but keeps the reference; showProgress checks isShowing, so the next
     * call builds a fresh dialog.
     */
    public void hideProgress() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
