/*
 * Holds and binds an image message row. The image view shows a thumbnail, or the sending icon when
 * no file is found. The thumbnail comes from the stored image info of the message when it names
 * one, otherwise from the message's local file. Taps and long presses go to the chat list
 * adapter's shared listeners, with a tag naming the message and its list position.
 */
package com.brinofen.sinldo.ui.im.holder;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.io.FileAccessor;
import com.brinofen.sinldo.core.platformtools.FileOperation;
import com.brinofen.sinldo.model.BaseHolder;
import com.brinofen.sinldo.model.im.IMessageDetail;
import com.brinofen.sinldo.model.im.ImgInfo;
import com.brinofen.sinldo.sqlite.ImgInfoStorage;
import com.brinofen.sinldo.ui.im.ChattingListAdapter;
import com.brinofen.sinldo.ui.im.ChattingUI;
import com.brinofen.sinldo.ui.im.ViewHolderTag;

/**
 * Holder of an image message row; shows the stored thumbnail, a tap opens the full image.
 */
public class ImageRowViewHolder extends BaseHolder {

	private ImageView imageView;

	public ImageRowViewHolder(int type) {
		super(type);
	}

	public ImageRowViewHolder initBaseHolder(View view, boolean receive) {
		initCommonViews(view);
		imageView = (ImageView) view.findViewById(R.id.chatting_content_iv);
		return this;
	}

	/**
	 * The thumbnail comes from the message's image info, else from the message's local file.
	 */
	public static void initImageRow(ImageRowViewHolder holder, IMessageDetail detail, int position, ChattingUI activity) {
		// Starts from the message's local path; a non-empty thumbnail name in the stored image
		// info replaces it and is resolved inside the image folder.
		String path = detail.getFileLocalPath();
		ImgInfo info = ImgInfoStorage.getInstance().getImgInfo(detail.getMessageId());
		if (info != null && !TextUtils.isEmpty(info.getThumbImgPath())) {
			path = FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, info.getThumbImgPath());
		}
		// A null path or a file that does not exist shows the sending icon; otherwise the whole
		// file is decoded into a bitmap on this thread.
		if (path != null && FileAccessor.isExistFile(path)) {
			holder.imageView.setImageBitmap(BitmapFactory.decodeFile(path));
		} else {
			holder.imageView.setImageResource(R.drawable.msg_state_sending);
		}
		// The adapter supplies the shared click and long-click listeners attached below.
		ChattingListAdapter adapter = activity.getAdapterForce(false);
		// The tag carries the message, tag type 3 and the position, so the shared listeners can
		// tell which row and message were touched.
		holder.imageView.setTag(ViewHolderTag.createTag(detail, 3, position));
		holder.imageView.setOnClickListener(adapter.getOnClickListener());
		holder.imageView.setOnLongClickListener(adapter.getOnLongClickListener());
	}
}
