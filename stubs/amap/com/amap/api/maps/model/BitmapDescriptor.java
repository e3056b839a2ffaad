// Stand-in for the AMap SDK's marker image handle: it only remembers the drawable resource it was
// made from, since nothing is drawn.
package com.amap.api.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
