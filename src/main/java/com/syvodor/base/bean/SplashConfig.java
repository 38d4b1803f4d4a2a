/*
 * Holds a list of per-channel ad entries, each carrying version fields and a list of timed image
 * and link items. It also stores a string under the splash JSON key and a skip timestamp in the
 * app's default SharedPreferences. getData(channel) scans the in-memory list for a
 * case-insensitive channel match. The preference helpers are static and independent of any
 * instance. Instance methods lock on the object while static ones lock on the class, so the two
 * groups do not block each other.
 */
package com.syvodor.base.bean;

import android.content.Context;
import android.preference.PreferenceManager;

import com.norbelix.mobile.lbs.utils.IOUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashConfig {

    /**
     * Preference keys, both read and written through the default SharedPreferences of whatever
     * Context is passed in.
     */
    public static final String PREF_SPLASH_AD_JSON = "splash_ad_json";
    public static final String PREF_SPLASH_AD_SKIP_STAMP = "splash_ad_skip_stamp";

    private static final String Tag = "SplashConfig";
    /**
     * Starts empty rather than null, but setData can replace it with null, which getData(String)
     * guards against.
     */
    private List<AdBean> data = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so callers that mutate it change this config's contents
     * outside the lock.
     */
    public synchronized List<AdBean> getData() {
        return data;
    }

    public synchronized void setData(List<AdBean> data) {
        this.data = data;
    }

    /**
     * Linear scan that returns the first entry whose channel equals the argument ignoring case,
     * e.g. "ABC" matches an entry with ch "abc". Null entries and entries with a null ch are
     * skipped. Null comes back when the list is null or nothing matches, including when channel is
     * null, since equalsIgnoreCase(null) is false.
     */
    public synchronized AdBean getData(String channel) {
        if (data == null) {
            IOUtils.log(Tag,  "data is null");
            return null;
        }
        IOUtils.log(Tag,  "data num:" + data.size());
        for (int i = 0; i < data.size(); i++) {
            AdBean bean = data.get(i);
            if (bean != null) {
                String ch = bean.getCh();
                IOUtils.log(Tag,  "channel :" + ch);
                if (ch != null && ch.equalsIgnoreCase(channel)) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * One channel's entry; fields default to empty strings and an empty list, so a fresh bean
     * returns no nulls until a setter stores one.
     */
    public static class AdBean {
        private String ch = "";
        private String verAllow = "";
        private String verAllowNo = "";
        private List<SubBean> subdata = new ArrayList<>();

        public String getCh() {
            return ch;
        }

        public void setCh(String ch) {
            this.ch = ch;
        }

        public String getVerAllow() {
            return verAllow;
        }

        public void setVerAllow(String verAllow) {
            this.verAllow = verAllow;
        }

        public String getVerAllowNo() {
            return verAllowNo;
        }

        public void setVerAllowNo(String verAllowNo) {
            this.verAllowNo = verAllowNo;
        }

        public List<SubBean> getSubdata() {
            return subdata;
        }

        public void setSubdata(List<SubBean> subdata) {
            this.subdata = subdata;
        }


        /**
         * A single item within a channel's entry; stime and etime are kept as plain strings and
         * time defaults to 0.
         */
        public static class SubBean {
            private String img = "";
            private String logo = "";
            private String url = "";
            private String stime = "";
            private String etime = "";
            private int time = 0;

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getStime() {
                return stime;
            }

            public void setStime(String stime) {
                this.stime = stime;
            }

            public String getEtime() {
                return etime;
            }

            public void setEtime(String etime) {
                this.etime = etime;
            }

            public int getTime() {
                return time;
            }

            public void setTime(int time) {
                this.time = time;
            }

        }
    }


    /**
     * Writes with commit(), which blocks until the value is persisted; any exception is printed
     * and swallowed, so the caller gets no signal of failure.
     */
    public static synchronized void saveSplashJson(Context context, String splash) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_SPLASH_AD_JSON, splash).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the empty string when nothing was saved and null only if reading threw, so callers
     * should handle both.
     */
    public static synchronized String loadSplashJson(Context context) {
        String splashJson = null;
        try {
            splashJson = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_SPLASH_AD_JSON, "");
        } catch (Exception e) {
            e.printStackTrace();
            IOUtils.log(Tag,"error :" +e.getMessage());
        }
        return splashJson;
    }



    /**
     * Records the current wall-clock time in milliseconds; not synchronized itself, but the
     * overload it delegates to is.
     */
    public static void saveSplashSkipStamp(Context context) {
        saveSplashSkipStamp(context, System.currentTimeMillis());
    }

    public synchronized static void saveSplashSkipStamp(Context context, long time) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREF_SPLASH_AD_SKIP_STAMP, time).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 both when no stamp was ever saved and when reading fails, so 0 means no usable
     * stamp.
     */
    public synchronized static long getSplashSkipStamp(Context context) {
        long time = 0;
        try {
            time = PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_SPLASH_AD_SKIP_STAMP, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

}
