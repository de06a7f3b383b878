/*
 * Receives request results or errors and drives a connection progress indicator; Resource closes
 * the indicator before each delivery.
 */
package com.brinofen.sinldo.core;

import com.brinofen.sinldo.model.Document;

/**
 * 界面回调：ContactService 在主线程上把结果（按 Global.RequestKey 区分）或错误交给界面。
 */
public interface UICallback {

	void onProcess(Document doc);

	void onError(String requestKey, Exception e);

	void showConnectionProgress(int what, String msg);

	void closeConnectionProgress();

	void notifyProgress(String msg, int progress);
}
