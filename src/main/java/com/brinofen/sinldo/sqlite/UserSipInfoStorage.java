/*
 * Stores and reads rows of one SQLite table, sip_config, which holds both the signed-in VoIP
 * account and per-number contact state such as signature, SIP account, display name, sex and
 * avatar. Callers get the shared instance from getInstance and then call small query, insert,
 * update and delete helpers. Each helper opens and closes its own cursor, and most of them log
 * failures instead of rethrowing them. Contact-state rows are keyed on MOBILE_NUM, usually after
 * CheckUtil.checkMDN validation and TextUtil.formatPhone, while account rows are keyed on USERID
 * and SIP lookups use VOIPACCOUNT. Avatar syncing compares PHOTO_MD5 with PHOTO_UPDATE: rows where
 * they differ are listed for fetching, and updateContactStatePhoto with a hash writes the bytes
 * and sets PHOTO_UPDATE, which removes the row from that list.
 */
package com.brinofen.sinldo.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.brinofen.sinldo.core.structure.ArrayLists;
import com.brinofen.sinldo.model.ContactPhoto;
import com.brinofen.sinldo.model.ContactState;
import com.brinofen.sinldo.model.VoipAccountInfo;
import com.brinofen.sinldo.model.contact.Phone;
import com.brinofen.sinldo.model.list.SimpleContact;
import com.brinofen.sinldo.utils.CheckUtil;
import com.brinofen.sinldo.utils.LogUtil;
import com.brinofen.sinldo.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class UserSipInfoStorage extends AbstractSQLManager {
    /**
     * Filled lazily by getInstance; because the constructor is private, that method is the only
     * way to obtain an instance.
     */
    private static UserSipInfoStorage mInstance = null;
    public final static int SIP_PHONE_BOOK = 0;
    public final static int SIP_ENTERPRISE_BOOK = 1;
    public final static int SIP_OTHER = 2;


    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static UserSipInfoStorage getInstance() {
        if (mInstance == null) {
            mInstance = new UserSipInfoStorage();
        }
        return mInstance;
    }

    private UserSipInfoStorage() {
    }

    /**
     * The body is empty, so every method below depends on sip_config already existing with the
     * columns it names; where getColumnIndexOrThrow is used, a missing column throws inside the
     * try and ends as a null or default result.
     */
    @Override
    protected void createTable(SQLiteDatabase db) {

    }

    /**
     * 添加VOIP账户信息
     */
    public synchronized void saveVoipAccount(VoipAccountInfo voip) throws SQLException {
        // Replaces the account row for this user: every row with the same USERID is deleted and a
        // fresh one is inserted, so repeated saves do not accumulate duplicates. Empty string
        // fields are left out, so those columns get the table defaults in the new row instead of
        // keeping old values. DISPLAY_NAME is always written, even when null. Any failure,
        // including a null voip, is printed and rethrown as SQLException with the original
        // message.
        ContentValues values = null;

        try {
            values = new ContentValues();
            if (!TextUtil.isEmpty(voip.getUserid())) {
                values.put("USERID", voip.getUserid());
            }
            if (!TextUtil.isEmpty(voip.getMdn())) {
                values.put("MOBILE_NUM", voip.getMdn());
            }
            if (!TextUtil.isEmpty(voip.getVoipaccount())) {
                values.put("VOIPACCOUNT", voip.getVoipaccount());
            }
            if (!TextUtil.isEmpty(voip.getSignature())) {
                values.put("SIGNATURE", voip.getSignature());
            }
            if (!TextUtil.isEmpty(voip.getPhotourl())) {
                values.put("PHOTO_URL", voip.getPhotourl());
            }
            values.put("DISPLAY_NAME", voip.getDisplayName());
            String where = "USERID=?";
            // The delete must come before the insert; in the reverse order it would also remove
            // the row just inserted.
            sqliteDB().delete("sip_config", where, new String[]{String.valueOf(voip.getUserid())});
            sqliteDB().insert("sip_config", null, values);

        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    /**
     * 查询VOIP账户信息
     */
    public VoipAccountInfo queryVoipAccount() {
        // Copies only the first row of sip_config and fills the id, number, account, signature and
        // photo URL. Returns null when the table is empty or the query fails.
        VoipAccountInfo voipinfo = null;
        Cursor cursor = null;
        try {
            cursor = sqliteDB().query("sip_config", null, null, null, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                voipinfo = new VoipAccountInfo();
                if (cursor.moveToFirst()) {
                    voipinfo.setUserid(cursor.getString(cursor.getColumnIndex("USERID")));
                    voipinfo.setMdn(cursor.getString(cursor.getColumnIndex("MOBILE_NUM")));
                    voipinfo.setVoipaccount(cursor.getString(cursor.getColumnIndex("VOIPACCOUNT")));
                    voipinfo.setSignature(cursor.getString(cursor.getColumnIndex("SIGNATURE")));
                    voipinfo.setPhotourl(cursor.getString(cursor.getColumnIndex("PHOTO_URL")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return voipinfo;

    }

    public List<VoipAccountInfo> getCapabilityContact() {
        // Maps every sip_config row, including display name and photo hash, into a
        // VoipAccountInfo. Returns null rather than an empty list when there are no rows or the
        // query fails, so callers must null-check.
        List<VoipAccountInfo> capabilityContacts = null;
        Cursor cursor = null;
        try {
            cursor = sqliteDB().query("sip_config", null, null, null, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                capabilityContacts = new ArrayList<VoipAccountInfo>();
                // The cursor starts before the first row, so moveToNext visits each row exactly
                // once.
                while (cursor.moveToNext()) {
                    VoipAccountInfo voipinfo = new VoipAccountInfo();
                    voipinfo.setUserid(cursor.getString(cursor.getColumnIndex("USERID")));
                    voipinfo.setMdn(cursor.getString(cursor.getColumnIndex("MOBILE_NUM")));
                    voipinfo.setVoipaccount(cursor.getString(cursor.getColumnIndex("VOIPACCOUNT")));
                    voipinfo.setSignature(cursor.getString(cursor.getColumnIndex("SIGNATURE")));
                    voipinfo.setPhotourl(cursor.getString(cursor.getColumnIndex("PHOTO_URL")));
                    voipinfo.setPhotoMD5(cursor.getString(cursor.getColumnIndex("PHOTO_MD5")));
                    voipinfo.setDisplayName(cursor.getString(cursor.getColumnIndex("DISPLAY_NAME")));
                    capabilityContacts.add(voipinfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return capabilityContacts;
    }

    public boolean isExistVoipAccount(String userid) {
        // A null id returns false without querying; any other id, even an empty one, is matched
        // literally against USERID.
        if (userid == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            String where = "USERID=?";
            cursor = sqliteDB().query("sip_config", null, where, new String[]{userid}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public String getMobilePhoneBySip(String sipaccount) {

        // Returns MOBILE_NUM of the first row whose VOIPACCOUNT equals the argument. Returns null
        // for an empty argument, no match or a query error. If several rows share the account,
        // SQLite's row order decides which number is returned.
        if (!TextUtils.isEmpty(sipaccount)) {
            String mobilePhone = null;
            Cursor cursor = null;
            try {
                String where = "VOIPACCOUNT=?";
                cursor = sqliteDB().query("sip_config", null, where, new String[]{sipaccount}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    mobilePhone = cursor.getString(cursor.getColumnIndex("MOBILE_NUM"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return mobilePhone;
        }
        return null;
    }

    /**
     * 删除VOIP账户信息
     */
    public void deleteAllVoipAccount() {
        // Removes every row of sip_config. deleteAllContactState empties the same table, so either
        // call wipes account rows, contact-state rows and stored photos together.
        try {
            sqliteDB().delete("sip_config", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存状态 信息
     */
    public void addContactState(ContactState.Entry entry) {
        // Upserts a contact-state row keyed on the formatted mobile number and ignores entries
        // whose number fails CheckUtil.checkMDN. Empty fields are omitted, so an update keeps the
        // stored values: an entry carrying only a signature changes SIGNATURE and leaves
        // PHOTO_MD5, PHOTO_URL and VOIPACCOUNT as they were. Errors inside the try are logged, not
        // thrown.
        if (!CheckUtil.checkMDN(entry.getMobile())) {
            return;
        }
        ContentValues values = null;
        try {
            values = new ContentValues();
            // This formatted value is both the stored key and the existence-check key, so readers
            // must format the same way to find the row.
            String mobile = TextUtil.formatPhone(entry.getMobile());
            values.put("MOBILE_NUM", mobile);
            if (!TextUtils.isEmpty(entry.getPhotoMD5())) {
                values.put("PHOTO_MD5", entry.getPhotoMD5());
            }
            if (!TextUtils.isEmpty(entry.getSignature())) {
                values.put("SIGNATURE", entry.getSignature());
            }
            if (!TextUtil.isEmpty(entry.getPhotoUrl())) {
                values.put("PHOTO_URL", entry.getPhotoUrl());
            }
            if(!TextUtil.isEmpty(entry.getSipaccount())){
                values.put("VOIPACCOUNT", entry.getSipaccount());
            }

            if (!TextUtil.isEmpty(entry.getDisplayName())) {
                values.put("DISPLAY_NAME", entry.getDisplayName());
            }
            // Updates when a row with this number already exists and inserts otherwise, so
            // repeated calls for one number change one row instead of adding rows.
            if (isExistContactState(mobile)) {
                String where = "MOBILE_NUM=?";
                sqliteDB().update("sip_config", values, where, new String[]{String.valueOf(mobile)});
            } else {
                sqliteDB().insert("sip_config", null, values);
            }
        } catch (Exception e) {
            LogUtil.e(TAG + " " + e.toString());
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    /**
     * Collects MOBILE_NUM from every row in table order, account rows included; a row with no
     * number contributes a null element. Returns null when the table has no rows.
     */
    public ArrayList<String> getMobiles() {
        ArrayList<String> mobiles = null;
        Cursor cursor = null;
        try {
            cursor = sqliteDB().query("sip_config", new String[]{"MOBILE_NUM"}, null, null, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                mobiles = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    String mobile = cursor.getString(cursor.getColumnIndex("MOBILE_NUM"));
                    mobiles.add(mobile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mobiles;
    }

    /**
     * 删除 联系人 状态 信息
     */
    public int deleteContactState(String phone_num) {
        // Deletes the rows whose MOBILE_NUM equals the formatted number and returns how many were
        // removed; returns 0 for an invalid number or a failed delete.
        int rtn = 0;
        if (!CheckUtil.checkMDN(phone_num)) {
            return rtn;
        }
        try {
            String where = "MOBILE_NUM=?";
            rtn = sqliteDB().delete("sip_config", where, new String[]{String.valueOf(TextUtil.formatPhone(phone_num))});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtn;
    }

    /**
     * Runs the same statement as deleteAllVoipAccount: the whole table, account rows included, is
     * cleared.
     */
    public void deleteAllContactState() {
        try {
            sqliteDB().delete("sip_config", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新 联系人 状态 信息
     */
    public void updateContactState(ContactState.Entry entry) {
        // Update-only counterpart of addContactState: a number with no stored row changes nothing,
        // because no insert follows. Unlike addContactState, signature and photo URL are written
        // whenever they are non-null, so an empty string clears them. Photo hash, SIP account and
        // display name are still skipped when empty.
        if (entry == null) {
            return;
        }
        if (!CheckUtil.checkMDN(entry.getMobile())) {
            return;
        }
        String mobile = TextUtil.formatPhone(entry.getMobile());
        ContentValues values = null;
        String where;
        try {
            where = "MOBILE_NUM=?";

            values = new ContentValues();
            values.put("MOBILE_NUM", mobile);
            if (!TextUtils.isEmpty(entry.getPhotoMD5())) {
                values.put("PHOTO_MD5", entry.getPhotoMD5());
            }
            if (entry.getSignature() != null) {
                values.put("SIGNATURE", entry.getSignature());
            }
            if (entry.getPhotoUrl() != null) {
                values.put("PHOTO_URL", entry.getPhotoUrl());
            }
            if(!TextUtil.isEmpty(entry.getSipaccount())){
                values.put("VOIPACCOUNT", entry.getSipaccount());
            }

            if (!TextUtil.isEmpty(entry.getDisplayName())) {
                values.put("DISPLAY_NAME", entry.getDisplayName());
            }

            sqliteDB().update("sip_config", values, where, new String[]{String.valueOf(mobile)});
        } catch (Exception e) {
            LogUtil.e(TAG + " " + e.toString());
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    public void updateSipConfigInfo(String userId, ContentValues values) {
        // Applies caller-built column values to rows with the given USERID. The caller's
        // ContentValues is emptied in finally, so it cannot be reused after the call. Only
        // SQLException is caught here; other runtime exceptions reach the caller.
        try {
            String where = "USERID=?";
            sqliteDB().update("sip_config", values, where, new String[]{String.valueOf(userId)});
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(e.toString());
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    /**
     * 查询所有状态
     */
    public void queryAllContactState(ArrayLists<SimpleContact> lists) {
        // Fills state into an in-memory contact list in one pass. All rows are loaded once into a
        // map keyed on the stored MOBILE_NUM, then each phone of each contact is looked up by
        // exact string match. A phone therefore gets state only if its number is written exactly
        // as the table stores it.
        Cursor cursor = null;
        String[] columns = new String[]{
                "MOBILE_NUM",
                "PHOTO_MD5",
                "PHOTO_URL",
                "SIGNATURE",
                "VOIPACCOUNT"
        };
        HashMap<String, ContactState.Entry> hashMap = null;
        try {
            cursor = sqliteDB().query("sip_config", columns, null, null, null, null, null);
            hashMap = new HashMap<>();
            while (cursor.moveToNext()) {
                ContactState.Entry entry = new ContactState.Entry();
                entry.setMobile(cursor.getString(cursor.getColumnIndexOrThrow("MOBILE_NUM")));
                entry.setPhotoMD5(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_MD5")));
                entry.setSignature(cursor.getString(cursor.getColumnIndexOrThrow("SIGNATURE")));
                entry.setSipaccount(cursor.getString(cursor.getColumnIndexOrThrow("VOIPACCOUNT")));
                entry.setPhotoUrl(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_URL")));

                // Rows that share a MOBILE_NUM overwrite each other in the map, so the last row
                // read wins.
                hashMap.put(entry.getMobile(), entry);
            }
            for (SimpleContact contact : lists) {
                if (contact == null) {
                    continue;
                }
                List<Phone> phones = contact.getPhoneList();
                if (phones == null) {
                    continue;
                }
                for (Phone phone : phones) {
                    if (phone == null || phone.getPhoneNum() == null) {
                        continue;
                    }
                    // No formatting or "+86" stripping is applied to the phone number here, unlike
                    // the single-number methods.
                    ContactState.Entry state = hashMap.get(phone.getPhoneNum());
                    if (state == null) {
                        continue;
                    }
                    phone.setXFirendSignature(state.getSignature());
                    phone.setxFriendNumState(state.getStatus());
                    phone.setOnline(state.getOnline());

                    if (state.getSignature() != null) {
                        phone.setXFirendSignature(state.getSignature());
                    }
                    // The contact's online value comes from the first matching phone that has one;
                    // later phones do not overwrite it.
                    if (TextUtil.isEmpty(contact.getOnline()) && !TextUtil.isEmpty(phone.getOnline())) {
                        contact.setOnline(phone.getOnline());
                    }

                    // Any stored photo hash sets the contact's photo tag to "1"; an empty hash
                    // leaves the tag untouched rather than resetting it.
                    if (!TextUtils.isEmpty(state.getPhotoMD5())) {
                        contact.setxPhotoTag("1");
                    }
                    // The contact-level SIP account is set only while it is empty, so the first
                    // phone with a stored account sets it, while each phone always receives its
                    // own row's account.
                    if (!TextUtil.isEmpty(state.getSipaccount())) {
                        if(TextUtil.isEmpty(contact.getSipaccount())){
                            contact.setSipaccount(state.getSipaccount());
                        }
                        phone.setSipaccount(state.getSipaccount());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (hashMap != null) {
                hashMap.clear();
            }
        }
    }

    public void querySingleContactState(SimpleContact contact) {
        // Applies stored signature and SIP account to a single contact through its per-phone
        // setters. The where clause and its arguments come from SQLiteManager, built from the
        // phone list's size and its entries. A null phone list throws inside the try and is only
        // printed.
        if (contact != null) {
            Cursor cursor = null;
            try {
                String where = SQLiteManager.getInstance().getSQLWhere(contact.getPhoneList().size());
                String[] whereArgs = SQLiteManager.getInstance().getSQLWhereArgs(contact.getPhoneList());

                cursor = sqliteDB().query("sip_config",
                        new String[]{"MOBILE_NUM",
                                "PHOTO_MD5", "PHOTO_URL", "SIGNATURE", "VOIPACCOUNT"},
                        where, whereArgs, null, null, null);
                if (null != cursor && cursor.getCount() > 0) {
                    String phoneNum;
                    String signature;
                    String sip;
                    while (cursor.moveToNext()) {
                        // Columns are read by position following the projection above: 0 is
                        // MOBILE_NUM, 3 is SIGNATURE and 4 is VOIPACCOUNT. Reordering the
                        // projection would read the wrong fields without any error.
                        phoneNum = cursor.getString(0);
                        signature = cursor.getString(3);
                        sip = cursor.getString(4);
                        // 简单联系人模型数据更新
                        if (contact != null) {
                            if (signature != null) {
                                contact.setPhoneSignature(phoneNum, signature);
                            }
                            if (!TextUtil.isEmpty(sip)) {
                                if(TextUtil.isEmpty(contact.getSipaccount())){
                                    contact.setSipaccount(sip);
                                }
                                contact.setPhoneSipaccount(phoneNum, sip);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 保存
     */
    public ArrayList<ContactState.Entry> addContactState(ArrayList<ContactState.Entry> entryList) {
        // Saves every entry through the single-entry addContactState and returns the entries whose
        // avatar needs fetching; a null input list gives null. For each entry with a photo hash or
        // URL, the stored row is read before the save, so the comparison sees the old values
        // rather than the ones about to be written.
        if (entryList != null) {
            ArrayList<ContactState.Entry> customList = new ArrayList<>();
            ArrayList<ContactState.Entry> updateList = new ArrayList<>();
            for (ContactState.Entry entry : entryList) {
                if (!TextUtils.isEmpty(entry.getPhotoMD5()) ||
                        !TextUtils.isEmpty(entry.getPhotoUrl())) {
                    String photoMD5 = entry.getPhotoMD5();
                    String photoUrl = entry.getPhotoUrl();

                    ContactState.Entry stored = queryContactState(entry.getMobile());
                    String entryMD5 = stored == null ? null : stored.getPhotoMD5();

                    // Because && binds tighter than ||, an entry is queued when both hash and URL
                    // are non-blank, unless the new hash equals both the stored PHOTO_MD5 and the
                    // stored PHOTO_UPDATE. Example: stored hash X with PHOTO_UPDATE X and incoming
                    // X is skipped; stored X with PHOTO_UPDATE null, or incoming Y, is queued.
                    // With no stored row, entryMD5 is null, so the first equals fails and
                    // stored.getUpdatetime() is never reached.
                    if (!(photoMD5 == null || photoMD5.trim().length() <= 0
                            || photoUrl == null || photoUrl.trim().length() <= 0
                            || photoMD5.equals(entryMD5) && photoMD5.equals(stored.getUpdatetime())
                            )) {
                        updateList.add(entry);
                    }
                }
                // Every entry is saved, whether or not it was queued for a photo update.
                customList.add(entry);
            }
            try {
                // An exception that escapes one save ends this loop and skips the later entries,
                // but updateList is still returned.
                for (ContactState.Entry entry : customList) {
                    addContactState(entry);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (customList != null) {
                    customList.clear();
                }
            }
            return updateList;
        }
        return null;
    }

    /**
     * Lists rows whose avatar hash is known but not yet marked as fetched, meaning PHOTO_MD5 is
     * non-empty and differs from PHOTO_UPDATE. Example: PHOTO_MD5 X with PHOTO_UPDATE null is
     * listed; after updateContactStatePhoto(number, X, bytes) sets PHOTO_UPDATE to X, the row
     * drops out. Returns null when the table has no rows, and an error partway through returns the
     * entries collected so far.
     */
    public ArrayList<ContactState.Entry> getUpdatePhotoEntry() {
        Cursor cursor = null;
        ArrayList<ContactState.Entry> list = null;
        try {
            cursor = sqliteDB().query("sip_config", null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<ContactState.Entry>();
                while (cursor.moveToNext()) {
                    String photo_md5 = cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_MD5"));
                    String photo_update = cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_UPDATE"));
                    if (!TextUtils.isEmpty(photo_md5) && !photo_md5.equals(photo_update)) {
                        ContactState.Entry entry = new ContactState.Entry();
                        entry.setMobile(cursor.getString(cursor.getColumnIndexOrThrow("MOBILE_NUM")));
                        entry.setSignature(cursor.getString(cursor.getColumnIndexOrThrow("SIGNATURE")));
                        entry.setSipaccount(cursor.getString(cursor.getColumnIndexOrThrow("VOIPACCOUNT")));
                        entry.setPhotoUrl(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_URL")));
                        entry.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("DISPLAY_NAME")));
                        entry.setPhotoMD5(photo_md5);
                        entry.setUpdatetime(photo_update);
                        list.add(entry);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG + " " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 更新 好友头像
     */
    public void updateContactStatePhoto(String phone_num, ContactPhoto.Entry cpe) {
        try {
            // Delegates with a null hash. This resolves to the (String, String, byte[]) overload
            // because the byte array can only fill its third parameter, and that overload then
            // writes PHOTO_UPDATE as null. cpe.released() runs in finally even if the update
            // throws; a null cpe throws at getPhoto, and the exception is caught.
            byte[] data = cpe.getPhoto();
            updateContactStatePhoto(phone_num, null, data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cpe != null) {
                cpe.released();
            }
        }
    }

    public void updateContactStatePhoto(String phone_num, String updatedMD5, byte[] photo) {
        // Stores avatar bytes and sets PHOTO_UPDATE on an existing row; no row is created. A
        // leading "+86" is stripped, so "+86" followed by eleven digits becomes just the eleven
        // digits, but TextUtil.formatPhone is not applied. PHOTO_UPDATE is written
        // unconditionally, so a null updatedMD5 clears it and getUpdatePhotoEntry lists the row
        // again whenever PHOTO_MD5 is set. A null photo leaves PHOTO unchanged.
        if (!CheckUtil.checkMDN(phone_num)) {
            return;
        }
        if (phone_num.startsWith("+86")) {
            phone_num = phone_num.substring(3, phone_num.length());
        }
        String where = "MOBILE_NUM=?";
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put("MOBILE_NUM", phone_num);
            if (photo != null) {
                values.put("PHOTO", photo);
            }
            values.put("PHOTO_UPDATE", updatedMD5);
            sqliteDB().update("sip_config", values, where, new String[]{phone_num});
        } catch (Exception e) {
            LogUtil.e(TAG + " " + e.toString());
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    public void updateContactStatePhoto(String phone_num, byte[] photo, String photoMd5) {
        // Works like the overload above but writes PHOTO_MD5 instead of PHOTO_UPDATE, and only
        // when photoMd5 is non-null; PHOTO_UPDATE keeps its value. The parameter order, (byte[],
        // String) here versus (String, byte[]), selects between the two overloads.
        if (!CheckUtil.checkMDN(phone_num)) {
            return;
        }
        if (phone_num.startsWith("+86")) {
            phone_num = phone_num.substring(3, phone_num.length());
        }
        String where = "MOBILE_NUM=?";
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put("MOBILE_NUM", phone_num);
            if (photo != null) {
                values.put("PHOTO", photo);
            }

            if(photoMd5 != null){
                values.put("PHOTO_MD5", photoMd5);
            }
            sqliteDB().update("sip_config", values, where, new String[]{phone_num});
        } catch (Exception e) {
            LogUtil.e(TAG + " " + e.toString());
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    public byte[] queryPhoto(String phone) throws SQLException {
        // Returns the raw PHOTO blob for an exact MOBILE_NUM match; the number is neither
        // formatted nor stripped of "+86". Only a null number throws SQLException; query errors
        // are logged and return null, as does no match.
        if (phone == null) {
            throw new SQLException("account number is null");
        }
        String where = "MOBILE_NUM=?";
        byte[] value = null;
        Cursor cursor = null;
        try {
            cursor = sqliteDB().query("sip_config", new String[]{"PHOTO"}, where, new String[]{phone}, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    value = (cursor.getBlob(cursor.getColumnIndex("PHOTO")));
                    return value;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public boolean isExistContactState(String phone_num) {
        // Validates with checkMDN and strips a leading "+86" before an exact-match query. Returns
        // true only when at least one row matches; an invalid number, a null cursor or an error
        // gives false.
        Cursor cursor = null;
        if (!CheckUtil.checkMDN(phone_num)) {
            return false;
        }
        if (phone_num.startsWith("+86")) {
            phone_num = phone_num.substring(3, phone_num.length());
        }
        try {
            String where = "MOBILE_NUM=?";
            cursor = sqliteDB().query(false, "sip_config", null, where, new String[]{phone_num}, null, null, null, null);
            if (cursor == null) {
                return false;
            }
            if (cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG + " " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 获取用户 签名
     */
    public ContactState.Entry queryContactState(String phone_num) {
        // Reads every mapped column of the first row with the formatted number, including
        // phonebook name, enterprise name and SIP source. Returns null for an invalid number or no
        // row.
        String where;
        Cursor cursor = null;
        ContactState.Entry entry = null;
        if (!CheckUtil.checkMDN(phone_num)) {
            return entry;
        }
        where = "MOBILE_NUM=?";
        String[] whereArgs = new String[]{String.valueOf(TextUtil.formatPhone(phone_num))};
        try {
            cursor = sqliteDB().query("sip_config", null, where, whereArgs, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    entry = new ContactState.Entry();
                    entry.setMobile(cursor.getString(cursor.getColumnIndexOrThrow("MOBILE_NUM")));
                    entry.setSignature(cursor.getString(cursor.getColumnIndexOrThrow("SIGNATURE")));
                    entry.setSipaccount(cursor.getString(cursor.getColumnIndexOrThrow("VOIPACCOUNT")));
                    entry.setPhotoUrl(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_URL")));
                    entry.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("DISPLAY_NAME")));
                    entry.setPhotoMD5(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_MD5")));
                    entry.setUpdatetime(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_UPDATE")));
                    entry.setPhoneBookName(cursor.getString(cursor.getColumnIndexOrThrow("PHONEBOOK_NAME")));
                    entry.setRealName(cursor.getString(cursor.getColumnIndexOrThrow("ENTERPRISE_NAME")));
                    entry.setSipSource(cursor.getInt(cursor.getColumnIndexOrThrow("SIP_SOURCE")));
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG + " " + e.toString());
            // Resetting to null keeps a half-filled entry, for example one that stopped at a
            // missing column, from reaching the caller.
            entry = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return entry;
    }

    /**
     * Returns one entry per row, without phonebook name, enterprise name or SIP source; returns
     * null when there are no rows. An error after some rows returns a list holding only those
     * rows.
     */
    public List<ContactState.Entry> queryAllContactState() {
        ContactState.Entry entry;
        Cursor cursor = null;
        List<ContactState.Entry> entries = null;
        try {
            cursor = sqliteDB().query("sip_config", null, null, null, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                entries = new ArrayList<>();
                while (cursor.moveToNext()) {
                    entry = new ContactState.Entry();
                    entry.setMobile(cursor.getString(cursor.getColumnIndexOrThrow("MOBILE_NUM")));
                    entry.setSignature(cursor.getString(cursor.getColumnIndexOrThrow("SIGNATURE")));
                    entry.setSipaccount(cursor.getString(cursor.getColumnIndexOrThrow("VOIPACCOUNT")));
                    entry.setPhotoUrl(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_URL")));
                    entry.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("DISPLAY_NAME")));
                    entry.setPhotoMD5(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_MD5")));
                    entry.setUpdatetime(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_UPDATE")));
                    entries.add(entry);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG + " " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }

    /**
     * 获取 性别
     */
    public int queryContactSex(String mobile) {
        // Returns the SEX integer of the first row for the formatted number. An invalid number, no
        // row or an error also gives 0, so a stored 0 cannot be told apart from a missing value.
        Cursor cursor = null;
        int sex = 0;
        if (!CheckUtil.checkMDN(mobile)) {
            return 0;
        }

        String where = "MOBILE_NUM=?";
        String[] whereArgs = new String[]{String.valueOf(TextUtil.formatPhone(mobile))};
        try {
            cursor = sqliteDB().query(false, "sip_config", new String[]{"SEX"}, where, whereArgs, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    sex = cursor.getInt(cursor.getColumnIndexOrThrow("SEX"));
                    return sex;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG + " " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sex;
    }

    /**
     * 获取 更新 用户 性别
     */
    public int updateContactSex(int sex, String sip) {
        // Sets SEX on every row whose VOIPACCOUNT equals sip and returns the number of rows
        // changed, or 0 on error. The key is the SIP account, whereas queryContactSex reads by
        // mobile number.
        int state;
        String where;
        ContentValues values = null;
        values = new ContentValues();
        try {
            where = "VOIPACCOUNT = ?";
            values.put("SEX", sex);
            state = sqliteDB().update("sip_config", values, where, new String[]{String.valueOf(sip)});
        } catch (Exception e) {
            LogUtil.e(TAG + " " + e.toString());
            e.getStackTrace();
            state = 0;
        } finally {
            if (values != null) {
                values.clear();
            }
        }
        return state;
    }


    /**
     * 获取VOIP 用户 信息
     */
    public ContactState.Entry queryContactStateBySipaccount(String sipaccount) {
        // Uses the same mapping as queryContactState, but selects by VOIPACCOUNT with no number
        // formatting. Returns null for an empty account, no match or any error.
        Cursor cursor = null;
        ContactState.Entry entry = null;
        if (TextUtil.isEmpty(sipaccount)) {
            return entry;
        }
        try {
            String where = "VOIPACCOUNT=?";
            cursor = sqliteDB().query(false, "sip_config", null, where, new String[]{sipaccount}, null, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    entry = new ContactState.Entry();
                    entry.setMobile(cursor.getString(cursor.getColumnIndexOrThrow("MOBILE_NUM")));
                    entry.setSignature(cursor.getString(cursor.getColumnIndexOrThrow("SIGNATURE")));
                    entry.setSipaccount(cursor.getString(cursor.getColumnIndexOrThrow("VOIPACCOUNT")));
                    entry.setPhotoUrl(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_URL")));
                    entry.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("DISPLAY_NAME")));
                    entry.setPhotoMD5(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_MD5")));
                    entry.setUpdatetime(cursor.getString(cursor.getColumnIndexOrThrow("PHOTO_UPDATE")));
                    entry.setPhoneBookName(cursor.getString(cursor.getColumnIndexOrThrow("PHONEBOOK_NAME")));
                    entry.setRealName(cursor.getString(cursor.getColumnIndexOrThrow("ENTERPRISE_NAME")));
                    entry.setSipSource(cursor.getInt(cursor.getColumnIndexOrThrow("SIP_SOURCE")));
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG + " " + e.toString());
            entry = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entry;
    }

    /**
     * 查询 头像
     */
    public synchronized Bitmap loadContactStatePhoto(String phone_num) {
        // Decodes the PHOTO blob of the first row for the formatted number into a Bitmap; column 0
        // is PHOTO by projection order. A NULL blob is skipped rather than decoded, and
        // BitmapFactory.decodeByteArray returns null for bytes it cannot decode. A null result
        // therefore covers an invalid number, no row, no photo and unreadable data. synchronized
        // serializes this with the other synchronized methods of the instance.
        Bitmap bitmap = null;
        Cursor cursor = null;
        if (!CheckUtil.checkMDN(phone_num)) {
            return bitmap;
        }
        String where = "MOBILE_NUM=?";
        String[] whereArgs = new String[]{String.valueOf(TextUtil.formatPhone(phone_num))};
        try {
            cursor = sqliteDB().query("sip_config", new String[]{"PHOTO", "MOBILE_NUM"}, where, whereArgs, null, null, null);
            if (cursor == null) {
                return bitmap;
            }
            if (cursor.moveToFirst()) {
                if (!cursor.isNull(0)) {
                    byte[] photoBuffer = cursor.getBlob(0);
                    bitmap = BitmapFactory.decodeByteArray(photoBuffer, 0, photoBuffer.length);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG + " " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bitmap;
    }

    public synchronized Bitmap loadContactStatePhotoBySip(String sip) {
        // Works like loadContactStatePhoto(String) but is keyed on VOIPACCOUNT; an empty sip
        // returns null without querying.
        Bitmap bitmap = null;
        Cursor cursor = null;
        if (!TextUtils.isEmpty(sip)) {
            String where = "VOIPACCOUNT=?";
            try {
                cursor = sqliteDB().query("sip_config", new String[]{"PHOTO", "MOBILE_NUM"}, where, new String[]{sip}, null, null, null);
                if (cursor == null) {
                    return bitmap;
                }
                if (cursor.moveToFirst()) {
                    if (!cursor.isNull(0)) {
                        byte[] photoBuffer = cursor.getBlob(0);
                        bitmap = BitmapFactory.decodeByteArray(photoBuffer, 0, photoBuffer.length);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG + " " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bitmap;
    }

    /**
     * 获取联系人的头像
     */
    public void loadContactStatePhoto(ArrayList<String> numbers, ConcurrentHashMap<String, byte[]> photos) {
        // Fetches avatars for many numbers with one query and puts each non-null blob into photos,
        // keyed on the row's MOBILE_NUM. Numbers are matched exactly, without formatting. Null
        // arguments or an empty list do nothing, which also avoids building an "IN()" clause with
        // no placeholders.
        Cursor cursor = null;
        try {
            if (numbers != null && photos != null) {
                String[] EMPTY_STRING_ARRAY = new String[0];
                final int size = numbers.size();
                if (size != 0) {
                    StringBuilder selection = new StringBuilder();
                    selection.setLength(0);
                    selection.append("MOBILE_NUM IN(");
                    // Adds one placeholder per number, so three numbers give "MOBILE_NUM
                    // IN(?,?,?)"; the values are bound from the list in the same order.
                    for (int i = 0; i < size; i++) {
                        if (i != 0) {
                            selection.append(',');
                        }
                        selection.append('?');
                    }
                    selection.append(')');

                    cursor = sqliteDB().query("sip_config", new String[]{"MOBILE_NUM", "PHOTO"}, selection.toString(), numbers.toArray(EMPTY_STRING_ARRAY), null, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String phone_num = cursor.getString(0);
                            byte[] data = cursor.getBlob(1);
                            // ConcurrentHashMap rejects null values, so rows without a photo must
                            // be skipped rather than put.
                            if (data != null) {
                                photos.put(phone_num, data);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
