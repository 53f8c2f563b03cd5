/*
 * Stand-in for the Baidu location SDK's client (the SDK is served by no registry). It has no
 * positioning of its own: start() reports the device's last known location from Android's
 * LocationManager as a GPS fix (type 61), with the address from Android's Geocoder where it has
 * one, or a failure (type 167) when the device knows no location. The listener is called on the
 * main thread after start() returns, as the real client calls back later.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = locate();
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        Location last = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        } catch (SecurityException e) {
            return result;
        }
        if (last == null) {
            return result;
        }
        result.setLocType(BDLocation.TypeGpsLocation);
        result.setLatitude(last.getLatitude());
        result.setLongitude(last.getLongitude());
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                result.setLocationDescribe(address.getAddressLine(0));
                result.setCountry(address.getCountryName());
                result.setProvince(address.getAdminArea());
                result.setCity(address.getLocality());
            }
        } catch (Exception e) {
            // No geocoder on this device: the fix keeps its coordinates only.
        }
        return result;
    }
}
