package com.teltaro;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The device's geocoding service: answers every reverse lookup with the place the test gives. */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    private static final List<Address> answer = new ArrayList<>();
    /** Whether a lookup ran on the main thread, where a slow network would freeze the screen. */
    public static volatile boolean askedOnTheMainThread;

    public static void answer(String city, String country) {
        Address address = new Address(Locale.ENGLISH);
        address.setLocality(city);
        address.setCountryName(country);
        answer.clear();
        answer.add(address);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        askedOnTheMainThread |= Looper.myLooper() == Looper.getMainLooper();
        return new ArrayList<>(answer);
    }

    @Resetter
    public static void reset() {
        answer.clear();
        askedOnTheMainThread = false;
    }
}
