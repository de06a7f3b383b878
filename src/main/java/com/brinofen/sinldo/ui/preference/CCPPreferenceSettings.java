package com.brinofen.sinldo.ui.preference;

/**
 * The app's own preference entries: each has the key it is stored under in
 * {@link CCPPreferences#getSharedPreferences()} and the value read when nothing is stored yet
 * (its class also decides how a value is saved: Boolean, String or Long).
 */
public enum CCPPreferenceSettings {

	/** 是否已注册（激活） */
	SETTINGS_REGIST_ISACTIVE("settings_regist_isactive", Boolean.FALSE),
	/** 注册（登录）手机号 */
	SETTINGS_REGIST_MOBILE("settings_regist_mobile", ""),
	/** 加密保存的登录密码 */
	SETTINGS_CONTACT_BACKUP_VALIDATE("settings_contact_backup_validate", ""),
	/** 联系人状态最后更新时间 */
	SETTINGS_CONTACT_UPDATE("settings_contact_update", Long.valueOf(0L)),
	/** 裁剪图片输出路径 */
	SETTINGS_CROPIMAGE_OUTPUTPATH("settings_cropimage_outputpath", ""),
	/** 企业管理员（系统通知）账号 */
	SETTINGS_ENTERPRISE_ADMIN("settings_enterprise_admin", ""),
	/** 企业通讯录服务器更新时间 */
	SETTINGS_ENTERPRISE_BOOK_BAKUP("settings_enterprise_book_bakup", Long.valueOf(0L)),
	/** 企业通讯录最后请求时间 */
	SETTINGS_ENTERPRISE_BOOK_BAKUP_REQUEST("settings_enterprise_book_bakup_request", Long.valueOf(0L)),
	/** 首次使用 */
	SETTINGS_FIRST_USE("settings_first_use", Boolean.TRUE),
	/** 完全退出 */
	SETTINGS_FULLY_EXIT("settings_fully_exit", Boolean.FALSE),
	/** 被踢下线 */
	SETTINGS_KICKOFF("settings_kickoff", Boolean.FALSE),
	/** 已创建桌面快捷方式 */
	SETTINGS_MAIN_SHORT_CUT("settings_main_short_cut", Boolean.FALSE),
	/** 图片预览已选中发送 */
	SETTINGS_PREVIEW_SELECTED("settings_preview_selected", Boolean.FALSE),
	/** 引导页已显示 */
	SETTINGS_SPLASH_SHOW("settings_splash_show", Boolean.FALSE),
	/** 当前正在聊天的对方ID */
	SETTING_CHATTING_CONTACTID("setting_chatting_contactid", ""),
	/** 听筒模式 */
	SETTING_HANDSET("settings_voice_play_mode", Boolean.FALSE),
	/** 边录边发 */
	SETTING_VOICE_ISCHUNKED("setting_voice_ischunked", Boolean.FALSE);

	private final String mId;
	private final Object mDefaultValue;

	CCPPreferenceSettings(String id, Object defaultValue) {
		mId = id;
		mDefaultValue = defaultValue;
	}

	public String getId() {
		return mId;
	}

	public Object getDefaultValue() {
		return mDefaultValue;
	}
}
