package com.norbelix.mobile.lbs.aitraffic.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.bean.FavoritesItem;
import com.norbelix.mobile.lbs.aitraffic.bean.RoutineHistoryItem;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchHistoryItem;
import com.norbelix.mobile.lbs.search.SearchResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        HistoryManager.init(context);
    }

    /** A new start reads the history and favourites that the last run stored. */
    @Test
    public void searchHistoryAndFavouritesAreKeptAcrossARestart() {
        HistoryManager.getHistoryManager().saveSearchHistory(search("国家图书馆", "p1"));
        HistoryManager.getHistoryManager().saveSearchHistory(search("北京南站", "p2"));
        HistoryManager.getHistoryManager().saveFavoritesItem(favourite("f1", "故宫"));

        HistoryManager.init(context);

        List<SearchHistoryItem> items = HistoryManager.getHistoryManager().getSearchHistorItems();
        assertEquals(2, items.size());
        assertEquals("北京南站", items.get(0).poiInfo.name);
        assertEquals("国家图书馆", items.get(1).poiInfo.name);
        assertEquals("故宫", HistoryManager.getHistoryManager().getFavoritesItems().get(0).poiInfo.name);
    }

    @Test
    public void aSearchAgainMovesToTheFrontOnceAndTwentyAreKept() {
        HistoryManager history = HistoryManager.getHistoryManager();
        for (int i = 0; i < 25; i++) {
            history.saveSearchHistory(search("地点" + i, "p" + i));
        }
        history.saveSearchHistory(search("地点10", "p10"));
        history.saveSearchHistory(search("我的位置", "me"));

        List<SearchHistoryItem> items = history.getSearchHistorItems();
        assertEquals(20, items.size());
        assertEquals("地点10", items.get(0).poiInfo.name);
        assertEquals("地点24", items.get(1).poiInfo.name);
        int tens = 0;
        for (SearchHistoryItem item : items) {
            tens += "地点10".equals(item.poiInfo.name) ? 1 : 0;
        }
        assertEquals(1, tens);
    }

    @Test
    public void routesAreTrimmedPerTypeAndAFavouriteIsStoredOnce() {
        HistoryManager history = HistoryManager.getHistoryManager();
        history.saveRoutineHistory(route("家", "公司", 2));
        for (int i = 0; i < 22; i++) {
            history.saveRoutineHistory(route("起点" + i, "终点" + i, 1));
        }
        List<RoutineHistoryItem> routes = history.getRoutineHistoryItem();
        int cars = 0;
        for (RoutineHistoryItem route : routes) {
            cars += route.type == 1 ? 1 : 0;
        }
        assertEquals(20, cars);
        assertEquals("家", routes.get(routes.size() - 1).qidian.name);

        history.saveFavoritesItem(favourite("f1", "故宫"));
        history.saveFavoritesItem(favourite("f1", "故宫博物院"));
        assertEquals(1, history.getFavoritesItems().size());
    }

    private static SearchHistoryItem search(String name, String pid) {
        SearchHistoryItem item = new SearchHistoryItem();
        item.name = name;
        item.poiInfo = poi(name);
        item.poiInfo.pid = pid;
        return item;
    }

    private static RoutineHistoryItem route(String from, String to, int type) {
        RoutineHistoryItem item = new RoutineHistoryItem();
        item.qidian = poi(from);
        item.zhongdian = poi(to);
        item.type = type;
        return item;
    }

    private static FavoritesItem favourite(String id, String name) {
        FavoritesItem item = new FavoritesItem();
        item.id = id;
        item.poiInfo = poi(name);
        return item;
    }

    private static SearchResult.PoiInfo poi(String name) {
        SearchResult.PoiInfo poi = new SearchResult.PoiInfo();
        poi.name = name;
        return poi;
    }
}
