/*
 * Keeps one in-memory list of the contacts the system provider returns with phone rows; the list
 * is built on a background thread and swapped in whole. queryContacts merges rows by contact id
 * and adds lowercase ASCII pinyin of each name and the VoIP state from storage. reload uses
 * mLoading to keep two loads from running at once, and load only starts the first one. Readers get
 * null until the first load ends.
 */
package com.brinofen.sinldo.core;

import android.content.Intent;
import android.database.Cursor;
import android.icu.text.Transliterator;
import android.provider.ContactsContract.CommonDataKinds;

import com.brinofen.sinldo.CASApplication;
import com.brinofen.sinldo.core.structure.ArrayLists;
import com.brinofen.sinldo.model.contact.Phone;
import com.brinofen.sinldo.model.list.SimpleContact;
import com.brinofen.sinldo.sqlite.UserSipInfoStorage;
import com.brinofen.sinldo.utils.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 内存中的系统通讯录（含号码的联系人及其 VoIP 状态），在后台线程加载，
 * 完成后发出 ACCOUT_INIT_CONTACTS（没有联系人时为 ACTION_NULL_CONTACTS_NUMBER）广播。
 */
public class ContactsCache {

	private static final ContactsCache INSTANCE = new ContactsCache();

	/**
	 * Volatile, so a list assigned on the loader thread is seen whole by other threads; the
	 * previous list stays in place until a new one is ready.
	 */
	private volatile ArrayLists<SimpleContact> mContacts;
	private boolean mLoading;

	private ContactsCache() {
	}

	public static ContactsCache getInstance() {
		return INSTANCE;
	}

	/** 已加载的联系人，尚未加载时为 null */
	public ArrayLists<SimpleContact> getContacts() {
		return mContacts;
	}

	/** 尚未加载时加载 */
	public void load() {
		if (mContacts == null) {
			reload();
		}
	}

	/** 重新加载（正在加载时忽略） */
	public synchronized void reload() {
		// A reload asked for while another is running is dropped, so a change made during a load
		// is picked up only by a later reload.
		if (mLoading) {
			return;
		}
		mLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mContacts = queryContacts();
					String action = mContacts.isEmpty() ? "com.brinofen.sinldo.intent.CASIntent.ACTION_NULL_CONTACTS_NUMBER"
							: "com.brinofen.sinldo.intent.CASIntent.ACCOUT_INIT_CONTACTS";
					CASApplication.getInstance().sendBroadcast(new Intent(action));
				} catch (RuntimeException e) {
					LogUtil.e("[ContactsCache] load failed: " + e);
				} finally {
					// Cleared under the same lock as the check, even after a failure, so a later
					// reload can start; a failed query leaves the old list and sends no broadcast.
					synchronized (ContactsCache.this) {
						mLoading = false;
					}
				}
			}
		}, "ContactsCache").start();
	}

	private ArrayLists<SimpleContact> queryContacts() {
		Map<Long, SimpleContact> contacts = new LinkedHashMap<Long, SimpleContact>();
		Transliterator pinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		Cursor c = CASApplication.getInstance().getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI,
				new String[] { CommonDataKinds.Phone.CONTACT_ID, CommonDataKinds.Phone.DISPLAY_NAME,
						CommonDataKinds.Phone.PHOTO_ID, CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.NUMBER,
						CommonDataKinds.Phone.LABEL }, null, null, CommonDataKinds.Phone.DISPLAY_NAME);
		try {
			while (c != null && c.moveToNext()) {
				long id = c.getLong(0);
				SimpleContact contact = contacts.get(id);
				// The first row of a contact creates it and later rows only add numbers; a null
				// name becomes an empty string before transliteration.
				if (contact == null) {
					String name = c.getString(1) == null ? "" : c.getString(1);
					contact = new SimpleContact(id, name, pinyin.transliterate(name), c.getInt(2));
					contacts.put(id, contact);
				}
				String number = c.getString(4);
				if (number != null) {
					// Keeps only digits and '+', so "+86 138-0000-1111" becomes "+8613800001111".
					Phone phone = new Phone(c.getInt(3), number.replaceAll("[^0-9+]", ""));
					phone.setCustomLabel(c.getString(5));
					contact.getPhoneList().add(phone);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		ArrayLists<SimpleContact> list = new ArrayLists<SimpleContact>();
		list.addAll(contacts.values());
		UserSipInfoStorage.getInstance().queryAllContactState(list);
		return list;
	}
}
