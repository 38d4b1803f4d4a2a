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
import static org.junit.Assert.assertTrue;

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

    @Test
    public void anAddressNobodyKnowsIsCode1WithNoPlaces() {
        int asked = StandInServer.received("api.map.example", "/geo").size();
        GeocodeResult result = new Geocoder(app).geocode("火星路1号");
        assertEquals(1, result.code);
        assertTrue(result.getAddresses().isEmpty());
        // an answer, even an empty one, is not asked again
        assertEquals(asked + 1, StandInServer.received("api.map.example", "/geo").size());
    }
}
