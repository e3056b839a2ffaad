// Stand-in for the AMap SDK's location listener: an Android LocationListener that also receives
// each fix as an AMapLocation.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation amapLocation);
}
