package com.norbelix.mobile.lbs.aitraffic.bean;

import java.util.List;

/**
 * Gson bean of the nearby-search categories (res/raw/sort_default.json): the hot entries of the
 * grid (sort_header) and the category rows below it (sort_cates), each with its entries.
 */
public class SortBean {
    private List<SortHeadType> sort_header;
    private List<SortCatesType> sort_cates;

    public List<SortHeadType> getSort_header() {
        return sort_header;
    }

    public List<SortCatesType> getSort_cates() {
        return sort_cates;
    }

    /**
     * One entry: dest_url carries the search keyword (and hotel_style) as query parameters; a
     * nonzero shenbian_native opens it as a page instead of a native search.
     */
    public static class DetailType {
        private String id;
        private String title;
        private String dest_url;
        private int shenbian_native;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDest_url() {
            return dest_url;
        }

        public int getShenbian_native() {
            return shenbian_native;
        }
    }

    /** A hot entry of the grid, with its image by URL or by drawable name; radius 0: default. */
    public static class SortHeadType extends DetailType {
        private String img_name;
        private String img_url;
        private int radius;

        public String getImg_name() {
            return img_name;
        }

        public String getImg_url() {
            return img_url;
        }

        public int getRadius() {
            return radius;
        }
    }

    /** A category row: its title (type), colour, icon name, search radius and entries. */
    public static class SortCatesType {
        private String type;
        private String color;
        private String img_name;
        private int radius;
        private List<DetailType> detail;

        public String getType() {
            return type;
        }

        public String getColor() {
            return color;
        }

        public String getImg_name() {
            return img_name;
        }

        public int getRadius() {
            return radius;
        }

        public List<DetailType> getDetail() {
            return detail;
        }
    }
}
