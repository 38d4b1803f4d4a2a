/*
 * Builds the title block of a place-detail list. The constructor copies a place record's name,
 * category, coordinates, phone, indoor-map ids and detail attributes into fields, and
 * getViewExtras then turns those fields into a list of ViewExtra entries. Each entry is bound to a
 * layout view id, carries a visibility flag, and may have an update or click handler.
 * filterModules always adds the shared title, route, feedback, rating-layout, warning and type
 * entries, then adds rating, price and amenity entries by category group. Visibility is decided
 * when the list is built, while text is filled in later from the same fields when each entry's
 * update runs.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.bean.RealPosition;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.control.RoundRoutineButtonViewController;
import com.norbelix.mobile.lbs.aitraffic.fragment.BrowserFragment;
import com.norbelix.mobile.lbs.aitraffic.utils.UrlConfig;
import com.norbelix.mobile.lbs.aitraffic.utils.Utils;
import com.norbelix.mobile.lbs.manager.ViewControllerManager;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * List item whose view type is 0 and whose layout is detail_default_title; all per-view behavior
 * comes from the ViewExtra list it returns.
 */
public class DefaultTitleView extends AbstactListViewItem {

    private static String pattern = ".images.example";
    private static String pattern2 = ".images-cdn.example";
    private static String pattern3 = "dm/[\\d]+_[\\d]+_/";

    private ViewExtra backLayoutExtra;
    private ViewExtra favoriteExtra;
    private ViewExtra favoriteLayoutExtra;
    private ViewExtra photoExtra;
    private ViewExtra unitExtra;

    // 详情bean
    private DefaultListBean.Poi.Detail detail;
    /**
     * Kept so the route-info entry can derive its cache key from the whole record.
     */
    private DefaultListBean.Poi poi;
    // name
    private String name;
    // 类型
    private String type;
    // 分类类型
    private String categoryType;
    // category 垂直行业type
    private String category;
    // address
    private String address;
    // 经纬度x,y
    private String x;
    /**
     * Coordinates stay as strings; they are parsed to double only when the to-here click runs.
     */
    private String y;
    // 用于上报错误poi信息
    private String pguid;
    // 电话
    private String tel;
    // 星级
    private String hotel_star;
    // 图片url
    private String big_img;
    private String photo_url;
    // 评分
    private String avg_rating;
    // 建筑物id
    private String buildid;
    private String bid;
    // 室内地图的经纬度
    private String indoorX;
    private String indoorY;
    private String indoorFloor;
    // 价格
    private String price;
    // 是否有wifi
    private int has_wifi;
    // 是否有停车位
    private int has_park;
    // 是否接受信用卡
    private int has_credit_card;
    // 诱导外卖下单
    private String ordering_murl;
    // 是否有包厢
    private int has_private_rooms;
    // 营业时间
    private String hours;
    /**
     * Never null after construction, because getSuspendInfo returns an empty string when no status
     * code matches.
     */
    private String suspendInfo = "";// 店铺详情文字提示
    // 是否可以排号
    private int has_nowait;
    private String hospitalRegisterUrl;
    private String detailId;
    private String nowaitId;

    private boolean hasMarketBus;
    /**
     * The base already carries a query string, so getIndoorUrl appends every further parameter
     * with "&".
     */
    public static String INDOOR_URL = "https://maps.rtmap.com/latest/?key=YOUR_RTMAP_KEY";
    /**
     * Template with two placeholders: the hotel id, then the URL-encoded place name.
     */
    public static String BOOK_URL = "https://m.places.example/hotel/?hotelid=%s&hotelname=%s";

    private String bookUrl;
    private String hotelId;
    private String level;
    /**
     * Zero means no house price, and hasPrice hides the price for houses in that case.
     */
    private int housePrice;

    /**
     * poi must be non-null, since its detail and ext are read at once. type is set before the
     * isHouse check near the end, because isHouse reads type.
     */
    public DefaultTitleView(DefaultListBean.Poi poi, Context context) {
        super(context);
        this.detail = poi.getDetail();
        final DefaultListBean.Poi.Ext ext = poi.getExt();

        this.poi = poi;
        this.name = poi.getName();
        this.suspendInfo = getSuspendInfo(poi);
        this.categoryType = poi.getCategoryType();
        this.type = poi.cat_new_name;
        // category 垂直行业type
        this.category = poi.getCategory();

        this.address = poi.getAddress();
        this.x = poi.getX();
        this.y = poi.getY();

        pguid = poi.getPguid();

        // Keeps the first number that passes either the landline or the mobile check; tel stays
        // null when none does or the list is empty.
        List<String> tels = poi.getTels();
        if (tels != null && tels.size() > 0) {
            for (final String str : tels) {
                if (Utils.checkPhone(str) || Utils.checkMobile(str)) {
                    tel = str;
                    break;
                }
            }
        }

        // Without ext all indoor fields stay null, so hasIndoor returns false and getIndoorUrl
        // adds only the fixed label style.
        if (ext != null) {
            buildid = ext.getBuildid();
            bid = ext.getBid();
            indoorX = ext.getIndoor_x();
            indoorY = ext.getIndoor_y();
            indoorFloor = ext.getIndoor_floor();
        }

        if (detail != null) {
            //饭店
            hotel_star = detail.getHotel_star();
            // 图片url
            photo_url = detail.getPhoto_url();
            avg_rating = detail.getAvgRating();
            price = detail.getAvgPrice();
            has_wifi = detail.getHas_wifi();
            has_park = detail.getHas_park();
            // 是否有包厢
            has_private_rooms = detail.getHas_private_rooms();
            has_credit_card = detail.getHas_credit_card();
            ordering_murl = detail.getOrdering_murl();
            has_nowait = detail.getHas_nowait();
            hours = detail.getHours();

            bookUrl = detail.getBook_url();
            hospitalRegisterUrl = detail.getHospital_register_url();
            level = detail.getLevel();

            // Group 2 holds the digits after "hotelid=", e.g. "...?hotelid=1234&x=1" gives "1234".
            // With no match, hotelId stays null.
            if (!TextUtils.isEmpty(bookUrl)) {
                Matcher matcher = Pattern.compile("(hotelid=(\\d+))").matcher(bookUrl);
                if (matcher.find()) {
                    hotelId = matcher.group(2);
                }
            }
            detailId = detail.getId();
            // nowaitId is set only when both the source and its nowait part are present.
            if (detail.getSource() != null && detail.getSource().getMeiwei_nowait() != null) {
                nowaitId = detail.getSource().getMeiwei_nowait().getId();
            }

            // A non-empty bus list sets the flag; otherwise it keeps its default of false.
            if (detail.getBus_info() != null && !detail.getBus_info().isEmpty()) {
                hasMarketBus = true;
            }
        } else {
            // An empty star string keeps getTypeText's hotel concatenation from printing "null"
            // when detail is missing.
            hotel_star = "";
        }

        // Uses the last parsed entry, e.g. with three entries prices.get(2).local_price; an empty
        // or null result leaves housePrice at 0.
        if (isHouse()) {
            final ArrayList<HousePriceParser.HousePrice> prices = new HousePriceParser().parse(poi);
            if (prices != null && prices.size() > 0) {
                housePrice = prices.get(prices.size() - 1).local_price;
            }
        }
        setViewParams();
    }

    /**
     * Houses always return housePrice as text, even "0". Other places return null for an empty
     * price or the exact string "0", so "0.00" still passes here.
     */
    private String getPrice() {
        if (isHouse()) {
            return String.valueOf(housePrice);
        }

        if (!TextUtils.isEmpty(price) && !price.equals("0")) {
            return price;
        } else {
            return null;
        }
    }

    /**
     * Joins prefix, value and unit, e.g. currency prefix + "88" + per-person suffix; houses get no
     * prefix. Returns null when getPrice has nothing, which leaves the view text unset.
     */
    private String getFormatPrice() {
        final String price = getPrice();
        if (!TextUtils.isEmpty(price)) {
            return String.format("%s%s%s", getPricePrefix(), price, getUnitText());
        } else {
            return null;
        }
    }

    /**
     * 有大图
     */
    public boolean hasBigImg() {
        return !TextUtils.isEmpty(big_img);
    }

    /**
     * 有wifi
     */
    public boolean hasWifi() {
        return (has_wifi == 1);
    }

    /**
     * 配有停车位
     */
    public boolean hasPark() {
        return (has_park == 1);
    }

    /**
     * 走信用卡支付
     */
    public boolean hasCreditCard() {
        return (has_credit_card == 1);
    }

    /**
     * 可以下外卖
     */
    public boolean canOrder() {
        return !TextUtils.isEmpty(ordering_murl);
    }

    /**
     * 可以去美味排队
     */
    public boolean hasNowait() {
        return (has_nowait == 1);
    }

    /**
     * 是否有包厢
     *
     * @return true：有 ; false:没有
     */
    public boolean hasPrivateRoom() {
        return (has_private_rooms == 1);
    }

    /**
     * Reads the shared RealPosition singleton, not this place's coordinates.
     */
    public String getRealX() {
        return RealPosition.getInstance().getX();
    }

    public String getRealY() {
        return RealPosition.getInstance().getY();
    }

    public String getBookUrl() {
        if (TextUtils.isEmpty(bookUrl)) {
            return null;
        }
        String encode = "";
        try {
            encode = URLEncoder.encode(name, "UTF-8");
        } catch (Exception e) {
        }
        String.format(BOOK_URL, hotelId, encode);
        return null;
    }

    /**
     * 是否显示价格
     */
    public boolean hasPrice() {
        // Stricter than getPrice because it parses the number: "0.00" or "abc" give false, while
        // getPrice would return them. Houses only test housePrice against zero.
        if (isHouse()) {
            return (housePrice != 0);
        }
        if (TextUtils.isEmpty(price)) {
            return false;
        } else {
            try {
                final float cost = Float.parseFloat(price);
                return (cost != 0f);
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * 是否显示评分
     */
    public boolean hasRating() {
        // Same numeric test as hasPrice: "4.5" gives true; "0", "0.0" and text that does not parse
        // give false.
        if (TextUtils.isEmpty(avg_rating)) {
            return false;
        } else {
            try {
                final float rating = Float.parseFloat(avg_rating);
                return (rating != 0f);
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * A non-empty category alone is enough, so the rating layout can show with no rating value.
     */
    public boolean hasRatingLayout() {
        return !TextUtils.isEmpty(category) || hasRating();
    }

    /**
     * Any of the four amenity flags equal to 1 shows the layout even when there is no price.
     */
    public boolean hasPriceLayout() {
        if (hasWifi()) {
            return true;
        }

        if (hasPark()) {
            return true;
        }

        if (hasCreditCard()) {
            return true;
        }

        if (hasPrivateRoom()) {
            return true;
        }

        return hasPrice();
    }

    /**
     * Appends a fixed suffix to the raw value without checking that it is numeric; an empty rating
     * gives "".
     */
    public String getRating() {
        if (TextUtils.isEmpty(avg_rating)) {
            return "";
        } else {
            return avg_rating + "分";
        }
    }

    /**
     * The category checks compare fixed industry codes with the constant first, so a null category
     * makes every one of them false.
     */
    public boolean isFood() {
        return "catering".equals(category);
    }

    public boolean isLeisure() {
        return "leisure".equals(category);
    }

    public boolean isCinema() {
        return "cinema".equals(category);
    }

    public boolean isCulture() {
        return "culture".equals(category);
    }

    public boolean isMall() {
        return "mall".equals(category);
    }

    public boolean isMarket() {
        return "market".equals(category);
    }

    public boolean isSpot() {
        return "spot".equals(category);
    }

    public boolean isHotel() {
        return "hotel".equals(category);
    }

    public boolean isHospital() {
        return "hospital".equals(category);
    }

    public boolean isHouse() {
        // Unlike the other checks, this one tests type (the new category name) against a fixed
        // name string, not category.
        return "\u5c0f\u533a/\u697c\u76d8/\u4f4f\u5b85\u533a".equals(type);
    }

    public boolean hasMarketBus() {
        return hasMarketBus;
    }

    public String getPricePrefix() {
        if (isHouse()) {
            return "";
        } else {
            return context.getString(R.string.price_unit);
        }
    }

    /**
     * Hotel and spot are checked before house, so their suffix wins if a place matches both.
     */
    public String getUnitText() {
        String rtn;
        if (isHotel() || isSpot()) {
            rtn = context.getString(R.string.hotel_price_suffix);
        } else if (isHouse()) {
            rtn = context.getString(R.string.detail_house_price);
        } else {
            rtn = context.getString(R.string.detail_per_price);
        }
        return rtn;
    }

    /**
     * One fixed type name is shortened to a fixed label first. Hotels prefix the star text. Spots
     * build a level prefix and then always add a fixed suffix. Any other place returns type as is,
     * possibly null.
     */
    public String getTypeText() {
        if (("\u533b\u9662(\u4eba)").equals(type)) {
            return "\u533b\u9662";
        }
        if (isHotel()) {
            return String.format("%s%s", hotel_star, type);
        } else if (isSpot()) {
            final StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(level)) {
                String template = "";
                // Letter levels are counted by length, e.g. "AAAA" gives 4 followed by the fixed
                // suffix.
                if (level.startsWith("A")) {
                    template = String.format("%sA\u7ea7", String.valueOf(level.length()));
                } else if (TextUtils.isDigitsOnly(level)) {
                    final int levelNum = Integer.valueOf(level);
                    // A digit level counts only from 1 to 5, e.g. "3" gives 3; "0" or "7" leave
                    // the prefix empty.
                    if (levelNum > 0 && levelNum < 6) {
                        template = String.format("%sA\u7ea7", String.valueOf(levelNum));
                    }
                }
                builder.append(template);
            }
            builder.append("\u666f\u533a");
            return builder.toString();
        } else {
            return type;
        }
    }

    /**
     * Either id is enough, but getIndoorUrl only appends buildid, so a place with only bid gets a
     * URL without a building.
     */
    public boolean hasIndoor() {
        return !TextUtils.isEmpty(bid) || !TextUtils.isEmpty(buildid);
    }

    /**
     * Example: buildid B, floor F1, x 10 and y 20 give the base plus
     * "&buildid=B&floor=F1&point=10,20&centerpoint=10,20&labelstyle=circle-point". Both point
     * parameters are added only when both indoor coordinates are present.
     */
    public String getIndoorUrl() {
        String url = INDOOR_URL;
        if (!TextUtils.isEmpty(buildid)) {
            url += "&buildid=" + buildid;
        }
        if (!TextUtils.isEmpty(indoorFloor)) {
            url += "&floor=" + indoorFloor;
        }
        if (!TextUtils.isEmpty(indoorX) && !TextUtils.isEmpty(indoorY)) {
            url += "&point=" + indoorX + "," + indoorY;
            url += "&centerpoint=" + indoorX + "," + indoorY;
        }
        url += "&labelstyle=circle-point";
        return url;
    }

    /**
     * First sets a warning from the ext suspicious code (1 to 3), then a status message from the
     * suspend code (1 to 3). A known suspend code therefore overrides the warning: suspicious 2
     * with suspend 1 yields the suspend-1 message. Unknown codes, -1 and 0 change nothing, and the
     * result defaults to "".
     */
    public String getSuspendInfo(final DefaultListBean.Poi poi) {
        String rtnStr = "";
        final int suspend = poi.suspend;
        if (poi.ext != null) {
            int recode = poi.ext.getSuspicious();
            switch (recode) {
                case 1:
                    rtnStr = "\u8be5\u5546\u6237\u672a\u7ecf\u9a8c\u8bc1\uff0c\u53ef\u80fd\u5b58\u5728\u98ce\u9669\uff0c\u8bf7\u8c28\u614e\u9009\u62e9";
                    break;
                case 2:
                    rtnStr = "\u5f00\u9501\u4e1a\u52a1\u9700\u5728\u6d3e\u51fa\u6240\u5907\u6848\uff0c\u8bf7\u67e5\u9a8c\u8be5\u5546\u6237\u8d44\u8d28\u5e76\u8c28\u614e\u9009\u62e9";
                    break;
                case 3:
                    rtnStr = "\u8bf7\u6838\u5b9e\u56fd\u5bb6\u6b63\u89c4\u533b\u7597\u8d44\u8d28\uff0c\u5c31\u533b\u9700\u8c28\u614e";
                    break;
                default:
                    break;
            }
        }
        if (suspend != -1 && suspend != 0) {
            switch (suspend) {
                case 1:
                    rtnStr = "\u8be5\u70b9\u5df2\u642c\u8fc1\u6216\u5173\u95ed";
                    break;
                case 2:
                    rtnStr = "\u5373\u5c06\u5f00\u4e1a\uff0c\u8bf7\u786e\u8ba4\u540e\u524d\u5f80";
                    break;
                case 3:
                    rtnStr = "\u8be5\u70b9\u8425\u4e1a\u72b6\u6001\u6216\u4f4d\u7f6e\u53ef\u80fd\u6709\u53d8\u5316\uff0c\u8bf7\u786e\u8ba4\u540e\u524d\u5f80";
                    break;
                default:
                    break;
            }
        }
        return rtnStr;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_default_title;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        final List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();
        filterModules(viewExtras);
        return viewExtras;
    }

    /**
     * 根据一定的逻辑，将view的数据填充过滤一层在添加到主列表中
     */
    private void filterModules(final List<ViewExtra> viewExtras) {
        addGeneral(viewExtras);
        if (isModuleOne()) {
            addRatingExtra(viewExtras);
            addPriceExtra(viewExtras);
            addCreditIconExtra(viewExtras);
            addParkIconExtra(viewExtras);
            addWifiIconExtra(viewExtras);
        } else if (isModuleTwo()) {
            addRatingNumExtra(viewExtras);
            addPriceExtra(viewExtras);
        } else if (isHospital()) {
            addHospitalLevel(viewExtras);
        } else if (isHouse()) {
            addPriceExtra(viewExtras);
        }
    }

    private boolean isModuleOne() {
        return isFood() || isLeisure() || isCinema() || isCulture() || isMall() || isMarket();
    }

    private boolean isModuleTwo() {
        return isSpot() || isHotel();
    }

    /**
     * 在列表的最上面，各模块通用部分
     */
    private void addGeneral(final List<ViewExtra> viewExtras) {
        addTitleExtra(viewExtras);
        addRoutineInfo(viewExtras);
        addFeedBackExtra(viewExtras);
        addRatingLayoutExtra(viewExtras);
        addSuspiciousExtra(viewExtras);
        addTypeExtra(viewExtras);
    }

    /**
     * The update hides the view first. It then fetches the route-button controller from
     * ViewControllerManager by class name and hands it the TextView and the route cache key only
     * when the place is not the user's own; otherwise the view stays hidden. consumeEvent returns
     * false, unlike the feedback entry.
     */
    private void addRoutineInfo(final List<ViewExtra> viewExtras) {
        final ViewExtra viewExtra = new ViewExtra() {
            @Override
            public void update(View v) {
                v.setVisibility(View.GONE);
                final RoundRoutineButtonViewController controller = (RoundRoutineButtonViewController) ViewControllerManager
                        .getInstance().findOrCreateViewController(
                                RoundRoutineButtonViewController.class.getName());
                if (!controller.isMyPoi()) {
                    controller
                            .getTitleRoutineInfo((TextView) v, MapUtil.getRoutineCacheKey(poi));
                }
            }

            @Override
            public boolean consumeEvent() {
                return false;
            }
        };
        viewExtra.setResId(R.id.detail_title_routine_Info).setVisible(true);
        viewExtras.add(viewExtra);
    }

    /**
     * Without a pguid this opens the generic new-place report page, through the system browser via
     * ACTION_VIEW when MapUtil reports the special device case, otherwise in BrowserFragment. With
     * a pguid it opens the shop feedback URL built by UrlConfig. Clicks are consumed.
     */
    private void addFeedBackExtra(final List<ViewExtra> viewExtras) {
        final ViewExtra viewExtra = new ViewExtra() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(pguid)) {
                    // 特殊的coolpad机型走系统浏览器打开
                    if (MapUtil.isSpecialCoolPad()) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://m.places.example/placeAndOpinion.html#opinion"));
                        context.startActivity(intent);
                    } else {
                        BrowserFragment.jump(null, "ClickAndDetailFragment",
                                "https://m.places.example/placeAndOpinion.html#opinion",
                                "上报新地点");
                    }
                } else {
                    BrowserFragment.jump(null, "ClickAndDetailFragment",
                            UrlConfig.getShopFeedBackUrl(pguid), "上报新地点");

                }
            }

            @Override
            public boolean consumeEvent() {
                return true;
            }
        };
        viewExtra.setResId(R.id.detail_title_feedback).setVisible(true);
        viewExtras.add(viewExtra);
    }

    /**
     * 刷卡icon
     */
    private ViewExtra creditIconExtra;

    /**
     * The icon entries have no update and rely only on their visibility; the parking and wifi
     * entries below follow the same pattern.
     */
    public void addCreditIconExtra(final List<ViewExtra> viewExtras) {
        creditIconExtra = new ViewExtra() { // TextView view
        };
        creditIconExtra.setVisible(hasCreditCard()).setResId(R.id.has_card);
        viewExtras.add(creditIconExtra);
    }

    /**
     * Shows the detail level text as is, hidden when the level is empty.
     */
    public void addHospitalLevel(final List<ViewExtra> viewExtras) {
        final ViewExtra viewExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                final TextView typeView = (TextView) view;
                typeView.setText(level);
            }
        };

        viewExtra.setResId(R.id.hospital_type).setVisible(hasHospitalLevel());
        viewExtras.add(viewExtra);
    }

    private boolean hasHospitalLevel() {
        return !TextUtils.isEmpty(level);
    }

    /**
     * 停车位icon
     */
    private ViewExtra parkIconExtra;

    public void addParkIconExtra(final List<ViewExtra> viewExtras) {
        parkIconExtra = new ViewExtra() { // TextView view
        };
        parkIconExtra.setVisible(hasPark()).setResId(R.id.has_park);
        viewExtras.add(parkIconExtra);
    }

    /**
     * wifi icon
     */
    private ViewExtra wifiIconExtra;

    public void addWifiIconExtra(final List<ViewExtra> viewExtras) {
        wifiIconExtra = new ViewExtra() { // TextView view
        };
        wifiIconExtra.setVisible(hasWifi()).setResId(R.id.has_wifi);
        viewExtras.add(wifiIconExtra);
    }

    /**
     * 价格数字
     */
    private ViewExtra priceExtra;

    /**
     * Visibility comes from hasPrice while the text comes from getFormatPrice, so a price of
     * "0.00" is formatted but stays hidden.
     */
    public void addPriceExtra(final List<ViewExtra> viewExtras) {
        priceExtra = new ViewExtra() { // TextView view
            @Override
            public void update(View v) {
                setText(getFormatPrice(), v);
            }
        };
        priceExtra.setResId(R.id.price).setVisible(hasPrice());
        viewExtras.add(priceExtra);
    }

    /**
     * 评论人数
     */
    public void addReviewCount(final List<ViewExtra> viewExtras) {
        final ViewExtra viewExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(getFormatReviewCount(), view);
            }
        };

        viewExtra.setResId(R.id.review_count).setVisible(hasReviewCount());
        viewExtras.add(viewExtra);
    }

    /**
     * Formats the detail's review count with a fixed suffix, or returns null when detail is
     * missing.
     */
    protected String getFormatReviewCount() {
        if (detail != null) {
            return String.format("%s人评论", String.valueOf(detail.review_count));
        }
        return null;
    }

    private boolean hasReviewCount() {
        // Hidden when detail is missing or the count is zero.
        return detail != null && detail.review_count != 0;
    }

    /**
     * 评分 分数
     */
    private ViewExtra ratingNumExtra;

    /**
     * Group two shows the rating as text with its suffix rather than as a rating bar.
     */
    private void addRatingNumExtra(final List<ViewExtra> viewExtras) {
        ratingNumExtra = new ViewExtra() { // TextView view
            @Override
            public void update(View v) {
                setText(getRating(), v);
            }
        };
        ratingNumExtra.setResId(R.id.rating_num).setVisible(hasRating());
        viewExtras.add(ratingNumExtra);
    }

    /**
     * 评分 图片
     */
    private ViewExtra ratingExtra;

    /**
     * Parses avg_rating again at update time and passes the float to the rating view; visibility
     * uses hasRating.
     */
    private void addRatingExtra(final List<ViewExtra> viewExtras) {
        ratingExtra = new ViewExtra() { // Rating view
            @Override
            public void update(View v) {
                if (!TextUtils.isEmpty(avg_rating)) {
                    setRating(Float.parseFloat(avg_rating), v);
                }
            }
        };
        ratingExtra.setResId(R.id.detail_rating).setVisible(hasRating());
        viewExtras.add(ratingExtra);
    }

    /**
     * 放大的标题
     */
    private ViewExtra titleExtra;

    private void addTitleExtra(final List<ViewExtra> viewExtras) {
        titleExtra = new ViewExtra() { // TextView view
            @Override
            public void update(View v) {
                setText(name, v);
            }
        };
        // The title is shown in every case, even when name is empty.
        titleExtra.setResId(R.id.detail_title_text).setVisible(true);
        viewExtras.add(titleExtra);
    }

    /**
     * 可疑商户
     */
    private ViewExtra suspiciousExtra;

    private void addSuspiciousExtra(final List<ViewExtra> viewExtras) {
        suspiciousExtra = new ViewExtra() {
            @Override
            public void update(View v) {
                setText(suspendInfo, v);
            }
        };
        // The warning view shows only when getSuspendInfo produced text.
        if (!TextUtils.isEmpty(suspendInfo)) {
            suspiciousExtra.setResId(R.id.poi_suspicious).setVisible(true);
        } else {
            suspiciousExtra.setResId(R.id.poi_suspicious).setVisible(false);
        }
        viewExtras.add(suspiciousExtra);
    }

    /**
     * 类型显示
     */
    private ViewExtra typeExtra;

    private void addTypeExtra(final List<ViewExtra> viewExtras) {
        typeExtra = new ViewExtra() {
            @Override
            public void update(View v) {
                setText(getTypeText(), v);
            }
        };
        // getTypeText is evaluated here for visibility and again in update for the text; spots
        // always produce text, while other places hide the view when type is null or empty.
        typeExtra.setResId(R.id.detail_title_type).setVisible(!TextUtils.isEmpty(getTypeText()));
        viewExtras.add(typeExtra);
    }

    private ViewExtra ratingLayoutExtra;

    public void addRatingLayoutExtra(List<ViewExtra> viewExtras) {
        ratingLayoutExtra = new ViewExtra() {
        };
        // The container's visibility is independent of the branch chosen in filterModules, e.g. a
        // hospital with wifi shows the rating layout even though no wifi icon entry is added for
        // it.
        ratingLayoutExtra.setResId(R.id.rating_layout).setVisible(hasRatingLayout() || hasPriceLayout());
        viewExtras.add(ratingLayoutExtra);
    }

    /**
     * 新增周边布局
     */
    private ViewExtra zhoubianLayoutExtra;

    /**
     * Not added by filterModules. The entry is always visible and consumes clicks.
     */
    public void addZhoubianLayoutExtra(List<ViewExtra> viewExtras) {
        zhoubianLayoutExtra = new ViewExtra() {
            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View v) {
            }
        };
        zhoubianLayoutExtra.setResId(R.id.detail_title_navi_zhoubian_layout).setVisible(true);
        viewExtras.add(zhoubianLayoutExtra);
    }

    /**
     * 添加到这里布局
     */
    private ViewExtra tohereLayoutExtra;

    public void addTohereLayoutExtra(List<ViewExtra> viewExtras) {
        tohereLayoutExtra = new ViewExtra() {
            @Override
            public boolean consumeEvent() {
                return true;
            }

            // x and y must parse as numbers here, or the click throws.
            @Override
            public void onClick(View v) {

                final SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
                poiInfo.name = name;
                poiInfo.x = Double.valueOf(x);
                poiInfo.y = Double.valueOf(y);
                new Gson().toJson(poiInfo);
            }
        };
        tohereLayoutExtra.setResId(R.id.detail_title_navi_tohere_layout).setVisible(true);
        viewExtras.add(tohereLayoutExtra);
    }

    /**
     * 导航布局
     */
    private ViewExtra navigatorLayoutExtra;

    /**
     * Like the other navigation entries, it is not added by filterModules, stays visible and
     * consumes clicks.
     */
    public void addNavigatorLayoutExtra(List<ViewExtra> viewExtras) {
        navigatorLayoutExtra = new ViewExtra() {
            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View v) {
            }
        };
        navigatorLayoutExtra.setResId(R.id.detail_title_navigator_layout).setVisible(true);
        viewExtras.add(navigatorLayoutExtra);
    }
}
