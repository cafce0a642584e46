// Stand-in for the Tencent Location SDK's TencentLocationManager (the served 7.2.5/7.2.8 lack setUserAgreePrivacy).
// Location is the device's: fixes come from android.location.LocationManager (last known fix of an enabled provider,
// then its updates); with no provider or no fix nothing is reported. Nothing runs before the user agreed to privacy.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class TencentLocationManager {
    private static TencentLocationManager instance;
    private static volatile boolean userAgreePrivacy;

    private final LocationManager system;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();

    private TencentLocationManager(Context context) {
        system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (context == null) throw new NullPointerException("context is null");
        if (instance == null) instance = new TencentLocationManager(context.getApplicationContext());
        return instance;
    }

    public static void setUserAgreePrivacy(boolean agree) {
        userAgreePrivacy = agree;
    }

    /** 0 when the request is registered, 1 when no location service can be used (privacy not agreed, no permission). */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        // The request argument is ignored: every provider gets the fixed 1000 ms, 0 m settings
        // below, whatever the app asked for.
        if (!userAgreePrivacy || system == null || listener == null) return 1;
        removeUpdates(listener);
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new Fix(location), TencentLocation.ERROR_OK, "OK");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onStatusUpdate(provider, 1, "enabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onStatusUpdate(provider, 0, "disabled");
            }
        };
        try {
            Location last = null;
            for (String provider : system.getProviders(true)) {
                Location l = system.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
                system.requestLocationUpdates(provider, 1000L, 0f, forward, Looper.getMainLooper());
            }
            listeners.put(listener, forward);
            if (last != null) {
                final Location fix = last;
                main.post(() -> {
                    if (listeners.get(listener) == forward) forward.onLocationChanged(fix);
                });
            }
            return 0;
        } catch (SecurityException e) {
            system.removeUpdates(forward);
            return 1;
        }
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null && system != null) system.removeUpdates(forward);
    }

    private static final class Fix implements TencentLocation {
        private final Location location;

        Fix(Location location) {
            this.location = location;
        }

        @Override
        public double getLatitude() {
            return location.getLatitude();
        }

        @Override
        public double getLongitude() {
            return location.getLongitude();
        }
    }
}
