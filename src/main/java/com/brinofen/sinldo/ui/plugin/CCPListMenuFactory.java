package com.brinofen.sinldo.ui.plugin;

import android.content.Intent;
import android.view.MenuItem;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.account.mobile.MobileInputUI;
import com.brinofen.sinldo.ui.plugin.menu.ActionMenu;

/**
 * The "login problem" menu of the login screens: find the password again by SMS code, or log in
 * with an SMS code. Both go through MobileInputUI with the matching mobile_input_purpose.
 */
public class CCPListMenuFactory {

	/** MobileInputUI purpose: log in with a code sent by SMS. */
	private static final int PURPOSE_LOGIN = 1;
	/** MobileInputUI purpose: verify by SMS, then set a new password. */
	private static final int PURPOSE_RESET_PASSWORD = 2;

	public static void showListMenu(final CASActivity activity) {
		CCPSubMenuHelper helper = new CCPSubMenuHelper(activity);
		helper.setOnCreateActionMenuListener(new ActionMenu.OnCreateActionMenuListener() {
			@Override
			public void OnCreateActionMenu(ActionMenu menu) {
				menu.add(PURPOSE_RESET_PASSWORD, R.string.uiframe_login_find_password);
				menu.add(PURPOSE_LOGIN, R.string.uiframe_login_by_sms);
			}
		});
		helper.setOnActionMenuItemSelectedListener(new ActionMenu.OnActionMenuItemSelectedListener() {
			@Override
			public void OnActionMenuSelected(MenuItem item, int position) {
				Intent intent = new Intent(activity, MobileInputUI.class);
				intent.putExtra("mobile_input_purpose", item.getItemId());
				activity.startActivity(intent);
			}
		});
		helper.show();
	}
}
