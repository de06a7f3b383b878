/*
 * Everything happens once in onCreate: the layout comes from getLayoutId, and onUpdateUI receives
 * documents but leaves the page as it is.
 */
package com.brinofen.sinldo.ui.plugin.webview.ui.tools;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.ui.CASActivity;

/**
 * A web page: the action bar shows the "title" extra and the WebView loads "rawUrl".
 */
public class WebViewUI extends CASActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(getIntent().getStringExtra("title"));
		((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra("rawUrl"));
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Back ends the screen with finish(); returning false reports the click as not
				// consumed, so the normal menu handling can still run.
				finish();
				return false;
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.webview_ui;
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
