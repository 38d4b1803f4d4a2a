/*
 * Turns a poi's detail.esf.prices rows into HousePrice records of month, local price and
 * surrounding price, in row order.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

import java.util.ArrayList;

public class HousePriceParser {

    public static class HousePrice {
        public int month;
        public int local_price;
        public int around_price;
    }

    public ArrayList<HousePriceParser.HousePrice> parse(DefaultListBean.Poi poi) {

        if (poi == null) return null;
        DefaultListBean.Poi.Detail detail = poi.getDetail();
        if (detail == null) return null;
        DefaultListBean.ESF esf = detail.esf;
        if (esf == null) return null;
        ArrayList<ArrayList<Integer>> tempPrice = esf.prices;
        // A missing poi, detail, esf or price table, or fewer than two rows, returns null rather
        // than an empty list.
        if (tempPrice == null || tempPrice.size() < 2) return null;
        ArrayList<HousePriceParser.HousePrice> priceList = new ArrayList<HousePriceParser.HousePrice>();
        for (ArrayList<Integer> tempList : tempPrice) {
            // Rows not of length three are skipped, so two rows of length two give an empty list.
            // The row [3, 52000, 48000] becomes month 3, local 52000 and around 48000.
            if (tempList == null || tempList.size() != 3) continue;
            HousePriceParser.HousePrice currentPrice = new HousePriceParser.HousePrice();
            currentPrice.month = tempList.get(0);
            currentPrice.local_price = tempList.get(1);
            currentPrice.around_price = tempList.get(2);
            priceList.add(currentPrice);
        }
        return priceList;
    }
}
