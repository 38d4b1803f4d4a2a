package com.norbelix.mobile.lbs.manager;

import android.os.Looper;

import com.norbelix.mobile.lbs.activity.MapActivity;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import host.AppSignature;
import host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Keyword, nearby, suggestion and bus-line searches of the map's search manager. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    private ActivityController<MapActivity> controller;
    private final SearchResult[] results = new SearchResult[4];

    @Before
    public void setUp() {
        StandInServer.start();
        AppSignature.install(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SearchManager.getInstance().registerObserver(Search.SearchListener.class.getName(), new Search.SearchListener() {
            @Override public void onSearchResult(SearchResult result) { results[0] = result; }
            @Override public void onSearchNearby(SearchResult result) { results[1] = result; }
            @Override public void onSearchSuggestion(SearchResult result) { results[2] = result; }
            @Override public void onSearchBus(SearchResult result) { results[3] = result; }
            @Override public void onSearchPoi(SearchResult result) { }
            @Override public void onSearchMapPoi(SearchResult result) { }
            @Override public void onSearchMapDti(SearchResult result) { }
        });
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void keywordNearbySuggestionAndBusLineSearchesAnswer() throws InterruptedException {
        SearchManager search = SearchManager.getInstance();
        search.setLocation(39.9830, 116.4910);
        search.search("加油站");
        SearchResult keyword = await(0);
        assertEquals(0, keyword.getStatus());
        assertEquals(2, keyword.getTotalPoiCount());
        assertEquals("中国石化望京加油站", keyword.getList().get(0).name);

        search.searchNearby("停车场", 39.9830, 116.4910, 3000, 0, 10, null);
        SearchResult nearby = await(1);
        assertEquals(1, nearby.getList().size());
        assertEquals("望京SOHO停车场", nearby.getList().get(0).name);
        assertTrue(nearby.getList().get(0).distance > 1000);

        search.searchSuggestion("望京");
        SearchResult suggestion = await(2);
        assertTrue(suggestion.getList().size() >= 4);
        for (SearchResult.PoiInfo poi : suggestion.getList()) {
            assertTrue(poi.name, poi.name.contains("望京"));
        }

        search.search("421路");
        SearchResult lines = await(0);
        assertEquals("110100421", lines.getBuslineList().get(0).id);
        search.searchBus(lines.getBuslineList().get(0).id, 110000);
        SearchResult bus = await(3);
        assertEquals(4, bus.getBuslineList().get(0).stations().size());
        assertEquals("国贸", bus.getBuslineList().get(0).endname);
    }

    private SearchResult await(int index) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (results[index] != null) {
                SearchResult r = results[index];
                results[index] = null;
                return r;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer");
    }
}
