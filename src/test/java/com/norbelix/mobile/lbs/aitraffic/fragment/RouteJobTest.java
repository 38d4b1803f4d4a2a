package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;

import com.google.gson.Gson;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.TrafficScreens;
import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.manager.SearchManager;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Route planning: a destination chosen among several, a pass point, start and end swapped, a destination without a route, the route's detail and segments. */
@RunWith(RobolectricTestRunner.class)
public class RouteJobTest {

    @Test
    public void aDestinationChosenAmongSeveralIsPlannedThenAPassPointIsAdded() {
        SearchResult stations = result(poi("中国石化望京加油站", 116.4688, 40.0023), poi("中国石油中关村加油站", 116.3100, 39.9830),
                poi("望京SOHO停车场", 116.4815, 39.9962));
        Bundle args = new Bundle();
        args.putString("arg_json", new Gson().toJson(stations));
        args.putInt("KEY_ADDR_TYPE", 5);
        ActivityController<QTrafficActivity> screen = TrafficScreens.open(PoiListChooserFragment.class, args);
        TrafficScreens.gps(39.9830, 116.4910);
        TrafficScreens.settle(1000);
        View root = screen.get().getWindow().getDecorView();
        ListView choices = TrafficScreens.find(root, "result_list");
        Object before = lastPlan();
        SearchResult.PoiInfo chosen = stations.getList().get(1);
        choices.getAdapter().getView(1, null, choices).findViewById(R.id.right_view).performClick();

        assertTrue("the route is planned", TrafficScreens.await(() -> plannedAnew(screen, before)));
        assertEquals(chosen.name, NaviManager.getInstance().getDestination().name);
        assertEquals(chosen.name, TrafficScreens.<android.widget.TextView>find(root, "tv_zhongdian").getText().toString());
        ViewGroup routes = TrafficScreens.find(root, "routine_item_container");
        int planned = NaviManager.getInstance().getPlanedRoutes().length;
        assertEquals(planned, routes.getChildCount());
        int direct = NaviManager.getInstance().getPlanedRoutes()[0].getTotalDistance();

        // A pass point chosen the same way is added and the route goes through it.
        // A single match for the pass point is taken at once and the route page plans through it.
        Object direct1 = lastPlan();
        PoiListChooserFragment.jump(current(screen), new Gson().toJson(result(poi("望京医院", 116.4680, 39.9780))), 6);
        assertTrue(TrafficScreens.await(() -> NaviManager.getInstance().getPassPointsList().size() == 1
                && plannedAnew(screen, direct1)));
        View page = screen.get().getWindow().getDecorView();
        assertEquals(View.VISIBLE, TrafficScreens.find(page, "rl_pass_points").getVisibility());
        assertTrue(TrafficScreens.texts(page).toString(), TrafficScreens.texts(page).toString().contains("望京医院"));
        QHRouteInfo through = NaviManager.getInstance().getPlanedRoutes()[0];
        assertTrue("the detour is longer", through.getTotalDistance() > direct);
    }

    /** Opens the app at 望京 and plans from the user's position to 望京医院. */
    private static ActivityController<QTrafficActivity> plannedToTheHospital() {
        ActivityController<QTrafficActivity> screen = TrafficScreens.open(SearchResultFragment.class, SearchScreenJobTest.from("HomeTrafficFragment"));
        TrafficScreens.gps(39.9830, 116.4910);
        TrafficScreens.settle(1000);
        Object before = lastPlan();
        RoutineResultFragment.jump(current(screen), new LatLng(39.9830, 116.4910), new LatLng(39.9780, 116.4680),
                NaviManager.DestType.typeNone, "我的位置", "望京医院");
        assertTrue(TrafficScreens.await(() -> plannedAnew(screen, before)));
        return screen;
    }

    @Test
    public void theRouteDetailListsItsStepsAndAStepOpensTheSegments() {
        ActivityController<QTrafficActivity> screen = plannedToTheHospital();
        View root = screen.get().getWindow().getDecorView();
        // each route shows its time: some 2 km at 40 km/h
        assertTrue(TrafficScreens.texts(root).toString(), TrafficScreens.texts(root).contains("3分钟"));

        TrafficScreens.find(root, "ll_item_info_detail").performClick();
        TrafficScreens.settle(1000);
        assertTrue(current(screen) instanceof DetailFragment4Car);
        ListView steps = TrafficScreens.find(current(screen).getView(), "detail_listView01");
        assertTrue(TrafficScreens.await(() -> TrafficScreens.rows(steps).contains("普通道路")));
        assertTrue(TrafficScreens.rows(steps).contains("行驶2.1公里"));

        View road = null;
        for (int i = 0; road == null && i < steps.getAdapter().getCount(); i++) {
            View row = steps.getAdapter().getView(i, null, steps);
            if ("普通道路".equals(((android.widget.TextView) row.findViewById(R.id.main_title)).getText().toString())) {
                road = row;
            }
        }
        road.findViewById(R.id.rl_main).performClick();
        ((ViewGroup) road.findViewById(R.id.ll_expand)).getChildAt(0).performClick();
        TrafficScreens.settle(1000);
        assertTrue(current(screen) instanceof CarFenduanFragment);
        assertEquals("我的位置 → 望京医院", TrafficScreens.<android.widget.TextView>find(root, "tv_title").getText().toString());
        Gallery segments = TrafficScreens.find(root, "gallery_segment");
        assertTrue(segments.getAdapter().getCount() >= 3);
    }

    @Test
    public void swappingStartAndEndShowsOneRoutePanel() {
        ActivityController<QTrafficActivity> screen = plannedToTheHospital();
        View root = screen.get().getWindow().getDecorView();

        Object first = lastPlan();
        TrafficScreens.find(root, "iv_huhuan").performClick();
        assertTrue(TrafficScreens.await(() -> plannedAnew(screen, first)));
        TrafficScreens.settle(500);
        ViewGroup panels = TrafficScreens.find(root, "routine_panel_container");
        assertEquals(1, panels.getChildCount());
    }

    @Test
    public void aPassPointDeletedInTheDialogIsLeftOutOfTheSwap() {
        ActivityController<QTrafficActivity> screen = plannedToTheHospital();
        NaviManager.getInstance().addPassPointsPoiInfo(poi("望京SOHO", 116.4815, 39.9962));
        NaviManager.getInstance().addPassPointsPoiInfo(poi("望京公园", 116.4700, 39.9900));
        NaviManager.getInstance().addPassPointsPoiInfo(poi("望京南", 116.4750, 39.9800));
        TrafficScreens.find(screen.get().getWindow().getDecorView(), "rl_pass_points").performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ViewGroup rows = dialog.findViewById(R.id.ll_add_pass_points_view);

        rows.getChildAt(0).findViewById(R.id.ibn_del_points).performClick();
        // with two points left a third may be added again
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ibtn_add_pass_point).getVisibility());
        dialog.findViewById(R.id.iv_huhuan).performClick();
        assertEquals(2, rows.getChildCount());
        assertEquals("望京南", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.tv_pass_points)).getText().toString());
        // after the swap a row's delete button removes the point the row names
        rows.getChildAt(0).findViewById(R.id.ibn_del_points).performClick();
        assertEquals("望京公园", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.tv_pass_points)).getText().toString());
        assertEquals("望京公园", NaviManager.getInstance().getPassPointsPoiInfoList().get(0).name);
    }

    @Test
    public void aDestinationNoRouteReachesSaysSo() {
        ActivityController<QTrafficActivity> screen = TrafficScreens.open(SearchResultFragment.class, SearchScreenJobTest.from("HomeTrafficFragment"));
        TrafficScreens.gps(39.9830, 116.4910);
        TrafficScreens.settle(1000);
        // a place without a position: the engine plans no route to it
        RoutineResultFragment.jump(current(screen), new LatLng(39.9830, 116.4910), new LatLng(0, 0),
                NaviManager.DestType.typeNone, "我的位置", "未知地点");
        View root = screen.get().getWindow().getDecorView();
        assertTrue(TrafficScreens.await(() -> TrafficScreens.texts(root).contains("抱歉，没有找到合适路线，请试试其他出行方式")));
    }

    static BaseFragment current(ActivityController<QTrafficActivity> screen) {
        Fragment f = screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        return (BaseFragment) f;
    }

    /** The routes planned last (the planner's own array, replaced by each new plan). */
    static Object lastPlan() {
        return org.robolectric.util.ReflectionHelpers.getField(NaviManager.getInstance(), "mRoutes");
    }

    /** The route page lists routes of a plan newer than before (routes of an earlier plan may still be kept). */
    static boolean plannedAnew(ActivityController<QTrafficActivity> screen, Object before) {
        return current(screen) instanceof RoutineResultFragment && routesShown(screen) > 0
                && lastPlan() != null && lastPlan() != before;
    }

    /** The routes the route page lists. */
    static int routesShown(ActivityController<QTrafficActivity> screen) {
        ViewGroup routes = TrafficScreens.find(screen.get().getWindow().getDecorView(), "routine_item_container");
        View single = TrafficScreens.find(screen.get().getWindow().getDecorView(), "single_item");
        return routes != null ? routes.getChildCount() : single != null ? 1 : 0;
    }

    static SearchResult.PoiInfo poi(String name, double lng, double lat) {
        SearchResult.PoiInfo poi = new SearchResult.PoiInfo();
        poi.name = name;
        poi.x = lng;
        poi.y = lat;
        return poi;
    }

    static SearchResult result(SearchResult.PoiInfo... pois) {
        SearchResult result = new SearchResult();
        result.setList(new java.util.ArrayList<>(java.util.Arrays.asList(pois)));
        return result;
    }

    static SearchResult search(String keyword) {
        final SearchResult[] got = new SearchResult[1];
        Search.SearchListener listener = new Search.SearchListener() {
            @Override public void onSearchResult(SearchResult r) { got[0] = r; }
            @Override public void onSearchNearby(SearchResult r) { }
            @Override public void onSearchSuggestion(SearchResult r) { }
            @Override public void onSearchBus(SearchResult r) { }
            @Override public void onSearchPoi(SearchResult r) { }
            @Override public void onSearchMapPoi(SearchResult r) { }
            @Override public void onSearchMapDti(SearchResult r) { }
        };
        SearchManager.getInstance().registerObserver(Search.SearchListener.class.getName(), listener);
        SearchManager.getInstance().search(keyword);
        TrafficScreens.await(() -> got[0] != null);
        SearchManager.getInstance().unregisterObserver(Search.SearchListener.class.getName(), listener);
        return got[0];
    }
}
