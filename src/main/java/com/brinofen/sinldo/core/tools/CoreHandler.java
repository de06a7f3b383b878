/*
 * One timed message on the main looper: sendEmptyMessageDelayed schedules it and stores the delay,
 * handleMessage runs the callback, and in looping mode it reschedules with that stored delay.
 */
package com.brinofen.sinldo.core.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 主线程上的单一定时消息：到时调用回调；looping 为 true 且回调返回 true 时按同样的间隔再次触发。
 */
public class CoreHandler extends Handler {

	/**
	 * Every message uses this one what value, so hasMessages and removeMessages act on the single
	 * timer.
	 */
	private static final int WHAT = 0;

	/** 定时到达时的回调，返回 true 表示（循环模式下）继续 */
	public interface HandlerCallbck {
		boolean dispatchMessage();
	}

	private final HandlerCallbck mCallback;
	private final boolean mLooping;
	private long mDelay;

	public CoreHandler(HandlerCallbck callback, boolean looping) {
		super(Looper.getMainLooper());
		mCallback = callback;
		mLooping = looping;
	}

	@Override
	public void handleMessage(Message msg) {
		// The callback always runs first; false from it, or looping off, ends the cycle. Example:
		// looping with 1000 ms fires every second until dispatchMessage returns false or
		// removeMessages is called.
		if (mCallback != null && mCallback.dispatchMessage() && mLooping) {
			sendEmptyMessageDelayed(mDelay);
		}
	}

	public boolean hasMessages() {
		return hasMessages(WHAT);
	}

	public void removeMessages() {
		removeMessages(WHAT);
	}

	public void sendEmptyMessageDelayed(long delayMillis) {
		// The delay is kept for handleMessage to reuse when it reschedules.
		mDelay = delayMillis;
		sendEmptyMessageDelayed(WHAT, delayMillis);
	}
}
