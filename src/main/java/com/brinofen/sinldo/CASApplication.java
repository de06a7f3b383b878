/*
 * Holds process-wide state for the app and is reached through the static getInstance(). On
 * creation it records the instance, sets up crash handling and logging, indexes drawables whose
 * names start with "icon_", loads any stored ClientAuthInfo (which sets Global.IsActive), reads a
 * MIME-type properties resource and starts networking. Later callers decode icons lazily into a
 * soft-reference cache, read device and manifest data, keep key/value data in memory or
 * SharedPreferences, and start the VoIP helper once the user is active. Logout removes the stored
 * auth, clears the active flag, reloads contacts and broadcasts the change.
 */
package com.brinofen.sinldo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.sinldo.core.ContactsCache;
import com.brinofen.sinldo.core.CoreServiceListener;
import com.brinofen.sinldo.core.RLVoiceHelper;
import com.brinofen.sinldo.core.net.HandlerException;
import com.brinofen.sinldo.core.structure.ArrayLists;
import com.brinofen.sinldo.core.tools.CrashHandler;
import com.brinofen.sinldo.model.ClientAuthInfo;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.list.SimpleContact;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.sqlite.UserSipInfoStorage;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.LogUtil;
import com.brinofen.sinldo.utils.ProtocolUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import net.sourceforge.pinyin4j.PinyinHelper;

public final class CASApplication extends Application {
	/**
	 * Set at the start of onCreate, so getInstance() returns null only before the application
	 * object has been created.
	 */
	private static CASApplication instance = null;
	/**
	 * Stays null until initProperties runs, so getProperties depends on onCreate having finished.
	 */
	private Properties properties;
	// 图标缓存
	private final HashMap<String, SoftReference<Bitmap>> iconsCache = new HashMap<String, SoftReference<Bitmap>>();
	// 图标缓存对应的工程中的文件名及其R文件中的id
	private final HashMap<String, Integer> iconKeyValue = new HashMap<String, Integer>();

	private CoreServiceListener mCoreServiceListener;

	private TelephonyManager mTelephonyManager;

	private ClientAuthInfo clientAuthInfo;

	/**
	 * Defaults of 480x800 hold until setWidth or setHeight is called.
	 */
	private int width = 480;
	private int height = 800;

	/**
	 * Static, and created in onCreate only when it is still null, so a list assigned earlier is
	 * kept.
	 */
	public static ArrayList<String> interphoneIds = null;

	/**
	 * Created by initVoipHelper; isSdkInited treats a non-null helper as a started SDK.
	 */
	private RLVoiceHelper rlVoiceHelper;

	private boolean forceLogout = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before every init step so that code run during those steps can already reach
		// the application through getInstance().
		instance = this;
		CCPAppManager.setContext(instance);
		initAsyncTask();
		initApps();
		initIcons();
		initClientAuthInfo();
		initSQLiteManager();
		initProperties();
		initNetwork();
		if (null == interphoneIds)
			interphoneIds = new ArrayList<String>();

	}

	/**
	 * The background work does nothing; the only effect is that AsyncTask is first used from
	 * onCreate, on the main thread.
	 */
	private void initAsyncTask() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
	}

	/**
	 * 初始化应用程序
	 */
	private void initApps() {
		// Set up before the logging switch and the remaining init steps in onCreate.
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		LogUtil.v("Application started.");
		// The switch comes from the LOGGING meta-data flag in the manifest, read by
		// getLoggingSwitch.
		Log4Util.init(getLoggingSwitch());
	}

	/**
	 * 初始化数据库
	 */
	private void initSQLiteManager() {
		SQLiteManager.getInstance();
	}

	/**
	 * 初始化属性
	 */
	private void initProperties() {
		// 初始化属性
		if (properties == null)
			properties = new Properties();

		// try-with-resources closes the stream; any failure is only printed, leaving properties
		// empty rather than null.
		try (InputStream in = getResources().openRawResource(R.raw.mimetype)) {
			properties.load(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化app bean
	 */
	private void initClientAuthInfo() {
		// init bean
		setClientAuthInfo(SQLiteManager.getInstance().queryClientAuthInfo());

		// Global.IsActive becomes true only when a stored record exists and has a userid;
		// initVoipHelper and isSdkInited both depend on this flag.
		if (getClientAuthInfo() == null || (getClientAuthInfo().getUserid() == null)) {
			Global.IsActive = false;
			LogUtil.w("[CASApplication] user is not register yet.");
		} else {
			Global.IsActive = true;
			LogUtil.w("[CASApplication] userid: " + clientAuthInfo.getUserid());
		}
	}

	private void initIcons() {
		// Reads every static field of R.drawable; a field named "icon_smile", for example, is
		// stored as "icon_smile" mapped to its int resource id.
		Field[] fields = R.drawable.class.getDeclaredFields();
		if (fields != null) {
			LogUtil.d("[CASApplication] get all icons by reflect: " + fields.length);
			for (Field field : fields) {
				// 通过反射获取 icon_ 开头的资源id
				try {
					String iconName = field.getName();
					if (iconName.startsWith("icon_")) {
						// The fields are static, so the argument passed to getInt is ignored.
						int resId = field.getInt(R.drawable.class);
						iconKeyValue.put(iconName, resId);
						LogUtil.v("[CASApplication] get a icon by name: " + iconName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 初始化网络服务
	 */
	private void initNetwork() {
		ProtocolUtil.initNetwork(getApplicationContext());
	}

	public void initVoipHelper() {
		// Does nothing unless the user is active and auth info is loaded.
		if (Global.IsActive && clientAuthInfo != null) {
			if (rlVoiceHelper == null) {
				rlVoiceHelper = RLVoiceHelper.getInstance();
			} else {
				LogUtil.w("[CASApplication] rlVoiceHelper exist.");
			}

			// A helper without a device shuts down any previous CCPCall, then registers only when
			// a VoIP account is stored for the current userid.
			if (rlVoiceHelper.getDevice() == null) {
				CCPCall.shutdown();
				if (UserSipInfoStorage.getInstance().isExistVoipAccount(clientAuthInfo.getUserid())) {
					rlVoiceHelper.registerCCP();
				} else {
					LogUtil.w("[CASApplication] voip account db is null.");
				}
			}
		}
	}

	public boolean isSdkInited() {
		return Global.IsActive && rlVoiceHelper != null;
	}

	/**
	 * 获取表情缓存的图片资源
	 */
	public Bitmap getBitmapByCache(String iconName) {
		// Decodes on a miss or when the soft reference has been cleared by the GC; iconName must
		// be one of the names collected by initIcons, because the Integer lookup is unboxed for
		// decodeResource.
		Bitmap bitmap = null;
		SoftReference<Bitmap> reference = iconsCache.get(iconName);
		if (reference == null || reference.get() == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), iconKeyValue.get(iconName));
			iconsCache.put(iconName, new SoftReference<Bitmap>(bitmap));
		} else {
			bitmap = reference.get();
		}
		return bitmap;
	}

	/**
	 * 读取properties文件中的数据
	 */
	public String getProperties(String key) {
		return properties.getProperty(key);
	}

	/**
	 * 获取缓存bitmap图片缓存数量
	 */
	public int getCacheBitmapSize() {
		return iconsCache.size();
	}

	/**
	 * 判读缓存图片或图标是否存在
	 */
	public boolean isIconCache(String name) {
		// Checks only the map entry, not the referent, so it can return true after the GC has
		// cleared the bitmap.
		if (iconsCache.containsKey(name) && iconsCache.get(name) != null) {
			return true;
		}
		return false;
	}

	public static CASApplication getInstance() {
		if (instance == null) {
			LogUtil.w("[CASApplication] instance is null.");
		}
		return instance;
	}

	/**
	 * 发送广播
	 */
	public void sendBroadcast(String value) {
		// Wraps the string as the Intent action and calls the standard sendBroadcast(Intent).
		Intent i = new Intent(value);
		sendBroadcast(i);
	}

	public InputStream getAssetsInputStream(final String name) throws IOException {
		return getApplicationContext().getAssets().open(name);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Recycles every still-live cached bitmap and then empties the cache, so callers must not
		// keep bitmaps from getBitmapByCache past this callback; the next lookup decodes them
		// again.
		if (iconsCache != null) {
			Iterator<SoftReference<Bitmap>> iter = iconsCache.values().iterator();
			SoftReference<Bitmap> sr = null;
			while (iter.hasNext()) {
				sr = iter.next();
				if (sr != null && sr.get() != null) {
					sr.get().recycle();
				}
			}
			iconsCache.clear();
		}
		PinyinHelper.release();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Stores a clone and releases the previous instance first; passing null clears the field
	 * without calling released() on the old value.
	 */
	public void setClientAuthInfo(ClientAuthInfo clientAuthInfo) {
		try {
			if (clientAuthInfo != null) {
				if (this.clientAuthInfo != null) {
					this.clientAuthInfo.released();
					this.clientAuthInfo = null;
				}
				this.clientAuthInfo = (ClientAuthInfo) clientAuthInfo.clone();
			} else {
				this.clientAuthInfo = clientAuthInfo;
			}
		} catch (CloneNotSupportedException e) {
			// If cloning fails after an earlier value was released, the field stays null.
			e.printStackTrace();
		}
	}

	/**
	 * Order: delete the stored record, release the in-memory copy, drop the active flag, reload
	 * contacts, then broadcast logout; any failure is rethrown wrapped in HandlerException.
	 */
	public void clientAccountLogout() throws HandlerException, SQLException {
		try {
			SQLiteManager.getInstance().deleteClientAuthInfo();
			if (clientAuthInfo != null) {
				clientAuthInfo.released();
				clientAuthInfo = null;
			}
			Global.IsActive = false;
			CASApplication.getInstance().reloadContacts();
			sendBroadcast("com.brinofen.sinldo.intent.CASIntent.ACTION_ACCOUNT_LOGOUT");
		} catch (Exception e) {
			e.printStackTrace();
			throw new HandlerException(e);
		}
	}

	public String getIMEI() {// 设备号
		return getTelephonyManager().getDeviceId();
	}
 
	public String getCountryCode() {// 国别（国家）代码
		// A fixed value, not read from the device.
		return "+86";
	}

	public String getIMSI() {
		return getTelephonyManager().getSubscriberId();
	}

	public String getMDN() {
		return getTelephonyManager().getLine1Number();
	}

	public int getSIMState() {
		return getTelephonyManager().getSimState();
	}

	public String getDevice() {
		return Build.MODEL;
	}

	public String getVendor() {
		return Build.BRAND;
	}

	public int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public boolean getLoggingSwitch() {
		boolean logging = false;
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			// Bundle.getBoolean returns false when the LOGGING key is absent.
			logging = ai.metaData.getBoolean("LOGGING");
			LogUtil.w("[CASApplication - getLogging] logging is: " + logging);
			// get from manifest
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return logging;
	}

	/**
	 * Falls back to "999001001" when the package lookup fails.
	 */
	public String getChannel() {
		String channel = "999001001";
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);

			// Stored as an int in the manifest, so leading zeros are lost; Bundle.getInt yields 0
			// when the key is absent, giving "0".
			channel = "" + ai.metaData.getInt("CHANNEL");// 推广渠道
			LogUtil.w("[CASApplication - getChannel] channel is: " + channel);
			// get from manifest
			if (channel.length() == 8) {
				channel = "0" + channel;
			} else if (channel.length() == 7) {
				channel = "00" + channel;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}

	public ArrayLists<SimpleContact> getContacts() {
		return ContactsCache.getInstance().getContacts();
	}

	public void reloadContacts() {
		ContactsCache.getInstance().reload();
	}

	public void setCoreServiceListener(CoreServiceListener listener) {
		this.mCoreServiceListener = listener;
	}

	public CoreServiceListener fetchCoreServiceListener() {
		return mCoreServiceListener;
	}

	public TelephonyManager getTelephonyManager() {
		// Fetched once on first use and reused by all the telephony getters.
		if (mTelephonyManager == null) {
			mTelephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		}
		return mTelephonyManager;
	}

	public String getPhoneNumber() {
		return getTelephonyManager().getLine1Number();
	}

	public ClientAuthInfo getClientAuthInfo() {
		return clientAuthInfo;
	}

	public boolean isHaveSim() {
		String sim = getIMSI();
		// A SIM counts as present when the IMSI is non-null and longer than one character.
		if (sim != null && sim.length() > 1) {
			return true;
		}
		return false;
	}

	public String getMacAddr() {
		// A fixed value, not read from the device.
		return "111111111111";
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public Object getData(String key) {
		// Reads the in-memory dataMap; a null key returns null, and putData ignores a null key or
		// value.
		return key != null ? dataMap.get(key) : null;
	}

	public void putData(String key, Object obj) {
		if (null != key && null != obj) {
			dataMap.put(key, obj);
		}
	}

	public void removeData(String key) {
		if (null != key) {
			dataMap.remove(key);
		}
	}

	public String getSettingParams(String key) {
		// Each settings method opens the "Dynamic_Time_Preferences" file; a missing key reads as
		// an empty string.
		SharedPreferences settings = getSharedPreferences("Dynamic_Time_Preferences", Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}

	public void saveSettingParams(String key, String params) {
		SharedPreferences settings = getSharedPreferences("Dynamic_Time_Preferences", Context.MODE_PRIVATE);
		// commit writes synchronously; its boolean result is ignored.
		settings.edit().putString(key, params).commit();
	}

	public void clearSettingParams() {
		SharedPreferences settings = getSharedPreferences("Dynamic_Time_Preferences", Context.MODE_PRIVATE);
		settings.edit().clear().commit();
	}

	public void removeSettingParam(String key) {
		SharedPreferences settings = getSharedPreferences("Dynamic_Time_Preferences", Context.MODE_PRIVATE);
		settings.edit().remove(key).commit();
	}

	public RLVoiceHelper getRlVoiceHelper() {
		return rlVoiceHelper;
	}

	public void setRlVoiceHelper(RLVoiceHelper rlVoiceHelper) {
		this.rlVoiceHelper = rlVoiceHelper;
	}

	/**
	 * Lives only in memory and is lost when the process ends.
	 */
	private HashMap<String, Object> dataMap = new HashMap<String, Object>();

	/**
	 * 强制下线
	 */
	public boolean forceLogout() {
		// Only stored and returned here.
		return forceLogout;
	}

	/**
	 * 强制下线
	 */
	public void setForceLogout(boolean forceLogout) {
		this.forceLogout = forceLogout;
	}

	public static HashMap<String, Document> mediaDataMap = new HashMap<String, Document>();

	public Document getMediaData(String key) {
		return key != null ? mediaDataMap.get(key) : null;
	}

	public void putMediaData(String key, Document doc) {
		// mediaDataMap is static, so entries are shared across instances and stay until removed.
		if (null != key && null != doc) {
			mediaDataMap.put(key, doc);
		}
	}

	public void removeMediaData(String key) {
		if (null != key) {
			mediaDataMap.remove(key);
		}
	}

	public HashMap<String, Document> getMediaMsgList() {
		// Returns the live static map, so changes made through it affect every later getMediaData
		// call.
		return mediaDataMap;
	}

}
