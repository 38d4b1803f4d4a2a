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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.AppSignature;
import host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new keyword search replaces the pending one; a search that finds nothing is an empty answer. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {
    private ActivityController<MapActivity> controller;
    private final List<SearchResult> answers = Collections.synchronizedList(new ArrayList<SearchResult>());

    @Before
    public void setUp() {
        StandInServer.start();
        AppSignature.install(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SearchManager.getInstance().registerObserver(Search.SearchListener.class.getName(), new Search.SearchListener() {
            @Override public void onSearchResult(SearchResult result) { answers.add(result); }
            @Override public void onSearchNearby(SearchResult result) { }
            @Override public void onSearchSuggestion(SearchResult result) { }
            @Override public void onSearchBus(SearchResult result) { }
            @Override public void onSearchPoi(SearchResult result) { }
            @Override public void onSearchMapPoi(SearchResult result) { }
            @Override public void onSearchMapDti(SearchResult result) { }
        });
        SearchManager.getInstance().setLocation(39.9830, 116.4910);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void aNewSearchCancelsThePendingOne() throws InterruptedException {
        SearchManager.getInstance().search("停车场");
        SearchManager.getInstance().search("加油站");
        awaitAnswers(2);
        SearchResult cancelled = answers.get(0).getStatus() == 1005 ? answers.get(0) : answers.get(1);
        SearchResult answered = cancelled == answers.get(0) ? answers.get(1) : answers.get(0);
        assertEquals(1005, cancelled.getStatus());
        assertEquals(0, answered.getStatus());
        assertEquals("中国石化望京加油站", answered.getList().get(0).name);
        // the manager keeps the last one it passed on
        assertTrue(SearchManager.getInstance().getCurrentResult() == answers.get(1));
    }

    @Test
    public void aSearchThatFindsNothingIsAnEmptyAnswer() throws InterruptedException {
        SearchManager.getInstance().search("滑雪场");
        awaitAnswers(1);
        SearchResult nothing = answers.get(0);
        assertEquals(0, nothing.getStatus());
        assertEquals(0, nothing.getTotalPoiCount());
        assertTrue(nothing.getList() == null || nothing.getList().isEmpty());
    }

    private void awaitAnswers(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (answers.size() < count && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(count, answers.size());
    }
}
