/*
 * Callbacks the core service uses to report to the foreground screen: VoIP state changes, request
 * failures, toasts, actions and version packets. Only the ClientAuthInfo form of onUpdateVersion
 * has a default.
 */
package com.brinofen.sinldo.core;

import com.brinofen.sinldo.model.ClientAuthInfo;
import com.brinofen.sinldo.model.ContactState;
import com.brinofen.sinldo.model.nat.SysPacket;

import java.util.ArrayList;

/**
 * HSCoreService 向前台界面报告的事件（界面在 CASApplication 中登记）。
 */
public interface CoreServiceListener {

	void onContactsStateChanged(ArrayList<ContactState.Entry> entries);

	void onError(String requestKey, Exception e);

	void onRequestError(int errorCode, String errorMsg);

	void onShowToast(CharSequence text);

	void onTriggerAction(int action);

	void onUpdateVersion(SysPacket packet);

	/**
	 * 服务发现新版本；前台界面通过 Updater 自己处理版本提示，默认不做处理。
	 */
	default void onUpdateVersion(ClientAuthInfo clientAuthInfo) {
	}
}
