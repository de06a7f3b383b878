package com.brinofen.sinldo.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one voice message at a time, through the loudspeaker or the earpiece.
 */
public class MediaPlayTools {

	/** Told when a voice message has played to its end (or could not be played). */
	public interface OnVoicePlayCompletionListener {
		void OnVoicePlayCompletion();
	}

	private static MediaPlayTools sInstance;

	private MediaPlayer mPlayer;
	private OnVoicePlayCompletionListener mListener;

	public static synchronized MediaPlayTools getInstance() {
		if (sInstance == null) {
			sInstance = new MediaPlayTools();
		}
		return sInstance;
	}

	public void setOnVoicePlayCompletionListener(OnVoicePlayCompletionListener listener) {
		mListener = listener;
	}

	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	/**
	 * Stops what plays and plays the file.
	 *
	 * @param earpiece true plays through the earpiece (voice call stream)
	 */
	public void playVoice(String path, boolean earpiece) {
		stop();
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(earpiece ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				stop();
				notifyCompletion();
			}
		});
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			LogUtil.e("[MediaPlayTools] cannot play " + path + ": " + e);
			stop();
			notifyCompletion();
		}
	}

	public void stop() {
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (IllegalStateException e) {
				// not started yet
			}
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void notifyCompletion() {
		if (mListener != null) {
			mListener.OnVoicePlayCompletion();
		}
	}
}
