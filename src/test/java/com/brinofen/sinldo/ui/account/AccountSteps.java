package com.brinofen.sinldo.ui.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.ui.LauncherUI;
import com.brinofen.sinldo.ui.base.CCPFormInputView;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

/** Test steps shared by the account tests: a form field, an action bar item, and a login through LoginUI. */
public final class AccountSteps {

	public static EditText field(Activity ui, int formInputViewId) {
		return ((CCPFormInputView) ui.findViewById(formInputViewId)).getFormInputEditView();
	}

	/** The screen's action bar item, as its options menu builds it. */
	public static MenuItem menuItem(Activity ui, int id) {
		RoboMenu menu = new RoboMenu(ui);
		ui.onCreateOptionsMenu(menu);
		return menu.findItem(id);
	}

	/** Logs in through LoginUI and waits until it opens the main screen; gives the intent that opens it. */
	public static Intent login(String mobile, String password) throws Exception {
		final LoginUI ui = Robolectric.buildActivity(LoginUI.class).setup().get();
		field(ui, R.id.login_account_auto).setText(mobile);
		field(ui, R.id.login_password_et).setText(password);
		ui.findViewById(R.id.login_btn).performClick();
		Await.until(ui::isFinishing);
		Intent next = shadowOf(ui).getNextStartedActivity();
		assertEquals(LauncherUI.class.getName(), next.getComponent().getClassName());
		return next;
	}
}
