package com.brinofen.sinldo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brinofen.sinldo.ui.account.RegByMobileRegUI;

/**
 * Entry for registering an account from another screen (CCPAppManager.doRegistCodeForResult): it
 * passes the request, its extras and the result the caller waits for on to the mobile
 * registration screen.
 */
public class RegisterCASActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, RegByMobileRegUI.class);
		intent.putExtras(getIntent());
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		finish();
	}
}
