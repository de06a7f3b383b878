/*
 * ViewPager whose finger paging can be switched off; page changes made from code still work.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手指滑动切换页面的ViewPager，关闭后只能通过代码切换页面。
 */
public class CCPCustomViewPager extends ViewPager {

	private boolean mSlideEnabled = true;

	public CCPCustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlideEnabled(boolean enabled) {
		mSlideEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, the short-circuit skips ViewPager entirely and returns false, so the
		// touch is left to the children or the parents.
		return mSlideEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mSlideEnabled && super.onTouchEvent(ev);
	}
}
