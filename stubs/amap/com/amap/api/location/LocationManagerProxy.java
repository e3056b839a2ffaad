// Stand-in for the AMap SDK's location manager: it hands requests on to Android's own
// LocationManager and gives every Android fix to the listener as an AMapLocation with error code 0.
// - requestLocationData listens on the given provider and, while GPS is enabled (the default), on
//   the GPS provider too; setGpsEnable(false) drops the GPS part.
// - A negative minTime is taken as 0. Fixes are delivered on the main looper.
// - A request Android refuses for the asked provider (unknown provider, no permission) is answered
//   on the main looper with one AMapLocation whose error code is not 0.
// One instance per application; destroy() ends it and the next getInstance makes a new one.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LocationManagerProxy {

    private static LocationManagerProxy instance;

    private final Context appContext;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Request> requests =
            new LinkedHashMap<AMapLocationListener, Request>();
    private boolean gpsEnabled = true;

    private LocationManagerProxy(Context appContext) {
        this.appContext = appContext;
        this.locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != appContext) {
            instance = new LocationManagerProxy(appContext);
        }
        return instance;
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
                                    AMapLocationListener listener) {
        if (listener == null) {
            return;
        }
        removeUpdates(listener);
        Request request = new Request(listener, provider, Math.max(0L, minTime), minDistance);
        requests.put(listener, request);
        request.main = register(request, provider, true);
        if (gpsEnabled && !LocationManager.GPS_PROVIDER.equals(provider)) {
            request.gps = register(request, LocationManager.GPS_PROVIDER, false);
        }
    }

    public void setGpsEnable(boolean enable) {
        gpsEnabled = enable;
        for (Request request : requests.values()) {
            if (LocationManager.GPS_PROVIDER.equals(request.provider)) {
                continue;
            }
            if (enable && request.gps == null) {
                request.gps = register(request, LocationManager.GPS_PROVIDER, false);
            } else if (!enable && request.gps != null) {
                locationManager.removeUpdates(request.gps);
                request.gps = null;
            }
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        Request request = requests.remove(listener);
        if (request == null) {
            return;
        }
        if (request.main != null) {
            locationManager.removeUpdates(request.main);
        }
        if (request.gps != null) {
            locationManager.removeUpdates(request.gps);
        }
    }

    public void destroy() {
        for (AMapLocationListener listener : requests.keySet().toArray(new AMapLocationListener[0])) {
            removeUpdates(listener);
        }
        synchronized (LocationManagerProxy.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * Registers a forwarding listener on one Android provider; null when Android refuses, in which
     * case the listener is told with a failed fix if reportFailure is set.
     */
    private LocationListener register(final Request request, final String provider,
                                      boolean reportFailure) {
        LocationListener forward = new Forwarder(request.listener);
        try {
            locationManager.requestLocationUpdates(provider, request.minTime, request.minDistance,
                    forward, Looper.getMainLooper());
            return forward;
        } catch (IllegalArgumentException | SecurityException e) {
            if (!reportFailure) {
                return null;
            }
            final AMapLocation failed = new AMapLocation(provider, new AMapLocException(
                    AMapLocException.ERROR_CODE_NO_PROVIDER, e.getMessage()));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (requests.get(request.listener) == request) {
                        request.listener.onLocationChanged(failed);
                    }
                }
            });
            return null;
        }
    }

    private static final class Request {
        final AMapLocationListener listener;
        final String provider;
        final long minTime;
        final float minDistance;
        LocationListener main;
        LocationListener gps;

        Request(AMapLocationListener listener, String provider, long minTime, float minDistance) {
            this.listener = listener;
            this.provider = provider;
            this.minTime = minTime;
            this.minDistance = minDistance;
        }
    }

    /** Hands Android's callbacks on to the AMap listener, each fix wrapped in an AMapLocation. */
    private static final class Forwarder implements LocationListener {
        private final AMapLocationListener listener;

        Forwarder(AMapLocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            listener.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            listener.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            listener.onProviderDisabled(provider);
        }
    }
}
