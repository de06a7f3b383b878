package com.brinofen.sinldo.ui;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;

import com.brinofen.sinldo.dialog.CCPProgressDialog;

/**
 * A {@link CASFragment} that can be handed its host before it is attached (LauncherUI does so for
 * its tabs) and that shows ContactService progress as a dialog.
 */
public abstract class BaseFragment extends CASFragment {

	private ActionBarActivity mActionBarActivity;
	private CCPProgressDialog mProgressDialog;

	/** The activity that will host this fragment. */
	public void setActionBarActivity(ActionBarActivity activity) {
		mActionBarActivity = activity;
	}

	/** The host: the attached activity, else the one given to setActionBarActivity. */
	private Context getHostContext() {
		return getActivity() != null ? getActivity() : mActionBarActivity;
	}

	/** Shows the progress dialog with this text; what is the CCPProgressDialog style. */
	@Override
	public void showConnectionProgress(int what, String msg) {
		Context context = getHostContext();
		if (context == null) {
			return;
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(msg);
			return;
		}
		mProgressDialog = CCPProgressDialog.showCCPProgressDialog(context, msg, true, what, null);
	}

	@Override
	public void closeConnectionProgress() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		closeConnectionProgress();
		super.onDestroy();
	}
}
