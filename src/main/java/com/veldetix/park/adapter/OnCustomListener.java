/*
 * Callback for a click on an item, passing the clicked view and an int named order.
 */
package com.veldetix.park.adapter;

import android.view.View;

/**
 * 列表或翻页中某一项被点击
 */
public interface OnCustomListener {
    void onCustomerListener(View view, int order);
}
