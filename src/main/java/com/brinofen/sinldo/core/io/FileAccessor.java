/*
 * Builds the app's paths under external storage, creates directories on demand, and offers small
 * helpers: storage checks, the server address from a string resource, stopping voice playback, and
 * hash-based file naming. getFileNameMD5 gives a 32-character name, and getSecondLevelDirectory
 * can turn such a name into a two-level subfolder path.
 */
package com.brinofen.sinldo.core.io;

import android.content.Context;
import android.os.Environment;

import com.brinofen.sinldo.CASApplication;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.utils.MediaPlayTools;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 应用在外部存储上的目录与文件，以及服务器地址设置。
 */
public class FileAccessor {

	/** 应用根目录 */
	public static final String APPS_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Sinldo";
	/** 头像 */
	public static final String CCP_AVATAR = APPS_ROOT_DIR + "/avatar";
	/** IM 语音 */
	public static final String IMESSAGE_VOICE = APPS_ROOT_DIR + "/voice";
	/** IM 图片 */
	public static final String IMESSAGE_IMAGE = APPS_ROOT_DIR + "/image";
	/** IM 文件 */
	public static final String IMESSAGE_FILE = APPS_ROOT_DIR + "/file";

	/**
	 * 服务器地址 "host:port"，取自随应用发布的设置 server_address（res/values/config.xml）；
	 * 正式与测试地址都指向这一设置。
	 */
	public static String getServerAddress(boolean online) {
		return CASApplication.getInstance().getString(R.string.server_address);
	}

	public static String getExternalStorageState() {
		return Environment.getExternalStorageState();
	}

	public static boolean isExistExternalStore() {
		return Environment.MEDIA_MOUNTED.equals(getExternalStorageState());
	}

	public static boolean isExistFile(String path) {
		return path != null && new File(path).exists();
	}

	/** 语音目录，外部存储不可用时为 null */
	public static File getIMessageVoiceDir() {
		// The voice directory is created only when storage is mounted.
		return isExistExternalStore() ? mkdirs(IMESSAGE_VOICE) : null;
	}

	/** 拍照与裁剪头像用的临时文件 */
	public static File getTackPicFilePath() {
		// Creates the root directory if missing; no mounted-storage check is made here.
		return new File(mkdirs(APPS_ROOT_DIR), "camera_temp.jpg");
	}

	/** 通知提示音文件 */
	public static String getOGGFilePath() {
		return APPS_ROOT_DIR + "/sound/notify.ogg";
	}

	public static boolean isAudioExist(Context context) {
		return isExistFile(getOGGFilePath());
	}

	/** 停止正在播放的语音 */
	public static void stopMedia() {
		MediaPlayTools player = MediaPlayTools.getInstance();
		if (player.isPlaying()) {
			player.stop();
		}
	}

	/** 字节的 MD5（32 位小写十六进制），用作文件名 */
	public static String getFileNameMD5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so -1 prints as "ff" rather than a
				// sign-extended value; 16 digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected; it is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	/** 按文件名前四个字符分出的两级子目录，如 "ab/cd" */
	public static String getSecondLevelDirectory(String fileName) {
		// Needs at least four characters or substring throws; "abcd1234" gives "ab/cd" with the
		// platform separator.
		return fileName.substring(0, 2) + File.separator + fileName.substring(2, 4);
	}

	private static File mkdirs(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			// The mkdirs result is not checked; the File is returned whether or not creation
			// succeeded.
			dir.mkdirs();
		}
		return dir;
	}
}
