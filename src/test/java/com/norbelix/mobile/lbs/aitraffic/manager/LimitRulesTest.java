package com.norbelix.mobile.lbs.aitraffic.manager;

import com.norbelix.mobile.lbs.aitraffic.TrafficScreens;
import com.norbelix.mobile.lbs.aitraffic.utils.LimitsNumberUtils;
import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.QHLocation;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The plate restriction asked for where the user is: the rule of the day and the next, none elsewhere, once an hour per city. */
@RunWith(RobolectricTestRunner.class)
public class LimitRulesTest {
    private final List<LimitsNumberUtils.LimitsNumberInfo> heard = new ArrayList<>();
    private LimitNumberManager limits;

    @Before
    public void setUp() {
        TrafficScreens.prepare();
        limits = new LimitNumberManager();
        limits.create(RuntimeEnvironment.getApplication());
        limits.registerObserver(LimitNumberManager.LimitInfoListener.class.getName(),
                (LimitNumberManager.LimitInfoListener) heard::add);
    }

    @Test
    public void inBeijingTheRuleOfTodayAndTomorrowComesWithItsPage() throws Exception {
        limits.onReceiveLocation(at("北京市", 39.98, 116.49));
        assertTrue(TrafficScreens.await(() -> !heard.isEmpty()));
        LimitsNumberUtils.LimitsNumberInfo info = heard.get(0);
        assertEquals("https://limits.example/rule/beijing.html", info.url);
        String[] rule = {"不限", "1,6", "2,7", "3,8", "4,9", "5,0", "不限"};
        Calendar day = Calendar.getInstance();
        assertEquals(rule[day.get(Calendar.DAY_OF_WEEK) - 1], info.listParam.get(0).val);
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(rule[day.get(Calendar.DAY_OF_WEEK) - 1], info.listParam.get(1).val);
    }

    @Test
    public void aCityWithoutRestrictionsHasNoRuleAndTheSameCityIsNotAskedAgainWithinTheHour() throws Exception {
        limits.onReceiveLocation(at("上海市", 31.23, 121.47));
        assertTrue(TrafficScreens.await(() -> !heard.isEmpty()));
        assertNull(heard.get(0));
        assertNull(limits.getLimitsResult());

        int asked = StandInServer.received("limits.example", "/download/360limits.xml").size();
        limits.onReceiveLocation(at("上海市", 31.24, 121.48));
        TrafficScreens.settle(500);
        assertEquals(asked, StandInServer.received("limits.example", "/download/360limits.xml").size());
        assertEquals(1, heard.size());
    }

    private static QHLocation at(String city, double lat, double lng) throws Exception {
        QHLocation location = new QHLocation("network");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setAddress(LocAddress.parseJosn(new JSONObject().put("country", "中国").put("city", city)));
        return location;
    }
}
