/*
 * Mutable bean pairing a message with the file names of its large image and its thumbnail. Only
 * the two paths are given at construction and they cannot change afterwards.
 */
package com.brinofen.sinldo.model.im;

import com.brinofen.sinldo.model.Document;

/**
 * 发送图片的本地文件信息（img_info 表的一行）：大图与缩略图的文件名（位于 IMESSAGE_IMAGE 目录），
 * msglocalid 为对应消息的消息ID。
 */
public class ImgInfo extends Document {

	private static final long serialVersionUID = -2151092585617349286L;

	private int id;

	private String msglocalid;

	private String bigImgPath;

	private String thumbImgPath;

	/**
	 * id and msglocalid are not set here; they stay 0 and null until their setters run.
	 */
	public ImgInfo(String bigImgPath, String thumbImgPath) {
		this.bigImgPath = bigImgPath;
		this.thumbImgPath = thumbImgPath;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsglocalid() {
		return msglocalid;
	}

	public void setMsglocalid(String msglocalid) {
		this.msglocalid = msglocalid;
	}

	public String getBigImgPath() {
		return bigImgPath;
	}

	public String getThumbImgPath() {
		return thumbImgPath;
	}
}
