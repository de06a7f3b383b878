package com.brinofen.sinldo.ui.plugin.chat;

import android.content.Context;

import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.utils.LogUtil;

/**
 * Reacts to messages from the enterprise system account.
 */
public class EnterpriseHelper {

	private static final EnterpriseHelper INSTANCE = new EnterpriseHelper();

	public static EnterpriseHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * A notice from the enterprise account means the user's enterprise (membership, departments or
	 * staff) changed on the server, so the enterprise book is synced again.
	 */
	public void updateEnterpriseUserAgent(Context context, String userData) {
		LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseHelper.class), "enterprise notice " + userData);
		CCPAppManager.startEnterpriseInit(context);
	}
}
