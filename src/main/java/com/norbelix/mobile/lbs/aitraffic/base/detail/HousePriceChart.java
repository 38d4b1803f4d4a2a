/*
 * Shows a series of monthly house prices as a header line and a two-line chart. The constructor
 * stores the list. getViewExtras returns a chart binding and a title binding, and each one
 * rebuilds its view from housePrices when updated. The title reads the last entry, so the list
 * must hold at least one price. Each entry supplies one x position with two y values: the local
 * price and the surrounding-area price.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class HousePriceChart extends AbstactListViewItem {

    /**
     * Ordered oldest to newest as far as the code is concerned: index i is the chart's x position,
     * and the last element is shown in the title.
     */
    ArrayList<HousePriceParser.HousePrice> housePrices;

    public HousePriceChart(ArrayList<HousePriceParser.HousePrice> housePrices, Context context) {
        super(context);
        setViewParams();
        this.housePrices = housePrices;
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_module_house_price_chart;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();
        addHousePriceChart(viewExtras);
        addHousePriceTitle(viewExtras);
        return viewExtras;
    }

    private void addHousePriceTitle(List<ViewExtra> viewExtras) {

        ViewExtra title = new ViewExtra() {
            @Override
            public void update(View view) {
                // The last entry is taken as the current price; an empty list throws
                // IndexOutOfBoundsException here.
                HousePriceParser.HousePrice currentOne = housePrices.get(housePrices.size() - 1);
                String propertyTypeStr = view.getContext().getString(R.string.detail_house_price);
                String priceStr = String.valueOf(currentOne.local_price);
                String content = String.format("%s%s", priceStr, propertyTypeStr);
                SpannableString spannableString = new SpannableString(content);
                // Only the leading price digits are coloured. With local_price 52000, priceStr is
                // "52000" and the span covers characters 0 to 5.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e62e2e")), 0, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) view).setText(spannableString);
            }
        }.setResId(R.id.house_price).setVisible(true);
        viewExtras.add(title);

    }

    private void addHousePriceChart(List<ViewExtra> viewExtras) {
        ViewExtra chart = new ViewExtra() {
            @Override
            public void update(View view) {

                final LinearLayout linearLayout = (LinearLayout) view;
                // A new LineChart is built on each update call and replaces the one in the container.
                linearLayout.removeAllViews();
                final LineChart lineChart = new LineChart(context);
                Utils.init(view.getContext());

                List<String> hoursList = new ArrayList<String>();
                List<Entry> localPriceList = new ArrayList<Entry>();
                List<Entry> aroundPriceList = new ArrayList<Entry>();

                // Each entry adds one x label and one point to each data set at x index i. Month 3
                // gives the label "3月".
                for (int i = 0; i < housePrices.size(); i++) {
                    HousePriceParser.HousePrice currentOne = housePrices.get(i);
                    Entry value1 = new Entry(currentOne.local_price, i);
                    Entry value2 = new Entry(currentOne.around_price, i);
                    hoursList.add(currentOne.month + "月");
                    localPriceList.add(value1);
                    aroundPriceList.add(value2);
                }

                // Uses an anonymous ArrayList subclass. The local set is added first and the
                // around set second, so they are data sets 0 and 1.
                LineData data = new LineData(hoursList, new ArrayList<LineDataSet>() {{
                    add(createLocalHouseData(localPriceList));
                    add(createAroundHouseData(aroundPriceList));
                }});

                lineChart.setData(data);
                lineChart.setDescription("");

                lineChart.setGridBackgroundColor(0x70ffffff);
                lineChart.setDragEnabled(false);// 是否可以拖拽
                lineChart.setScaleEnabled(false);// 是否可以缩放
                lineChart.setPinchZoom(false);

                //关闭右边的坐标轴
                lineChart.getAxisRight().setEnabled(false);

                //X坐标轴设置
                XAxis xAxis = lineChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawGridLines(false);//X轴网格线
                xAxis.setAvoidFirstLastClipping(true);
                // A skip count of 0 draws a label for every month.
                xAxis.setLabelsToSkip(0);

                //Y坐标轴设置
                YAxis yAxis = lineChart.getAxisLeft();
                yAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // Shows the axis value in units of 10000 with one decimal, followed by "万"
                        // and three spaces. 52000 becomes "5.2万   ".
                        return String.format("%.1f万   ", value / 10000 * 1f);
                    }
                });
                yAxis.setAxisLineColor(Color.GRAY);
                yAxis.setGridColor(0xFFffffff);
                // The left axis range follows the data instead of being forced down to zero.
                yAxis.setStartAtZero(false);
                yAxis.setEnabled(true);


                //加入到 LinearLayout
                LinearLayout.LayoutParams chartLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        DisplayUtils.toPixel(200f));
                // The chart fills the container's width at DisplayUtils.toPixel(200f) in height,
                // with a right margin of DisplayUtils.toPixel(20f).
                chartLayoutParams.setMargins(0, 0, DisplayUtils.toPixel(20f), 0);
                linearLayout.addView(lineChart, chartLayoutParams);

            }
        };
        chart.setResId(R.id.container_house_price_chart).setVisible(true);
        viewExtras.add(chart);
    }


    /**
     * The two data-set builders differ only in label and colour. Both use a line width of
     * DisplayUtils.toPixel(1f), circle size 6 and hollow circles.
     */
    private LineDataSet createLocalHouseData(List<Entry> entries) {
        LineDataSet lineDataSet = new LineDataSet(entries, "本小区");
        int color = Color.parseColor("#50c2c2");
        lineDataSet.setColor(color);//设置折线颜色
        lineDataSet.setCircleColor(color);
        lineDataSet.setLineWidth(DisplayUtils.toPixel(1f));//设置折线的宽度
        lineDataSet.setCircleSize(6f);//设置填充点直径的一半（X、Y点）
        lineDataSet.setDrawCircleHole(true);
        return lineDataSet;
    }

    private LineDataSet createAroundHouseData(List<Entry> entries) {
        LineDataSet lineDataSet = new LineDataSet(entries, "周边");
        int color = Color.parseColor("#36A2EB");
        lineDataSet.setColor(color);//设置折线颜色
        lineDataSet.setCircleColor(color);
        lineDataSet.setLineWidth(DisplayUtils.toPixel(1f));//设置折线的宽度
        lineDataSet.setCircleSize(6f);//设置填充点直径的一半（X、Y点）
        lineDataSet.setDrawCircleHole(true);
        return lineDataSet;
    }

}
