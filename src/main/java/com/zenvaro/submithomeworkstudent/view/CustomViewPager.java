package com.zenvaro.submithomeworkstudent.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势滑动的ViewPager：setTouchIntercept(false)后既不拦截也不处理触摸，只能通过setCurrentItem翻页。
 */
public class CustomViewPager extends ViewPager {

	private boolean touchIntercept = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchIntercept(boolean touchIntercept) {
		this.touchIntercept = touchIntercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return touchIntercept && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return touchIntercept && super.onTouchEvent(ev);
	}
}
