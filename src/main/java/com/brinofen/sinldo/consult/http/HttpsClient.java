/*
 * Sends SCRequest calls over HTTPS with one shared Apache HTTP client and reports the outcome both
 * in the request fields and through its callback. The singleton builds the client once, with
 * 30-second timeouts and a custom socket factory for https. Post and get turn the parameters into
 * a form body or a query string, execute, and pass the response to getData. Both are synchronized
 * on the single instance, so requests from several HttpsConnect threads run one at a time, and any
 * exception ends as onError instead of propagating.
 */
package com.brinofen.sinldo.consult.http;

import com.brinofen.sinldo.consult.bean.SCRequest;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**************************************
 * Https连接类,连接Https协议的服务器，解析返回的数据，回调给系统使用
 *
 **************************************/
public class HttpsClient {
	private final String TAG = "HttpsClient";
	private final static String HOSTNAME = System.getProperty("sinldo.consult.host", "203.0.113.10");
	private final static int PORT = Integer.getInteger("sinldo.consult.port", 8084);
	private final static String SCHEME = "https";
	private final static String PROTOCOL = "TLS";
	private DefaultHttpClient httpsClient = null;
	/**
	 * Used for both the connect timeout and the socket read timeout, so a stalled server fails the
	 * call after 30 seconds without data.
	 */
	private final static int CLIENT_TIME_OUT = 30 * 1000; // milliseconds

	private HttpsClient() {
		super();
		this.registerSSL(HOSTNAME, PROTOCOL, PORT, SCHEME);
	}

	private static HttpsClient instance = null;

	/**
	 * Lazily creates the instance under the class lock, so the client and its scheme registration
	 * are set up once per process.
	 */
	public synchronized static HttpsClient getInstance() {
		if (instance == null) {
			instance = new HttpsClient();
		}
		return instance;
	}

	private void registerSSL(String hostName, String protocol, int port,
			String scheme) {
		this.httpsClient = new DefaultHttpClient();
		this.httpsClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CLIENT_TIME_OUT);
		this.httpsClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, CLIENT_TIME_OUT);
		/* 使用自定义SSL Socket Factory */
		SocketFactory socketFactory = new EasySSLSocketFactory();
		// Registers the custom factory under the "https" scheme with PORT as that scheme's default
		// port, so every https URL this client executes goes through it.
		Scheme sch = new Scheme(scheme, socketFactory, port);
		httpsClient.getConnectionManager().getSchemeRegistry().register(sch);
	}

	public synchronized void post(SCRequest request) {
		UrlEncodedFormEntity formEntity;
		// Reset first so a request object reused after an earlier success does not keep SUCCESS if
		// this attempt fails.
		request.setError(SCRequest.RESULT.FAIL);
		HttpPost httpPost = null;
		try {
			formEntity = encapPostParams(request);
			// The URL is server plus the API name only; the parameters travel in the form body
			// built above.
			httpPost = new HttpPost(request.getServer() + request.getAddress());
			httpPost.setEntity(formEntity);
			httpPost.setHeader("Accept", "application/xml");
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			HttpResponse httpResponse = NBSInstrumentation.execute(httpsClient, httpPost);
			getData(httpResponse, request);
		} catch (UnsupportedEncodingException e) {
			notifyError(request, e);
		} catch (ClientProtocolException e) {
			notifyError(request, e);
		} catch (IOException e) {
			notifyError(request, e);
		} catch (Exception e) {
			notifyError(request, e);
		} finally {
			// Aborting in finally releases the connection on every path, after getData has already
			// read the body on success.
			if (httpPost != null) {
				httpPost.abort();
			}
		}
	}

	public synchronized void get(final SCRequest request) {
		request.setError(SCRequest.RESULT.FAIL);
		HttpGet httpGet = null;
		try {
			// 获取地址
			String url = request.getServer() + encapGetParams(request);
			httpGet = new HttpGet(url);
			httpGet.setHeader("Accept", "application/xml");
			httpGet.setHeader("Content-Type", "application/xml;charset=utf-8");
			HttpResponse response = NBSInstrumentation.execute(httpsClient, httpGet);
			getData(response, request);
		} catch (ClientProtocolException e) {
			notifyError(request, e);
		} catch (IOException e) {
			notifyError(request, e);
		} catch (Exception e) {
			notifyError(request, e);
		} finally {
			if (httpGet != null) {
				httpGet.abort();
			}
		}
	}

	/** 请求未能完成（网络、超时、地址或参数错误）时告知回调 */
	private void notifyError(SCRequest request, Exception e) {
		e.printStackTrace();
		// The error text is a fixed prefix plus the exception's toString; without a callback the
		// failure shows only as error staying FAIL.
		if (request.getCb() != null) {
			request.getCb().onError("获取数据失败," + e);
		}
	}

	private synchronized void getData(HttpResponse response,
			SCRequest request) throws ParseException, IOException {
		/*
		 * 判断是否得到响应信息
		 */
		int code = response.getStatusLine().getStatusCode();
		// Only exactly 200 counts as success; any other status, e.g. 404, leaves error at FAIL,
		// skips reading the body and reports "...error code:404".
		if (code == 200) {
			request.setError(SCRequest.RESULT.SUCCESS);
			// The body is decoded as UTF-8 and kept in content before the callback runs, so a
			// caller without a callback can still read it.
			String result = EntityUtils.toString(response.getEntity(), "utf-8");
			request.setContent(result);
			if (request.getCb() != null) {
				request.getCb().onSuccess(result);
			}
		} else {
			if (request.getCb() != null) {
				request.getCb().onError("获取数据失败,error code:" + code);
			}
		}
	}

	private synchronized String encapGetParams(SCRequest request)
			throws Exception {
		StringBuilder result = new StringBuilder(request.getAddress());
		HashMap<String, String> maps = request.getParams();
		if (maps != null && maps.size() > 0) {
			result.append("?");
			boolean first = true;
			for (String tmp : maps.keySet()) {
				// A null or empty value aborts the whole request with an exception, which get
				// turns into onError.
				if (maps.get(tmp) == null || maps.get(tmp).length() == 0) {
					throw new Exception("get:param is null,please check");
				}
				// Keys are appended raw and values URL-encoded in UTF-8; HashMap order decides
				// parameter order, e.g. {id=3} on "queryDepartList" gives "queryDepartList?id=3".
				if (first) {
					first = false;
					result.append(tmp + "="
							+ URLEncoder.encode(maps.get(tmp), "utf-8"));
				} else {
					result.append("&" + tmp + "="
							+ URLEncoder.encode(maps.get(tmp), "utf-8"));
				}
			}
		}
		return result.toString();
	}

	private synchronized UrlEncodedFormEntity encapPostParams(SCRequest request)
			throws Exception {
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		StringBuffer tmp = new StringBuffer(request.getAddress());
		if (request != null) {
			tmp.append("?");
			HashMap<String, String> items = request.getParams();
			String key;
			for (Iterator it = items.keySet().iterator(); it.hasNext();) {
				key = (String) it.next();
				// Same rule as GET: one null or empty value fails the request before anything is
				// sent.
				if (items.get(key) == null || items.get(key).length() == 0) {
					throw new Exception("POST:params is null,please check");
				}
				tmp.append(key).append("=").append(items.get(key)).append("&");
				listParams.add(new BasicNameValuePair(key, items.get(key)));
			}
		}
		// Parameters become a UTF-8 form-urlencoded body, matching the Content-Type header that
		// post sets.
		UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(listParams,
				"utf-8");
		return formEntity;
	}

}
