package com.garvilix.santamaria.server;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the device's geocoding service, a Robolectric shadow of Geocoder registered in
 * robolectric.properties: getFromLocation answers from the backend stand-in's region data with
 * the nearest dong, as one Address whose line 0 reads "대한민국 sido sigungu dong".
 */
@Implements(Geocoder.class)
public class ShadowGeocoder {
    private static BackendServer data;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        if (data == null) {
            data = new BackendServer();
        }
        Map<String, String> dong = data.nearestDong(latitude, longitude);
        Address address = new Address(Locale.KOREA);
        address.setAddressLine(0, "대한민국 " + dong.get("full_addr"));
        return Collections.singletonList(address);
    }
}
