/*
 * Lists bank card entries as rows that all show the same not-bound text. The row count follows the
 * list, but no field of BankCardModel is read.
 */
package com.veldetix.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldetix.park.R;
import com.veldetix.park.model.BankCardModel;

import java.util.ArrayList;

/**
 * 银行卡列表。银行卡暂未开放，每一项只显示未绑定提示
 */
public class BankCardAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<BankCardModel> mList;

    public BankCardAdapter(Context context, ArrayList<BankCardModel> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row only when no recycled view is passed in, and stores its holder in the
        // view's tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bank_card, parent, false);
            holder = new ViewHolder();
            holder.tv_bank_card = (TextView) convertView.findViewById(R.id.tv_bank_card);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every call, recycled row or not, so each row shows the same text whatever item
        // sits at that position.
        holder.tv_bank_card.setText("暂未绑定银行卡");
        return convertView;
    }

    static class ViewHolder {
        TextView tv_bank_card;
    }
}
