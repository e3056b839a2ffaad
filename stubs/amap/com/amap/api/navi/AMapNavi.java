// Stand-in for the AMap SDK's navigation engine. No road data: a drive route is the straight line
// from the start through the way points to the end, its length summed with the haversine formula.
// - calculateDriveRoute answers every listener on the main looper with onCalculateRouteSuccess, or
//   with onCalculateRouteFailure when the start or end list is empty.
// - startNavi needs a calculated route. On the main looper it reports onStartNavi(type) and the
//   spoken text "开始导航，全程约…". In GPSNaviMode it arrives at the first GPS fix (between startGPS
//   and stopGPS) within 50 m of the end, which reports the text "已到达目的地附近，本次导航结束" and
//   then onArriveDestination. stopNavi (or a new route) ends the guidance.
// One instance per application; listeners are kept in a list, several at once.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AMapNavi {

    /** Drive strategy: the default route. */
    public static final int DrivingDefault = 0;
    /** Navigation that follows the device's GPS position. */
    public static final int GPSNaviMode = 1;

    /** Type of the guidance texts given to onGetNavigationText. */
    private static final int TEXT_TYPE_NAVI = 1;
    /** Failure code: the start or the end of the route is missing. */
    private static final int ERROR_NO_POINTS = 3;
    private static final double ARRIVAL_RADIUS_METRES = 50d;
    private static final double EARTH_RADIUS_METRES = 6371000d;

    private static AMapNavi instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<AMapNaviListener>();

    private List<NaviLatLng> route;
    private double routeLengthMetres;
    private boolean navigating;
    private int naviType;
    private LocationListener gpsListener;

    private AMapNavi(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized AMapNavi getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != appContext) {
            instance = new AMapNavi(appContext);
        }
        return instance;
    }

    public void setAMapNaviListener(AMapNaviListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /** Starts listening to the GPS provider; false when Android refuses. */
    public boolean startGPS() {
        if (gpsListener != null) {
            return true;
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onGpsFix(location);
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
        try {
            LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, listener,
                    Looper.getMainLooper());
        } catch (IllegalArgumentException | SecurityException e) {
            return false;
        }
        gpsListener = listener;
        return true;
    }

    /** Stops listening to the GPS provider. */
    public boolean stopGPS() {
        if (gpsListener != null) {
            ((LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gpsListener);
            gpsListener = null;
        }
        return true;
    }

    /**
     * Computes the straight-line route and answers the listeners on the main looper. Returns false
     * when the start or the end is missing (the listeners then get onCalculateRouteFailure).
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
                                       List<NaviLatLng> wayPoints, int strategy) {
        stopNavi();
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            route = null;
            routeLengthMetres = 0d;
            post(new Runnable() {
                @Override
                public void run() {
                    for (AMapNaviListener listener : listeners) {
                        listener.onCalculateRouteFailure(ERROR_NO_POINTS);
                    }
                }
            });
            return false;
        }
        List<NaviLatLng> points = new ArrayList<NaviLatLng>();
        points.add(from.get(0));
        if (wayPoints != null) {
            points.addAll(wayPoints);
        }
        points.add(to.get(to.size() - 1));
        double length = 0d;
        for (int i = 1; i < points.size(); i++) {
            length += distanceMetres(points.get(i - 1).getLatitude(), points.get(i - 1).getLongitude(),
                    points.get(i).getLatitude(), points.get(i).getLongitude());
        }
        route = points;
        routeLengthMetres = length;
        post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : listeners) {
                    listener.onCalculateRouteSuccess();
                }
            }
        });
        return true;
    }

    /** Starts guidance along the calculated route; false when no route has been calculated. */
    public boolean startNavi(final int type) {
        if (route == null) {
            return false;
        }
        stopNavi();
        navigating = true;
        naviType = type;
        final String text = "开始导航，全程约" + formatDistance(routeLengthMetres);
        post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : listeners) {
                    listener.onStartNavi(type);
                }
                for (AMapNaviListener listener : listeners) {
                    listener.onGetNavigationText(TEXT_TYPE_NAVI, text);
                }
            }
        });
        return true;
    }

    /** Ends the guidance in progress, if any. */
    public void stopNavi() {
        navigating = false;
    }

    private void onGpsFix(Location location) {
        if (!navigating || naviType != GPSNaviMode || route == null) {
            return;
        }
        NaviLatLng end = route.get(route.size() - 1);
        if (distanceMetres(location.getLatitude(), location.getLongitude(),
                end.getLatitude(), end.getLongitude()) <= ARRIVAL_RADIUS_METRES) {
            arrive();
        }
    }

    private void arrive() {
        if (!navigating) {
            return;
        }
        navigating = false;
        for (AMapNaviListener listener : listeners) {
            listener.onGetNavigationText(TEXT_TYPE_NAVI, "已到达目的地附近，本次导航结束");
        }
        for (AMapNaviListener listener : listeners) {
            listener.onArriveDestination();
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static String formatDistance(double metres) {
        if (metres < 1000d) {
            return Math.round(metres) + "米";
        }
        return String.format(Locale.CHINA, "%.1f公里", metres / 1000d);
    }

    /** Great-circle distance between two points, in metres. */
    private static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METRES * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
