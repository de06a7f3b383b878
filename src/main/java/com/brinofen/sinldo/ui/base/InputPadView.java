/*
 * Builds a dial pad in code: a digit field with a delete button on top and four rows of three keys
 * below. Each key inserts its character at the cursor and, while a ToneGenerator exists, plays the
 * matching tone. The text watcher then passes the new number to the search listener, so typing,
 * deleting and clearing all trigger a search. The tone generator exists only from onResume to
 * onPause, and doSwitchDialPad animates showing and hiding the pad.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.utils.LogUtil;

/**
 * 拨号盘：号码输入框、删除键和12个按键。号码每次变化都通过 {@link OnDialPadViewSearchListener#onSearch}
 * 报告，用于按号码检索联系人。按键时播放双音多频提示音（在 {@link #onResume()} 与 {@link #onPause()} 之间）。
 */
public class InputPadView extends LinearLayout implements View.OnClickListener {

	/**
	 * Key characters in on-screen order; index i pairs with TONES[i], so index 9 is '*' with
	 * TONE_DTMF_S.
	 */
	private static final String KEYS = "123456789*0#";
	private static final int[] TONES = { ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3,
			ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7,
			ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_0,
			ToneGenerator.TONE_DTMF_P };

	private final EditText mDigits;
	private OnDialPadViewSearchListener mSearchListener;
	private ToneGenerator mToneGenerator;

	public InputPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(0xFFF5F5F5);
		LinearLayout digitsRow = new LinearLayout(context);
		mDigits = new EditText(context);
		mDigits.setSingleLine();
		mDigits.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		// 号码只能通过按键输入，不弹出软键盘
		mDigits.setShowSoftInputOnFocus(false);
		mDigits.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mSearchListener != null) {
					mSearchListener.onSearch(s.toString());
				}
			}
		});
		digitsRow.addView(mDigits, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		ImageButton delete = new ImageButton(context);
		delete.setImageResource(android.R.drawable.ic_input_delete);
		delete.setContentDescription(context.getString(R.string.widgets_dial_delete));
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable text = mDigits.getText();
				// Always removes the last character, whatever the cursor position; an empty field
				// is left alone.
				if (text.length() > 0) {
					text.delete(text.length() - 1, text.length());
				}
			}
		});
		delete.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				clearDigitsEdit();
				// Returning true consumes the long press, so a normal click does not also fire.
				return true;
			}
		});
		digitsRow.addView(delete, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(digitsRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		for (int row = 0; row < 4; row++) {
			LinearLayout keys = new LinearLayout(context);
			for (int col = 0; col < 3; col++) {
				// Runs from 0 to 11 row by row; row 2, column 1 gives 7, which is key '8'.
				int index = row * 3 + col;
				Button key = new Button(context);
				key.setText(String.valueOf(KEYS.charAt(index)));
				key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				// onClick reads this index tag to find the key's character and tone.
				key.setTag(index);
				key.setOnClickListener(this);
				keys.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
			}
			addView(keys, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		if (mToneGenerator != null) {
			// Plays for 150ms; skipped when the generator was never created or has been released.
			mToneGenerator.startTone(TONES[index], 150);
		}
		// A negative selection end means there is no cursor, so the digit is appended; otherwise
		// it goes in at the cursor.
		mDigits.getText().insert(mDigits.getSelectionEnd() < 0 ? mDigits.length() : mDigits.getSelectionEnd(),
				String.valueOf(KEYS.charAt(index)));
	}

	public void setOnDialPadViewSearchListener(OnDialPadViewSearchListener l) {
		mSearchListener = l;
	}

	/** @return 号码输入框 */
	public EditText getEditText() {
		return mDigits;
	}

	/** @return 是否已输入号码 */
	public boolean isDigitsEdit() {
		return mDigits.length() > 0;
	}

	/** 清空号码（会以空关键字通知检索监听） */
	public void clearDigitsEdit() {
		mDigits.getText().clear();
	}

	/**
	 * 设置输入框的显示模式：0 编辑中（显示光标），1 空闲（隐藏光标）。
	 */
	public void setMode(int mode) {
		// Any mode other than 0 hides the cursor.
		mDigits.setCursorVisible(mode == 0);
	}

	/** 以动画显示（VISIBLE）或收起（GONE）拨号盘 */
	public void doSwitchDialPad(int visibility) {
		// Returns early so the animation is not replayed when the pad already has that visibility.
		if (getVisibility() == visibility) {
			return;
		}
		setVisibility(visibility);
		startAnimation(AnimationUtils.loadAnimation(getContext(),
				visibility == View.VISIBLE ? R.anim.push_up_in : R.anim.push_down_out));
	}

	/** 切换拨号盘的显示与收起 */
	public void switchDialPadVisibility() {
		doSwitchDialPad(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/** 界面回到前台：准备按键提示音 */
	public void onResume() {
		if (mToneGenerator == null) {
			try {
				// Volume 80 on ToneGenerator's 0 to 100 scale.
				mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
			} catch (RuntimeException e) {
				// 音频设备不可用时不播放提示音
				LogUtil.w("InputPadView: no dtmf tone, " + e.getMessage());
			}
		}
	}

	/** 界面进入后台：释放提示音 */
	public void onPause() {
		if (mToneGenerator != null) {
			mToneGenerator.release();
			// Setting it to null lets the next onResume create a new generator and keeps onClick
			// from using a released one.
			mToneGenerator = null;
		}
	}

	public interface OnDialPadViewSearchListener {
		/**
		 * @param keyword 当前输入的号码
		 */
		void onSearch(CharSequence keyword);
	}
}
