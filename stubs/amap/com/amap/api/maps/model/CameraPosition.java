// Stand-in for the AMap SDK's camera position: the point at the centre of the map and the zoom
// level it is shown at.
package com.amap.api.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
