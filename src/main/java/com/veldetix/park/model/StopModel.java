/*
 * Serializable holder of one stop's fields, all kept as strings, whose identity for equality and
 * hashing is its ParkingId alone. Two instances with the same id but different names, times or
 * free positions count as one entry in a HashSet or as one key of a HashMap.
 */
package com.veldetix.park.model;

import java.io.Serializable;

public class StopModel implements Serializable {
    private String FeeRule;
    private String Address;
    /**
     * Lng and Lat are strings, so a caller must parse them before using them as coordinates.
     */
    private String Lng;
    private String EndTime;
    private String ParkingName;
    private String StartTime;
    private String Lat;
    /**
     * RemainPosition is a string too, and it can differ between two copies of the same stop
     * without affecting equals.
     */
    private String RemainPosition;
    private String ParkingId;
    private String OnlinePay;

    public void setFeeRule(String FeeRule) {
        this.FeeRule = FeeRule;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public void setLng(String Lng) {
        this.Lng = Lng;
    }

    public void setEndTime(String EndTime) {
        this.EndTime = EndTime;
    }

    public void setParkingName(String ParkingName) {
        this.ParkingName = ParkingName;
    }

    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    public void setLat(String Lat) {
        this.Lat = Lat;
    }

    public void setRemainPosition(String RemainPosition) {
        this.RemainPosition = RemainPosition;
    }

    public void setParkingId(String ParkingId) {
        this.ParkingId = ParkingId;
    }

    public void setOnlinePay(String OnlinePay) {
        this.OnlinePay = OnlinePay;
    }

    public String getFeeRule() {
        return FeeRule;
    }

    public String getAddress() {
        return Address;
    }

    public String getLng() {
        return Lng;
    }

    public String getEndTime() {
        return EndTime;
    }

    public String getParkingName() {
        return ParkingName;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getLat() {
        return Lat;
    }

    public String getRemainPosition() {
        return RemainPosition;
    }

    public String getParkingId() {
        return ParkingId;
    }

    public String getOnlinePay() {
        return OnlinePay;
    }

    /**
     * Two models are equal when their ParkingId strings match, whatever the other fields hold.
     * List.contains or List.remove therefore finds a stop by id alone; the hash follows the id.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false before any cast.
        if (!(o instanceof StopModel)) {
            return false;
        }
        StopModel model = (StopModel)o;
        // Two models whose ids are both null compare equal, and a null id never equals a non-null
        // one.
        return this.ParkingId == null ? model.getParkingId() == null : this.ParkingId.equals(model.getParkingId());
    }

    /**
     * A null id hashes to 0, and equal ids give equal hashes, which keeps the hash consistent with
     * equals.
     */
    @Override
    public int hashCode() {
        return ParkingId == null ? 0 : ParkingId.hashCode();
    }


}
