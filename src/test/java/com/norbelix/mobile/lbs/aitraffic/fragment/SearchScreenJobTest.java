package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norbelix.mobile.lbs.aitraffic.TrafficScreens;
import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchHistoryItem;
import com.norbelix.mobile.lbs.aitraffic.manager.HistoryManager;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Search: history, suggestions while typing, the result list, a result's detail, nearby by category. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenJobTest {

    @Test
    public void theSearchBoxShowsHistoryThenSuggestionsAndASearchListsTheResults() {
        TrafficScreens.prepare();
        HistoryManager.init(RuntimeEnvironment.getApplication());
        SearchHistoryItem earlier = new SearchHistoryItem();
        earlier.name = "国家图书馆";
        earlier.poiInfo = new SearchResult.PoiInfo();
        earlier.poiInfo.name = "国家图书馆";
        HistoryManager.getHistoryManager().saveSearchHistory(earlier);

        // no location fix yet: the search opens before the first one
        LocationManager.getInstance().release();
        ActivityController<QTrafficActivity> screen = TrafficScreens.open(SearchResultFragment.class, from("HomeTrafficFragment"));
        View root = screen.get().getWindow().getDecorView();
        ListView list = TrafficScreens.find(root, "lv_search_result");
        assertTrue(TrafficScreens.rows(list).contains("国家图书馆"));

        EditText input = TrafficScreens.find(root, "search_topbar_input");
        input.setText("望京");
        // every row the list holds, drawn by its adapter (the screen shows the nearest few)
        assertTrue("suggestions arrive", TrafficScreens.await(() -> TrafficScreens.rows(list).contains("望京SOHO")));
        assertTrue(TrafficScreens.rows(list).contains("望京医院"));

        TrafficScreens.gps(39.9830, 116.4910);
        TrafficScreens.find(root, "topbar_right").performClick();
        assertTrue(TrafficScreens.await(() -> current(screen) instanceof SearchPoiFragment));
        SearchResult result = new Gson().fromJson(current(screen).getArguments().getString("arg_json"), SearchResult.class);
        assertEquals("望京", result.getKeyword());
        assertEquals(7, result.getList().size());
        // no result is named 望京 itself, so the list does not fold: it shows them all
        ListView results = TrafficScreens.find(current(screen).getView(), "result_list");
        assertTrue(TrafficScreens.rows(results).contains("望京医院"));
    }

    /** Searches 川味小馆 from 望京: the one place named so opens its detail at once. */
    private static ActivityController<QTrafficActivity> searchedTheRestaurant() {
        ActivityController<QTrafficActivity> screen = TrafficScreens.open(SearchResultFragment.class, from("HomeTrafficFragment"));
        TrafficScreens.gps(39.9830, 116.4910);
        View root = screen.get().getWindow().getDecorView();
        TrafficScreens.<EditText>find(root, "search_topbar_input").setText("川味小馆");
        TrafficScreens.settle(300);
        TrafficScreens.find(root, "topbar_right").performClick();
        assertTrue(TrafficScreens.await(() -> current(screen) instanceof ClickAndDetailFragment));
        TrafficScreens.settle(500);
        return screen;
    }

    @Test
    public void aSearchedPlaceOpensItsDetailFromTheDetailService() {
        ActivityController<QTrafficActivity> screen = searchedTheRestaurant();
        View root = screen.get().getWindow().getDecorView();
        ClickAndDetailFragment detail = (ClickAndDetailFragment) current(screen);
        assertTrue(TrafficScreens.texts(root).contains("川味小馆"));

        // The user pulls the card up: the panel reports it, and the detail is fetched.
        SlidingUpPanelLayout panel = TrafficScreens.find(root, "sliding_layout");
        detail.onPanelStateChanged(panel, SlidingUpPanelLayout.PanelState.COLLAPSED, SlidingUpPanelLayout.PanelState.ANCHORED);
        assertTrue(TrafficScreens.await(() -> TrafficScreens.texts(root).contains("营业时间: 10:00-22:00")));
        List<StandInServer.Request> asked = StandInServer.received("restapi.maps.example", "/api/simple");
        assertEquals("pg_food_1", asked.get(asked.size() - 1).param("pguid"));
        assertTrue(TrafficScreens.texts(root).contains("北京市东城区东长安街1号"));
    }

    @Test
    public void aLongPressOnTheMapShowsThatPointInsteadOfThePlace() {
        ActivityController<QTrafficActivity> screen = searchedTheRestaurant();
        View root = screen.get().getWindow().getDecorView();
        View card = TrafficScreens.find(root, "single_item_container");
        assertTrue(TrafficScreens.texts(card).contains("川味小馆"));

        // the map reports the user's long press beside 天安门
        ((ClickAndDetailFragment) current(screen)).onMapLongClick(new LatLng(39.9087, 116.3975));
        assertTrue(TrafficScreens.texts(card).toString(), TrafficScreens.await(() -> TrafficScreens.texts(card).toString().contains("天安门")));
        assertFalse(TrafficScreens.texts(card).contains("川味小馆"));
    }

    @Test
    public void aSearchThatFindsNothingSaysSoAndTheSearchStaysOpen() {
        ActivityController<QTrafficActivity> screen = TrafficScreens.open(SearchResultFragment.class, from("HomeTrafficFragment"));
        TrafficScreens.gps(39.9830, 116.4910);
        View root = screen.get().getWindow().getDecorView();
        TrafficScreens.<EditText>find(root, "search_topbar_input").setText("火星基地");
        TrafficScreens.settle(300);
        int asked = StandInServer.received("lookup.example", "/route").size();
        TrafficScreens.find(root, "topbar_right").performClick();
        assertTrue(TrafficScreens.await(() -> "未找到结果，请换一个关键词尝试".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertTrue(StandInServer.received("lookup.example", "/route").size() > asked);
        assertTrue(current(screen) instanceof SearchResultFragment);
    }

    @Test
    public void aCategoryAroundAPlaceListsWhatIsNearItNearestFirst() {
        ActivityController<QTrafficActivity> screen = TrafficScreens.open(SearchResultFragment.class, from("HomeTrafficFragment"));
        TrafficScreens.gps(39.9830, 116.4910);
        SearchResult.PoiInfo soho = new SearchResult.PoiInfo();
        soho.name = "望京SOHO";
        soho.x = 116.481;
        soho.y = 39.9967;
        ZhoubianFragment.jump((BaseFragment) current(screen), "ClickAndDetailFragment", soho);
        TrafficScreens.settle(500);
        android.widget.GridView kinds = TrafficScreens.find(current(screen).getView(), "item_sort_gridview");
        kinds.performItemClick(kinds.getAdapter().getView(0, null, kinds), 0, 0); // 美食
        assertTrue(TrafficScreens.await(() -> current(screen) instanceof SearchPoiFragment));
        SearchResult found = new Gson().fromJson(current(screen).getArguments().getString("arg_json"), SearchResult.class);
        assertEquals("麦当劳(望京店)", found.getList().get(0).name);
        assertEquals("肯德基(酒仙桥店)", found.getList().get(1).name);
        StandInServer.Request asked = StandInServer.received("lookup.example", "/route").get(StandInServer.received("lookup.example", "/route").size() - 1);
        assertEquals("1002", asked.param("sid"));
    }

    static Bundle from(String tag) {
        Bundle args = new Bundle();
        args.putString("fromTag", tag);
        return args;
    }

    static Fragment current(ActivityController<QTrafficActivity> screen) {
        return screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
