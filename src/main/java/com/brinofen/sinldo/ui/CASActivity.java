package com.brinofen.sinldo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.brinofen.phone.core.voice.Device;
import com.brinofen.sinldo.core.RLVoiceHelper;
import com.brinofen.sinldo.core.UICallback;
import com.brinofen.sinldo.core.contact.ContactsException;
import com.brinofen.sinldo.core.net.HandlerException;
import com.brinofen.sinldo.core.tools.ServerException;
import com.brinofen.sinldo.dialog.CCPProgressDialog;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.service.HSCoreService;
import com.brinofen.sinldo.ui.plugin.ActionMenuItem;
import com.brinofen.sinldo.utils.LogUtil;
import com.brinofen.sinldo.utils.TextUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Base of the app's screens. It shows the layout of {@link #getLayoutId()} (none when it returns
 * 0) under the support action bar, builds the bar's items from setActionMenuItem, shows the
 * bar's home button for a back listener, receives the broadcasts given to registerReceiver in
 * {@link #onReceiveBroadcast}, and takes ContactService answers: a document with response code
 * "000000" goes to {@link #onUpdateUI}, other codes and errors become a toast. Messages sent to
 * {@link #getHandler()} reach {@link #handleNotifyMessage}.
 */
public abstract class CASActivity extends ActionBarActivity implements UICallback {

	private static final String ACTION_SERVICE_DESTORY = "com.brinofen.phone.intent.BrinofenIntent.ACTION_SERVICE_DESTORY";
	private static final int WHAT_ON_PROCESS = 256;
	private static final int WHAT_ON_ERROR = 257;
	private static final String TOAST_NETWORK = "无法连接到服务器，请检查你的网络或稍后重试";
	static final String TOAST_SERVER = "无法连接服务器，请稍后重试!";

	private View mActivityLayoutView;
	private CCPProgressDialog mProgressDialog;
	private MenuItem.OnMenuItemClickListener mOnBackMenuItemClickListener;
	private final ArrayList<ActionMenuItem> mActionMenuItems = new ArrayList<ActionMenuItem>();
	private BroadcastReceiver mReceiver;
	private ToneGenerator mToneGenerator;
	private boolean mNewMessageMute;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_ON_PROCESS) {
				handleDocument((Document) msg.obj);
			} else if (msg.what == WHAT_ON_ERROR) {
				handleError((Exception) msg.obj);
			} else {
				handleNotifyMessage(msg);
			}
		}
	};

	/** The screen's layout, or 0 for none. */
	protected abstract int getLayoutId();

	/** A successful ContactService answer (response code "000000"). */
	protected abstract void onUpdateUI(Document doc) throws Exception;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getLayoutId() != 0) {
			mActivityLayoutView = LayoutInflater.from(this).inflate(getLayoutId(), null);
			setContentView(mActivityLayoutView);
			onBaseContentViewAttach(mActivityLayoutView);
		}
	}

	/** Called once the screen's layout is in the window. */
	public void onBaseContentViewAttach(View activityView) {
	}

	/** The view inflated from getLayoutId(), or null. */
	public View getActivityLayoutView() {
		return mActivityLayoutView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		stopTone();
		super.onDestroy();
	}

	public Handler getHandler() {
		return mHandler;
	}

	/** Messages sent to getHandler(); the base ignores them. */
	protected void handleNotifyMessage(Message msg) {
	}

	/** A hook for screens that confirm something; the base does nothing. */
	public void onConfirm() {
	}

	protected String getLogUtilsTag(Class<? extends CASActivity> clz) {
		return LogUtil.getLogUtilsTag(clz);
	}

	// ---------------------------------------------------------------- answers of ContactService

	@Override
	public void onProcess(Document doc) {
		mHandler.obtainMessage(WHAT_ON_PROCESS, doc).sendToTarget();
	}

	@Override
	public void onError(String requestKey, Exception e) {
		LogUtil.e(getLogUtilsTag(getClass()), "request " + requestKey + " failed: " + e);
		mHandler.obtainMessage(WHAT_ON_ERROR, e).sendToTarget();
	}

	private void handleDocument(Document doc) {
		if (doc == null || isFinishing()) {
			return;
		}
		if (doc.getRespCode() != null && !"000000".equals(doc.getRespCode())) {
			String desc = TextUtils.isEmpty(doc.getRespDesc()) ? TOAST_SERVER : doc.getRespDesc();
			Toast.makeText(this, desc + "[" + doc.getRespCode() + "]", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			onUpdateUI(doc);
		} catch (Exception e) {
			LogUtil.e(getLogUtilsTag(getClass()), "onUpdateUI failed: " + e);
			Toast.makeText(this, TOAST_SERVER, Toast.LENGTH_SHORT).show();
		}
	}

	private void handleError(Exception e) {
		String toast = getErrorToast(e);
		if (!TextUtils.isEmpty(toast) && !isFinishing()) {
			Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
		}
	}

	/** The toast for a failed request: network, contacts or server trouble; null for others. */
	static String getErrorToast(Exception e) {
		if (e instanceof HandlerException) {
			return TOAST_NETWORK;
		} else if (e instanceof ContactsException) {
			return TOAST_SERVER;
		} else if (e instanceof ServerException) {
			return e.getMessage();
		}
		return null;
	}

	/** Shows the progress dialog with this text; what is the CCPProgressDialog style. */
	@Override
	public void showConnectionProgress(int what, String msg) {
		if (isFinishing()) {
			return;
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(msg);
			return;
		}
		mProgressDialog = CCPProgressDialog.showCCPProgressDialog(this, msg, true, what, null);
	}

	@Override
	public void closeConnectionProgress() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}

	@Override
	public void notifyProgress(String msg, int progress) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(msg);
		}
	}

	// ---------------------------------------------------------------- broadcasts

	/**
	 * Receives these actions in onReceiveBroadcast until the screen is destroyed; the core
	 * service's destroy notice is always added.
	 */
	protected final void registerReceiver(String[] actions) {
		if (actions == null) {
			return;
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onReceiveBroadcast(context, intent);
			}
		};
		registerInternalReceiver(this, mReceiver, actions);
	}

	/** Registers the receiver, not exported, for these actions and the core service's destroy notice. */
	static void registerInternalReceiver(Context host, BroadcastReceiver receiver, String[] actions) {
		IntentFilter filter = new IntentFilter(ACTION_SERVICE_DESTORY);
		for (String action : actions) {
			filter.addAction(action);
		}
		if (Build.VERSION.SDK_INT >= 33) {
			host.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			host.registerReceiver(receiver, filter);
		}
	}

	/** A registered broadcast; the base starts the core service again when it was destroyed. */
	protected void onReceiveBroadcast(Context context, Intent intent) {
		if (intent != null && ACTION_SERVICE_DESTORY.equals(intent.getAction())) {
			startService(new Intent(getApplicationContext(), HSCoreService.class));
		} else if (intent != null && "com.brinofen.sinldo.intent.CASIntent.INTENT_IM_RECIVE".equals(intent.getAction())
				&& intent.hasExtra("msg_id") && !mNewMessageMute) {
			playTone(ToneGenerator.TONE_PROP_ACK, 150);
		}
	}

	/** Whether a message arriving while this screen is open stays silent (no tone). */
	public void setNewMessageMute(boolean mute) {
		mNewMessageMute = mute;
	}

	// ---------------------------------------------------------------- action bar

	public void setActionBarTitle(int titleId) {
		setActionBarTitle(getString(titleId));
	}

	public void setActionBarTitle(String title) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	public void setDisplayHomeAsUpEnabled(boolean enabled) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(enabled);
		}
	}

	public void hideTitleView() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
	}

	public void showTitleView() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.show();
		}
	}

	/** Shows the action bar's home (back) button and runs this listener when it is pressed. */
	public void setOnBackMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
		mOnBackMenuItemClickListener = listener;
		setDisplayHomeAsUpEnabled(listener != null);
	}

	public void setActionMenuItem(int id, String title, MenuItem.OnMenuItemClickListener listener) {
		setActionMenuItem(id, title, listener, ActionMenuItem.ActionType.ACTION_TYPE_NORMAL);
	}

	public void setActionMenuItem(int id, int titleId, int iconId, MenuItem.OnMenuItemClickListener listener) {
		putActionMenuItem(new ActionMenuItem(id, getString(titleId), iconId, listener, ActionMenuItem.ActionType.ACTION_TYPE_NORMAL));
	}

	public void setActionMenuItem(int id, String title, MenuItem.OnMenuItemClickListener listener, ActionMenuItem.ActionType type) {
		putActionMenuItem(new ActionMenuItem(id, title, 0, listener, type));
	}

	/** An item with the same id is replaced. */
	private void putActionMenuItem(ActionMenuItem item) {
		for (int i = 0; i < mActionMenuItems.size(); i++) {
			if (mActionMenuItems.get(i).id == item.id) {
				mActionMenuItems.set(i, item);
				supportInvalidateOptionsMenu();
				return;
			}
		}
		mActionMenuItems.add(item);
		supportInvalidateOptionsMenu();
	}

	public void setAllActionBarMenuItemEnabled(boolean enabled) {
		for (ActionMenuItem item : mActionMenuItems) {
			item.enabled = enabled;
		}
		supportInvalidateOptionsMenu();
	}

	public void setSingleActionMenuItemEnabled(int id, boolean enabled) {
		for (ActionMenuItem item : mActionMenuItems) {
			if (item.id == id) {
				item.enabled = enabled;
			}
		}
		supportInvalidateOptionsMenu();
	}

	public void setSingleActionMenuItemVisibility(int id, boolean visible) {
		for (ActionMenuItem item : mActionMenuItems) {
			if (item.id == id) {
				item.visible = visible;
			}
		}
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (final ActionMenuItem item : mActionMenuItems) {
			final MenuItem menuItem = menu.add(0, item.id, 0, item.title);
			if (item.icon > 0) {
				menuItem.setIcon(item.icon);
			}
			menuItem.setEnabled(item.enabled);
			menuItem.setVisible(item.visible);
			MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
			if (item.type == ActionMenuItem.ActionType.ACTION_TYPE_BUTTON) {
				Button button = new Button(this);
				button.setText(item.title);
				button.setEnabled(item.enabled);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item.listener != null) {
							item.listener.onMenuItemClick(menuItem);
						}
					}
				});
				MenuItemCompat.setActionView(menuItem, button);
			} else {
				menuItem.setOnMenuItemClickListener(item.listener);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (mOnBackMenuItemClickListener != null) {
				return mOnBackMenuItemClickListener.onMenuItemClick(item);
			}
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// ---------------------------------------------------------------- keyboard, sound, helpers

	public void hideSoftKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public void showSoftKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** Plays a ToneGenerator tone for durationMs on the notification stream. */
	public void playTone(int tone, int durationMs) {
		if (mToneGenerator == null) {
			try {
				mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME / 2);
			} catch (RuntimeException e) {
				LogUtil.w("no tone generator: " + e.getMessage());
				return;
			}
		}
		mToneGenerator.startTone(tone, durationMs);
	}

	public void stopTone() {
		if (mToneGenerator != null) {
			mToneGenerator.stopTone();
			mToneGenerator.release();
			mToneGenerator = null;
		}
	}

	public void vibrate(int durationMs) {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(durationMs);
		}
	}

	/** Voice messages play through the earpiece (true) or the loudspeaker (false). */
	public void setVoiceEarpiece(boolean earpiece) {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(!earpiece);
		setVolumeControlStream(earpiece ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
	}

	/** The VoIP/IM device, or null before the SDK is registered. */
	public Device getDeviceHelper() {
		return RLVoiceHelper.getInstance().getDevice();
	}

	/** Whether the VoIP/IM device is there; a toast tells the user when not. */
	public boolean checkeDeviceHelper() {
		if (getDeviceHelper() == null) {
			Toast.makeText(this, TOAST_NETWORK, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public void startCCPActivity(Class<?> clazz, Intent intent) {
		intent.setClass(this, clazz);
		startActivity(intent);
	}

	public void releaseStringArray(String[] array) {
		TextUtil.releaseStringArray(array);
	}
}
