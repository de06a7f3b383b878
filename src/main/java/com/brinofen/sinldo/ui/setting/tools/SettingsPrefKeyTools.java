/*
 * Declares only string constants, grouped under profile, active-time, notification and "more"
 * headings, with no methods or state. Each value equals its constant name in lower case, except
 * SETTING_ABOUT_CCP, whose value carries a "settings_" prefix that its name lacks.
 */
package com.brinofen.sinldo.ui.setting.tools;

/**
 * Values must stay distinct across the class, since two constants sharing a string would address
 * the same entry wherever these strings serve as keys.
 */
public class SettingsPrefKeyTools {
    
    /**
     * 昵称
     */
    public static final String SETTINGS_NAME = "settings_name";
    /**
     * uin
     */
    public static final String SETTINGS_UIN = "settings_uin";
    /**
     * 签名
     */
    public static final String SETTINGS_SIGNATURE = "settings_signature";
    /**
     * 企业信息
     */
    public static final String SETTINGS_ENTERPRISE = "settings_enterprise";
    /**
     * 企业通知
     */
    public static final String SETTINGS_ENTERPRISE_NOTIFY = "settings_enterprise_notify";
    /**
     * 修改头像
     */
    public static final String SETTINGS_CHANGE_AVATAR = "settings_change_avatar";
    /**
     * 独立密码
     */
    public static final String SETTINGS_INDEPENDENT_PASSWORD = "settings_independent_password";
    /**
     * 手机
     */
    public static final String SETTINGS_MOBILE = "settings_mobile";
    /**
     * 用户名
     */
    public static final String SETTINGS_USERNAME = "settings_username";
    /**
     * 性别
     */
    public static final String SETTINGS_SEX = "settings_sex";
    public static final String SETTINGS_ABOUT_DOMAINMAIL = "settings_about_domainmail";



    public static final String SETTINGS_ABOUT_CCP_HEADER = "settings_about_ccp_header";
    /**
     * SETTINGS_ACTIVE_TIME and its _FULL variant are separate strings, so reading one never yields
     * what was stored under the other.
     */
    public static final String SETTINGS_ACTIVE_TIME = "settings_active_time";
    public static final String SETTINGS_ACTIVE_TIME_FULL = "settings_active_time_full";
    
    
    /**
     * The begin time has a whole-value key plus separate hour and minute keys; nothing here links
     * the three, so keeping them in agreement falls to whoever writes them.
     */
    public static final String SETTINGS_ACTIVE_BEGIN_TIME = "settings_active_begin_time";
    public static final String SETTINGS_ACTIVE_BEGIN_TIME_HOUR = "settings_active_begin_time_hour";
    public static final String SETTINGS_ACTIVE_BEGIN_TIME_MIN = "settings_active_begin_time_min";
    
    /**
     * The end time repeats the begin-time pattern of one whole key and two part keys.
     */
    public static final String SETTINGS_ACTIVE_END_TIME = "settings_active_end_time";
    public static final String SETTINGS_ACTIVE_END_TIME_HOUR = "settings_active_end_time_hour";
    public static final String SETTINGS_ACTIVE_END_TIME_MIN = "settings_active_end_time_min";
    
    /**
     * The value differs from the name here: "settings_about_ccp" sits under SETTING_ABOUT_CCP and
     * stays distinct from FUNTION_ABOUT_CCP below.
     */
    public static final String SETTING_ABOUT_CCP = "settings_about_ccp";
    

    
    //************************************* Setting #最新通知# ***************************************
    /**
     *  新消息通知
     */
    public static final String SETTINGS_NEW_MSG_NOTIFICATION = "settings_new_msg_notification";
    //  聲音
    public static final String SETTINGS_SOUND = "settings_sound";
    //  震動
    public static final String SETTINGS_SHAKE = "settings_shake";
    // SpeakerMode
    public static final String SETTINGS_VOICE_PLAY_MODE = "settings_voice_play_mode";
    
    // 主界面通知铃声
    public static final String SETTINGS_NOTIFICATION_RINGTONE = "settings_notification_ringtone";
    
    //************************************* Setting #更多# ***************************************
    //  清除聊天记录
    public static final String SETTINGS_RESET = "settings_reset";
    //备份聊天记录
    public static final String SETTINGS_BAK_CBOOK = "settings_bak_cbook";
    //检查更新
    public static final String FUNTION_CHECK_UPDATE = "funtion_check_update";
    // 查看更新内容
    public static final String FUNTION_UPDATE = "funtion_update";
    /**
     * Shares the "about_ccp" suffix with SETTING_ABOUT_CCP but keeps the "funtion_" prefix, so the
     * two strings never collide.
     */
    public static final String FUNTION_ABOUT_CCP = "funtion_about_ccp";
    
}
