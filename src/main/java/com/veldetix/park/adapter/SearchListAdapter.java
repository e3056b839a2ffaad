/*
 * Turns a list of PoiItem search results into item_search rows that show each item's title,
 * reusing inflated rows through a ViewHolder stored in the view tag.
 */
package com.veldetix.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.veldetix.park.R;

import java.util.ArrayList;

/**
 * 地点搜索结果列表，每一项显示地点名称
 */
public class SearchListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, and read again on every getCount and getView call.
     */
    private ArrayList<PoiItem> mList;

    public SearchListAdapter(Context context, ArrayList<PoiItem> list) {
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
        if (convertView == null) {
            // Inflated with parent and false so the row gets its layout params but is attached by
            // the list, not here.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search, parent, false);
            holder = new ViewHolder();
            holder.tv_search_title = (TextView) convertView.findViewById(R.id.tv_search_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The title is read fresh for each position, so a recycled row never keeps an old title.
        holder.tv_search_title.setText(mList.get(position).getTitle());
        return convertView;
    }

    /**
     * Holds the single title view so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        TextView tv_search_title;
    }
}
