/*
 * Serializable holder of a user's profile values with plain accessors. It keeps four separate
 * plate-number fields rather than a list and has no logic between fields.
 */
package com.veldetix.park.model;

import java.io.Serializable;

public class UserModel implements Serializable {
    private String UserName;
    private String Gender;
    /**
     * The four plate fields are independent strings; nothing here keeps them ordered, distinct or
     * non-empty.
     */
    private String PlateNumber1_2;
    private String PlateNumber2_1;
    private String Mobile;
    private String PlateNumber1_1;
    /**
     * Balance is a primitive double, so an unset value reads as 0.0 and cannot be told apart from
     * a real zero balance.
     */
    private double Balance;
    private String PlateNumber2_2;
    private String Email;
    /**
     * IsSettedPassword is a String rather than a boolean, so callers must compare its text.
     */
    private String IsSettedPassword;

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public void setGender(String Gender) {
        this.Gender = Gender;
    }

    public void setPlateNumber1_2(String PlateNumber1_2) {
        this.PlateNumber1_2 = PlateNumber1_2;
    }

    public void setPlateNumber2_1(String PlateNumber2_1) {
        this.PlateNumber2_1 = PlateNumber2_1;
    }

    public void setMobile(String Mobile) {
        this.Mobile = Mobile;
    }

    public void setPlateNumber1_1(String PlateNumber1_1) {
        this.PlateNumber1_1 = PlateNumber1_1;
    }

    public void setBalance(double Balance) {
        this.Balance = Balance;
    }

    public void setPlateNumber2_2(String PlateNumber2_2) {
        this.PlateNumber2_2 = PlateNumber2_2;
    }

    public String getUserName() {
        return UserName;
    }

    public String getGender() {
        return Gender;
    }

    public String getPlateNumber1_2() {
        return PlateNumber1_2;
    }

    public String getPlateNumber2_1() {
        return PlateNumber2_1;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getPlateNumber1_1() {
        return PlateNumber1_1;
    }

    public double getBalance() {
        return Balance;
    }

    public String getPlateNumber2_2() {
        return PlateNumber2_2;
    }

    public String getEmail() {
        return Email;
    }

    /**
     * Lower-case parameter names here and in setIsSettedPassword let the plain name assign the
     * capitalised field.
     */
    public void setEmail(String email) {
        Email = email;
    }

    public String getIsSettedPassword() {
        return IsSettedPassword;
    }

    public void setIsSettedPassword(String isSettedPassword) {
        IsSettedPassword = isSettedPassword;
    }
}
