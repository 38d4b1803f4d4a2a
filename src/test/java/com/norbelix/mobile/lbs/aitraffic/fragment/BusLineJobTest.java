package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.TrafficScreens;
import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A bus line searched by its number: its stops, times and fare, and a stop shown on the map; a
 * number run both ways lists both lines.
 */
@RunWith(RobolectricTestRunner.class)
public class BusLineJobTest {

    @Test
    public void aSearchedBusLineListsItsStopsAndAStopOpensTheLineOnTheMap() {
        ActivityController<QTrafficActivity> screen = searched("421路");

        // the search gives the whole line, stops included
        assertTrue(TrafficScreens.await(() -> SearchScreenJobTest.current(screen) instanceof BusLineDetailFragment
                && stops(screen).size() > 0));
        View page = SearchScreenJobTest.current(screen).getView();
        assertEquals("421路(望京西-国贸)", TrafficScreens.<TextView>find(page, "tv_title").getText().toString());
        assertEquals("望京西 - 国贸", TrafficScreens.<TextView>find(page, "tv_busline_qizhong").getText().toString());
        assertEquals("05:30", TrafficScreens.<TextView>find(page, "tv_bus_start_time").getText().toString());
        assertEquals("2元", TrafficScreens.<TextView>find(page, "tv_price").getText().toString());
        assertEquals("共4站", TrafficScreens.<TextView>find(page, "tv_station_count").getText().toString());
        assertEquals(Arrays.asList("望京西", "望京", "酒仙桥", "国贸"), stops(screen));

        stop(screen, "酒仙桥").performClick();
        assertTrue(TrafficScreens.await(() -> SearchScreenJobTest.current(screen) instanceof BusLineMapFragment));
        assertEquals(2, SearchScreenJobTest.current(screen).getArguments().getInt(BusLineMapFragment.KEY_STATION, -1));
    }

    @Test
    public void aNumberRunBothWaysListsBothLinesAndALineOpensItsStops() {
        ActivityController<QTrafficActivity> screen = searched("1路");

        assertTrue(TrafficScreens.await(() -> SearchScreenJobTest.current(screen) instanceof BusLineCollapsedFragment));
        android.widget.ListView lines = TrafficScreens.find(SearchScreenJobTest.current(screen).getView(), "busline_list");
        assertEquals(2, lines.getAdapter().getCount());
        lines.performItemClick(null, 1, 1);
        assertTrue(TrafficScreens.await(() -> SearchScreenJobTest.current(screen) instanceof BusLineDetailFragment
                && stops(screen).size() > 0));
        assertEquals("四惠枢纽站", stops(screen).get(0));
    }

    /** The search page, near Wangjing, after searching the keyword. */
    private static ActivityController<QTrafficActivity> searched(String keyword) {
        ActivityController<QTrafficActivity> screen = TrafficScreens.open(SearchResultFragment.class, SearchScreenJobTest.from("HomeTrafficFragment"));
        TrafficScreens.gps(39.9830, 116.4910);
        TrafficScreens.settle(500);
        View root = screen.get().getWindow().getDecorView();
        TrafficScreens.<EditText>find(root, "search_topbar_input").setText(keyword);
        TrafficScreens.settle(300);
        TrafficScreens.find(root, "topbar_right").performClick();
        return screen;
    }

    private static List<String> stops(ActivityController<QTrafficActivity> screen) {
        List<String> names = new java.util.ArrayList<>();
        for (String t : TrafficScreens.texts(TrafficScreens.find(SearchScreenJobTest.current(screen).getView(), "sv_detail"))) {
            if (!t.isEmpty()) {
                names.add(t);
            }
        }
        return names;
    }

    private static View stop(ActivityController<QTrafficActivity> screen, String name) {
        ViewGroup list = TrafficScreens.find(SearchScreenJobTest.current(screen).getView(), "sv_detail");
        return find(list, name);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
