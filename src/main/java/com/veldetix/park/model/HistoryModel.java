/*
 * Serializable holder for a place title and its latitude and longitude, with plain getters and
 * setters.
 */
package com.veldetix.park.model;

import java.io.Serializable;

/**
 * 一条搜索记录：地点名称和坐标
 */
public class HistoryModel implements Serializable {
    private String title;
    /**
     * The coordinates are primitives, so an entry never given a value reads 0.0, not null.
     */
    private double latitude;
    private double longitude;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
