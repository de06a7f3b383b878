/*
 * Letter index bar that, besides its base class's letter listener, forwards each touched letter
 * together with its MotionEvent to an extra listener.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 通讯录右侧的字母索引条；除了只报告字母的监听，还可设置同时收到触摸事件的监听。
 */
public class AlphabetScrollBar extends VerticalScrollBar {

	private OnLettersTouchListener mOnLettersTouchListener;

	public AlphabetScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLettersTouchListener(OnLettersTouchListener l) {
		mOnLettersTouchListener = l;
	}

	@Override
	public void releaseLetterTouchListener() {
		super.releaseLetterTouchListener();
		mOnLettersTouchListener = null;
	}

	@Override
	protected void onLetterTouched(MotionEvent event, String letter) {
		// Base handling runs first; the extra listener gets the same event and letter afterwards,
		// and only if one is set.
		super.onLetterTouched(event, letter);
		if (mOnLettersTouchListener != null) {
			mOnLettersTouchListener.onLetterTouched(event, letter);
		}
	}

	public interface OnLettersTouchListener {
		void onLetterTouched(MotionEvent event, String letter);
	}
}
