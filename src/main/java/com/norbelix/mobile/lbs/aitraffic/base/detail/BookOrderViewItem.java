/*
 * Builds the row of action entries on a POI detail page (ordering, no-wait queue, hotel booking,
 * hospital registration, market bus and guide) from a DefaultListBean.Poi. The constructor copies
 * values from the POI, its Ext and its Detail into plain fields and then calls setViewParams.
 * getViewExtras then creates one ViewExtra per view, each bound to a resource id and given a
 * visibility computed from those fields. Icon and title extras are linked to their column's layout
 * extra through setParentExtra, so each layout extra must be created before its children.
 * Clickable extras return true from consumeEvent, and some of them open URLs through forwardUrl.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.bean.RealPosition;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;
import com.norbelix.mobile.lbs.aitraffic.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookOrderViewItem extends AbstactListViewItem {

    public static String BOOK_URL = "https://m.map.so.com/hotel/?hotelid=%s&hotelname=%s";
    public static String INDOOR_URL = "https://maps.rtmap.com/latest/?key=q8iqvx8nMo";

    /**
     * Each ViewExtra field holds the extra built by the latest getViewExtras call; child extras
     * take the layout fields as their parent, so these fields are reassigned on every build.
     */
    private ViewExtra orderWaitLineExtra;
    private ViewExtra orderWaitLayoutExtra;
    private ViewExtra orderLayoutExtra;
    private ViewExtra orderTextExtra;
    private ViewExtra orderIconExtra;
    private ViewExtra dividerLayoutExtra;

    private ViewExtra waitExtra;
    private ViewExtra waitTextExtra;
    private ViewExtra waitIconExtra;
    private ViewExtra bookExtra;
    private ViewExtra bookIconExtra;
    private ViewExtra bookTextExtra;
    private ViewExtra hospitalExtra;
    private ViewExtra hospitalIconExtra;
    private ViewExtra hospitalTextExtra;
    private ViewExtra indoorExtra;
    private ViewExtra indoorIconExtra;
    private ViewExtra indoorTextExtra;

    private ViewExtra marketBusExtra;
    private ViewExtra marketBusIconExtra;
    private ViewExtra marketBusTextExtra;

    private ViewExtra guideLayoutExtra;
    private ViewExtra guideExtra;
    private ViewExtra guideIconExtra;

    private String big_img;
    private String photo_url;
    private String tel;
    private String name;
    private String categoryType;
    private String category;
    private String address;
    private String price;
    private String hours;
    private String avg_rating;
    private String pguid;
    private String x;
    private String y;
    private String id_2;
    private String nowaitId;
    private String hotelId;
    private String hospitalRegisterUrl;
    private String level;
    private String guideUrl;

    private String buildid;
    private String bid;
    private String indoorX;
    private String indoorY;
    private String indoorFloor;

    /**
     * Flags from the detail record: only the value 1 counts as set, so 0, 2 or any other value
     * reads as absent.
     */
    private int has_park;
    private int has_wifi;
    private int has_nowait;
    private int has_credit_card;
    private String ordering_murl;
    private String bookUrl;
    //包房
    private int has_private_rooms;

    /**
     * Set to true in the constructor only when the detail's bus info is a non-null, non-empty
     * list.
     */
    private boolean hasMarketBus;

    private static String pattern = "dm/[\\d]+_[\\d]+_/";

    public boolean hasBigImg() {
        return !TextUtils.isEmpty(big_img);
    }

    public boolean hasWifi() {
        return has_wifi == 1;
    }

    public boolean hasPark() {
        return has_park == 1;
    }

    public boolean hasCreditCard() {
        return has_credit_card == 1;
    }

    public boolean canOrder() { return !TextUtils.isEmpty(ordering_murl); }

    public boolean hasNowait() { return has_nowait == 1; }

    public boolean hasPrivateRoom() { return has_private_rooms == 1; }

    /**
     * Reads the shared RealPosition singleton, not this POI's own x/y.
     */
    public String getRealX() { return RealPosition.getInstance().getX(); }

    public String getRealY() { return RealPosition.getInstance().getY(); }

    /**
     * Turns an empty book URL into null, so callers need only a null check.
     */
    public String getBookUrl() {
        if (TextUtils.isEmpty(bookUrl)) {
            return null;
        }

        return bookUrl;
    }

    /**
     * Returns null for a missing price or the exact string "0"; otherwise it puts the price_unit
     * string before the price, so "58" becomes that unit followed by 58. Only the literal "0" is
     * filtered here, not "0.0".
     */
    private String getPrice() {
        if (TextUtils.isEmpty(price) || price.equals("0")) {
            return null;
        }
        String priceStr = context.getString(R.string.price_unit) + price;
        return priceStr;
    }

    /**
     * Numeric test: "0" and "0.00" parse to zero and give false, unparseable text such as "abc" is
     * caught and gives false, and "12.5" gives true.
     */
    public boolean hasPrice() {
        if (TextUtils.isEmpty(price)) {
            return false;
        }

        boolean result;
        try {
            result = Float.parseFloat(price) != 0 ? true : false;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * True when any amenity flag is 1 or the price is non-zero; all flags 0 with price "0" gives
     * false.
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

    public boolean isHotelCat() {
        if (TextUtils.isEmpty(category)) {
            return false;
        }

        return category.equals("hotel");
    }

    public boolean isHouseCat() {
        if (TextUtils.isEmpty(category)) {
            return false;
        }

        return category.equals("house");
    }

    /**
     * Unlike the other category checks, a null or empty category counts as food, so a POI with no
     * category can still show the wait column when it has the no-wait flag.
     */
    public boolean isFoodCat() {
        if (TextUtils.isEmpty(category)) {
            return true;
        }

        return category.equals("catering");
    }

    public boolean isHospitalCat() {
        if (TextUtils.isEmpty(category)) {
            return false;
        }

        return category.equals("hospital");
    }

    public boolean isMarketCat() {
        if (TextUtils.isEmpty(category)) {
            return false;
        }

        return category.equals("market");
    }

    public boolean hasMarketBus() {
        return hasMarketBus;
    }

    /**
     * Hotel and house each have their own suffix; every other category, including an empty one,
     * falls back to detail_per_price.
     */
    public String getUnitText() {
        if (isHotelCat()) {
            return context.getString(R.string.hotel_price_suffix);
        } else if (isHouseCat()) {
            return context.getString(R.string.detail_house_price);
        } else {
            return context.getString(R.string.detail_per_price);
        }
    }

    /**
     * Hospitals show their level in place of the category type.
     */
    public String getTypeText() {
        if (isHospitalCat()) {
            return level;
        } else {
            return categoryType;
        }
    }

    /**
     * Either id is enough; getIndoorUrl appends only buildid, so a POI with only bid yields a URL
     * without a building parameter.
     */
    public boolean hasIndoor() {
        return !TextUtils.isEmpty(bid) || !TextUtils.isEmpty(buildid);
    }

    /**
     * Parameters are appended without URL encoding. The point pair is added only when both
     * coordinates are present, and labelstyle always comes last. Example: buildid "B1", floor
     * "F2", x "10", y "20" appends
     * "&buildid=B1&floor=F2&point=10,20&centerpoint=10,20&labelstyle=circle-point".
     */
    public String getIndoorUrl() {
        String url = INDOOR_URL;
        if (!TextUtils.isEmpty(buildid)) {
            url += "&buildid=" + buildid;
        }
        if (!TextUtils.isEmpty(indoorFloor)) {
            url += "&floor=" + indoorFloor;
        }

        if (!TextUtils.isEmpty(indoorX) &&
                !TextUtils.isEmpty(indoorY)) {
            url += "&point=" + indoorX + "," + indoorY;
            url += "&centerpoint=" + indoorX + "," + indoorY;
        }

        url += "&labelstyle=circle-point";

        return url;
    }

    public BookOrderViewItem(DefaultListBean.Poi poi, Context context) {
        super(context);

        DefaultListBean.Poi.Detail detail = poi.getDetail();
        DefaultListBean.Poi.Ext ext = poi.getExt();
        name = poi.getName();
        categoryType = poi.getCategoryType();
        category = poi.getCategory();
        address = poi.getAddress();
        x = poi.getX();
        y = poi.getY();
        pguid = poi.getPguid();

        // Takes the first number that passes either the landline or the mobile check; if none
        // passes, tel stays null.
        List<String> tels = poi.getTels();
        if (tels != null && tels.size() > 0) {
            for (String telStr : tels) {
                if (Utils.checkPhone(telStr) || Utils.checkMobile(telStr)) {
                    tel = telStr;
                    break;
                }
            }
        }

        // Ext and Detail may each be null; the fields they would fill then keep their defaults
        // (null strings, 0 flags, false).
        if (ext != null) {
            buildid = ext.getBuildid();
            bid = ext.getBid();
            indoorX = ext.getIndoor_x();
            indoorY = ext.getIndoor_y();
            indoorFloor = ext.getIndoor_floor();
        }

        if (detail != null) {
            photo_url = detail.getPhoto_url();
            avg_rating = detail.getAvgRating();
            price = detail.getAvgPrice();
            has_wifi = detail.getHas_wifi();
            has_park = detail.getHas_park();
            has_private_rooms = detail.getHas_private_rooms();
            has_credit_card = detail.getHas_credit_card();
            ordering_murl = detail.getOrdering_murl();
            has_nowait = detail.getHas_nowait();
            hours = detail.getHours();
            bookUrl = detail.getBook_url();

            hospitalRegisterUrl = detail.getHospital_register_url();
            level = detail.getLevel();

            // Takes the digits after the first "hotelid=" in the book URL, so
            // "...?hotelid=1234&a=1" gives "1234"; with no match hotelId stays null.
            if (!TextUtils.isEmpty(bookUrl)) {
                Pattern p = Pattern.compile("(hotelid=(\\d+))");
                Matcher m = p.matcher(bookUrl);
                if (m.find()) {
                    hotelId = m.group(2);
                }
            }

            id_2 = detail.getId();

            // Both the source and its no-wait entry are null-checked before the id is read.
            if (detail.getSource() != null &&
                    detail.getSource().getMeiwei_nowait() != null) {
                nowaitId = detail.getSource().getMeiwei_nowait().getId();
            }

            if (detail.getBus_info() != null &&
                    !detail.getBus_info().isEmpty()) {
                hasMarketBus = true;
            }

            guideUrl = detail.getGuide_url();
        }

        // Runs last, after every field has been assigned from the POI.
        setViewParams();
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> extras = new ArrayList<>();
        addOrderLayoutExtra(extras);
        addOrderIconExtra(extras);
        addOrderTextExtra(extras);
        addOrderWaitLayoutExtra(extras);
        addOrderWaitLineExtra(extras);
        addWaitExtra(extras);
        addWaitTextExtra(extras);
        addWaitIconExtra(extras);
        addBookExtra(extras);
        addBookIconExtra(extras);
        addBookTextExtra(extras);
        addHospitalExtra(extras);
        addHospitalIconExtra(extras);
        addHospitalTextExtra(extras);
        addMarketBusExtra(extras);
        addMarketBusIconExtra(extras);
        addMarketBusTextExtra(extras);
        addGuideLayoutExtra(extras);
        addGuideExtra(extras);
        addGuideIconExtra(extras);
        addDividerExtra(extras);
        return extras;
    }

    public void addDividerExtra(List<ViewExtra> extras) {
        dividerLayoutExtra = new ViewExtra() {};
        // && binds tighter than ||: the divider shows when a hotel has a book URL, ordering or
        // no-wait is available, a market has bus info, an indoor id exists, or a guide URL is set.
        // A restaurant with has_nowait 1 shows it.
        boolean showDivider = isHotelCat() && !TextUtils.isEmpty(getBookUrl()) ||
                canOrder() ||
                hasNowait() ||
                isMarketCat() && hasMarketBus() ||
                hasIndoor() ||
                !TextUtils.isEmpty(guideUrl);

        dividerLayoutExtra.setVisible(showDivider).setResId(R.id.detail_top_divider);
        extras.add(dividerLayoutExtra);
    }

    public void addOrderLayoutExtra(List<ViewExtra> extras) {
        orderLayoutExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                String orderUrl = ordering_murl;
                // URLEncoder.encode with "UTF-8" declares UnsupportedEncodingException; here that
                // exception is only logged.
                try {
                    String cityname = RealPosition.getInstance().getCityname();
                    // Appends "市" to a non-empty city name that lacks it; an empty name is left as
                    // it is.
                    if (!TextUtils.isEmpty(cityname) && !cityname.contains("市")) {
                        cityname = cityname + "市";
                    }
                    String encodeCityname = URLEncoder.encode(cityname, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtils.d(e.toString());
                }
            }
        };

        // The order column shows only when the ordering URL is non-empty.
        orderLayoutExtra.setVisible(canOrder()).setResId(R.id.order);
        extras.add(orderLayoutExtra);
    }

    public void addOrderIconExtra(List<ViewExtra> extras) {
        orderIconExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                loadImage(R.drawable.filtration_book, view);
            }
        };

        // The icon's own visibility is always true; it is linked to orderLayoutExtra as its
        // parent, which carries the canOrder visibility.
        orderIconExtra.setVisible(true).setResId(R.id.detail_column_icon).setParentExtra(orderLayoutExtra);
        extras.add(orderIconExtra);
    }

    public void addOrderTextExtra(List<ViewExtra> extras) {
        orderTextExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(R.string.detail_reserve, view);
            }
        };

        orderTextExtra.setVisible(true).setResId(R.id.detail_column_title).setParentExtra(orderLayoutExtra);
        extras.add(orderTextExtra);
    }

    public void addOrderWaitLayoutExtra(List<ViewExtra> extras) {
        orderWaitLayoutExtra = new ViewExtra() {};
        // The shared column container shows when either ordering or no-wait is available.
        orderWaitLayoutExtra.setResId(R.id.detail_columns_layout).setVisible(canOrder() || hasNowait());
        extras.add(orderWaitLayoutExtra);
    }

    public void addOrderWaitLineExtra(List<ViewExtra> extras) {
        orderWaitLineExtra = new ViewExtra() {};
        // The line between the two columns shows only when both are available.
        orderWaitLineExtra.setResId(R.id.detail_columns_line).setVisible(canOrder() && hasNowait());
        extras.add(orderWaitLineExtra);
    }

    private void addWaitExtra(List<ViewExtra> extras) {
        waitExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
            }
        };

        // Needs the no-wait flag and a food category; because isFoodCat accepts an empty category,
        // an uncategorised POI with has_nowait 1 also shows the column.
        waitExtra.setResId(R.id.lineup).setVisible(isFoodCat() && hasNowait());
        extras.add(waitExtra);
    }

    public void addWaitTextExtra(List<ViewExtra> extras) {
        waitTextExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(R.string.detail_wait, view);
            }
        };

        waitTextExtra.setResId(R.id.detail_column_title).setVisible(true).setParentExtra(waitExtra);
        extras.add(waitTextExtra);
    }

    public void addWaitIconExtra(List<ViewExtra> extras) {
        waitIconExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                loadImage(R.drawable.filtration_no_wait, view);
            }
        };

        waitIconExtra.setResId(R.id.detail_column_icon).setVisible(true).setParentExtra(waitExtra);
        extras.add(waitIconExtra);
    }

    public void addBookExtra(List<ViewExtra> extras) {
        bookExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                // Only reachable when the column is visible, where getBookUrl is non-null; passes
                // a fixed title string along with the URL.
                forwardUrl(BookOrderViewItem.this.getBookUrl(), "订房");
            }
        };

        bookExtra.setResId(R.id.detail_book).setVisible(isHotelCat() && !TextUtils.isEmpty(getBookUrl()));
        extras.add(bookExtra);
    }

    public void addBookIconExtra(List<ViewExtra> extras) {
        bookIconExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                loadImage(R.drawable.book_icon, view);
            }
        };

        bookIconExtra.setResId(R.id.detail_column_icon).setVisible(true).setParentExtra(bookExtra);
        extras.add(bookIconExtra);
    }

    public void addBookTextExtra(List<ViewExtra> extras) {
        bookTextExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(R.string.detail_book_room, view);
            }
        };

        bookTextExtra.setResId(R.id.detail_column_title).setVisible(true).setParentExtra(bookExtra);
        extras.add(bookTextExtra);
    }

    public void addHospitalExtra(List<ViewExtra> extras) {
        hospitalExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                if (hospitalRegisterUrl.contains("91160.com")) {
                    String newUrl = hospitalRegisterUrl;
                } else {
                    forwardUrl(hospitalRegisterUrl);
                }
            }
        };

        // Visibility is fixed to false, independent of category or registration URL.
        hospitalExtra.setResId(R.id.detail_hospital_date).setVisible(false);
        extras.add(hospitalExtra);
    }

    public void addHospitalIconExtra(List<ViewExtra> extras) {
        hospitalIconExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                loadImage(R.drawable.hospital_register, view);
            }
        };

        hospitalIconExtra.setResId(R.id.detail_column_icon).setVisible(true).setParentExtra(hospitalExtra);
        extras.add(hospitalIconExtra);
    }

    public void addHospitalTextExtra(List<ViewExtra> extras) {
        hospitalTextExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(R.string.detail_hospital_register, view);
            }
        };

        hospitalTextExtra.setResId(R.id.detail_column_title).setVisible(true).setParentExtra(hospitalExtra);
        extras.add(hospitalTextExtra);
    }

    public void addMarketBusExtra(List<ViewExtra> extras) {
        marketBusExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
            }
        };

        // Shows only for the market category when bus info was present.
        marketBusExtra.setResId(R.id.detail_market_bus).setVisible(isMarketCat() && hasMarketBus());
        extras.add(marketBusExtra);
    }

    public void addMarketBusIconExtra(List<ViewExtra> extras) {
        marketBusIconExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                loadImage(R.drawable.icon_market_bus, view);
            }
        };

        marketBusIconExtra.setResId(R.id.detail_column_icon).setVisible(true).setParentExtra(marketBusExtra);
        extras.add(marketBusIconExtra);
    }

    public void addMarketBusTextExtra(List<ViewExtra> extras) {
        marketBusTextExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(R.string.detail_market_bus, view);
            }
        };

        marketBusTextExtra.setResId(R.id.detail_column_title).setVisible(true).setParentExtra(marketBusExtra);
        extras.add(marketBusTextExtra);
    }

    public void addGuideLayoutExtra(List<ViewExtra> extras) {
        guideLayoutExtra = new ViewExtra() {
            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                forwardUrl(guideUrl);
            }
        };

        // Visible only with a non-empty guide URL, so the click handler forwards a URL that is
        // set.
        guideLayoutExtra.setResId(R.id.detail_guide_layout).setVisible(!TextUtils.isEmpty(guideUrl));
        extras.add(guideLayoutExtra);
    }

    public void addGuideExtra(List<ViewExtra> extras) {
        guideExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(R.string.detail_scene_guide, view);
            }
        };

        // Title and icon both take guideLayoutExtra as their parent, so they follow its
        // visibility.
        guideExtra.setResId(R.id.detail_column_title).setVisible(true).setParentExtra(guideLayoutExtra);
        extras.add(guideExtra);
    }

    public void addGuideIconExtra(List<ViewExtra> extras) {
        guideIconExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                loadImage(R.drawable.guide, view);
            }
        };

        guideIconExtra.setResId(R.id.detail_column_icon).setVisible(true).setParentExtra(guideLayoutExtra);
        extras.add(guideIconExtra);
    }

    @Override
    public int getViewType() {
        return 20;
    }

    @Override
    public int getLayoutId() {
        // Layout whose ids (order, lineup, detail_book and so on) the extras above bind to.
        return R.layout.detail_bookorder_item;
    }
}
