/*
 * Browses the external storage tree one folder at a time: showDir rebuilds two parallel lists,
 * mFiles holding the File objects and the adapter holding their labels, so a tapped row position
 * indexes straight into mFiles. Tapping a folder reloads the list in place; tapping a file
 * finishes with its name and absolute path.
 */
package com.brinofen.sinldo.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.ui.CASActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks a file to send, starting at the external storage root. Folders open in place ("..", the
 * first row below the root, goes up); a file returns RESULT_OK with "file_name" (its name) and
 * "file_uri" (its path).
 */
public class FileBrowserActivity extends CASActivity implements AdapterView.OnItemClickListener {

	private final File mRoot = Environment.getExternalStorageDirectory();
	private File mDir;
	/**
	 * Must stay index-aligned with the adapter rows; showDir clears and refills both together.
	 */
	private final ArrayList<File> mFiles = new ArrayList<File>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.file_browser_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.list_lv);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		showDir(mRoot);
	}

	private void showDir(File dir) {
		mDir = dir;
		mFiles.clear();
		mAdapter.clear();
		// The ".." row is added only below the root, so browsing never climbs above external
		// storage; in a folder directly under the root, row 0 is the root itself.
		if (!dir.equals(mRoot)) {
			mFiles.add(dir.getParentFile());
			mAdapter.add("..");
		}
		File[] files = dir.listFiles();
		// listFiles returns null when the folder cannot be read, which leaves the list empty or
		// holding only "..".
		if (files != null) {
			// File's natural ordering compares paths, so folders and files are mixed
			// alphabetically rather than folders first.
			Arrays.sort(files);
			for (File f : files) {
				mFiles.add(f);
				mAdapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File f = mFiles.get(position);
		if (f.isDirectory()) {
			showDir(f);
			return;
		}
		Intent data = new Intent();
		data.putExtra("file_name", f.getName());
		data.putExtra("file_uri", f.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.file_browser_activity;
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
