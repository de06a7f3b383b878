package com.brinofen.sinldo.core.platformtools;

import android.text.TextUtils;

import com.brinofen.sinldo.core.io.FileAccessor;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Where the app's files live. A file named N in a store directory D is kept in the sub-directory
 * that {@link FileAccessor#getSecondLevelDirectory(String)} gives for N:
 * D/second-level/N (the same layout IMessageHelper#getFilePath writes).
 */
public class FileOperation {

	private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

	/** The directory that holds the file fileName in the store directory dir. */
	public static String getMD5FileDir(String dir, String fileName) {
		return dir + File.separator + FileAccessor.getSecondLevelDirectory(fileName);
	}

	/** Full path of the file fileName in the store directory dir; null for an empty name. */
	public static String getFileUrlByFileName(String dir, CharSequence fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		String name = fileName.toString();
		return getMD5FileDir(dir, name) + File.separator + name;
	}

	/** Whether the extension (with or without its dot, any case) is that of an image. */
	public static boolean isImage(String extension) {
		if (TextUtils.isEmpty(extension)) {
			return false;
		}
		String ext = extension.startsWith(".") ? extension.substring(1) : extension;
		return IMAGE_EXTENSIONS.contains(ext.toLowerCase());
	}
}
