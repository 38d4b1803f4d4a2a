/*
 * Holds a list of media entries, each with image URLs, a base query, hour-windowed alternative
 * queries and a list of record names. loadImage hands every non-empty URL of every entry to a
 * Volley ImageLoader, and each response is stored in that entry's own URL-to-Bitmap map. The
 * bitmap getters read that map, so they return null until a fetch has succeeded. getIntentQuery
 * builds the query to use now, either from an hour window or from the base query plus a record
 * name, and keeps the record choice in SettingManager between calls.
 */
package com.norbelix.mobile.lbs.aitraffic.media;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MediaIntentConf
{
    /**
     * getMediaItem returns this list itself, not a copy, and setMediaItem swaps the reference, so
     * callers share the list that findMediaItem and loadImage walk.
     */
    private List<MediaItem> mediaItem = new ArrayList<MediaItem>();


    public synchronized List<MediaItem> getMediaItem()
    {
        return mediaItem;
    }


    public synchronized void setMediaItem(List<MediaItem> mediaItem)
    {
        this.mediaItem = mediaItem;
    }


    /**
     * Scans in list order and returns the first entry whose idx equals the argument (the int is
     * widened to long for the comparison); returns null for an empty list or no match.
     */
    public synchronized MediaItem findMediaItem(int idx)
    {
        for (MediaItem item : this.mediaItem) {
            if (item.getIdx() == idx) {
                return item;
            }
        }
        return null;
    }

    /**
     * Issues up to five requests per entry (cover, two selected and two style URLs) and skips null
     * entries and empty URLs. It does not wait for any result: bitmaps arrive later through each
     * entry's listener.
     */
    public void loadImage(ImageLoader imageLoader) {
        for (int i = 0; i < mediaItem.size();i++) {
            MediaItem item = mediaItem.get(i);
            if (item != null) {
                if (!StringUtils.isEmpty(item.getCover())) {
                    imageLoader.get(item.getCover(),item.mImageListener);
                }
                if (!StringUtils.isEmpty(item.getSele_day())) {
                    imageLoader.get(item.getSele_day(),item.mImageListener);
                }

                if (!StringUtils.isEmpty(item.getSele_night())) {
                    imageLoader.get(item.getSele_night(),item.mImageListener);
                }
                if (!StringUtils.isEmpty(item.getStyle_day())) {
                    imageLoader.get(item.getStyle_day(),item.mImageListener);
                }
                if (!StringUtils.isEmpty(item.getStyle_night())) {
                    imageLoader.get(item.getStyle_night(),item.mImageListener);
                }
            }
        }

    }

    public static class MediaItem {
        /**
         * Keyed by the exact request URL, so each bitmap getter finds its image by looking up its
         * own URL field; if two fields hold the same URL they return the same bitmap.
         */
        Map<String ,Bitmap> mUrlBitMap = new HashMap<String, Bitmap>();
        /**
         * One listener serves all five URLs of an entry, so the request URL is the only thing that
         * tells the responses apart.
         */
        ImageLoader.ImageListener mImageListener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap b = response.getBitmap();
                String requestUrl = response.getRequestUrl();
                // Volley's ImageLoader can call onResponse at once with a null bitmap while the
                // request is still pending, so only real bitmaps are stored.
                if (b != null) {
                    IOUtils.log("MediaImageLoader","onResponse  : " + requestUrl);
                    mUrlBitMap.put(requestUrl,b);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed URL is only logged and gets no map entry, so its getter keeps returning
                // null.
                IOUtils.log("MediaImageLoader","onErrorResponse  : " + error.toString());
            }
        };
        private long idx = 0;
        private String text = "音乐";
        private String query = "音乐";
        /**
         * Empty image URLs mean no image: loadImage skips them and the getters return null.
         */
        private String cover = "";
        private String style_day = "";
        private String style_night = "";
        private String sele_day = "";
        private String sele_night = "";
        private int click_able = 1;

        private List<String> record = new ArrayList<String>();
        private List<QueryExtra> queryExtra = new ArrayList<>();

        public long getIdx() {
            return idx;
        }

        public void setIdx(long idx) {
            this.idx = idx;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getQuery() {
            return query;
        }

        public void setQuery(String query) {
            this.query = query;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        /**
         * Returns null when no cover URL is set or its image has not loaded yet; the other bitmap
         * getters below follow the same rule for their own URL.
         */
        public Bitmap getCoverBitmap() {
            if (StringUtils.isEmpty(cover)) {
                return null;
            }
            return mUrlBitMap.get(cover);
        }

        public String getStyle_day() {
            return style_day;
        }

        public void setStyle_day(String style_day) {
            this.style_day = style_day;
        }

        public  Bitmap getStyleDayBitmap() {
            if (StringUtils.isEmpty(style_day)) {
                return null;
            }
            return mUrlBitMap.get(style_day);
        }

        public String getStyle_night() {
            return style_night;
        }

        public void setStyle_night(String style_night) {
            this.style_night = style_night;
        }

        public Bitmap getStyleNightBitmap() {
            if (StringUtils.isEmpty(style_night)) {
                return null;
            }
            return mUrlBitMap.get(style_night);
        }

        public String getSele_day() {
            return sele_day;
        }

        public void setSele_day(String sele_day) {
            this.sele_day = sele_day;
        }

        public Bitmap getSeleDayBitmap() {
            if (StringUtils.isEmpty(sele_day)) {
                return null;
            }
            return mUrlBitMap.get(sele_day);
        }

        public String getSele_night() {
            return sele_night;
        }

        public void setSele_night(String sele_night) {
            this.sele_night = sele_night;
        }

        public Bitmap getSeleNightBitmap() {
            if (StringUtils.isEmpty(sele_night)) {
                return null;
            }
            return mUrlBitMap.get(sele_night);
        }


        public int getClick_able() {
            return click_able;
        }

        public void setClick_able(int click_able) {
            this.click_able = click_able;
        }

        public List<String> getRecord() {
            return record;
        }

        public void setRecord(List<String> record) {
            this.record = record;
        }

        public List<QueryExtra> getQueryExtra() {
            return queryExtra;
        }

        public void setQueryExtra(List<QueryExtra> queryExtra) {
            this.queryExtra = queryExtra;
        }

        /**
         * A time window with its own query; the defaults 0 to 24 cover every hour, and
         * getIntentQuery treats both bounds as inclusive.
         */
        public static class QueryExtra {
            private int hour_s = 0;
            private int hour_e = 24;
            private String query = "";
            public int getHour_s() {
                return hour_s;
            }


            public void setHour_s(int hour_s) {
                this.hour_s = hour_s;
            }


            public int getHour_e() {
                return hour_e;
            }


            public void setHour_e(int hour_e) {
                this.hour_e = hour_e;
            }


            public String getQuery() {
                return query;
            }


            public void setQuery(String query) {
                this.query = query;
            }
        }


        /**
         * The first branch that applies decides the result: a matching hour window, then the
         * record list, then the plain base query.
         */
        public String getIntentQuery() {

            // Windows are checked in list order and the first match wins; for example, with
            // windows 6–10 and 10–14, at hour 10 the first window's query is returned.
            if (queryExtra.size() > 0) {
                int currentTime = MapUtil.getHour();
                for (QueryExtra extra : queryExtra) {
                    if (extra.hour_s <= currentTime  && currentTime <= extra.hour_e) {
                        return extra.query;
                    }
                }

            }
            if (record.size() > 0) {
                String lastname = SettingManager.getInstance().getString("KEY_LAST_XIAOSHUO_NAME", "");
                boolean playThreeMins = SettingManager.getInstance().getBoolean("KEY_LAST_XIAOSHUO_PLAYTHREEMINS", false);
                boolean playOneMin = SettingManager.getInstance().getBoolean("KEY_LAST_XIAOSHUO_PALYONEMIN", false);
                IOUtils.log("MediaManager","lastname "  + lastname + "  three   " + playThreeMins + " one  " + playOneMin);
                // The condition reduces to playThreeMins && playOneMin. So it resumes only when a
                // last name is stored and both flags are true; for example, three=true and
                // one=false falls through to a random pick.
                if (!StringUtils.isEmpty(lastname) && playThreeMins && !(playThreeMins && !playOneMin)) { //两个播放标记都已置位时继续上次的内容
                    // The base query and the name are joined directly, with no separator.
                    return String.format("%s%s",query,lastname);
                } else { //否则从记录里随机选一首
                    int ran = new Random().nextInt(record.size()); //区间[0,record.size)
                    // Stores the pick and clears the three-minute flag, so the next call picks at
                    // random again unless both flags have been set true in the meantime; the
                    // one-minute flag is left as it was.
                    SettingManager.getInstance().putString("KEY_LAST_XIAOSHUO_NAME",record.get(ran));
                    SettingManager.getInstance().putBoolean("KEY_LAST_XIAOSHUO_PLAYTHREEMINS",false);
                    return query + record.get(ran);
                }
            } else {
                // With no records the base query is returned unchanged.
                return query;
            }

        }

        /**
         * Lists both query lists but leaves out the bitmap map and the listener.
         */
        @Override
        public String toString() {
            return "MediaItem{" +
                    "idx=" + idx +
                    ", text='" + text + '\'' +
                    ", query='" + query + '\'' +
                    ", cover='" + cover + '\'' +
                    ", style_day='" + style_day + '\'' +
                    ", style_night='" + style_night + '\'' +
                    ", sele_day='" + sele_day + '\'' +
                    ", sele_night='" + sele_night + '\'' +
                    ", click_able=" + click_able +
                    ", record=" + record +
                    ", queryExtras=" + queryExtra +
                    '}';
        }
    }
}
