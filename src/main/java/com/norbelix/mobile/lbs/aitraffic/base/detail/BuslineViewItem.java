/*
 * Shows the bus lines of one POI as a list row. getViewExtras groups the POI's bus line entries by
 * name, and addListBusline folds each group into a BusLineDetail that holds at most two entries.
 * The ViewExtra it produces installs a fresh BaseBuslineAdapter on the ListView on every update.
 * That adapter binds the name, the fare of the first entry, and the stops and times of up to two
 * entries. Tapping either block opens BusLineDetailFragment with both entries serialized as JSON.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.BaseListAdapter;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.PoiInfoBaseViewHolder;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.fragment.BusLineDetailFragment;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class BuslineViewItem extends AbstactListViewItem {

    private DefaultListBean.Poi poi;

    private Context context;

    public BuslineViewItem(DefaultListBean.Poi poi, Context context) {
        super(context);
        this.context = context;
        this.poi = poi;
        setViewParams();
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_listview;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> list = new ArrayList<>();
        // A LinkedHashMap keeps the groups in the order their names first appear, so rows follow
        // the POI's order, and entries with equal name values share one group. Example: entries
        // named A, B, A give A=[first A, second A] then B=[B].
        HashMap<String, List<DefaultListBean.Poi.BusLine>> listMap = new LinkedHashMap<>();
        List<DefaultListBean.Poi.BusLine> temp = poi.getBusline();
        for (int i = 0; i < temp.size(); i++) {
            DefaultListBean.Poi.BusLine itemBusline = temp.get(i);
            String key = itemBusline.name;
            if (listMap.containsKey(key)) {
                listMap.get(key).add(itemBusline);
            } else {
                List<DefaultListBean.Poi.BusLine> templist = new ArrayList<>();
                templist.add(itemBusline);
                listMap.put(key, templist);
            }
        }
        addListBusline(listMap, list);
        return list;
    }

    /**
     * Each name group becomes one BusLineDetail. The first entry becomes busLine1 and every later
     * entry overwrites busLine2. So a group of three keeps its first and third entries, and a
     * group of one leaves busLine2 null.
     */
    private void addListBusline(HashMap<String, List<DefaultListBean.Poi.BusLine>> listMap, List<ViewExtra> list) {


        /***
         * 过虑公共汽车 busline里面的多线路
         */
        final List listDetail = new ArrayList();
        for (String key : listMap.keySet()) {
            BusLineDetail detail = new BusLineDetail();
            detail.name = key;
            List<DefaultListBean.Poi.BusLine> tempList = listMap.get(key);
            for (int i = 0; i < tempList.size(); i++) {
                DefaultListBean.Poi.BusLine itemLine = tempList.get(i);
                if (i == 0) {
                    detail.busLine1 = itemLine;
                } else {
                    detail.busLine2 = itemLine;
                }
            }
            listDetail.add(detail);
        }

        // The anonymous extra captures listDetail. Each update builds a new adapter over the same
        // BusLineDetail objects and replaces whatever adapter the ListView had.
        ViewExtra detailListBusline = new ViewExtra() {

            @Override
            public void update(View mainView) {
                // The view handed to update is cast to ListView, so the view bound to this extra
                // must be one; a null view is skipped.
                ListView listView = (ListView) mainView;
                if (listView != null) {
                    BaseBuslineAdapter adapter = new BaseBuslineAdapter();
                    adapter.setItems(listDetail);
                    listView.setAdapter(adapter);
                }
            }
        };
        // Bound to R.id.detail_listView01 and always visible, even when the POI has no bus lines
        // and the adapter gets an empty list.
        detailListBusline.setResId(R.id.detail_listView01).setVisible(true);
        list.add(detailListBusline);

    }


    @Override
    public int getViewType() {
        // Fixed type number, distinct from the 4 of CardViewItem and the 6 of ClassifyViewPager.
        return 19;
    }

    @Override
    public boolean uniqueInContext() {
        return false;
    }

    /**
     * 过滤显示里面的公共汽车信息
     *
     */
    public class BaseBuslineAdapter extends BaseListAdapter<BusLineDetail> {

        /**
         * Normalizes a time to HH:MM. Colons are stripped, and only exactly four digits with a
         * value from 0 to 2400 are reformatted; anything else, including null or empty, shows
         * 00:00. Examples: 07:05 becomes 0705, value 705, so 07:05; 8:30 becomes 830, only three
         * digits, so 00:00; 2530 exceeds 2400, so 00:00.
         */
        private String checkBusTimeValid(String time) {
            String showTime = "00:00";
            if (TextUtils.isEmpty(time)) {
                return showTime;
            }
            String temp = time.replaceAll("\\:", "");
            if (TextUtils.isDigitsOnly(temp) && temp.length() == 4
                    && Integer.valueOf(temp) <= 2400 && Integer.valueOf(temp) >= 0) {
                return temp.substring(0, 2) + ":" + temp.substring(2, 4);
            }
            return showTime;
        }

        /**
         * Reuses the row view through the ViewHolder kept in its tag, so the findViewById lookups
         * run only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            final BusLineDetail busline = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.item_view_busline_detail, null);
                holder = new ViewHolder();

                holder.tv_bus_name = (TextView) convertView.findViewById(R.id.tv_bus_name);
                holder.tv_bus_price = (TextView) convertView.findViewById(R.id.tv_bus_price);
                holder.fl_bus_layout1 = (ViewGroup) convertView.findViewById(R.id.fl_bus_layout1);
                holder.tv_bus_qizhong1 = (TextView) convertView.findViewById(R.id.tv_bus_qizhong1);
                holder.tv_bus_start_time1 = (TextView) convertView.findViewById(R.id.tv_bus_start_time1);
                holder.tv_bus_end_time1 = (TextView) convertView.findViewById(R.id.tv_bus_end_time1);
                holder.fl_bus_layout2 = (ViewGroup) convertView.findViewById(R.id.fl_bus_layout2);
                holder.tv_bus_qizhong2 = (TextView) convertView.findViewById(R.id.tv_bus_qizhong2);
                holder.tv_bus_start_time2 = (TextView) convertView.findViewById(R.id.tv_bus_start_time2);
                holder.tv_bus_end_time2 = (TextView) convertView.findViewById(R.id.tv_bus_end_time2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_bus_name.setText(busline.name);

            // Each block's visibility is set on every bind because a recycled row may still carry
            // the visibility of the item it showed before.
            if (busline.busLine1 != null) {
                // The fare line is taken from busLine1 only, as 全程票价 followed by totalprice and 元.
                holder.tv_bus_price.setText("全程票价" + busline.busLine1.totalprice + "元");
                holder.tv_bus_qizhong1.setText(busline.busLine1.startname + " - " + busline.busLine1.endname);
                holder.tv_bus_start_time1.setText(checkBusTimeValid(busline.busLine1.starttime));
                holder.tv_bus_end_time1.setText(checkBusTimeValid(busline.busLine1.endtime));
                holder.fl_bus_layout1.setVisibility(View.VISIBLE);
            } else {

                holder.fl_bus_layout1.setVisibility(View.GONE);
            }

            if (busline.busLine2 != null) {

                holder.tv_bus_qizhong2.setText(busline.busLine2.startname + " - " + busline.busLine2.endname);
                holder.tv_bus_start_time2.setText(checkBusTimeValid(busline.busLine2.starttime));
                holder.tv_bus_end_time2.setText(checkBusTimeValid(busline.busLine2.endtime));
                holder.fl_bus_layout2.setVisibility(View.VISIBLE);
            } else {
                holder.fl_bus_layout2.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind so a recycled row opens the line it now shows;
            // each captures the final busline of this position.
            holder.fl_bus_layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PoiInfoBaseViewHolder.BuslineParam buslineParam1;
                    PoiInfoBaseViewHolder.BuslineParam buslineParam2;
                    // Both entries of the group are sent whichever block was tapped, with cityCode
                    // fixed at 0. A missing entry stays null, and Gson serializes a null object as
                    // the text null.
                    if (busline.busLine1 != null) {
                        buslineParam1 = new PoiInfoBaseViewHolder.BuslineParam();
                        buslineParam1.pid = busline.busLine1.id;
                        buslineParam1.cityCode = 0;
                    } else {
                        buslineParam1 = null;
                    }

                    if (busline.busLine2 != null) {
                        buslineParam2 = new PoiInfoBaseViewHolder.BuslineParam();
                        buslineParam2.pid = busline.busLine2.id;
                        buslineParam2.cityCode = 0;
                    } else {
                        buslineParam2 = null;
                    }
                    String param1 = new Gson().toJson(buslineParam1);
                    String param2 = new Gson().toJson(buslineParam2);
                    IOUtils.log("BuslineViewItem  ", " click");
                    BusLineDetailFragment.jump(null, param1, param2);
                }
            });
            // Builds the same two parameters as the first block's listener; only the log text
            // differs.
            holder.fl_bus_layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PoiInfoBaseViewHolder.BuslineParam buslineParam1;
                    PoiInfoBaseViewHolder.BuslineParam buslineParam2;
                    if (busline.busLine1 != null) {
                        buslineParam1 = new PoiInfoBaseViewHolder.BuslineParam();
                        buslineParam1.pid = busline.busLine1.id;
                        buslineParam1.cityCode = 0;
                    } else {
                        buslineParam1 = null;
                    }
                    if (busline.busLine2 != null) {
                        buslineParam2 = new PoiInfoBaseViewHolder.BuslineParam();
                        buslineParam2.pid = busline.busLine2.id;
                        buslineParam2.cityCode = 0;
                    } else {
                        buslineParam2 = null;
                    }
                    String param1 = new Gson().toJson(buslineParam1);
                    String param2 = new Gson().toJson(buslineParam2);
                    IOUtils.log("BuslineViewItem  ", " click22");
                    BusLineDetailFragment.jump(null, param1, param2);
                }
            });

            return convertView;
        }

        /**
         * Caches the row's child views; the fields ending in 1 belong to the busLine1 block and
         * those ending in 2 to the busLine2 block.
         */
        public class ViewHolder {
            TextView tv_bus_name;
            TextView tv_bus_price;
            ViewGroup fl_bus_layout1;
            TextView tv_bus_qizhong1;
            TextView tv_bus_start_time1;
            TextView tv_bus_end_time1;
            ViewGroup fl_bus_layout2;
            TextView tv_bus_qizhong2;
            TextView tv_bus_start_time2;
            TextView tv_bus_end_time2;
        }
    }


    /**
     * One list row: the shared name plus up to two entries carrying that name; busLine2 is null
     * when the name occurs once.
     */
    public static class BusLineDetail {
        public String name;
        public String price;
        public DefaultListBean.Poi.BusLine busLine1;
        public DefaultListBean.Poi.BusLine busLine2;
    }
}
