/*
 * Stand-in for the maker's VoIP/IM SDK (com.brinofen.phone.core.voice), device and server platform.
 * A plain in-process stand-in that lets the app run; it does not reproduce the real SDK.
 */
package com.brinofen.phone.core.voice;

import com.brinofen.phone.core.voice.model.im.InstanceMsg;

/**
 * What the app is told by its {@link Device}. All calls come on the SDK's own thread.
 * A reason of {@link #REASON_OK} means success.
 */
public interface DeviceListener {

	int REASON_OK = 0;
	/** The other party or the file is not known on the platform. */
	int REASON_NOT_FOUND = 404;
	/** A file could not be read or written. */
	int REASON_IO = 500;

	/** Registration with the platform succeeded. */
	void onConnected();

	/** The device left the platform (released or shut down). */
	void onDisconnect(int reason);

	/** Outcome of sending a message (also of a voice message sent while recording). */
	void onSendInstanceMessage(int reason, InstanceMsg msg);

	/** A message arrived for this account. */
	void onReceiveInstanceMessage(InstanceMsg msg);

	/** Loudness of the recording (0..1), several times a second. */
	void onRecordingAmplitude(double amplitude);

	/** The recording reached its longest time and was stopped by the SDK. */
	void onRecordingTimeOut(long millis);

	/** Outcome of downloading one attachment to savePath. */
	void onDownloadAttached(int reason, String savePath);

	/** The call is being set up. */
	void onCallProceeding(String callId);

	/** The other party is ringing. */
	void onCallAlerting(String callId);

	/** The call could not be made. */
	void onMakeCallFailed(String callId, int reason);

	/** Someone calls this account. */
	void onIncomingCall(String callId, Device.CallType type, String caller);

	/** The call ended (hung up on either side). */
	void onCallReleased(String callId);
}
