/*
 * Stand-in for the Sinldo app's backend server: the state it keeps (accounts, SMS codes, VoIP accounts,
 * groups, the enterprise address book of its data file, feedback, version and its package, backed-up phone
 * books) and the answers it gives
 * from it, per URI the app calls. Test-scope only; not part of the app.
 */
package com.brinofen.sinldo.stub;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The server's state; every answer is made under the lock of this object. */
final class StubState {

	/** A refusal: the answer carries {@code code} and its Chinese description. */
	static final class Refusal extends RuntimeException {
		final String code;

		Refusal(String code, String desc) {
			super(desc);
			this.code = code;
		}
	}

	static Refusal badCode() { return new Refusal("100001", "验证码错误"); }
	static Refusal badPassword() { return new Refusal("100002", "密码错误"); }
	static Refusal noAccount() { return new Refusal("100003", "帐号不存在"); }
	static Refusal badMobile() { return new Refusal("100004", "手机号码格式错误"); }
	static Refusal badRequest() { return new Refusal("100005", "请求格式错误"); }
	static Refusal noGroup() { return new Refusal("100006", "群组不存在"); }
	static Refusal notAllowed() { return new Refusal("100007", "没有权限"); }

	static final class Account {
		final String mobile;
		final String voip;
		String password = "";
		String name = "";
		String signature = "";
		String photoTag = "";
		byte[] photo;
		String photoMd5 = "";
		boolean online;
		/** companyinvite: "0" none, "1" invited, "2" confirmed and waiting, "3" member */
		String invite;
		/** the phone book last backed up: {name, phones} */
		List<Object> contacts;

		Account(String mobile, String voip, String invite) {
			this.mobile = mobile;
			this.voip = voip;
			this.invite = invite;
		}
	}

	static final class Group {
		final String id;
		final String owner;
		final long created = System.currentTimeMillis();
		String name;
		String declared;
		String type;
		String permission;
		final Set<String> members = new LinkedHashSet<String>();
		/** invitations waiting for the invitee and join requests waiting for the owner: voip -> text */
		final Map<String, String> pending = new LinkedHashMap<String, String>();

		Group(String id, String owner) {
			this.id = id;
			this.owner = owner;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Account> byVoip = new HashMap<String, Account>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private final List<String[]> feedback = new ArrayList<String[]>();
	private int voipSeq;
	private int groupSeq;

	private final Map<String, Object> company;
	private final List<Map<String, Object>> departments;
	private final List<Map<String, Object>> employees;
	private final Map<String, Object> version;
	/** the update package at PACKAGE: random bytes, as many as the version's size */
	static final String PACKAGE = "/download/client.apk";
	private final byte[] pack;
	/** millis of the last change of the address book (load, or an employee's account/photo changed) */
	private long bookTime = System.currentTimeMillis();

	@SuppressWarnings("unchecked")
	StubState(Map<String, Object> data) {
		company = (Map<String, Object>) data.get("company");
		departments = (List<Map<String, Object>>) data.get("departments");
		employees = (List<Map<String, Object>>) data.get("employees");
		version = (Map<String, Object>) data.get("version");
		pack = new byte[Integer.parseInt(str(version.get("size")))];
		random.nextBytes(pack);
	}

	byte[] pack() {
		return pack;
	}

	synchronized String name(String mobile) {
		return accounts.containsKey(mobile) ? accounts.get(mobile).name : null;
	}

	synchronized List<Object> contacts(String mobile) {
		return accounts.containsKey(mobile) ? accounts.get(mobile).contacts : null;
	}

	synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	synchronized List<String> feedback(String mobile) {
		List<String> texts = new ArrayList<String>();
		for (String[] f : feedback) {
			if (f[0].equals(mobile)) {
				texts.add(f[2]);
			}
		}
		return texts;
	}

	/** id and name of the company of the data file */
	synchronized String[] company() {
		return new String[] { str(company.get("id")), str(company.get("name")) };
	}

	synchronized String photoType(String userid) {
		Account a = accounts.get(userid);
		return a == null || a.photo == null ? null : "image/" + ("jpg".equals(a.photoTag) ? "jpeg" : a.photoTag);
	}

	synchronized byte[] photo(String userid) {
		Account a = accounts.get(userid);
		return a == null ? null : a.photo;
	}

	// ------------------------------------------------------------------------------------ APP URIs

	private static final Set<String> APP_URIS = new HashSet<String>(Arrays.asList("GetAuthSMS", "ClientAuth",
			"UpdatePwd", "GetVersion", "SetUserInfo", "GetVOIPUserInfo", "UnReg", "FeedBack", "GetComStatus",
			"ConfirmInvit", "DownloadCOMAddBook", "BackupContacts"));

	/** Answers an APP request ({"head", "body"}); null for an unknown URI. */
	@SuppressWarnings("unchecked")
	synchronized Map<String, Object> app(String path, Object request) {
		String[] parts = path.split("/");
		if (parts.length < 2 || !APP_URIS.contains(parts[1]) || parts.length > 3) {
			return null;
		}
		String uri = parts[1];
		String userid = parts.length > 2 ? parts[2] : null;
		Map<String, Object> body;
		String code = "000000";
		String desc = "成功";
		try {
			Object reqBody = request instanceof Map ? ((Map<String, Object>) request).get("body") : null;
			if (!(reqBody instanceof Map)) {
				throw badRequest();
			}
			body = appAnswer(uri, userid, (Map<String, Object>) reqBody);
		} catch (Refusal r) {
			body = new LinkedHashMap<String, Object>();
			code = r.code;
			desc = r.getMessage();
		}
		return map("head", map("respcode", code, "respdesc", desc), "body", body);
	}

	private Map<String, Object> appAnswer(String uri, String userid, Map<String, Object> req) {
		switch (uri) {
		case "GetAuthSMS": {
			String mobile = need(req, "mobile");
			if (!mobile.matches("1\\d{10}")) {
				throw badMobile();
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(mobile, code);
			System.out.println("[SMS] " + mobile + " code " + code);
			return map("type", accounts.containsKey(mobile) ? "1" : "0");
		}
		case "ClientAuth": {
			String mobile = need(req, "mobile");
			String seccode = str(req.get("seccode"));
			String password = str(req.get("password"));
			Account a = accounts.get(mobile);
			if ("0".equals(need(req, "type"))) {
				useCode(mobile, seccode);
				if (a == null) {
					a = createAccount(mobile);
				}
				if (!password.isEmpty()) {
					a.password = password;
				}
			} else if (!seccode.isEmpty()) {
				if (a == null) {
					throw noAccount();
				}
				useCode(mobile, seccode);
			} else {
				if (a == null) {
					throw noAccount();
				}
				if (a.password.isEmpty() || !a.password.equals(password)) {
					throw badPassword();
				}
			}
			a.online = true;
			Map<String, Object> answer = map("userid", a.mobile, "voipaccount", a.voip);
			answer.putAll(companyStatus(a));
			return answer;
		}
		case "UpdatePwd": {
			String mobile = need(req, "mobile");
			String password = need(req, "password");
			Account a = accounts.get(mobile);
			if ("0".equals(need(req, "type"))) {
				if (a == null) {
					throw noAccount();
				}
				useCode(mobile, str(req.get("seccode")));
			} else if (a == null) {
				throw noAccount();
			}
			a.password = password;
			return map();
		}
		case "GetVersion": {
			String newest = str(version.get("version"));
			String sent = need(req, "version");
			String tag = compareVersions(sent, newest) >= 0 ? "0"
					: compareVersions(sent, str(version.get("minversion"))) < 0 ? "2" : "1";
			return map("version", newest, "updatetag", tag, "verdesc", str(version.get("verdesc")),
					"downloadaddr", "https://" + StubServer.HOST + ":" + StubServer.PORT + PACKAGE,
					"size", str(version.get("size")));
		}
		default: // the URIs that name the user in the URL
			Account a = userid == null ? null : accounts.get(userid);
			if (a == null) {
				throw noAccount();
			}
			return userAnswer(uri, a, req);
		}
	}

	/** The APP URIs that name the user in the URL. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> userAnswer(String uri, Account a, Map<String, Object> req) {
		switch (uri) {
		case "SetUserInfo": {
			a.name = str(req.get("displayname"));
			a.signature = str(req.get("signature"));
			String photo = str(req.get("photo"));
			if (!photo.isEmpty()) {
				try {
					a.photo = Base64.getMimeDecoder().decode(photo);
				} catch (IllegalArgumentException e) {
					throw badRequest();
				}
				a.photoTag = str(req.get("phototag")).isEmpty() ? "png" : str(req.get("phototag"));
				a.photoMd5 = md5(a.photo);
				bookChanged(a);
			}
			return map("photourl", photoUrl(a), "photomd5", a.photoMd5);
		}
		case "GetVOIPUserInfo": {
			if (!(req.get("mobilenum") instanceof List)) {
				throw badRequest();
			}
			List<Object> list = new ArrayList<Object>();
			for (Object m : (List<?>) req.get("mobilenum")) {
				Account c = accounts.get(str(m));
				if (c != null) {
					Map<String, Object> e = employee(c.mobile);
					list.add(map("mobile", c.mobile, "sipaccount", c.voip, "status", "1", "online", c.online ? "1" : "0",
							"displayname", c.name, "realname", e == null ? "" : str(e.get("name")),
							"signature", c.signature, "photourl", photoUrl(c), "photomd5", c.photoMd5,
							"updatetime", c.photoMd5));
				}
			}
			return map("totalnum", String.valueOf(list.size()),
					"updatetime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), "list", list);
		}
		case "UnReg":
			a.online = false;
			return map();
		case "BackupContacts":
			if (!(req.get("contacts") instanceof List)) {
				throw badRequest();
			}
			a.contacts = (List<Object>) req.get("contacts");
			return map("totalnum", String.valueOf(a.contacts.size()));
		case "FeedBack":
			feedback.add(new String[] { a.mobile, String.valueOf(System.currentTimeMillis()), need(req, "content") });
			StubServer.log("feedback #" + feedback.size() + " from " + a.mobile + ": " + req.get("content"));
			return map();
		case "GetComStatus":
			return companyStatus(a);
		case "ConfirmInvit":
			if (!"1".equals(need(req, "confirm"))) {
				throw badRequest();
			}
			if ("0".equals(a.invite) || !str(company.get("id")).equals(need(req, "companyid"))) {
				throw notAllowed();
			}
			if ("1".equals(a.invite)) {
				a.invite = Boolean.TRUE.equals(company.get("autoapprove")) ? "3" : "2";
			}
			return map("companyinvite", a.invite);
		default: // DownloadCOMAddBook
			List<Object> depts = new ArrayList<Object>();
			List<Object> emps = new ArrayList<Object>();
			if ("3".equals(a.invite)) {
				for (Map<String, Object> d : departments) {
					int sub = 0;
					int child = 0;
					for (Map<String, Object> o : departments) {
						sub += d.get("id").equals(o.get("parentid")) ? 1 : 0;
					}
					for (Map<String, Object> e : employees) {
						child += d.get("id").equals(e.get("deptid")) ? 1 : 0;
					}
					depts.add(map("id", d.get("id"), "name", d.get("name"), "parentid", d.get("parentid"),
							"subdeptcount", sub, "childcount", child));
				}
				for (Map<String, Object> e : employees) {
					Account c = accounts.get(str(e.get("mobile")));
					emps.add(map("id", e.get("id"), "deptid", e.get("deptid"), "name", e.get("name"),
							"mobile", e.get("mobile"), "voipaccount", c == null ? "" : c.voip, "email", e.get("email"),
							"qq", e.get("qq"), "extnumber", e.get("extnumber"), "position", e.get("position"),
							"urlmd5", c == null ? "" : c.photoMd5));
				}
			}
			return map("updatetime", bookTime, "departments", depts, "employees", emps);
		}
	}

	private Account createAccount(String mobile) {
		Account a = new Account(mobile, String.format("8001%07d", ++voipSeq), employee(mobile) == null ? "0" : "1");
		accounts.put(mobile, a);
		byVoip.put(a.voip, a);
		bookChanged(a);
		StubServer.log("account " + mobile + " created, voip account " + a.voip);
		return a;
	}

	private void useCode(String mobile, String seccode) {
		if (seccode.isEmpty() || !seccode.equals(smsCodes.get(mobile))) {
			throw badCode();
		}
		smsCodes.remove(mobile);
	}

	private Map<String, Object> companyStatus(Account a) {
		boolean in = !"0".equals(a.invite);
		return map("companyid", in ? str(company.get("id")) : "", "companyname", in ? str(company.get("name")) : "",
				"companyinvite", a.invite);
	}

	private Map<String, Object> employee(String mobile) {
		for (Map<String, Object> e : employees) {
			if (mobile.equals(str(e.get("mobile")))) {
				return e;
			}
		}
		return null;
	}

	private void bookChanged(Account a) {
		if (employee(a.mobile) != null) {
			bookTime = Math.max(bookTime + 1, System.currentTimeMillis());
		}
	}

	private static String photoUrl(Account a) {
		return a.photo == null ? "" : "https://" + StubServer.HOST + ":" + StubServer.PORT + "/Photo/" + a.mobile;
	}

	/** The group's members' VoIP accounts, or null for no such group (the SDK stand-in's group messages). */
	synchronized List<String> groupMembers(String groupId) {
		Group g = groups.get(groupId);
		return g == null ? null : new ArrayList<String>(g.members);
	}

	// ------------------------------------------------------------------------------------ REST URIs

	/** Answers a REST request (flat JSON, path after /rest); null for an unknown URI. */
	@SuppressWarnings("unchecked")
	synchronized Map<String, Object> rest(String path, Object request) {
		if (!path.matches("/(Group/(CreateGroup|ModifyGroup|LogoutGroup|DeleteGroup|DeleteGroupMember|InviteJoinGroup|JoinGroup|GetPublicGroups)"
				+ "|Member/(QueryGroup|QueryMember))")) {
			return null;
		}
		Map<String, Object> answer = map("statusCode", "000000", "statusMsg", "成功");
		try {
			if (!(request instanceof Map)) {
				throw badRequest();
			}
			Map<String, Object> req = (Map<String, Object>) request;
			Account asker = byVoip.get(need(req, "asker"));
			if (asker == null) {
				throw noAccount();
			}
			answer.putAll(restAnswer(path, asker, req));
		} catch (Refusal r) {
			answer = map("statusCode", r.code, "statusMsg", r.getMessage());
		}
		return answer;
	}

	private Map<String, Object> restAnswer(String path, Account asker, Map<String, Object> req) {
		if (path.equals("/Member/QueryGroup") || path.equals("/Group/GetPublicGroups")) {
			List<Object> list = new ArrayList<Object>();
			for (Group g : groups.values()) {
				if (g.members.contains(asker.voip) || path.equals("/Group/GetPublicGroups")) {
					list.add(map("groupId", g.id, "name", g.name, "owner", g.owner, "declared", g.declared,
							"type", g.type, "permission", g.permission, "count", String.valueOf(g.members.size()),
							"createdate", String.valueOf(g.created), "joined", g.members.contains(asker.voip) ? "1" : "0"));
				}
			}
			return map("groups", list);
		}
		if (path.equals("/Group/CreateGroup")) {
			Group g = new Group(String.format("g8%07d", ++groupSeq), asker.voip);
			g.name = need(req, "name");
			g.permission = req.containsKey("permission") ? str(req.get("permission")) : "0";
			g.declared = str(req.get("declared"));
			g.type = req.containsKey("type") ? str(req.get("type")) : "0";
			g.members.add(asker.voip);
			groups.put(g.id, g);
			StubServer.log("group " + g.id + " \"" + g.name + "\" created by " + asker.voip);
			return map("groupId", g.id);
		}
		Group g = groups.get(need(req, "groupId"));
		if (g == null) {
			throw noGroup();
		}
		switch (path) {
		case "/Group/ModifyGroup":
			if (!g.owner.equals(asker.voip)) {
				throw notAllowed();
			}
			g.name = req.containsKey("name") ? str(req.get("name")) : g.name;
			g.declared = req.containsKey("declared") ? str(req.get("declared")) : g.declared;
			return map();
		case "/Member/QueryMember": {
			List<Object> list = new ArrayList<Object>();
			for (String v : g.members) {
				Account m = byVoip.get(v);
				list.add(map("voipaccount", v, "displayname", m.name, "tel", m.mobile, "isban", "0"));
			}
			return map("members", list);
		}
		case "/Group/LogoutGroup":
			g.members.remove(asker.voip);
			if (g.members.isEmpty()) {
				groups.remove(g.id);
			}
			return map();
		case "/Group/DeleteGroup":
			if (!g.owner.equals(asker.voip)) {
				throw notAllowed();
			}
			groups.remove(g.id);
			return map();
		case "/Group/DeleteGroupMember":
			if (!g.owner.equals(asker.voip)) {
				throw notAllowed();
			}
			for (String o : need(req, "members").split(",")) {
				g.members.remove(o.trim());
			}
			return map();
		case "/Group/InviteJoinGroup": {
			if (!g.members.contains(asker.voip)) {
				throw notAllowed();
			}
			List<Account> invited = new ArrayList<Account>();
			for (String o : need(req, "members").split(",")) {
				Account m = byVoip.containsKey(o.trim()) ? byVoip.get(o.trim()) : accounts.get(o.trim());
				if (m == null) {
					throw noAccount();
				}
				invited.add(m);
			}
			boolean atOnce = "1".equals(str(req.get("confirm")));
			for (Account m : invited) {
				if (atOnce) {
					g.members.add(m.voip);
				} else if (!g.members.contains(m.voip)) {
					g.pending.put(m.voip, str(req.get("declared")));
				}
			}
			return map();
		}
		default: // JoinGroup
			if ("0".equals(g.permission)) {
				g.members.add(asker.voip);
			} else if (!g.members.contains(asker.voip)) {
				g.pending.put(asker.voip, str(req.get("declared")));
			}
			return map();
		}
	}

	// ------------------------------------------------------------------------------------ helpers

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** A JSON value as text ("" for null / absent). */
	static String str(Object v) {
		return v == null ? "" : v.toString();
	}

	private static String need(Map<String, Object> req, String key) {
		String v = str(req.get(key));
		if (v.isEmpty()) {
			throw badRequest();
		}
		return v;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int num(String part) {
		String digits = part.replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	private static String md5(byte[] bytes) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) {
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
