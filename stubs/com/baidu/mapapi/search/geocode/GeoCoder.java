/* Stand-in for the Baidu search SDK's GeoCoder (not served by any registry): reverse geocoding hands on to the
   platform's android.location.Geocoder (SDKInitializer.getFromLocation, where a run sets the addresses) and the result
   reaches the listener on the main thread. */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Looks the point up once the main thread is free; returns false after destroy. */
    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (destroyed) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ReverseGeoCodeResult result = lookUp(option.location);
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private ReverseGeoCodeResult lookUp(LatLng point) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = point;
        List<Address> found = SDKInitializer.getFromLocation(point.latitude, point.longitude, 10);
        if (found == null) {
            result.error = SearchResult.ERRORNO.NETWORK_ERROR;
            return result;
        }
        if (found.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        Address first = found.get(0);
        ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
        detail.province = first.getAdminArea();
        detail.city = first.getLocality();
        detail.district = first.getSubLocality();
        result.addressDetail = detail;
        result.address = addressText(first);
        for (Address item : found) {
            PoiInfo poi = new PoiInfo();
            poi.name = item.getFeatureName() != null ? item.getFeatureName() : addressText(item);
            result.poiList.add(poi);
        }
        return result;
    }

    /** The first address line, else the parts from province down to street number. */
    private static String addressText(Address address) {
        if (address.getMaxAddressLineIndex() >= 0) {
            return address.getAddressLine(0);
        }
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                address.getThoroughfare(), address.getSubThoroughfare()}) {
            if (part != null) {
                text.append(part);
            }
        }
        return text.toString();
    }
}
