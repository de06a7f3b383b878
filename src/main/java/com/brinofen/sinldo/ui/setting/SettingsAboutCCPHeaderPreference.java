/*
 * A preference row drawn from its own layout, with a version line that is filled on every bind.
 * setVersion stores the text and calls notifyChanged, so a row already on screen is bound again
 * with the new version.
 */
package com.brinofen.sinldo.ui.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.ui.base.preference.Preference;

/**
 * Header of the "about" screen: the app icon and name with the version set by setVersion.
 */
public class SettingsAboutCCPHeaderPreference extends Preference {

	private String mVersion;

	public SettingsAboutCCPHeaderPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SettingsAboutCCPHeaderPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.settings_about_ccp_header_preference);
	}

	public void setVersion(String version) {
		mVersion = version;
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView tv = (TextView) view.findViewById(R.id.about_version_tv);
		// Until setVersion is called the line stays blank; after that the version is formatted
		// into the settings_about_version string.
		tv.setText(mVersion == null ? "" : getContext().getString(R.string.settings_about_version, mVersion));
	}
}
