// Stand-in for the AMap SDK's location fix: an android.location.Location with an error attached
// (getAMapException().getErrorCode() is 0 for a good fix).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final AMapLocException exception;

    AMapLocation(Location location) {
        super(location);
        exception = new AMapLocException(AMapLocException.ERROR_CODE_NONE, "success");
    }

    AMapLocation(String provider, AMapLocException exception) {
        super(provider);
        this.exception = exception;
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
