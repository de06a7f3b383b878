/*
 * Result of an avatar download for friends; each nested Entry pairs a mobile number with its image
 * bytes.
 */
package com.brinofen.sinldo.model;

/**
 * 好友头像下载结果，每个 Entry 为一个号码的头像数据。
 */
public class ContactPhoto extends Document {

	private static final long serialVersionUID = -6431853702712461617L;

	public static class Entry extends Document {

		private static final long serialVersionUID = 4478327906839126335L;

		private String mobile;

		private byte[] photo;

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public byte[] getPhoto() {
			return photo;
		}

		public void setPhoto(byte[] photo) {
			this.photo = photo;
		}

		/** 释放头像数据 */
		@Override
		public void released() {
			super.released();
			// Clearing the reference lets the bytes be collected while the Entry is still held;
			// getPhoto returns null afterwards.
			photo = null;
		}
	}
}
