package com.brinofen.sinldo.core.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.sqlite.UserSipInfoStorage;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.utils.CheckUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The avatars of the app's users (contact states), keyed by mobile number or VoIP account. Photos
 * are read from the database off the main thread and kept in memory; when one arrives, the
 * current callback is told on the main thread.
 */
public class ContactPhotoLoader {

	/** Told on the main thread when a photo has been loaded. */
	public interface PhotoLoadCallBack {
		void onPhotoLoaded();
	}

	/** Size (px) of the default avatar when its drawable has no size of its own. */
	private static final int DEFAULT_AVATAR_SIZE = 96;

	private static ContactPhotoLoader sInstance;

	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(200);
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile PhotoLoadCallBack mCallBack;
	private Bitmap mDefaultAvatar;

	public static synchronized ContactPhotoLoader getInstance() {
		if (sInstance == null) {
			sInstance = new ContactPhotoLoader();
		}
		return sInstance;
	}

	/** The callback to tell about loaded photos (the last one set). */
	public void setPhotoLoadCallBack(PhotoLoadCallBack callBack) {
		mCallBack = callBack;
	}

	/** The photo in memory for the key, or null. */
	public Bitmap getPhoto(String key) {
		return key == null ? null : mCache.get(key);
	}

	public void putPhotot(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			mCache.put(key, bitmap);
		}
	}

	/** (Re)reads the photo of a mobile number or VoIP account; nothing happens when it has none. */
	public void load(final String key) {
		if (key == null) {
			return;
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = CheckUtil.checkMDN(key)
						? UserSipInfoStorage.getInstance().loadContactStatePhoto(key)
						: UserSipInfoStorage.getInstance().loadContactStatePhotoBySip(key);
				if (bitmap == null) {
					return;
				}
				mCache.put(key, bitmap);
				mHandler.post(new Runnable() {
					public void run() {
						PhotoLoadCallBack cb = mCallBack;
						if (cb != null) {
							cb.onPhotoLoaded();
						}
					}
				});
			}
		});
	}

	/** The grey person avatar shown while no photo is known. */
	public synchronized Bitmap getDefaultAvatar() {
		if (mDefaultAvatar == null) {
			Drawable d = CCPAppManager.getContext().getResources().getDrawable(R.drawable.icon_touxiang_persion_gray);
			int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : DEFAULT_AVATAR_SIZE;
			int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : DEFAULT_AVATAR_SIZE;
			mDefaultAvatar = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, w, h);
			d.draw(new Canvas(mDefaultAvatar));
		}
		return mDefaultAvatar;
	}
}
