/*
 * Feeds a ViewPager that scrolls endlessly through ad images. With at least one ad the page count
 * is Integer.MAX_VALUE, and each page maps to an ad by its position modulo the list size. Each
 * page is a new ImageView filled by ImageLoader, and a click reports that ad's index to the
 * optional listener.
 */
package com.veldetix.park.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldetix.park.model.AdInfoModel;

import java.util.ArrayList;

/**
 * 首页广告的无限循环翻页：第 position 页显示第 position % size 条广告
 */
public class AdPageAdapter extends PagerAdapter {
    private ArrayList<AdInfoModel> mList;
    private Context mContext;
    private OnCustomListener mListener;

    public AdPageAdapter(ArrayList<AdInfoModel> list, Context context) {
        mList = list;
        mContext = context;
    }

    public void setOnCustomListener(OnCustomListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        // An empty list gives zero pages, which also keeps instantiateItem from taking a modulo by
        // zero.
        return mList.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 ads, position 7 gives 7 % 3 = 1, the second ad. The listener receives
        // this index, not the page position.
        final int order = position % mList.size();
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoader.getInstance().displayImage(mList.get(order).getImgUrl(), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCustomerListener(v, order);
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
