/*
 * Runs the version check behind a LinearLayout that also serves as a UICallback, with or without a
 * progress dialog. Each factory records the current time under recomended_update_ignore, cancels
 * the updater notification and calls onStart to create mCoreHandler. beginUpdate then asks
 * ContactService for the latest version. onProcess saves the package size and client info and
 * posts 2, and onError posts 1. handlerUpdater turns these, on the handler's thread, into dialog
 * text, stored flags, the AppUpdaterUI launch and the CheckVersionUpdate callback.
 */
package com.brinofen.sinldo.ui.plugin.updater;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.sinldo.CASApplication;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.core.UICallback;
import com.brinofen.sinldo.dialog.CCPProgressDialog;
import com.brinofen.sinldo.model.ClientAuthInfo;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.preference.SystemConfigPrefs;
import com.brinofen.sinldo.utils.CheckUtil;
import com.brinofen.sinldo.utils.DateUtil;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.Global.RequestKey;
import com.brinofen.sinldo.utils.LogUtil;

/**
 * @Description: 更新控制
 */
public class Updater extends LinearLayout implements UICallback {
	/** 标示 */
	public static final String TAG = LogUtil.getLogUtilsTag(Updater.class);
	/** 更新ID */
	public static final int NOTIFICATION_ID_UPDATER = 34;
	/** 进度框 */
	private CCPProgressDialog mProgressDialog;
	/**
	 * Set true by each factory; handlerUpdater re-shows the progress dialog only while it is
	 * false.
	 */
	private boolean mUpdating = false;
	/** 程序版本更新接口回调 */
	private CheckVersionUpdate mCheckVersionUpdate;
	/** 在主线程处理更新结果 */
	Handler mCoreHandler;
	private boolean mRoutine = false;
	/** 更新类型*/
	private int mType;

	/**
	 * Used by updaterSilence, which needs no layout.
	 */
	public Updater(Context context) {
		super(context);
	}

	/**
	 * Used when R.layout.ccp_updater is inflated, since inflation calls the attribute-set
	 * constructor.
	 */
	public Updater(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 显示获取更新信息的进度框
	 */
	public static Updater showWithProgress(Context context, DialogInterface.OnCancelListener l) {
		// Returns null for a null context or for an Activity that is finishing or has no window,
		// with nothing written or cancelled. A failure while showing the dialog also returns null.
		if (context == null) {
			return null;
		}
		
		if (context instanceof Activity && 
				(((Activity) context).isFinishing() || ((Activity) context).getWindow() == null)) {
			LogUtil.e(TAG, "showWithProgress, context isFinishing");
			return null;
		}
		getSystemConfigPrefsEdit().putLong("recomended_update_ignore", DateUtil.getCurrentTime()).commit();
		((NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID_UPDATER);

		LogUtil.d(TAG, "showWithProgress");
		// The layout's root must be an Updater for this cast to hold.
		Updater view = (Updater) View.inflate(context, R.layout.ccp_updater, null);
		view.onStart();
		
		// The dialog is cancelable and uses the caller's listener; its message shows while the
		// check runs.
		CCPProgressDialog proDlg = CCPProgressDialog.showCCPProgressDialog(context, context.getString(R.string.update_getting_updateinfo), true, 0, l);
		proDlg.setCancelable(true);
		
		try {
			view.mProgressDialog = proDlg;
			view.mProgressDialog.show();
			view.mUpdating = true;
		} catch (Exception e) {
			LogUtil.e(TAG, "exception in showWithProgress, " + e.getMessage());
			return null;
		}
		return view;
	}
	
	/**
	 * 获取更新配置Editor
	 */
	public static SharedPreferences.Editor getSystemConfigPrefsEdit() {
		return CCPAppManager.getContext().getSharedPreferences(Global.SYSTEM_CONFIG_PREFS, Context.MODE_PRIVATE).edit();
	}
	
	/**
	 * 显示更新UI
	 */
	public static Updater showUpdateDialog(Context context, DialogInterface.OnCancelListener l) {
		getSystemConfigPrefsEdit().putLong("recomended_update_ignore", DateUtil.getCurrentTime()).commit();
		((NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID_UPDATER);

		LogUtil.d(TAG, "show update dialog");
		Updater view = (Updater) View.inflate(context, R.layout.ccp_updater, null);
		view.onStart();
		
		// Unlike showWithProgress, the context is not checked, the message is empty and show() is
		// not called here.
		CCPProgressDialog proDlg = CCPProgressDialog.showCCPProgressDialog(context, "", true, 0, l);
		proDlg.setCancelable(true);
		view.mProgressDialog = proDlg;
		view.mUpdating = true;
		
		return view;
	}
	/**
	 * 异步更新方式
	 */
	public static Updater updaterSilence(Context context) {
		getSystemConfigPrefsEdit().putLong("recomended_update_ignore", DateUtil.getCurrentTime()).commit();
		((NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID_UPDATER);
		LogUtil.d(TAG, "updater silence");
		// No dialog is created, so handlerUpdater skips every dialog branch and never starts
		// AppUpdaterUI; only the prefs and the callback are updated.
		Updater view = new Updater(context);
		view.onStart();
		view.mUpdating = true;
		return view;
	}
	
	private void onStart() {
		// Handler() binds to the calling thread's Looper, so the factories must run on a looper
		// thread. The handler must exist before beginUpdate, because onProcess and onError post to
		// it.
		mCoreHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				handlerUpdater(msg.what);			
			}		
		};
		
	}

	/**
	 * 开始执行程序的更新动作
	 */
	public void beginUpdate(int type) {
		beginUpdate(type, false);
	}
	
	/**
	 * 开始执行程序的更新动作
	 */
	public void beginUpdate(int type, boolean routine) {
		mRoutine = routine;
		mType = type;
		// This Updater is passed as the UICallback, so the answer comes back through onProcess or
		// onError.
		ContactService.getInstance().doUpdateVersion(this, CCPAppManager.getVersion());
	}
	
	/**
	 * 程序版本更新接口回调
	 */
	public void setCallBack(CheckVersionUpdate cvu) {
		this.mCheckVersionUpdate = cvu;
	}

	/**
	 * 处理更新
	 */
	private void handlerUpdater(int what) {
		if (!mUpdating) {
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}
		// 1 means the request failed: the spinner is hidden and the error text is shown in the
		// dialog.
		if (what == 1) {// 获取信息失败
			if (mProgressDialog != null) {
				mProgressDialog.hideProgressBar();
				TextView tv = (TextView) mProgressDialog.findViewById(R.id.ccp_progress_dialog_msg);
				tv.setText(R.string.update_err_getinfo);
			}
		} else if (what == 2) {
			boolean updateAvailable = hasNewVersion();
			if (updateAvailable) {
				ClientAuthInfo ai = Global.clientInfo();
				getSystemConfigPrefsEdit().putString("new_version", ai.getClientVersion()).putBoolean("version_update", updateAvailable).commit();
				// AppUpdaterUI is launched only while the progress dialog is still showing, so a
				// cancelled or silent check just stores the flags and notifies the callback.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
					CCPAppManager.getContext().startActivity(new Intent(CCPAppManager.getContext(), AppUpdaterUI.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				if (mCheckVersionUpdate != null) {
					mCheckVersionUpdate.onUpdateVersoin();
				}
			} else {
				getSystemConfigPrefsEdit().putBoolean("version_update", false).commit();
				if (mProgressDialog != null) {
					mProgressDialog.hideProgressBar();
					TextView tv = (TextView) mProgressDialog.findViewById(R.id.ccp_progress_dialog_msg);
					tv.setText(R.string.update_noupdate);
				}
				
			}
		}
	}

	/**
	 * 更新版本
	 */
	public boolean hasNewVersion() {
		String localVersion = Global.getVersion();// 获取本版版本
		ClientAuthInfo ai = Global.clientInfo();// 获取系统信息	
		String netVersion = ai.getClientVersion();// 获取网络版本
		// If either version is empty there is no update; otherwise CheckUtil.versionCompare's
		// answer is returned unchanged.
		if (TextUtils.isEmpty(localVersion)|| TextUtils.isEmpty(netVersion)) {
			return false;
		}
		return CheckUtil.versionCompare(localVersion, netVersion);
	}
	
	@Override
	public void showConnectionProgress(int progressStyle, String message) {
		// no need to implement here
	}

	@Override
	public void closeConnectionProgress() {
		// no need to implement here
	}

	@Override
	public void notifyProgress(String message, int progress) {
		// no need to implement here
	}

	@Override
	public void onProcess(Document doc) {
		// Only responses for the client-version key are handled, and others are ignored. getSize
		// must parse as an int, or NumberFormatException is thrown before anything is saved.
		if (doc != null && RequestKey.KEY_UPDATE_CLIENT_VERSION.equals(doc.getRequestKey())) {
			ClientAuthInfo ai = (ClientAuthInfo) doc;	
			SystemConfigPrefs.getSystemConfigPrefsEdit().putInt("new_version_length", Integer.parseInt(ai.getSize())).commit();
			SQLiteManager.getInstance().updateClientAuthInfo(ai);
			// The client info is stored in SQLite and read back before being set on the
			// application, then message 2 runs the comparison on the handler's thread.
			ai =  SQLiteManager.getInstance().queryClientAuthInfo();
			CASApplication.getInstance().setClientAuthInfo(ai);
			mCoreHandler.sendEmptyMessage(2);
		}
	}
	
	@Override
	public void onError(String key, Exception error) {
		// Any error, whatever its key, posts 1.
		mCoreHandler.sendEmptyMessage(1);
	}
}
