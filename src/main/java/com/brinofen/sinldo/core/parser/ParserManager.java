/*
 * Turns a JSON reply into a Document in two stages. One of two stateless Parser instances, chosen
 * by resource type, extracts result code, description and data object; build then makes a typed
 * Document through buildDocument only when the code is "000000", otherwise a plain Document, and
 * stamps code and description on whichever was made. buildDocument switches on the request key and
 * copies fields with opt getters, so missing fields become empty strings, zeros or the given
 * defaults rather than errors. One shared instance holds both parsers.
 */
package com.brinofen.sinldo.core.parser;

import com.brinofen.sinldo.core.Resource;
import com.brinofen.sinldo.model.AuthCode;
import com.brinofen.sinldo.model.ClientAuthInfo;
import com.brinofen.sinldo.model.ContactState;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.enterprise.Department;
import com.brinofen.sinldo.model.enterprise.Employee;
import com.brinofen.sinldo.model.enterprise.EnterpriseAuditStatus;
import com.brinofen.sinldo.model.enterprise.EnterpriseBook;
import com.brinofen.sinldo.model.group.IMGroup;
import com.brinofen.sinldo.model.group.IMMember;
import com.brinofen.sinldo.utils.Global.RequestKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 应答解析：先按报文类型读出结果码与数据对象，再按请求 Key 生成调用方读取的 Document 子类
 * （字段见 protocol.md）。结果码不是 "000000" 时只返回带结果码与描述的 Document。
 */
public class ParserManager {

	/** 把一次应答变成 Document */
	public interface Parser {
		/**
		 * Throws JSONException when the answer is not the expected JSON; ProtocolHandler wraps any
		 * such failure in HandlerException.
		 */
		Document parse(String requestKey, String answer) throws JSONException;
	}

	private static final String SUCCESS = "000000";

	private static final ParserManager INSTANCE = new ParserManager();

	/** APP 应答：{"head":{"respcode","respdesc"},"body":{...}} */
	private final Parser jsonParser = new Parser() {
		@Override
		public Document parse(String requestKey, String answer) throws JSONException {
			JSONObject root = new JSONObject(answer);
			// head and respcode are required and throw when absent; a missing body becomes an
			// empty object, so buildDocument sees defaults.
			JSONObject head = root.getJSONObject("head");
			JSONObject body = root.optJSONObject("body");
			return build(requestKey, head.getString("respcode"), head.optString("respdesc"),
					body == null ? new JSONObject() : body);
		}
	};

	/** REST 应答：{"statusCode","statusMsg",...} */
	private final Parser restParser = new Parser() {
		@Override
		public Document parse(String requestKey, String answer) throws JSONException {
			JSONObject root = new JSONObject(answer);
			// REST replies are flat, so the whole root serves as the data object; statusCode is
			// required.
			return build(requestKey, root.getString("statusCode"), root.optString("statusMsg"), root);
		}
	};

	public static ParserManager getInstance() {
		return INSTANCE;
	}

	public Parser getAdapterParser(int resourceType) {
		// Any type other than TYPE_REST, including unknown values, uses the APP parser.
		return resourceType == Resource.TYPE_REST ? restParser : jsonParser;
	}

	private Document build(String key, String code, String desc, JSONObject data) throws JSONException {
		// The comparison is exact string equality, so a code such as "0" takes the plain Document
		// branch.
		Document doc = SUCCESS.equals(code) ? buildDocument(key, data) : new Document();
		doc.setRespCode(code);
		doc.setRespDesc(desc);
		return doc;
	}

	private Document buildDocument(String key, JSONObject data) throws JSONException {
		// A String switch throws NullPointerException on a null key; keys not listed fall to
		// default and give a plain Document.
		switch (key) {
		case RequestKey.KEY_CLIENT_REG:
			AuthCode authCode = new AuthCode();
			authCode.setType(data.optInt("type"));
			return authCode;
		case RequestKey.KEY_CLIENT_REG_AUTH:
			ClientAuthInfo auth = new ClientAuthInfo();
			auth.setUserid(data.optString("userid"));
			auth.setVoipAccount(data.optString("voipaccount"));
			auth.setCompanyId(data.optString("companyid"));
			auth.setCompanyName(data.optString("companyname"));
			auth.setCompanyInvite(data.optString("companyinvite", "0"));
			return auth;
		case RequestKey.KEY_UPDATE_CLIENT_VERSION:
			ClientAuthInfo version = new ClientAuthInfo();
			// The single "version" field fills both the client version and the new version.
			version.setClientVersion(data.optString("version"));
			version.setNewVersion(data.optString("version"));
			version.setClientUpdateTag(data.optString("updatetag", "0"));
			version.setClientVerdesc(data.optString("verdesc"));
			version.setDownloadAddr(data.optString("downloadaddr"));
			version.setSize(data.optString("size", "0"));
			return version;
		case RequestKey.KEY_USERVOIP_NET:
			return parseContactState(data);
		case RequestKey.KEY_GET_COMSTATUS:
			EnterpriseAuditStatus status = new EnterpriseAuditStatus();
			status.setCompanyId(data.optString("companyid"));
			status.setCompanyName(data.optString("companyname"));
			status.setCompanyInvite(data.optString("companyinvite", "0"));
			return status;
		case RequestKey.KEY_REQUEST_ENTERPRISE_BOOK:
			return parseEnterpriseBook(data);
		case RequestKey.KEY_QUERY_PRIVATE_GROUPS_NET:
		case RequestKey.KEY_QUERY_PUBLIC_GROUPS:
			// Private and public group queries share the same parsing; a missing "groups" array
			// yields an empty list.
			return new Document(parseGroups(data.optJSONArray("groups")));
		case RequestKey.KEY_QUERY_GROUP_MEMBERS_NET:
			return new Document(parseMembers(data.optJSONArray("members")));
		case RequestKey.KEY_CREATE_GROUP:
			Document created = new Document();
			// groupId uses getString, so a success reply without it throws JSONException instead
			// of defaulting.
			created.setObject(data.getString("groupId"));
			return created;
		default:
			return new Document();
		}
	}

	private ContactState parseContactState(JSONObject data) {
		ContactState state = new ContactState();
		state.setTotalnum(data.optString("totalnum"));
		state.setServerupdatetime(data.optString("updatetime"));
		JSONArray list = data.optJSONArray("list");
		// A missing list leaves the state with no entries, since the null check is part of the
		// loop condition.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			ContactState.Entry entry = new ContactState.Entry();
			entry.setMobile(o.optString("mobile"));
			entry.setSipaccount(o.optString("sipaccount"));
			entry.setStatus(o.optString("status"));
			entry.setOnline(o.optString("online", "0"));
			entry.setDisplayName(o.optString("displayname"));
			entry.setRealName(o.optString("realname"));
			entry.setSignature(o.optString("signature"));
			entry.setPhotoUrl(o.optString("photourl"));
			entry.setPhotoMD5(o.optString("photomd5"));
			entry.setUpdatetime(o.optString("updatetime"));
			state.addEntryList(entry);
		}
		return state;
	}

	private EnterpriseBook parseEnterpriseBook(JSONObject data) {
		EnterpriseBook book = new EnterpriseBook();
		// updatetime is read as a number and stored as its decimal string, so 12345 becomes
		// "12345"; a missing or non-numeric value gives "0".
		book.setUpdateTime(String.valueOf(data.optLong("updatetime")));
		List<Department> departments = new ArrayList<Department>();
		JSONArray depts = data.optJSONArray("departments");
		// Departments and employees come back as flat lists; their hierarchy is expressed only by
		// parentid and deptid.
		for (int i = 0; depts != null && i < depts.length(); i++) {
			JSONObject o = depts.optJSONObject(i);
			Department d = new Department();
			d.setId(o.optInt("id"));
			d.setDepartmentName(o.optString("name"));
			d.setParentId(o.optInt("parentid"));
			d.setSubDeptCount(o.optInt("subdeptcount"));
			d.setChildCount(o.optInt("childcount"));
			departments.add(d);
		}
		List<Employee> employees = new ArrayList<Employee>();
		JSONArray emps = data.optJSONArray("employees");
		for (int i = 0; emps != null && i < emps.length(); i++) {
			JSONObject o = emps.optJSONObject(i);
			Employee e = new Employee();
			// Employee ids are read as long, while department ids are read as int.
			e.setId(o.optLong("id"));
			e.setDepartmentId(o.optInt("deptid"));
			e.setDisplayName(o.optString("name"));
			e.setMobileNum(o.optString("mobile"));
			e.setVoipaccount(o.optString("voipaccount"));
			e.setEmail(o.optString("email"));
			e.setQq(o.optString("qq"));
			e.setExtNumber(o.optString("extnumber"));
			e.setWorkPosition(o.optString("position"));
			e.setUrlmd5(o.optString("urlmd5"));
			employees.add(e);
		}
		book.setDataList(departments);
		book.setEmployeeDataList(employees);
		return book;
	}

	private List<IMGroup> parseGroups(JSONArray groups) {
		List<IMGroup> list = new ArrayList<IMGroup>();
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONObject o = groups.optJSONObject(i);
			IMGroup g = new IMGroup();
			g.setGroupId(o.optString("groupId"));
			g.setName(o.optString("name"));
			g.setOwner(o.optString("owner"));
			g.setDeclared(o.optString("declared"));
			g.setType(o.optInt("type"));
			g.setPermission(o.optInt("permission"));
			g.setCount(o.optInt("count"));
			g.setCreatedDate(o.optLong("createdate"));
			// joined defaults to 1 when absent, unlike the other numeric fields here, which
			// default to 0.
			g.setJoined(o.optInt("joined", 1));
			list.add(g);
		}
		return list;
	}

	private List<IMMember> parseMembers(JSONArray members) {
		List<IMMember> list = new ArrayList<IMMember>();
		for (int i = 0; members != null && i < members.length(); i++) {
			JSONObject o = members.optJSONObject(i);
			IMMember m = new IMMember();
			m.setVoipAccount(o.optString("voipaccount"));
			m.setDisplayName(o.optString("displayname"));
			m.setTel(o.optString("tel"));
			list.add(m);
		}
		return list;
	}
}
