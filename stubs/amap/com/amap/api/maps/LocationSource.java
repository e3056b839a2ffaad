// Stand-in for the AMap SDK's location source: whoever provides the user's position to the map.
// The map activates it when its my-location layer is turned on (or the view resumes) and
// deactivates it when the layer is turned off (or the view pauses).
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
