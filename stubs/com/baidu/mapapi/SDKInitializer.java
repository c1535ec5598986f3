/* Stand-in for the Baidu map SDK's SDKInitializer (not served by any registry): keeps the coordinate type and the one
   platform android.location.Geocoder that the search and location stand-ins ask (a run sets addresses there). */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

public class SDKInitializer {
    private static Geocoder geocoder;
    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context context) {
        geocoder = new Geocoder(context.getApplicationContext());
    }

    /** Stand-in only: the platform Geocoder behind GeoCoder and LocationClient. */
    public static Geocoder getGeocoder() {
        if (geocoder == null) {
            throw new IllegalStateException("SDKInitializer.initialize(Context) was not called");
        }
        return geocoder;
    }

    /** Stand-in only: the platform Geocoder's addresses at a point (at most max), for GeoCoder and LocationClient;
     *  null when there is no geocoder or its service fails. */
    public static List<Address> getFromLocation(double latitude, double longitude, int max) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            return getGeocoder().getFromLocation(latitude, longitude, max);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Only kept here; the SDK applies it to the coordinates its map and search APIs take and give.
     */
    public static void setCoordType(CoordType coordType) {
        SDKInitializer.coordType = coordType;
    }

    public static CoordType getCoordType() {
        return coordType;
    }
}
