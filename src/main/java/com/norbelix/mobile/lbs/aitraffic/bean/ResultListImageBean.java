package com.norbelix.mobile.lbs.aitraffic.bean;

import java.util.List;

/**
 * The images handed to the image viewer: their count and one item each.
 */
public class ResultListImageBean {
    private int count;
    private List<ResultListItem> data;

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(List<ResultListItem> data) {
        this.data = data;
    }

    public class ResultListItem {
        private String id;
        private String title;
        private String img_url;

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }
    }
}
