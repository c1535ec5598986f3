/* Stand-in for the Baidu location SDK's LocationClient (not served by any registry): hands on to the platform's
   LocationManager (GPS and/or network provider as the option says) and reports BDLocation on the main thread, the
   province/city/district taken from the platform Geocoder (SDKInitializer.getFromLocation) when the option asks for the
   address. Coordinates are passed on as the platform gives them. A run sets the position in the LocationManager
   (last known location or a new fix). */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (accept(location)) {
                if (option.scanSpan < 1000) {
                    locationManager.removeUpdates(this);
                }
                report(location);
            }
        }
    };

    public LocationClient(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    /** Reports the newest last known fix at once, else waits for the providers' next fix (a scan span of
     *  1000 ms or more keeps reporting at that span until stop). */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        List<String> providers = new ArrayList<>();
        if (option.openGps && option.locationMode != LocationClientOption.LocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.locationMode != LocationClientOption.LocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        providers.retainAll(locationManager.getAllProviders());
        try {
            Location last = null;
            boolean waiting = false;
            for (String provider : providers) {
                Location fix = locationManager.getLastKnownLocation(provider);
                if (accept(fix) && (last == null || fix.getTime() > last.getTime())) {
                    last = fix;
                }
            }
            if (last == null || option.scanSpan >= 1000) {
                for (String provider : providers) {
                    if (locationManager.isProviderEnabled(provider)) {
                        locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0,
                                platformListener, Looper.getMainLooper());
                        waiting = true;
                    }
                }
            }
            if (last != null || !waiting) {
                report(last);
            }
        } catch (SecurityException e) {
            report(null);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(platformListener);
    }

    private boolean accept(Location fix) {
        return fix != null && (option.enableSimulateGps || !fix.isFromMockProvider());
    }

    /** A null fix reports the failure result (no position), as the SDK does without providers. */
    private void report(final Location fix) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = new BDLocation();
                if (fix != null) {
                    // Only GPS (61) and network (161) results come out here; the SDK can also
                    // report an offline fix (66).
                    location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                            ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
                    location.latitude = fix.getLatitude();
                    location.longitude = fix.getLongitude();
                    if (option.needAddress) {
                        fillAddress(location);
                    }
                }
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    /** Without an address (no geocoder, or its service failed) the fix is reported as it is, as the SDK does. */
    private void fillAddress(BDLocation location) {
        List<Address> found = SDKInitializer.getFromLocation(location.latitude, location.longitude, 1);
        if (found != null && !found.isEmpty()) {
            Address address = found.get(0);
            location.province = address.getAdminArea();
            location.city = address.getLocality();
            location.district = address.getSubLocality();
        }
    }
}
