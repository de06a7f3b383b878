/*
 * Shows the app-update prompt as a single live activity, downloads the new APK through
 * UpdaterService and hands the finished file to the system installer. onCreate either installs an
 * APK already sitting under FileAccessor.APPS_ROOT_DIR or builds the prompt dialog. The dialog's
 * positive button starts UpdaterService and posts an ongoing notification under
 * Updater.NOTIFICATION_ID_UPDATER. As a ReadDataListener it then receives progress, completion and
 * cancel callbacks, which update the button text and the notification, rename the downloaded file
 * to the URL's last path segment and launch the install intent. The static mInstance lets
 * destoryUpdaterUI and getUpdaterInstance reach the current activity.
 */
package com.brinofen.sinldo.ui.plugin.updater;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ReadDataListener;
import com.brinofen.sinldo.core.io.FileAccessor;
import com.brinofen.sinldo.dialog.CCPAlertBuilder;
import com.brinofen.sinldo.dialog.CCPAlertDialog;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.base.DialogManager;
import com.brinofen.sinldo.ui.preference.SystemConfigPrefs;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.LogUtil;
import com.brinofen.sinldo.utils.NotificationUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;

/**
 * @Description: 更新APP界面
 */
@NBSInstrumented
public class AppUpdaterUI extends Activity implements ReadDataListener {
	/** 标示 */
	public static final String TAG = LogUtil.getLogUtilsTag(AppUpdaterUI.class);
	/** AppUpdaterUI对象 */
	public static AppUpdaterUI mInstance;
	/**
	 * 获取AppUpdaterUI对象
	 */
	public static AppUpdaterUI getUpdaterInstance() {
		// Null when no instance has passed onCreate's checks, or after the registered instance's
		// onDestroy.
		return mInstance;
	}

	/** 下载进度通知 */
	private Notification mNotification;
	/** 通知管理*/
	private NotificationManager mNotificationManager;
	/** 更新提示弹出框*/
	private CCPAlertDialog mUpdateDailog;
	/** 更新按钮*/
	private Button mPositiveUpdate;
	/** 取消按钮*/
	private Button mNegativeUpdate;

	/**
	 * 更新确定按钮监听
	 */
	private final DialogInterface.OnClickListener mUpdaterListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			LogUtil.d(TAG, "getBtn (ok button) is click");
			// Without mounted external storage the prompt is closed and the activity finished, and
			// no download is started.
			if (!FileAccessor.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				LogUtil.d(TAG, "no sdcard.");
				mUpdateDailog.dismiss();
				destoryUpdaterUI();
				return;
			}
			// While the APK is not complete, the dialog is locked into a downloading state: cancel
			// is hidden, update is disabled and the text reads 0%. UpdaterService is then started
			// with a copy of this activity's intent, so its extras reach the service, plus the
			// foreground flag.
			if (!checkUpdater()) {// 检测更新APK是否已下载完整
				mNegativeUpdate.setVisibility(View.GONE);
				mPositiveUpdate.setEnabled(false);
				mPositiveUpdate.setText(getString(R.string.update_getting_updatepack) + "(0%)");
				mUpdateDailog.showButton(DialogInterface.BUTTON_NEGATIVE, false);

				Intent intent = new Intent(AppUpdaterUI.this.getIntent());
				intent.setClass(AppUpdaterUI.this, UpdaterService.class);
				intent.putExtra("intent_extra_run_in_foreground", true);
				startService(intent);

				// The notification is created only here, so updateComplete relies on this path
				// having run before it.
				showUpdaterNotification();
			} else {
				doInstanllAction();
			}
		}
	};

	/**
	 * 取消更新按钮
	 */
	private final DialogInterface.OnCancelListener mCancleListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			showCancleTips();
		}
	};

	/**
	 *  显示取消更新提示
	 */
	protected void showCancleTips() {
		// With no running service there is nothing to cancel, so the activity simply closes.
		UpdaterService updaterSer = UpdaterService.getUpdaterService();
		if (updaterSer == null) {
			destoryUpdaterUI();
			return;
		}

		CCPAlertBuilder builder = new CCPAlertBuilder(this);
		builder.setTitle(R.string.app_tip);
		builder.setMessage(R.string.cancel_download);
		builder.setCancleble(false);
		builder.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UpdaterService.stopInstance();
				destoryUpdaterUI();
			}
		});
		builder.setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This is the keep-downloading choice. The old dialog is dismissed and
				// showUpdaterTips builds a fresh one, replacing mUpdateDailog and both button
				// fields, so the lines after it act on the new dialog.
				if (mUpdateDailog != null && mUpdateDailog.isShowing()) {
					mUpdateDailog.dismiss();
				}
				showUpdaterTips();
				mNegativeUpdate.setVisibility(View.GONE);
				mPositiveUpdate.setEnabled(false);
				mPositiveUpdate.setText(getString(R.string.update_getting_updatepack) + "(0%)");
				mUpdateDailog.showButton(DialogInterface.BUTTON_NEGATIVE, false);
			}
		});
		
		CCPAlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		DialogManager.putDialog(this, dialog);
	}

	/**
	 * 检测Updater，下载地址为空时也视为可直接安装
	 */
	protected boolean checkUpdater() {
		// Starts true, so an empty download address counts as already downloaded and the caller
		// goes straight to install. Otherwise a file named by the URL's MD5 plus .apk must exist,
		// and its length must equal the byte total stored under updater_sumByte. For example, a
		// stored 0 matches only an empty file.
		boolean downloaded = true;
		String url = Global.clientInfo().getDownloadAddr();
		if (!TextUtils.isEmpty(url)) {
			downloaded = false;
			String name = FileAccessor.getFileNameMD5(url.getBytes()) + ".apk";
			File file = new File(name);

			if (file.exists()) {
				int totalByte = getSystemConfigPrefs().getInt("updater_sumByte", 0);
				if (totalByte == file.length()) {
					downloaded = true;
				}
			}
		}
		return downloaded;
	}
	/**
	 * 销毁Updater界面
	 */
	public static void destoryUpdaterUI() {
		// Does nothing when no instance is registered.
		if (mInstance != null) {
			mInstance.destory();
		}
	}
	/**
	 * 销毁
	 */
	private void destory() {
		if (mUpdateDailog != null && mUpdateDailog.isShowing()) {
			mUpdateDailog.dismiss();
		}
		finish();
	}
	/**
	 * 显示Updater通知
	 */
	private void showUpdaterNotification() {
		mNotification = NotificationUtil.showAppUpdater(this, getString(R.string.app_downloading) + "0%", null);
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// Percent 0 makes a tap reopen this activity rather than the installer. FLAG_ONGOING_EVENT
		// keeps the notification in place until updateComplete swaps in FLAG_AUTO_CANCEL.
		mNotification.contentIntent = getPendingIntent(0);
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotificationManager.notify(Updater.NOTIFICATION_ID_UPDATER, mNotification);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only one live instance is kept. If the registered one is finishing, or another live one
		// exists, this new activity finishes at once and leaves mInstance alone.
		if (mInstance != null && mInstance.isFinishing()) {
			LogUtil.d(TAG, "AppInstallerUI is there, finish self");
			finish();
		} else if (mInstance != null && !mInstance.isFinishing() && mInstance != this) {
			LogUtil.d(TAG, "duplicate instance, finish self");
			LogUtil.d(TAG, "we already got one instance, does it gonna leak?");
			finish();
		} else {
			mInstance = this;
			setContentView(R.layout.empty);
			// An APK already under APPS_ROOT_DIR with the URL's file name is installed without a
			// prompt, and the activity then closes.
			if (checkUpdaterExist()) {
				// show installer directly without user prompting
				doInstanllAction();
				destoryUpdaterUI();
			} else {
				showUpdaterTips();
			}
		}
	}
	
	/**
	 * 显示Updater提示
	 */
	private void showUpdaterTips() {
		LogUtil.d(TAG, "showUpdateDlg, downloadUrls = " + Global.clientInfo().getDownloadAddr());
		CCPAlertBuilder builder = new CCPAlertBuilder(this);
		builder.setTitle(R.string.fmt_update);
		builder.setOkClickDismiss(false);
		builder.setCancleble(true);
		builder.setOnCancelListener(mCancleListener);
		// The format receives the new version with a literal suffix, the version description and
		// the size text from getPackageSize.
		builder.setMessage(getString(R.string.fmt_update_info, 
				Global.clientInfo().getClientVersion()+"版本新特性：", Global.clientInfo().getClientVerdesc(), getPackageSize()));
		builder.setNegativeButton(getString(R.string.update_cancel), null);
		builder.setPositiveButton(getString(R.string.update_now), mUpdaterListener);
		mUpdateDailog = builder.create();
		mUpdateDailog.setCanceledOnTouchOutside(false);
		
		// The button references are taken after create so the click listeners and
		// notifyByteProgress can change their text, state and visibility.
		mPositiveUpdate = mUpdateDailog.getButton(DialogInterface.BUTTON_POSITIVE);
		mNegativeUpdate = mUpdateDailog.getButton(DialogInterface.BUTTON_NEGATIVE);
		mUpdateDailog.show();
	}
	
	/**
	 * 获取包大小
	 */
	public String getPackageSize() {
		// The size in bytes comes from Updater.onProcess. For example, 1572864 / 1048576 = 1.5,
		// formatted as "1.50 MB"; a missing value gives "0.00 MB".
		int len = SystemConfigPrefs.getSystemConfigPrefs().getInt("new_version_length", 0);
		DecimalFormat df = new DecimalFormat("##0.00");
		return df.format(len / (double)(1024 * 1024)) + " MB";
	}

	/**
	 * 检测Updater更新包是否存在
	 */
	private boolean checkUpdaterExist() {
		// Existence alone decides; the file's size is not compared.
		String updaterName = getUpdaterName();
		File file = new File(FileAccessor.APPS_ROOT_DIR, updaterName);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * 执行安装操作
	 */
	public void doInstanllAction() {
		CCPAppManager.getContext().startActivity(getInstanllIntent());
	}

	/**
	 * 安装Intent
	 */
	public Intent getInstanllIntent() {
		File file = new File(FileAccessor.APPS_ROOT_DIR, getUpdaterName());
		Intent intent = null;
		if (file.exists()) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
		}
		return intent;
	}

	/**
	 * 获取更新配置
	 */
	public SharedPreferences getSystemConfigPrefs() {
		return CCPAppManager.getContext().getSharedPreferences(Global.SYSTEM_CONFIG_PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * 获取更新配置Editor
	 */
	public SharedPreferences.Editor getSystemConfigPrefsEdit() {
		return getSystemConfigPrefs().edit();
	}

	@Override
	protected void onDestroy() {
		LogUtil.d(TAG, "onDestroy");
		// The static reference is cleared only if it still points here, so a rejected duplicate
		// finishing later cannot unregister the live instance.
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void notifyByteProgress(int totalByte, int readByte) {
		LogUtil.d(TAG, "notifyByteProgress totalByte=" + totalByte + " , readByte=" + readByte);
		// The long multiply keeps readByte * 100 from overflowing int, and totalByte must be
		// non-zero. For example, 734003 of 1468006 bytes gives 50.
		final int percent = (int) (readByte * 100L / totalByte);
		// mPercent holds the last percent pushed to the notification (a multiple of 5), so a
		// repeat of that value returns early. Other values still update the button.
		if (percent == mPercent) {
			return;
		}
		if (mNotification != null) {
			notifyUpdaterNotification(percent);
		}
		// The button is only changed through runOnUiThread, so this callback may arrive on another
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mPositiveUpdate != null) {
					mPositiveUpdate.setText(getString(R.string.update_getting_updatepack) + "(" + percent + "%)");
				}
			}
		});
	}

	/** 百分比*/
	int mPercent = 0;

	/**
	 * 更新通知中的下载进度
	 */
	private void notifyUpdaterNotification(final int percent) {
		RemoteViews remoteViews = mNotification.contentView;
		// The notification is refreshed only at multiples of 5. For example, 37% updates just the
		// button, while 40% also reposts the notification and records mPercent.
		if (percent % 5 == 0 || percent == 100) {
			mPercent = percent;
			remoteViews.setTextViewText(getRemoteViewsTextId(), getString(R.string.app_downloading) + percent + "%");
			mNotificationManager.notify(Updater.NOTIFICATION_ID_UPDATER, mNotification);
		}
	}

	/**
	 * PendingIntent
	 */
	public PendingIntent getPendingIntent(int percent) {
		Intent intent = getInstanllIntent();
		// Below 100 a tap reopens this activity; at 100 it carries the install intent built for
		// the renamed APK.
		if (percent < 100) {
			intent = new Intent(this, AppUpdaterUI.class);
		}

		return PendingIntent.getActivity(this, 0, intent, 0);
	}

	/**
	 * 获取ID
	 */
	public int getRemoteViewsTextId() {
		// Looks up the platform's internal id of the notification text view by reflection; any
		// failure leaves 0.
		int resource = 0;
		try {
			Class<?> idClass = Class.forName("com.android.internal.R$id");
			Field textField = idClass.getField("text");
			textField.setAccessible(true);
			resource = textField.getInt(null);
		} catch (Exception e) {
		}
		return resource;
	}

	@Override
	public void onComplete() {
		LogUtil.d(TAG, "onComplete");
		
		// The downloaded file, named by the URL's MD5, is renamed to the URL's last path segment.
		// This must happen before doInstanllAction, which looks the APK up by that name.
		String url = Global.clientInfo().getDownloadAddr();
		String tmpFileName = FileAccessor.getFileNameMD5(url.getBytes());
		String updaterName = getUpdaterName();
		
		File file = new File(FileAccessor.APPS_ROOT_DIR, tmpFileName);
		if (file.exists()) {
			file.renameTo(new File(FileAccessor.APPS_ROOT_DIR, updaterName));
		}
		
		updateComplete();
		doInstanllAction();
		destoryUpdaterUI();
	}

	/**
	 * 更新完成，刷新通知状态
	 */
	public void updateComplete() {
		// Relies on showUpdaterNotification having set mNotification and mNotificationManager.
		RemoteViews remoteViews = mNotification.contentView;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.icon = android.R.drawable.stat_sys_download_done;
		mNotification.contentIntent = getPendingIntent(100);

		// Resetting to 0 lets a later download's progress pass the repeat check again.
		mPercent = 0;		

		remoteViews.setTextViewText(getRemoteViewsTextId(), getString(R.string.app_download_finish));
		mNotificationManager.notify(Updater.NOTIFICATION_ID_UPDATER, mNotification);
	}

	/**
	 * 更新出错时取消更新通知
	 */
	public void onUpdaterError() {
		NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(Updater.NOTIFICATION_ID_UPDATER);
	}

	/**
	 * 获取名称
	 */
	public String getUpdaterName() {
		 String url = Global.clientInfo().getDownloadAddr();
		 // Takes the text after the last slash: a/b/app.apk gives app.apk. With no slash,
		 // lastIndexOf is -1 and the whole address is returned.
		 String name = url.substring(url.lastIndexOf("/") + 1, url.length());
		 return name;
	}

	@Override
	public void onCancle() {
		// A cancelled download removes the progress notification the same way an error does.
		onUpdaterError();
	}

	@Override
	protected void onStart() {
		super.onStart();
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}
