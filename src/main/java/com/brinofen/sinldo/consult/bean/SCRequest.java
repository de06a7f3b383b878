/*
 * Holds one HTTPS API call: the API name, its parameters, the method, an optional callback, and
 * the outcome that HttpsClient writes back into the error and content fields. Callers create it,
 * set an address (usually one of the name constants) and parameters, then hand it to HttpsConnect.
 * HttpsClient reads the fields on a worker thread and fills in the result, so the same object
 * carries the request in and the response out.
 */
package com.brinofen.sinldo.consult.bean;

import com.brinofen.sinldo.consult.cb.HttpResponse;

import java.util.HashMap;

/**************************************
 * 发起的请求
 * 
 **************************************/
public class SCRequest {
	/**
	 * Each constant is an API name passed to setAddress; HttpsClient appends it to server to form
	 * the URL, so changing one changes which endpoint is called.
	 */
	public static final String COMMIT_FILE = "uploadFile";
	/**********************************************************
	 * 医生账单类
	 */
	public static final String COMMIT_BILL = "updateUserBalance";
	public static final String QUERY_BILLS = "queryScCallBillList";
	public static final String DELETE_PAY_HISTORY="deletePayHistory";//删除医生账单
	public static final String SICK_PAY_DETAIL="queryPayHistoryList";//医生账单明细
	public static final String SICK_ASSESS="updateScCallBill";//评价医生
	
	/**********************************************************
	 * 医生类
	 */
	public static final String QUERY_DOCTOR = "queryDoctorList";
	public static final String SET_DUTY = "updateDoctorOnLine";
	public static final String CHECK_VERSION = "checkUserVesion";
	public static final String SET_DOCTOR_PRICE = "updatUserPrice";
	public static final String EDITOR_DOCTOR = "updateDoctor";
	public static final String DOCTOR_AUTHOR = "saveDoctor";
	
	/**********************************************************
	 * 患者类
	 */
	public static final String QUERY_INFO = "queryUser";//查询患者信息
	public static final String QUERY_MONEY = "queryUserBalance";//查询余额
	public static final String COMMIT_CONSULT_REPORT = "saveMesHistory";//提交问诊报告
	public static final String SICK_AUTHOR = "saveSick";//注册患者
	public static final String EDITOR_SICK = "updateSick";//编辑患者
	
	/**********************************************************
	 * 公用类
	 */
	public static final String QUERY_HOSPITAL = "queryCompanyList";
	public static final String QUERY_DEPART = "queryDepartList";
	public static final String QUERY_DUTY = "queryDutyList";
	public static final String QUERY_AREA = "queryAreaList";
	
	public static enum RESULT {
		SUCCESS, FAIL;
	}

	public static enum Protol {
		HTTP, HTTPS;
	}

	public static enum Method {
		GET, POST;
	}

	private String address;
	/**
	 * Starts as FAIL, and HttpsClient resets it to FAIL before each send, setting SUCCESS only
	 * when the server answers with status 200.
	 */
	private RESULT error = RESULT.FAIL;
	private String content;
	private Protol http_protol = Protol.HTTPS;
	/**
	 * POST by default, so HttpsConnect sends a request whose method is never set as a form post.
	 */
	private Method method = Method.POST;
	private HttpResponse cb = null;
	/**
	 * Starts empty; with no entries a GET URL gets no query string and a POST sends an empty form.
	 */
	private HashMap<String,String> params = new HashMap<String,String>();
	/**
	 * Host and port come from system properties with fallbacks; HttpsClient reads the same two
	 * properties for its socket registration, so the two stay in step only if both read the same
	 * values.
	 */
	private final String SERVER_ADDRESS = "https://" + System.getProperty("sinldo.consult.host", "203.0.113.10") + ":" + System.getProperty("sinldo.consult.port", "8084");
	private final String SPECITAL_PATH = "/icallpm/manage/api/";
	/**
	 * Base URL that the address is appended to, e.g. server + QUERY_HOSPITAL ends in
	 * "/icallpm/manage/api/queryCompanyList"; setServer replaces the whole prefix.
	 */
	private String server = SERVER_ADDRESS + SPECITAL_PATH;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public SCRequest.RESULT getError() {
		return error;
	}

	public void setError(SCRequest.RESULT error) {
		this.error = error;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Protol getHttp_protol() {
		return http_protol;
	}

	public void setHttp_protol(Protol http_protol) {
		this.http_protol = http_protol;
	}

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public HttpResponse getCb() {
		return cb;
	}

	public void setCb(HttpResponse cb) {
		this.cb = cb;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

}
