package com.brinofen.sinldo.ui.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brinofen.sinldo.R;

/**
 * Bar shown in place of the input footer while messages are being chosen: one button that
 * deletes the chosen messages.
 */
public class ChattingFooterMoreBtnBar extends LinearLayout {

	private final Button mDeleteButton;

	public ChattingFooterMoreBtnBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		mDeleteButton = new Button(context);
		mDeleteButton.setText(R.string.chatting_more_delete);
		addView(mDeleteButton);
	}

	public void setOnDeleteClickListener(OnClickListener l) {
		mDeleteButton.setOnClickListener(l);
	}
}
