/*
 * Shows a cropped image in a preview screen and lets the user confirm it. The image path comes
 * from shared preferences, falling back to the setting's default when no path is stored. The
 * bitmap is decoded on a background thread and then handed to the image view on its UI thread. The
 * finish button records the preview-selected flag in two places and returns RESULT_OK. onDestroy
 * releases the bitmap.
 */
package com.brinofen.sinldo.ui.plugin.gallery.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.plugin.ActionMenuItem;
import com.brinofen.sinldo.ui.plugin.gallery.model.MediaManager;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;

import java.io.InvalidClassException;

public class ImagePreviewUI extends CASActivity {
	private ImageView mImageView;
	private Bitmap bitmap;
	@Override
	protected void onUpdateUI(Document msg) throws Exception {
		
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.image_gallery_plugin_item;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.app_title_image_preview);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
		setActionMenuItem(0, getString(R.string.app_finish), new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The flag is stored both through CCPAppManager and as a persisted preference, so
				// readers of either place see the confirmation.
				CCPAppManager.putPref(
						CCPPreferenceSettings.SETTINGS_PREVIEW_SELECTED.getId(), Boolean.TRUE);
				try {
					CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_PREVIEW_SELECTED, Boolean.TRUE, true);
					
					// RESULT_OK is set only after the save succeeds; if it throws, the screen
					// still closes but without this result.
					setResult(RESULT_OK);
				} catch (InvalidClassException e) {
					e.printStackTrace();
				}
				finish();
				return true;
			}
		}, ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);
		initViewUI();
	}
	
	private void initViewUI() {
		
		final String path = CCPPreferences.getSharedPreferences().getString(
				CCPPreferenceSettings.SETTINGS_CROPIMAGE_OUTPUTPATH.getId(),
				(String) CCPPreferenceSettings.SETTINGS_CROPIMAGE_OUTPUTPATH.getDefaultValue());
		mImageView = (ImageView) findViewById(R.id.image);
		// Decoding happens off the main thread, but the view may only be touched on the UI thread,
		// hence the post.
		new Thread(new Runnable() {

			@Override
			public void run() {
				bitmap = MediaManager.getSuitableBitmap(path);
				mImageView.post(new Runnable() {
					@Override
					public void run() {
						mImageView.setImageBitmap(bitmap);
						mImageView.invalidate();
					}
				});
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is null if decoding has not finished or produced nothing, and recycling twice
		// is avoided by the isRecycled check.
		if (bitmap!= null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap=null;
		}
	}
}
