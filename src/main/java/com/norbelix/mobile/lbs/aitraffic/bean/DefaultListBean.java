package com.norbelix.mobile.lbs.aitraffic.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gson bean of the POI JSON the detail service (restapi api/simple) answers with, and that
 * MapUtil.buildDefaultPoi builds from a search result. Field names are the JSON keys.
 */
public class DefaultListBean {

    public static class Poi extends AbstractDataItem {
        public String pguid;
        public String name;
        public String x;
        public String y;
        public String cat_new_name;
        public Ext ext;
        /** 1 to 3: the shop is closed for a while; -1 when unknown. */
        public int suspend = -1;
        /** Grouped child POIs: parking lots, exits, ... */
        public List<ChildrenInfo> typeChildren;
        /** Shops of a mall, by classification. */
        public List<ClassifyDetail> poi_spider_children;
        /** Index of this POI in parkingItems when it is a parked position, else -1. */
        public int parkingIndex = -1;
        public List<FavoritesItem> parkingItems;
        public FavoritesItem.QParkPlace result;

        private String address;
        private String city;
        private String type;
        private String category;
        private String categoryType;
        private String cat_new;
        private String distance;
        private String groupon;
        private String promotion;
        private List<String> tels;
        private List<BusLine> busline;
        private Detail detail;
        private Map<String, String> paramMap;

        public String getPguid() {
            return pguid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getX() {
            return x;
        }

        public void setX(String x) {
            this.x = x;
        }

        public String getY() {
            return y;
        }

        public void setY(String y) {
            this.y = y;
        }

        public Ext getExt() {
            return ext;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getCity() {
            return city;
        }

        public String getType() {
            return type;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getCategoryType() {
            return categoryType;
        }

        public String getCat_new() {
            return cat_new;
        }

        public String getDistance() {
            return distance;
        }

        public String getGroupon() {
            return groupon;
        }

        public String getPromotion() {
            return promotion;
        }

        public List<String> getTels() {
            return tels;
        }

        public List<BusLine> getBusline() {
            return busline;
        }

        public void setBusline(List<BusLine> busline) {
            this.busline = busline;
        }

        public Detail getDetail() {
            return detail;
        }

        /** The parameters the detail page was opened with (nm: the film to select). */
        public Map<String, String> getParamMap() {
            return paramMap;
        }

        public boolean isFoodCat() {
            return "catering".equals(category);
        }

        @Override
        public String toString() {
            return "Poi{pguid=" + pguid + ", name=" + name + ", category=" + category + ", x=" + x + ", y=" + y + "}";
        }

        public static class Detail extends AbstractDataItem {
            public String review_url;
            public int review_count;
            public List<ReviewTags> review_tags;
            public String recommend_dish_murl;
            /** Second-hand housing prices of a residential POI. */
            public ESF esf;
            // Residential estate facts
            public String build_year;
            public String property;
            public String plot_ratio;
            public String building_type;
            public String building_count;
            public String room_count;
            public String park_count;
            public String estate_corp;
            public String estate_corp_phone;
            public String estate_corp_addr;
            public String estate_fee;
            public String stroffice_name;
            public String stroffice_phone;
            public String stroffice_addr;
            public String police_name;
            public String police_phone;
            public String police_addr;
            public List<SchoolInfo> schools;

            private String id;
            private String photo_url;
            private String avg_rating;
            private String avg_price;
            private String level;
            private String hotel_star;
            private String hours;
            private String business_time;
            private String ticket_info;
            private String shop_inform;
            private String book_url;
            private String guide_url;
            private String ordering_murl;
            private String hospital_register_url;
            private String review_murl;
            private int has_wifi;
            private int has_park;
            private int has_private_rooms;
            private int has_credit_card;
            private int has_nowait;
            private int can_ordering;
            private int rooms_can_book;
            private GasPrice gasprice;
            private Brand brand;
            private Source source;
            private List<String> bus_info;
            private List<String> highlight_list;
            private List<Dish> dishes;
            private List<Ticket> tickets;
            private List<CardOffer> card_offers;
            private List<MapActivity> map_activity;
            private List<Review> reviews;
            private List<HotDetailMovies> movies;
            private Promotion promotion;
            private List<PromotionBean.Poi.Detail.Coupons> coupons;

            public String getId() {
                return id;
            }

            public String getPhoto_url() {
                return photo_url;
            }

            public String getAvgRating() {
                return avg_rating;
            }

            public void setAvgRating(String avgRating) {
                this.avg_rating = avgRating;
            }

            public String getAvgPrice() {
                return avg_price;
            }

            public void setAvgPrice(String avgPrice) {
                this.avg_price = avgPrice;
            }

            public String getLevel() {
                return level;
            }

            public void setLevel(String level) {
                this.level = level;
            }

            public String getHotel_star() {
                return hotel_star;
            }

            public String getHours() {
                return hours;
            }

            public String getBusiness_time() {
                return business_time;
            }

            public String getTicket_info() {
                return ticket_info;
            }

            /** The text the TextInfoView of a business-time, ticket or highlight module shows. */
            public String getShopInform() {
                return shop_inform;
            }

            public void setShopInform(String shopInform) {
                this.shop_inform = shopInform;
            }

            public String getBook_url() {
                return book_url;
            }

            public String getGuide_url() {
                return guide_url;
            }

            public String getOrdering_murl() {
                return ordering_murl;
            }

            public String getHospital_register_url() {
                return hospital_register_url;
            }

            public String getReview_murl() {
                return review_murl;
            }

            public String getReview_url() {
                return review_url;
            }

            public int getHas_wifi() {
                return has_wifi;
            }

            public boolean hasWifis() {
                return has_wifi == 1;
            }

            public int getHas_park() {
                return has_park;
            }

            public int getHas_private_rooms() {
                return has_private_rooms;
            }

            public int getHas_credit_card() {
                return has_credit_card;
            }

            public int getHas_nowait() {
                return has_nowait;
            }

            public int getCanOrdering() {
                return can_ordering;
            }

            public int getRooms_can_book() {
                return rooms_can_book;
            }

            public GasPrice getGasprice() {
                return gasprice;
            }

            public Brand getBrand() {
                return brand;
            }

            public Source getSource() {
                return source;
            }

            public List<String> getBus_info() {
                return bus_info;
            }

            public List<String> getHighlight_list() {
                return highlight_list;
            }

            public List<Dish> getDishes() {
                return dishes;
            }

            public List<Ticket> getTickets() {
                return tickets;
            }

            public List<CardOffer> getCard_offers() {
                return card_offers;
            }

            public List<MapActivity> getMap_activity() {
                return map_activity;
            }

            public List<Review> getReviews() {
                return reviews;
            }

            public List<HotDetailMovies> getMovies() {
                return movies;
            }

            public void setMovies(List<HotDetailMovies> movies) {
                this.movies = movies;
            }

            public Promotion getPromotion() {
                return promotion;
            }

            public List<PromotionBean.Poi.Detail.Coupons> getCoupons() {
                return coupons;
            }

            /** Fuel prices of a gas station, in yuan a litre; empty when unknown. */
            public static class GasPrice {
                private String gas_price_92;
                private String gas_price_95;
                private String gas_price_0;

                public String getGas_price_92() {
                    return gas_price_92;
                }

                public String getGas_price_95() {
                    return gas_price_95;
                }

                public String getGas_price_0() {
                    return gas_price_0;
                }
            }

            public static class Brand {
                private String name;

                public String getName() {
                    return name;
                }
            }

            /** Partner sources of a POI: hourly rooms and the no-wait queue. */
            public static class Source {
                private SourceItem youjianfang;
                private SourceItem meiwei_nowait;

                public SourceItem getYoujianfang() {
                    return youjianfang;
                }

                public SourceItem getMeiwei_nowait() {
                    return meiwei_nowait;
                }
            }

            public static class SourceItem {
                private String id;
                private String price;

                public String getId() {
                    return id;
                }

                public String getPrice() {
                    return price;
                }
            }

            /** A talent (type "talent") or public notice (type "inform") of the POI. */
            public static class MapActivity extends AbstractDataItem {
                private String type;
                private String title;
                private String brief;
                private String img;
                private String url;

                public String getType() {
                    return type;
                }

                public String getTitle() {
                    return title;
                }

                public String getBrief() {
                    return brief;
                }

                public String getImg() {
                    return img;
                }

                public String getUrl() {
                    return url;
                }
            }

            public static class Review extends AbstractDataItem {
                private String content;
                private float rate;
                private String time;
                private String user;
                private List<String> imgs;

                public String getContent() {
                    return content;
                }

                public float getRate() {
                    return rate;
                }

                public String getTime() {
                    return time;
                }

                public String getUser() {
                    return user;
                }

                public List<String> getImgs() {
                    return imgs;
                }
            }

            public static class ReviewTags {
                public String tag;
                public int count;
            }

            public static class Dish extends AbstractDataItem {
                private String name;
                private String img_url;
                private String url;
                private String m_url;

                public String getName() {
                    return name;
                }

                public String getImg_url() {
                    return img_url;
                }

                public String getUrl() {
                    return url;
                }

                public String getM_url() {
                    return m_url;
                }
            }

            public static class Ticket extends AbstractDataItem {
                private String name;
                private String price;
                private String murl;
                private String murl_q;

                public String getName() {
                    return name;
                }

                public String getPrice() {
                    return price;
                }

                public String getMurl() {
                    return murl;
                }

                public String getMurl_q() {
                    return murl_q;
                }
            }

            /** A bank card offer of the shop. */
            public static class CardOffer extends AbstractDataItem {
                public String starttime;
                public String endtime;
                private String datasite;
                private String detail;

                public String getDatasite() {
                    return datasite;
                }

                public String getDetail() {
                    return detail;
                }
            }

            /** The films of a cinema, one group a day. */
            public static class HotDetailMovies extends AbstractDataItem {
                private int online_seat;
                private List<DetailMoviesItems> items;

                public int getOnline_seat() {
                    return online_seat;
                }

                public List<DetailMoviesItems> getItems() {
                    return items;
                }

                public static class DetailMoviesItems {
                    private String nm;
                    private String img;
                    private float sc;
                    private String rt;
                    private int dur;
                    private List<DetailMoviesItemsTimeLine> timeline;

                    public String getNm() {
                        return nm;
                    }

                    public String getImg() {
                        return img;
                    }

                    public float getSc() {
                        return sc;
                    }

                    public String getRt() {
                        return rt;
                    }

                    public int getDur() {
                        return dur;
                    }

                    public List<DetailMoviesItemsTimeLine> getTimeline() {
                        return timeline;
                    }

                    public static class DetailMoviesItemsTimeLine {
                        private String label;
                        private String dt;
                        private int reservedMin;
                        private List<DetailMoviesItemsTimeLineShows> shows;

                        public String getLabel() {
                            return label;
                        }

                        public String getDt() {
                            return dt;
                        }

                        public int getReservedMin() {
                            return reservedMin;
                        }

                        public List<DetailMoviesItemsTimeLineShows> getShows() {
                            return shows;
                        }

                        public static class DetailMoviesItemsTimeLineShows {
                            private String start_time;
                            private String ver;
                            private int price;
                            private int online_seat;
                            private int isonline;
                            private String url;

                            public String getStart_time() {
                                return start_time;
                            }

                            public String getVer() {
                                return ver;
                            }

                            public int getPrice() {
                                return price;
                            }

                            public int getOnline_seat() {
                                return online_seat;
                            }

                            public int getIsonline() {
                                return isonline;
                            }

                            public String getUrl() {
                                return url;
                            }
                        }
                    }
                }
            }

            public static class Promotion extends AbstractDataItem {
                private List<Poster> posters;
                private List<PromotionImg> imgs;
                /** Filled by MarketPromotion from the images still running. */
                private List<String> imgNames;

                public List<Poster> getPosters() {
                    return posters;
                }

                public List<PromotionImg> getImgs() {
                    return imgs;
                }

                public List<String> getImgNames() {
                    return imgNames;
                }

                public void setImgNames(List<String> imgNames) {
                    this.imgNames = imgNames;
                }

                public static class Poster extends AbstractDataItem {
                    private String title;
                    private String start_date;
                    private String end_date;
                    private String src;

                    public String getTitle() {
                        return title;
                    }

                    public String getStart_date() {
                        return start_date;
                    }

                    public String getEnd_date() {
                        return end_date;
                    }

                    public String getSrc() {
                        return src;
                    }
                }

                public static class PromotionImg {
                    private List<String> img;
                    private String end_time;

                    public List<String> getImg() {
                        return img;
                    }

                    public String getEnd_time() {
                        return end_time;
                    }
                }
            }
        }

        public static class Ext {
            private int suspicious = -1;
            private String buildid;
            private String bid;
            private String indoor_x;
            private String indoor_y;
            private String indoor_floor;

            public int getSuspicious() {
                return suspicious;
            }

            public void setSuspicious(int suspicious) {
                this.suspicious = suspicious;
            }

            public String getBuildid() {
                return buildid;
            }

            public String getBid() {
                return bid;
            }

            public String getIndoor_x() {
                return indoor_x;
            }

            public String getIndoor_y() {
                return indoor_y;
            }

            public String getIndoor_floor() {
                return indoor_floor;
            }
        }

        public static class BusLine extends AbstractDataItem {
            public String id;
            public String name;
            public String startname;
            public String endname;
            public String starttime;
            public String endtime;
            public String totalprice;
        }

        /** One shop of a mall. */
        public static class ClassifyItem extends AbstractDataItem {
            public String id;
            public String name;
            public String photo_url;
            public float avg_rating;
            public int avg_price;
            public int has_deal;
            public String floor;
            public List<String> tags = new ArrayList<String>();
        }

        /** The shops of a mall under one classification key. */
        public static class ClassifyDetail extends AbstractDataItem {
            public String key;
            public List<ClassifyItem> poi;
        }

        public static class Children extends AbstractDataItem {
            public String pguid;
            public String name;
            public String address;
            public double x;
            public double y;
        }

        /** A named group of child POIs (parking lots, exits). */
        public static class ChildrenInfo extends AbstractDataItem {
            public String name;
            public List<Children> children;
        }
    }

    public static class SchoolInfo {
        public String name;
        public String counterpart_building;
    }

    /** Second-hand housing: rows of [month, price here, price around]. */
    public static class ESF {
        public ArrayList<ArrayList<Integer>> prices;
    }
}
