/*
 * Moves a content view and a CCPLoadingLayout header together by one offset, with the header drawn
 * just above the content's top edge. A drag starts only when a refresh listener is set, no refresh
 * is running, and the subclass's isReadyForPull reports the content at its top. While dragging,
 * the label swaps between pull and release text around the header's height. Releasing past that
 * height enters the refreshing state and calls onRefresh; unless the caller controls completion,
 * the refresh then ends at once.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉刷新容器：设置了刷新监听后内容可被下拉，露出顶部的 {@link CCPLoadingLayout}；拉过头部高度后松手即回调
 * {@link OnRefreshListener#onRefresh()}。由调用者控制刷新结束时，头部保持“正在刷新”直到 {@link #onRefreshComplete()}，
 * 否则回调后立即收起。头部的id固定为100。
 */
public abstract class CCPPullToRefreshBase extends FrameLayout {

	/** 头部的固定id，界面可据此找到头部并修改提示文字 */
	private static final int HEADER_ID = 100;

	private final CCPLoadingLayout mHeader;
	private final int mTouchSlop;
	private View mContent;
	private OnRefreshListener mOnRefreshListener;
	private boolean mControlRefreshLoading;
	/**
	 * True from a release past the header until onRefreshComplete; while set, checkDrag refuses to
	 * start a new pull.
	 */
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mDownY;
	private int mOffset;

	public CCPPullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new CCPLoadingLayout(context);
		mHeader.setId(HEADER_ID);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Offset 0 makes the header INVISIBLE, which also covers the time before layout, when its
		// height is still 0.
		setOffset(0);
	}

	/** 内容已滚动到顶部、可以开始下拉时返回true */
	protected abstract boolean isReadyForPull();

	/** 设置（替换）被下拉的内容视图 */
	protected void setContentView(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOffset(0);
	}

	/** @param control 刷新是否由调用者通过 {@link #onRefreshComplete()} 结束 */
	protected void setControlRefreshLoading(boolean control) {
		mControlRefreshLoading = control;
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mOnRefreshListener = l;
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.reset();
		setOffset(0);
	}

	/** @return 刷新是否由调用者控制结束 */
	public boolean isControlRefreshLoading() {
		return mControlRefreshLoading;
	}

	public void setUpdatetime(String time) {
		mHeader.setUpdatetime(time);
	}

	public void hideUpdatetime() {
		mHeader.hideUpdatetime();
	}

	private void setOffset(int offset) {
		mOffset = offset;
		// Null until setContentView is called; until then only the header is translated.
		if (mContent != null) {
			mContent.setTranslationY(offset);
		}
		mHeader.setTranslationY(offset - mHeader.getHeight());
		mHeader.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	private boolean checkDrag(float y) {
		if (!mBeingDragged && mOnRefreshListener != null && !mRefreshing && y - mDownY > mTouchSlop && isReadyForPull()) {
			mBeingDragged = true;
			// Restarting from here drops the slop, so the first offset is 0 rather than half the
			// slop.
			mDownY = y;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mBeingDragged = false;
			return false;
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && checkDrag(ev.getY());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev.getY())) {
				// 拉动距离减半，手感上有阻尼
				setOffset((int) Math.max(0, (ev.getY() - mDownY) / 2));
				// With a 120px header, an offset of 119 shows the pull hint and an offset of 120
				// or more shows the release hint.
				if (mOffset >= mHeader.getHeight()) {
					mHeader.releaseToRefresh();
				} else {
					mHeader.reset();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				if (mOffset >= mHeader.getHeight()) {
					mRefreshing = true;
					mHeader.refreshing();
					// Holds the header fully open at its own height while the listener runs.
					setOffset(mHeader.getHeight());
					// Cannot be null here, because checkDrag only starts a drag when a listener is
					// set.
					mOnRefreshListener.onRefresh();
					if (!mControlRefreshLoading) {
						// The header collapses within the same touch event, so the refreshing text
						// does not stay on screen.
						onRefreshComplete();
					}
				} else {
					setOffset(0);
				}
			}
			return true;
		default:
			return mBeingDragged;
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
