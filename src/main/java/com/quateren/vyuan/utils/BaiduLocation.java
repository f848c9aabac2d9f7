/*
 * Singleton that finds the device position through the platform LocationManager. getInstance
 * creates it and starts locating: it takes the newest last-known fix, then asks the network and
 * GPS providers for one live update. Each fix sets the public coordinates and success flag, sends
 * any pending submitLocation, and starts a thread that reverse-geocodes the fix into mCityCode.
 * The coordinates are set on the main looper, mCityCode on the geocoding thread, and callers read
 * all of them directly.
 */
package com.quateren.vyuan.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.RequestParams;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.backstage.RequestBackstage;

import java.util.List;
import java.util.Locale;

/**
 * The device's position from the platform's LocationManager, started on first use. The city code
 * is looked up through Geocoder and the LocationUtils tables when a name matches.
 */
public class BaiduLocation {

    private static final String TAG = "BaiduLocation";

    private static BaiduLocation instance;

    /**
     * Set true by the first fix and never set back; submitLocation sends only when it is true.
     */
    public boolean mIsLocateSuccess = false;
    public String mCityCode;
    public double mLongitude;
    public double mLatitude;

    private LocationManager mLocationManager;
    /** submitLocation was called before the first fix: send once it arrives. */
    private boolean mIsSubmitPending = false;

    /**
     * On the first fix from either provider, removeUpdates drops every registration of this
     * listener, so both providers stop after one update.
     */
    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocationManager.removeUpdates(this);
            onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Synchronized, so only one instance is made and start runs once, inside the lock.
     */
    public static synchronized BaiduLocation getInstance() {
        if (instance == null) {
            instance = new BaiduLocation();
            instance.start();
        }
        return instance;
    }

    private void start() {
        try {
            mLocationManager = (LocationManager) MyApp.appContext.getSystemService(Context.LOCATION_SERVICE);
            Location last = null;
            for (String provider : mLocationManager.getProviders(true)) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                // Keeps the newest fix by time among the enabled providers. For example, if one
                // provider's fix is 10 minutes old and another's is 2 minutes old, the 2-minute
                // one is used.
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last != null) {
                onLocation(last);
            }
            for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
                if (mLocationManager.getAllProviders().contains(provider) && mLocationManager.isProviderEnabled(provider)) {
                    // A minimum time of 0 and a minimum distance of 0 ask for the next fix at
                    // once; callbacks run on the main looper.
                    mLocationManager.requestLocationUpdates(provider, 0, 0, mListener, Looper.getMainLooper());
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing location permission, is only logged. A last-known fix
            // found before the failure still counts as a success.
            AppLog.e(TAG, "start locating error:", e);
        }
    }

    private void onLocation(final Location location) {
        mLongitude = location.getLongitude();
        mLatitude = location.getLatitude();
        mIsLocateSuccess = true;
        AppLog.d(TAG, "located: " + mLongitude + "," + mLatitude);
        // Sends a submitLocation call that came before this fix.
        if (mIsSubmitPending) {
            submitLocation();
        }
        if (!Geocoder.isPresent()) {
            return;
        }
        // getFromLocation can block on the network, so it runs on its own thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    List<Address> addresses = new Geocoder(MyApp.appContext, Locale.CHINA).getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                    if (addresses == null || addresses.isEmpty()) {
                        return;
                    }
                    Address address = addresses.get(0);
                    LocationUtils locationUtils = new LocationUtils();
                    // Tries the locality first, then the sub-admin area, then the admin area. The
                    // first name the LocationUtils table knows wins.
                    for (String name : new String[] { address.getLocality(), address.getSubAdminArea(), address.getAdminArea() }) {
                        if (name == null) {
                            continue;
                        }
                        // A trailing 市 is cut before the lookup, so "杭州市" is looked up as "杭州".
                        String code = locationUtils.getCityNumByCityName(name.endsWith("市") ? name.substring(0, name.length() - 1) : name);
                        if (code != null) {
                            mCityCode = code;
                            break;
                        }
                    }
                } catch (Exception e) {
                    AppLog.e(TAG, "geocode error:", e);
                }
            }
        }.start();
    }

    /**
     * Sends the position to the server in the background queue; before the first fix it is sent
     * as soon as the fix arrives.
     */
    public void submitLocation() {
        // Before the first fix, the call only sets the flag; onLocation repeats it once a fix
        // arrives.
        if (!mIsLocateSuccess) {
            mIsSubmitPending = true;
            return;
        }
        mIsSubmitPending = false;
        MyApp.getBackstageRequestManager().requestDataByBackstage(new RequestBackstage(0, RequestApi.editAddLbs, CGI.class,
                null, new String[] { RequestParams.longitude.get(), String.valueOf(mLongitude),
                        RequestParams.latitude.get(), String.valueOf(mLatitude) }));
    }
}
