/*
 * Dispatches each request on a new thread, sending it as a POST or a GET according to its method.
 */
package com.brinofen.sinldo.consult.http;

import android.util.Log;

import com.brinofen.sinldo.consult.bean.SCRequest;

/**************************************
 * Https请求入口,在新线程中按请求方式发起请求
 * 
 **************************************/
public class HttpsConnect {
	private static HttpsConnect instance = null;
	private String TAG = "HttpsConnect";
	private HttpsConnect(){
		super();
	}
	
	public static synchronized HttpsConnect getInstance() {
		if (instance == null) {
			instance = new HttpsConnect();
		}
		return instance;
	}
	
	public void connect(final SCRequest request){
		Log.d(TAG, "connect https request,address  ="+request.getAddress());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any method other than POST takes the GET path; callbacks therefore run on this
				// new thread, not on the thread that called connect.
				if(SCRequest.Method.POST == request.getMethod()){
					HttpsClient.getInstance().post(request);
				}else{
					HttpsClient.getInstance().get(request);
				}	
			}
		}).start();
	}
}
