package com.brinofen.sinldo.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.utils.LogUtil;

/**
 * Base of every table store. All stores share one database file through one SQLiteOpenHelper,
 * whose onCreate lays out the whole schema (SCHEMA below), so a store may read any table.
 */
public abstract class AbstractSQLManager {

	protected final String TAG = LogUtil.getLogUtilsTag(getClass());

	static final String DATABASE_NAME = "sinldo.db";

	static final int DATABASE_VERSION = 1;

	/** The one schema of the app database. */
	static final String[] SCHEMA = {
		// 当前登录账户：认证、版本与企业信息，只有一行
		"CREATE TABLE client_auth (USERID TEXT, VOIPACCOUNT TEXT, VOIPPWD TEXT, CLIENTVERSION TEXT,"
				+ " NEWVERSION TEXT, CLIENTVERDESC TEXT, CLIENTUPDATETAG TEXT, DOWNLOADADDR TEXT, SIZE TEXT,"
				+ " COMPANYID TEXT, COMPANYNAME TEXT, COMPANYINVITE TEXT)",
		// VOIP 账户行（按 USERID）与联系人状态行（按 MOBILE_NUM / VOIPACCOUNT），见 UserSipInfoStorage
		"CREATE TABLE sip_config (ID INTEGER PRIMARY KEY AUTOINCREMENT, USERID TEXT, MOBILE_NUM TEXT,"
				+ " VOIPACCOUNT TEXT, SIGNATURE TEXT, PHOTO_URL TEXT, PHOTO_MD5 TEXT, PHOTO_UPDATE TEXT, PHOTO BLOB,"
				+ " DISPLAY_NAME TEXT, PHONEBOOK_NAME TEXT, ENTERPRISE_NAME TEXT, SIP_SOURCE INTEGER DEFAULT 0,"
				+ " SEX INTEGER DEFAULT 0)",
		// IM 会话：每个会话对象一行
		"CREATE TABLE im_thread (ID INTEGER PRIMARY KEY AUTOINCREMENT, CONTACTID TEXT UNIQUE, MOBILE_NUM TEXT,"
				+ " CONTACT_USER TEXT)",
		// IM 消息（含草稿 BOX_TYPE=3）
		"CREATE TABLE im_message (ID INTEGER PRIMARY KEY AUTOINCREMENT, MSGID TEXT, THREAD_ID INTEGER,"
				+ " MSG_TYPE INTEGER, BOX_TYPE INTEGER, READ_STATUS INTEGER, SEND_STATUS INTEGER, MOBILE_NUM TEXT,"
				+ " CONTACTID TEXT, CONTACT_USER TEXT, BODY TEXT, RECEIVE_DATE INTEGER, CREATE_DATE INTEGER,"
				+ " USER_DATA TEXT, URL TEXT, LOCAL_PATH TEXT, FILE_EXT TEXT, DURATION INTEGER)",
		"CREATE TABLE im_group (GROUPID TEXT PRIMARY KEY, NAME TEXT, OWNER TEXT, DECLARED TEXT, TYPE INTEGER,"
				+ " PERMISSION INTEGER, JOINED INTEGER, COUNT INTEGER, CREATE_DATE INTEGER)",
		"CREATE TABLE im_group_member (BELONG TEXT, VOIPACCOUNT TEXT, DISPLAY_NAME TEXT, TEL TEXT,"
				+ " ISBAN INTEGER DEFAULT 0, UNIQUE (BELONG, VOIPACCOUNT) ON CONFLICT REPLACE)",
		// 会话设置
		"CREATE TABLE user_setting (USERNAME TEXT PRIMARY KEY, NEW_MSG_NOTIFICATION INTEGER, STICKY_TOP INTEGER,"
				+ " ON_SCREEN_NAME INTEGER)",
		// 发送图片的大图/缩略图文件
		"CREATE TABLE img_info (ID INTEGER PRIMARY KEY AUTOINCREMENT, MSGLOCALID TEXT, BIGIMGPATH TEXT,"
				+ " THUMBIMGPATH TEXT)",
		// 企业通讯录
		"CREATE TABLE department (ID INTEGER PRIMARY KEY, NAME TEXT, PARENT_ID INTEGER)",
		"CREATE TABLE employee (ID INTEGER PRIMARY KEY, DEPT_ID INTEGER, DISPLAY_NAME TEXT, MOBILE_NUM TEXT,"
				+ " EMAIL TEXT, EXT_NUMBER TEXT, QQ TEXT, URL_MD5 TEXT, VOIPACCOUNT TEXT, WORK_POSITION TEXT)",
		// 进行中的对讲/聊天室
		"CREATE TABLE capability (ID INTEGER PRIMARY KEY AUTOINCREMENT, CONFNO TEXT, DATE INTEGER, CREATOR TEXT,"
				+ " TYPE INTEGER, CONTACTID TEXT)",
		// VOIP 通话记录
		"CREATE TABLE voip_calls (ID INTEGER PRIMARY KEY AUTOINCREMENT, SIPACCOUNT TEXT, PHONE_NUM TEXT,"
				+ " CALL_TYPE INTEGER, CALL_DATE INTEGER)",
	};

	private static DatabaseHelper sHelper;

	private static Context sContext;

	protected AbstractSQLManager() {
		createTable(sqliteDB());
	}

	/**
	 * Called once when the store is made, on the open database. The shared schema already exists
	 * then; a store that needs more can add it here.
	 */
	protected void createTable(SQLiteDatabase db) {
	}

	/** The open, writable app database. */
	protected final SQLiteDatabase sqliteDB() {
		synchronized (AbstractSQLManager.class) {
			Context context = CCPAppManager.getContext();
			// A new application context (a new process, or a new test run) opens its own database.
			if (sHelper == null || sContext != context) {
				sContext = context;
				sHelper = new DatabaseHelper(context);
			}
			return sHelper.getWritableDatabase();
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String sql : SCHEMA) {
				db.execSQL(sql);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
