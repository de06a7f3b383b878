/*
 * Callback through which HttpsClient reports a response body or an error text.
 */
package com.brinofen.sinldo.consult.cb;

/**************************************
 * 请求返回的回调接口
 * 
 **************************************/
public interface HttpResponse {
	public void onSuccess(String message);

	public void onError(String errorCode);
}
