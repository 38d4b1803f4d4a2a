package com.norbelix.mobile.lbs.aitraffic.base.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.DetailAdapter;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.ModuleTitleView;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.bean.FavoritesItem;
import com.norbelix.mobile.lbs.aitraffic.control.RoundRoutineButtonViewController;
import com.norbelix.mobile.lbs.aitraffic.fragment.ClickAndDetailFragment;
import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;
import com.norbelix.mobile.lbs.aitraffic.utils.UrlConfig;
import com.norbelix.mobile.lbs.manager.ViewControllerManager;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.HttpManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import host.StandInServer;

/**
 * The POI detail: the answer of the detail service as ClickAndDetailFragment reads it, the
 * modules the detail source of each kind of POI lists, the texts its rows show, and the expand and
 * parking rules the list rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class PoiDetailTest {

    private Activity activity;
    private ListView list;

    @Before
    public void setUp() {
        // Started inside the test, so that the server's TLS is that of the test's environment.
        StandInServer.start();
        // As LaunchActivity does at the start: the image loader of the rows.
        HttpManager.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As QTrafficActivity, the detail page's host, does when it is created.
        AppGlobal.init(activity);
        list = new ListView(activity);
        activity.setContentView(list);
        // The route button of the detail page, whose controller the title row asks.
        RoundRoutineButtonViewController routine = (RoundRoutineButtonViewController) ViewControllerManager
                .getInstance().findOrCreateViewController(RoundRoutineButtonViewController.class.getName());
        routine.attachMainView(new TextView(activity));
    }

    /** GET of the detail URL the app builds, read as ClickAndDetailFragment reads the answer. */
    private static DetailResult fetch(String pguid) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(UrlConfig.getDetailUrl(pguid)).openConnection();
        connection.setReadTimeout(10000);
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return new Gson().fromJson(new String(out.toByteArray(), StandardCharsets.UTF_8),
                new TypeToken<DetailResult>() {
                }.getType());
    }

    private static DefaultListBean.Poi poi(String pguid) throws Exception {
        DetailResult result = fetch(pguid);
        assertNotNull(result.poi);
        return result.poi;
    }

    /** The adapter of the detail list, filled from the source ClickAndDetailFragment picks. */
    private DetailAdapter detail(DefaultListBean.Poi poi) throws InterruptedException {
        AbstractDetailSource source = new ClickAndDetailFragment().getDetailSource(poi);
        source.addModules(poi);
        DetailAdapter adapter = new DetailAdapter(activity);
        adapter.getFilter().setDetailSource(source);
        list.setAdapter(adapter);
        refilter(adapter);
        return adapter;
    }

    /** Filters again (on the filter's own thread) and waits until the result reaches the list. */
    private static void refilter(DetailAdapter adapter) throws InterruptedException {
        final boolean[] changed = {false};
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        };
        adapter.registerDataSetObserver(observer);
        adapter.getFilter().filter("");
        long end = System.currentTimeMillis() + 10000;
        while (!changed[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        adapter.unregisterDataSetObserver(observer);
        assertTrue("the filter published no result", changed[0]);
    }

    /** Each row as shown: a module title by its text, any other row by its class. */
    private List<String> rows(DetailAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            View view = adapter.getView(i, null, list);
            if (item instanceof ModuleTitleView) {
                rows.add(text(view, R.id.detail_card_title));
            } else {
                rows.add(item.getClass().getSimpleName());
            }
        }
        return rows;
    }

    private View row(DetailAdapter adapter, Class<?> type, int nth) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i)) && nth-- == 0) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + type.getSimpleName());
    }

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theDetailServiceAnswersThePoiOfTheAskedPguid() throws Exception {
        DefaultListBean.Poi cinema = poi("pg_cinema_1");
        assertEquals("pg_cinema_1", cinema.pguid);
        assertEquals("cinema", cinema.getCategory());
        DefaultListBean.Poi.Detail.HotDetailMovies.DetailMoviesItems film =
                cinema.getDetail().getMovies().get(0).getItems().get(0);
        assertEquals("长河落日", film.getNm());
        assertEquals(3, film.getTimeline().get(0).getShows().size());
        assertEquals(45, film.getTimeline().get(0).getShows().get(0).getPrice());

        DefaultListBean.Poi house = poi("pg_house_1");
        assertEquals(Arrays.asList(7, 54000, 49000), house.getDetail().esf.prices.get(2));
        assertEquals("中关村第一小学", house.getDetail().schools.get(0).name);
        // A POI that names no parking position keeps the default -1.
        assertEquals(-1, house.parkingIndex);

        assertNull(fetch("pg_unknown").poi);
        assertNull(fetch("").poi);
    }

    @Test
    public void aRestaurantShowsItsShopModules() throws Exception {
        DetailAdapter adapter = detail(poi("pg_food_1"));
        assertEquals(Arrays.asList(
                "DefaultTitleView", "AddressViewItem", "ShopInfoView", "BookOrderViewItem",
                "团购", "CouponViewItem", "CouponViewItem",
                "优惠券", "PosterViewItem",
                "刷卡优惠", "CardViewItem",
                "商家公告", "PublicInfoView",
                "推荐菜", "DishViewItem",
                "达人评价", "TalentViewItem",
                "网友评论(12)", "ReviewViewItem", "ReviewViewItem",
                "经停公交线路", "BuslineViewItem",
                "查找周边", "信息有误？报告该地点问题"), rows(adapter));
    }

    @Test
    public void aRestaurantsShopRowShowsItsHoursAndAmenities() throws Exception {
        View shop = row(detail(poi("pg_food_1")), ShopInfoView.class, 0);
        assertEquals("营业时间: 10:00-22:00", text(shop, R.id.detail_hour));
        // One cell per amenity flag set, with a divider between cells.
        ViewGroup amenities = (ViewGroup) shop.findViewById(R.id.wifis_layout);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < amenities.getChildCount(); i++) {
            if (amenities.getChildAt(i) instanceof ViewGroup) {
                cells.add(((TextView) ((ViewGroup) amenities.getChildAt(i)).getChildAt(0)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("WiFi", "停车", "刷卡"), cells);
    }

    @Test
    public void aCinemaShowsItsFilmsAndNoDishes() throws Exception {
        DetailAdapter adapter = detail(poi("pg_cinema_1"));
        List<String> rows = rows(adapter);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("选座购票", "HotMovieView")));
        assertFalse(rows.contains("推荐菜"));

        // A show date is compared with the release date up to the first field that differs.
        HotMovieView.HotMovie film = new HotMovieView(poi("pg_cinema_1"), activity).getMovies().get(0);
        DefaultListBean.Poi.Detail.HotDetailMovies.DetailMoviesItems.DetailMoviesItemsTimeLine march = new Gson().fromJson(
                "{\"dt\":\"2024-03-31\"}", DefaultListBean.Poi.Detail.HotDetailMovies.DetailMoviesItems.DetailMoviesItemsTimeLine.class);
        assertFalse(film.new TimeLine(march).movieShowed("2024-04-30"));
    }

    @Test
    public void anEstateShowsItsPricesAndCommunity() throws Exception {
        DetailAdapter adapter = detail(poi("pg_house_1"));
        assertEquals(Arrays.asList(
                "DefaultTitleView", "AddressViewItem",
                "小区服务", "CommunityServiceItemView",
                "小区简介", "CommunityInfoItemView",
                "HousePriceChart", "BookOrderViewItem",
                "查找周边", "信息有误？报告该地点问题"), rows(adapter));
        // the police station's entry gives its own address, not the street office's
        HashMap<String, ArrayList<CommunityServiceParser.ServiceInfos>> services = new CommunityServiceParser()
                .parse(poi("pg_house_1"));
        assertEquals(Arrays.asList("电话：010-62570000", "地址：中关村大街8号"), services.get("派出所").get(0).extras);
    }

    @Test
    public void aScenicSpotShowsItsTicketsTimesAndHighlights() throws Exception {
        DetailAdapter adapter = detail(poi("pg_spot_1"));
        List<String> rows = rows(adapter);
        assertEquals(Arrays.asList(
                "DefaultTitleView", "AddressViewItem", "BookOrderViewItem",
                "门票预订", "SceneTicketViewItem", "SceneTicketViewItem", "SceneTicketViewItem", "ExpandViewItem",
                "营业时间", "TextInfoView",
                "门票信息", "TextInfoView",
                "亮点", "TextInfoView",
                "查找周边", "信息有误？报告该地点问题"), rows);
    }

    @Test
    public void aCarParkListsItsEntrancesAndAMallItsShops() throws Exception {
        List<String> parking = rows(detail(poi("pg_parking_1")));
        assertTrue(parking.toString(), parking.containsAll(Arrays.asList("附属设施", "ParkingAndExitItem", "ExpandViewItem")));
        List<String> mall = rows(detail(poi("pg_mall_1")));
        assertTrue(mall.toString(), mall.contains("ClassifyViewPager"));
        assertFalse(parking.contains("ClassifyViewPager"));
    }

    @Test
    public void aListModuleExpandsAndCollapses() throws Exception {
        DetailAdapter adapter = detail(poi("pg_spot_1"));
        ((AbstactListViewItem) adapter.getItem(rows(adapter).indexOf("ExpandViewItem"))).onClick();
        refilter(adapter);
        List<String> rows = rows(adapter);
        int title = rows.indexOf("门票预订");
        assertEquals(Arrays.asList("SceneTicketViewItem", "SceneTicketViewItem", "SceneTicketViewItem",
                "SceneTicketViewItem", "CollapseViewItem"), rows.subList(title + 1, title + 6));

        ((AbstactListViewItem) adapter.getItem(rows.indexOf("CollapseViewItem"))).onClick();
        refilter(adapter);
        assertEquals(1, rows(adapter).indexOf("ExpandViewItem") - rows(adapter).lastIndexOf("SceneTicketViewItem"));
        assertEquals(3, rows(adapter).lastIndexOf("SceneTicketViewItem") - rows(adapter).indexOf("门票预订"));
    }

    @Test
    public void theRowsFormatPricesTypesAndTimes() throws Exception {
        DetailAdapter food = detail(poi("pg_food_1"));
        View title = row(food, DefaultTitleView.class, 0);
        assertEquals("¥68/人", text(title, R.id.price));
        assertTrue(shown(title, R.id.has_wifi));
        assertFalse(shown(title, R.id.poi_suspicious));

        View coupon = row(food, CouponViewItem.class, 0);
        assertEquals("【团购网】 双人套餐", text(coupon, R.id.promotion_listview_source));
        assertEquals("5.8折", text(coupon, R.id.promotion_listview_discount));
        assertEquals("¥168.0", text(coupon, R.id.promotion_listview_market_price));
        assertEquals("不足1折", text(row(food, CouponViewItem.class, 1), R.id.promotion_listview_discount));
        assertEquals("2024-01-01 至 2099-12-31", text(row(food, CardViewItem.class, 0), R.id.card_time));

        // Bus lines of one name share a row; times read HHmm or HH:mm, anything else shows 00:00.
        ListView lines = (ListView) row(food, BuslineViewItem.class, 0).findViewById(R.id.detail_listView01);
        assertEquals(2, lines.getAdapter().getCount());
        View line1 = lines.getAdapter().getView(0, null, lines);
        assertEquals("05:30", text(line1, R.id.tv_bus_start_time2));
        assertEquals("23:30", text(line1, R.id.tv_bus_end_time2));
        View line52 = lines.getAdapter().getView(1, null, lines);
        assertEquals("00:00", text(line52, R.id.tv_bus_start_time1));
        assertEquals("00:00", text(line52, R.id.tv_bus_end_time1));
        assertEquals(View.GONE, line52.findViewById(R.id.fl_bus_layout2).getVisibility());

        View spot = row(detail(poi("pg_spot_1")), DefaultTitleView.class, 0);
        assertEquals("4A级景区", text(spot, R.id.detail_title_type));
        assertEquals("¥10起", text(spot, R.id.price));
        assertEquals("4.8分", text(spot, R.id.rating_num));

        DetailAdapter house = detail(poi("pg_house_1"));
        // The estate's price is the last complete month, with no currency sign.
        assertEquals("54000元/平", text(row(house, DefaultTitleView.class, 0), R.id.price));
        assertEquals("54000元/平", text(row(house, HousePriceChart.class, 0), R.id.house_price));
    }

    @Test
    public void aParkedPositionShowsItsTimeAndNearbyEarlierParking() throws Exception {
        DefaultListBean.Poi parked = poi("pg_parking_1");
        parked.parkingItems = new LinkedList<>(Arrays.asList(
                parking("2024-05-01 08:00", 116.4590, 39.9090),
                parking("2024-04-28 09:00", 116.4595, 39.9092),
                parking("2024-04-20 10:00", 116.5000, 39.9500)));
        parked.parkingIndex = 0;
        List<String> rows = rows(detail(parked));
        assertTrue(rows.toString(), rows.contains("ParkingTimeModule"));
        assertTrue(rows.toString(), rows.contains("附近停车记录"));

        // Only the far one left: no history module.
        parked.parkingItems.remove(1);
        rows = rows(detail(parked));
        assertTrue(rows.contains("ParkingTimeModule"));
        assertFalse(rows.contains("附近停车记录"));
    }

    private static FavoritesItem parking(String date, double x, double y) {
        FavoritesItem item = new FavoritesItem();
        item.poiInfo = new SearchResult.PoiInfo();
        item.poiInfo.x = x;
        item.poiInfo.y = y;
        item.poiDate = date;
        return item;
    }
}
