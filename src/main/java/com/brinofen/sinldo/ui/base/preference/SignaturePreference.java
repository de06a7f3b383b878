/*
 * A Preference subclass with no extra behaviour; its tag name lets XML select it.
 */
package com.brinofen.sinldo.ui.base.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 显示一段签名式文字（例如群名称）作为摘要的设置项。
 */
public class SignaturePreference extends Preference {

	public SignaturePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
