/*
 * Lets a list be dragged down at its top or up at its bottom, with a spinner bar kept above the
 * list by translation. The drag direction is chosen once per gesture, after the finger passes the
 * touch slop and the matching listener confirms the list is at that edge. Every child except the
 * bar then moves by half the finger distance. Releasing a downward drag far enough calls the
 * refresh listener and schedules mHideRunnable to collapse the view; any other release snaps
 * straight back.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 聊天记录列表的下拉容器（布局中唯一的子控件是列表）。列表在顶部时下拉，拉过顶部加载条的高度后松手
 * 即回调 {@link OnRefreshListener#OnRefreshing()} 加载更早的消息；列表在底部时可上推（只有回弹效果）。
 */
public class CCPPullDownView2 extends FrameLayout {

	/** 加载条显示多久后收起（毫秒） */
	private static final long HIDE_DELAY = 300;

	private final FrameLayout mTopView;
	private final int mTouchSlop;
	private OnRefreshListener mOnRefreshListener;
	private OnViewTopPullListener mOnViewPullListener;
	private OnViewBottomPushListener mOnViewPushListener;
	private boolean mPullEnabled = true;
	private boolean mPushEnabled;
	private boolean mPullViewVisibed = true;
	/** 1 下拉中，-1 上推中，0 未拖动 */
	private int mDragging;
	private float mDownY;
	private int mOffset;

	/**
	 * Posted by refresh and cancelled when a new drag starts, so a pending collapse cannot yank
	 * the list mid-gesture.
	 */
	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			setOffset(0);
		}
	};

	public CCPPullDownView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTopView = new FrameLayout(context);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		mTopView.addView(new ProgressBar(context, null, 0, android.R.style.Widget_ProgressBar_Small),
				new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		addView(mTopView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		// Before the first layout the bar's height is 0, so INVISIBLE, not translation, keeps it
		// out of sight.
		setOffset(0);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mOnRefreshListener = l;
	}

	public void setOnViewPullListener(OnViewTopPullListener l) {
		mOnViewPullListener = l;
	}

	public void setOnViewPushListener(OnViewBottomPushListener l) {
		mOnViewPushListener = l;
	}

	public void setPullEnabled(boolean enabled) {
		mPullEnabled = enabled;
	}

	public void setPushEnabled(boolean enabled) {
		mPushEnabled = enabled;
	}

	/** 设置下拉时是否显示顶部的加载条 */
	public void setPullViewVisibed(boolean visibed) {
		mPullViewVisibed = visibed;
		setOffset(mOffset);
	}

	/** @return 顶部加载条的高度，不显示加载条时为0 */
	public int getTopViewHeight() {
		return mPullViewVisibed ? mTopView.getHeight() : 0;
	}

	/** 不经拖动直接显示加载条并加载（可下拉时） */
	public void doTopPullScroll() {
		// Ignored during a drag so the set offset does not fight the finger.
		if (mPullEnabled && mDragging == 0) {
			setOffset(getTopViewHeight());
			refresh();
		}
	}

	private void refresh() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.OnRefreshing();
		}
		removeCallbacks(mHideRunnable);
		// Removing first keeps one collapse pending, so a second refresh restarts the 300ms delay.
		postDelayed(mHideRunnable, HIDE_DELAY);
	}

	private void setOffset(int offset) {
		mOffset = offset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mTopView) {
				child.setTranslationY(offset);
			}
		}
		// Puts the bar's bottom edge at the offset line: a 144px bar at offset 60 sits at -84,
		// showing its lower 60px.
		mTopView.setTranslationY(offset - mTopView.getHeight());
		mTopView.setVisibility(offset > 0 && mPullViewVisibed ? View.VISIBLE : View.INVISIBLE);
	}

	private boolean checkDrag(float y) {
		if (mDragging == 0) {
			float dy = y - mDownY;
			// A pull needs a listener that returns true; with no listener set, a downward drag
			// never starts.
			if (dy > mTouchSlop && mPullEnabled && mOnViewPullListener != null && mOnViewPullListener.OnViewPullToTop()) {
				mDragging = 1;
			} else if (dy < -mTouchSlop && mPushEnabled && mOnViewPushListener != null
					&& mOnViewPushListener.OnViewPushToBottom()) {
				mDragging = -1;
			}
			if (mDragging != 0) {
				// Restarting from the current point drops the slop distance, so the offset begins
				// at zero instead of jumping.
				mDownY = y;
				removeCallbacks(mHideRunnable);
			}
		}
		return mDragging != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mDragging = 0;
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
				// 拉动距离减半；下拉只能向下，上推只能向上
				int d = (int) ((ev.getY() - mDownY) / 2);
				// After a drag starts at y=100, a finger at y=260 gives an offset of 80; moving
				// back above 100 clamps a pull to 0.
				setOffset(mDragging > 0 ? Math.max(0, d) : Math.min(0, d));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Compares against the bar's laid-out height even when the bar is hidden; the offset
			// then snaps to 0 while refresh still runs.
			if (mDragging > 0 && mOffset >= mTopView.getHeight()) {
				setOffset(getTopViewHeight());
				refresh();
			} else {
				setOffset(0);
			}
			mDragging = 0;
			return true;
		default:
			return mDragging != 0;
		}
	}

	public interface OnRefreshListener {
		void OnRefreshing();
	}

	public interface OnViewTopPullListener {
		/** @return 列表是否已在顶部，可以下拉 */
		boolean OnViewPullToTop();
	}

	public interface OnViewBottomPushListener {
		/** @return 列表是否已在底部，可以上推 */
		boolean OnViewPushToBottom();
	}
}
