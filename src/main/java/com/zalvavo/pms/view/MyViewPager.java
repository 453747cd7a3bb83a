/*
 * A ViewPager whose swipe paging stays off until setScollable(true) is called.
 */
package com.zalvavo.pms.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
	/**
	 * While false, both touch methods return false: the pager neither intercepts its children's
	 * touches nor consumes them, so swiping does not turn pages; setCurrentItem still does.
	 */
	private boolean isScollable = false;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setScollable(boolean scollable) {
		isScollable = scollable;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		if(isScollable){
			return super.onInterceptTouchEvent(arg0);
		}else{
			return false;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		if(isScollable){
			return super.onTouchEvent(arg0);
		}else{
			return false;
		}
	}
}
