package com.brinofen.sinldo.ui.base.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.brinofen.sinldo.R;

/**
 * 设置列表中的一项。由 {@link IPreferenceScreen} 从 res/xml 的设置文件创建（标签名为类名），
 * 读取 android:key、android:title、android:summary 等属性；默认布局为标题加摘要的一行。
 */
public class Preference extends android.preference.Preference {

	public Preference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * @param attrs 可为null（代码中创建）
	 */
	public Preference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.preference);
	}
}
