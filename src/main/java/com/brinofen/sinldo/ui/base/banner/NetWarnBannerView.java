/*
 * Wraps a warning TextView in a FrameLayout that stays in the list header. updateBannerView picks
 * the text and shows it, and hideWarnBannerView collapses it, so the header row shrinks to zero
 * height without being removed from the list.
 */
package com.brinofen.sinldo.ui.base.banner;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinofen.sinldo.R;

/**
 * 会话列表顶部的网络断开提示。{@link #getView()} 是加到列表头部的外层视图，它一直在列表中，
 * 隐藏时只收起里面的提示文字。
 */
public class NetWarnBannerView {

	/** 网络不可用 */
	private static final int STATE_NET_UNAVAILABLE = 1;

	private final FrameLayout mView;
	private final TextView mWarnText;

	public NetWarnBannerView(Context context) {
		mView = new FrameLayout(context);
		mWarnText = new TextView(context);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		mWarnText.setPadding(padding, padding, padding, padding);
		mWarnText.setBackgroundColor(0xFFFFF3C4);
		// Starts GONE, so the wrapper takes no height until updateBannerView is called.
		mWarnText.setVisibility(View.GONE);
		mView.addView(mWarnText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	public View getView() {
		return mView;
	}

	public void hideWarnBannerView() {
		mWarnText.setVisibility(View.GONE);
	}

	/**
	 * 显示提示：{@link #STATE_NET_UNAVAILABLE} 网络不可用，其他为正在连接。
	 */
	public void updateBannerView(int state) {
		// Only state 1 gives the unavailable text; any other value, including 0, shows the
		// connecting text.
		mWarnText.setText(state == STATE_NET_UNAVAILABLE ? R.string.widgets_net_unavailable : R.string.widgets_net_connecting);
		mWarnText.setVisibility(View.VISIBLE);
	}
}
