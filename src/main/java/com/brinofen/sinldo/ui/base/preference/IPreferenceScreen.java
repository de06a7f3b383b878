package com.brinofen.sinldo.ui.base.preference;

/**
 * 设置列表：按顺序保存设置项，可从 res/xml 载入、按key查找、插入和移除。
 * 每次修改后列表立即刷新。
 */
public interface IPreferenceScreen {

	/** 载入 res/xml 设置文件中的各项，追加到列表末尾 */
	void addPreferencesFromResource(int xmlResId);

	/** 在index处插入一项（超出范围时放到末尾） */
	void addItemFromInflater(Preference preference, int index);

	/** @return key对应的设置项，没有时为null */
	Preference getBasePreference(String key);

	/** @return key对应的设置项在列表（含隐藏项）中的位置，没有时为-1 */
	int indexOf(String key);

	void removePreference(Preference preference);

	void removePreference(String key);

	void removeAll();

	/**
	 * 设置key对应的项是否隐藏。隐藏的项仍在列表中（可查找、可按位置在其前后插入），只是不显示，
	 * 例如只作为锚点的项。
	 */
	void syncPreferenceGroup(String key, boolean hide);

	void notifyDataSetChanged();
}
