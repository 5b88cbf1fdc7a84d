// Stand-in for the Baidu location SDK (a device service): reads the device's own last known position and its city.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * On {@link #start()}, takes the newest last known position of any of the device's location
 * providers, looks up its city with {@link Geocoder}, and posts one {@link BDLocation} to every
 * registered listener on the main thread. When the device knows no position, nothing is
 * delivered. {@link #stop()} drops a delivery not made yet.
 */
public class LocationClient {

    private static final String TAG = "LocationClient";

    private final Context mContext;
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<BDAbstractLocationListener>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Finds the city of a position; one for the client's life. */
    private final Geocoder mGeocoder;
    private boolean mStarted;

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mGeocoder = new Geocoder(mContext, Locale.getDefault());
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void start() {
        mStarted = true;
        Location fix = lastKnownLocation();
        if (fix == null) {
            return;
        }
        final BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(),
                cityOf(fix.getLatitude(), fix.getLongitude()));
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        mStarted = false;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /** The newest last known position over all providers, or null. */
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(TAG, "no access to provider " + provider + ": " + e);
                continue;
            }
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** The city (locality) at the position, or null when it can't be found. */
    private String cityOf(double latitude, double longitude) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = mGeocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getLocality();
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "no city for " + latitude + "," + longitude + ": " + e);
        }
        return null;
    }
}
