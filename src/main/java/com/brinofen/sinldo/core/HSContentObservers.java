/*
 * Registers a content observer on the system contacts, descendant URIs included, for one
 * HSCoreService. Each change reloads ContactsCache and starts the service with
 * ACTION_RESEND_MOBILES and TYPE_ALL, with the callback running on the main thread.
 */
package com.brinofen.sinldo.core;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.brinofen.sinldo.service.HSCoreService;
import com.brinofen.sinldo.utils.Global;

/**
 * 监听系统通讯录：变化后重新加载联系人缓存，并让服务重新上报号码、取回 VoIP 状态。
 */
public class HSContentObservers {

	private static HSContentObservers sInstance;

	private final HSCoreService mService;
	private ContentObserver mContactsObserver;

	private HSContentObservers(HSCoreService service) {
		mService = service;
	}

	public static synchronized HSContentObservers getInstance(HSCoreService service) {
		// A different service instance gets a fresh holder, with no observer registered yet.
		if (sInstance == null || sInstance.mService != service) {
			sInstance = new HSContentObservers(service);
		}
		return sInstance;
	}

	public void initContentObserver() {
		// Registers at most once per instance, so repeated calls don't stack observers.
		if (mContactsObserver != null) {
			return;
		}
		mContactsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				ContactsCache.getInstance().reload();
				Intent intent = new Intent(mService, HSCoreService.class);
				intent.setAction(HSCoreService.ACTION_RESEND_MOBILES);
				intent.putExtra(Global.SERVICE_RESEND_TYPE, HSCoreService.TYPE_ALL);
				mService.startService(intent);
			}
		};
		mService.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
				mContactsObserver);
	}
}
