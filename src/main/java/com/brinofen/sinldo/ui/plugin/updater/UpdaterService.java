package com.brinofen.sinldo.ui.plugin.updater;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.brinofen.sinldo.core.io.FileAccessor;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the new version's package (the client info's download address) into the app folder
 * as MD5(url), reporting progress, completion or cancellation to the open AppUpdaterUI. The
 * package size is kept as "updater_sumByte" so AppUpdaterUI can tell a complete download. The
 * end of the download is reported on the main thread.
 */
public class UpdaterService extends Service {

	private static final String TAG = LogUtil.getLogUtilsTag(UpdaterService.class);
	private static UpdaterService sInstance;
	private volatile boolean mCancelled;
	private Thread mThread;

	public static UpdaterService getUpdaterService() {
		return sInstance;
	}

	/** Cancels a running download and stops the service. */
	public static void stopInstance() {
		if (sInstance != null) {
			sInstance.mCancelled = true;
			sInstance.stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sInstance = this;
		if (mThread == null) {
			mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					download();
				}
			}, "UpdaterService");
			mThread.start();
		}
		return START_NOT_STICKY;
	}

	private void download() {
		String url = Global.clientInfo().getDownloadAddr();
		File file = new File(FileAccessor.APPS_ROOT_DIR, FileAccessor.getFileNameMD5(url.getBytes()));
		boolean done = false;
		try {
			file.getParentFile().mkdirs();
			URLConnection conn = new URL(url).openConnection();
			int total = conn.getContentLength();
			getSharedPreferences(Global.SYSTEM_CONFIG_PREFS, Context.MODE_PRIVATE).edit().putInt("updater_sumByte", total).commit();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int read = 0;
			for (int n; !mCancelled && (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
				read += n;
				if (AppUpdaterUI.getUpdaterInstance() != null && total > 0) {
					AppUpdaterUI.getUpdaterInstance().notifyByteProgress(total, read);
				}
			}
			out.close();
			in.close();
			done = !mCancelled;
		} catch (Exception e) {
			LogUtil.e(TAG, "download failed " + e);
		}
		final boolean complete = done;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AppUpdaterUI ui = AppUpdaterUI.getUpdaterInstance();
				if (ui != null) {
					if (complete) {
						ui.onComplete();
					} else {
						ui.onCancle();
					}
				}
				stopSelf();
			}
		});
	}

	@Override
	public void onDestroy() {
		mCancelled = true;
		if (sInstance == this) {
			sInstance = null;
		}
		super.onDestroy();
	}
}
