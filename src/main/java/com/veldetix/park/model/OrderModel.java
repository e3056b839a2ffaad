/*
 * Serializable holder of one order's values, with a plain getter and setter for each field and no
 * validation, parsing or arithmetic between them. Times are kept as strings and amounts as boxed
 * Doubles, so nothing here checks that a fee, discount and actual fee agree.
 */
package com.veldetix.park.model;

import java.io.Serializable;

public class OrderModel implements Serializable {
    /**
     * Field names start with capitals, so with Gson's default naming the JSON keys must match them
     * exactly, for example OperatDatetime and not operatDatetime.
     */
    private String OperatDatetime;
    private String PlateNumber;
    private String GoDateTime;
    /**
     * Boxed Double: an amount left unset or absent from the source stays null, and unboxing it
     * into a double throws NullPointerException.
     */
    private Double Discount;
    private String ParkingName;
    private String Moblie;
    private Double Fee;
    /**
     * Date-times are stored as the strings received, so any ordering or comparison must parse them
     * first.
     */
    private String ComeDateTime;
    private String Flag;
    private String ParkingId;
    private Double YH;
    private Double ActualFee;
    private String Address;

    public void setOperatDatetime(String OperatDatetime) {
        this.OperatDatetime = OperatDatetime;
    }

    public void setPlateNumber(String PlateNumber) {
        this.PlateNumber = PlateNumber;
    }

    public void setGoDateTime(String GoDateTime) {
        this.GoDateTime = GoDateTime;
    }

    public void setDiscount(Double Discount) {
        this.Discount = Discount;
    }

    public void setParkingName(String ParkingName) {
        this.ParkingName = ParkingName;
    }

    public void setMoblie(String Moblie) {
        this.Moblie = Moblie;
    }

    public void setFee(Double Fee) {
        this.Fee = Fee;
    }

    public void setComeDateTime(String ComeDateTime) {
        this.ComeDateTime = ComeDateTime;
    }

    public void setFlag(String Flag) {
        this.Flag = Flag;
    }

    public void setParkingId(String ParkingId) {
        this.ParkingId = ParkingId;
    }

    public void setYH(Double YH) {
        this.YH = YH;
    }

    public void setActualFee(Double ActualFee) {
        this.ActualFee = ActualFee;
    }

    public String getOperatDatetime() {
        return OperatDatetime;
    }

    public String getPlateNumber() {
        return PlateNumber;
    }

    public String getGoDateTime() {
        return GoDateTime;
    }

    public Double getDiscount() {
        return Discount;
    }

    public String getParkingName() {
        return ParkingName;
    }

    public String getMoblie() {
        return Moblie;
    }

    public Double getFee() {
        return Fee;
    }

    public String getComeDateTime() {
        return ComeDateTime;
    }

    public String getFlag() {
        return Flag;
    }

    public String getParkingId() {
        return ParkingId;
    }

    public Double getYH() {
        return YH;
    }

    public Double getActualFee() {
        return ActualFee;
    }

    public String getAddress() {
        return Address;
    }

    /**
     * The parameter is lower-case, so the unqualified name assigns the capitalised field.
     */
    public void setAddress(String address) {
        Address = address;
    }
}
