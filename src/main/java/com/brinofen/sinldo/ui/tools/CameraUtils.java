package com.brinofen.sinldo.ui.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.brinofen.sinldo.core.io.FileAccessor;

import java.io.File;

/**
 * Starts the system camera, gallery and crop screens for an avatar. The camera writes its picture
 * to FileAccessor.getTackPicFilePath() and answers REQUEST_CODE_TAKE_PHOTO; gallery and crop answer
 * REQUEST_CODE_CROP_PHOTO with the 96x96 picture as the "data" extra.
 */
public class CameraUtils {

	public static final int REQUEST_CODE_CROP_PHOTO = 3021;
	public static final int REQUEST_CODE_TAKE_PHOTO = 3023;
	private static final int AVATAR_SIZE = 96;

	public static void doTakePhoto(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileAccessor.getTackPicFilePath()));
		activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
	}

	public static void doPickPhotoFromGallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		putCropExtras(intent);
		activity.startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
	}

	public static void doCropPhoto(Activity activity, File file) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		putCropExtras(intent);
		activity.startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
	}

	private static void putCropExtras(Intent intent) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", AVATAR_SIZE);
		intent.putExtra("outputY", AVATAR_SIZE);
		intent.putExtra("return-data", true);
	}
}
