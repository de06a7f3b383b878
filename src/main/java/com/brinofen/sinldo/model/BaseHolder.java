package com.brinofen.sinldo.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinofen.sinldo.R;

/**
 * View holder of one chat row: the row's root view, its row type and the views every row may
 * have (avatar, sender name, send state icon, upload progress). Rows without a view leave it null.
 */
public class BaseHolder {

	protected View baseView;
	protected int mType;
	protected ImageView chattingAvatar;
	protected TextView chattingUser;
	protected ImageView uploadState;
	protected ProgressBar uploadProgressBar;

	public BaseHolder(View view) {
		baseView = view;
	}

	public BaseHolder(int type) {
		mType = type;
	}

	/**
	 * Binds the holder to an inflated row and looks up the views shared by all rows.
	 */
	protected void initCommonViews(View view) {
		baseView = view;
		chattingAvatar = (ImageView) view.findViewById(R.id.chatting_avatar_iv);
		chattingUser = (TextView) view.findViewById(R.id.chatting_user_tv);
		uploadState = (ImageView) view.findViewById(R.id.chatting_state_iv);
		uploadProgressBar = (ProgressBar) view.findViewById(R.id.uploading_pb);
	}

	public View getBaseView() {
		return baseView;
	}

	public int getType() {
		return mType;
	}

	public ImageView getChattingAvatar() {
		return chattingAvatar;
	}

	public TextView getChattingUser() {
		return chattingUser;
	}

	public ImageView getUploadState() {
		return uploadState;
	}

	public ProgressBar getUploadProgressBar() {
		return uploadProgressBar;
	}
}
