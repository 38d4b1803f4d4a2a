/*
 * Fills a scroll view with one row per bus station on a line and opens a map page for the tapped
 * station. setBusLine replaces any earlier list and pairs each station's name row with a dot. Each
 * row's id is its position plus one and its tag is the line. The main search result is used to
 * label the first station whose name appears in a top result as the nearest one. onClick turns the
 * row id back into a station index and passes the line, as Gson JSON, to BusLineMapFragment with
 * that index.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchResultList;
import com.norbelix.mobile.lbs.aitraffic.fragment.BusLineMapFragment;
import com.norbelix.mobile.lbs.aitraffic.view.NavigateDetailLayout;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.manager.SearchManager;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.util.List;

/**
 * @desc 公交线路站点详情视图，用于展示公交线路的各个站点
 */
public class BusLineDetailViewController extends ViewController<ScrollView> implements View.OnClickListener {
    NavigateDetailLayout navigateDetailLayout = null;
	String          	 Tag                  = "BusLineDetailViewController";

	@SuppressLint("NewApi")
	public void setBusLine(final SearchResult.Busline busLine) {
        // The old layout is removed first, so repeated calls do not stack lists in the scroll
        // view.
        if(null != navigateDetailLayout) {
            mainView.removeView(navigateDetailLayout);
        }
        navigateDetailLayout = new NavigateDetailLayout(mainView.getContext());

        // Copy of the current search results, used only for the nearest-station check. It stays
        // empty when there is no result or the result count is zero.
        SearchResultList currentPoiList = new SearchResultList();
        SearchResult mainResult = SearchManager.getInstance().getCurrentResult();
        if(null != mainResult && mainResult.getTotalPoiCount() > 0) {
            //保存主搜索结果
            currentPoiList.addAll(mainResult.getList());
        }

        List<SearchResult.BusStation> stations = busLine.buslineStation;
        boolean isNearMe = false;
        try {
            for(int i = 0; i < stations.size(); i++) {
                SearchResult.BusStation station = stations.get(i);
                TextView tv = new TextView(mainView.getContext());
                // Ids start at 1, so onClick subtracts 1 to get the station index. These small
                // values stay below the resource-id range that onClick tests.
                tv.setId(i + 1);

                tv.setTextColor(0xFF333333);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setOnClickListener(this);
                tv.setText(station.name);
                tv.setTag(busLine);
                tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50.0F)));
                TextView dot = new TextView(mainView.getContext());
                dot.setText("");
                dot.setBackground(mainView.getContext().getResources().getDrawable(R.drawable.ic_bus_tujing));
                dot.setTextColor(0xFF999999);
                dot.setGravity(Gravity.CENTER);
                // Multi-character station numbers get smaller dot text: "12" gets 10 dp and "5"
                // gets 12 dp.
                dot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (station.station_no.length() > 1) ? 10 : 12);
                //根据公交站名判断是否是（离我最近）站点，判断搜索结果的前三个站点
                if(currentPoiList != null && currentPoiList.size() >= 2) {
                    if(null != currentPoiList.get(0) && ((SearchResult.PoiInfo)currentPoiList.get(0)).name.contains(station.name)) {
                        // isNearMe stays true after the first match, so at most one station gets
                        // the label and the near_me icon: the earliest matching one in line order.
                        if(isNearMe == false) {
                            setTVColor(station.name + "(离我最近)", "(", ")", mainView.getContext().getResources().getColor(R.color.default_map_color), tv);
                            dot.setText("");
                            dot.setBackground(mainView.getContext().getResources().getDrawable(R.drawable.near_me));
                        }
                        isNearMe = true;
                    } else if(null != currentPoiList.get(1) && ((SearchResult.PoiInfo)currentPoiList.get(1)).name.contains(station.name)) {
                        if(isNearMe == false) {
                            setTVColor(station.name + "(离我最近)", "(", ")", mainView.getContext().getResources().getColor(R.color.default_map_color), tv);
                            dot.setText("");
                            dot.setBackground(mainView.getContext().getResources().getDrawable(R.drawable.near_me));
                        }
                        isNearMe = true;
                    } else if(currentPoiList.size() > 2 && null != currentPoiList.get(2) && ((SearchResult.PoiInfo)currentPoiList.get(2)).name.contains(station.name)) {
                        if(isNearMe == false) {
                            setTVColor(station.name + "(离我最近)", "(", ")", mainView.getContext().getResources().getColor(R.color.default_map_color), tv);
                            dot.setText("");
                            dot.setBackground(mainView.getContext().getResources().getDrawable(R.drawable.near_me));
                        }
                        isNearMe = true;
                    }
                }

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.toPixel(18.0F), DisplayUtils.toPixel(18.0F));
                lp.gravity = Gravity.CENTER;
                dot.setLayoutParams(lp);
                navigateDetailLayout.addItem(dot, tv);
                navigateDetailLayout.setWillNotDraw(false);
            }
        } catch (Exception e) {
            // An exception is logged and ends the loop, keeping the rows built so far. The layout
            // is still added below.
            IOUtils.log(Tag, e.getMessage());
        }
        mainView.addView(navigateDetailLayout);
        // Scrolls back to the top for the new line.
        mainView.scrollTo(0, 0);
    }

    /*
     * 设置文字指定部分的颜色
     */
    private void setTVColor(String allText,  String spStartText, String spEndText, int color, TextView tv) {
        // Colors from the first opening bracket through the first closing one. For "西站(离我最近)",
        // start is 2 and end is 8, which covers the bracketed part.
        int start = allText.indexOf(spStartText);
        int end = allText.indexOf(spEndText) + 1;
        SpannableStringBuilder style=new SpannableStringBuilder(allText);
        style.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(style);
    }

    @SuppressLint("ResourceType")
	@Override
    public void onClick(View v) {
        int vid = v.getId();
        // 只处理站点条目（自定义的小id），忽略资源id
        if(vid < 0x7F000000) {
            IOUtils.log(Tag, "onClick  + " + v.getId());
            SearchResult.Busline busLine = (SearchResult.Busline)v.getTag();
            onBusLineDetailItemClicked(busLine, vid - 1);
        }
    }

    private void onBusLineDetailItemClicked(SearchResult.Busline busLine, int i) {
        // The whole line is serialized so the map page gets every station; i is the station's
        // zero-based position.
        String strJson = new Gson().toJson(busLine, new TypeToken<SearchResult.Busline>(){}.getType());
        IOUtils.log(Tag, "onBusLineDetailItemClicked  + " + i);
        BusLineMapFragment.jump(mHostFragment, "BaseFragment", strJson, i);
    }

	@Override
	protected void onBeginLayout() {
	}
	@Override
	protected void onEndLayout() {
	}
}
