/*
 * Holds a contact status reply: a total count and a server time kept as strings, plus a list of
 * per-contact Entry records built one add at a time. Both classes extend Document and override
 * released to drop their data. The outer release calls the base release first, then empties and
 * discards the entry list. Entry keeps its online flag as a string that starts as "0", with the
 * constant ONLINE holding "1".
 */
package com.brinofen.sinldo.model;

import java.util.ArrayList;

/**
 * 
 * ContactState.java
 * 
 * @Description: 获取好友的联系人状态信息
 *
 */
public class ContactState extends Document {

	private static final long serialVersionUID = -9043345395894857089L;

	/**
	 * @Field: totalnum 所有联系人的数量
	 */
	private String totalnum;

	/**
	 * @Field: serverupdatetime 返回的时间
	 */

	private String serverupdatetime;

	/**
	 * Created lazily by addEntryList, so getEntryList returns null until the first add and again
	 * after released.
	 */
	private ArrayList<Entry> entryList;

	public void addEntryList(Entry entry) {
		if (entryList == null) {
			entryList = new ArrayList<Entry>();
		}
		// There is no duplicate check, so adding the same entry twice stores it twice.
		entryList.add(entry);
	}

	public String getTotalnum() {
		return totalnum;
	}

	public void setTotalnum(String totalnum) {
		this.totalnum = totalnum;
	}

	public ArrayList<Entry> getEntryList() {
		// Returns the live list, so a caller that changes it changes this object's entries.
		return entryList;
	}

	@Override
	public void released() {
		super.released();
		if (this.entryList != null) {
			// Cleared before being dropped, so a caller still holding the list from getEntryList
			// sees it empty.
			entryList.clear();
			entryList = null;
		}
	}

	public String getServerupdatetime() {
		return serverupdatetime;
	}

	public void setServerupdatetime(String serverupdatetime) {
		this.serverupdatetime = serverupdatetime;
	}

	/**
	 * 
	 * 
	 * @Description: 接收到云通讯联系人状态信息
	 * 
	 */
	public static class Entry extends Document {

		public static final String ONLINE = "1";

		private String mobile;

		private String status;

		private String photoUrl;

		private String updatetime;

		private String signature;

		/**
		 * Starts as "0" rather than null; the released method later sets it to null.
		 */
		private String online = "0";

		private String sipaccount;

		private String phoneBookName;

		private String realName;

		/**
		 * sip来源
		 */
		private int sipSource;

		private String displayName;

		private String photoMD5;

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public void setPhotoUrl(String photoUrl) {
			this.photoUrl = photoUrl;
		}

		public String getUpdatetime() {
			return updatetime;
		}

		public void setUpdatetime(String updatetime) {
			this.updatetime = updatetime;
		}

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

		public String getOnline() {
			return online;
		}

		public void setOnline(String online) {
			this.online = online;
		}

		public String getSipaccount() {
			return sipaccount;
		}

		public void setSipaccount(String sipaccount) {
			this.sipaccount = sipaccount;
		}

		public String getPhoneBookName() {
			return phoneBookName;
		}

		public void setPhoneBookName(String phoneBookName) {
			this.phoneBookName = phoneBookName;
		}

		public String getRealName() {
			return realName;
		}

		public void setRealName(String realName) {
			this.realName = realName;
		}

		public int getSipSource() {
			return sipSource;
		}

		public void setSipSource(int sipSource) {
			this.sipSource = sipSource;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}


		public String getPhotoMD5() {
			return photoMD5;
		}


		public void setPhotoMD5(String photoMD5) {
			this.photoMD5 = photoMD5;
		}


		@Override
		public void released() {
			// Sets the strings mobile through sipaccount to null without calling
			// Document.released, so the base fields and the name, photo and source fields keep
			// their values.
			this.mobile = null;
			this.status = null;
			this.photoUrl = null;
			this.updatetime = null;
			this.signature = null;
			this.online = null;
			this.sipaccount = null;

		}

	}

}
