/*
 * Lists POI search results as simple selectable rows showing name and address, each with a confirm
 * button. The caller passes the list and a select type together through setPoiInfoList; the type
 * sets the button label. setSelectPosition marks one row with the pressed background and refreshes
 * the list. A click on a row's right-hand area reports that row's position to the registered
 * OnConfirmClickListener.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.List;

public class PoiListSelectAdapter extends BaseAdapter {

    public interface OnConfirmClickListener {
        void onConfirmClick(int position);
    }

    private List<SearchResult.PoiInfo> poiInfoList;
    private OnConfirmClickListener confirmClickListener;
    /**
     * -1 matches no position, since positions start at 0, so no row is highlighted until
     * setSelectPosition is called.
     */
    private int defaultSelection = -1;
    /**
     * Sets the confirm label in getView: 4 gives "set as start", 5 "set as end", 6 "set as
     * waypoint", and any other value a plain "confirm".
     */
    private int selectType;


    public List<SearchResult.PoiInfo> getPoiInfoList() {
        return poiInfoList;
    }

    /**
     * This does not call notifyDataSetChanged, so the rows are not redrawn until something else
     * refreshes the list, such as setSelectPosition.
     */
    public void setPoiInfoList(List<SearchResult.PoiInfo> poiInfoList, int selectType) {
        this.poiInfoList = poiInfoList;
        this.selectType = selectType;
    }

    public void setSelectPosition(int defaultSelection) {
        this.defaultSelection = defaultSelection;
        notifyDataSetChanged();
    }

    public void setOnConfirmClickListener(OnConfirmClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing before
        // data arrives.
        return poiInfoList == null ? 0 : poiInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return poiInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchResult.SubPoi bindPoiInfo = poiInfoList.get(position);
        View convert = convertView;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convert = inflater.inflate(R.layout.poi_info_panel_very_simple_select, null);
        }
        TextView poiName = (TextView) convert.findViewById(R.id.poi_name);
        poiName.setText(bindPoiInfo.name);

        TextView poiAddress = (TextView) convert.findViewById(R.id.poi_address);
        poiAddress.setText(bindPoiInfo.address);
        // The listener is set again on every bind, so a recycled row reports its current position
        // and not the one it was built for.
        convert.findViewById(R.id.right_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmClickListener != null) {
                    confirmClickListener.onConfirmClick(position);
                }
            }
        });

        TextView tvConfirm = (TextView) convert.findViewById(R.id.tv_confirm);
        if(selectType == 4){
            tvConfirm.setText("设为起点");
        }else if (selectType == 5) {
            tvConfirm.setText("设为终点");
        }else if (selectType == 6) {
            tvConfirm.setText("设为途经点");
        }else{
            tvConfirm.setText("  确定  ");

        }
        // Both branches set a background so that a recycled row does not keep the highlight from
        // an earlier position.
        if (position == defaultSelection) {
            convert.setBackgroundResource(R.drawable.selector_history_pressed);
        } else {
            convert.setBackgroundResource(R.drawable.selector_routine_history);
        }
        return convert;
    }

}
