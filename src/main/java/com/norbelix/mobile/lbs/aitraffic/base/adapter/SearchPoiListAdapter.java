/*
 * Adapts a page of POI search results to a list with several row layouts, one per ListItemTypeInfo
 * value. Each row's ViewHolder is bound with the POI, a distance center and the current main/sub
 * POI index, and the adapter handles the row's route, call and nearby buttons. Button clicks read
 * the position, POI and child POI list back from the clicked view's tags. When folding is on, the
 * list shows a limited number of rows and never asks for more pages. Otherwise needMore compares
 * the rows held with totalCount.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.MapListIndexInfo;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.fragment.RoutineResultFragment;
import com.norbelix.mobile.lbs.aitraffic.fragment.ZhoubianFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.List;

public class SearchPoiListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Tag keys under which the clicked view carries its row position, POI and child POI list, read
     * back in onClick.
     */
    private static final int KEY_ENTITY = 268435440;
    private static final int KEY_POSITION = 268435441;
    private static final int KEY_CHILD_LIST = 268435442;
    public static final int PAGE_SIZE = 30;
    private List<SearchResult.PoiInfo> poiInfoList;
    private SearchResult.PoiInfo center;
    private MapListIndexInfo indexInfo;
    private int pageIndex;
    private int totalCount;
    /**
     * Folding caps getCount at foldCount and makes needMore return false.
     */
    private boolean isFold = false;
    private int foldCount = -1;
    private AdapterView.OnItemClickListener gridClickListener;
    private PoiInfoBaseViewHolder.OnBuslineClickListener buslineClickListener;
    private int scrollState;
    SearchResultListAdapter searchResultListAdapter;
    private BaseFragment mHostFragment;


    /**
     * For example, 30 rows held of a totalCount of 75 returns true, so the caller can load the
     * next page; a folded list never asks for more.
     */
    public boolean needMore() {
        if (isFold) return false;
        return getCount() < totalCount;
    }

    public boolean needFold() {
        return isFold;
    }

    public MapListIndexInfo getIndexInfo() {
        return indexInfo;
    }

    public void setIndexInfo(MapListIndexInfo indexInfo) {
        this.indexInfo = indexInfo;
    }

    public void setAroundListAdapter(SearchResultListAdapter searchResultListAdapter) {
        this.searchResultListAdapter = searchResultListAdapter;
    }

    public void setGridItemClickListenser(AdapterView.OnItemClickListener gridClickListener) {
        this.gridClickListener = gridClickListener;
    }

    public void setBuslineClickListenser(PoiInfoBaseViewHolder.OnBuslineClickListener buslineClickListener) {
        this.buslineClickListener = buslineClickListener;
    }

    public List<SearchResult.PoiInfo> getPoiInfoList() {
        return poiInfoList;
    }

    public void setFoldCount(int foldCount) {
        this.foldCount = foldCount;
    }

    public void setFoldEnable(boolean isFold) {
        this.isFold = isFold;
    }

    /**
     * The list and its server total are set together because needMore compares them; no refresh is
     * triggered here.
     */
    public void setPoiInfoList(List<SearchResult.PoiInfo> poiInfoList, int totalCount) {
        this.poiInfoList = poiInfoList;
        this.totalCount = totalCount;
    }

    public void setmHostFragment(BaseFragment mHostFragment) {
        this.mHostFragment = mHostFragment;
    }

    /**
     * Clears the given list object in place, so the caller's reference is emptied too, and resets
     * the total so needMore returns false.
     */
    public void clearItems() {
        if (poiInfoList != null) {
            poiInfoList.clear();
        }
        totalCount = 0;
    }

    @Override
    public int getCount() {
        // When folding is on, the row count is foldCount, capped at the number of items held.
        if (isFold) return Math.min(foldCount, poiInfoList == null ? 0 : poiInfoList.size());
        return poiInfoList == null ? 0 : poiInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        if (poiInfoList == null) return null;
        return poiInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The view type is the ordinal of the item's ListItemTypeInfo, and getViewTypeCount returns
     * the number of enum values, so each recycled row only ever receives an item of its own
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return ListItemTypeInfo.getTypeInfo((SearchResult.PoiInfo) getItem(position)).ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return ListItemTypeInfo.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ordinal is turned back into the enum to get the layout id and a fresh ViewHolder for
        // new rows.
        ListItemTypeInfo itemType = ListItemTypeInfo.values()[getItemViewType(position)];
        SearchResult.PoiInfo bindPoiInfo = poiInfoList.get(position);
        View convert = convertView;
        // A new row is inflated with its type's layout, and its holder looks up the views once and
        // is kept as the tag for reuse.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convert = inflater.inflate(itemType.getLayoutId(), null);
            PoiInfoBaseViewHolder holder = itemType.getViewHolder();
            holder.bindView(convert);
            convert.setTag(holder);
        }
        // Distance center: the set center POI if there is one, else the latest device location,
        // else null when no location is known yet.
        LatLng center = null;
        if (this.center != null) {
            center = MapUtil.getLatLng(this.center);
        } else {
            QHLocation loc = LocationManager.getInstance().getLatestLocation();
            center = loc == null ? null : new LatLng(loc.getLatitude(), loc.getLongitude());
        }
        PoiInfoBaseViewHolder holder = (PoiInfoBaseViewHolder) convert.getTag();
        holder.scrollState = scrollState;
        // The wrapper reads buslineClickListener when clicked, not when bound, so a listener set
        // after binding still receives clicks.
        holder.bindData(bindPoiInfo, center, position, indexInfo, gridClickListener, new PoiInfoBaseViewHolder.OnBuslineClickListener() {

            @Override
            public void onBuslineClick(String lineName, List<PoiInfoBaseViewHolder.BuslineParam> params) {
                if (buslineClickListener != null) {
                    buslineClickListener.onBuslineClick(lineName, params);
                }
            }
        });
        // The adapter itself handles the row's buttons, telling them apart by view id in onClick.
        holder.bindOnClicks(this);
        return convert;
    }

    @Override
    public void onClick(View v) {
        // The plain tag carries the POI used by the call button.
        SearchResult.PoiInfo poi = (SearchResult.PoiInfo) v.getTag();
        if (v.getId() == R.id.daozhequ) {
            int positon = (Integer) v.getTag(KEY_POSITION);
            SearchResult.PoiInfo poiInfo = (SearchResult.PoiInfo) v.getTag(KEY_ENTITY);
            LatLng curLoc = LocationManager.getInstance().getLatestLatLng();
            SearchResult.PoiInfo target = poiInfo;
            // If this row is the current main POI and a sub-POI is selected, the route goes to
            // that sub-POI; for example, main index 2 and sub index 1 on row 2 route to the second
            // child, named "Main(Sub)".
            if (positon == indexInfo.indexCurrentMainPoi && indexInfo.indexCurrentSubPoi != -1) {
                List<SearchResult.SubPoi> subPoiList = (List<SearchResult.SubPoi>) v.getTag(KEY_CHILD_LIST);
                SearchResult.SubPoi toPois = subPoiList.get(indexInfo.indexCurrentSubPoi);
                SearchResult.PoiInfo toInfo = new SearchResult.PoiInfo();
                toInfo.name = String.format("%s(%s)", poiInfo.name, toPois.name);
                toInfo.x = toPois.x;
                toInfo.y = toPois.y;
                toInfo.address = toPois.address;
                target = toInfo;
            }
            // x is used as longitude and y as latitude; the route starts from the latest device
            // location.
            LatLng destPos = new LatLng(target.y, target.x);
            RoutineResultFragment.jump(mHostFragment, curLoc, destPos, NaviManager.DestType.typeNone,
                    "", target.name);
        } else if (v.getId() == R.id.dianhua) {
            MapUtil.callPhone(v.getContext(), poi.telephone);
        } else if (v.getId() == R.id.quick_navigate) {
            int position = (Integer) v.getTag(KEY_POSITION);
            SearchResult.PoiInfo poiInfo = (SearchResult.PoiInfo) v.getTag(KEY_ENTITY);
            if (position == indexInfo.indexCurrentMainPoi &&
                    indexInfo.indexCurrentSubPoi != -1) {
                List<SearchResult.SubPoi> subPoiList = (List<SearchResult.SubPoi>) v.getTag(KEY_CHILD_LIST);
                SearchResult.SubPoi toPois = subPoiList.get(indexInfo.indexCurrentSubPoi);
                SearchResult.PoiInfo toInfo = new SearchResult.PoiInfo();
                toInfo.name = String.format("%s(%s)", poiInfo.name, toPois.name);
                toInfo.x = toPois.x;
                toInfo.y = toPois.y;
                toInfo.adminCode = toPois.adminCode;
                toInfo.address = toPois.address;
            }
        } else if (v.getId() == R.id.chazhoubian) {
            // The nearby search is centered on the selected sub-POI when this row is the current
            // main POI with a sub-POI chosen, otherwise on the row's own POI.
            int position = (Integer) v.getTag(KEY_POSITION);
            SearchResult.PoiInfo poiInfo = (SearchResult.PoiInfo) v.getTag(KEY_ENTITY);
            if (position == indexInfo.indexCurrentMainPoi &&
                    indexInfo.indexCurrentSubPoi != -1) {
                List<SearchResult.SubPoi> subPoiList = (List<SearchResult.SubPoi>) v.getTag(KEY_CHILD_LIST);
                SearchResult.SubPoi toPois = subPoiList.get(indexInfo.indexCurrentSubPoi);
                SearchResult.PoiInfo toInfo = new SearchResult.PoiInfo();
                toInfo.name = String.format("%s(%s)", poiInfo.name, toPois.name);
                toInfo.x = toPois.x;
                toInfo.y = toPois.y;
                toInfo.adminCode = toPois.adminCode;
                toInfo.address = toPois.address;
                ZhoubianFragment.jump(null, "SearchPoiFragment", toInfo);
            } else {
                ZhoubianFragment.jump(null, "SearchPoiFragment", poiInfo);
            }
        }
    }

    public SearchResult.PoiInfo getCenter() {
        return center;
    }

    public void setCenter(SearchResult.PoiInfo center) {
        this.center = center;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getScrollState() {
        return scrollState;
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }
}
