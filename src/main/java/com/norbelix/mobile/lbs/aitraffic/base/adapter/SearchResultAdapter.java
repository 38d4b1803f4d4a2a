/*
 * Feeds a list with search-result or history rows, each a SearchHistoryItem whose PoiInfo is shown
 * with an icon, a highlighted title, a category-and-address subtitle, a distance and, where
 * present, bus-line chips or a grid of child places. setData replaces the list and restarts the
 * distance cache, addData appends to it, and calPageDist fills poiDist for the rows getCount
 * currently exposes. In history mode getCount reveals rows a page at a time, and needRequestPage
 * and morePage advance pageIndex and post a refresh. Row clicks, long clicks, child-grid clicks
 * and the go-here and confirm buttons are passed to caller-set listeners, and nothing happens
 * while a listener is unset.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.PoiInfoBaseViewHolder.BuslineParam;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchHistoryItem;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.utils.DataMgrUtils;
import com.norbelix.mobile.lbs.aitraffic.view.FlowLayout;
import com.norbelix.mobile.lbs.aitraffic.view.NonScrollableGridView;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult.Busline;
import com.norbelix.mobile.lbs.search.SearchResult.PoiInfo;
import com.norbelix.mobile.lbs.search.SearchResult.SubPoi;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchResultAdapter extends BaseAdapter {
    /**
     * Rows per page; drives history paging in getCount and getPreCount and the page count in
     * getContentPage.
     */
    public static final int PAGE_SIZE = 20;
    private String keyword;
    
    private List<SearchHistoryItem> poiList = null;
    /**
     * Distance strings; entry i belongs to poiList item i, but only rows up to getCount are
     * filled, so getView checks the index before reading.
     */
    private List<String> poiDist = null;
    private LatLng myCoodinate = null;
    private OnItemClickListener onItemClk = null;
    private OnItemLongClickListener onItemLongClk = null;
    private AdapterView.OnItemClickListener onSubItemClk = null;
    private boolean isHistory = false;
    
    /**
     * Total reported for the search; together with oftenCount it tells needRequestPage when every
     * result has been loaded.
     */
    private int totalCount = 0;
    /**
     * Extra leading rows added on top of the page sizes in getCount, getPreCount and the
     * end-of-results check.
     */
    private int oftenCount = 0;
    
    /**
     * Zero-based number of extra history pages revealed; only morePage changes it, and setData
     * does not reset it.
     */
    private int pageIndex = 0;
    
    /**
     * Once true, needRequestPage stops asking for server pages and reveals local pages instead.
     */
    public boolean isRequestToEnd = false;

    private boolean isSort = false;
    /**
     * When set, the go-here button is hidden on every row.
     */
    public boolean setHorC = false;
    /**
     * When set, the confirm button is shown and the go-here button is hidden.
     */
    public boolean setSAndE = false;

    public interface OnItemClickListener {
        public void onClick(int position, SearchHistoryItem poi);
    }

    public interface OnItemLongClickListener {
        public void onClick(int position);
    }
    //设置go to here监听
    public OnGo2HereClickListener onGo2HereClickListener =null;
    
    public interface OnGo2HereClickListener{
        public void onGo2HereClick(PoiInfo poiInfo);
    }
    public void setOnGo2HereClickListener(OnGo2HereClickListener l){
        this.onGo2HereClickListener =l;
    }
 //以上设置go to here监听
    //设置起点/终点确认监听
    public OnGo2ConfirmClickListener onGo2ConfirmClickListener =null;
    
    public interface OnGo2ConfirmClickListener{
        public void onGo2ConfirmClick(PoiInfo poiInfo);
    }
    public void setOnGo2ConfirmClickListener(OnGo2ConfirmClickListener l){
        this.onGo2ConfirmClickListener =l;
    }
 //以上设置起点/终点确认监听
    
    public void setOftenCount(int count){
        oftenCount = count;
    }
    
    public int getOftenCount(){
        return oftenCount;
    }
    
    /**
     * Holds the given list itself, so a later addData also appends to the caller's list. The
     * distance cache restarts empty and is refilled for the rows now visible.
     */
    public void setData(String keyword, LatLng myCoord, List<SearchHistoryItem> data) {
        this.keyword = keyword;
        this.myCoodinate = myCoord;
        poiList = data;
        poiDist = new ArrayList<String>();
        calPageDist();
    }
    
    /**
     * Does nothing before setData has supplied a list; otherwise only the newly visible rows get
     * distances.
     */
    public void addData(List<SearchHistoryItem> data) {
        if (poiList != null) {
            poiList.addAll(data);
            calPageDist();
        }
    }
    
    /**
     * Appends distances for positions from getPreCount(), skipping any already computed, up to
     * getCount(), so poiDist stays index-aligned with visible rows. Example:
     * history mode, oftenCount 2, pageIndex 1, 50 items: preCount 22 and count 42, so indices
     * 22..41 are filled.
     */
    protected void calPageDist() {
        int preCount = Math.max(getPreCount(), poiDist.size());
        int count = getCount();
        // Bounded by both the list size and getCount, so a short list never causes an out-of-range
        // get.
        for (int i=preCount; i<poiList.size() && i<count; i++) {
        	LatLng toCoord = MapUtil.getLatLng(poiList.get(i).poiInfo);
            String dist = MapUtil.calDist(myCoodinate, toCoord);
            poiDist.add(dist);
        }
    }
    
    /**
     * Returns true when the caller should fetch another page from the server. Example: totalCount
     * 45 and oftenCount 2 with 47 items loaded switches to end mode. Later calls reveal one local
     * page if rows remain hidden and return false. While totalCount is still 0 it keeps returning
     * true for any non-null list.
     */
    public boolean needRequestPage() {
        if (isRequestToEnd) {
            if (needMore())
                morePage();
            return false;
        }
        if (poiList==null)
            return false;
        if (poiList.size() == totalCount+oftenCount && totalCount>0) {
            isRequestToEnd = true;
            return false;
        }
        return true;
    }
    
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
    
    public List<SearchHistoryItem> getPoiList(){
        return poiList;
    }
    
    public void setSort(boolean isSort) {
        this.isSort = isSort;
    }
    
    /**
     * True only when the first item's name equals the fixed label.
     */
    public boolean hasMyPosition() {
        if (poiList == null || poiList.isEmpty()) return false;
        return poiList.get(0).poiInfo.name.equals("我的位置");
    }
    
    public int getContentCount() {
        return poiList==null? 0:poiList.size();
    }
    
    /**
     * Number of full pages by integer division: 45 items give 2.
     */
    public int getContentPage() {
        return poiList==null? 0:poiList.size()/PAGE_SIZE;
    }
    
    /**
     * Rows before the current page. Example: pageIndex 2, oftenCount 2, 30 items gives min(30, 42)
     * = 30; page 0 always gives 0.
     */
    public int getPreCount() {
        return (pageIndex>0)? Math.min(getContentCount(),(pageIndex)*PAGE_SIZE+oftenCount):0;
    }
    
    @Override
    public int getCount() {
        // History rows run up to the end of the current page. Example: pageIndex 0, oftenCount 3,
        // 50 items gives min(50, 23) = 23. Outside history mode every item is a row.
        if (isHistory)
            return Math.min(getContentCount(),(pageIndex+1)*PAGE_SIZE+oftenCount);
        return poiList!=null ? poiList.size():0;
    }
    
    @Override
    public Object getItem(int position) {
        return poiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Outside history mode getCount equals the content count, so this is false there.
     */
    public boolean needMore() {
        return getCount()<getContentCount();
    }
    
    /**
     * Distances are computed before the refresh so the newly revealed rows show them as soon as
     * they are drawn.
     */
    public void morePage() {
        pageIndex++;
        calPageDist();
        DataMgrUtils.setMainLooper(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
    
    public int getPageIndex() {
        return pageIndex;
    }
    /**
     * The button always forwards to the go-here listener. It is hidden for category codes 239 and
     * 240, and otherwise whenever setSAndE or setHorC is set.
     */
    protected void go2Here(View view,final PoiInfo poiInfo,int catNew){
        View go2HereView=view.findViewById(R.id.ll_goto);
        if(go2HereView!=null){
            go2HereView.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(onGo2HereClickListener !=null){
                        onGo2HereClickListener .onGo2HereClick(poiInfo);
                    }
                    
                }
            });
        	switch(catNew){
        	case 239:
        	case 240:
        		go2HereView.setVisibility(View.GONE);
        		break;
        	default:
        		// The non-short-circuit | gives the same result as || here because both operands
        		// are plain booleans.
        		go2HereView.setVisibility((setSAndE|setHorC)? View.GONE : View.VISIBLE);
                break;
        	}
        }
    }
    
    /**
     * The button is visible only while setSAndE is true, and a click forwards the place to the
     * confirm listener.
     */
    protected void go2Confirm(View view,final PoiInfo poiInfo, int catNew){
        View go2ConfirmView=view.findViewById(R.id.ll_confirm);
        if(go2ConfirmView!=null){
            go2ConfirmView.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(onGo2ConfirmClickListener !=null){
                        onGo2ConfirmClickListener .onGo2ConfirmClick(poiInfo);
                    }
                    
                }
            });
            if(setSAndE){
            	go2ConfirmView.setVisibility(View.VISIBLE);
            }else{
            	go2ConfirmView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Adds one chip per distinct bus name, in first-seen order thanks to LinkedHashMap. A repeated
     * name only adds its id and the place's city code to that name's param list and adds no chip.
     * The layout must contain a FlowLayout with id poi_busline.
     */
    protected void addBusline(PoiInfo poiInfo, View convertView) {
        if (poiInfo.busline==null || poiInfo.busline.size()<=0)
            return ;
        
        FlowLayout poi_busline = (FlowLayout) convertView.findViewById(R.id.poi_busline);
        List<Busline> buslineList = poiInfo.busline;
        Map<String, List<BuslineParam>> map = new LinkedHashMap<String, List<BuslineParam>>();
        int paddingLft = DisplayUtils.toPixel(3);
        // Clears chips from an earlier bind so that they are not doubled.
        poi_busline.removeAllViews();
        //这里要做两个动作: 1)是过滤掉重复的公交名 2)将公交pid和公交的城市code 放入同名公交的listparam里面
        for (int i=0; i<buslineList.size(); i++) {
            Busline bus = buslineList.get(i);
            String busName = bus.name;
            BuslineParam param = new BuslineParam();
            param.pid = bus.id;
            param.cityCode = poiInfo.cityCode;
            if (map.containsKey(busName))
                map.get(busName).add(param);
            else {
                List<BuslineParam> list = new ArrayList<BuslineParam>();
                list.add(param);
                map.put(busName, list);
                ViewGroup rootView = (ViewGroup) LayoutInflater.from(convertView.getContext()).inflate(R.layout.item_view_sug_busline, null);
                TextView tv_bus = (TextView) rootView.findViewById(R.id.tv_bus);
                tv_bus.setText(busName);
                tv_bus.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                tv_bus.setPadding(paddingLft, paddingLft, paddingLft, paddingLft);
                poi_busline.addView(rootView);
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SearchHistoryItem poi = poiList.get(position);
        final PoiInfo poiInfo = poi.poiInfo;
        // The parsed category code picks the icons and which views are visible below.
        int catNew = StringUtils.toInt(poiInfo.cat_new);
        int gravType;
        
        if (poi.type == SearchHistoryItem.TYPE_MAP_SUG) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item_ex_two_lines, null);
            gravType = 2;
        }
        else if (poiInfo.busline!=null && poiInfo.busline.size()>0) {
            gravType = 3;
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item_ex_bus_lines, null);
        } else if(poiInfo.children != null && poiInfo.children.size()>0 && isHistory == false){
        	gravType = 0;
        	convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item_ex_two_lines_child_suggests, null);
        } else { // Judge by the address
            if (!TextUtils.isEmpty(poiInfo.address) && !TextUtils.isEmpty(poiInfo.pid)) {
                gravType = 2;
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item_ex_two_lines, null);
            } else {
                gravType = 1;
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item_ex_single_line, null);
            }
        }
         go2Here(convertView, poiInfo, catNew);
        go2Confirm(convertView, poiInfo, catNew);
        TextView main_title = (TextView) convertView.findViewById(R.id.main_title);
        TextView sub_title = (TextView) convertView.findViewById(R.id.sub_title);
        ImageView ivSearch = (ImageView) convertView.findViewById(R.id.iv_search);
        if (ivSearch != null) {
            // Row 0 of a sorted, non-history list always gets the history icon. Codes 184 and 182
            // add chips, and 239 and 240 hide the subtitle.
            if (isHistory==false && isSort==true && position==0) {
                ivSearch.setImageResource(R.drawable.ic_lishi);
                switch (catNew) {
                case 184:
                case 182:
                    addBusline(poiInfo, convertView);
                break;
                case 239:
                case 240:
                    if (sub_title != null) sub_title.setVisibility(View.GONE);
                break;
                default:
                    if (sub_title != null) sub_title.setVisibility(View.VISIBLE);
                }
            } else {
                switch (gravType) {
                case 2:
                case 0:
                    switch (catNew) {
                    case 184:
                        ivSearch.setImageResource(R.drawable.ic_gongjiao);
                        // Unlike the branch above, this branch does not null-check sub_title, so
                        // the two-line layouts must contain it.
                        sub_title.setVisibility(View.GONE);
                    break;
                    case 182:
                        ivSearch.setImageResource(R.drawable.ic_ditie);
                        sub_title.setVisibility(View.GONE);
                    break;
                    case 239:
                    case 240:
                        ivSearch.setImageResource(R.drawable.ic_huancheng);
                        sub_title.setVisibility(View.GONE);
                    break;
                    default:
                        ivSearch.setImageResource(R.drawable.ic_juli);
                        sub_title.setVisibility(View.VISIBLE);
                    }
                break;
                case 1:
                    ivSearch.setImageResource(R.drawable.sousuo);
                break;
                // The bus layout always gets chips, but only codes 184 and 182 set an icon. Other
                // codes keep the layout's default icon.
                case 3:
                    switch (catNew) {
                    case 184:
                        ivSearch.setImageResource(R.drawable.ic_gongjiao);
                    break;
                    case 182:
                        ivSearch.setImageResource(R.drawable.ic_ditie);
                    break;
                    }
                    addBusline(poiInfo, convertView);
                }
            }
        }
        
        // A map suggestion's icon overrides whatever was chosen above.
        if (poi.type == SearchHistoryItem.TYPE_MAP_SUG)
            ivSearch.setImageResource(R.drawable.ic_often2);
        
        TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
        if (tv_distance != null) {
            String dist = "";
            // poiDist can be shorter than the list. A missing or empty distance hides the view
            // instead of showing a blank.
            if (position < poiDist.size()) {
                dist = poiDist.get(position);
            }
            if (TextUtils.isEmpty(dist)) {
                tv_distance.setVisibility(View.GONE);
            } else {
                tv_distance.setText(dist);
                tv_distance.setVisibility(View.VISIBLE);
            }
        }
        
        // Greys the first match of the keyword and keeps the rest black. Example: name "Central
        // Station" with keyword "Station" gives rc 8 and a span from 8 to 15. An empty keyword
        // matches at 0, so the length check is needed to skip the empty span.
        int rc = poiInfo.name.indexOf(keyword);
        if (rc!=-1 && keyword.length()!=0) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(poiInfo.name);
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")),rc,rc+keyword.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            main_title.setText(ssb);
        } else {
            main_title.setText(poiInfo.name);
        }
        main_title.setTextColor(Color.BLACK);
        
        // The category name gets a trailing space so it reads as a prefix before the address.
        String appendCatNew = "";
        if (!TextUtils.isEmpty(poiInfo.cat_new_name)) {
            appendCatNew = poiInfo.cat_new_name + " ";
        }
        
        if (isHistory==false && poiInfo.children!=null && poiInfo.children.size()>0) {
        	if(sub_title != null){
        		sub_title.setText(appendCatNew + poiInfo.address);
        	}
            
        } else {
        	if(sub_title != null){
        		sub_title.setText(appendCatNew + poiInfo.address);
        	}
        }
        
        // position and poi are captured per bind, so a click reports the row the view was last
        // bound to.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClk != null) 
                    onItemClk.onClick(position, poi);
            }
        });
        
       convertView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClk != null) 
                    onItemLongClk.onClick(position);
                // Returning false leaves the long press unconsumed, so the click listener can
                // still fire afterwards.
                return false;
            }
        });
        
        // Each bind builds a new grid adapter over a copy of the children, and grid taps go to the
        // sub-item listener.
        if (isHistory==false && poiInfo.children!=null && poiInfo.children.size()>0) {
            GridViewBaseAdapter adapter = new GridViewBaseAdapter();
            adapter.setParentPoi(poiInfo);
            adapter.setData(poiInfo.children);
            NonScrollableGridView gView = (NonScrollableGridView) convertView.findViewById(R.id.gV);
            gView.setAdapter(adapter);
            gView.setOnItemClickListener(onSubItemClk);
        }
        
        return convertView;
    }
    
    /**
     * 设置子地点
     */
    public static class GridViewBaseAdapter extends BaseAdapter{
        List<SubPoi> childrenLst = null;
        PoiInfo parentPoi;
        
        public PoiInfo getParentPoi() {
            return parentPoi;
        }

        public void setParentPoi(PoiInfo parentPoi) {
            this.parentPoi = parentPoi;
        }

        public void setData(List<SubPoi> data){
            // Copying means later changes to the source list do not reach this grid until setData
            // is called again.
            childrenLst = new ArrayList<SubPoi>(data);
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            return (childrenLst!=null && childrenLst.size()>0 ? childrenLst.size():0);
        }
        @Override
        public SubPoi getItem(int position) {
            // Returns null for an empty list, and getView then leaves the cell text untouched.
            return (childrenLst!=null && childrenLst.size()>0 ? childrenLst.get(position):null);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is. A new cell spans the width and is toPixel(30) tall.
            if(convertView==null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_suggest_item, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(30)));
            }
            SubPoi subPoi = getItem(position);
            if(subPoi!=null){
                TextView tvName= (TextView) convertView.findViewById(R.id.gTv);
                tvName.setText(subPoi.name);
            }
            return convertView;
        }
    }
    
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            try {
                super.unregisterDataSetObserver(observer);
            } catch (IllegalStateException e) {
                // 忽略
            }
        }
    }

    public boolean isHistory() {
        return isHistory;
    }

    /**
     * calPageDist reads getCount, so the mode set at the time of setData or addData decides how
     * many distances get computed.
     */
    public void setHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }
    
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClk = listener;
    }
    
    public void setOnItemLongClickListener(OnItemLongClickListener listener){
        onItemLongClk = listener;
    }
    
    public void setOnSubItemClickListener(AdapterView.OnItemClickListener listener) {
        onSubItemClk = listener;
    }


}
