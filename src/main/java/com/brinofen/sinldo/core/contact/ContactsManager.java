/*
 * Reads the device contacts from the ContactsContract Data table, where each row is one data item,
 * and folds the rows into Contact objects keyed by contact id. A lazily created singleton holds
 * the application's ContentResolver. Both public reads go through query, which returns contacts in
 * id order because rows are sorted by CONTACT_ID and collected in a LinkedHashMap. Runtime
 * failures from the provider or cursor surface as ContactsException, and the cursor is closed
 * either way.
 */
package com.brinofen.sinldo.core.contact;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;

import com.brinofen.sinldo.CASApplication;
import com.brinofen.sinldo.model.contact.Contact;
import com.brinofen.sinldo.model.contact.Email;
import com.brinofen.sinldo.model.contact.IM;
import com.brinofen.sinldo.model.contact.Phone;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取系统通讯录（ContactsContract）。
 */
public class ContactsManager {

	private static ContactsManager sInstance;

	private final ContentResolver mResolver;

	private ContactsManager(ContentResolver resolver) {
		mResolver = resolver;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ContactsManager getInstance() {
		if (sInstance == null) {
			sInstance = new ContactsManager(CASApplication.getInstance().getContentResolver());
		}
		return sInstance;
	}

	/**
	 * 所有联系人；full 为 true 时连同头像、邮箱与 IM 一起读出，否则只有名字和号码。
	 */
	public List<Contact> getContactsList(boolean full) throws ContactsException {
		return query(null, null, full);
	}

	/**
	 * 按联系人 id 读出一个完整的联系人，不存在时返回 null。
	 */
	public Contact getContract(long contactId) throws ContactsException {
		List<Contact> list = query(Data.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, true);
		return list.isEmpty() ? null : list.get(0);
	}

	private List<Contact> query(String selection, String[] args, boolean full) throws ContactsException {
		Map<Long, Contact> contacts = new LinkedHashMap<Long, Contact>();
		Cursor c = null;
		try {
			c = mResolver.query(Data.CONTENT_URI, new String[] { Data.CONTACT_ID, Data.MIMETYPE,
					Data.DISPLAY_NAME, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA15, Data.DATA5, Data.DATA6 }, selection, args,
					Data.CONTACT_ID);
			// A null cursor from the provider yields an empty list rather than an error.
			while (c != null && c.moveToNext()) {
				long id = c.getLong(0);
				String mime = c.getString(1);
				// Several rows share one contact id; the first row seen creates the Contact and
				// takes its display name.
				Contact contact = contacts.get(id);
				if (contact == null) {
					contact = new Contact();
					contact.setDisplayName(c.getString(2));
					contacts.put(id, contact);
				}
				if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
					// Indices follow the projection: 3 is DATA1 (number), 4 is DATA2 (type), 5 is
					// DATA3 (custom label).
					Phone phone = new Phone(c.getInt(4), c.getString(3));
					phone.setCustomLabel(c.getString(5));
					contact.getPhoneList().add(phone);
				} else if (!full) {
					continue;
				} else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
					contact.getEmailList().add(new Email(c.getInt(4), c.getString(3), c.getString(5)));
				} else if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mime)) {
					// IM 的类别按协议（DATA5，-1 为自定义协议 DATA6）
					contact.getImAddressesList().add(new IM(c.getInt(7), c.getString(3), c.getString(8)));
				} else if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mime)) {
					// Column 6 is DATA15, which holds the photo bytes.
					contact.setIcon(c.getBlob(6));
				}
			}
		} catch (RuntimeException e) {
			// Only runtime exceptions are wrapped here.
			throw new ContactsException("读取通讯录失败", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return new ArrayList<Contact>(contacts.values());
	}
}
