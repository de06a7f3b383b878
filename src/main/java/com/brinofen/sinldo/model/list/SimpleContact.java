/*
 * One contact in the contact list. The constructor turns the space-separated pinyin into a joined
 * full-pinyin string and records where each syllable starts. Phones are added to a live list and
 * later given cloud-communication data by phone number. Search results are attached as a highlight
 * object, and a shared empty highlight stands in when there is no match.
 */
package com.brinofen.sinldo.model.list;

import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.contact.NameHighLight;
import com.brinofen.sinldo.model.contact.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表中的联系人：系统通讯录的 id、姓名、全拼、头像ID、号码，以及云通讯状态
 * （VOIP 账号、在线、头像标记）和搜索时的匹配位置（见 SimpleContactHighLight）。
 */
public class SimpleContact extends Document {

	private static final long serialVersionUID = -1103046563702396617L;

	/**
	 * One shared empty highlight means "no match", so the highlight getters never have to check
	 * for null.
	 */
	private static final SimpleContactHighLight NO_HIGH_LIGHT = new SimpleContactHighLight();

	private final long id;

	private final String name;

	/** 姓名全拼 */
	private final String qpNameStr;

	/** 全拼中各字拼音的起点（首字母的位置） */
	private final List<Integer> initialStarts = new ArrayList<Integer>();

	private final int photoId;

	/**
	 * Starts empty and has no add method; callers fill it through the live list that getPhoneList
	 * returns.
	 */
	private final List<Phone> phoneList = new ArrayList<Phone>();

	private String sipaccount;

	private String online;

	/** "1" 表示有云通讯头像 */
	private String xPhotoTag;

	/**
	 * Starts as the empty highlight, so the getters work before any search runs.
	 */
	private SimpleContactHighLight highLight = NO_HIGH_LIGHT;

	/** pinyin：姓名的拼音，各字以空格分开 */
	public SimpleContact(long id, String name, String pinyin, int photoId) {
		this.id = id;
		this.name = name;
		// For "zhang san feng" the parts are added at offsets 0, 5 and 8, giving "zhangsanfeng"
		// with initialStarts [0, 5, 8].
		StringBuilder qp = new StringBuilder();
		// Empty parts from repeated spaces are skipped, so "li  si" yields "lisi" with starts [0,
		// 2]. A null pinyin throws NullPointerException here.
		for (String part : pinyin.split(" ")) {
			if (part.length() > 0) {
				initialStarts.add(qp.length());
				qp.append(part);
			}
		}
		this.qpNameStr = qp.toString();
		this.photoId = photoId;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getQpNameStr() {
		return qpNameStr;
	}

	/**
	 * Returns the internal list itself, so changes made to it also change this contact.
	 */
	public List<Integer> getInitialStarts() {
		return initialStarts;
	}

	public int getPhotoId() {
		return photoId;
	}

	public List<Phone> getPhoneList() {
		return phoneList;
	}

	public String getSipaccount() {
		return sipaccount;
	}

	public void setSipaccount(String sipaccount) {
		this.sipaccount = sipaccount;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getxPhotoTag() {
		return xPhotoTag;
	}

	public void setxPhotoTag(String xPhotoTag) {
		this.xPhotoTag = xPhotoTag;
	}

	/** 设置该号码的签名 */
	public void setPhoneSignature(String phoneNum, String signature) {
		// If no phone has this number, the call does nothing.
		Phone phone = findPhone(phoneNum);
		if (phone != null) {
			phone.setXFirendSignature(signature);
		}
	}

	/** 设置该号码的 VOIP 账号 */
	public void setPhoneSipaccount(String phoneNum, String sipaccount) {
		// Does nothing when the number is not found, as setPhoneSignature does.
		Phone phone = findPhone(phoneNum);
		if (phone != null) {
			phone.setSipaccount(sipaccount);
		}
	}

	/** 按号码查找，找不到返回 null */
	public Phone findPhone(String phoneNum) {
		// A null number matches nothing, even a Phone whose own number is null.
		if (phoneNum == null) {
			return null;
		}
		for (Phone phone : phoneList) {
			// Returns the first match, so for duplicate numbers only the earliest phone in the
			// list is found or updated.
			if (phoneNum.equals(phone.getPhoneNum())) {
				return phone;
			}
		}
		return null;
	}

	/** 设置搜索匹配位置，null 表示无匹配 */
	public void setHighLight(SimpleContactHighLight highLight) {
		// Null is replaced by the shared empty highlight, keeping every highlight getter free of
		// null checks.
		this.highLight = highLight == null ? NO_HIGH_LIGHT : highLight;
	}

	/**
	 * This and the getters below read from whichever highlight is current, the empty one when
	 * there is no match.
	 */
	public List<NameHighLight> getNamehlList() {
		return highLight.namehlList;
	}

	public int getNameBegin() {
		return highLight.nameBegin;
	}

	public int getNameEnd() {
		return highLight.nameEnd;
	}

	public int getPhoneIndex() {
		return highLight.phoneIndex;
	}

	public int getPhoneBegin() {
		return highLight.phoneBegin;
	}

	public int getPhoneEnd() {
		return highLight.phoneEnd;
	}
}
