/*
 * Binds one POI row for a search list or a detail panel. bindView looks up the child views and
 * sizes the layout. bindData fills in the name, distance, short address, warning text and tappable
 * bus-line chips, while helper methods cap the title width and load a thumbnail. Subclasses must
 * set isSingleItem and isNormalItem before bindView, because initStaticContants and switchImgModel
 * read them. The icon widths are static and loaded once, but every bindView rewrites the static
 * paddings, so the last holder bound decides them for all rows. The SingleAndDetailInfo overload
 * is empty here, and subclasses override it.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.location.Location;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.MapListIndexInfo;
import com.norbelix.mobile.lbs.aitraffic.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;
import com.norbelix.mobile.lbs.aitraffic.view.FlowLayout;
import com.norbelix.mobile.lbs.aitraffic.view.NonScrollableGridView;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PoiInfoBaseViewHolder {
    
    /**
     * Keys for the keyed tags that bindData places on goHere, so that its click listener can read
     * back the row position and the POI.
     */
    private static final int KEY_POSITION = 268435441;
    private static final int KEY_ENTITY = 268435440;
    
    public View convertView;
    public TextView poiName, dist, address, suspicious;
    public FlowLayout busline;
    public boolean isSingleItem; //mark detail item
    public boolean isNormalItem; //mark enhance status
    public TextView goHere;
    public ImageView img;
    public LinearLayout poiInfoPanel;
    // childList
    public NonScrollableGridView childList;
    public LinearLayout childListContainer;
    public ImageView childListSwitcher;
    
    public int scrollState;
    
    /**
     * Static, so one setting switches the image mode for every holder in switchImgModel and
     * displayImageIfNeeded.
     */
    public static boolean isImageItem = false; // mark list item that shows an image
    /**
     * Zero means the value has not been read yet; initStaticContants loads each of these from
     * resources only once.
     */
    public static int iconWidth = 0;
    public static int iconDividerWidth = 0;
    public static int rightImgWidth = 0;
    public static int leftPadding = 0;
    public static int rightPadding = 0;
    public static final String CURRENCY_SIGN = "¥";
    
    
    /**
     * These are used as regular expressions in setBig_img. pattern3 matches a size segment such as
     * "dm/300_200_/".
     */
    private static String pattern = ".cdn-a.example";
    private static String pattern2 = ".cdn-b.example";
    private static String pattern3 = "dm/[\\d]+_[\\d]+_/";
    
    /**
     * Holds the image URL to request. displayImageIfNeeded sets it and setBig_img may rewrite it.
     */
    private String big_img;

    public View rightFrameContainer;
    
    public static class BuslineParam {
        public String pid;
        public int cityCode;
    }
    
    /**
     * Receives the chip's line name and every BuslineParam collected under that name.
     */
    public static interface OnBuslineClickListener {
        void onBuslineClick(String buslineName, List<BuslineParam> infos);
    }
    
    public void bindView(View convertView) { //these are common in list and detail
        this.convertView = convertView;
        this.poiName = (TextView) convertView.findViewById(R.id.poi_name);
        this.dist = (TextView) convertView.findViewById(R.id.poi_dist);
        this.address = (TextView) convertView.findViewById(R.id.poi_addr);
        this.suspicious = (TextView) convertView.findViewById(R.id.poi_suspicious);
        this.busline = (FlowLayout) convertView.findViewById(R.id.poi_busline);
        this.goHere = (TextView) convertView.findViewById(R.id.daozhequ);
        this.img = (ImageView) convertView.findViewById(R.id.list_item_img);
        this.rightFrameContainer = convertView.findViewById(R.id.rl_right_button);
        this.poiInfoPanel = (LinearLayout) convertView.findViewById(R.id.poi_info_panel);
        // This must run before switchImgModel, which applies the rightPadding computed here.
        initStaticContants(convertView);
        switchImgModel();
    }
    
    /**
     * Example: a detail item that is not normal gets rightPadding equal to the
     * list_item_margin_left size plus the control_side size. A list item gets that margin on both
     * sides.
     */
    public void initStaticContants(View convertView) {
        if (iconWidth == 0) {
            iconWidth = convertView.getResources().getDimensionPixelSize(R.dimen.list_item_icon_side);
        }
        if (iconDividerWidth == 0) {
            iconDividerWidth = convertView.getResources().getDimensionPixelSize(R.dimen.list_item_icon_between);
        }
        if (rightImgWidth == 0) {
            rightImgWidth = convertView.getResources().getDimensionPixelSize(R.dimen.list_item_uncommon_right_width);
        }
        if (isSingleItem) {
            leftPadding = convertView.getResources().getDimensionPixelSize(R.dimen.list_item_margin_left);
            if (isNormalItem) {
                rightPadding = leftPadding;
            } else {
                rightPadding = leftPadding + convertView.getResources().getDimensionPixelSize(R.dimen.control_side);
            }
        } else {
            leftPadding = rightPadding = convertView.getResources().getDimensionPixelSize(R.dimen.list_item_margin_left);
        }
    }
    
    public void bindData(SearchResult.PoiInfo poiInfo, LatLng myPoint, int position,
            MapListIndexInfo mapListIndexInfo, AdapterView.OnItemClickListener listener, final OnBuslineClickListener buslineClickListener) {
        poiName.setText(poiInfo.name);
        
        String distInstr = null;
        // With no own position the distance is hidden. A POI named "我的位置" ("my location") also
        // gets an empty string, which hides it.
        if (myPoint == null) {
            distInstr = null;
        } else if ("我的位置".equals(poiInfo.name)) {
            distInstr = "";
        } else {
            float[] results = new float[3];
            // The call passes y as latitude and x as longitude, and results[0] comes back in
            // metres. Over 500 km the distance is hidden; 1234.7 m is truncated to 1234 before
            // formatting.
            Location.distanceBetween(myPoint.latitude, myPoint.longitude, poiInfo.y, poiInfo.x, results);
            if (results[0] > 500000.0F) {
                distInstr = "";
            } else {
                distInstr = MapUtil.getDistInstr3((int) results[0]);
            }
        }
        
        if (!TextUtils.isEmpty(distInstr)) {
            dist.setText(distInstr);
            dist.setVisibility(View.VISIBLE);
        } else {
            dist.setVisibility(View.GONE);
        }
        // Address
        address.setText(MapUtil.buildShortAddr(poiInfo));
        
        if (suspicious != null) {
            // The ext warning is set first, and the suspend check below can override it. A suspend
            // of -1 or 0 hides the view even when ext showed a warning. Any other value shows the
            // view, and a value outside 1 to 3 keeps whatever text it already had.
            if (poiInfo.ext != null) {
                switch (poiInfo.ext.suspicious) {
                case 1:
                    suspicious.setText("该商户未经验证，可能存在风险，请谨慎选择");
                    suspicious.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    suspicious.setText("开锁业务需在派出所备案，请查验该商户资质并谨慎选择");
                    suspicious.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    suspicious.setText("请核实国家正规医疗资质，就医需谨慎");
                    suspicious.setVisibility(View.VISIBLE);
                    break;
                default:
                    suspicious.setVisibility(View.GONE);
                }
            }
            if (poiInfo.suspend == -1 || poiInfo.suspend == 0) {
                suspicious.setVisibility(View.GONE);
            } else {
                switch (poiInfo.suspend) {
                case 1:
                    suspicious.setText("该点已搬迁或关闭");
                    break;
                case 2:
                    suspicious.setText("即将开业，请确认后前往");
                    break;
                case 3:
                    suspicious.setText("该点营业状态或位置可能有变化，请确认后前往");
                    break;
                }
                suspicious.setVisibility(View.VISIBLE);
            }
        }
        
        // goHere carries the POI both as its plain tag and under KEY_ENTITY, plus the position
        // under KEY_POSITION.
        goHere.setTag(poiInfo);
        goHere.setTag(KEY_POSITION, position);
        goHere.setTag(KEY_ENTITY, poiInfo);
        // busline
        if( busline != null) {
            // Clears the chips of a recycled row before rebuilding them.
            busline.removeAllViews();
            if (poiInfo.busline != null && poiInfo.busline.size() > 0) {  
                List<SearchResult.Busline> mBuslines = poiInfo.busline;
                // LinkedHashMap keeps the chips in first-appearance order. Lines sharing a name
                // get one chip, so two entries named "5路" with ids a and b make one chip whose
                // click passes [a, b].
                final HashMap<String, List<BuslineParam>> infoMap = new LinkedHashMap<String, List<BuslineParam>>();
                int padding2 = DisplayUtils.toPixel(2);
                int padding4 = DisplayUtils.toPixel(4);
                busline.removeAllViews();
                for (int i = 0; i < mBuslines.size(); i++) {
                    SearchResult.Busline bus = mBuslines.get(i);
                    final String name = bus.name;
                    BuslineParam param = new BuslineParam();
                    param.pid = bus.id;
                    param.cityCode = poiInfo.cityCode;
                    if (infoMap.containsKey(name)) {
                        infoMap.get(name).add(param);
                    } else {
                        List<BuslineParam> params = new ArrayList<BuslineParam>();
                        params.add(param);
                        infoMap.put(name, params);

                        TextView lineView = new TextView(this.convertView.getContext());
                        lineView.setText(name);
                        lineView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        lineView.setPadding(padding2, padding2, padding2, padding2);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(padding4, 0, padding4, 0);
                        lineView.setLayoutParams(layoutParams);
                        // This padding replaces the one set above: padding4 on the sides and a
                        // fixed 3 pixels on the top and bottom.
                        lineView.setPadding(padding4, 3, padding4, 3);
                        lineView.setBackgroundResource(R.drawable.selector_main_color_round);
                        lineView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        lineView.setTextColor(this.convertView.getContext().getResources().getColor(R.color.default_map_color));
                        lineView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                if (buslineClickListener != null) {
                                    // The map is read at click time, so the list includes params
                                    // added after this chip was created.
                                    buslineClickListener.onBuslineClick(name, infoMap.get(name));
                                }
                            }
                        });
                        busline.setTailMore(true);
                        busline.addView(lineView);
                    }
                }
            }
        }
    }
    
    /**
     * Does nothing in this class; subclasses such as ParkingPoiInfoViewHolder override it.
     */
    public void bindData(SingleAndDetailInfo itemData, LatLng myPoint, int position, MapListIndexInfo mapListIndexInfo, AdapterView.OnItemClickListener listener, final OnBuslineClickListener listener2) { // detail item
    }
    
    public void fixTitleMaxWidth(int position) {
        if (isSingleItem) {
            // For position 0, startPadding equals iconDividerWidth. For position 2 it is 2 ×
            // (iconWidth + iconDividerWidth) + iconDividerWidth. The title gets the screen width
            // minus leftPadding, startPadding and rightPadding.
            int startPadding = position * (iconWidth + iconDividerWidth) + iconDividerWidth;
            int MaxWidth = DisplayUtils.screenWidth() - leftPadding - startPadding - rightPadding;
            poiName.setMaxWidth(MaxWidth);
        } else {
            int startPadding = position * (iconWidth + iconDividerWidth) + iconDividerWidth;
            // List rows subtract rightImgWidth instead of rightPadding to leave room for the
            // right-hand image or button.
            int MaxWidth = DisplayUtils.screenWidth() - leftPadding - startPadding - rightImgWidth;
            poiName.setMaxWidth(MaxWidth);
        }
    }
    
    public void switchImgModel() {
        if (isSingleItem) {
            // For detail items the right container collapses to zero width and the info panel
            // takes rightPadding as its margin; both casts require RelativeLayout parents.
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) this.rightFrameContainer.getLayoutParams();
            params1.width = 0;
            this.rightFrameContainer.setLayoutParams(params1);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) poiInfoPanel.getLayoutParams();
            params2.rightMargin = rightPadding;
            poiInfoPanel.setLayoutParams(params2);
        } else if (isImageItem) {
            img.setVisibility(View.VISIBLE);
            goHere.setVisibility(View.GONE);
        } else {
            img.setVisibility(View.GONE);
            goHere.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Runs only for list rows in image mode. The default image is set first so that a recycled row
     * never shows the previous POI's photo.
     */
    public void displayImageIfNeeded(SearchResult.PoiInfo poiInfo, int defaultResID) {
        if (!isSingleItem && isImageItem) {
            ImageLoader mImageLoader = HttpManager.getInstance().getImageLoader();
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setImageResource(defaultResID);
            if (poiInfo.detail != null && poiInfo.detail.photo_url != null 
                    && mImageLoader != null && !TextUtils.isEmpty(poiInfo.detail.photo_url)) {
                big_img = poiInfo.detail.photo_url;
                // big_img starts as the raw URL, and setBig_img may swap in a size-rewritten one.
                // It is never empty here, so the request always uses big_img.
                setBig_img(poiInfo.detail.photo_url);
                img.setTag(big_img);
                String url = poiInfo.detail.photo_url;
                mImageLoader.get(TextUtils.isEmpty(big_img)?url:big_img,
                        new ListItemFadeInImageListener(img, AppGlobal.getBaseApplication(), ImageView.ScaleType.CENTER_CROP, false, defaultResID, big_img), 0, 0);
            }
        }
    }
    
    public void setBig_img(String photo_url) {
        // URLs without either host marker leave big_img unchanged.
        if (TextUtils.isEmpty(photo_url) || !(photo_url.contains(".cdn-a.example") || photo_url.contains(".cdn-b.example"))) {
            return ;
        }
        // An existing size segment is removed first, and then "/dm/140_140_" is inserted after the
        // host. For example, host/dm/300_200_/a.jpg becomes host/dm/140_140_/a.jpg.
        Matcher matcher = Pattern.compile(pattern3).matcher(photo_url);
        if (matcher.find()) {
            String stripped = photo_url.replaceFirst(pattern3, "");
            if (!TextUtils.isEmpty(stripped)) {
                if (stripped.contains(".cdn-a.example")) {
                    big_img = stripped.replaceFirst(pattern, ".cdn-a.example/dm/140_140_");
                    return ;
                }
                if (stripped.contains(".cdn-b.example")) {
                    big_img = stripped.replaceFirst(pattern2, ".cdn-b.example/dm/140_140_");
                    return ;
                }
            }
        }

        // With no size segment, the 140_140 segment is inserted right after whichever host marker
        // is found first.
        matcher = Pattern.compile(pattern).matcher(photo_url);
        if (matcher.find()) {
                big_img = photo_url.replaceFirst(pattern, ".cdn-a.example/dm/140_140_");
                return ;
        }
        matcher = Pattern.compile(pattern2).matcher(photo_url);
        if (matcher.find()) {
                big_img = photo_url.replaceFirst(pattern2, ".cdn-b.example/dm/140_140_");
                return ;
        }
    }

    /**
     * Only goHere gets the listener; it can read the position and POI that bindData tagged on it.
     */
    public void bindOnClicks(View.OnClickListener mClickListener) {
        goHere.setOnClickListener(mClickListener);
    }
    
    
}
