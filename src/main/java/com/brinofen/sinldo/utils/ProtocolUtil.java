/*
 * Keeps the last known network state and access point in static fields, set by initNetwork from
 * the system's active network or directly through the setters, and builds JSON request bodies from
 * parallel key and value arrays. initNetwork has to run first: until then activeNetwork has no
 * context, so isNetConnected is false and the stored state stays UNKNOWN.
 */
package com.brinofen.sinldo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络状态与请求报文的组装（报文格式见 protocol.md）。
 */
public class ProtocolUtil {

	/** 接入点 */
	public enum APN {
		UNKNOWN, CMWAP, CMNET, UNIWAP, UNINET, CTWAP, CTNET, WONET, INTERNET, WIFI
	}

	/** 网络连接状态 */
	public enum NetworkState {
		UNKNOWN, CONNECTED, DISCONNECTED
	}

	private static Context sContext;
	private static volatile APN sApn = APN.UNKNOWN;
	private static volatile NetworkState sNetworkState = NetworkState.UNKNOWN;

	/**
	 * 按当前活动网络初始化连接状态与接入点。
	 */
	public static void initNetwork(Context context) {
		// Prefers the application context, which lives as long as the process, over the context
		// passed in.
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		NetworkInfo info = activeNetwork();
		if (info == null) {
			setNetworkState(NetworkState.UNKNOWN);
			setApn(APN.UNKNOWN);
			return;
		}
		setNetworkState(info.isConnectedOrConnecting() ? NetworkState.CONNECTED : NetworkState.DISCONNECTED);
		// Any network other than Wi-Fi is recorded as WONET, so the carrier-specific values are
		// never chosen here.
		setApn(info.getType() == ConnectivityManager.TYPE_WIFI ? APN.WIFI : APN.WONET);
	}

	private static NetworkInfo activeNetwork() {
		if (sContext == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static void setApn(APN apn) {
		sApn = apn;
	}

	public static void setNetworkState(NetworkState state) {
		sNetworkState = state;
	}

	/** 最近一次记录的网络状态是否已连接 */
	public static boolean isConnected() {
		return sNetworkState == NetworkState.CONNECTED;
	}

	/** 直接询问系统当前是否有可用网络 */
	public static boolean isNetConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	/** 接入点名称，如 WIFI、CMNET */
	public static String getNetworkName() {
		return sApn.name();
	}

	/**
	 * {"head":{头字段},"body":{内容字段}}；数组值（如号码列表、联系人）写成 JSON 数组。
	 */
	public static String buildJSONPacketBody(String[] headKeys, Object[] headValues, String[] contentKeys,
			Object[] contentValues) {
		try {
			JSONObject packet = new JSONObject();
			packet.put("head", toJSON(headKeys, headValues));
			packet.put("body", toJSON(contentKeys, contentValues));
			return packet.toString();
		} catch (JSONException e) {
			// JSON errors are rethrown unchecked, so callers never receive a null body.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * REST 报文：键值平铺的 JSON 对象。
	 */
	public static String buildRestPacketBody(String[] keys, String[] values) {
		try {
			return toJSON(keys, values).toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static JSONObject toJSON(String[] keys, Object[] values) throws JSONException {
		JSONObject json = new JSONObject();
		// The keys drive the loop: null keys give an empty object, and values must be at least as
		// long as keys.
		for (int i = 0; keys != null && i < keys.length; i++) {
			Object value = values[i];
			if (value instanceof Object[]) {
				JSONArray array = new JSONArray();
				for (Object o : (Object[]) value) {
					// Elements that are JSONObjects stay nested, others become strings and nulls
					// become empty strings, so {1, null} gives ["1",""].
					array.put(o == null ? "" : o instanceof JSONObject ? o : o.toString());
				}
				json.put(keys[i], array);
			} else {
				// Scalar values are always sent as strings, so 5 becomes "5" and null becomes "".
				json.put(keys[i], value == null ? "" : value.toString());
			}
		}
		return json;
	}
}
