// Stand-in for the AMap SDK's provider names: the AMap network provider maps onto Android's own
// network provider.
package com.amap.api.location;

import android.location.LocationManager;

public final class LocationProviderProxy {

    public static final String AMapNetwork = LocationManager.NETWORK_PROVIDER;

    private LocationProviderProxy() {
    }
}
