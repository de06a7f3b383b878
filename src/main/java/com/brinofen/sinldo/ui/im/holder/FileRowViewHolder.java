package com.brinofen.sinldo.ui.im.holder;

import android.view.View;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.BaseHolder;

/**
 * Holder of a file message row; contentTv shows the file name.
 */
public class FileRowViewHolder extends BaseHolder {

	public TextView contentTv;

	public FileRowViewHolder(int type) {
		super(type);
	}

	public FileRowViewHolder initBaseHolder(View view, boolean receive) {
		initCommonViews(view);
		contentTv = (TextView) view.findViewById(R.id.chatting_content_itv);
		return this;
	}
}
