/*
 * Turns a list of OrderModel into item_order rows, and reuses each row's five TextViews through a
 * ViewHolder kept as the view's tag. getView fills the park name, the plate and the entry and exit
 * times, showing null as empty. It shows the actual fee when one is set and otherwise the fee,
 * with two decimals after feeLabel. feeLabel is protected, so a subclass can change the label
 * word.
 */
package com.veldetix.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldetix.park.R;
import com.veldetix.park.model.OrderModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 待缴费订单列表：停车场、车牌、进出时间和金额（有实收金额时显示实收金额）
 */
public class OrderListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show after
     * notifyDataSetChanged.
     */
    private ArrayList<OrderModel> mList;
    /** 金额前的说明，历史订单为“实付” */
    protected String feeLabel = "应付";

    public OrderListAdapter(Context context, ArrayList<OrderModel> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with false gives the row its layout params without attaching it,
            // because the adapter view adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order, parent, false);
            holder = new ViewHolder();
            holder.tv_parking_name = (TextView) convertView.findViewById(R.id.tv_parking_name);
            holder.tv_plate_number = (TextView) convertView.findViewById(R.id.tv_plate_number);
            holder.tv_come_time = (TextView) convertView.findViewById(R.id.tv_come_time);
            holder.tv_go_time = (TextView) convertView.findViewById(R.id.tv_go_time);
            holder.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderModel order = mList.get(position);
        holder.tv_parking_name.setText(text(order.getParkingName()));
        holder.tv_plate_number.setText(text(order.getPlateNumber()));
        holder.tv_come_time.setText("入场时间：" + text(order.getComeDateTime()));
        holder.tv_go_time.setText("离场时间：" + text(order.getGoDateTime()));
        // The actual fee wins when present: actual 8.0 and fee 10.0 shows 8.00. If both are null
        // the text is set to empty, which also clears a value left in a recycled row.
        Double fee = order.getActualFee() != null ? order.getActualFee() : order.getFee();
        // Locale.CHINA fixes the decimal point, so 12.5 with the label 应付 becomes "应付：12.50元".
        holder.tv_fee.setText(fee == null ? "" : String.format(Locale.CHINA, "%s：%.2f元", feeLabel, fee));
        return convertView;
    }

    /**
     * Needed mostly for the time lines, where joining null onto the label would print "null".
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * Caches one row's TextViews, so findViewById runs only when a row is inflated.
     */
    static class ViewHolder {
        TextView tv_parking_name;
        TextView tv_plate_number;
        TextView tv_come_time;
        TextView tv_go_time;
        TextView tv_fee;
    }
}
