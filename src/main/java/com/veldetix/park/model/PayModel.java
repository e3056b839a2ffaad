/*
 * Serializable holder of the string values that describe one payment, with a getter and setter per
 * field and no checks between them.
 */
package com.veldetix.park.model;

import java.io.Serializable;

public class PayModel implements Serializable {

    /**
     * Money is a String, not a number, so any arithmetic or comparison needs parsing by the
     * caller, and the text is passed on exactly as set.
     */
    private String Money;
    private String PrePayId;
    private String ProductName;
    private String ProductDetail;
    private String Noncestr;
    private String NotifyUrl;
    private String PayMethod;
    private String OrderNumber;
    /**
     * Sign is stored and returned unchanged; nothing in this class computes it or checks it
     * against the other fields.
     */
    private String Sign;
    /**
     * Timestamp, like every other field here, is a String, so its format is whatever the setter
     * received.
     */
    private String Timestamp;

    public void setMoney(String Money) {
        this.Money = Money;
    }

    public void setPrePayId(String PrePayId) {
        this.PrePayId = PrePayId;
    }

    public void setProductName(String ProductName) {
        this.ProductName = ProductName;
    }

    public void setProductDetail(String ProductDetail) {
        this.ProductDetail = ProductDetail;
    }

    public void setNoncestr(String Noncestr) {
        this.Noncestr = Noncestr;
    }

    public void setNotifyUrl(String NotifyUrl) {
        this.NotifyUrl = NotifyUrl;
    }

    public void setPayMethod(String PayMethod) {
        this.PayMethod = PayMethod;
    }

    public void setOrderNumber(String OrderNumber) {
        this.OrderNumber = OrderNumber;
    }

    public void setSign(String Sign) {
        this.Sign = Sign;
    }

    public void setTimestamp(String Timestamp) {
        this.Timestamp = Timestamp;
    }

    public String getMoney() {
        return Money;
    }

    public String getPrePayId() {
        return PrePayId;
    }

    public String getProductName() {
        return ProductName;
    }

    public String getProductDetail() {
        return ProductDetail;
    }

    public String getNoncestr() {
        return Noncestr;
    }

    public String getNotifyUrl() {
        return NotifyUrl;
    }

    public String getPayMethod() {
        return PayMethod;
    }

    public String getOrderNumber() {
        return OrderNumber;
    }

    public String getSign() {
        return Sign;
    }

    public String getTimestamp() {
        return Timestamp;
    }
}
