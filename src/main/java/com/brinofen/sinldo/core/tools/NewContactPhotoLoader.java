package com.brinofen.sinldo.core.tools;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.LruCache;

import com.brinofen.sinldo.model.contact.Phone;
import com.brinofen.sinldo.model.list.SimpleContact;
import com.brinofen.sinldo.sqlite.UserSipInfoStorage;
import com.brinofen.sinldo.utils.LogUtil;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Photos of the phone book contacts, keyed by contact id: the phone book's own photo, else the
 * photo of the contact's first number that uses the app. Loaded off the main thread; the callback
 * is told on the main thread when one arrives.
 */
public class NewContactPhotoLoader {

	/** Told on the main thread when a photo has been loaded. */
	public interface PhotoLoadCallBack {
		void onPhotoLoaded();
	}

	private final Context mContext;
	private final PhotoLoadCallBack mCallBack;
	private final LruCache<Long, Bitmap> mCache = new LruCache<Long, Bitmap>(200);
	/** Ids being loaded or known to have no photo, so they are not read again. */
	private final Set<Long> mRequested = new HashSet<Long>();
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public NewContactPhotoLoader(Context context, PhotoLoadCallBack callBack) {
		mContext = context;
		mCallBack = callBack;
	}

	public Bitmap getPhoto(long contactId) {
		return mCache.get(contactId);
	}

	/** Forgets every photo, so they are read again. */
	public synchronized void clearCache() {
		mCache.evictAll();
		mRequested.clear();
	}

	public synchronized void load(final SimpleContact contact) {
		if (contact == null || !mRequested.add(contact.getId())) {
			return;
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = readPhoto(contact);
				if (bitmap == null) {
					return;
				}
				mCache.put(contact.getId(), bitmap);
				mHandler.post(new Runnable() {
					public void run() {
						if (mCallBack != null) {
							mCallBack.onPhotoLoaded();
						}
					}
				});
			}
		});
	}

	private Bitmap readPhoto(SimpleContact contact) {
		if (contact.getPhotoId() != 0) {
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId());
			InputStream in = null;
			try {
				in = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), uri);
				if (in != null) {
					return BitmapFactory.decodeStream(in);
				}
			} catch (Exception e) {
				LogUtil.e("[NewContactPhotoLoader] " + e);
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					LogUtil.e("[NewContactPhotoLoader] " + e);
				}
			}
		}
		if (contact.getPhoneList() != null) {
			for (Phone phone : contact.getPhoneList()) {
				Bitmap b = UserSipInfoStorage.getInstance().loadContactStatePhoto(phone.getPhoneNum());
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
