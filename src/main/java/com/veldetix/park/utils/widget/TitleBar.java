/*
 * Wraps the title-bar views of an activity's current layout, looking each one up by id. The
 * constructor sets the title, and each setter then fills in the left or right side with an icon or
 * text plus a click listener. The activity's content view must already contain these ids before
 * construction or before a setter is called.
 */
package com.veldetix.park.utils.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetix.park.R;

public class TitleBar {
	Activity act;
	LinearLayout ll_left,ll_right;
	ImageView iv_left ,iv_right;
	TextView tv_left,tv_title,tv_right	;
	String title;
	/**
	 * The given text is shown at once; the stored copy is not read again in this class.
	 */
	public TitleBar(Activity act, String title) {
		this.act = act;
		this.title = title;
		
		tv_title = ((TextView) act.findViewById(R.id.tv_title));
		tv_title.setText(title);
	}
	
	/**
	 * The listener goes on the surrounding ll_left container rather than the icon, so the whole
	 * left area responds to taps.
	 */
	public void setIv_left(int res , View.OnClickListener listener){
		ll_left = ((LinearLayout) act.findViewById(R.id.ll_left));
		iv_left = (ImageView)  act.findViewById(R.id.iv_left);
		iv_left.setImageResource(res);
		ll_left.setOnClickListener(listener);
	}
	/**
	 * Hides the left icon so only the text shows, and puts the listener on the text itself.
	 */
	public void setTv_left(String text,View.OnClickListener listener){
		iv_left = (ImageView) act.findViewById(R.id.iv_left);
		iv_left.setVisibility(View.GONE);
		tv_left= (TextView) act.findViewById(R.id.tv_left);
		tv_left.setText(text);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setOnClickListener(listener);
	}
	/**
	 * 设置右边文字
	 * @param text 文字
	 * @param listener 事件
	 */
	public void setTv_right(String text,View.OnClickListener listener){
		tv_right= (TextView) act.findViewById(R.id.tv_right);
		tv_right.setText(text);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(listener);
	}
	/**
	 * 设置右边icon
	 */
	public void setIv_right(int res,View.OnClickListener listener) {
		// As on the left, the click area is the ll_right container around the icon.
		ll_right = ((LinearLayout) act.findViewById(R.id.ll_right));
		iv_right = (ImageView)  act.findViewById(R.id.iv_right);
		iv_right.setImageResource(res);
		ll_right.setOnClickListener(listener);
	}


}
