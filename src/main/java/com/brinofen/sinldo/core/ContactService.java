/*
 * Turns each screen request into a Resource tagged with its request key and sends it down one of
 * three paths. post builds a JSON packet with a useragent/network/reqtime header for the app
 * server. rest builds a group packet whose first field is the caller's VoIP account. local wraps a
 * lambda that reads or changes the local databases. All three run on one cached thread pool, so
 * requests run side by side and may finish in any order. Only post and rest return their Resource
 * and show the connecting progress; local tasks mark success by stamping the SUCCESS code on their
 * Document.
 */
package com.brinofen.sinldo.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.brinofen.sinldo.core.io.FileAccessor;
import com.brinofen.sinldo.core.net.Connection;
import com.brinofen.sinldo.core.net.HandlerException;
import com.brinofen.sinldo.core.parser.ParserManager;
import com.brinofen.sinldo.core.platformtools.FileOperation;
import com.brinofen.sinldo.core.tools.RestUrlUtils;
import com.brinofen.sinldo.model.AccountInfo;
import com.brinofen.sinldo.model.ClientAuthInfo;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.contact.NameHighLight;
import com.brinofen.sinldo.model.contact.Phone;
import com.brinofen.sinldo.model.group.IMGroup;
import com.brinofen.sinldo.model.im.IMessageDetail;
import com.brinofen.sinldo.model.im.ImgInfo;
import com.brinofen.sinldo.model.list.CallsListItem;
import com.brinofen.sinldo.model.list.SimpleContact;
import com.brinofen.sinldo.model.list.SimpleContactHighLight;
import com.brinofen.sinldo.sqlite.DeptEmploSQlManager;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.sqlite.UserSipInfoStorage;
import com.brinofen.sinldo.utils.CheckUtil;
import com.brinofen.sinldo.utils.DateUtil;
import com.brinofen.sinldo.utils.EmoticonUtil;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.Global.RequestKey;
import com.brinofen.sinldo.utils.Global.RequestUri;
import com.brinofen.sinldo.utils.LogUtil;
import com.brinofen.sinldo.utils.ProtocolUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 界面的请求入口：服务器请求（报文见 protocol.md）与本地数据的读取都在后台线程执行，
 * 结果在主线程以 Global.RequestKey 标记的 Document 交给 UICallback.onProcess，失败交给 onError。
 */
public class ContactService {

	/**
	 * Response code taken as success: execute compares the server's code with it to finish a
	 * logout, and local stamps it on every Document its tasks return.
	 */
	private static final String SUCCESS = "000000";
	/** 一屏消息条数 */
	private static final int PAGE_SIZE = 20;
	/** 图片压缩：大图与缩略图的最长边 */
	private static final int BIG_IMAGE_SIDE = 1280;
	private static final int THUMB_IMAGE_SIDE = 200;

	/**
	 * Built eagerly, and the private constructor keeps it the only instance, so every caller
	 * shares the pool and handler below.
	 */
	private static final ContactService INSTANCE = new ContactService();

	/**
	 * A cached pool starts a new thread whenever no idle one is free, so a slow request never
	 * holds back later ones, and no order between requests is kept.
	 */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	/**
	 * Bound to the main looper and used only to show the connecting progress; results go back
	 * through the Resource instead.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/** 本地任务：返回交给界面的 Document */
	private interface LocalTask {
		/**
		 * Runs on a pool thread; any exception it throws is logged and delivered as the request's
		 * error instead of a Document.
		 */
		Document run() throws Exception;
	}

	private ContactService() {
	}

	public static ContactService getInstance() {
		return INSTANCE;
	}

	// ---------------------------------------------------------------- 帐号

	/** 获取短信验证码 */
	public void doRegister(UICallback cb, String mobile, int smsType) {
		post(cb, RequestKey.KEY_CLIENT_REG, RequestUri.URI_CLIENT_AUTH_CODE, false,
				new String[] { "mobile", "smstype" }, new Object[] { mobile, smsType });
	}

	/** 注册（type 0，需验证码）或登录（type 1，验证码或密码） */
	public void doRegisterVerify(UICallback cb, String mobile, String seccode, String password, int type) {
		post(cb, RequestKey.KEY_CLIENT_REG_AUTH, RequestUri.URI_CLIENT_AUTH, false,
				new String[] { "mobile", "seccode", "password", "type" }, new Object[] { mobile, seccode, password, type });
	}

	/** 已登录用户修改密码；返回的 Resource 可取消 */
	public Resource doUpdatePwd(UICallback cb, String seccode, String password, int type) {
		ClientAuthInfo info = Global.clientInfo();
		// Sends the logged-in user's id in the mobile field; with nobody logged in, an empty
		// string is sent in its place.
		return doUpdatePwdRequest(cb, info == null ? "" : info.getUserid(), seccode, password, type);
	}

	/** 凭短信验证码重置密码 */
	public void doUpdatePwd(UICallback cb, String mobile, String seccode, String password, int type) {
		// Same request as the overload above, but with the caller's number in the mobile field;
		// the Resource is not returned to the caller.
		doUpdatePwdRequest(cb, mobile, seccode, password, type);
	}

	private Resource doUpdatePwdRequest(UICallback cb, String mobile, String seccode, String password, int type) {
		return post(cb, RequestKey.KEY_UPDATEPWD, RequestUri.URI_UPDATEPWD, false,
				new String[] { "mobile", "seccode", "password", "type" }, new Object[] { mobile, seccode, password, type });
	}

	/** 检查手机号码格式，结果（Boolean）放在 Document 的 object 中 */
	public void doVerificationPhone(UICallback cb, final String mobile) {
		// The check runs on a pool thread like any local task, so the answer arrives through the
		// callback rather than as a return value.
		local(cb, RequestKey.KEY_VERIFICATION_PHONE, () -> {
			Document doc = new Document();
			doc.setObject(CheckUtil.checkMDN(mobile));
			return doc;
		});
	}

	/** 上传昵称、签名与头像 */
	public void doSaveAccountInfo(UICallback cb, AccountInfo info) {
		byte[] icon = info.getIcon();
		// NO_WRAP keeps the Base64 photo on one line inside the JSON; with no icon, an empty
		// string is sent.
		post(cb, RequestKey.KEY_ACCOUNT_NET, RequestUri.URI_UPLOAD_USERINFO, true,
				new String[] { "displayname", "signature", "phototag", "photo" },
				new Object[] { info.getDisplayName(), info.getSignature(), info.getPhototag(),
						icon == null ? "" : Base64.encodeToString(icon, Base64.NO_WRAP) });
	}

	/** 备份通讯录：每个联系人的名字与号码 */
	public void doBackupContacts(UICallback cb, List<SimpleContact> contacts) {
		// The JSON is built on the calling thread before any request exists, so a JSONException
		// surfaces there as IllegalArgumentException instead of reaching the callback.
		JSONObject[] book = new JSONObject[contacts.size()];
		for (int i = 0; i < book.length; i++) {
			JSONArray phones = new JSONArray();
			for (Phone phone : contacts.get(i).getPhoneList()) {
				phones.put(phone.getPhoneNum());
			}
			try {
				// Each contact becomes {"name": ..., "phones": [...]}; a contact with two numbers
				// gives a two-element phones array.
				book[i] = new JSONObject().put("name", contacts.get(i).getName()).put("phones", phones);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
		post(cb, RequestKey.KEY_UPLOAD_CONTACTS_WITH_ALL, RequestUri.URI_BACKUP_CONTACTS, true,
				new String[] { "contacts" }, new Object[] { book });
	}

	/** 查询这些号码中哪些已开通帐号 */
	public void doRequestUserVoIPinfo(UICallback cb, String[] mobiles) {
		post(cb, RequestKey.KEY_USERVOIP_NET, RequestUri.URI_GET_VOIP_USER_INFO, true,
				new String[] { "mobilenum" }, new Object[] { mobiles });
	}

	public void doLogoutRequest(UICallback cb) {
		// No body fields; execute watches for this key and clears the local account once the
		// server answers with the success code.
		post(cb, RequestKey.KEY_LOGOUT, RequestUri.URI_ACCOUNT_LOGOUT, true, null, null);
	}

	public void doFeedBack(UICallback cb, String content) {
		post(cb, RequestKey.KEY_FEEDBACK, RequestUri.URI_FEEDBACK, true, new String[] { "content" },
				new Object[] { content });
	}

	/** 查询最新版本，version 为当前版本 */
	public void doUpdateVersion(UICallback cb, String version) {
		post(cb, RequestKey.KEY_UPDATE_CLIENT_VERSION, RequestUri.URI_UPDATE_CLIENT_VERSION, false,
				new String[] { "version" }, new Object[] { version });
	}

	// ---------------------------------------------------------------- 企业

	public void doGetComStatus(UICallback cb) {
		post(cb, RequestKey.KEY_GET_COMSTATUS, RequestUri.URI_GET_COMSTATUS, true, null, null);
	}

	/** 确认加入企业 */
	public void doConfirmInvite(UICallback cb, CharSequence companyId, int confirm) {
		post(cb, RequestKey.KEY_ENTERPRISE_LIST_ACTION, RequestUri.URI_ENTERPRISE_LIST_ACTION, true,
				new String[] { "companyid", "confirm" }, new Object[] { companyId, confirm });
	}

	/** 某部门（parentId，0 为顶层）下的部门 */
	public void loadEnterpriseGroups(UICallback cb, final int parentId) {
		local(cb, RequestKey.KEY_LOAD_ENTERPRISE_GROUPS,
				() -> new Document(DeptEmploSQlManager.getInstance().queryDepartments(parentId)));
	}

	/** 全部员工（最多 limit 个） */
	public void loadEnterpriseContactsPage(UICallback cb, final int limit) {
		local(cb, RequestKey.KEY_LOAD_ENTERPRISE_CONTACTS_ALL,
				() -> new Document(firstOf(DeptEmploSQlManager.getInstance().queryEmployees(0), limit)));
	}

	/** 某部门的员工（最多 limit 个） */
	public void loadEnterpriseContactsByDeptid(UICallback cb, final int limit, final int deptId) {
		local(cb, RequestKey.KEY_LOAD_ENTERPRISE_CONTACTS_BY_ID,
				() -> new Document(firstOf(DeptEmploSQlManager.getInstance().queryEmployees(deptId), limit)));
	}

	private static <T> List<T> firstOf(List<T> list, int limit) {
		// Copies the first limit items when the list is longer, so the result is not a view into
		// the database list; otherwise returns the same list. E.g. 50 employees with limit 30 give
		// a new 30-item list, while 20 employees give the original.
		return list.size() > limit ? new ArrayList<T>(list.subList(0, limit)) : list;
	}

	// ---------------------------------------------------------------- 群组（REST）

	public void doCreateGroup(UICallback cb, String name, int permission, String declared, int type) {
		rest(cb, RequestKey.KEY_CREATE_GROUP, RequestUri.URI_CREATE_GROUP,
				new String[] { "name", "permission", "declared", "type" },
				new String[] { name, String.valueOf(permission), declared, String.valueOf(type) });
	}

	/** 修改群名称与公告 */
	public void doModifyGroup(UICallback cb, IMGroup group) {
		CharSequence declared = group.getDeclared();
		// A missing announcement is sent as an empty string rather than null.
		rest(cb, RequestKey.KEY_MODIFY_GROUP_DECLARE, RequestUri.URI_MODIFY_GROUP,
				new String[] { "groupId", "name", "declared" },
				new String[] { group.getGroupId(), group.getName(), declared == null ? "" : declared.toString() });
	}

	public void doQueryGroupMembersWithGroupId(UICallback cb, String groupId) {
		rest(cb, RequestKey.KEY_QUERY_GROUP_MEMBERS_NET, RequestUri.URI_QUERY_GROUP_MEMBERS,
				new String[] { "groupId" }, new String[] { groupId });
	}

	/** quit 为 true 时退出群组，否则（群主）解散群组 */
	public void doQuitOrDelFromGroup(UICallback cb, String groupId, boolean quit) {
		// The request key and the address both switch on quit, so the callback can tell leaving a
		// group from dissolving it by the key.
		rest(cb, quit ? RequestKey.KEY_QUIT_GROUPS : RequestKey.KEY_DISMISS_GROUPS,
				quit ? RequestUri.URI_QUIT_GROUPS : RequestUri.URI_DISMISS_GROUPS,
				new String[] { "groupId" }, new String[] { groupId });
	}

	/** 邀请成员；confirm "1" 直接入群，"0" 需成员同意 */
	public void doInviteGroupMembers(UICallback cb, String groupId, String declared, String confirm, String[] members) {
		StringBuilder list = new StringBuilder();
		// Joins members with commas, e.g. {"a","b","c"} gives "a,b,c"; a null or empty array gives
		// an empty string.
		for (int i = 0; members != null && i < members.length; i++) {
			list.append(i == 0 ? "" : ",").append(members[i]);
		}
		rest(cb, RequestKey.KEY_INVITE_JOIN_GROUP, RequestUri.URI_INVITE_JOIN_GROUP,
				new String[] { "groupId", "declared", "confirm", "members" },
				new String[] { groupId, declared, confirm, list.toString() });
	}

	/** 群主移除成员（VoIP 帐号） */
	public void doDeleteGroupMembers(UICallback cb, String groupId, String[] members) {
		rest(cb, RequestKey.KEY_DELETE_GROUP_MEMBER, RequestUri.URI_DEL_MEMBER_OF_GROUP,
				new String[] { "groupId", "members" }, new String[] { groupId, TextUtils.join(",", members) });
	}

	/** 公开群组列表 */
	public void doQueryPublicGroups(UICallback cb) {
		// Empty arrays give a body that holds only the asker field that rest adds.
		rest(cb, RequestKey.KEY_QUERY_PUBLIC_GROUPS, RequestUri.URI_QUERY_PUBLIC_GROUPS, new String[0], new String[0]);
	}

	/** 申请加入群组 */
	public void doSayHiWithGroupPermission(UICallback cb, String groupId, String greeting) {
		rest(cb, RequestKey.KEY_SAY_HI_WITH_PERMISSON, RequestUri.URI_JOIN_GROUP,
				new String[] { "groupId", "declared" }, new String[] { groupId, greeting });
	}

	// ---------------------------------------------------------------- 通话记录、联系人

	/** VoIP 通话记录（每个帐号一条，最近的在前），补上通讯录中的名字 */
	public void reloadCallLog(UICallback cb) {
		local(cb, RequestKey.KEY_LOAD_CALL_LOG, () -> {
			ArrayList<CallsListItem> calls = SQLiteManager.getInstance().queryVoipCalls();
			// Each call row takes its name and contact id from the in-memory contact cache, looked
			// up by number; rows whose number has no cached contact keep what the database gave.
			for (CallsListItem item : calls) {
				SimpleContact contact = Global.getCacheContact(item.getPhoneNum());
				if (contact != null) {
					item.setName(contact.getName());
					item.setRawContactId(contact.getId());
				}
			}
			return new Document(calls);
		});
	}

	/**
	 * 拨号盘查找：号码包含输入的数字，或名字全拼、各字首字母的键盘数字包含输入（T9）。
	 */
	public void queryContactsByDial(UICallback cb, final String keyword, final ArrayList<SimpleContact> contacts) {
		local(cb, RequestKey.KEY_QUERY_CONTACTS_BY_DIAL, () -> {
			ArrayList<SimpleContact> result = new ArrayList<SimpleContact>();
			// Iterates over a copy taken when the task starts, so later changes to the caller's
			// list don't affect the loop. An empty keyword matches at 0 in any non-null number or
			// pinyin, so every such contact is returned with empty ranges.
			for (SimpleContact contact : new ArrayList<SimpleContact>(contacts)) {
				if (match(contact, keyword)) {
					result.add(contact);
				}
			}
			return new Document(result);
		});
	}

	/** 记下匹配位置（setHighLight），没有匹配时返回 false */
	private boolean match(SimpleContact contact, String keyword) {
		// A number match and a name match are both recorded on the same highlight; either one
		// makes the contact match.
		SimpleContactHighLight highLight = new SimpleContactHighLight();
		boolean matched = false;
		List<Phone> phones = contact.getPhoneList();
		// Only the first number that contains the keyword is highlighted. E.g. keyword "138" in
		// "+8613812345678" gives phone 0, range 3 to 6.
		for (int i = 0; i < phones.size() && !matched; i++) {
			String number = phones.get(i).getPhoneNum();
			int at = number == null ? -1 : number.indexOf(keyword);
			if (at >= 0) {
				highLight.setPhone(i, at, at + keyword.length());
				matched = true;
			}
		}
		String pinyin = contact.getQpNameStr();
		// The full pinyin is turned into keypad digits first, so "zhoujie" becomes "9468543" and
		// keyword "468" matches from 1 to 4; initials are tried only when this fails.
		int at = pinyin == null ? -1 : toKeypadDigits(pinyin).indexOf(keyword);
		List<NameHighLight> names = new ArrayList<NameHighLight>();
		if (at >= 0) {
			names.add(new NameHighLight(at, at + keyword.length()));
		} else if (pinyin != null) {
			// 各字拼音的首字母（"95" 即 z-j 找到 zhoujie），每个匹配的首字母各自高亮
			List<Integer> starts = contact.getInitialStarts();
			StringBuilder initials = new StringBuilder();
			for (int start : starts) {
				initials.append(pinyin.charAt(start));
			}
			// Initial letters are taken at the positions getInitialStarts gives; for "zhoujie"
			// with starts [0, 4] they are "zj", digits "95". A run found at index first highlights
			// one letter per keyword digit, at starts[first + i], each one character wide; because
			// indexOf found the run, first + i stays within starts.
			int first = toKeypadDigits(initials.toString()).indexOf(keyword);
			for (int i = 0; first >= 0 && i < keyword.length(); i++) {
				names.add(new NameHighLight(starts.get(first + i), starts.get(first + i) + 1));
			}
		}
		if (!names.isEmpty()) {
			highLight.setNamehlList(names);
			matched = true;
		}
		// A contact that does not match has its highlight cleared, so no range from an earlier
		// keyword stays on it.
		contact.setHighLight(matched ? highLight : null);
		return matched;
	}

	/** 字母换成手机键盘上的数字，其它字符原样保留 */
	private static String toKeypadDigits(String text) {
		// Letters map by their offset from 'a' onto the phone keypad: a to c give 2, p to s give
		// 7, w to z give 9. Uppercase is lowered first and other characters pass through, so "Li3"
		// becomes "543".
		final String keys = "22233344455566677778889999";
		StringBuilder sb = new StringBuilder(text.length());
		for (char ch : text.toLowerCase().toCharArray()) {
			sb.append(ch >= 'a' && ch <= 'z' ? keys.charAt(ch - 'a') : ch);
		}
		return sb.toString();
	}

	/** 已开通帐号的联系人 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void loadCapabilityContacts(UICallback cb) {
		local(cb, RequestKey.KEY_LOAD_CAPABILITY_CONTACTS, () -> {
			List list = UserSipInfoStorage.getInstance().getCapabilityContact();
			Document doc = new Document();
			// A null from storage becomes an empty list, so the screen always receives a non-null
			// dataList.
			doc.setDataList(list == null ? new ArrayList() : list);
			return doc;
		});
	}

	// ---------------------------------------------------------------- IM

	public void loadIMessageSessions(UICallback cb) {
		local(cb, RequestKey.KEY_LOAD_IM_SESSION,
				() -> new Document(SQLiteManager.getInstance().queryIMConversations()));
	}

	/** 未读消息数，以十进制字符串放在 object 中 */
	public void doQureyAllSessionUnreadCount(UICallback cb) {
		local(cb, RequestKey.KEY_ALL_THREAD_UNREAD, () -> {
			Document doc = new Document();
			doc.setObject(String.valueOf(SQLiteManager.getInstance().queryAllUnreadCount()));
			return doc;
		});
	}

	/** 会话最近的一屏消息（替换界面上的列表） */
	public void loadIMessageByThread(UICallback cb, final long threadId, long lastMessageTime) {
		// Asks for PAGE_SIZE (20) rows of the thread, with the string form of Long.MAX_VALUE as
		// the bound, so the page starts from the newest message.
		local(cb, RequestKey.KEY_LOAD_IMESSAGE_THREAD, () -> new Document(
				SQLiteManager.getInstance().queryIMessageList(threadId, PAGE_SIZE, String.valueOf(Long.MAX_VALUE))));
	}

	/** 行号大于 lastId 的消息（追加到界面列表之后） */
	public void loadNewIMessageByThread(UICallback cb, final long threadId, final long lastId) {
		local(cb, RequestKey.KEY_LOAD_NEW_IMESSAGE_THREAD,
				() -> new Document(SQLiteManager.getInstance().queryNewIMessageList(threadId, lastId)));
	}

	public void doSetIMessageTextThreadRead(UICallback cb, long threadId, final String contactId) {
		local(cb, RequestKey.KEY_IM_THREAD_TEXT_READ, () -> {
			SQLiteManager.getInstance().setIMessageTextThreadRead(contactId);
			return new Document();
		});
	}

	/** 删除选中的消息，删除的消息放在 dataList 中 */
	public void deleteIMessage(UICallback cb, final List<IMessageDetail> messages) {
		// Copied on the calling thread, so the Document reports exactly the messages passed in,
		// even if the caller's list changes before the task runs.
		final ArrayList<IMessageDetail> deleted = new ArrayList<IMessageDetail>(messages);
		local(cb, RequestKey.KEY_DELETE_CHOICE_MESSAGE, () -> {
			// Messages are deleted one id at a time; if one deletion fails, the earlier ones stay
			// deleted and the error is reported instead of the list.
			for (IMessageDetail msg : deleted) {
				SQLiteManager.getInstance().deleteIMessageById(msg.getId());
			}
			return new Document(deleted);
		});
	}

	public void deleteIMessageByThread(UICallback cb, final long threadId) {
		local(cb, RequestKey.KEY_DELETE_IMESSAGE_THREAD, () -> {
			SQLiteManager.getInstance().deleteIMessageThread(threadId);
			return new Document();
		});
	}

	/** 删除与某联系人（或群组）的全部消息 */
	public void deleteIMessageByContactId(UICallback cb, final String contactId) {
		local(cb, RequestKey.KEY_DELETE_GROUP_MESSAGE, () -> {
			SQLiteManager.getInstance().deleteIMessage(contactId);
			return new Document();
		});
	}

	public void clearAllIMessage(UICallback cb) {
		local(cb, RequestKey.KEY_CLEAR_IMESSAGE, () -> {
			SQLiteManager.getInstance().deleteAllIMessage();
			return new Document();
		});
	}

	/** 预先建立表情表 */
	public void initIMessageEmoji(UICallback cb) {
		local(cb, RequestKey.KEY_INI_EMOJI, () -> {
			// Called only to create the emoticon singleton, so that work happens on a pool thread.
			EmoticonUtil.getInstace();
			return new Document();
		});
	}

	/**
	 * 压缩要发送的图片：在 IMESSAGE_IMAGE 下生成大图与缩略图（JPEG），ImgInfo 放在 object 中。
	 */
	public void doCompressChattingImage(UICallback cb, final String filePath) {
		local(cb, RequestKey.KEY_COMPRESSE_IMAGE, () -> {
			// The name hashes the source path plus the current time, so compressing the same file
			// again normally gives a new name. The big image and its thumbnail share it, the
			// thumbnail with a th_ prefix.
			String name = FileAccessor.getFileNameMD5((filePath + System.currentTimeMillis()).getBytes());
			// ImgInfo receives the two bare file names, not paths; both files lie under
			// IMESSAGE_IMAGE.
			ImgInfo info = new ImgInfo(writeScaled(filePath, BIG_IMAGE_SIDE, name + ".jpg"),
					writeScaled(filePath, THUMB_IMAGE_SIDE, "th_" + name + ".jpg"));
			Document doc = new Document();
			doc.setObject(info);
			return doc;
		});
	}

	private String writeScaled(String source, int maxSide, String fileName) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the dimensions without allocating pixels; a file that yields
		// no size is rejected as not an image.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(source, opts);
		int longest = Math.max(opts.outWidth, opts.outHeight);
		if (longest <= 0) {
			throw new IOException("不是图片: " + source);
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// Doubles the sample size while the halved result still reaches maxSide, so the decoded
		// image is never sampled below maxSide. For a 4000-pixel side and 1280: 4000/2 = 2000
		// passes and 4000/4 = 1000 stops, so inSampleSize is 2. For 200 it climbs to 16, since
		// 4000/32 = 125 stops.
		while (longest / (opts.inSampleSize * 2) >= maxSide) {
			opts.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(source, opts);
		// Exact scaling finishes the job: a 2000-pixel decode gets scale 0.64 and becomes 1280.
		// Images already within maxSide keep scale 1 and are not enlarged.
		float scale = Math.min(1f, maxSide / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		File target = new File(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, fileName));
		// Creates the IMESSAGE_IMAGE directory if it does not exist yet.
		target.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(target);
		try {
			// JPEG at quality 80; the finally block closes the stream and frees the bitmap even
			// when compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			out.close();
			bitmap.recycle();
		}
		return fileName;
	}

	// ---------------------------------------------------------------- 执行

	/** APP 请求；withUserid 时把当前用户 id 接在地址后 */
	private Resource post(UICallback cb, String key, String uri, boolean withUserid, String[] keys, Object[] values) {
		Resource res = new Resource(key, cb);
		ClientAuthInfo info = Global.clientInfo();
		// Without withUserid, or with nobody logged in, null is passed in place of the user id.
		res.setUrl(Global.getRequestUrl(uri, withUserid && info != null ? info.getUserid() : null));
		String[] headKeys = { "useragent", "network", "reqtime" };
		// Every app packet's header carries the user agent, the current network name and the
		// request time.
		Object[] headValues = { Global.getUser_Agent(), ProtocolUtil.getNetworkName(), DateUtil.getDefaultFormat() };
		res.setRequestBody(ProtocolUtil.buildJSONPacketBody(headKeys, headValues, keys, values));
		// The parser is picked from the resource type: post leaves the type as constructed, while
		// rest sets TYPE_REST before this call.
		res.setParser(ParserManager.getInstance().getAdapterParser(res.getResourceType()));
		return execute(cb, res);
	}

	/** REST 请求（群组），报文带上调用者的 VoIP 帐号 asker */
	private Resource rest(UICallback cb, String key, String uri, String[] keys, String[] values) {
		Resource res = new Resource(key, cb);
		long now = System.currentTimeMillis();
		res.setResourceType(Resource.TYPE_REST);
		// The same instant stamps the address (as yyyyMMddHHmmss) and the Date header (as
		// milliseconds in decimal).
		res.setUrl(RestUrlUtils.getRestDefaultUrl(uri, new SimpleDateFormat("yyyyMMddHHmmss").format(now)));
		res.setRequestProperties("Date", String.valueOf(now));
		// asker goes at index 0 and each caller key i moves to i + 1. E.g. {groupId} with {"g1"}
		// becomes {asker, groupId} with {account, "g1"}. keys and values must have the same length
		// for the pairs to line up.
		String[] restKeys = new String[keys.length + 1];
		String[] restValues = new String[keys.length + 1];
		ClientAuthInfo info = Global.clientInfo();
		restKeys[0] = "asker";
		// An empty asker is sent when nobody is logged in.
		restValues[0] = info == null ? "" : info.getVoipAccount();
		System.arraycopy(keys, 0, restKeys, 1, keys.length);
		System.arraycopy(values, 0, restValues, 1, values.length);
		res.setRequestBody(ProtocolUtil.buildRestPacketBody(restKeys, restValues));
		res.setParser(ParserManager.getInstance().getAdapterParser(res.getResourceType()));
		return execute(cb, res);
	}

	private Resource execute(final UICallback cb, final Resource res) {
		mMainHandler.post(() -> cb.showConnectionProgress(0, "正在连接服务器，请稍候..."));
		mExecutor.execute(() -> {
			try {
				// The handler is chosen by the resource's protocol and does the network round trip
				// on this pool thread.
				Document doc = Connection.getProtocolHandler(res.getRequestProtocol()).handle(res);
				// These steps run before notifyHandlerFinish, so the local account is already
				// cleared when the callback learns of the logout.
				if (RequestKey.KEY_LOGOUT.equals(res.getRequestKey()) && SUCCESS.equals(doc.getRespCode())) {
					// 服务器已注销：清除本机帐号，下次启动回到登录
					com.brinofen.sinldo.CASApplication.getInstance().clientAccountLogout();
					com.brinofen.sinldo.ui.preference.CCPPreferences.savePreference(
							com.brinofen.sinldo.ui.preference.CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE, false, true);
				}
				res.notifyHandlerFinish(doc);
			} catch (HandlerException | java.io.InvalidClassException e) {
				// Only handler failures and InvalidClassException are turned into an error for the
				// callback.
				res.notifyHandlerError(e);
			} finally {
				// Runs after either outcome, so each request's Resource is released once.
				res.released();
			}
		});
		return res;
	}

	private void local(UICallback cb, String key, final LocalTask task) {
		final Resource res = new Resource(key, cb);
		mExecutor.execute(() -> {
			try {
				Document doc = task.run();
				// Every successful local result carries the success code, so screens can treat it
				// like a server answer.
				doc.setRespCode(SUCCESS);
				res.notifyHandlerFinish(doc);
			} catch (Exception e) {
				LogUtil.e("[ContactService] " + res.getRequestKey() + " failed: " + e);
				res.notifyHandlerError(e);
			} finally {
				res.released();
			}
		});
	}
}
