/*
 * Performs a blocking HTTP request with HttpURLConnection: a non-null body is POSTed as UTF-8
 * JSON, a null body makes a GET. The Resource overload decodes the reply as UTF-8 and hands it
 * with the request key to the Resource's parser, while the raw overload returns the bytes.
 * Failures, including parse errors, are reported as HandlerException, and the connection is
 * disconnected in finally.
 */
package com.brinofen.sinldo.core.net;

import com.brinofen.sinldo.core.Resource;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTPS 请求：POST JSON 报文并解析应答，或 GET 下载（头像）。
 */
public class ProtocolHandler {

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * Package-private; instances are obtained through Connection.
	 */
	ProtocolHandler() {
	}

	/**
	 * 发送请求并用 Resource 的解析器把应答变成 Document。
	 */
	public Document handle(Resource res) throws HandlerException {
		byte[] answer = request(res.getUrl(), res.getRequestBody(), res.getRequestProperties());
		try {
			String json = new String(answer, "UTF-8");
			LogUtil.d("[ProtocolHandler] " + res.getUrl() + " <- " + json);
			// A parser must be set; a null parser ends here as a HandlerException wrapping the
			// NullPointerException.
			return res.getParser().parse(res.getRequestKey(), json);
		} catch (Exception e) {
			throw new HandlerException(e);
		}
	}

	/**
	 * body 为 null 时 GET（如头像地址），否则 POST body；返回应答字节，HTTP 404 时返回 null。
	 */
	public byte[] handle(String url, String body) throws HandlerException {
		return request(url, body, null);
	}

	private byte[] request(String url, String body, Map<String, String> properties) throws HandlerException {
		if (url == null) {
			throw new HandlerException("请求地址为空");
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (properties != null) {
				for (Map.Entry<String, String> p : properties.entrySet()) {
					conn.setRequestProperty(p.getKey(), p.getValue());
				}
			}
			if (body != null) {
				LogUtil.d("[ProtocolHandler] " + url + " -> " + body);
				byte[] data = body.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
				// Sends Content-Length up front so the connection streams the body instead of
				// buffering it.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int status = conn.getResponseCode();
			// 404 is tolerated only for GET, as a missing download; a POST that gets 404 falls
			// through to the error below.
			if (status == HttpURLConnection.HTTP_NOT_FOUND && body == null) {
				return null;
			}
			// Any other status than 200, including other 2xx codes, is treated as failure.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new HandlerException("HTTP " + status + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads to end of stream in 4 KB chunks; the whole reply is held in memory.
			for (int n; (n = in.read(buf)) != -1; ) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			LogUtil.e("[ProtocolHandler] " + url + " failed: " + e);
			throw new HandlerException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
