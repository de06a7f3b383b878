package com.brinofen.sinldo.ui.im.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brinofen.sinldo.core.io.FileAccessor;
import com.brinofen.sinldo.model.im.ImageMsgInfoEntry;
import com.brinofen.sinldo.utils.LogUtil;
import com.brinofen.sinldo.utils.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads chat images one at a time into the image folder as "CCPChatting_" + MD5(url) and
 * tells the registered callback on the main thread when one is stored. A message id stays in the
 * key cache from its request until removeKeyCache, so it is not fetched twice.
 */
public class ChattingAysnImageLoader {

	public interface ChattingImageCallBack {
		void onChattingImageLoaded();
	}

	private static ChattingAysnImageLoader sInstance;
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final HashSet<String> mKeyCache = new HashSet<String>();
	private ChattingImageCallBack mCallBack;

	public static synchronized ChattingAysnImageLoader getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ChattingAysnImageLoader();
		}
		return sInstance;
	}

	public void setCallBack(ChattingImageCallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * Queues the download of url, or when url is null of the entry's mid-size (mid true) or full
	 * picture url.
	 */
	public void addTask(String url, ImageMsgInfoEntry entry, boolean mid) {
		final String src = url != null ? url : (mid ? entry.getMidurl() : entry.getPicurl());
		synchronized (mKeyCache) {
			if (TextUtils.isEmpty(src) || !mKeyCache.add(entry.getId())) {
				return;
			}
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(FileAccessor.IMESSAGE_IMAGE, "CCPChatting_" + TextUtil.MD5(src));
				try {
					file.getParentFile().mkdirs();
					InputStream in = new URL(src).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					LogUtil.e(LogUtil.getLogUtilsTag(ChattingAysnImageLoader.class), "load image failed " + src + " " + e);
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mCallBack != null) {
							mCallBack.onChattingImageLoaded();
						}
					}
				});
			}
		});
	}

	public void removeKeyCache(String id) {
		synchronized (mKeyCache) {
			mKeyCache.remove(id);
		}
	}
}
