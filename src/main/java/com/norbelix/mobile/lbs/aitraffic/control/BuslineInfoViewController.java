/*
 * Shows a bus line's name, start and end stops, first and last bus times, fare and station count.
 * setBusline must be called before layout, because onBeginLayout reads every field from that line
 * without a null check. Times go through checkBusTimeValid, and a time or fare that fails its
 * check hides its view.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.List;

/**
 * @desc 公交线路信息实现视图，用于展示公交线路信息
 */
public class BuslineInfoViewController extends ViewController<RelativeLayout> {
	/**
	 * @desc 校验时间并格式化
	 * @param time
	 * @return  格式为03:04的时间，无效时返回null
	 */
    private String checkBusTimeValid(String time) {
        if(TextUtils.isEmpty(time)) {
            return null;
        }
        // Colons are removed before the check. "05:30" becomes "0530" and returns "05:30". "5:30"
        // becomes "530", fails the length-4 test and returns null. "24:00" is accepted because
        // 2400 is within range.
        String tmpTime = time.replaceAll("\\:", "");
        if(TextUtils.isDigitsOnly(tmpTime) == true && tmpTime.length() == 4 
        	&& Integer.valueOf(tmpTime) <= 2400 && Integer.valueOf(tmpTime) >= 0) {
            return tmpTime.substring(0, 2) + ":" + tmpTime.substring(2, 4);
        }
        return null;
    }
    
    private SearchResult.Busline busline;
    public SearchResult.Busline getBusline() {
		return busline;
	}

	public void setBusline(SearchResult.Busline busline) {
		this.busline = busline;
	}

	@Override
    protected void onBeginLayout() {
    	//公交名称
        TextView tvBusNum = (TextView) mainView.findViewById(R.id.tv_busline_name);
        if (null != tvBusNum) {
        	tvBusNum.setText(this.getBusline().name);
        }
        
        //公交路线（起点到终点）
    	TextView close = (TextView) mainView.findViewById(R.id.tv_busline_qizhong);
        close.setText(String.format("%s - %s", this.getBusline().startname, this.getBusline().endname));
        
        //始发时间
        TextView startTime = (TextView) mainView.findViewById(R.id.tv_bus_start_time);
        String starttime = checkBusTimeValid(this.getBusline().starttime);
        // An invalid time hides both the time view and its padding view, leaving no gap.
        if(TextUtils.isEmpty(starttime)) {
        	startTime.setVisibility(View.GONE);
        	mainView.findViewById(R.id.tv_bus_start_time_padding).setVisibility(View.GONE);
        } else {
        	startTime.setVisibility(View.VISIBLE);
        	startTime.setText(starttime);
        }
        
        //末班时间
        TextView endTime = (TextView) mainView.findViewById(R.id.tv_bus_end_time);
        String endtime = checkBusTimeValid(this.getBusline().endtime);
        if(TextUtils.isEmpty(endtime)) {
        	endTime.setVisibility(View.GONE);
        	mainView.findViewById(R.id.tv_bus_end_time_padding).setVisibility(View.GONE);
        } else {
        	endTime.setVisibility(View.VISIBLE);
        	endTime.setText(endtime);
        }
        
        //票价
        TextView priceView = (TextView) mainView.findViewById(R.id.tv_price);
        String totalprice = this.getBusline().totalprice;
        // An empty value, "nan" in any case, "0.0" and "0" all count as no fare. INVISIBLE keeps
        // the view's space, unlike the GONE used for the times. A fare of "2" is shown as "2元".
        if(TextUtils.isEmpty(totalprice) || totalprice.equalsIgnoreCase("nan") || totalprice.equals("0.0") || totalprice.equals("0")) {
        	priceView.setVisibility(View.INVISIBLE);
        } else {
        	priceView.setVisibility(View.VISIBLE);
        	totalprice += "元";
        }
        priceView.setText(totalprice);
        
        //站点数
        TextView tvStationNum = (TextView) mainView.findViewById(R.id.tv_station_count);
        // The station list is read even when the count view is missing. A line with 3 stations
        // shows 共3站.
        List<SearchResult.BusStation> stations = this.getBusline().buslineStation;
        if (null != tvStationNum) {
        	tvStationNum.setText(String.format("共%s站", stations.size()));
        }
    }

    @Override
    protected void onEndLayout() {
    }
}
