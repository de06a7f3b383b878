/*
 * A TextView that, once a preview listener is set, routes touches through a GestureDetector and
 * calls the listener on a double tap; without a listener it behaves like a plain TextView.
 */
package com.brinofen.sinldo.ui.base.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 聊天气泡中显示消息内容的文本控件；可设置双击时的预览监听。
 */
public class CCPTextView extends TextView {

	private OnClickListener mPreviewListener;
	private final GestureDetector mGestureDetector;

	public CCPTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A double tap is consumed only when a listener is set; returning false lets the event
		// fall through to TextView.
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mPreviewListener == null) {
					return false;
				}
				mPreviewListener.onClick(CCPTextView.this);
				return true;
			}
		});
	}

	/** 显示消息文字（表情以其文字形式显示） */
	public void setEmojiText(CharSequence text) {
		setText(text);
	}

	/** 双击文字时回调 l.onClick(this)，用于打开文字预览 */
	public void setPreviewListener(OnClickListener l) {
		mPreviewListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPreviewListener == null) {
			return super.onTouchEvent(event);
		}
		// 有预览监听时接收整个手势，双击检测需要前一次的抬起事件
		if (!mGestureDetector.onTouchEvent(event)) {
			// Events the detector does not consume still reach TextView's own touch handling.
			super.onTouchEvent(event);
		}
		return true;
	}
}
