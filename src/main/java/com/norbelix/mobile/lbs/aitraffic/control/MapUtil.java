/*
 * Static helpers for the map app. It builds map markers with preset icons, turns metres, minutes
 * and seconds into Chinese display strings, compares administrative codes to tell whether two
 * places share a city, and builds detail-page URLs, cache keys and coloured text spans. Shared
 * state is small: six SparseIntArray lookup tables, a hotel-style map built on first use, and
 * precompiled or constant regex patterns. The continue-navigation record is written, read and
 * deleted at one path, <cache>/navi/Navi.data, as JSON produced and parsed by Gson.
 * buildFailSearchHint produces the resource id that showToastWhenFailIfNeed expects, where values
 * of 0 or below mean no toast.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.syvodor.aitraffic.authguide.manager.AuthGuideManager;
import com.google.gson.Gson;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.AddressInfo;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.SearchPoiListMarkerImageListener;
import com.norbelix.mobile.lbs.aitraffic.bean.ContinueNaviBean;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.bean.MarkerInfo;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchResultList;
import com.norbelix.mobile.lbs.aitraffic.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.aitraffic.manager.HistoryManager;
import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;
import com.norbelix.mobile.lbs.aitraffic.utils.FileUtils;
import com.norbelix.mobile.lbs.aitraffic.utils.GeoUtils;
import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationData;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHLaneInfo;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.HttpManager;
import com.qihoo.wallet.plugin.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapUtil {
    /**
     * parseBigImg uses these two as regular expressions, so each leading dot matches any
     * character; they find the host suffix after which the large-image segment is inserted.
     */
    private static String pattern1 = ".images.example";
    private static String pattern2 = ".images3.example";
    /**
     * Matches a size segment made of dm/, digits, underscore, digits, underscore and a slash.
     * parseBigImg removes the first such segment before inserting its own 750_400_ segment, so an
     * existing size is replaced rather than stacked.
     */
    private static String pattern3 = "dm/[\\d]+_[\\d]+_/";

    /**
     * Paired tables map a UI id to a route policy id and back; separate pairs exist for bus,
     * non-bus and travel mode. SparseIntArray.get returns 0 for a missing key.
     */
    private static SparseIntArray busUI2PolicyMap = new SparseIntArray();
    private static SparseIntArray busPolicy2UIMap = new SparseIntArray();

    private static SparseIntArray nonBusUI2PolicyMap = new SparseIntArray();
    private static SparseIntArray nonBusPolicy2UIMap = new SparseIntArray();

    private static SparseIntArray UI2travelmode = new SparseIntArray();
    private static SparseIntArray travelmode2UI = new SparseIntArray();

    /**
     * Bit flags meant to be combined with bitwise OR: avoiding jams and fees together gives 1 | 4
     * = 5, and each flag occupies its own bit so none overlap.
     */
    public static final int MASK_CAR_POLICY_AVOIDJAM = 0x00000001; //躲避拥堵
    public static final int MASK_CAR_POLICY_AVOIDHIGHWAY = 0x00000002; //不走高速
    public static final int MASK_CAR_POLICY_AVOIDFEE = 0x00000004; //避免收费

    public static final int NUM_OF_BATCH = 30;

    /**
     * Template with a single %s slot, which buildDetailUrl fills with the JSON of a
     * DefaultListBean.Poi.
     */
    public static String API_DETAIL_ENTRY = "mapapp://poidetail.example/?detail_default=%s";
    /**
     * Returns the first substring matched by the class-level pattern: an optional sign and a
     * decimal number with one to five fraction digits and an integer part of at most 180. For
     * "lng:116.39712" it returns "116.39712"; it returns null when nothing matches, and str must
     * not be null.
     */
    public static String extractFloat(String str) {
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    /**
     * This getter and the five below each read one of the paired tables, so an id with no entry
     * yields 0 rather than an exception.
     */
    public static int gettravelMode(int uiid) {
        return UI2travelmode.get(uiid);
    }

    public static int getRouteUIID(int travelMode) {
        return travelmode2UI.get(travelMode);
    }

    public static int getBusPolicyID(int UIID) {
        return busUI2PolicyMap.get(UIID);
    }

    public static int getBusUIID(int policyID) {
        return busPolicy2UIMap.get(policyID);
    }

    public static int getCarPolicy(int UIID) {
        return nonBusUI2PolicyMap.get(UIID);
    }

    public static int getCarUIID(int policyID) {
        return nonBusPolicy2UIMap.get(policyID);
    }

    /**
     * Parking marker with anchor (0.5, 1.0), z-index 255 and label mode 2, and the ETA string as
     * its visible title.
     */
    public static Marker getParkingMarker(Context context, LatLng coord, String eta) {
        Marker m = new Marker();
        m.setPosition(coord);
        m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.parking_car));
        m.setAnchorX(0.5f);
        m.setAnchorY(1.0f);
        m.setzIndex(255);
        m.setLabelMode(2);
        m.setTitle(eta);
        return m;
    }

    /**
     * Returns the marker at once with the large pin icon. When url is non-empty and HttpManager
     * has an image loader, a request is queued whose listener holds this same marker and the
     * application context, so the fetch finishes after the caller already has the object.
     */
    public static Marker getHighLightMarker(Context context, LatLng coord, String url, String title) {
        Marker m = new Marker();
        m.setPosition(coord);
        m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinbig));
        m.setAnchorX(0.5f);
        m.setAnchorY(0.9f);
        m.setzIndex(255);
        m.setLabelMode(2);
        m.setTitle(title);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader imageLoader = HttpManager.getInstance().getImageLoader();
            if (imageLoader!=null) {
                imageLoader.get(url, new SearchPoiListMarkerImageListener(AppGlobal.getBaseApplication(), m));
            }
        }
        return m;
    }

    /**
     * Same icon, anchor and z-index as the titled overload, but leaves title and label mode unset.
     */
    public static Marker getHighLightMarker(Context context, LatLng coord, String url) {
        Marker m = new Marker();
        m.setPosition(coord);
        m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinbig));
        m.setAnchorX(0.5f);
        m.setAnchorY(0.9f);
        m.setzIndex(255);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader imageLoader = HttpManager.getInstance().getImageLoader();
            if (imageLoader!=null) {
                imageLoader.get(url, new SearchPoiListMarkerImageListener(AppGlobal.getBaseApplication(), m));
            }
        }
        return m;
    }

    /**
     * Small pin, anchor (0.5, 0.5), z-index 65, with the same optional remote-image request as
     * getHighLightMarker.
     */
    public static Marker getMarker(LatLng coord, String url) {
        Marker m = new Marker();
        m.setPosition(coord);
        m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
        m.setAnchorX(0.5f);
        m.setAnchorY(0.5f);
        m.setzIndex(65);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader imageLoader = HttpManager.getInstance().getImageLoader();
            if (imageLoader!=null) {
                imageLoader.get(url, new SearchPoiListMarkerImageListener(AppGlobal.getBaseApplication(), m));
            }
        }
        return m;
    }

    /**
     * Same pin settings as getMarker(LatLng), without any image request.
     */
    public static Marker getMarker(Context context, LatLng coord) {
        Marker m = new Marker();
        m.setPosition(coord);
        m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
        m.setAnchorX(0.5f);
        m.setAnchorY(0.5f);
        m.setzIndex(65);
        return m;
    }

    /**
     * Sets no z-index, so the marker keeps whatever default Marker holds.
     */
    public static Marker getMaDian(Context context, LatLng coord) {
        Marker m = new Marker();
        m.setPosition(coord);
        m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.madian));
        m.setAnchorX(0.5f);
        m.setAnchorY(0.5f);
        return m;
    }

    /**
     * Identical to getMarker(LatLng, String); the context parameter is accepted but the image
     * listener still receives the application context.
     */
    public static Marker getMarker(Context context, LatLng coord, String url) {
        Marker m = new Marker();
        m.setPosition(coord);
        m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
        m.setAnchorX(0.5f);
        m.setAnchorY(0.5f);
        m.setzIndex(65);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader imageLoader = HttpManager.getInstance().getImageLoader();
            if (imageLoader!=null) {
                imageLoader.get(url, new SearchPoiListMarkerImageListener(AppGlobal.getBaseApplication(), m));
            }
        }
        return m;
    }

    public static Marker getMarker(LatLng coord) {
        Marker m = new Marker();
        m.setPosition(coord);
        m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
        m.setAnchorX(0.5f);
        m.setAnchorY(0.5f);
        m.setzIndex(65);
        return m;
    }

    public static Marker getMaDian(LatLng coord) {
        Marker m = new Marker();
        m.setPosition(coord);
        m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.madian));
        m.setAnchorX(0.5f);
        m.setAnchorY(0.5f);
        return m;
    }

    /**
     * The entrance and parking sub-POI markers are the only markers here built with collision
     * enabled.
     */
    public static Marker getSubPoiEntrance(Context context, LatLng coord) {
        Marker m = new Marker();
        m.setPosition(coord);
        m.setAnchorX(0.5f);
        m.setAnchorY(0.5f);
        m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.subpoi_door));
        m.setCollisionEnable(true);
        return m;
    }

    public static Marker getSubPoiPark(Context context, LatLng coord) {
        Marker m = new Marker();
        m.setPosition(coord);
        m.setAnchorX(0.5f);
        m.setAnchorY(0.5f);
        m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.subpoi_park));
        m.setCollisionEnable(true);
        return m;
    }

    /**
     * z-index 68 is between the plain pin (65) and the highlighted pins (255).
     */
    public static Marker getSubPoiHightLight(Context context, LatLng coord) {
        Marker m = new Marker();
        m.setPosition(coord);
        m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.subpoi_hightlight));
        m.setAnchorX(0.5f);
        m.setAnchorY(1.0f);
        m.setzIndex(68);
        return m;
    }

    public static Marker getHighLightMarker(Context context, LatLng coord) {
        Marker m = new Marker();
        m.setPosition(coord);
        m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinbig));
        m.setAnchorX(0.5f);
        m.setAnchorY(0.9f);
        m.setzIndex(255);
        return m;
    }

    public static Marker getAroundCenterMarker(Context context, LatLng coord) {
        Marker m = new Marker();
        m.setPosition(coord);
        m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.around_center));
        m.setAnchorX(0.5f);
        m.setAnchorY(1.0f);
        return m;
    }

    /**
     * Converts a zero-based index into a one-based label: 0 gives "1".
     */
    public static String getTag(int i) {
        return String.valueOf(i + 1);
    }

    /**
     * Below 1 km it prints whole metres, with 0 or negative values lifted to "1米". From 1 to under
     * 10 km, 0.05 is added before %.1f rounds, so 1234 gives 1.284 and then "1.3公里". At 10 km and
     * above, integer division truncates: 15678 gives "15公里".
     */
    public static String getSegmentInstr(int meter) {
        String instr = "";
        if (meter < 1)
            meter = 1;
        if (meter < 1000) {
            instr = meter + "米";
        } else {
            double distance = meter / 1000.0;
            if (distance < 10) {
                instr = String.format("%.1f公里", distance + 0.05f);
            } else {
                instr = String.format("%d公里", meter / 1000);
            }
        }
        return instr;
    }

    /**
     * Adding 400 before integer division moves the boundary to 0.6 km: 1599 gives 1999 / 1000 = 1,
     * while 1600 gives 2.
     */
    public static int getDistKilometer(int meter) {
        meter += 400;
        return meter / 1000;
    }

    /**
     * The middle branch requires more than 1000 m, so exactly 1000 falls to the last branch: (1000
     * + 400) / 1000 gives "1公里". 2345 gives "2.3公里", and 12600 gives 13000 / 1000 = "13公里".
     */
    public static String getDistInstr(int meter) {
        String instr = "";
        if (meter < 1)
            meter = 1;
        if (meter < 1000) {
            instr = meter + "米";
        } else if (meter > 1000 && meter < 10000) {
            double distance = meter / 1000.0;
            instr = String.format("%.1f公里", distance);
        } else {
            meter += 400;
            instr = meter / 1000 + "公里";
        }
        return instr;
    }

    /**
     * Latin-unit variant with no upper tier: 999 gives "999m", 1500 gives "1.5km", and 25000 gives
     * "25.0km".
     */
    public static String getDistInstr2(int meter) {
        String instr = "";
        if (meter < 1)
            meter = 1;
        if (meter < 1000) {
            instr = meter + "m";
        } else {
            double distance = meter / 1000.0;
            instr = String.format("%.1fkm", distance);
        }
        return instr;
    }

    //15米, 8.3公里, 3公里;
    public static String getDistInstr3(int meter) {
        // A trailing ".0" is cut from the one-decimal form, so 3000 gives "3公里" and 8300 gives
        // "8.3公里". Only from 1,000,000 m upward does the integer branch apply.
        String instr = "";
        if (meter < 1)
            meter = 1;
        if (meter < 1000) {
            instr = meter + "米";
        } else {
            double distance = meter / 1000.0;
            if (distance < 1000) {
                String formatStr = String.format("%.1f", distance);

                if (formatStr.endsWith(".0")) {
                    formatStr = formatStr.substring(0, formatStr.length() - 2);
                }

                instr = String.format("%s公里", formatStr);
            } else {
                instr = String.format("%d公里", meter / 1000);
            }
        }
        return instr;
    }

    /**
     * Three tiers, with nothing shown for very far places: 9500 gives "9.5公里", 120000 gives
     * "120公里", and anything from 500 km up returns an empty string.
     */
    public static String getSuggInstr3(int meter) {
        String instr = "";
        if (meter < 1)
            meter = 1;
        if (meter < 1000) {
            instr = meter + "米";
        } else {
            double distance = meter / 1000.0;
            if (distance < 10) {
                instr = String.format("%.1f公里", distance);
            } else if (distance < 500) {
                instr = String.format("%d公里", meter / 1000);
            } else {
                //大于500公里，不显示
                instr = "";
            }
        }
        return instr;
    }

    /**
     * PoiInfo holds longitude in x and latitude in y, hence the swapped order when building
     * LatLng; if either side is null the result is 0.
     */
    public static float calDistance(SearchResult.PoiInfo start, SearchResult.PoiInfo end) {
        float siMiD = 0;
        if (start != null && end != null) {
            siMiD = calDistance(new LatLng(start.y, start.x), new LatLng(end.y, end.x));
        }
        return siMiD;
    }

    /**
     * Location.distanceBetween writes the metre distance into results[0] and bearings into the
     * later slots. Both arguments must be non-null, because there is no guard here.
     */
    public static float calDistance(LatLng start, LatLng end) {
        float siMiD = 0;
        float[] results = new float[3];
        Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, results);
        siMiD = results[0];
        return siMiD;
    }

    /**
     * The float distance is truncated to whole metres and then formatted by getSuggInstr3, so the
     * string is empty for nulls or for distances of 500 km or more.
     */
    public static String calDist(LatLng start, LatLng end) {
        String dist = "";
        if (start != null && end != null) {
            float siMiD = 0;
            float[] results = new float[3];
            Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, results);
            siMiD = results[0];
            dist = getSuggInstr3((int) siMiD);
        }
        return dist;
    }

    public static String calDist(SearchResult.PoiInfo start, SearchResult.PoiInfo end) {
        String dist = "";
        if (start != null && end != null) {
            dist = calDist(new LatLng(start.y, start.x), new LatLng(end.y, end.x));
        }
        return dist;
    }


    /**
     * Returns a number without its unit, so the caller has to pick "米" or "公里" using the same 1000
     * m boundary: 850 gives "850", and 1500 gives "1.5".
     */
    public static String getDistInstrNumOnly(int meter) {
        String instr = "";
        if (meter < 1)
            meter = 1;
        if (meter < 1000) {
            instr = "" + meter;
        } else {
            double distance = meter / 1000.0;
            if (distance < 1000)
                instr = String.format("%.1f", distance);
            else
                instr = String.format("%d", meter / 1000);
        }
        return instr;
    }

    /**
     * Input is in minutes. Values below 1 show "1分钟", 125 gives "2小时5分钟", and an exact 120 gives
     * "2小时" because zero minutes are left out.
     */
    public static String getTimeInstr(int minute) {
        String instr = "";
        if (minute < 1) {
            instr = "1分钟";
        } else if (minute >= 60) {
            int h = minute / 60;
            int m = minute % 60;
            instr = h + "小时";
            if (m > 0)
                instr += m + "分钟";
        } else {
            instr = minute + "分钟";
        }
        return instr;
    }

    /**
     * Input is in seconds, truncated to int first. Anything under 60 s still shows "1分钟", and 3725
     * gives h = 1 with (3725 - 3600) / 60 = 2, so "1小时2分钟".
     */
    public static String getTimeStr2(float sec) {
        String instr = "";
        int tSec = (int)sec;
        if (tSec < 60) {
            instr = "1分钟";
        } else if (tSec < 3600) {
            int m = tSec / 60;
            instr = m + "分钟";
        } else {
            int h = tSec / 3600;
            instr = h + "小时";
            int m = (tSec - h*3600) / 60;
            if (m > 0)
                instr += m + "分钟";
        }
        return instr;
    }

    /**
     * Hour of day from 0 to 23 in the default time zone.
     */
    public static int getHour() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Time.weekDay counts from 0 for Sunday to 6 for Saturday.
     */
    public static int getWeekDay() {
        Time t = new Time();
        t.setToNow();
        return t.weekDay;
    }

    /**
     * Returns false for null or empty names and otherwise depends on whether the package manager
     * finds the package. The GET_UNINSTALLED_PACKAGES flag also lets it find packages removed
     * while their data was kept.
     */
    public static boolean checkApp(Context ctx, String pack) {
        if (pack == null || "".equals(pack)) {
            return false;
        } else {
            try {
                ctx.getPackageManager().getApplicationInfo(pack, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    /**
     * Uses the older android.text.ClipboardManager; any failure, including a null service, is
     * printed and swallowed, so callers get no signal.
     */
    @SuppressWarnings("deprecation")
    public static void copyClipboard(Context context, String text) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on single spaces only, so "a b" gives two numbers while two adjacent spaces produce
     * an empty entry in the list.
     */
    @TargetApi(11)
    public static void callPhone(final Context context, String tel) {
        if (!TextUtils.isEmpty(tel)) {
            final String[] tels = tel.split("\\ ");
            ArrayList<String> list = new ArrayList<>(tels.length);
            for (String aTel : tels) {
                list.add(aTel);
            }

            callPhone(context, list);
        }
    }

    /**
     * sonString is compiled as a regex, so characters such as "." or "+" keep their regex meaning.
     * For "010-1234-56" and "-" the count is 2.
     */
    public static int appearSubString(String fatherString, String sonString) {
        Pattern pattern = null;
        Matcher matcher = null;
        pattern = Pattern.compile(sonString);
        matcher = pattern.matcher(fatherString);
        int counter = 0;
        while (matcher.find()) {
            counter++;
        }
        return counter;
    }

    /**
     * Returns the start offset of the ocur-th match. If there are fewer matches, the final find()
     * has failed and Matcher.start() throws IllegalStateException.
     */
    private int getFromIndex(String textString, String textString2, int ocur) {
        Pattern pattern = Pattern.compile(textString2);
        Matcher matcher = pattern.matcher(textString);
        int i = 0;
        while (matcher.find()) {
            i++;
            if (i == ocur) {
                break;
            }
        }
        return matcher.start();
    }

    /**
     * Only a number with two or more hyphens is changed, and only its last hyphen becomes a comma,
     * which dialers treat as a pause before the extension. "010-12345678-801" becomes
     * "010-12345678,801", while "010-12345678" is returned unchanged.
     */
    public static String dealFenjiNo(String tel) {
        int count = appearSubString(tel, "-");
        if (count > 1) {
            int last = tel.lastIndexOf("-");
            return tel.substring(0, last) + "," + tel.substring(last + 1);
        } else {
            return tel;
        }
    }

    /**
     * The THEME_HOLO_LIGHT dialog constructor requires API 11, which matches the TargetApi
     * annotation.
     */
    @TargetApi(11)
    public static void callPhone(final Context context, final List<String> phoneNO) {
    	// The auth guide call runs before the null and empty checks, so it fires even when there
    	// is nothing to dial.
    	AuthGuideManager.getInstance().guideAuth(13);
        if (phoneNO != null) {
            try {
                if (phoneNO.size() <= 0) {
                    return;
                }

                // With several numbers the user picks one from a dialog; with exactly one it dials
                // immediately.
                if (phoneNO.size() > 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("请选择电话号码");

                    // Numbers are added in list order, so the clicked position "which" indexes
                    // phoneNO directly.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_list_item);
                    for (String one : phoneNO) {
                        adapter.add(one);
                    }
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                // If dealFenjiNo throws, temp stays empty and the raw number is
                                // dialled instead.
                                String one = phoneNO.get(which);
                                String temp = "";
                                try{
                                    temp = MapUtil.dealFenjiNo(one);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // ACTION_CALL dials without asking and needs the CALL_PHONE
                                // permission; a missing permission surfaces as an exception that
                                // is caught and printed here.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (!TextUtils.isEmpty(temp)?temp:one)));
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    String one = phoneNO.get(0);
                    String temp = "";
                    try {
                        temp = MapUtil.dealFenjiNo(one);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (!TextUtils.isEmpty(temp)?temp:one)));
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a null POI; otherwise y becomes latitude and x becomes longitude.
     */
    public static LatLng getLatLng(SearchResult.PoiInfo poi) {
        if (poi == null) return null;
        LatLng latLng = new LatLng(poi.y, poi.x);
        return latLng;
    }

    public static LatLng getLatLng(SearchResult.SubPoi subPoi) {
        if (subPoi == null) return null;
        LatLng latLng = new LatLng(subPoi.y, subPoi.x);
        return latLng;
    }


    /**
     * Reverse of getLatLng. loc must be non-null, since longitude goes to x and latitude to y.
     */
    public static SearchResult.PoiInfo makePoiInfo(LatLng loc, String name) {
        SearchResult.PoiInfo poi = new SearchResult.PoiInfo();
        poi.name = name;
        poi.x = loc.longitude;
        poi.y = loc.latitude;
        return poi;
    }

    /**
     * Measures from the map controller's current location data to end. Both views are shown and
     * the text is set only when dis is non-null, and in that case splitTop must also be non-null.
     * The formatted distance is returned either way.
     */
    public static String displayDistanceAndSplit(LatLng end, View splitTop, TextView dis) {
        MyLocationData locData = BaseMapManger.getInstance().getMapCtrl().getLocationData();
        LatLng st = new LatLng(locData.latitude, locData.longitude);
        float[] results = new float[3];
        Location.distanceBetween(st.latitude, st.longitude, end.latitude, end.longitude, results);

        RotateAnimation an = new RotateAnimation(0, results[1],
                Animation.RELATIVE_TO_SELF, 0.5f ,
                Animation.RELATIVE_TO_SELF, 0.5f);
        an.setDuration(0);
        an.setFillAfter(true);

        // 设定距离公里或者米
        String iStr = GeoUtils.getDistInstr( (int)results[0]);
        // The distance string comes from GeoUtils.getDistInstr, not the local method with the same
        // name.
        if (dis != null) {
            splitTop.setVisibility(View.VISIBLE);
            dis.setVisibility(View.VISIBLE);
            dis.setText(iStr);
        }
        return iStr;
    }

    /**
     * Falls back to defaultText when the info is null or has no poi_address.
     */
    public static String getPoiName4LongClick(AddressInfo addressInfo, String defaultText) {
        if (addressInfo != null && !TextUtils.isEmpty(addressInfo.poi_address)) {
            return addressInfo.poi_address;
        }else {
            return defaultText;
        }
    }


    /**
     * Same rule as getPoiName4LongClick, reading the same poi_address field.
     */
    public static String getPoiLocation4LongClick(AddressInfo addressInfo, String defaultText) {
        if (addressInfo != null && !TextUtils.isEmpty(addressInfo.poi_address)) {
            return addressInfo.poi_address;
        }else {
            return defaultText;
        }
    }

    /**
     * Chooses text from the reverse-geocode status: code 2 gives serviceDataText, 1 gives
     * failedText, and 0 builds an address. Any other code, a null info, or a type other than 2 or
     * 3 also gives serviceDataText. formatPattern needs exactly one %s.
     */
    public static String getPoiDetail(AddressInfo addressInfo, final int type, final String serviceDataText, final String failedText, String formatPattern) {
        String result = serviceDataText;

        if (addressInfo == null) {
            return result;
        }

        if (addressInfo.code == 2) {
            //无服务
            result = serviceDataText;
            return result;
        }else if (addressInfo.code == 1){
            //数据缺失
            result = failedText;
            return result;
        }else if (addressInfo.code == 0){
            //得到地址
            if (type == 2) {
                //详细地址模式
                if (!TextUtils.isEmpty(addressInfo.poi_location)){
                    // In type 2 the preferred source is poi_location, then the neighbour's name,
                    // then poi_address.
                    result = String.format(formatPattern, addressInfo.poi_location);

                }else if (addressInfo.poi_neibour != null){
                    result = String.format(formatPattern, addressInfo.poi_neibour.name);

                }else {
                    result = String.format(formatPattern, addressInfo.poi_address);

                }

            }else if (type == 3){
                //默认地址模式
                result = addressInfo.poi_address;

            }
        }

        // For code 0 with type 3 the plain poi_address is returned even if it is empty.
        return result;
    }

    /**
     * Same status handling as getPoiDetail, but type 2 formats the caller's formatData instead of
     * fields of addressInfo, and keeps serviceDataText when formatData is empty.
     */
    public static String getPoiAddressDetail(AddressInfo addressInfo, final int type, final String serviceDataText, final String failedText, String formatPattern, String formatData) {
        String result = serviceDataText;

        if (addressInfo == null) {
            return result;
        }

        if (addressInfo.code == 2) {
            //无服务
            result = serviceDataText;
            return result;
        }else if (addressInfo.code == 1){
            //数据缺失
            result = failedText;
            return result;
        }else if (addressInfo.code == 0){
            //得到地址
            if (type == 2) {
                //详细地址模式
                if (!TextUtils.isEmpty(formatData)) {
                    result = String.format(formatPattern, formatData);
                }

            }else if (type == 3){
                //默认地址模式
                result = addressInfo.poi_address;
            }
        }

        return result;
    }

    /**
     * True when the class string starts with any of four rail-transit prefixes; classType must not
     * be null.
     */
    public static boolean isDitie(String classType) {
        if (classType.startsWith("地铁")) {
            return true;
        }else  if (classType.startsWith("快轨")) {
            return true;
        }else  if (classType.startsWith("轻轨")) {
            return true;
        }else  if (classType.startsWith("轨道")) {
            return true;
        }
        return false;
    }

    /**
     * Compares the first four digits of the six-digit codes. 110105 and 110108 share 1101 and are
     * not cross-city, while 110105 and 120101 are. A code of 0 means unknown and gives false.
     */
    public static boolean isCityToCity(SearchResult.PoiInfo start, SearchResult.PoiInfo end) {
        if (start.adminCode == 0 || end.adminCode == 0) {
            return false;
        }
        int a1 = start.adminCode / 100;
        int a2 = end.adminCode / 100;
        //adminCode 前四位不同即视为跨城
        if (a1 != a2) return true;
        return false;

    }

    /**
     * Codes outside six digits give false. When end belongs to a province-level city, only the
     * first two digits are compared; otherwise the first four are.
     */
    public static boolean isSameCity(SearchResult.PoiInfo start, SearchResult.PoiInfo end) {
        if (start == null || end == null) {
            return false;
        } else {
            try {
                int adminCode = Integer.valueOf(start.adminCode);

                if (start.adminCode < 100000 || start.adminCode > 999999 ||
                        end.adminCode < 100000 || end.adminCode > 999999
                        ) {
                    return false;
                }

                // Only end decides which rule applies. For example, 110105 and 110228 share the
                // prefix 11 and match, while 440305 and 440106 differ at 4403 versus 4401 and do
                // not.
                if (isZhiXiaCity(end)) {
                    if (adminCode/10000 == end.adminCode/10000)
                        return true;
                }else {
                    if (adminCode/100 == end.adminCode/100)
                        return true;
                }

                return false;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    /**
     * The province part is the first two digits (adminCode / 10000), and the listed values are
     * treated as single-city units.
     */
    public static boolean isZhiXiaCity(SearchResult.PoiInfo start) {
        if (start == null)
            return false;

        if (start.adminCode < 100000 || start.adminCode > 999999) {
            return false;
        }

        int provinceCode = start.adminCode / 10000;

        switch (provinceCode) {
            case 11://北京市
            case 12://天津市
            case 31://上海市
            case 50://重庆市
            case 81://香港特别行政区
            case 82://澳门特别行政区
                return true;

            default:
                return false;
        }
    }

    /**
     * remainTime is in minutes and is multiplied in int arithmetic, so values above 35791 overflow
     * before being added to the clock. Starting at 22:30 with 120 minutes, the arrival is 00:30
     * one day later, which gives "预计明天00:30到达".
     */
    public static String getCarNaviArrivalTime(int remainTime) {
        Date date = new Date();
        date.setTime(System.currentTimeMillis() + remainTime * 60 * 1000);
        GregorianCalendar today = new GregorianCalendar();
        today.setTimeInMillis(System.currentTimeMillis());
        GregorianCalendar arrival = new GregorianCalendar();
        arrival.setTimeInMillis(System.currentTimeMillis() + remainTime * 60 * 1000);
        // The day gap is counted by calendar day, not by elapsed hours, so 10 minutes past 23:55
        // already counts as one day.
        return String.format("预计%s%s到达", getNaviDayDesc(getDaysBetween(today, arrival)), new SimpleDateFormat("HH:mm").format(date));
    }

    /**
     * 0 gives no prefix, 1 and 2 have fixed words, and larger gaps are shown as ordinal days: 3
     * becomes toHanStr("4") = "四", so "(第四天)".
     */
    public static String getNaviDayDesc(int diffDays) {
        if (diffDays == 0) {
            return "";
        }else if (diffDays == 1) {
            return "明天";
        }else if (diffDays == 2) {
            return "后天";
        }
        return String.format("(第%s天)", new Num2Rmb().toHanStr(String.valueOf(diffDays+1)));
    }

    /**
     * Always returns a non-negative count because the arguments are first ordered by after(); the
     * earlier one is cloned so the caller's calendar is not moved.
     */
    public static int getDaysBetween(Calendar calendar, Calendar calendar2) {
        Calendar big = calendar2;
        Calendar small = calendar;

        if (calendar.after(calendar2)) {
            big = calendar;
            small = calendar2;
        }

        small = (Calendar) small.clone();
        // Within one year this is the whole answer, while across years it starts negative and is
        // corrected below.
        int diff = big.get(Calendar.DAY_OF_YEAR) - small.get(Calendar.DAY_OF_YEAR);
        // For each year boundary the length of the earlier year is added. From day 364 of a
        // 365-day year to day 2 of the next year, 2 - 364 = -362, plus 365, gives 3.
        if (big.get(Calendar.YEAR) != small.get(Calendar.YEAR)) {
            do {
                diff += small.getActualMaximum(Calendar.DAY_OF_YEAR);
                small.add(Calendar.YEAR, 1);
            }
            while (big.get(Calendar.YEAR) != small.get(Calendar.YEAR));
        }
        return diff;
    }

    /**
     * Matches four exact type strings only, so any other tag order or suffix is rejected. poi must
     * be non-null, but a null type simply gives false.
     */
    public static boolean isFengjing(SearchResult.PoiInfo poi) {
        if ("风景名胜;风景名胜;省级景点#scenic|风景名胜;风景名胜".equals(poi.type)) {
            return true;
        }else if ("文化/媒体;风景名胜#5A风景区#scenic|风景名胜;风景名胜".equals(poi.type)) {
            return true;
        }else if ("文化/媒体;风景名胜#scenic|风景名胜;风景名胜".equals(poi.type)) {
            return true;
        }else if ("风景名胜;风景名胜;世界遗产#scenic".equals(poi.type)) {
            return true;
        }
        return false;
    }

    /**
     * The start and end POIs, the current time and stype are stored together as one JSON record,
     * overwriting any earlier one at the same path.
     */
    public static void writeContinueNaviInfoToSdCard(SearchResult.PoiInfo start, SearchResult.PoiInfo end, int stype) {
        ContinueNaviBean info = new ContinueNaviBean();
        info.startPoi = start;
        info.endPoi = end;
        info.naviStartTime = System.currentTimeMillis();
        info.type = stype;
        FileUtils.writeToSdCard(
                QHAppFactory.getCacheDataPath() + File.separator + "navi" + File.separator,
                NaviInfoFileName, new Gson().toJson(info));
    }

    /**
     * Deletes the same file that writeContinueNaviInfoToSdCard writes and
     * readContinueNaviInfoFromSdCard reads.
     */
    public static void delContinueNaviInfoFromSdCard() {
        FileUtils.deleteFromSdCard(QHAppFactory.getCacheDataPath() + File.separator + "navi" + File.separator + NaviInfoFileName);
    }

    /**
     * Returns null when the file is missing or empty. Content that is not valid JSON makes Gson
     * throw JsonSyntaxException, which is not caught here.
     */
    public static ContinueNaviBean readContinueNaviInfoFromSdCard() {
        byte[] bytes = FileUtils.readBytes(
                QHAppFactory.getCacheDataPath() + File.separator + "navi" + File.separator
                        + NaviInfoFileName);
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        String json = null;
        try {
            json = new String(bytes, "utf-8");

        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return new Gson().fromJson(json, ContinueNaviBean.class);
    }

    /**
     * Returns null for a null position; other POI fields keep their defaults.
     */
    public static SearchResult.PoiInfo getPoiInfo(LatLng latlng, String name, String address){
        if (latlng == null)
            return null;
        SearchResult.PoiInfo poi = new SearchResult.PoiInfo();
        poi.x = latlng.longitude;
        poi.y = latlng.latitude;
        poi.name = name;
        poi.address = address;
        return poi;
    }

    /**
     * A compile-time constant, so it is usable by the methods above even though it is declared
     * after them.
     */
    private static final String NaviInfoFileName = "Navi.data";

    /**
     * Same as the three-argument overload, without the address.
     */
    public static SearchResult.PoiInfo getPoiInfo(LatLng latlng, String name){
        if (latlng == null)
            return null;
        SearchResult.PoiInfo poi = new SearchResult.PoiInfo();
        poi.x = latlng.longitude;
        poi.y = latlng.latitude;
        poi.name = name;
        return poi;
    }

    /**
     * Copies the sub-POI by serialising it to JSON and parsing that as a PoiInfo, so only fields
     * with matching JSON names carry over. The name then becomes parent and child, such as
     * "Mall(North Gate)".
     */
    public static SearchResult.PoiInfo getSubPoiInfo(SearchResult.PoiInfo parent, SearchResult.SubPoi subPoi) {
        Gson gson = new Gson();
        SearchResult.PoiInfo poi = gson.fromJson(gson.toJson(subPoi), SearchResult.PoiInfo.class);
        poi.name = String.format("%s(%s)", parent.name, subPoi.name);
        return poi;
    }


    /**
     * Returns a new list with parking entries first and then exits, so adding to or removing from
     * it leaves the POI's own lists untouched; poi must be non-null.
     */
    public static List<SearchResult.SubPoi> getParksAndExits(SearchResult.PoiInfo poi){
        List<SearchResult.SubPoi> ret = new ArrayList<>();
        if (poi.parking != null) {
            ret.addAll(poi.parking);
        }
        if (poi.exiting != null) {
            ret.addAll(poi.exiting);
        }
        return ret;
    }


    /**
     * Looks up a drawable by field name through reflection: ("lane", 3) reads R.drawable.lane3. A
     * missing field gives 0, which is never a valid resource id.
     */
    public static int getLocalResId(String name, int index) {
        try {
            Field field = R.drawable.class.getField(name + index);
            return field.getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same as the indexed overload, using the name as given.
     */
    public static int getLocalResId(String name) {
        try {
            Field field = R.drawable.class.getField(name);
            return field.getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Spans are placed by string length. For "12" and "公里", characters [0,2) get the first colour
     * and size and [2,4) get the second. Sizes are in dp because the second AbsoluteSizeSpan
     * argument is true.
     */
    public static SpannableString buildSpanable(String strFirst, String strSecond, int firstColor, int secondColor, int firstTextSize, int secondTextSize) {
        String formatStrNoColor = strFirst + strSecond;
        SpannableString spanableString = new SpannableString(formatStrNoColor);

        int start = 0;
        int end = strFirst.length();
        spanableString.setSpan(new ForegroundColorSpan(firstColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色
        spanableString.setSpan(new AbsoluteSizeSpan(firstTextSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小 true表示单位是dp


        start = end;
        end = end + strSecond.length();
        spanableString.setSpan(new ForegroundColorSpan(secondColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色
        spanableString.setSpan(new AbsoluteSizeSpan(secondTextSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小 true表示单位是dp

        return spanableString;
    }

    /**
     * Three-part version of buildSpanable; each part's span begins where the previous one ended.
     */
    public static SpannableString buildSpanable1(String strFirst, String strSecond, String strThird, int firstColor, int secondColor, int thirdColor, int firstTextSize, int secondTextSize, int thirdTextSize) {
        String formatStrNoColor = strFirst + strSecond + strThird;
        SpannableString spanableString = new SpannableString(formatStrNoColor);

        int start = 0;
        int end = strFirst.length();
        spanableString.setSpan(new ForegroundColorSpan(firstColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色
        spanableString.setSpan(new AbsoluteSizeSpan(firstTextSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小 true表示单位是dp


        start = end;
        end = end + strSecond.length();
        spanableString.setSpan(new ForegroundColorSpan(secondColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色
        spanableString.setSpan(new AbsoluteSizeSpan(secondTextSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小 true表示单位是dp

        start = end;
        end = end + strThird.length();
        spanableString.setSpan(new ForegroundColorSpan(thirdColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色
        spanableString.setSpan(new AbsoluteSizeSpan(thirdTextSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小 true表示单位是dp

        return spanableString;
    }

    /**
     * One span covering the whole string.
     */
    public static SpannableString buildSpanableOneParams(String strFirst, int firstColor, int firstTextSize) {
        String formatStrNoColor = strFirst ;
        SpannableString spanableString = new SpannableString(formatStrNoColor);

        int start = 0;
        int end = strFirst.length();
        spanableString.setSpan(new ForegroundColorSpan(firstColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色
        spanableString.setSpan(new AbsoluteSizeSpan(firstTextSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小 true表示单位是dp

        return spanableString;
    }

    /**
     * Returns the value and its unit separately. For meter at 0 or below, both slots stay null, so
     * callers must check before use.
     */
    public static String[] getDistInstr5(int meter) {
        String[] instr = new String[2];

        StringBuilder sb = new StringBuilder();
        if (meter >= 1000) {
            double distance = meter / 1000.0;
            // Rounds to one decimal: 2960 m gives round(29.6) = 30, and 30 / 10 = 3.0.
            double actualDis = Math.round(distance * 10.0) / 10.0;
            // A whole value after rounding is printed without ".0", so 3.0 gives "3" and 1.5 stays
            // "1.5".
            if ((actualDis*10) % 10 == 0) {
                //xx.0 整数形式输出
                sb.append((int)actualDis);
            }else {
                sb.append(actualDis);
            }

            instr[0] = sb.toString();
            instr[1] = " 公里后";
        }else if (meter > 0 && meter < 1000) {
            instr[0] = sb.append(meter).toString();
            instr[1] = " 米后";
        }
        return instr;
    }

    /**
     * The map is built on the first call and then reused. An unknown label returns null, and "经济型"
     * maps to the two-code value "0,1".
     */
    public static String convertHotelStyle(String displayTxt) {
        if (hotelStyleMap == null) {
            hotelStyleMap = new HashMap<>();
            hotelStyleMap.put("经济型", "0,1");
            hotelStyleMap.put("舒适型", "3");
            hotelStyleMap.put("高档型", "4");
            hotelStyleMap.put("豪华型", "5");
        }
        return hotelStyleMap.get(displayTxt);
    }

    /**
     * Stays null until convertHotelStyle first runs.
     */
    private static HashMap<String, String> hotelStyleMap;


    public static boolean isListEmpty(List list) {
        return list == null || list.size() == 0;
    }

    /**
     * Picks the first non-empty field in the order business area, thoroughfare, street, then the
     * formatted location; a null address gives "".
     */
    public static String buildShortAddr(QHAddress info) {
        if (info == null)
        {
            return "";
        }

        //商圈
        if (!TextUtils.isEmpty(info.getBusinessAreas())) {
            return info.getBusinessAreas();
        }

        //道路
        if (!TextUtils.isEmpty(info.getThoroughfare())) {
            return info.getThoroughfare();
        }

        //街道
        if (!TextUtils.isEmpty(info.getStreet())) {
            return info.getStreet();
        }

        return info.getFormatedLocation();
    }

    /**
     * Returns null for null info and the business-area name when one exists. Otherwise a leading
     * city-plus-district prefix is removed from the address.
     */
    public static String buildShortAddr(SearchResult.PoiInfo info) {
        if (info == null) {
            return null;
        }

        //商圈
        if (!TextUtils.isEmpty(info.b_area_name)) {
            return info.b_area_name;
        }

        //去掉省市
        String str = null;
        // When city and district text are equal, the prefix is used once, not doubled.
        if (!TextUtils.isEmpty(info.city) && !TextUtils.isEmpty(info.area)) {
            if (info.city.equals(info.area)) {
                str = info.city;
            }else {
                str = info.city + info.area;
            }
        }
        if (!TextUtils.isEmpty(str) && info.address.startsWith(str)) {
            String shortAddr = info.address.substring(str.length(), info.address.length());
            // A short remainder is not used as it stands: with a remainder of "1号" (2 characters)
            // the full address is returned, while "XY路100号" (7) is returned alone.
            if (shortAddr.length() < 5) {
                return  info.address;
            }else {
                return shortAddr;
            }
        }

        return info.address;
    }

    /**
     * Returns -1 for a null result, 0 for status 1005, and a string resource id for an empty
     * result or any other failure.
     */
    public static int buildFailSearchHint(SearchResult searchResult) {
        if (searchResult == null) {
            return -1;
        }else {
            if (searchResult.getStatus() == 1005) {
                return 0;
            }else if (searchResult.getStatus() == 0) {
                return R.string.search_no_result;
            }else {
                return R.string.search_network_fail;
            }
        }
    }

    /**
     * Resource ids are positive, so the -1 and 0 results from buildFailSearchHint both suppress
     * the toast.
     */
    public static void showToastWhenFailIfNeed(Context ctx, int res) {
        if (ctx != null && res > 0)
        ToastUtils.show(ctx, res);
    }

    /**
     * Copies the first needNum elements into a new list; needNum greater than the size throws
     * IndexOutOfBoundsException.
     */
    public static List subList(List alllist, int needNum) {
        List temp = new ArrayList();
        for (int i = 0; i < needNum; i++) {
            temp.add(alllist.get(i));
        }
        return temp;
    }


    /**
     * Each marker and default AOI is removed from the map before the list is emptied, so stale
     * entries cannot be removed twice later; null entries are skipped.
     */
    public static void clearMarkList(List<MarkerInfo> mMarkers) {
        if (mMarkers != null) {
            for (MarkerInfo m : mMarkers) {
                if (m != null && m.marker != null){
                    m.marker.remove();
                }
                if (m != null && m.defaultAoi != null) {
                    m.defaultAoi.remove();
                }
            }
            mMarkers.clear();
        }
    }

    /**
     * Either coordinate being exactly 0 counts as unset. A null LatLng throws inside the try and
     * ends up returning false.
     */
    public static boolean isNullLatLon(LatLng latLng) {
        try{
            return (latLng.longitude == 0 || latLng.latitude == 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The literal "null" is also treated as empty, since a null concatenated into text produces
     * it.
     */
    public static boolean isNullAddress(String address) {
        try{
            return TextUtils.isEmpty(address) || TextUtils.equals(address, "null");

        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Also rejects addresses equal to one of four placeholder strings from resources. If address
     * is non-empty and context is null, the exception path returns false.
     */
    public static boolean isBadAddress(Context context, String address) {
        try{
            return TextUtils.isEmpty(address) || TextUtils.equals(address, "null") || TextUtils.equals(address, context.getResources().getString(R.string.network_failure)) || TextUtils.equals(address, context.getResources().getString(R.string.data_missing))  || TextUtils.equals(address, context.getResources().getString(R.string.point_on_map)) || TextUtils.equals(address, context.getResources().getString(R.string.fetch_data));

        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any Throwable, including a null info, leaves the result as "".
     */
    public static String buildDetailUrl(SingleAndDetailInfo info){
        String url = "";
        try{
            DefaultListBean.Poi poi = buildDefaultPoi(info);

            Gson gson = new Gson();
            String jsonDefaultPoi = gson.toJson(poi);

            // The JSON is placed into the template verbatim.
            url = String.format(API_DETAIL_ENTRY, jsonDefaultPoi);

        }catch (Throwable e){
            e.printStackTrace();
        }

        return url;
    }

    /**
     * With a null poiInfo an empty Poi is returned. An exception partway leaves the fields set so
     * far, and later ones such as suspend stay unset.
     */
    public static DefaultListBean.Poi buildDefaultPoi(SingleAndDetailInfo info) {
        DefaultListBean.Poi poi = new DefaultListBean.Poi();

        if (info.poiInfo != null) {
            try{
                if (info.result != null) {
                    poi.result = info.result;
                }
                poi.setName(info.poiInfo.name);
                poi.setAddress(info.poiInfo.address);
                poi.setX(String.valueOf(info.poiInfo.x));
                poi.setY(String.valueOf(info.poiInfo.y));


                // Each bus line is copied field by field into the bean's own BusLine type, keeping
                // list order.
                if (info.poiInfo.busline != null && info.poiInfo.busline.size() > 0) {
                    List<DefaultListBean.Poi.BusLine> listBuslines = new ArrayList<>();

                    for (int i = 0; i < info.poiInfo.busline.size(); i++) {
                        SearchResult.Busline busline = info.poiInfo.busline.get(i);

                        DefaultListBean.Poi.BusLine business = new DefaultListBean.Poi.BusLine();

                        business.id = busline.id;
                        business.name = busline.name;
                        business.startname = busline.startname;
                        business.endname = busline.endname;
                        business.starttime = busline.starttime;
                        business.endtime = busline.endtime;
                        business.totalprice = busline.totalprice;

                        listBuslines.add(business);
                    }
                    poi.setBusline(listBuslines);
                }

                // Only the suspicious flag of ext is carried over.
                if (info.poiInfo.ext != null) {
                    DefaultListBean.Poi.Ext ext = new DefaultListBean.Poi.Ext();
                    ext.setSuspicious(info.poiInfo.ext.suspicious);
                    poi.ext = ext;
                }


                String poiAlias = info.poiAlias;
                String poiDate = info.poiDate;

                // For the parking alias, the history entry with the matching date is located and
                // the full parking list is attached alongside its index.
                if (TextUtils.equals(poiAlias, "停车地点")) {
                    int index = HistoryManager.getHistoryManager().indexOfParkingByDate(poiDate);
                    poi.parkingIndex = index;
                    poi.parkingItems = HistoryManager.getHistoryManager().getParkingItems();
                }

                poi.suspend = info.poiInfo.suspend;

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return poi;
    }

    /**
     * Formatting and reparsing "now" as HH:mm pins it to the same reference day as the bounds, so
     * only time of day is compared. The bounds are exclusive: at exactly 00:01 or 03:00 this
     * returns false.
     */
    public static boolean isEarliestMoring() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date now = null;
        Date beginTime = null;
        Date endTime = null;
        try {
            now = sdf.parse(sdf.format(new Date()));
            beginTime = sdf.parse("00:01");
            endTime = sdf.parse("03:00");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return belongCalendar(now, beginTime, endTime);
    }

    /**
     * Open interval from 03:00 to 06:00, so 03:00 itself falls in neither this window nor the one
     * before.
     */
    public static boolean isEarlyMoring() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date now = null;
        Date beginTime = null;
        Date endTime = null;
        try {
            now = sdf.parse(sdf.format(new Date()));
            beginTime = sdf.parse("03:00");
            endTime = sdf.parse("06:00");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return belongCalendar(now, beginTime, endTime);
    }

    /**
     * Open interval from 06:00 to 10:00.
     */
    public static boolean isLateMoring() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date now = null;
        Date beginTime = null;
        Date endTime = null;
        try {
            now = sdf.parse(sdf.format(new Date()));
            beginTime = sdf.parse("06:00");
            endTime = sdf.parse("10:00");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return belongCalendar(now, beginTime, endTime);
    }

    /**
     * Open interval from 20:00 to 23:59, so 23:59 and midnight are outside it.
     */
    public static boolean isNight() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date now = null;
        Date beginTime = null;
        Date endTime = null;
        try {
            now = sdf.parse(sdf.format(new Date()));
            beginTime = sdf.parse("20:00");
            endTime = sdf.parse("23:59");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return belongCalendar(now, beginTime, endTime);
    }

    /**
     * Both comparisons are strict, which is why each window above excludes its own end points.
     */
    private static boolean belongCalendar(Date nowTime, Date beginTime, Date endTime) {
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);

        Calendar begin = Calendar.getInstance();
        begin.setTime(beginTime);

        Calendar end = Calendar.getInstance();
        end.setTime(endTime);

        if (date.after(begin) && date.before(end)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies every entry of the result into a new SearchResultList without dropping any;
     * searchResult must be non-null.
     */
    public static List<SearchResult.PoiInfo> filterSearchList(SearchResult searchResult) {
        List<SearchResult.PoiInfo> arrayList = new SearchResultList<>();
        arrayList.addAll(searchResult.getList());

        return arrayList;
    }

    /**
     * Uses "#pid#" when a pid exists, otherwise "#name#x#y#"; a null poi is caught and returns
     * null.
     */
    public static String getCachedKey(SearchResult.PoiInfo poi) {
        String formatCacheKey = null;

        try {
            if (!TextUtils.isEmpty(poi.pid)) {
                formatCacheKey = String.format("#%s#", poi.pid);
            }else {
                formatCacheKey = String.format("#%s#%s#%s#", poi.name, String.valueOf(poi.x), String.valueOf(poi.y));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formatCacheKey;
    }

    /**
     * Same key layout using pguid, but without the try block, so a null poi throws.
     */
    public static String getCachedKey(DefaultListBean.Poi poi) {
        String formatCacheKey = null;

        if (!TextUtils.isEmpty(poi.pguid)) {
            formatCacheKey = String.format("#%s#", poi.pguid);
        }else {
            formatCacheKey = String.format("#%s#%s#%s#", poi.name, String.valueOf(poi.x), String.valueOf(poi.y));
        }

        return formatCacheKey;
    }

    /**
     * Location-only key "#x#y"; unlike the other keys it has no trailing #, so the two formats
     * never coincide.
     */
    public static String getRoutineCacheKey(DefaultListBean.Poi poi) {
        return String.format("#%s#%s", String.valueOf(poi.x), String.valueOf(poi.y));
    }

    /**
     * A lit lane gets "_" plus the light lane type, such as "_3"; any other lane gets "".
     */
    public static String getImgSuffex(QHLaneInfo.QHLane qhLane, QHLaneInfo qhLaneInfo) {
        String laneTypeSuffix = "";
        if (qhLane.isLight()) {
            laneTypeSuffix = String.format("_%s", String.valueOf(qhLaneInfo.getLightLaneType()));
        }
        return laneTypeSuffix;
    }

    /**
     * Reads the raw resource one byte at a time. ByteArrayOutputStream.toString decodes with the
     * platform default charset, and an IOException returns "".
     */
    public static String getRawDirData(Activity activity, int id) {
        InputStream is = activity.getResources().openRawResource(id);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = -1;
        try {
            i = is.read();
            while (i != -1) {
                baos.write(i);
                i = is.read();
            }
            is.close();
            String content = baos.toString();
            baos.close();
            return content;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A fresh map on each call, so callers can add their own entries without affecting others.
     */
    public static HashMap<String, String> getGeneralSearchParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("business_switch", "1");

        return params;
    }

    public static boolean isSpecialCoolPad() {
        return Build.BRAND.equalsIgnoreCase("coolpad") && Build.PRODUCT.equalsIgnoreCase("coolpad8675-A");
    }

    /**
     * Shallow copy of only name, address and coordinates; src must be non-null.
     */
    public static SearchResult.PoiInfo getSimplePoiInfo(SearchResult.PoiInfo src) {
        SearchResult.PoiInfo dest = new SearchResult.PoiInfo();
        dest.name = src.name;
        dest.address = src.address;
        dest.x = src.x;
        dest.y = src.y;
        return dest;
    }

    // 将缩略图地址换成 750x400 的大图地址
    public static String parseBigImg(String url) {
        // A URL without either host suffix returns null rather than the original.
        if (!TextUtils.isEmpty(url) && (url.contains(".images.example") || url.contains(".images3.example"))) {
            // A thumbnail URL with an existing size segment has it removed first, and then the
            // 750_400_ segment is inserted directly after the host suffix.
            if (Pattern.compile(pattern3).matcher(url).find()) {
                String stripped = url.replaceFirst(pattern3, "");
                if (!TextUtils.isEmpty(stripped)) {
                    if (stripped.contains(".images.example")) {
                        return stripped.replaceFirst(pattern1, ".images.example/dm/750_400_");
                    }
                    if (stripped.contains(".images3.example")) {
                        return stripped.replaceFirst(pattern2, ".images3.example/dm/750_400_");
                    }
                }
            }
            // Without a size segment the large-image segment is inserted after the first
            // host-suffix match.
            if (Pattern.compile(pattern1).matcher(url).find()) {
                return url.replaceFirst(pattern1, ".images.example/dm/750_400_");
            }
            if (Pattern.compile(pattern2).matcher(url).find()) {
                return url.replaceFirst(pattern2, ".images3.example/dm/750_400_");
            }
        }
        return null;
    }

    /**
     * Exact double equality; nearby points from separate sources will not compare equal.
     */
    public static boolean isLocEqual(LatLng loc1, LatLng loc2) {
        if (loc1 == null || loc2 == null) {
            return false;
        }
        return loc1.latitude == loc2.latitude && loc1.longitude == loc2.longitude;
    }

    /**
     * The integer part is limited to 0-99, 100-179 or exactly 180.0…, and the fraction to one to
     * five digits, which fits latitude and longitude values.
     */
    static Pattern pattern = Pattern.compile("[\\-\\+]?(0?\\d{1,2}\\.\\d{1,5}|1[0-7]?\\d{1}\\.\\d{1,5}|180\\.0{1,5})");

    public static void initGeoSignature(Context context) {
        if (context == null) {
            return;
        }
    }

    public static void initLocationSignature(Context context) {
        if (context == null) {
            return;
        }
    }

    public static void initSearchSignature(Context context) {
        if (context == null) {
            return;
        }
    }

    /**
     * Quality values below 3 count as weak.
     */
    public static boolean isGpsWeak(int quality) {

        return quality < 3;
    }

    /**
     * Converts a decimal digit string into Chinese numerals; getNaviDayDesc uses it for the
     * ordinal day.
     */
    public static class Num2Rmb {

        /**
         * Indexed by digit value, 0 to 9.
         */
        private String[] hanArr = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};    // 0-9 所对应的汉字
        /**
         * Place units from tens upward. A string of length len uses unitArr[len - 2 - i] at
         * position i, which allows at most 12 digits.
         */
        private String[] unitArr = {"十", "百", "千","万", "十", "百", "千", "亿", "十", "百", "千"};

        /**
         * 将数字转化为汉字
         * @param valueStr
         * @return
         */
        private String toHanStr(String valueStr){
            // -- 所要返回的汉字
            String chineseStr = "";

            // Each character must be a digit, or the index into hanArr falls out of range.
            int len = valueStr.length();

            for (int i = 0; i < len; i++) {
                // Subtracting 48, the code of '0', turns a digit character into its value.
                int n = valueStr.charAt(i) - 48;
                // 是‘0’或是最后一位则不显示单位
                if (i != len - 1 && n != 0) {
                    // A non-zero digit before the last gets its place unit: "12" becomes "一十" and
                    // then "二", giving "一十二", while "20" becomes "二十" followed by "零".
                    chineseStr += hanArr[n] + unitArr[len - 2 - i] ;
                } else {
                    chineseStr += hanArr[n];
                }
            }

            return chineseStr;
        }
    }

}
