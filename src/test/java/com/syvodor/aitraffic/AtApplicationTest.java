package com.syvodor.aitraffic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtApplicationTest {

    @Test
    public void theAppRunsInItsMainProcess() {
        AtApplication app = (AtApplication) RuntimeEnvironment.getApplication();
        assertTrue(AtApplication.getApp() == app);
        assertTrue(AtApplication.isMainProcess(app));
        assertFalse(AtApplication.isDrivingProcess(app));
    }
}
