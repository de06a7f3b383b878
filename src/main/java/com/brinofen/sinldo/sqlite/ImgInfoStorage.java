package com.brinofen.sinldo.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.brinofen.sinldo.model.im.ImgInfo;
import com.brinofen.sinldo.utils.LogUtil;

/**
 * Files of sent images in table img_info (ID, MSGLOCALID, BIGIMGPATH, THUMBIMGPATH).
 */
public class ImgInfoStorage extends AbstractSQLManager {

	private static ImgInfoStorage mInstance;

	public static synchronized ImgInfoStorage getInstance() {
		if (mInstance == null) {
			mInstance = new ImgInfoStorage();
		}
		return mInstance;
	}

	private ImgInfoStorage() {
	}

	/** The image info of this message id, or null. */
	public ImgInfo getImgInfo(String msgLocalId) {
		if (msgLocalId == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query("img_info", null, "MSGLOCALID=?", new String[]{msgLocalId}, null, null, null);
			if (cursor.moveToFirst()) {
				ImgInfo info = new ImgInfo(cursor.getString(cursor.getColumnIndexOrThrow("BIGIMGPATH")),
						cursor.getString(cursor.getColumnIndexOrThrow("THUMBIMGPATH")));
				info.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ID")));
				info.setMsglocalid(msgLocalId);
				return info;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** Stores the info and sets its id; returns the new row id, -1 on failure. */
	public int insertImageInfo(ImgInfo info) {
		int id = (int) sqliteDB().insert("img_info", null, toValues(info));
		if (id != -1) {
			info.setId(id);
		}
		return id;
	}

	/** Rewrites the stored row of this info (by id). */
	public void updateImageInfo(ImgInfo info) {
		sqliteDB().update("img_info", toValues(info), "ID=?", new String[]{String.valueOf(info.getId())});
	}

	private static ContentValues toValues(ImgInfo info) {
		ContentValues values = new ContentValues();
		values.put("MSGLOCALID", info.getMsglocalid());
		values.put("BIGIMGPATH", info.getBigImgPath());
		values.put("THUMBIMGPATH", info.getThumbImgPath());
		return values;
	}
}
