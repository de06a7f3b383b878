/*
 * Tab strip built entirely in code: a row of three equally wide tabs with centred labels, a thin
 * indicator bar beneath it, and an unread badge in the second tab. A click reports the tab index
 * to the listener; doChangeTabViewDisplay recolours the labels and places the bar, and
 * doTranslateImageMatrix moves the bar by a fractional page while scrolling. The selected index is
 * kept so the bar can be placed again after a resize.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.sinldo.R;

/**
 * 主界面顶部的三个Tab（拨号、消息、通讯录）：下方的指示条跟随页面滑动，第二个Tab显示未读数。
 */
public class CCPLauncherUITabView extends LinearLayout {

	private static final int[] TAB_TEXTS = { R.string.widgets_tab_dial, R.string.widgets_tab_conversation,
			R.string.widgets_tab_contact };

	/**
	 * The array length follows TAB_TEXTS, and every per-tab loop and the indicator width depend on
	 * it.
	 */
	private final TextView[] mTabs = new TextView[TAB_TEXTS.length];
	private final TextView mUnread;
	private final View mIndicator;
	private OnUITabViewClickListener mListener;
	private int mSelected;

	public CCPLauncherUITabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int tabHeight = dip(48);
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < TAB_TEXTS.length; i++) {
			// Copied into a final local so each click listener reports its own tab's index.
			final int index = i;
			FrameLayout tab = new FrameLayout(context);
			mTabs[i] = new TextView(context);
			mTabs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.addView(mTabs[i], new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onTabClick(index);
					}
				}
			});
			row.addView(tab, new LayoutParams(0, tabHeight, 1f));
		}
		mUnread = new TextView(context);
		mUnread.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		mUnread.setTextColor(0xFFFFFFFF);
		mUnread.setGravity(Gravity.CENTER);
		mUnread.setMinWidth(dip(18));
		mUnread.setBackgroundResource(R.drawable.new_tips_bg);
		mUnread.setVisibility(View.GONE);
		// The badge sits top right in the second tab's frame, so it can only be added after the
		// row loop has created that frame.
		FrameLayout.LayoutParams unreadParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		unreadParams.setMargins(0, dip(4), dip(12), 0);
		((FrameLayout) mTabs[1].getParent()).addView(mUnread, unreadParams);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, tabHeight));
		mIndicator = new View(context);
		mIndicator.setBackgroundColor(getResources().getColor(R.color.widgets_tab_selected));
		// The width starts at 0; onSizeChanged later sets it to one tab's width.
		addView(mIndicator, new LayoutParams(0, dip(3)));
		resetTabViewDesc();
		doChangeTabViewDisplay(0);
	}

	private int dip(int value) {
		// Converts dp to pixels and truncates: 48 dp at density 2.0 gives 96 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 指示条宽度为一个Tab的宽度；在布局过程中改尺寸需推迟到下一帧
		post(new Runnable() {
			@Override
			public void run() {
				// Integer division: a width of 1080 gives a 360 px bar, and 1081 also gives 360.
				mIndicator.getLayoutParams().width = getWidth() / mTabs.length;
				mIndicator.requestLayout();
				doTranslateImageMatrix(mSelected, 0);
			}
		});
	}

	public void setOnUITabViewClickListener(OnUITabViewClickListener l) {
		mListener = l;
	}

	/** 重新设置各Tab的文字与描述 */
	public void resetTabViewDesc() {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setText(TAB_TEXTS[i]);
			((View) mTabs[i].getParent()).setContentDescription(mTabs[i].getText());
		}
	}

	/** 选中第index个Tab：改变文字颜色并把指示条移到它下方 */
	public void doChangeTabViewDisplay(int index) {
		mSelected = index;
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setTextColor(getResources().getColor(i == index ? R.color.widgets_tab_selected : R.color.widgets_tab_normal));
		}
		doTranslateImageMatrix(index, 0);
	}

	/** 页面滑动时移动指示条：position为左侧页面，offset为滑过的比例(0-1) */
	public void doTranslateImageMatrix(int position, float offset) {
		// Offset in pixels: width 1080 and three tabs give 360 per tab, so position 1 with offset
		// 0.5 moves the bar to 540.
		mIndicator.setTranslationX((position + offset) * getWidth() / mTabs.length);
	}

	/** 更新第二个Tab（消息）的未读数，0表示不显示 */
	public void updateSecondTabUnread(int count) {
		if (count <= 0) {
			mUnread.setVisibility(View.GONE);
		} else {
			// Counts above 99 show as "99+", so 150 displays "99+" and 7 displays "7".
			mUnread.setText(count > 99 ? "99+" : String.valueOf(count));
			mUnread.setVisibility(View.VISIBLE);
		}
	}

	public interface OnUITabViewClickListener {
		void onTabClick(int tabIndex);
	}
}
