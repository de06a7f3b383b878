/*
 * An ArrayList that can also look up a contact by phone number, scanning its items in list order.
 */
package com.brinofen.sinldo.core.structure;

import com.brinofen.sinldo.model.list.SimpleContact;

import java.util.ArrayList;

/**
 * 联系人缓存列表：ArrayList 加按号码查找联系人。
 */
public class ArrayLists<T> extends ArrayList<T> {

	private static final long serialVersionUID = -5237930174215466325L;

	/**
	 * 返回第一个含有该号码的联系人，没有则返回 null。
	 */
	public SimpleContact getValueByPhone(String phone) {
		if (phone == null) {
			return null;
		}
		for (T item : this) {
			// Items that are not SimpleContact are skipped, so a mixed list is fine; a null from
			// findPhone means that contact has no such number.
			if (item instanceof SimpleContact && ((SimpleContact) item).findPhone(phone) != null) {
				return (SimpleContact) item;
			}
		}
		return null;
	}
}
