package com.brinofen.sinldo.model.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.brinofen.sinldo.model.BaseHolder;

/**
 * 聊天列表中一种消息行的视图构建。
 */
public interface IChattingRow {

	/** 创建或复用该行的视图 */
	View buildChatView(LayoutInflater inflater, View convertView);

	/** 把消息数据填入该行 */
	void buildChattingBaseData(Context context, BaseHolder baseHolder, IMessageDetail detail, int position);

	/** 该行的视图类型（ChattingRowType 的 id） */
	int getChatViewType();
}
