/*
 * Inflates the chat footer layout and reports to two listeners: mFooterListener receives text,
 * edit-mode and voice-recording events, and mPanelListener receives app-panel choices. The mode
 * button switches between a text field and a hold-to-talk button. The attach and smiley buttons
 * toggle two panels, at most one of which is open at a time. Voice-button touches drive mCancle
 * and the init/start/stop/cancel calls, while the record popup is driven from outside through
 * showVoiceRecordWindow, displayAmplitude, tooShortPopuWindow and dismissPopuWindow, which share
 * mRecordWindow, mRecordHint and mAmplitude. onPause and onDestory close the popup, and onDestory
 * also drops both listeners.
 */
package com.brinofen.sinldo.ui.base.im;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.ui.CCPAppManager;

/**
 * 聊天界面底部栏：文字输入与发送、按住说话录音、功能面板（图片、拍照、文件、通话、聊天室、对讲）和可选的表情面板。
 * 录音时在聊天区域上方弹出提示窗，显示音量和“上滑取消”的提示。
 */
public class CCPChattingFooter2 extends LinearLayout implements View.OnClickListener {

	/** 文字输入模式 */
	private static final int MODE_TEXT = 1;
	/** 按住说话模式 */
	private static final int MODE_VOICE = 2;
	/** “录音时间太短”提示的显示时长（毫秒） */
	private static final long TOO_SHORT_DELAY = 500;

	private final EditText mEditText;
	private final Button mVoiceButton;
	private final View mModeButton;
	private final View mSmileyButton;
	private final View mAttachButton;
	private final View mSendButton;
	private final View mAppPanel;
	private final ViewGroup mSmileyContainer;
	private OnChattingFooterLinstener mFooterListener;
	private OnChattingPanelClickListener mPanelListener;
	private int mMode = MODE_TEXT;
	/**
	 * True while the finger is above the voice button; it decides on release whether to stop or
	 * cancel, and selects the hint text.
	 */
	private boolean mCancle;

	/**
	 * Created by the first showVoiceRecordWindow call and reused afterwards; mRecordHint and
	 * mAmplitude stay null until then, which is why the other popup methods check for null first.
	 */
	private PopupWindow mRecordWindow;
	private TextView mRecordHint;
	private ProgressBar mAmplitude;

	/**
	 * Posted by tooShortPopuWindow to close the popup after the short-recording message.
	 * showVoiceRecordWindow and dismissPopuWindow remove it so that a pending close cannot dismiss
	 * a newer recording.
	 */
	private final Runnable mDismissRunnable = new Runnable() {
		@Override
		public void run() {
			dismissPopuWindow();
		}
	};

	public CCPChattingFooter2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Inflates into this view; every id looked up below must exist in ccp_chatting_footer2,
		// because the loop calls setOnClickListener directly on each result.
		inflate(context, R.layout.ccp_chatting_footer2, this);
		mEditText = (EditText) findViewById(R.id.chatting_footer_content_et);
		mVoiceButton = (Button) findViewById(R.id.chatting_footer_voice_btn);
		mModeButton = findViewById(R.id.chatting_footer_mode_btn);
		mSmileyButton = findViewById(R.id.chatting_footer_smiley_btn);
		mAttachButton = findViewById(R.id.chatting_footer_attach_btn);
		mSendButton = findViewById(R.id.chatting_footer_send_btn);
		mAppPanel = findViewById(R.id.chatting_footer_app_panel);
		mSmileyContainer = (ViewGroup) findViewById(R.id.chatting_footer_smiley_panel);
		// The footer's four own buttons and the seven panel entries all share onClick, which
		// dispatches on the view id.
		int[] clickable = { R.id.chatting_footer_mode_btn, R.id.chatting_footer_smiley_btn, R.id.chatting_footer_attach_btn,
				R.id.chatting_footer_send_btn, R.id.chatting_footer_panel_image, R.id.chatting_footer_panel_camera,
				R.id.chatting_footer_panel_file, R.id.chatting_footer_panel_video, R.id.chatting_footer_panel_voip,
				R.id.chatting_footer_panel_chatroom, R.id.chatting_footer_panel_talkroom };
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mFooterListener != null) {
					// Reports every edit, including the setText("") after sending.
					mFooterListener.OnUpdateTextOutBoxRequest(s);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text counts as empty: for example, "  " keeps the attach button
				// and hides the send button.
				boolean hasText = s.toString().trim().length() > 0;
				mSendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
				mAttachButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
			}
		});
		mEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts only on ACTION_UP, closing the panels, and returns false so the EditText
				// still handles the touch itself (focus, cursor, keyboard).
				if (event.getAction() == MotionEvent.ACTION_UP) {
					hideBottomPanel();
					if (mFooterListener != null) {
						mFooterListener.OnInEditMode();
					}
				}
				return false;
			}
		});
		mVoiceButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onVoiceButtonTouch(event);
				// Consuming every event keeps MOVE and UP events coming to this button after DOWN.
				return true;
			}
		});
	}

	/**
	 * 按下开始录音；手指移出按键上方则进入取消状态；抬起时结束（或取消）录音。
	 */
	private void onVoiceButtonTouch(MotionEvent event) {
		// Without a footer listener nothing happens, not even the change of button text.
		if (mFooterListener == null) {
			return;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new press starts in the recording state, whatever state the last gesture ended
			// in.
			mCancle = false;
			mVoiceButton.setText(R.string.widgets_voice_release);
			// Init, then start, in that order, on every press.
			mFooterListener.OnVoiceRcdInitReuqest();
			mFooterListener.OnVoiceRcdStartRequest();
			break;
		case MotionEvent.ACTION_MOVE:
			// Y is relative to the button, so any point above its top edge is negative and means
			// cancel. setCancle runs only when the state flips, e.g. once as the finger crosses
			// the edge upward and once again if it comes back down.
			boolean cancel = event.getY() < 0;
			if (cancel != mCancle) {
				setCancle(cancel);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVoiceButton.setText(R.string.widgets_voice_hold);
			// A system ACTION_CANCEL always cancels, even if the finger never left the button.
			if (mCancle || event.getAction() == MotionEvent.ACTION_CANCEL) {
				mFooterListener.OnVoiceRcdCancelRequest();
			} else {
				mFooterListener.OnVoiceRcdStopRequest();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Send passes the untrimmed text and then clears the field; the field is cleared even when
		// no listener is set.
		if (id == R.id.chatting_footer_send_btn) {
			if (mFooterListener != null) {
				mFooterListener.OnSendTextMessageRequest(mEditText.getText().toString());
			}
			mEditText.setText("");
		} else if (id == R.id.chatting_footer_mode_btn) {
			setMode(mMode == MODE_TEXT ? MODE_VOICE : MODE_TEXT);
		} else if (id == R.id.chatting_footer_attach_btn) {
			// Attach and smiley each toggle their own panel and close the other one.
			togglePanel(mAppPanel, mSmileyContainer);
		} else if (id == R.id.chatting_footer_smiley_btn) {
			togglePanel(mSmileyContainer, mAppPanel);
		} else if (mPanelListener != null) {
			hideBottomPanel();
			if (id == R.id.chatting_footer_panel_image) {
				mPanelListener.OnSelectImageReuqest();
			} else if (id == R.id.chatting_footer_panel_camera) {
				mPanelListener.OnTakingPictureRequest();
			} else if (id == R.id.chatting_footer_panel_file) {
				mPanelListener.OnSelectFileRequest();
			} else if (id == R.id.chatting_footer_panel_video) {
				mPanelListener.OnVideoCallReuqest();
			} else if (id == R.id.chatting_footer_panel_voip) {
				mPanelListener.OnVoIPCallRequest();
			} else if (id == R.id.chatting_footer_panel_chatroom) {
				mPanelListener.OnChatroomRequest();
			} else if (id == R.id.chatting_footer_panel_talkroom) {
				mPanelListener.OnTalkRoomRequest();
			}
		}
	}

	/**
	 * Shows exactly one of the text field and the voice button, and gives the mode button the icon
	 * and description of the mode it would switch to. It closes the panels; voice mode also hides
	 * the keyboard, and text mode focuses the field.
	 */
	private void setMode(int mode) {
		mMode = mode;
		boolean voice = mode == MODE_VOICE;
		mEditText.setVisibility(voice ? View.GONE : View.VISIBLE);
		mVoiceButton.setVisibility(voice ? View.VISIBLE : View.GONE);
		((ImageView) mModeButton).setImageResource(voice ? android.R.drawable.ic_menu_edit : android.R.drawable.ic_btn_speak_now);
		mModeButton.setContentDescription(getContext().getString(voice ? R.string.widgets_footer_text_mode
				: R.string.widgets_footer_voice_mode));
		hideBottomPanel();
		if (voice) {
			hideSoftKeyboard();
		} else {
			mEditText.requestFocus();
		}
	}

	private void togglePanel(View show, View other) {
		// Whether to open is decided before the other panel is hidden, so pressing the same button
		// twice opens and then closes its panel. With the app panel open, pressing smiley closes
		// it and opens the smiley panel.
		boolean open = show.getVisibility() != View.VISIBLE;
		other.setVisibility(View.GONE);
		show.setVisibility(open ? View.VISIBLE : View.GONE);
		if (open) {
			hideSoftKeyboard();
		}
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	public void setOnChattingFooterLinstener(OnChattingFooterLinstener l) {
		mFooterListener = l;
	}

	public void setOnChattingPanelClickListener(OnChattingPanelClickListener l) {
		mPanelListener = l;
	}

	/**
	 * Adds a watcher alongside the internal one, so both run on each change.
	 */
	public void addTextChangedListener(TextWatcher watcher) {
		mEditText.addTextChangedListener(watcher);
	}

	/** 把文字放回输入框，光标在末尾 */
	public void setEditText(CharSequence text) {
		mEditText.setText(text);
		mEditText.setSelection(mEditText.length());
	}

	/** @return 当前输入模式：1 文字，2 按住说话 */
	public int getMode() {
		return mMode;
	}

	/** @return 功能面板和表情面板是否都已收起 */
	public boolean isButtomPanelNotVisibility() {
		return mAppPanel.getVisibility() != View.VISIBLE && mSmileyContainer.getVisibility() != View.VISIBLE;
	}

	public void hideBottomPanel() {
		mAppPanel.setVisibility(View.GONE);
		mSmileyContainer.setVisibility(View.GONE);
	}

	/** 切换底部面板；{@link SmileyPanel#APP_PANEL_NAME_DEFAULT} 收起所有面板 */
	public void switchChattingPanel(SmileyPanel panel) {
		// A null panel does nothing.
		if (panel == SmileyPanel.APP_PANEL_NAME_DEFAULT) {
			hideBottomPanel();
		}
	}

	/** 装入表情面板（若应用提供了），并显示表情按键 */
	public void initSmileyPanel() {
		ChatFooterPanel panel = CCPAppManager.getChatFooterPanel(getContext());
		// The panel is added only if it has no parent yet; removeAllViews first keeps the
		// container to a single child.
		if (panel != null && panel.getParent() == null) {
			mSmileyContainer.removeAllViews();
			mSmileyContainer.addView(panel);
		}
		// The smiley button follows whether the container holds a child, so it stays hidden when
		// no panel is supplied, and a panel added earlier keeps it visible.
		mSmileyButton.setVisibility(mSmileyContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}

	public void setVideoPlugEnabled(boolean enabled) {
		// GONE also frees the entry's space in the panel.
		findViewById(R.id.chatting_footer_panel_video).setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setVoIPCallPlugEnabled(boolean enabled) {
		findViewById(R.id.chatting_footer_panel_voip).setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/** 设置录音是否处于“松开取消”状态，并更新提示 */
	public void setCancle(boolean cancle) {
		// The state is stored even before the popup exists, and showVoiceRecordWindow applies it
		// to the hint later.
		mCancle = cancle;
		if (mRecordHint != null) {
			mRecordHint.setText(cancle ? R.string.widgets_voice_cancel : R.string.widgets_voice_recording);
		}
	}

	/**
	 * 弹出录音提示窗，覆盖底部栏上方的区域。
	 * @param height 提示窗高度（聊天区域高度减去底部栏高度）
	 */
	public void showVoiceRecordWindow(int height) {
		// The popup tree is built only once: a centered dark box holding a mic icon, a 0–100
		// horizontal bar 128 dp wide (8 × 16 dp) and a white hint text.
		if (mRecordWindow == null) {
			LinearLayout content = new LinearLayout(getContext());
			content.setOrientation(VERTICAL);
			content.setGravity(Gravity.CENTER);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
			LinearLayout box = new LinearLayout(getContext());
			box.setOrientation(VERTICAL);
			box.setGravity(Gravity.CENTER_HORIZONTAL);
			box.setPadding(padding, padding, padding, padding);
			box.setBackgroundColor(0xAA000000);
			ImageView mic = new ImageView(getContext());
			mic.setImageResource(android.R.drawable.ic_btn_speak_now);
			box.addView(mic);
			mAmplitude = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
			mAmplitude.setMax(100);
			box.addView(mAmplitude, new LayoutParams(padding * 8, LayoutParams.WRAP_CONTENT));
			mRecordHint = new TextView(getContext());
			mRecordHint.setTextColor(0xFFFFFFFF);
			box.addView(mRecordHint);
			content.addView(box);
			// Full width at the given height; later calls only update the height.
			mRecordWindow = new PopupWindow(content, LayoutParams.MATCH_PARENT, height);
		}
		// Cancels a pending too-short close so it cannot dismiss this new popup.
		removeCallbacks(mDismissRunnable);
		mRecordWindow.setHeight(height);
		mAmplitude.setProgress(0);
		mAmplitude.setVisibility(View.VISIBLE);
		// Re-applies the current cancel state to the hint, which also sets the first text after
		// the popup is created.
		setCancle(mCancle);
		if (!mRecordWindow.isShowing()) {
			// With BOTTOM gravity, a y offset equal to the footer's height places the popup's
			// lower edge that far above the bottom of the window.
			mRecordWindow.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, getHeight());
		}
	}

	/** 提示“正在录音，上滑取消” */
	public void showVoiceRecording() {
		// Ignored while cancelling, so the cancel hint is not overwritten.
		if (mRecordWindow != null && !mCancle) {
			mAmplitude.setVisibility(View.VISIBLE);
			mRecordHint.setText(R.string.widgets_voice_recording);
		}
	}

	/** 显示当前录音音量（0-100） */
	public void displayAmplitude(double amplitude) {
		if (mAmplitude != null) {
			// Clamped and truncated: 130.7 shows as 100, −2 as 0, and 42.9 as 42.
			mAmplitude.setProgress((int) Math.max(0, Math.min(100, amplitude)));
		}
	}

	/** 提示“录音时间太短”，稍后自动关闭提示窗 */
	public void tooShortPopuWindow() {
		// Does nothing unless the popup is showing; if it is, this hides the bar, shows the
		// too-short text and closes the popup after 500 ms.
		if (mRecordWindow != null && mRecordWindow.isShowing()) {
			mAmplitude.setVisibility(View.GONE);
			mRecordHint.setText(R.string.widgets_voice_too_short);
			// Removing the runnable first means repeated calls restart the 500 ms wait instead of
			// stacking closes.
			removeCallbacks(mDismissRunnable);
			postDelayed(mDismissRunnable, TOO_SHORT_DELAY);
		}
	}

	public void dismissPopuWindow() {
		// The pending close is removed first; the null and isShowing checks let this run before
		// the popup exists or after it has closed.
		removeCallbacks(mDismissRunnable);
		if (mRecordWindow != null && mRecordWindow.isShowing()) {
			mRecordWindow.dismiss();
		}
	}

	/** 界面暂停：关闭录音提示窗并通知监听者 */
	public void onPause() {
		dismissPopuWindow();
		if (mFooterListener != null) {
			mFooterListener.onPause();
		}
	}

	/** 界面销毁：关闭提示窗，通知监听者释放并解除监听 */
	public void onDestory() {
		dismissPopuWindow();
		if (mFooterListener != null) {
			mFooterListener.release();
		}
		// Both listeners are dropped after release, so later touches and clicks do nothing until
		// new listeners are set.
		mFooterListener = null;
		mPanelListener = null;
	}

	/**
	 * 底部栏的输入与录音事件。录音依次为 init（开始录音）、start（开始计时），然后 stop 或 cancel。
	 */
	public interface OnChattingFooterLinstener {
		/**
		 * Called on every voice-button press, just before OnVoiceRcdStartRequest.
		 */
		void OnVoiceRcdInitReuqest();

		void OnVoiceRcdStartRequest();

		/**
		 * Called on release when the finger is on the button or below its top edge.
		 */
		void OnVoiceRcdStopRequest();

		/**
		 * Called on release above the button, or on ACTION_CANCEL.
		 */
		void OnVoiceRcdCancelRequest();

		/** 输入框内容变化（用于保存草稿） */
		void OnUpdateTextOutBoxRequest(CharSequence text);

		/**
		 * Receives the untrimmed text; the field is cleared right after this returns.
		 */
		void OnSendTextMessageRequest(CharSequence text);

		/** 开始编辑文字 */
		void OnInEditMode();

		/**
		 * Called from the footer's onPause after the popup is closed.
		 */
		void onPause();

		/**
		 * Called from onDestory, just before the footer drops this listener.
		 */
		void release();
	}

	/**
	 * 功能面板各项的点击事件。
	 */
	public interface OnChattingPanelClickListener {
		/**
		 * Each request here is sent from onClick after hideBottomPanel.
		 */
		void OnSelectImageReuqest();

		void OnTakingPictureRequest();

		void OnSelectFileRequest();

		void OnVideoCallReuqest();

		void OnVoIPCallRequest();

		void OnChatroomRequest();

		void OnTalkRoomRequest();
	}
}
