/*
 * Runs as a long-lived background Android service that keeps a registered user's contact states,
 * contact photos, joined private groups and enterprise directory in step with the server, and
 * reacts to connectivity, screen, alarm and account broadcasts. Start intents go through
 * onStartCommand to ServiceHandler, while broadcasts and request results go as messages to the
 * anonymous handler. Both handlers share one HandlerThread looper, so every request, database
 * write and callback runs one at a time in posting order. Requests are built as Resource objects
 * and sent through handleNetwork, and each resulting Document is posted back under a what code
 * that picks the database update or listener call. onCreate must run first, because it creates the
 * looper, both handlers, the receiver, the wake lock and the alarm manager that the rest of the
 * code uses.
 */
package com.brinofen.sinldo.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.sinldo.CASApplication;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactsCache;
import com.brinofen.sinldo.core.CoreServiceListener;
import com.brinofen.sinldo.core.HSContentObservers;
import com.brinofen.sinldo.core.RLVoiceHelper;
import com.brinofen.sinldo.core.Resource;
import com.brinofen.sinldo.core.contact.ContactsManager;
import com.brinofen.sinldo.core.io.FileAccessor;
import com.brinofen.sinldo.core.net.Connection;
import com.brinofen.sinldo.core.net.HandlerException;
import com.brinofen.sinldo.core.net.ProtocolHandler;
import com.brinofen.sinldo.core.parser.ParserManager;
import com.brinofen.sinldo.core.platformtools.FileOperation;
import com.brinofen.sinldo.core.tools.ContactPhotoLoader;
import com.brinofen.sinldo.model.ClientAuthInfo;
import com.brinofen.sinldo.model.ContactState;
import com.brinofen.sinldo.model.ContactState.Entry;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.contact.Contact;
import com.brinofen.sinldo.model.contact.Phone;
import com.brinofen.sinldo.model.enterprise.Department;
import com.brinofen.sinldo.model.enterprise.Employee;
import com.brinofen.sinldo.model.enterprise.EnterpriseBook;
import com.brinofen.sinldo.model.group.IMGroup;
import com.brinofen.sinldo.sqlite.DeptEmploSQlManager;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.sqlite.UserSipInfoStorage;
import com.brinofen.sinldo.ui.plugin.updater.CheckVersionUpdate;
import com.brinofen.sinldo.ui.plugin.updater.Updater;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.utils.CheckUtil;
import com.brinofen.sinldo.utils.DateUtil;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.Global.RequestKey;
import com.brinofen.sinldo.utils.Global.RequestUri;
import com.brinofen.sinldo.utils.LogUtil;
import com.brinofen.sinldo.utils.ProtocolUtil;
import com.brinofen.sinldo.utils.TextUtil;
import com.brinofen.sinldo.utils.plugin.ErrorMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.List;

public class HSCoreService extends Service {
	// 非主线程消息发送
	public static final int WHAT_USER_ACTIVED = 25;
	public static final int WHAT_UPLOAD_MOBILES = 33;
	public static final int WHAT_QUERY_PRIVATE_GROUPS = 32;
	public static final int WHAT_ENTERPRISE_BOOK = 24;
	public static final int WHAT_UPDATE_STATUS = 37;
	public static final int WHAT_SYS_UPDATED = 39;
	public static final int WHAT_GET_PHOTOS = 50;
	public static final int WHAT_ALARM_TRRIGER = 40;

	/**
	 * Logout and the two screen codes are posted by InnerCoreReceiver from broadcasts;
	 * WHAT_SERVER_ERROR expects a CharSequence in msg.obj, which is handed to the listener as
	 * toast text.
	 */
	public static final int WHAT_ACCOUNT_LOGOUT = 38;
	public static final int WHAT_SERVER_ERROR = 52;
	public static final int WHAT_SCREEN_ON = 53;
	public static final int WHAT_SCREEN_OFF = 54;
	
	/**
	 * Upload types for onUploadUserPhoneNumber: getMobiles reads the whole address book for
	 * TYPE_ALL and uses the caller's array for TYPE_ADD. It returns null for any other value, so
	 * TYPE_DEL and TYPE_DYNAMIC upload only the mobiles already stored.
	 */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_ADD = 1;
	public static final int TYPE_DEL = 2;
	public static final int TYPE_DYNAMIC = 3;
	
	/**
	 * Computed once when the class is loaded, by joining the application instance's vendor and
	 * device strings with a hyphen.
	 */
	public static final String TEST_CONTENT = CASApplication.getInstance().getVendor()+"-"+CASApplication.getInstance().getDevice();
	public static int K = 1;
	public static final String[] TEST_ADDR = { "13000000001",
		"13000000002", 
		"13000000003", 
		"13000000004",
		"13000000005",
		"13000000006",
		"13000000007" };

	/**
	 * Durations in milliseconds: 10 * 1000 * 60 = 600,000 is ten minutes, and 24 * 60 * 60 * 1000
	 * = 86,400,000 is one day, which still fits in an int. NEXT_OF_DAY is the repeat interval of
	 * the alarm set in onCreate.
	 */
	public final static int NEXT_OF_TEN_MINUTES = 10 * 1000 * 60;
	public final static int NEXT_OF_HOLD = 4 * 60 * 1000;
	public final static int NEXT_OF_DAY = 24 * 60 * 60 * 1000;

	/**
	 * These actions are matched against the start intent's action in ServiceHandler.handleMessage;
	 * an action with no matching branch is only logged there.
	 */
	public final static String ACTION_CHECK_VERSION = "check_version";
	public final static String ACTION_RESEND_MOBILES = "resend_mobiles";
	public final static String ACTION_BIND_LISTENER = "bind_listener";
	public final static String ACTION_UNBIND_LISTENER = "unbind_listener";
	public final static String ACTION_STOP = "stop_service";
	public final static String ACTION_RESTART_TIMER = "restart_timer";
	public final static String ACTION_GET_PHOTO = "get_photos";
	
	/**
	 * curNetworkType is -1 while there is no active network. lastConnectedNetworkType keeps the
	 * type of the last non-null NetworkInfo, so updateNetworkState can compare old and new types,
	 * and lastWifiSSID lets it tell a switch between two Wi-Fi networks apart.
	 */
	private int curNetworkType = -1;
	private int lastConnectedNetworkType = -1;
	private long lastDisconnectTime = 0;
	private String lastWifiSSID;
	
	/**
	 * Start id of the previous start command; onStartCommand passes it to stopSelfResult when a
	 * newer start arrives, and onDestroy resets it to -1.
	 */
	private int lastStartId = -1;
	private ServiceHandler mServiceHandler;
	private Looper mServiceLooper;

	private Handler handler;
	private InnerCoreReceiver receiver;
	/**
	 * Partial wake lock created in onCreate; onDestroy releases it only if it is currently held.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Set to true by the force-deactive broadcast and never reset; once set, notifyActivity sends
	 * no destroy broadcast.
	 */
	private boolean mFoceDeactive;
	/* appplication clientauth */
	private ClientAuthInfo clientAuth;

	/* CASApplication events listener */
	private CoreServiceListener mCoreServiceListener;
	/* notification manager for status bar */
	private NotificationManager mNotificationManager;

	private AlarmManager alarmManager;
	@Override
	public void onCreate() {
		
		// Only on API levels below 18 is the service put in the foreground, using a bare
		// Notification; on newer levels it stays an ordinary started service.
		if (android.os.Build.VERSION.SDK_INT < 18) {
			startForeground(-1213, new Notification());
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com.brinofen.phone.intent.BrinofenIntent.ACTION_SYS_ACTIVED_RECEIVER");
		filter.addAction("com.brinofen.sinldo.intent.CASIntent.ACTION_ACCOUNT_LOGOUT");
		filter.addAction("com.brinofen.sinldo.intent.CASIntent.ACTION_FORCE_DEACTIVE");
		filter.addAction("com.brinofen.phone.intent.BrinofenIntent.ACTION_ALARM_TRRIGER");
		filter.addAction("com.brinofen.phone.intent.BrinofenIntent.ACTION_ALARM_AT_TIME");
		filter.addAction("com.brinofen.sinldo.intent.CASIntent.ACTION_ENTERPRISE_BOOK");
		
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		
		// The maximum priority places this receiver first among receivers of any ordered broadcast
		// in the filter.
		filter.setPriority(Integer.MAX_VALUE);
		receiver = new InnerCoreReceiver();
		// Constructing InnerCoreReceiver runs updateNetworkState, so the network fields and the
		// state in ProtocolUtil are set before any broadcast arrives.
		registerReceiver(receiver, filter);

		// This comes after registration, yet it is still in time: a receiver registered without a
		// scheduler gets onReceive on the main thread, which stays busy in onCreate until handler
		// exists.
		initServiceHandler();
		/**
		 * 初始化数据库监听
		 */
		HSContentObservers.getInstance(this).initContentObserver();

		LogUtil.w("[HSCService] onCreate");
		/**
		 * 初始化网络状态
		 */
		ProtocolUtil.initNetwork(getApplicationContext());
		/**
		 * 从application中取出CoreService的事件监听
		 */
		mCoreServiceListener = CASApplication.getInstance()
				.fetchCoreServiceListener();
		LogUtil.i("[HSCService] fetch listener from CASApplication.");

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, HSCoreService.class.getName());
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        
        // The first alarm fires 20,000 ms after creation and then repeats every NEXT_OF_DAY with
        // RTC_WAKEUP. Its broadcast reaches InnerCoreReceiver, which posts WHAT_ALARM_TRRIGER, and
        // onDestroy cancels it with an equal PendingIntent.
        setAlarmTime(System.currentTimeMillis()+20 * 1000, NEXT_OF_DAY,"com.brinofen.phone.intent.BrinofenIntent.ACTION_ALARM_TRRIGER");
        
        // The VoIP helper is set up only when a stored user id exists and Global.IsActive is true.
        if(isClientAuth()) {
        	CASApplication.getInstance().initVoipHelper();
        }
		
	}

	/**
	 * Reads the auth info from SQLite only while the cache is null. A user counts as registered
	 * when the info and its user id are non-null and Global.IsActive is set, and every call logs
	 * the result.
	 */
	private boolean isClientAuth() {
		if (clientAuth == null) {
			clientAuth = SQLiteManager.getInstance().queryClientAuthInfo();
		}
		boolean isReg = clientAuth != null && clientAuth.getUserid() != null
				&& Global.IsActive;

		LogUtil.w("[ClientAuth] user "
				+ (isReg ? " has been register." : " has not been register."));
		return isReg;
	}

	/**
	 * Broadcasts this process's pid under "HSCSERVICE_ID" so listeners learn the service is being
	 * destroyed, unless a force-deactive broadcast came earlier.
	 */
	private void notifyActivity() {
		if (!mFoceDeactive) {
			int id = android.os.Process.myPid();
			Intent intent = new Intent("com.brinofen.phone.intent.BrinofenIntent.ACTION_SERVICE_DESTORY");
			intent.putExtra("HSCSERVICE_ID", id);
			sendBroadcast(intent);

			LogUtil.e(LogUtil.getLogUtilsTag(getClass()),
					"notifyActivity HSCoreService OnDestory ");
		}
	}
	
	/**
	 * One HandlerThread at background priority drives both ServiceHandler and handler. Because the
	 * network calls made by the message branches run synchronously, a slow request delays every
	 * other queued intent and message.
	 */
	private void initServiceHandler() {
		HandlerThread thread = new HandlerThread("BrinofenServiceArguments",
				android.os.Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		handler = new Handler(mServiceLooper) {
			public void handleMessage(Message msg) {
				// Posted 3 s after the activation broadcast. It uploads the user's own id as a
				// TYPE_ADD mobile, which runs the request on this looper thread, and then sets up
				// the VoIP helper.
				if (msg.what == WHAT_USER_ACTIVED) {
					if (isClientAuth()) {
						onUploadUserPhoneNumber(TYPE_ADD, 
								new String[] { Global.clientInfo().getUserid() });
//						初始化VoipHelper
						CASApplication.getInstance().initVoipHelper();
					}
				}

				else if (msg.what == WHAT_UPLOAD_MOBILES) {
					// msg.obj is null when the upload request failed, and then nothing is stored.
					// addContactState saves the states and returns the entries whose photos must
					// be fetched; those are handled 3,000 ms later through WHAT_GET_PHOTOS.
					ContactState doc = (ContactState) msg.obj;
					if (doc == null) {
						return;
					}
					ArrayList<Entry> photoList = UserSipInfoStorage.getInstance().addContactState(doc.getEntryList());
					if (mCoreServiceListener != null) {
						mCoreServiceListener.onContactsStateChanged(doc.getEntryList());
					}
					
					sendToTarget(WHAT_GET_PHOTOS, photoList, 3 * 1000);
				}

				else if (msg.what == WHAT_QUERY_PRIVATE_GROUPS) {
					Document document = (Document) msg.obj;
					if (document == null) {
						return;
					}
					// The returned group list is written over the stored info of the joined IM
					// groups.
					List<IMGroup> dataList = (List<IMGroup>) document.getDataList();
					SQLiteManager.getInstance().updateJoinIMGroupInfos(dataList);
				} else if (msg.what == WHAT_ENTERPRISE_BOOK) {
					Document document = (Document) msg.obj;
					// Only an EnterpriseBook whose response code equals "000000" replaces the
					// local directory. All rows are deleted before the departments and employees
					// are inserted, so the tables hold only this response. The book's update time
					// is saved for the next lastreqtime, and the current time is saved for the
					// one-hour limit in ACTION_RESEND_MOBILES.
					if(document != null && document instanceof EnterpriseBook) {
						if(document.getRespCode().equals("000000")) {
							EnterpriseBook enterprise = (EnterpriseBook)document;
							if(enterprise != null) {
								List<Department> dataList = (List<Department>) enterprise.getDataList();
								List<Employee> employeeList = (List<Employee>) enterprise.getEmployeeDataList();
								DeptEmploSQlManager.getInstance().deleteEnterpriseBook();
								DeptEmploSQlManager.getInstance().insertDepartments(dataList);
								DeptEmploSQlManager.getInstance().insertEmployees(employeeList);
								
								ArrayList<Entry> entryList = UserSipInfoStorage.getInstance().getUpdatePhotoEntry();
								if(entryList != null && !entryList.isEmpty()) {
									sendToTarget(WHAT_GET_PHOTOS, entryList, 3 * 1000);
								}
								
								try {
									CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP, enterprise.getUpdateTime(), true);
									CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP_REQUEST, System.currentTimeMillis(), true);
								} catch (InvalidClassException e) {
									e.printStackTrace();
								}
							}
						}
					}
				
					// The init broadcast goes out for every enterprise-book message, failures
					// included; the error_code extra is added only when a document arrived, so
					// receivers must allow for its absence.
					Intent intent = new Intent("com.brinofen.sinldo.intent.CASIntent.ACTION_ENTERPRISE_INIT");
					if(document != null) {
						intent.putExtra("error_code", document.getRespCode());
					}
					sendBroadcast(intent);
				} else if (msg.what == WHAT_UPDATE_STATUS) {
					String[] status = (String[]) msg.obj;
				} else if (msg.what == WHAT_ACCOUNT_LOGOUT) {
					// Dropping the cached auth info makes the next isClientAuth call read the
					// database again.
					if (clientAuth != null) {
						clientAuth.released();
						clientAuth = null;
					}
				} else if (msg.what == WHAT_SYS_UPDATED) {
					// Stores the new auth info first. When a listener is bound, the update is
					// forwarded unless filterChannel returns true. Without a listener, a
					// notification is shown only if versionCompare accepts the new version and the
					// update tag parses above zero. For example, a tag of " 2 " trims to 2 and
					// notifies, while "x" fails to parse, stays 0 and shows nothing.
					ClientAuthInfo clientAuthInfo = (ClientAuthInfo) msg.obj;
					if (clientAuthInfo == null) {
						return;
					}
					SQLiteManager.getInstance().updateClientAuthInfo(
							clientAuthInfo);

					if (mCoreServiceListener != null) {
						if (!filterChannel()) {
							mCoreServiceListener.onUpdateVersion(clientAuthInfo);
						}
					} else {
						if (!CheckUtil.versionCompare(Global.getVersion(),
								clientAuthInfo.getNewVersion())) {
							return;
						}

						int clientUpdateTag = 0;
						try {
							clientUpdateTag = Integer.parseInt(clientAuthInfo
									.getClientUpdateTag().trim());
						} catch (NumberFormatException e) {
						}
						if (clientUpdateTag > 0) {
							String title = getString(R.string.personal_setting_update_version_dialog_title);
							// When the server sends no description, the body is the resource
							// template filled with the new version string.
							String body = clientAuthInfo.getClientVerdesc() == null ? String.format(getString(R.string.personal_setting_update_version_dialog_body),
									clientAuthInfo.getNewVersion()) : clientAuthInfo.getClientVerdesc().trim();
							String address = clientAuthInfo.getDownloadAddr();
							String newVersion = clientAuthInfo.getNewVersion();
							showNotification(title, body, address, newVersion);
						}
					}
				} else if(msg.what == WHAT_ALARM_TRRIGER) {
					
				} else if (msg.what == WHAT_GET_PHOTOS) {
					// A null or empty list is ignored, so onGetContactPhotos runs only when there
					// is something to fetch.
					ArrayList<Entry> entryList = (ArrayList<Entry>) msg.obj;
					
					if(entryList != null && entryList.size() > 0) {
						onGetContactPhotos(entryList);
					}
					
				} else if(msg.what == WHAT_SERVER_ERROR) {
					if (mCoreServiceListener != null) {
						mCoreServiceListener.onShowToast((CharSequence) msg.obj);
					}
				} else if(msg.what == WHAT_SCREEN_ON) {
					LogUtil.w("------------Screen On.------------");
				} else if(msg.what == WHAT_SCREEN_OFF) {
					LogUtil.w("------------Screen Off.------------");
					FileAccessor.stopMedia();
				}

				super.handleMessage(msg);
			}
		};
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as a START_STICKY restart delivers, is passed to super without queueing
		// anything.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		// The startId goes in arg1 so that ServiceHandler can stop the service with the id of this
		// very start on ACTION_STOP.
		Message msg = mServiceHandler.obtainMessage();
		msg.obj = intent;
		msg.arg1 = startId;
		mServiceHandler.sendMessage(msg);

		// stopSelfResult stops the service only when the id is the latest one, and startId is
		// newer here, so this call leaves the service running.
		if (lastStartId != -1) {
			stopSelfResult(lastStartId);
		}
		lastStartId = startId;

		// If we get killed, after returning from here, restart
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// R.string.app_name is the notification id used by showNotification, so this removes any
		// pending update notice.
		if (mNotificationManager != null) {
			mNotificationManager.cancel(R.string.app_name);
		}
		
		if (this.wakeLock.isHeld()) {
            LogUtil.v("release partial WakeLock");
            this.wakeLock.release();
        }
		
		if (clientAuth != null) {
			clientAuth.released();
			clientAuth = null;
		}

		lastStartId = -1;
		// Any failure to unregister is swallowed so the rest of the cleanup still runs.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}

		// Quitting the looper ends the HandlerThread, and messages still waiting in its queue are
		// dropped.
		if (mServiceLooper != null) {
			mServiceLooper.quit();
		}

		// With the handler null, postCommand ignores network changes that arrive after
		// destruction.
		mServiceHandler = null;
		
		//取消闹钟
		cancelAlarmTime("com.brinofen.phone.intent.BrinofenIntent.ACTION_ALARM_TRRIGER");
		
		notifyActivity();
		
		/**
		 * 服务注销时，logout SDK的实例
		 */
		CCPCall.shutdown();

		super.onDestroy();
	}

	/**
	 * Posts a result to the anonymous handler after the given delay; the other overloads post at
	 * once, or wrap an action in a new Intent for ServiceHandler, whose arg1 is then 0.
	 */
	void sendToTarget(int what, Object target, long delay) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = target;
		handler.sendMessageDelayed(msg, delay);
	}

	synchronized void sendToTarget(int what, Object target) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.setTarget(handler);
		msg.obj = target;
		msg.sendToTarget();
	}
	
	void sendToTarget(String action) {
		Message msg = mServiceHandler.obtainMessage();
		msg.obj = new Intent(action);
		mServiceHandler.sendMessage(msg);
	}

	private boolean filterChannel() {
		return Global.filterChannel();
	}

	/**
	 * 上报电话号码
	 */
	private synchronized void onUploadUserPhoneNumber(int upload_type, String[] mobile_array) {
		boolean isNetworkConnected = ProtocolUtil.isConnected();
		if (!isNetworkConnected) {
			LogUtil.w("[UploadPhoneNumber] network disconnect.");
			return;
		}

		String[] mobiles = getMobiles(upload_type, mobile_array);
		ArrayList<String> mobileList = UserSipInfoStorage.getInstance().getMobiles();
		if(mobileList == null) {
			mobileList = new ArrayList<String>();
		}
		
		if(mobiles != null) {
			for(String number : mobiles) {
				if(!mobileList.contains(number)) {
					mobileList.add(number);
				}
			}
		}
		// toArray on a list never returns null, so the length test below is what catches an empty
		// upload.
		mobiles = mobileList.toArray(new String[] {});
		
		if (mobiles == null || mobiles.length <= 0) {
			LogUtil.w("[UploadPhoneNumber] no phone number in user contacts.");
			return;
		}
		
		if (isClientAuth()) {
			String userid = clientAuth == null ? null : clientAuth.getUserid();
			if (userid == null) {
				LogUtil.w("[UploadPhoneNumber] user is not register.");
				return;
			}
			Resource res = getResourceForUploadMobiles(userid, mobiles, upload_type);

			Document doc = null;
			try {
				doc = handleNetwork(res);

				if (doc != null) {
					res.notifyHandlerFinish(doc);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs after success or failure, so the result message is posted even when doc is
				// still null.
				if (res != null) {
					res.released();
				}
				TextUtil.releaseStringArray(mobile_array);
				// 交由handler处理上报结果
				sendToTarget(WHAT_UPLOAD_MOBILES, doc);
			
				System.gc();
			}
		}
	}

	/**
	 * 获取上报电话号码的资源请求
	 * 
	 * @param userid
	 * @param mobiles
	 */
	private Resource getResourceForUploadMobiles(String userid, String[] mobiles, int uploadType) {
		// Builds a JSON body with the standard header keys and the mobilenum array; the parser is
		// taken from the resource's default type, since no type is set here.
		Resource res = new Resource();
		res.setRequestKey(RequestKey.KEY_USERVOIP_NET);
		res.setUrl(Global.getRequestUrl(RequestUri.URI_GET_VOIP_USER_INFO, userid));

		String[] headKeys = { "useragent", "network", "reqtime" };
		Object[] headValues = { Global.getUser_Agent(),
				ProtocolUtil.getNetworkName() + "", DateUtil.getDefaultFormat()};
		String[] contenKeys = {"mobilenum"};
		Object[] contentValues = {mobiles};
		String requestJSON = ProtocolUtil.buildJSONPacketBody(headKeys,
				headValues, contenKeys, contentValues);
		res.setRequestBody(requestJSON);

		res.setParser(ParserManager.getInstance().getAdapterParser(res.getResourceType()));
		return res;
	}

	/**
	 * 上报联系人电话添加
	 * @param upload_type
	 * @param mobile_array
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private String[] getMobiles(int upload_type, String[] mobile_array) {
		// 遍历手机通讯录中的电话号码
		String[] mobiles = null;

		// For TYPE_ALL every phone of every contact is formatted and kept only if checkMDN accepts
		// it and the user's own id does not end with it. Duplicates are removed later by the merge
		// in onUploadUserPhoneNumber.
		if (upload_type == TYPE_ALL) {
			List<Contact> contactsList = null; // 存放传过来的联系人列表
			ArrayList<String> mobileList = new ArrayList<String>(); // 电话号码
			try {
				contactsList = ContactsManager.getInstance().getContactsList(false);
				for (Contact contacts : contactsList) {
					List<Phone> phoneList = contacts.getPhoneList();
					if (phoneList != null) {
						int size = phoneList.size();
						for (int i = 0; i < size; i++) {
							Phone phone = phoneList.get(i);
							if(phone == null) {
								continue;
							}
							String mobile = TextUtil.formatPhone(phone.getPhoneNum());
							if (CheckUtil.checkMDN(mobile)) {// 筛选出手机号
								if(!Global.clientInfo().getUserid().endsWith(mobile)) {
									mobileList.add(mobile);
								}
							}
						}
					}
				}
				mobiles = mobileList.toArray(new String[] {});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (contactsList != null) {
					contactsList.clear();
				}
			}
		} else if(upload_type == TYPE_ADD) {
			mobiles = mobile_array;
		}
		
		
		return mobiles;
	}

	/*************************
	 * ContactPhoto
	 ******************************************/
	/**
	 * 下载更新照片并写入 本地内存
	 * @param entryList
	 */
	private void onGetContactPhotos(final ArrayList<Entry> entryList) {
		try {
			//用户未注册时不处理
			if(!isClientAuth()) {
				return;
			}
			boolean isNetworkConnected = ProtocolUtil.isConnected();
			if (!isNetworkConnected) {
				LogUtil.w("[UploadPhoneNumber] network disconnect.");
				return;
			}
			
			for(Entry entry : entryList) {
				Resource res = null;
				File outputFile = null;
				try {
					String photourl = entry.getPhotoUrl();
					byte[] icon = Connection.getProtocolHandler(Resource.PROTOCOL_HTTPS).handle(photourl, null);
					if (icon != null) {
						String photoMD5 = entry.getPhotoMD5();
						String mobile = entry.getMobile();

						UserSipInfoStorage.getInstance().updateContactStatePhoto(entry.getMobile(), photoMD5, icon);
						
						ContactPhotoLoader.getInstance().load(entry.getMobile());
						
						// The name comes from the MD5 of the mobile's bytes, so one contact always
						// maps to the same avatar file and a new download overwrites it.
						String fileName = FileAccessor.getFileNameMD5(entry.getMobile().getBytes());

						if (FileAccessor.isExistExternalStore()){
							String filePath = FileOperation.getMD5FileDir(FileAccessor.CCP_AVATAR, fileName);
							
							File fileDir = new File(filePath);
							if(!fileDir.exists()) {
								fileDir.mkdirs();
							}
							outputFile = new File(fileDir, fileName);
							try (FileOutputStream fos = new FileOutputStream(outputFile)) {
								fos.write(icon);
								fos.flush();
							}
						}
					}
				} catch (HandlerException e) {
					LogUtil.e(e.getMessage());
				} catch (IOException e) {
					if(outputFile != null) {
						outputFile.delete();
					}
				} finally {
					if (res != null) {
						res.released();
					}
				}
			}
			
			//刷新头像
			ContactsCache.getInstance().reload();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(entryList != null) {
				entryList.clear();
			}
			
			if(mCoreServiceListener != null) {
				mCoreServiceListener.onTriggerAction(1);
			}
			
			System.gc();
			System.gc();
		}
	}

	/**
	 * 按类型请求服务器，并将结果交由handler处理
	 */
	public void doSomeWorkAfterActive(int what) {
		Resource res = getResource(what);
		Document doc = null;
		try {
			doc = handleNetwork(res);
			if (doc != null) {
				res.notifyHandlerFinish(doc);
			}
		} catch (HandlerException e) {
			if(mCoreServiceListener != null) {
				mCoreServiceListener.onRequestError(170005, ErrorMessage.getErrorMessage(170005));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (res != null) {
				res.released();
			}
			sendToTarget(what, doc);
			
			System.gc();
		}
	}

	/**
	 * 按消息类型获取请求资源
	 * 
	 * @param what
	 * @return
	 */
	public Resource getResource(int what) {
		Resource res = null;
		switch (what) {
		case WHAT_QUERY_PRIVATE_GROUPS:
			res = getQueryPrivateGroups();
			break;
		case WHAT_ENTERPRISE_BOOK:
			res = getEnterpriseBook();
			break;
		// Any other code gets an empty Resource with no URL or body.
		default:
			res = new Resource();
		}
		return res;
	}

	/**
	 * 获取企业通讯录
	 * 
	 * @return
	 */
	private Resource getEnterpriseBook() {
		// lastreqtime is the book update time saved after the last successful directory load, or
		// the preference default if none was saved. The user id comes from the application's auth
		// info, not from this service's cached clientAuth.
		long lastreqTime = CCPPreferences.getSharedPreferences().getLong(CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP.getId(), (Long)CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP.getDefaultValue());
		Resource res = new Resource();
		String userid = CASApplication.getInstance().getClientAuthInfo().getUserid();
		res.setRequestKey(RequestKey.KEY_REQUEST_ENTERPRISE_BOOK);
		res.setUrl(Global.getRequestUrl(RequestUri.URI_ENTERPRISE_BOOK_ACTION, userid));

		String[] headKeys = { "useragent", "network", "reqtime" };
		Object[] headValues = { Global.getUser_Agent(),
				ProtocolUtil.getNetworkName() + "", DateUtil.getDefaultFormat() };
		String[] contenKeys = {"lastreqtime" };
		Object[] contentValues = { String.valueOf(lastreqTime) };
		String requestJSON = ProtocolUtil.buildJSONPacketBody(headKeys,
				headValues, contenKeys, contentValues);
		res.setRequestBody(requestJSON);
		res.setParser(ParserManager.getInstance().getAdapterParser(res.getResourceType()));
		return res;
	}

	private Resource getQueryPrivateGroups() {
		Resource res = new Resource();
		// The same timestamp feeds both the URL signature and the date header, so the two values
		// always match.
		long dateTag = System.currentTimeMillis();
		String signature = VoiceUtil.formatTimestamp(dateTag);

		res.setRequestKey(RequestKey.KEY_QUERY_PRIVATE_GROUPS_NET);
		res.setUrl(Global.getRestRequestUrl(RequestUri.URI_QUERY_PRIVAT_GROUPS, signature));

		res.setRequestProperties("date", dateTag + "");

		String[] contenKeys = { "asker" };
		String[] contentValues = { Global.clientInfo().getVoipAccount() };
		String requestJSON = ProtocolUtil.buildRestPacketBody(contenKeys,
				contentValues);
		res.setRequestBody(requestJSON);

		res.setResourceType(Resource.TYPE_REST);
		res.setParser(ParserManager.getInstance().getAdapterParser(res.getResourceType()));
		return res;
	}

	/**
	 * Runs a silent update check. When it reports a new version, the callback reloads the auth
	 * info from SQLite and either hands it to the bound listener or shows a notification, using
	 * the template text when the description is null or empty.
	 */
	private void onCheckClientVersion() {
		Updater updater = Updater.updaterSilence(this);
		updater.setCallBack(new CheckVersionUpdate() {

			@Override
			public void onUpdateVersoin() {
				ClientAuthInfo clientAuthInfo = SQLiteManager.getInstance()
						.queryClientAuthInfo();

				if (mCoreServiceListener != null) {
					mCoreServiceListener.onUpdateVersion(clientAuthInfo);
				} else {
					String clientTitle = getString(R.string.personal_setting_update_version_dialog_title);
					String clientUpdateAddr = clientAuthInfo.getDownloadAddr();
					String clientVer = clientAuthInfo.getNewVersion();
					String clientDescription = clientAuthInfo.getClientVerdesc();
					if (clientDescription == null || clientDescription.length() == 0)
						clientDescription = String
								.format(getString(R.string.personal_setting_update_version_dialog_body),
										clientVer);

					showNotification(clientTitle, clientDescription, clientUpdateAddr, clientVer);
				}
			}
		});
		updater.beginUpdate(1);
	}

	/**
	 * 版本更新发通知到系统状态栏
	 */
	private void showNotification(String title, String body, String address,
			String clientVer) {

		// Uses auto-cancel and lights, plus a custom OGG sound if the file exists and the default
		// sound otherwise. Tapping the notice opens the download address with ACTION_VIEW, and the
		// fixed id makes a newer notice replace an older one.
		Notification notification = new Notification(
				R.drawable.notification_icon, body, System.currentTimeMillis());

		notification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_SHOW_LIGHTS;
		if (FileAccessor.isAudioExist(this)) {
			notification.sound = Uri
					.parse(FileAccessor.getOGGFilePath());
		} else {
			notification.defaults = Notification.DEFAULT_SOUND;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, title, body, pendingIntent);

		mNotificationManager.notify(R.string.app_name, notification);
	}
	
	/**
	 * A null document becomes a HandlerException carrying a connection-failure message. A response
	 * code other than "000000" is only logged and the document is still returned, so result
	 * handlers must check the code themselves. The request key is copied onto the document so a
	 * handler can tell which request produced it.
	 */
	private Document handleNetwork(Resource res) throws HandlerException {
		ProtocolHandler protocol = Connection.getProtocolHandler(res
				.getRequestProtocol());
		Document doc = protocol.handle(res);

			if (doc == null) {
				throw new HandlerException("无法连接到服务器，请检查你的网络或稍后重试");
			}

			String respCode = doc.getRespCode();
			if (!respCode.equals("000000")) {
				LogUtil.e(LogUtil.getLogUtilsTag(getClass()),
						"Server return error code [" + respCode
								+ "], don't retry it.");
			}

			doc.setRequestKey(res.getRequestKey());
		return doc;
	}

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT means a second call for the same action replaces the
	 * earlier alarm. cancelAlarmTime builds an equal PendingIntent, same action and request code,
	 * so that AlarmManager can match and cancel it.
	 */
	private void setAlarmTime(long timeInMillis, long intervalMillis, String action) {
        Intent intent = new Intent(action);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, intervalMillis, sender);
    }
	
	private void cancelAlarmTime(String action) {
		Intent intent = new Intent(action);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(sender);
	}
	
    private void postCommand(Runnable runnable) {
        if (mServiceHandler != null) {
            mServiceHandler.post(runnable);
        }
    }

	/**
	 * If there is no active network when the receiver is built, the time is recorded as the moment
	 * of the last disconnect.
	 */
	class InnerCoreReceiver extends BroadcastReceiver {
		@SuppressWarnings("deprecation")
		public InnerCoreReceiver() {
			updateNetworkState();
			if (curNetworkType == -1) {
				lastDisconnectTime = System.currentTimeMillis();
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null) {
				return;
			}

			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				LogUtil.d(LogUtil.getLogUtilsTag(getClass()),
						"onReceive action " + intent.getAction());
				handleNetChanged(intent);
			} else if (intent.getAction().equals(
					"com.brinofen.phone.intent.BrinofenIntent.ACTION_SYS_ACTIVED_RECEIVER")) {
				// The 3,000 ms delay gives the activation time to settle before isClientAuth is
				// checked in the handler.
				handler.sendEmptyMessageDelayed(WHAT_USER_ACTIVED, 3000);
			} else if (intent.getAction().equals(
					"com.brinofen.sinldo.intent.CASIntent.ACTION_ACCOUNT_LOGOUT")) {
				handler.sendEmptyMessage(WHAT_ACCOUNT_LOGOUT);
			} else if(intent.getAction().equals("com.brinofen.phone.intent.BrinofenIntent.ACTION_ALARM_TRRIGER")) {
				handler.sendEmptyMessage(WHAT_ALARM_TRRIGER);
			} else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				handler.sendEmptyMessage(WHAT_SCREEN_OFF);
			} else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				handler.sendEmptyMessage(WHAT_SCREEN_ON);
			} else if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				int level = intent.getIntExtra("level", 0);
		        int scale =intent.getIntExtra("scale", 100);
			} else if (intent.getAction().equals(
					"com.brinofen.sinldo.intent.CASIntent.ACTION_FORCE_DEACTIVE")) {
				mFoceDeactive = true;
			}
		}
	}

	/**
	 * network connection state has been changed
	 * 
	 * @param intent
	 */
	private void handleNetChanged(final Intent intent) {
		// Runs on the service looper. When connected, it sets up the VoIP helper if no device
		// exists yet and the user is registered. checkUpdatePhoto then downloads pending photos
		// synchronously on the same thread.
		postCommand(new Runnable() {

			@Override
			public void run() {
				boolean networkState = !intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				boolean hasChanged = updateNetworkState();

				LogUtil.w("[NeedReconnected] type: " + curNetworkType
						+ ", network state: " + networkState
						+ ", connect type changed: " + hasChanged);
				if (ProtocolUtil.isConnected() ) {
					if(RLVoiceHelper.getInstance().getDevice() == null && isClientAuth()) {
						CASApplication.getInstance().initVoipHelper();
					}
				}
				checkUpdatePhoto();
			}
		});
	}
	
    @SuppressWarnings("deprecation")
	private boolean updateNetworkState() {
		boolean connectTypeChanged = false;
		try {
			int lastNetworkType = lastConnectedNetworkType;
			ConnectivityManager connMan = (ConnectivityManager) getApplicationContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
		
			NetworkInfo netInfo = connMan.getActiveNetworkInfo();
			
			if (netInfo != null) {
				curNetworkType = netInfo.getType();
				lastConnectedNetworkType = curNetworkType;
				
				if (netInfo.getState() == NetworkInfo.State.CONNECTING
						|| netInfo.getState() == NetworkInfo.State.CONNECTED) {
					ProtocolUtil
							.setNetworkState(ProtocolUtil.NetworkState.CONNECTED);
				} else if (netInfo.getState() == NetworkInfo.State.DISCONNECTED) {
					ProtocolUtil.setNetworkState(ProtocolUtil.NetworkState.DISCONNECTED);
				} else {
					ProtocolUtil.setNetworkState(ProtocolUtil.NetworkState.UNKNOWN);
				}
				
				if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					ProtocolUtil.setApn(ProtocolUtil.APN.WIFI);
				} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					String type = netInfo.getSubtypeName();
					if ("EDGE".equalsIgnoreCase(type) || "GPRS".equalsIgnoreCase(type) || "2G".equalsIgnoreCase(type)) {
						String extra = netInfo.getExtraInfo();
						if (extra != null) {
							if("3GNET".equalsIgnoreCase(extra)) {
								ProtocolUtil.setApn(ProtocolUtil.APN.WONET);
							} else {
								ProtocolUtil.APN apn = ProtocolUtil.APN.valueOf(extra.toUpperCase());
							
								if (apn == ProtocolUtil.APN.CMWAP || apn == ProtocolUtil.APN.UNIWAP || apn == ProtocolUtil.APN.CTWAP) {
									ProtocolUtil.setApn(apn);
								} else if (apn == ProtocolUtil.APN.CMNET || apn == ProtocolUtil.APN.UNINET || apn == ProtocolUtil.APN.CTNET) {
									ProtocolUtil.setApn(apn);
								} else if (apn == ProtocolUtil.APN.INTERNET) {
									ProtocolUtil.setApn(apn);
								}
							}
						}
					} else {
						ProtocolUtil.setApn(ProtocolUtil.APN.WONET);
					}
				}
				
				
			} else {
				curNetworkType = -1;
				ProtocolUtil.setNetworkState(ProtocolUtil.NetworkState.UNKNOWN);
				ProtocolUtil.setApn(ProtocolUtil.APN.UNKNOWN);
			}
			
			// lastConnectedNetworkType has already been updated above, so it is compared with the
			// lastNetworkType copy taken at entry.
			connectTypeChanged = curNetworkType != -1 && lastConnectedNetworkType != lastNetworkType;
			
			if (curNetworkType == ConnectivityManager.TYPE_WIFI) {
				if (lastNetworkType == ConnectivityManager.TYPE_WIFI) {
					WifiManager wifiMan = (WifiManager) getApplicationContext()
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiMan.getConnectionInfo();
					if (wifiInfo != null) {
						String lastSSID = lastWifiSSID;
						lastWifiSSID = wifiInfo.getSSID();
						// A null SSID counts as a change. A Wi-Fi network that follows another
						// Wi-Fi network with no saved SSID also counts as a change.
						if (lastWifiSSID == null
								|| !lastWifiSSID.equals(lastSSID)) {
							connectTypeChanged = true;
						}
					} else {
						lastWifiSSID = null;
					}
				} else {
					lastWifiSSID = null;
				}
			} else {
				lastWifiSSID = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return connectTypeChanged;
	}
    
    /**
     * An entry is fetched again when its update time is empty or differs from its stored photo
     * MD5; the queried list is cleared once the candidates are copied out.
     */
    private void checkUpdatePhoto() {
    	List<Entry> contacEntry = UserSipInfoStorage.getInstance().queryAllContactState();
    	if(contacEntry == null || contacEntry.isEmpty()) {
    		return;
    	}
    	
    	ArrayList<Entry> entries = new ArrayList<Entry>();
    	for(Entry entry : contacEntry) {
    		if(TextUtil.isEmpty(entry.getUpdatetime()) || !entry.getUpdatetime().equals(entry.getPhotoMD5())) {
    			entries.add(entry);
    		}
    	}
    	contacEntry.clear();
    	
    	if(entries.isEmpty()) {
    		return;
    	}
    	onGetContactPhotos(entries);
    }

	/**
	 * Handles start intents on the shared looper; msg.obj must be an Intent. The 100 ms sleep
	 * before each intent blocks the anonymous handler's messages as well.
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// ignore
			}

			Intent intent = (Intent) msg.obj;

			String action = intent.getAction() == null ? "" : intent
					.getAction();
			LogUtil.d("[HSCService] onStart action: " + action);

			int startId = msg.arg1;
			// Stops the service only if this start id is still the latest one; otherwise the
			// service keeps running.
			if (action.equals(ACTION_STOP)) {
				stopSelfResult(startId);
			} else if (action.equals(ACTION_BIND_LISTENER)) {
				/**
				 * 重新获取CoreService的事件监听
				 */
				CoreServiceListener lastCoreServiceListener = mCoreServiceListener;
				// The listener is fetched from the application again; the logs mark a move between
				// foreground, with a listener, and background, without one.
				mCoreServiceListener = CASApplication.getInstance()
						.fetchCoreServiceListener();
				if (mCoreServiceListener != null) {
					if (lastCoreServiceListener == null) {
						LogUtil.w("Bind Listener foreground, adjust heart half minutes.");
					}
				} else {
					if (lastCoreServiceListener != null) {
						LogUtil.w("Bind Listener background, adjust heart 4 minutes.");
					}
				}
			} else if (action.equals(ACTION_UNBIND_LISTENER)) {
			} else if (action.equals(ACTION_RESEND_MOBILES)) {
				LogUtil.w("[HSCService] resend mobiles.");

				// After uploading the mobiles and querying private groups, the enterprise book is
				// requested only when more than 3,600 whole seconds have passed since the last
				// saved request time, or when the network name is "WIFI". For example, 1,800 s ago
				// on mobile skips the request, while 3,601 s ago sends it.
				int type = intent.getIntExtra(Global.SERVICE_RESEND_TYPE, 0);
				String[] mobile_array = intent.getStringArrayExtra(Global.SERVICE_RESEND_MOBILES);
				onUploadUserPhoneNumber(type, mobile_array);

				doSomeWorkAfterActive(WHAT_QUERY_PRIVATE_GROUPS);
				long lastreqTime = CCPPreferences.getSharedPreferences().getLong(CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP_REQUEST.getId(), (Long)CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP_REQUEST.getDefaultValue());
				if((System.currentTimeMillis() - lastreqTime)/1000 > 3600 || "WIFI".equals(ProtocolUtil.getNetworkName())) {
					doSomeWorkAfterActive(HSCoreService.WHAT_ENTERPRISE_BOOK);
				}
				
			} else if (action.equals(ACTION_CHECK_VERSION)) {
				onCheckClientVersion();
			}  else if("com.brinofen.sinldo.intent.CASIntent.ACTION_ENTERPRISE_BOOK".equals(action)) {
				doSomeWorkAfterActive(HSCoreService.WHAT_ENTERPRISE_BOOK);
			} else if(action.equals(ACTION_GET_PHOTO)) {
				// The entry list comes from a serializable extra; if it is missing,
				// onGetContactPhotos fails inside its own try and still notifies the listener.
				ArrayList<Entry> entryList = (ArrayList<ContactState.Entry>) intent.getSerializableExtra(Global.SERVICE_CONTACT_ENTRY);
				onGetContactPhotos(entryList);
			}

			super.handleMessage(msg);
		}
	}
}
