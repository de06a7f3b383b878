package com.brinofen.sinldo.ui.plugin.whatsnew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Gallery;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.ui.LauncherUI;
import com.brinofen.sinldo.ui.tools.PageControlAdapter;

/**
 * The guide pages (PageControlAdapter). After the last page fades out, onDone closes the guide;
 * for a new user ("new_user" extra, set by LauncherUI on the first start) it opens LauncherUI
 * again, which then continues with the welcome or main screen.
 */
public class WhatsNewUI extends Activity {

	/** The main layout, set by PageControlAdapter. */
	public View mRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		setContentView(R.layout.whats_new_ui);
		((Gallery) findViewById(R.id.whats_new_gallery)).setAdapter(new PageControlAdapter(this));
	}

	public void onDone() {
		if (mRootView != null) {
			mRootView.setVisibility(View.GONE);
		}
		if (getIntent().getBooleanExtra("new_user", false)) {
			startActivity(new Intent(this, LauncherUI.class));
		}
		finish();
	}
}
