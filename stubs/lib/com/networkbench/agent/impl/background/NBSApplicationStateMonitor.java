// Stand-in for the NetworkBench (Tingyun) agent's com.networkbench.agent.impl.background.NBSApplicationStateMonitor:
// counts the started activities of the app, with no monitoring and no network.
package com.networkbench.agent.impl.background;

public class NBSApplicationStateMonitor {

	private static final NBSApplicationStateMonitor INSTANCE = new NBSApplicationStateMonitor();

	private int startedActivities;

	public static NBSApplicationStateMonitor getInstance() {
		return INSTANCE;
	}

	public synchronized void activityStarted() {
		startedActivities++;
	}

	public synchronized void activityStopped() {
		if (startedActivities > 0) {
			startedActivities--;
		}
	}
}
