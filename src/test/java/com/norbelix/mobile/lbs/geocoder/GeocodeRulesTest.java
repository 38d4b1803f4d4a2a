package com.norbelix.mobile.lbs.geocoder;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppSignature;
import host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** What geocoding gives when there is nothing to find. */
@RunWith(RobolectricTestRunner.class)
public class GeocodeRulesTest {
    private Application app;

    @Before
    public void setUp() {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        AppSignature.install(app);
    }

    @Test
    public void aPointWithoutAddressIsTheServersStatusOffsetBy20000() {
        // the Yellow Sea: the server answers status 0
        RegeocodeResult result = new Geocoder(app).getResultFromLocation(35.0, 123.0);
        assertEquals(20000, result.code);
        assertNull(result.getAddressDetail());
    }
}
