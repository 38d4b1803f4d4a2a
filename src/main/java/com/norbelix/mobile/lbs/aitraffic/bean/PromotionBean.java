package com.norbelix.mobile.lbs.aitraffic.bean;

/**
 * Gson bean of a POI's group-buy coupons; only the coupon entries of its detail are read.
 */
public class PromotionBean {

    public static class Poi {

        public static class Detail {

            /** One group-buy coupon: prices in yuan, discount in tenths (8 = 20% off). */
            public static class Coupons extends AbstractDataItem {
                private String name;
                private String src_name;
                private String photo_url;
                private String murl;
                private String murl_q;
                private float price;
                private float market_price;
                private float discount;

                public String getName() {
                    return name;
                }

                public String getSrc_name() {
                    return src_name;
                }

                public String getPhoto_url() {
                    return photo_url;
                }

                public String getMurl() {
                    return murl;
                }

                public String getMurl_q() {
                    return murl_q;
                }

                public float getPrice() {
                    return price;
                }

                public float getMarket_price() {
                    return market_price;
                }

                public float getDiscount() {
                    return discount;
                }
            }
        }
    }
}
