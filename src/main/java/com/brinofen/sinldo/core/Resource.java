/*
 * Describes one server request (URL, body, headers, reply parser and request key) and, when built
 * with a UICallback, hands its outcome to that callback on the main thread. notifyHandlerFinish
 * sends a parsed Document to onProcess or onError by its result code, and notifyHandlerError
 * forwards a failure. Both return at once when no callback is set or cancel has been called. The
 * volatile canceled flag is checked again inside the posted Runnable, so a cancel after posting
 * still stops delivery. released drops the callback, so later notifications do nothing.
 */
package com.brinofen.sinldo.core;

import android.os.Handler;
import android.os.Looper;

import com.brinofen.sinldo.core.parser.ParserManager;
import com.brinofen.sinldo.core.tools.ServerException;
import com.brinofen.sinldo.model.Document;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次服务器请求：地址、报文、请求头、应答解析器与请求 Key；
 * 有界面回调时，结果经 notifyHandlerFinish / notifyHandlerError 在主线程交给界面。
 */
public class Resource {

	/** APP 报文（head/body） */
	public static final int TYPE_JSON = 0;
	/** REST 报文（平铺，群组接口） */
	public static final int TYPE_REST = 7;

	/** 唯一的传输协议：HTTPS */
	public static final int PROTOCOL_HTTPS = 0;

	/**
	 * Bound to the main looper, so posted deliveries run on the UI thread whichever thread
	 * finished the request.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private String url;
	private String requestBody;
	private String requestKey;
	private int resourceType = TYPE_JSON;
	private ParserManager.Parser parser;
	private final Map<String, String> requestProperties = new HashMap<String, String>();
	private UICallback callback;
	private volatile boolean canceled;

	public Resource() {
	}

	Resource(String requestKey, UICallback callback) {
		this.requestKey = requestKey;
		this.callback = callback;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRequestBody() {
		return requestBody;
	}

	public void setRequestBody(String requestBody) {
		this.requestBody = requestBody;
	}

	public String getRequestKey() {
		return requestKey;
	}

	public void setRequestKey(String requestKey) {
		this.requestKey = requestKey;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	/**
	 * Fixed to HTTPS whatever the resource type; Connection rejects any other code.
	 */
	public int getRequestProtocol() {
		return PROTOCOL_HTTPS;
	}

	public ParserManager.Parser getParser() {
		return parser;
	}

	public void setParser(ParserManager.Parser parser) {
		this.parser = parser;
	}

	public Map<String, String> getRequestProperties() {
		return requestProperties;
	}

	/**
	 * Adds or replaces one header; a repeated key keeps the last value.
	 */
	public void setRequestProperties(String key, String value) {
		requestProperties.put(key, value);
	}

	/** 取消后结果不再交给界面 */
	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * 请求完成：结果码 "000000" 交 onProcess，其它结果码以 ServerException 交 onError。
	 */
	public void notifyHandlerFinish(final Document doc) {
		// Read into a local once, so a later released() cannot null it between the check and the
		// posted Runnable.
		final UICallback cb = callback;
		if (cb == null || canceled) {
			return;
		}
		final String key = requestKey;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (canceled) {
					return;
				}
				cb.closeConnectionProgress();
				if ("000000".equals(doc.getRespCode())) {
					// The key is stamped on the Document only on success, so onProcess can tell
					// which request answered.
					doc.setRequestKey(key);
					cb.onProcess(doc);
				} else {
					cb.onError(key, new ServerException(doc.getRespCode(), doc.getRespDesc()));
				}
			}
		});
	}

	/** 请求失败（网络、解析、本地读写） */
	public void notifyHandlerError(final Exception e) {
		final UICallback cb = callback;
		if (cb == null || canceled) {
			return;
		}
		final String key = requestKey;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (!canceled) {
					cb.closeConnectionProgress();
					cb.onError(key, e);
				}
			}
		});
	}

	/** 释放引用，之后不再回调界面 */
	public void released() {
		callback = null;
		parser = null;
		requestBody = null;
		requestProperties.clear();
	}
}
