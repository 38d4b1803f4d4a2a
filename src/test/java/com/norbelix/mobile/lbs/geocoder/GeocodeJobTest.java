package com.norbelix.mobile.lbs.geocoder;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import host.AppSignature;
import host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Reverse geocoding names the address of a point; geocoding finds the point of an address. */
@RunWith(RobolectricTestRunner.class)
public class GeocodeJobTest {
    private Application app;

    @Before
    public void setUp() {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        AppSignature.install(app);
    }

    @Test
    public void reverseGeocodingNamesTheAddressAndGeocodingFindsThePoint() throws InterruptedException {
        RegeocodeResult regeo = new Geocoder(app).getResultFromLocation(39.9966, 116.4809);
        assertEquals(0, regeo.code);
        QHAddress address = regeo.getAddressDetail();
        assertEquals("北京市", address.getCityName());
        assertEquals("阜通东大街", address.getStreet());
        assertTrue(address.getFormatedAddress(), address.getFormatedAddress().startsWith("北京市朝阳区阜通东大街"));
        assertEquals("望京SOHO", regeo.getPois().get(0).name);

        final GeocodeResult[] found = new GeocodeResult[1];
        GeocodeSearch search = new GeocodeSearch(app);
        search.setOnGetGeoCodeResultListener(new GeocodeSearch.GeocoderListener() {
            @Override
            public void onGeocodeResult(GeocodeResult result) {
                found[0] = result;
            }

            @Override
            public void onRegeoCodeResult(RegeocodeResult result, String requestId) {
            }
        });
        search.geocode("北京市朝阳区望京医院");
        long end = System.currentTimeMillis() + 10000;
        while (found[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNotNull(found[0]);
        assertEquals(0, found[0].code);
        QHAddress point = found[0].getAddresses().get(0);
        assertEquals(39.9780, point.getLatitude(), 1e-6);
        assertEquals(116.4680, point.getLongitude(), 1e-6);
    }
}
