/*
 * Details of one address book contact: a name, icon bytes, and lists of phones, emails and IM
 * addresses.
 */
package com.brinofen.sinldo.model.contact;

import com.brinofen.sinldo.model.Document;

import java.util.ArrayList;

/**
 * 系统通讯录中一个联系人的详细资料。
 */
public class Contact extends Document {

	private static final long serialVersionUID = 6095290262311722931L;

	private String displayName;

	private byte[] icon;

	/**
	 * The lists are created with the object and returned directly by the getters, so callers fill
	 * them in place; they are never null.
	 */
	private ArrayList<Phone> phoneList = new ArrayList<Phone>();

	private ArrayList<Email> emailList = new ArrayList<Email>();

	private ArrayList<IM> imAddressesList = new ArrayList<IM>();

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public byte[] getIcon() {
		return icon;
	}

	public void setIcon(byte[] icon) {
		this.icon = icon;
	}

	public ArrayList<Phone> getPhoneList() {
		return phoneList;
	}

	public ArrayList<Email> getEmailList() {
		return emailList;
	}

	public ArrayList<IM> getImAddressesList() {
		return imAddressesList;
	}

	@Override
	public void released() {
		super.released();
		icon = null;
		// released clears the lists instead of nulling them, so the getters still return empty,
		// usable lists afterwards.
		phoneList.clear();
		emailList.clear();
		imAddressesList.clear();
	}
}
