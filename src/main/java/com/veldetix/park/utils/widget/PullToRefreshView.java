/*
 * Vertical LinearLayout that sees every touch in dispatchTouchEvent before its children do. A
 * downward drag from the down point past the pixel threshold, while the first AdapterView child is
 * scrolled to the top, sends that child a cancel and calls the listener. mRefreshing blocks the
 * next refresh until onHeaderRefreshComplete, and mPulled makes the layout swallow the rest of the
 * current gesture.
 */
package com.veldetix.park.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * 包住列表的布局：列表在顶部时向下拉动，调用一次 OnHeaderRefreshListener，
 * 直到 onHeaderRefreshComplete 之后才能再次触发
 */
public class PullToRefreshView extends LinearLayout {
	/** 触发刷新的下拉距离 (dp) */
	private static final int PULL_DISTANCE_DP = 50;

	private OnHeaderRefreshListener mHeaderRefreshListener;
	private final int mPullDistance;
	private float mDownY;
	/** 本次手势已经触发过刷新 */
	private boolean mPulled;
	private boolean mRefreshing;
	private boolean mScrollUpEnabled = true;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Converts dp to pixels: 50 dp at density 2.0 is 100 px.
		mPullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderRefreshListener = listener;
	}

	/**
	 * 刷新结束，之后可以再次下拉刷新
	 */
	public void onHeaderRefreshComplete() {
		mRefreshing = false;
	}

	/**
	 * 关闭上拉加载
	 */
	public void disableScroolUp() {
		mScrollUpEnabled = false;
	}

	/**
	 * 在分发前查看每个触摸事件：列表内部开始滚动后会禁止父布局拦截，所以不用 onInterceptTouchEvent。
	 * 识别为下拉刷新后取消子控件的这次触摸，本次手势余下的事件都由本布局吃掉。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mPulled = false;
				// The down event always reaches the children, but returning true claims the
				// gesture, so the layout keeps receiving the moves.
				super.dispatchTouchEvent(ev);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mPulled) {
					return true;
				}
				// Measured from the down point: with down at y = 200 and a 100 px threshold, it
				// fires once y passes 300, and only if the list is at the top.
				if (!mRefreshing && ev.getY() - mDownY > mPullDistance && isListAtTop()) {
					mPulled = true;
					mRefreshing = true;
					// The children get a cancel so pressed states and their own scrolling stop;
					// the copy is recycled once sent.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					if (mHeaderRefreshListener != null) {
						mHeaderRefreshListener.onHeaderRefresh(this);
					}
					return true;
				}
				break;
			default:
				// An up or cancel that ends a pulled gesture is swallowed too; mPulled resets on
				// the next down.
				if (mPulled) {
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isListAtTop() {
		AdapterView<?> list = null;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				list = (AdapterView<?>) getChildAt(i);
				break;
			}
		}
		// With no AdapterView child, a pull never triggers.
		if (list == null) {
			return false;
		}
		// An empty list counts as being at the top.
		if (list.getChildCount() == 0) {
			return true;
		}
		View first = list.getChildAt(0);
		// At the top only when item 0 is shown and its top is not scrolled above the top padding.
		return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}
}
