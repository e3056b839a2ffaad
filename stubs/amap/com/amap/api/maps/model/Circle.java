// Stand-in for the AMap SDK's circle overlay: made by AMap.addCircle and kept in the map's list of
// circles until the map is cleared.
package com.amap.api.maps.model;

public final class Circle {

    private final CircleOptions options;

    /** Made by AMap.addCircle. */
    public Circle(CircleOptions options) {
        this.options = options;
    }
}
