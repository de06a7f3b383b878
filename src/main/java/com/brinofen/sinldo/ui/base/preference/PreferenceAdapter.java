/*
 * Holds every item in mPreferences and keeps a filtered copy, mShown, that the ListView reads.
 * Every change ends in notifyDataSetChanged, which rebuilds mShown by skipping items whose key is
 * in mHiddenKeys. Adapter positions therefore refer to shown items, while indexOf and
 * addItemFromInflater use positions in the full list. Items are created from XML by reflection in
 * addPreferencesFromResource.
 */
package com.brinofen.sinldo.ui.base.preference;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * {@link IPreferenceScreen} 的实现，同时是设置列表的Adapter。
 * <p>
 * 设置文件的根标签（PreferenceScreen）下每个标签是一项：不含“.”的标签名是本包中的类（如 CheckBoxPreference），
 * 否则是完整类名；该类须有 (Context, AttributeSet) 构造函数。
 */
class PreferenceAdapter extends BaseAdapter implements IPreferenceScreen {

	/**
	 * Prefix for short tag names; e.g. <CheckBoxPreference> becomes
	 * com.brinofen.sinldo.ui.base.preference.CheckBoxPreference.
	 */
	private static final String DEFAULT_PACKAGE = "com.brinofen.sinldo.ui.base.preference.";

	private final Context mContext;
	/** 所有项，含隐藏项 */
	private final List<Preference> mPreferences = new ArrayList<Preference>();
	/** 正在显示的项 */
	private final List<Preference> mShown = new ArrayList<Preference>();
	/**
	 * Keys hidden through syncPreferenceGroup; removing an item leaves its key here, so a later
	 * item with that key starts hidden.
	 */
	private final Set<String> mHiddenKeys = new HashSet<String>();

	PreferenceAdapter(Context context) {
		mContext = context;
	}

	@Override
	public void addPreferencesFromResource(int xmlResId) {
		XmlResourceParser parser = mContext.getResources().getXml(xmlResId);
		try {
			// The attribute set reads the parser's current tag, so each item must take its
			// attributes inside its constructor, before the loop moves on.
			AttributeSet attrs = Xml.asAttributeSet(parser);
			int type;
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				// Depth 1 is the root tag and is skipped; every deeper start tag, nested or not,
				// becomes an item.
				if (type == XmlPullParser.START_TAG && parser.getDepth() > 1) {
					String name = parser.getName();
					Class<?> clazz = Class.forName(name.indexOf('.') < 0 ? DEFAULT_PACKAGE + name : name);
					mPreferences.add((Preference) clazz.getConstructor(Context.class, AttributeSet.class)
							.newInstance(mContext, attrs));
				}
			}
		} catch (Exception e) {
			// Any reflection or cast failure is rethrown with the resource name; tags read before
			// the failing one remain in mPreferences.
			throw new IllegalArgumentException("cannot inflate preferences from "
					+ mContext.getResources().getResourceName(xmlResId), e);
		} finally {
			parser.close();
		}
		notifyDataSetChanged();
	}

	@Override
	public void addItemFromInflater(Preference preference, int index) {
		// Out-of-range indexes append: with 3 items, index 5 or −1 puts the new item at 3. Indexes
		// count hidden items too.
		mPreferences.add(index < 0 || index > mPreferences.size() ? mPreferences.size() : index, preference);
		notifyDataSetChanged();
	}

	@Override
	public Preference getBasePreference(String key) {
		int index = indexOf(key);
		return index < 0 ? null : mPreferences.get(index);
	}

	@Override
	public int indexOf(String key) {
		for (int i = 0; i < mPreferences.size(); i++) {
			// A null key never matches, and with duplicate keys the first one wins.
			if (key != null && key.equals(mPreferences.get(i).getKey())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void removePreference(Preference preference) {
		mPreferences.remove(preference);
		notifyDataSetChanged();
	}

	@Override
	public void removePreference(String key) {
		// An unknown key gives null, which removes nothing but still refreshes the list.
		removePreference(getBasePreference(key));
	}

	@Override
	public void removeAll() {
		mPreferences.clear();
		// Also clears the hidden keys, unlike removePreference.
		mHiddenKeys.clear();
		notifyDataSetChanged();
	}

	@Override
	public void syncPreferenceGroup(String key, boolean hide) {
		if (hide) {
			mHiddenKeys.add(key);
		} else {
			mHiddenKeys.remove(key);
		}
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		mShown.clear();
		for (Preference preference : mPreferences) {
			// Items without a key are shown unless null itself was added as a hidden key.
			if (!mHiddenKeys.contains(preference.getKey())) {
				mShown.add(preference);
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mShown.size();
	}

	@Override
	public Preference getItem(int position) {
		// position counts shown items only.
		return mShown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False makes ListView ask isEnabled for each row, so disabled or unselectable rows get no
		// click.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		Preference preference = getItem(position);
		return preference.isSelectable() && preference.isEnabled();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 各项布局不同，每次都由设置项自己新建视图
		return getItem(position).getView(null, parent);
	}
}
