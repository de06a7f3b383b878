/*
 * Draws 28 index labels (an up arrow, A to Z, then "#") in rows of equal height, and turns touches
 * into letter callbacks. onTouchEvent maps the finger's y position to a row and tints the
 * background while the finger is down. It calls onLetterTouched only when the row changes, using
 * mLastLetter, which is cleared on release so the next press reports again. Subclasses can
 * override onLetterTouched to react differently.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直的字母索引条：自上而下画出“↑”、A-Z和“#”，手指按下或滑过时报告所在的字母。
 */
public class VerticalScrollBar extends View {

	private static final String[] LETTERS = { "↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnLettersTouchListener mOnLettersTouchListener;
	private String mLastLetter;

	public VerticalScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnLettersTouchListener(OnLettersTouchListener l) {
		mOnLettersTouchListener = l;
	}

	/** 解除字母触摸监听 */
	public void releaseLetterTouchListener() {
		mOnLettersTouchListener = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each row is height/28 tall; e.g. a 560 px view gives 20 px rows, a text size of min(16,
		// 0.8 × width), and a baseline for row i at 20 × (i + 1) − 4.
		float cell = (float) getHeight() / LETTERS.length;
		mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			setBackgroundColor(0x33000000);
			// Row = y × 28 / height; in a 560 px view a touch at y = 105 gives row 5, the letter
			// E. Math.max guards against a height of 0, and the clamp below puts a finger above or
			// below the view on the first or last row.
			int index = (int) (event.getY() * LETTERS.length / Math.max(1, getHeight()));
			String letter = LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))];
			// 滑动时同一字母只报告一次
			if (!letter.equals(mLastLetter)) {
				mLastLetter = letter;
				onLetterTouched(event, letter);
			}
		} else {
			setBackgroundColor(Color.TRANSPARENT);
			mLastLetter = null;
		}
		// Returning true for every event keeps MOVE and UP events arriving after DOWN.
		return true;
	}

	/**
	 * 手指落在某个字母上时调用。
	 */
	protected void onLetterTouched(MotionEvent event, String letter) {
		if (mOnLettersTouchListener != null) {
			mOnLettersTouchListener.onLetter(letter);
		}
	}

	public interface OnLettersTouchListener {
		void onLetter(String letter);
	}
}
