/*
 * Builds in code a horizontal bar with a scene icon, an optional animated icon and a text that
 * fills the remaining width. Callers set the text with setNavType or setNavContentText and the
 * images by resource id. start and stop toggle a looping fade on the scene icon, and a click
 * anywhere on the bar goes to the OnNavListener, if one is set.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.im.IMessageDetailFactory;

/**
 * 聊天界面顶部的对讲/会议进行中提示条：场景图标、动画图标和提示文字；点击后回调 {@link OnNavListener#onNavClick()}。
 */
public class CCPTalkRoomPopupNav extends LinearLayout {

	private final ImageView mSceneImage;
	private final ImageView mSceneAnimationImage;
	private final TextView mContent;
	private OnNavListener mListener;

	public CCPTalkRoomPopupNav(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		// 8dp, for example 16px at density 2, used for the padding on all sides and for the text's
		// gap after the icons.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		setPadding(padding, padding, padding, padding);
		mSceneImage = new ImageView(context);
		mSceneAnimationImage = new ImageView(context);
		mSceneAnimationImage.setVisibility(View.GONE);
		mContent = new TextView(context);
		mContent.setPadding(padding, 0, 0, 0);
		addView(mSceneImage);
		addView(mSceneAnimationImage);
		// Zero width with weight 1 lets the text take whatever width the two icons leave.
		addView(mContent, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onNavClick();
				}
			}
		});
	}

	public void setOnNavListener(OnNavListener l) {
		mListener = l;
	}

	/**
	 * 设置提示条类型并显示该类型的默认文字：0 对讲，其他为会议。
	 */
	public void setNavType(int type) {
		// Only the talk-room constant picks the talk-room text; any other value shows the
		// conference text.
		mContent.setText(type == IMessageDetailFactory.CONFERENCE_TYPE_TALKROOM ? R.string.talk_room_doing : R.string.conference_doing);
	}

	public void setNavContentText(String text) {
		mContent.setText(text);
	}

	public void setNavLayoutBackgroundResource(int resId) {
		setBackgroundResource(resId);
	}

	public void setTalkSceneImageResource(int resId) {
		mSceneImage.setImageResource(resId);
	}

	/**
	 * @param resId 动画图标，-1 表示不显示
	 */
	public void setTalkSceneAnimationImageResource(int resId) {
		// -1 hides the animated icon instead of being passed to setImageResource.
		if (resId == -1) {
			mSceneAnimationImage.setVisibility(View.GONE);
		} else {
			mSceneAnimationImage.setImageResource(resId);
			mSceneAnimationImage.setVisibility(View.VISIBLE);
		}
	}

	/** 场景图标开始闪烁 */
	public void start() {
		// Fades between full and 30% opacity over 800ms each way, so one blink takes 1.6 seconds
		// and repeats until stop.
		AlphaAnimation blink = new AlphaAnimation(1f, 0.3f);
		blink.setDuration(800);
		blink.setRepeatMode(Animation.REVERSE);
		blink.setRepeatCount(Animation.INFINITE);
		mSceneImage.startAnimation(blink);
	}

	/** 停止闪烁 */
	public void stop() {
		mSceneImage.clearAnimation();
	}

	public interface OnNavListener {
		void onNavClick();
	}
}
