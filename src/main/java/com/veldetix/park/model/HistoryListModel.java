/*
 * Serializable pairing of a mobile number with its list of search entries, using plain getters and
 * setters.
 */
package com.veldetix.park.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个账号（手机号）的搜索记录，最近使用的在最后
 */
public class HistoryListModel implements Serializable {
    private String mobile;
    private ArrayList<HistoryModel> mList_history;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Returns the stored list itself, so edits made through it change this model.
     */
    public ArrayList<HistoryModel> getmList_history() {
        return mList_history;
    }

    public void setmList_history(ArrayList<HistoryModel> mList_history) {
        this.mList_history = mList_history;
    }
}
