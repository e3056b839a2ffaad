/*
 * Shows a horizontal, centered row of indicator images, one per item, where exactly one can be
 * marked as current. setCountNum builds the row and setSelectOrder restyles it, so setCountNum
 * must run first.
 */
package com.veldetix.park.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldetix.park.R;

public class ImageCountView extends LinearLayout {

    /**
     * Holds the images added by the latest setCountNum, so the next call removes exactly these and
     * setSelectOrder can restyle them.
     */
    private ImageView[] images;

    public ImageCountView(Context context) {
        this(context, null);
    }

    public ImageCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
    }

    /**
     * 设置数量
     */
    public void setCountNum(int num){
        // Removes only the images this view created earlier; any other children stay.
        if(images!=null){
            for (int i = 0; i < images.length; i++) {
                removeView(images[i]);
            }
        }

        if(num==0) return;
        images = new ImageView[num];

        // For example, setCountNum(3) adds three default images, each with 8 px left and right
        // padding.
        for (int i = 0; i < images.length; i++) {
            images[i] = new ImageView(getContext());
            images[i].setImageResource(R.drawable.ic_imagecount_default);
            images[i].setPadding(8,0,8,0);
            addView(images[i]);
        }
    }

    /**
     * 设置当前显示
     * @param order 从0开始
     */
    public void setSelectOrder(int order){
        // Order 1 of 3 marks the second image selected and resets the others. An order at or past
        // the end changes nothing, while a negative order selects none.
        if(order<images.length){
            int i = 0;
            for(ImageView image:images){
                if(i==order){
                    image.setImageResource(R.drawable.ic_imagecount_select);
                }else{
                    image.setImageResource(R.drawable.ic_imagecount_default);
                }
                i++;
            }
        }
    }
}
