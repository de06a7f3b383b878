/*
 * Logs an uncaught exception, writes its thread name and stack trace to a file named after the
 * current time, then passes the exception on to the handler installed before it. init must be
 * called with a context before any crash, because uncaughtException reads the files directory from
 * it. One instance serves the whole process through getInstance.
 */
package com.brinofen.sinldo.core.tools;

import android.content.Context;

import com.brinofen.sinldo.utils.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the stack trace of an uncaught exception to a crash file in the app's files directory
 * (crash/crash-yyyyMMdd-HHmmss.log) and to the log, then lets the previous handler end the
 * process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler sInstance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (sInstance == null) {
			sInstance = new CrashHandler();
		}
		return sInstance;
	}

	public void init(Context context) {
		mContext = context;
		// Checking against this keeps a repeated init from saving this object as the previous
		// handler, which would make uncaughtException call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.e("[CrashHandler] uncaught exception in " + thread.getName() + ": " + android.util.Log.getStackTraceString(ex));
		PrintWriter out = null;
		// Any failure while writing, including a missing context, is only logged, so the previous
		// handler still runs.
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			dir.mkdirs();
			// Names have one-second resolution, so two crashes in the same second write the same
			// file and the later one replaces it.
			String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
			out = new PrintWriter(new FileWriter(new File(dir, name)));
			out.println("thread: " + thread.getName());
			ex.printStackTrace(out);
		} catch (Exception e) {
			LogUtil.e("[CrashHandler] cannot write crash file: " + e);
		} finally {
			if (out != null) {
				out.close();
			}
		}
		// With no previous handler, nothing more happens after the file is written.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}

