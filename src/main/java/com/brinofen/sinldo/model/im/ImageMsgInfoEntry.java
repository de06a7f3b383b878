package com.brinofen.sinldo.model.im;

import java.io.Serializable;

/**
 * 图片浏览（ImageGalleryUI）所需的图片消息信息：大图地址 picurl 与中图/缩略图地址 midurl。
 */
public class ImageMsgInfoEntry implements Serializable {

	private static final long serialVersionUID = -8176414905617262315L;

	private final String id;

	private final String picurl;

	private final String midurl;

	/**
	 * @param id 消息ID
	 * @param picurl 大图地址
	 * @param midurl 中图地址
	 * @param isGif "1" 为 GIF（未使用，均为 "0"）
	 * @param size 图片大小（可为 null）
	 * @param isOriginal "1" 为原图（未使用，均为 "0"）
	 * @param thumbnailurl 缩略图地址
	 */
	public ImageMsgInfoEntry(String id, String picurl, String midurl, String isGif, String size,
			String isOriginal, String thumbnailurl) {
		this.id = id;
		this.picurl = picurl;
		this.midurl = midurl;
	}

	public String getId() {
		return id;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getMidurl() {
		return midurl;
	}
}
