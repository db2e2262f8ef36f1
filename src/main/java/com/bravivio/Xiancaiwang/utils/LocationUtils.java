/*
 * Wraps the system LocationManager, reached through the app context from Utils.getApp(), to check
 * providers, open the location settings and pass fixes to one caller listener. register picks the
 * best enabled provider, hands any last known fix to the caller first, then requests updates
 * through an adapter kept in the static sListener. unregister removes that adapter and clears the
 * field, so sListener always holds the latest registration.
 */
package com.bravivio.Xiancaiwang.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.blankj.utilcode.util.Utils;

public class LocationUtils {
    private static LocationListener sListener;

    public static boolean isGpsEnabled() {
        return getManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isLocationEnabled() {
        return isGpsEnabled() || getManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void openGpsSettings() {
        Utils.getApp().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * No permission is checked here: the caller must already hold a location permission, or the
     * manager throws SecurityException.
     */
    @SuppressLint("MissingPermission")
    public static void register(long minTime, long minDistance, final OnLocationChangeListener listener) {
        LocationManager manager = getManager();
        // With an empty Criteria and enabledOnly true, this gives some enabled provider, or null
        // when none is enabled, and then nothing is registered and the caller hears nothing.
        String provider = manager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            return;
        }
        Location last = manager.getLastKnownLocation(provider);
        if (last != null) {
            listener.getLastKnownLocation(last);
        }
        sListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            // Provider enabled and disabled events are dropped, since OnLocationChangeListener has
            // no method for them.
            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        manager.requestLocationUpdates(provider, minTime, minDistance, sListener);
    }

    public static void unregister() {
        if (sListener != null) {
            getManager().removeUpdates(sListener);
            // Clearing the field makes a second unregister, or one before any register, do
            // nothing.
            sListener = null;
        }
    }

    private static LocationManager getManager() {
        return (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
    }

    public interface OnLocationChangeListener {
        void getLastKnownLocation(Location location);

        void onLocationChanged(Location location);

        void onStatusChanged(String provider, int status, Bundle extras);
    }
}
