/*
 * Reuses OrderListAdapter for paid orders and changes only the fee label to 实付, after the parent
 * constructor has run.
 */
package com.veldetix.park.adapter;

import android.content.Context;

import com.veldetix.park.model.OrderModel;

import java.util.ArrayList;

/**
 * 历史缴费订单列表：与待缴费列表相同，金额显示为实付
 */
public class HistoryOrderListAdapter extends OrderListAdapter {

    public HistoryOrderListAdapter(Context context, ArrayList<OrderModel> list) {
        super(context, list);
        feeLabel = "实付";
    }
}
