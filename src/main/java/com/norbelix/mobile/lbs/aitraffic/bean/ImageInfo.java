package com.norbelix.mobile.lbs.aitraffic.bean;

/**
 * One image for the preview: its large URL and the place and size of the view it opens from.
 */
public class ImageInfo {
    public String bigImageUrl;
    public int imageViewWidth;
    public int imageViewHeight;
    public int imageViewX;
    public int imageViewY;
}
