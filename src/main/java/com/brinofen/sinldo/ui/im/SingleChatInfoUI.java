/*
 * Settings screen for a one-to-one chat, built from a preference XML. It reads the other party's
 * account from the EXTRA_SINGLE_CHAT_TALKER extra, lists that single member in the contact
 * preference, and loads the talker's UserSetting into the "placed to the top" and "notify new
 * message" checkboxes after first writing those values to shared preferences. A checkbox click
 * reads the new value back from shared preferences and saves it, inserting a row the first time
 * and updating it after. Clearing history asks for confirmation and deletes the messages through
 * ContactService. The back key and back menu both return a result intent carrying the reload flag.
 */
package com.brinofen.sinldo.ui.im;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.dialog.CCPAlertBuilder;
import com.brinofen.sinldo.dialog.CCPAlertDialog;
import com.brinofen.sinldo.model.group.IMMember;
import com.brinofen.sinldo.model.im.UserSetting;
import com.brinofen.sinldo.sqlite.UserSettingInfoStorage;
import com.brinofen.sinldo.ui.base.preference.CCPPreference;
import com.brinofen.sinldo.ui.base.preference.CheckBoxPreference;
import com.brinofen.sinldo.ui.base.preference.IPreferenceScreen;
import com.brinofen.sinldo.ui.base.preference.Preference;
import com.brinofen.sinldo.ui.plugin.applet.ContactListExpandPreference;
import com.brinofen.sinldo.utils.LogUtil;

import java.util.LinkedList;

public class SingleChatInfoUI extends CCPPreference{

    /**
     * Appended to the package name to form the name of the preferences file opened in initView.
     */
    public static final String PREF_SUFFIX = "_preferences";
    /**
     * Intent extra key holding the account of the other party in the chat.
     */
    public static final String EXTRA_SINGLE_CHAT_TALKER = "Single_Chat_Talker";
    private ContactListExpandPreference mListExpandPreference;
    private String mChatSettingPref;
    private SharedPreferences mSharedPreferences;
    private IPreferenceScreen mIPreferenceScreen;
    private CheckBoxPreference mNotifyNewMsg;
    private CheckBoxPreference mStickyTop;
    private String mSingleChatTalker;
    private UserSetting mUserSetting;
    /**
     * Stays false unless history clearing is confirmed on this screen.
     */
    private boolean mClearMsg = false;
    public static final String TAG = LogUtil.getLogUtilsTag(SingleChatInfoUI.class);
    @Override
    protected int getPreferencesFromResourceId() {
        return R.xml.roominfo_single_pref;
    }

    /**
     * Returns true for the three keys handled here and false for any other key.
     */
    @Override
    protected boolean onPreferenceClick(IPreferenceScreen iPreferenceScreen,
                                        Preference preference) {
        boolean isClick = true;
        String key = preference.getKey();
        if ("room_clear_chatting_history".equals(key)) {
            // Nothing is deleted until the positive button is pressed; cancel only closes the
            // dialog.
            CCPAlertBuilder builder = new CCPAlertBuilder(this);
            builder.setMessage(
                    this.getString(R.string.fmt_delcontactmsg_confirm_group))
                    .setPositiveButton(R.string.dialog_ok_button,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    SingleChatInfoUI.this.showConnectionProgress(
                                            0,
                                            SingleChatInfoUI.this.getString(
                                                    R.string.fmt_delcontactmsg_confirm,
                                                    mSingleChatTalker
                                            ));
                                    // mClearMsg is returned to ChattingUI on back as
                                    // "com.brinofen.cas_reload", so the chat reloads after its
                                    // history is deleted.
                                    mClearMsg = true;
                                    ContactService.getInstance()
                                            .deleteIMessageByContactId(SingleChatInfoUI.this, mSingleChatTalker);

                                }
                            })
                    .setNegativeButton(R.string.dialog_cancel_button, null);
            CCPAlertDialog dialog = builder.create();
            dialog.show();
        }else if("room_notify_new_msg".equals(key)) {
            UserSetting setting = getUserSetting();
            // The checkbox's new state is read from shared preferences under its own key,
            // defaulting to true when the key is absent.
            boolean newValue = this.getSharedPreferences().getBoolean("room_notify_new_msg", true);
            setting.newMsgNotification = newValue;
            updateUserSetting(setting);
        }
        else if("room_placed_to_the_top".equals(key)) {
            UserSetting setting = getUserSetting();
            // Same pattern as above, but a missing key means not placed at the top.
            boolean newValue = getSharedPreferences().getBoolean("room_placed_to_the_top", false);
            setting.stickyTop = newValue;
            updateUserSetting(setting);
        }else {
            isClick = false;
        }
        return isClick;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key is taken over so a result intent is set before finishing; other keys go to
        // the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            goBack();
            handled = true;
        }else{
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    /**
     * Sends RESULT_OK on each back, whether or not anything changed; ChattingUI is named only as
     * the intent's target class.
     */
    private void goBack() {
        Intent intent = new Intent(SingleChatInfoUI.this,ChattingUI.class);
        intent.putExtra("com.brinofen.cas_reload", mClearMsg);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    /**
     * Cached after the first call. A stored setting with a null username means no row exists for
     * the talker, so a fresh one from getNewUserSetting is used instead.
     */
    private UserSetting getUserSetting() {
        if(this.mUserSetting == null) {
            UserSetting setting = UserSettingInfoStorage.getInstance().getUserSetting(mSingleChatTalker);
            if(setting.username != null) {
                this.mUserSetting = setting;
            } else {
                this.mUserSetting = UserSettingInfoStorage.getInstance().getNewUserSetting();
            }
        }
        return this.mUserSetting;
    }

    /**
     * A null username marks a setting not yet stored: it gets the talker's account and is
     * inserted. The first checkbox click inserts the row; since the cached object now has a
     * username, the second click updates it. A null setting is ignored.
     */
    private void updateUserSetting(UserSetting setting) {
        if(setting != null) {
            if(setting.username != null) {
                UserSettingInfoStorage.getInstance().updateUserSettingInfo(setting);
            } else {
                setting.username = mSingleChatTalker;
                UserSettingInfoStorage.getInstance().insertUserSettingInfo(setting);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mSingleChatTalker = getIntent().getStringExtra(
                EXTRA_SINGLE_CHAT_TALKER);
        this.mChatSettingPref = getPackageName() + PREF_SUFFIX;
        initView();
    }

    private void initView() {
        this.mIPreferenceScreen = getIPreferenceScreen();
        setActionBarTitle(R.string.roominfo_name);
        // The contact anchor shows a fixed list here: inviting and removing members are both
        // turned off.
        mListExpandPreference = (ContactListExpandPreference) this.mIPreferenceScreen
                .getBasePreference("roominfo_contact_anchor");
        mListExpandPreference.setExpandArch(this.mIPreferenceScreen,
                mListExpandPreference.getKey());
        mListExpandPreference.setCanInvite(false).setRemovable(false);
        mNotifyNewMsg = (CheckBoxPreference) this.mIPreferenceScreen.getBasePreference("room_notify_new_msg");
        mStickyTop = (CheckBoxPreference) mIPreferenceScreen.getBasePreference("room_placed_to_the_top");
        if (mSharedPreferences == null) {
            mSharedPreferences = getSharedPreferences(
                    getPackageName() + PREF_SUFFIX, 0);
        }
        // Must run after mIPreferenceScreen is assigned, since it looks up the checkboxes on it.
        initBaseChatEnableSetting();
        LinkedList<IMMember> members = new LinkedList<IMMember>();
        IMMember member = new IMMember();
        member.setVoipAccount(mSingleChatTalker);
        members.add(member);
        // The member list holds one IMMember whose VoIP account is the talker.
        mListExpandPreference.setChattingMembers(mSingleChatTalker,
                members);
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                goBack();
                return true;
            }
        });
    }

    /**
     * Copies the stored setting into shared preferences before checking each box, so a later click
     * reads values that match what is shown. A checkbox missing from the screen is skipped, and
     * commit writes each value before the next step.
     */
    private void initBaseChatEnableSetting() {
        UserSetting setting = getUserSetting();
        CheckBoxPreference stickyTop = (CheckBoxPreference) this.mIPreferenceScreen.getBasePreference("room_placed_to_the_top");
        if(stickyTop != null) {
            boolean isCheck = setting.stickyTop;
            getSharedPreferences().edit().putBoolean("room_placed_to_the_top", isCheck).commit();
            stickyTop.setChecked(isCheck);
        }

        CheckBoxPreference newMsgNotify = (CheckBoxPreference) this.mIPreferenceScreen.getBasePreference("room_notify_new_msg");
        if(newMsgNotify != null) {
            boolean isCheck = setting.newMsgNotification;
            getSharedPreferences().edit().putBoolean("room_notify_new_msg", isCheck).commit();
            newMsgNotify.setChecked(isCheck);
        }

        // Redraws the screen so both checkboxes show their loaded states.
        this.mIPreferenceScreen.notifyDataSetChanged();
    }
}
