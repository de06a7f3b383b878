// Stand-in for the NetworkBench (Tingyun) app monitoring agent com.networkbench.agent.impl.NBSAppAgent:
// the calls the app makes, with no monitoring and no network.
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {

	private final String licenseKey;

	private boolean locationServiceEnabled;

	private NBSAppAgent(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public static NBSAppAgent setLicenseKey(String licenseKey) {
		return new NBSAppAgent(licenseKey);
	}

	public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
		locationServiceEnabled = enabled;
		return this;
	}

	/** Starts the agent: the stand-in only logs it. */
	public void start(Context context) {
		android.util.Log.i("NBSAppAgent", "start " + licenseKey + " location=" + locationServiceEnabled);
	}
}
