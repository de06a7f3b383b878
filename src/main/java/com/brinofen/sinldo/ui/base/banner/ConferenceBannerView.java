/*
 * Builds a banner row in code: a 32 dp icon followed by a text that takes the remaining width.
 * Callers set the text and a click listener on the whole row.
 */
package com.brinofen.sinldo.ui.base.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.sinldo.R;

/**
 * 会话列表顶部的“会议/对讲进行中”横幅，点击进入正在进行的会议。
 */
public class ConferenceBannerView extends LinearLayout {

	private final TextView mText;

	public ConferenceBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(R.drawable.talk_room_banner_bg_on);
		// 8 dp converted to pixels; it is used for the padding and also as the unit for the icon
		// size (4 × 8 dp = 32 dp).
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		setPadding(padding, padding, padding, padding);
		ImageView icon = new ImageView(context);
		icon.setImageResource(R.drawable.default_conference);
		addView(icon, new LayoutParams(padding * 4, padding * 4));
		mText = new TextView(context);
		mText.setPadding(padding, 0, 0, 0);
		// Width 0 with weight 1 lets the text fill whatever space the icon leaves.
		addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
	}

	public void setBannerViewText(String text) {
		mText.setText(text);
	}

	public void setOnBannerViewClickListener(OnClickListener l) {
		setOnClickListener(l);
	}
}
