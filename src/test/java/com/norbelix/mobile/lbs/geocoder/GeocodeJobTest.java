package com.norbelix.mobile.lbs.geocoder;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import host.AppSignature;
import host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reverse geocoding names the address of a point. */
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
    public void reverseGeocodingNamesTheAddress() {
        RegeocodeResult regeo = new Geocoder(app).getResultFromLocation(39.9966, 116.4809);
        assertEquals(0, regeo.code);
        QHAddress address = regeo.getAddressDetail();
        assertEquals("北京市", address.getCityName());
        assertEquals("阜通东大街", address.getStreet());
        assertTrue(address.getFormatedAddress(), address.getFormatedAddress().startsWith("北京市朝阳区阜通东大街"));
        assertEquals("望京SOHO", regeo.getPois().get(0).name);
    }

    @Test
    public void aPhoneSetToGermanGetsTheAddressToo() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            RegeocodeResult regeo = new Geocoder(app).getResultFromLocation(39.9966, 116.4809);
            assertEquals(0, regeo.code);
            assertEquals("阜通东大街", regeo.getAddressDetail().getStreet());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
