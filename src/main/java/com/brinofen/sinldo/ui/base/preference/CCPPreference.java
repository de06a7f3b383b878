/*
 * Activity base class that fills a PreferenceAdapter from the subclass's XML in onCreate, binds it
 * to the list with id android.R.id.list, and handles its clicks. A click on a CheckBoxPreference
 * flips the box, commits the new value under the item's key and refreshes the list before
 * onPreferenceClick runs; other items go straight to onPreferenceClick. Subclasses reach the same
 * adapter through getIPreferenceScreen to find, add, hide or remove items.
 */
package com.brinofen.sinldo.ui.base.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.ui.CASActivity;

/**
 * 设置类界面的基类：把 {@link #getPreferencesFromResourceId()} 给出的 res/xml 设置文件显示为列表，
 * 点击某项时回调 {@link #onPreferenceClick}。复选框项在回调前切换状态，并以其key存入
 * {@link #getSharedPreferences()}（应用的默认SharedPreferences）。
 */
public abstract class CCPPreference extends CASActivity implements AdapterView.OnItemClickListener {

	private PreferenceAdapter mAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.ccp_preference_screen;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getPreferencesFromResourceId is called here during onCreate, so a subclass must be able
		// to answer before its own onCreate code that follows super.
		mAdapter = new PreferenceAdapter(this);
		mAdapter.addPreferencesFromResource(getPreferencesFromResourceId());
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	/** @return 设置文件 R.xml.* */
	protected abstract int getPreferencesFromResourceId();

	/**
	 * 某项被点击。
	 * @return 是否已处理
	 */
	protected abstract boolean onPreferenceClick(IPreferenceScreen screen, Preference preference);

	/** 设置界面默认不处理请求结果，需要的子类覆盖。 */
	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}

	/**
	 * Null until onCreate has run.
	 */
	public IPreferenceScreen getIPreferenceScreen() {
		return mAdapter;
	}

	/** @return 设置项保存状态所用的SharedPreferences，即应用的默认SharedPreferences */
	public SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/** @return 用于启动其他界面的Context（本界面） */
	public Context getActionBarActivityContext() {
		return this;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Preference preference = (Preference) parent.getItemAtPosition(position);
		if (preference instanceof CheckBoxPreference) {
			CheckBoxPreference checkBox = (CheckBoxPreference) preference;
			checkBox.setChecked(!checkBox.isChecked());
			// commit writes synchronously before the subclass callback, so onPreferenceClick
			// already reads the new value from getSharedPreferences(); notifyDataSetChanged
			// rebinds the row so the box shows it.
			getSharedPreferences().edit().putBoolean(checkBox.getKey(), checkBox.isChecked()).commit();
			mAdapter.notifyDataSetChanged();
		}
		// Called for every clicked item, after any toggle; its boolean result is not used here.
		onPreferenceClick(mAdapter, preference);
	}
}
