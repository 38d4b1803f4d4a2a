package com.norbelix.mobile.lbs.datafactory;

import android.os.Looper;

import com.norbelix.mobile.lbs.activity.MapActivity;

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
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.AppSignature;
import host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offline data list and a region's download, as the map start sets the data engine up. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDataJobTest {
    private ActivityController<MapActivity> controller;

    @Before
    public void setUp() {
        StandInServer.start();
        AppSignature.install(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void theRegionListShowsAndADownloadReportsProgress() {
        QHDataFactory data = QHDataFactory.getSingletonInstance();
        int[] count = new int[1];
        RegionData[] regions = data.getRegionDataStatus(count);
        assertEquals(regions.length, count[0]);
        RegionData beijing = null;
        for (RegionData r : regions) {
            if ("北京市".equals(r.regionName)) {
                beijing = r;
            }
        }
        assertNotNull(beijing);
        assertEquals(0, beijing.mapTaskStatus);

        final List<int[]> progress = new ArrayList<>();
        data.setOnDataTaskListener(new QHDataFactory.OnDataTaskListener() {
            @Override
            public void onProcessed(int countryID, int regionID, String name, int dataType, int status, int total,
                    int done, int error) {
                progress.add(new int[]{regionID, status, total, done});
            }
        });
        data.selectRegionData(beijing.countryID, beijing.regionID, QHDataFactory.kDataOper_Play, QHDataFactory.kDataType_Map);
        for (int i = 0; i < 100 && (progress.isEmpty() || progress.get(progress.size() - 1)[1] != QHDataFactory.kDataTask_Done); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        int[] last = progress.get(progress.size() - 1);
        assertEquals(QHDataFactory.kDataTask_Done, last[1]);
        assertEquals(beijing.mapDataSize, last[3]);
        int previous = -1, downloading = 0;
        for (int[] p : progress) {
            if (p[1] == QHDataFactory.kDataTask_Downloading) {
                assertTrue("progress grows", p[3] > previous);
                previous = p[3];
                downloading++;
            }
        }
        assertTrue(downloading > 3);

        for (RegionData r : data.getRegionDataStatus(count)) {
            if (r.regionID == beijing.regionID) {
                assertEquals(QHDataFactory.kDataTask_Done, r.mapTaskStatus);
            }
        }
    }
}
