/*
 * Runs the dial tab: a keypad above one list that shows the call log while the typed digits are
 * empty and contact search results otherwise. Typed digits reach onSearch, which sets mSearching
 * and either starts a contact query through ContactService or puts the call-log adapter back.
 * Loaded data comes back through onUpdateUI, split by request key, and which adapter the list
 * holds follows mSearching. The context menu and its actions read the call-log adapter, so they
 * are built only when not searching. Broadcasts and onResume reload the call log or rerun the
 * current search from the keypad text.
 */
package com.brinofen.sinldo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.core.ContactsCache;
import com.brinofen.sinldo.core.contact.ContactsException;
import com.brinofen.sinldo.dialog.CCPAlertBuilder;
import com.brinofen.sinldo.dialog.CCPAlertDialog;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.contact.NameHighLight;
import com.brinofen.sinldo.model.contact.Phone;
import com.brinofen.sinldo.model.enterprise.Employee;
import com.brinofen.sinldo.model.list.CallsListItem;
import com.brinofen.sinldo.model.list.SimpleContact;
import com.brinofen.sinldo.sqlite.DeptEmploSQlManager;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.ui.base.CCPPullToRefreshListView;
import com.brinofen.sinldo.ui.base.InputPadView;
import com.brinofen.sinldo.ui.plugin.CCPSubMenuHelper;
import com.brinofen.sinldo.ui.plugin.menu.ActionMenu;
import com.brinofen.sinldo.ui.tools.ListViewTools;
import com.brinofen.sinldo.utils.DateUtil;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.LogUtil;
import com.brinofen.sinldo.utils.ToastUtil;
import com.brinofen.sinldo.utils.plugin.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the dial tab that acts as its own click, item-click, keypad-search and action-menu
 * listener, so all of them share mSearching and the two adapters.
 */
public class DialTabUI extends TabFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnDialTabClickListener, InputPadView.OnDialPadViewSearchListener,
		ActionMenu.OnActionMenuItemSelectedListener {

	private InputPadView mDialpadView;

	private ListView mListView;
	/**
	 * Adapter for call-log rows; it is set again on the list each time a search ends, and it keeps
	 * getting new data while a search is showing.
	 */
	CallLogApapter mAdapter;

	/**
	 * Contacts cached for dial search, filled lazily by getContactCache.
	 */
	private ArrayList<SimpleContact> mContacts;

	/**
	 * Last non-empty result list of a dial search; it is kept when a later search comes back
	 * empty.
	 */
	private ArrayList<SimpleContact> mSeacherContacts;

	ContactSeacherApapter mSeacherApapter;

	private TextView mNewContact;

	private TextView mMessage;

	/**
	 * Call-log empty view; showListView makes it visible and doSearchEmptyView hides it.
	 */
	private View mCallEmptyView;

	View mSearchEmptyView;

	/**
	 * Root of the empty-search layout; it stays null until doSearchEmptyView first inflates the
	 * stub.
	 */
	private LinearLayout mSearchEmptyLayout;

	/**
	 * True while the keypad holds a non-empty keyword; it decides whether list rows are
	 * CallsListItem or SimpleContact and whether the context menu is built.
	 */
	private boolean mSearching = false;

	private CCPSubMenuHelper mSubMenuHelper;

	@Override
	protected int getLayoutId() {
		return R.layout.tab_dail;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The window resizes for the soft keyboard and starts with it hidden.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Bound only once, so a later onActivityCreated on the same instance reuses the keypad and
		// keeps its listener.
		if (mDialpadView == null) {
			mDialpadView = (InputPadView) findViewById(R.id.dialpad_view);
			mDialpadView.setOnDialPadViewSearchListener(this);
		}

		mDialpadView.setVisibility(View.VISIBLE);
		findViewById(R.id.showKeybord).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialpadView.switchDialPadVisibility();
			}
		});

		registerReceiver(new String[] { "com.brinofen.sinldo.intent.CASIntent.ACCOUT_INIT_CONTACTS",
				"com.brinofen.sinldo.intent.CASIntent.ACTION_COMMON_DIAL_CALL",
				"com.brinofen.sinldo.intent.CASIntent.ACTION_CALL_LOG_INIT" });

		// List setup runs only the first time; when the list already exists, only the contact
		// cache is refreshed.
		if (null == mListView) {
			mSubMenuHelper = new CCPSubMenuHelper(getActivity());
			CCPPullToRefreshListView pullRefreshListView = (CCPPullToRefreshListView) findViewById(R.id.pull_refresh_list);
			pullRefreshListView.setListView(getActivity(), R.layout.dial_listview);
			mListView = pullRefreshListView.getRefreshableView();
			mCallEmptyView = findViewById(R.id.tv_call_log_empty);
			mListView.setOnItemClickListener(this);
			// While the keypad is showing, the first touch on the list only hides it and is
			// consumed, so it does not also scroll or select a row; the hide is posted so it runs
			// after this touch event.
			mListView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean consumed = false;
					if (mDialpadView.getVisibility() == View.VISIBLE) {
						LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "hide dial keybord");
						mDialpadView.post(new Runnable() {

							@Override
							public void run() {
								mDialpadView.doSwitchDialPad(View.GONE);
							}
						});
						consumed = true;
					}
					return consumed;
				}
			});
			mListView.setOnItemLongClickListener(mViewItemLongClickListener);
			mAdapter = new CallLogApapter(getActivity());
			mListView.setAdapter(mAdapter);

		} else {
			getContactCache();
		}

	}

	/**
	 * Header rows get no menu. The listener always returns true, so a long press never also fires
	 * a normal item click.
	 */
	private final AdapterView.OnItemLongClickListener mViewItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (position < mListView.getHeaderViewsCount()) {
				LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "on long click header view");
			} else {
				mSubMenuHelper.registerForContextMenu(view, position, id, DialTabUI.this, DialTabUI.this);
			}
			return true;
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Search rows are SimpleContact while this menu reads CallsListItem from mAdapter, so no
		// menu is built during a search.
		if (!mSearching) {
			AdapterView.AdapterContextMenuInfo menuInfoIn;
			try {
				menuInfoIn = (AdapterView.AdapterContextMenuInfo) menuInfo;
			} catch (ClassCastException e) {
				Log.e("bad menuInfoIn--->", e.getMessage());
				return;
			}
			CallsListItem callsListItem = mAdapter.getItem(menuInfoIn.position);
			if (callsListItem != null) {
				menu.setHeaderTitle((TextUtils.isEmpty(callsListItem.getName())) ? callsListItem.getPhoneNum()
						: callsListItem.getName());
				// The row position is used as the group id of each item, and OnActionMenuSelected
				// reads the position back from the menu info.
				menu.add(menuInfoIn.position, R.id.item_del_record, 0, R.string.menu_item_del_record);
				// A row with a name and a raw contact id above 0 offers view contact; every other
				// row offers add contact.
				if (TextUtils.isEmpty(callsListItem.getName()) || callsListItem.getRawContactId() <= 0) {
					menu.add(menuInfoIn.position, R.id.item_add_contact, 0, R.string.menu_item_add_contact);
				} else {
					menu.add(menuInfoIn.position, R.id.item_view_contact, 0, R.string.menu_item_view_contact);
				}
				menu.add(menuInfoIn.position, R.id.item_call, 0, R.string.menu_item_call);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// 获取back键
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mDialpadView.isDigitsEdit()) {
				mDialpadView.clearDigitsEdit();
				handled = true;
			}
		}

		return handled || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		mDialpadView.onResume();
		// Text left in the keypad keeps mode 0; an empty keypad is cleared fully, and onPause
		// always sets mode 1.
		if (!TextUtils.isEmpty(mDialpadView.getEditText().getText().toString().trim())) {
			mDialpadView.setMode(0);
		} else {
			mDialpadView.clearDigitsEdit();
		}
		// With digits present the search is rerun, otherwise the call log is reloaded. A rerun
		// with the same keyword as the last search is skipped by onSearch's duplicate check.
		if (!TextUtils.isEmpty(getDigitsEditText())) {
			onSearch(getDigitsEditText());
		} else {
			ContactService.getInstance().reloadCallLog(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mDialpadView.onPause();
		mDialpadView.setMode(1);
	}


	@Override
	protected void releaseUIUpdated(Document doc) {
	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {
		// Both call-log request keys share this branch; the data list is cast to CallsListItem
		// without checking.
		if (Global.RequestKey.KEY_LOAD_CALL_LOG.equals(document.getRequestKey()) || Global.RequestKey.KEY_QUERY_CALL_LOG_ALL.equals(document.getRequestKey())) {
			List<CallsListItem> calls = (List<CallsListItem>) document.getDataList();
			if (mAdapter == null) {
				mAdapter = new CallLogApapter(getActivity());
			}
			// While searching the list keeps the search results; leaving the search puts this
			// adapter back.
			if (!mSearching) {
				if (!(mListView.getAdapter() instanceof CallLogApapter)) {
					mListView.setAdapter(mAdapter);
				}
				showListView();
			}
			// The call-log adapter is always updated, even while searching, so the log is current
			// when the search ends.
			mAdapter.setData(calls);
		} else if (Global.RequestKey.KEY_QUERY_CONTACTS_BY_DIAL.equals(document.getRequestKey())) {
			try {
				// Search results that come back after the keyword was cleared are dropped.
				if (mSearching) {
					ArrayList<SimpleContact> newResult = (ArrayList<SimpleContact>) document.getDataList();
					if (newResult != null && !newResult.isEmpty()) {
						mSeacherContacts = newResult;
						long currentTimeMillis = System.currentTimeMillis();
						showListView();
						LogUtil.d(LogUtil.getLogUtilsTag(DialTabUI.class), "showListView time :" + (System.currentTimeMillis() - currentTimeMillis));
						if (null == mSeacherApapter) {
							mSeacherApapter = new ContactSeacherApapter(getActivity());
						}
						// The adapter is swapped and the listener told only on the first result of
						// a search; later results only replace the data.
						if (!(mListView.getAdapter() instanceof ContactSeacherApapter)) {
							mListView.setAdapter(mSeacherApapter);
							if (mSearchListenr != null) {
								mSearchListenr.OnSearchStartRequest();
							}
						}
						mSeacherApapter.setData(mSeacherContacts);
					} else {
						doSearchEmptyView();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inflating a ViewStub removes it from the layout, so only the first call finds the stub;
	 * later calls look up the views that were already inflated.
	 */
	private void doSearchEmptyView() {
		ViewStub stub = (ViewStub) findViewById(R.id.stub_search_contact_empty);
		if (stub != null) {
			View stubView = stub.inflate();
			mSearchEmptyLayout = (LinearLayout) stubView.findViewById(R.id.list_item_dial_search_nullview);
			mNewContact = (TextView) stubView.findViewById(R.id.search_nullview_new_contact);
			mMessage = (TextView) stubView.findViewById(R.id.search_nullview_send_sms);
		} else {
			mSearchEmptyLayout = (LinearLayout) findViewById(R.id.list_item_dial_search_nullview);
			mNewContact = (TextView) findViewById(R.id.search_nullview_new_contact);
			mMessage = (TextView) findViewById(R.id.search_nullview_send_sms);
		}

		if (mSearchListenr != null) {
			mSearchListenr.OnSearchStartRequest();
		}
		// Listeners are set on every call; onClick acts on them only when the keypad holds text.
		mNewContact.setOnClickListener(this);
		mMessage.setOnClickListener(this);
		mSearchEmptyLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mCallEmptyView.setVisibility(View.GONE);
	}

	/**
	 * Hides the empty-search layout and shows both the list and the call-log empty view.
	 */
	public void showListView() {
		if (mSearchEmptyLayout != null) {
			mSearchEmptyLayout.setVisibility(View.GONE);
		}
		mListView.setVisibility(View.VISIBLE);
		mCallEmptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTabClick(int position) {
		// A tab click toggles the keypad between GONE and VISIBLE; any other visibility state is
		// turned into GONE.
		if (null != mDialpadView) {
			mDialpadView.setVisibility(mDialpadView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// A null parent, a negative position or a null item at that position is ignored.
			if (parent == null || position < 0) {
				return;
			}
			if (parent.getItemAtPosition(position) == null) {
				return;
			}
			CallsListItem callsListItem = null;
			long rawContactId = -1;
			// The item type depends on mSearching: call-log rows give their raw contact id, and
			// search rows give the contact id.
			if (!mSearching) {
				callsListItem = (CallsListItem) parent.getItemAtPosition(position);
				rawContactId = callsListItem.getRawContactId();

			} else {
				SimpleContact simpleContact = (SimpleContact) parent.getItemAtPosition(position);
				rawContactId = simpleContact.getId();
			}
			// Only -1 counts as no contact. A call-log row without one falls back to an employee
			// lookup by phone number and opens that employee if one is found.
			if (rawContactId != -1) {
				CCPAppManager.doViewContactAction(getActivity(), rawContactId);
			} else if (null != callsListItem) {
				Employee employee = DeptEmploSQlManager.getInstance().queryEmployeeName(callsListItem.getPhoneNum());
				if (null != employee) {
					CCPAppManager.doViewEnterpriseContactDetail(getActivity(), employee.getId());
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);
		// A contact or call-log init broadcast reloads the call log and reruns any current search.
		if ("com.brinofen.sinldo.intent.CASIntent.ACCOUT_INIT_CONTACTS".equals(intent.getAction())
				|| "com.brinofen.sinldo.intent.CASIntent.ACTION_CALL_LOG_INIT".equals(intent.getAction())) {
			ContactService.getInstance().reloadCallLog(this);
			if (!TextUtils.isEmpty(getDigitsEditText())) {
				// Clearing mLastKeyword makes onSearch run even though the keyword is unchanged,
				// so the search uses the reloaded data.
				mLastKeyword = null;
				onSearch(getDigitsEditText());
			}
		} else if ("com.brinofen.sinldo.intent.CASIntent.ACTION_COMMON_DIAL_CALL".equals(intent.getAction())) {
			// After a common dial call the typed digits are cleared.
			if (mDialpadView != null) {
				mDialpadView.getEditText().getEditableText().clear();
			}
		}
	}

	@Override
	public void OnActionMenuSelected(MenuItem item, int position) {
		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e1) {
			Log.e("bad menuInfoIn--->", e1.getMessage());
			return;
		}
		// Actions always read from the call-log adapter, so they depend on onCreateContextMenu
		// building the menu only outside a search.
		final CallsListItem callsListItem = mAdapter.getItem(menuInfo.position);
		if (null != callsListItem) {
			switch (item.getItemId()) {
			case R.id.item_del_record:
				String name = (TextUtils.isEmpty(callsListItem.getName())) ? callsListItem.getPhoneNum() : callsListItem.getName();
				CCPAlertBuilder alertBuilder = new CCPAlertBuilder(getActivity());
				alertBuilder.setMessage(getString(R.string.dial_dialog_deleSingleCall_boday, name)).setPositiveButton(R.string.dialog_ok_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Deletes by SIP account, so every call row stored for that
									// account goes, not only the one shown. The row is removed
									// from the list only if at least one database row was deleted.
									int rows = SQLiteManager.getInstance().deleteUserVoipCalls(callsListItem.getSipaccount());
									if (rows > 0) {
										mAdapter.remove(callsListItem);
									}
								} catch (ContactsException e) {
									e.printStackTrace();
								}
							}
						}).setNegativeButton(R.string.dialog_cancel_button, null);
				CCPAlertDialog dialog = alertBuilder.create();
				dialog.show();
				break;
			case R.id.item_add_contact:
				// Offers to add the row's phone number as a new contact.
				CCPAppManager.doInsertContactAction(getActivity(), callsListItem.getPhoneNum());
				break;
			case R.id.item_view_contact:
				CCPAppManager.doViewContactAction(getActivity(), callsListItem.getRawContactId());
				break;
			case R.id.item_call:
				// Calls the row's phone number through the network phone manager.
				CCPAppManager.getNetPhoneManager(getActivity()).doNetPhone(callsListItem.getPhoneNum(), true);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both empty-search actions need typed digits; with none the click does nothing.
		Editable text = mDialpadView.getEditText().getText();
		if (text == null || text.length() == 0) {
			return;
		}
		switch (v.getId()) {
		case R.id.search_nullview_new_contact:
			CCPAppManager.doInsertContactAction(getActivity(), text.toString());
			break;
		case R.id.search_nullview_send_sms:
			CCPAppManager.startSystemMessage(getActivity(), text.toString());
			break;
		default:
			break;
		}
		// The digits are cleared after either action, and also after a click on any other view
		// that reaches this listener.
		text.clear();
	}

	public CharSequence getDigitsEditText() {
		// Returns "" before the keypad is bound, otherwise the keypad text with spaces trimmed.
		return mDialpadView == null ? "" : mDialpadView.getEditText().getText().toString().trim();
	}

	public ArrayList<SimpleContact> getContactCache() {
		// Refetches from ContactsCache while the local list is null or empty, so an empty cache is
		// asked again on each call.
		if (mContacts == null || mContacts.isEmpty()) {
			mContacts = ContactsCache.getInstance().getContacts();
		}
		return mContacts;
	}

	/**
	 * Keyword of the last onSearch that ran; used to skip repeated searches.
	 */
	private String mLastKeyword = null;

	@Override
	public void onSearch(CharSequence keyword) {
		// The keyword is trimmed first, so "12" followed by "12 " gives the same keyword "12" and
		// the second call returns early. An empty keyword is never skipped, because isEmpty stops
		// the comparison.
		keyword = keyword.toString().trim();
		if (!TextUtils.isEmpty(mLastKeyword) && mLastKeyword.equals(keyword.toString())) {
			return;
		}
		mLastKeyword = keyword.toString();
		LogUtil.d(LogUtil.getLogUtilsTag(DialTabUI.class), "onSearch keyword " + keyword);
		if (keyword.length() > 0) {
			mSearching = true;
			// Results are not shown here; onUpdateUI's KEY_QUERY_CONTACTS_BY_DIAL branch shows
			// them. Long press is turned off because the search rows have no context menu.
			if (getContactCache() != null) {
				ContactService.getInstance().queryContactsByDial(this, keyword.toString(), getContactCache());
				mListView.setOnItemLongClickListener(null);
			}
		} else {
			// An empty keyword ends the search: the listener is told, the list is shown, and the
			// call-log adapter and long-press menu are restored.
			mSearching = false;
			if (mSearchListenr != null) {
				mSearchListenr.OnSearchStopRequest();
			}
			showListView();
			mListView.setAdapter(mAdapter);
			mListView.setOnItemLongClickListener(mViewItemLongClickListener);
		}
	}

	private OnSearchListenr mSearchListenr;

	/**
	 * Told when search results or the empty-search layout first replace the call log, and when the
	 * keyword becomes empty again.
	 */
	public static interface OnSearchListenr {

		public void OnSearchStartRequest();

		public void OnSearchStopRequest();
	}

	public void setOnSearchListenr(OnSearchListenr listener) {
		this.mSearchListenr = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtil.d(getLogUtilsTag(DialTabUI.class), "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(getLogUtilsTag(DialTabUI.class), "onCreate");
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.d(getLogUtilsTag(DialTabUI.class), "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.d(getLogUtilsTag(DialTabUI.class), "onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.d(getLogUtilsTag(DialTabUI.class), "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(getLogUtilsTag(DialTabUI.class), "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.d(getLogUtilsTag(DialTabUI.class), "onDetach");
	}

	@Override
	protected void onReleaseTabUI() {
	}

	@Override
	protected void onTabFragmentClick() {
		LogUtil.v(LogUtil.getLogUtilsTag(getClass()), "request to top");
		// Scrolls the list to the top when the tab is clicked, once the list exists.
		if (mListView != null) {
			ListViewTools.requestListViewToTop(mListView);
		}
	}

	/**
	 * Binds CallsListItem rows. For each row it fills the name from Global.getDisplayName when the
	 * row has none, and colours and iconises the row by call type.
	 */
	public static class CallLogApapter extends ArrayAdapter<CallsListItem> {

		// time of the last call started from the arrow button
		long mLastCallTime = 0;

		private final LayoutInflater mInflater;

		/**
		 * Colour lists in a fixed order: index 0 is normal_text_color and index 1 is
		 * ccp_list_textcolor_callmiss; getCallDisplayColor relies on this order.
		 */
		private ColorStateList[] colorStateLists;

		public CallLogApapter(final Context context) {
			super(context, 0);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			colorStateLists = new ColorStateList[] { ResourceHelper.getColorStateList(context, R.color.normal_text_color),
					ResourceHelper.getColorStateList(context, R.color.ccp_list_textcolor_callmiss) };
		}

		public void setData(List<CallsListItem> data) {
			// Notify is off during clear, so clearing alone does not redraw. It is turned back on
			// so that each add refreshes the list.
			setNotifyOnChange(false);
			clear();
			setNotifyOnChange(true);
			if (data != null) {
				for (CallsListItem appEntry : data) {
					add(appEntry);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder mViewHolder;

			// A recycled view is reused only if it carries a holder tag; any other view is
			// inflated again.
			if (convertView != null && (convertView.getTag() != null)) {
				view = convertView;
				mViewHolder = (ViewHolder) view.getTag();
			} else {
				view = mInflater.inflate(R.layout.list_item_call_log, parent, false);
				mViewHolder = new ViewHolder();
				mViewHolder.mCallName = (TextView) view.findViewById(R.id.tv_name);
				mViewHolder.mCallCount = (TextView) view.findViewById(R.id.tv_all_count);
				mViewHolder.mCallDate = (TextView) view.findViewById(R.id.tv_date);
				mViewHolder.mCallPhone = (TextView) view.findViewById(R.id.tv_phone);
				mViewHolder.mCallType = (ImageView) view.findViewById(R.id.iv_type);
				mViewHolder.mCallArrow = (ImageView) view.findViewById(R.id.ivArrow);
				view.setTag(mViewHolder);
			}
			final CallsListItem voipCall = getItem(position);
			// A display name found for the number is written into the item itself, so later binds
			// of the same item skip the lookup.
			if (TextUtils.isEmpty(voipCall.getName())) {
				String displayName = Global.getDisplayName(voipCall.getPhoneNum());
				if (!TextUtils.isEmpty(displayName)) {
					voipCall.setName(displayName);
				}
			}
			mViewHolder.mCallName.setText(TextUtils.isEmpty(voipCall.getName()) ? voipCall.getPhoneNum() : voipCall.getName());
			mViewHolder.mCallCount.setText(getContext().getString(R.string.voip_call_nums, voipCall.getNum()));
			// The call date must be a decimal string of milliseconds; anything else makes
			// parseLong throw while the row is bound.
			mViewHolder.mCallDate.setText(DateUtil.getDateString(Long.parseLong(voipCall.getCallDate()), 0).trim());
			boolean hasPhoneName = !TextUtils.isEmpty(voipCall.getName());
			// The second line shows the number only when a name takes the first line; otherwise
			// the number is already in the first line.
			mViewHolder.mCallPhone.setText(hasPhoneName ? voipCall.getPhoneNum() : "");
			final int callType = voipCall.getCallType();
			mViewHolder.mCallType.setImageBitmap(getCallTypeImage(callType));
			// The listener is set again on every bind, because a recycled view would otherwise
			// keep the previous row's number.
			mViewHolder.mCallArrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Calls only if more than 2000 ms have passed since the last call. Example: a
					// tap at 10000 calls and stores 10000, and a tap at 11500 is 1500 ms later, so
					// it shows the toast instead.
					if ((System.currentTimeMillis() - mLastCallTime) > 2000) {
						mLastCallTime = System.currentTimeMillis();

						CCPAppManager.getNetPhoneManager(getContext()).doNetPhone(voipCall.getPhoneNum(), true);
					} else {
						ToastUtil.showMessage(v.getContext().getString(R.string.talk_room_network_failed));
					}
				}
			});

			ColorStateList callDisplayColor = getCallDisplayColor(callType);
			mViewHolder.mCallName.setTextColor(callDisplayColor);
			mViewHolder.mCallCount.setTextColor(callDisplayColor);
			mViewHolder.mCallPhone.setTextColor(callDisplayColor);

			return view;
		}
		
		private Bitmap getCallTypeImage(int callType) {
			Bitmap bitmap;
			// Type 1 uses icon_c_dial_come, 2 uses icon_c_dial_call and 3 uses icon_c_dial_miss;
			// every other value also uses icon_c_dial_call.
			if (callType == 1) {
				bitmap = Global.getCacheBitmap("icon_c_dial_come");
			} else if (callType == 2) {
				bitmap = Global.getCacheBitmap("icon_c_dial_call");
			} else if (callType == 3) {
				bitmap = Global.getCacheBitmap("icon_c_dial_miss");
			} else {
				bitmap = Global.getCacheBitmap("icon_c_dial_call");
			}
			return bitmap;
		}
		
		private ColorStateList getCallDisplayColor(int callType) {
			ColorStateList callDisplayColor;
			// Only call type 3 uses the second colour list; every other type uses the first.
			if (callType == 3) {
				callDisplayColor = colorStateLists[1];
			} else {
				callDisplayColor = colorStateLists[0];
			}
			return callDisplayColor;
		}

		class ViewHolder {
			TextView mCallName;
			TextView mCallCount;
			TextView mCallDate;
			TextView mCallPhone;
			ImageView mCallType;
			ImageView mCallArrow;
		}

	}

	/**
	 * Binds SimpleContact search results and highlights the matched part of the pinyin name, the
	 * name or the phone number with the highlight colour.
	 */
	public static class ContactSeacherApapter extends ArrayAdapter<SimpleContact> {

		private final LayoutInflater mInflater;

		/**
		 * One builder is reused for every row and cleared before each use.
		 */
		private SpannableStringBuilder builder = new SpannableStringBuilder();

		private final int mHighlight;

		public ContactSeacherApapter(Context context) {
			super(context, 0);
			mHighlight = context.getResources().getColor(R.color.highlight);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setData(List<SimpleContact> data) {
			clear();
			if (data != null) {
				for (SimpleContact appEntry : data) {
					add(appEntry);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder mViewHolder;

			if (convertView != null && (convertView.getTag() != null)) {
				view = convertView;
				mViewHolder = (ViewHolder) view.getTag();
			} else {
				view = mInflater.inflate(R.layout.list_item_dial_search, parent, false);
				mViewHolder = new ViewHolder();
				mViewHolder.mCallName = (TextView) view.findViewById(R.id.tvName);
				mViewHolder.mPyNameTv = (TextView) view.findViewById(R.id.tvPinyin);
				mViewHolder.mCallPhone = (TextView) view.findViewById(R.id.tvPhone);
				mViewHolder.mCallArrow = (ImageView) view.findViewById(R.id.ivArrow);
				view.setTag(mViewHolder);
			}
			final SimpleContact contact = getItem(position);
			if (contact != null) {
				final String name = contact.getName();
				builder.clear();
				// The pinyin line starts hidden on every bind so that a recycled row does not show
				// an old value.
				mViewHolder.mPyNameTv.setVisibility(View.GONE);
				List<NameHighLight> namehlList = contact.getNamehlList();
				// Pinyin matches win: each NameHighLight range is coloured over getQpNameStr and
				// the plain name goes on the name line.
				if (namehlList != null && namehlList.size() > 0) {// 比配拼音
					mViewHolder.mCallName.setText(name);
					builder.append(contact.getQpNameStr());
					for (NameHighLight hl : namehlList) {
						builder.setSpan(new ForegroundColorSpan(mHighlight), hl.begin, hl.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					mViewHolder.mPyNameTv.setText(builder);
					mViewHolder.mPyNameTv.setVisibility(View.VISIBLE);
				} else if (contact.getNameEnd() >= 0) {// 名字匹配成功
					builder.append(name);
					builder.setSpan(new ForegroundColorSpan(mHighlight), contact.getNameBegin(), contact.getNameEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mViewHolder.mCallName.setText(builder);
				} else {
					mViewHolder.mCallName.setText(name);
				}

				List<Phone> phoneList = contact.getPhoneList();
				if (phoneList != null && phoneList.size() > 0) {
					// getPhoneIndex chooses which of the contact's numbers to show; it must be a
					// valid index into the phone list.
					final String number = phoneList.get(contact.getPhoneIndex()).getPhoneNum();
					// A non-negative phone end marks a number match. Example: number 13812345678
					// with begin 0 and end 3 colours 138. The pinyin line turns INVISIBLE, which
					// keeps its space.
					if (contact.getPhoneEnd() >= 0) {// 号码匹配成功
						builder.clear();
						builder.append(number);
						builder.setSpan(new ForegroundColorSpan(mHighlight), contact.getPhoneBegin(), contact.getPhoneEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mViewHolder.mCallPhone.setText(builder);
						mViewHolder.mPyNameTv.setVisibility(View.INVISIBLE);
					} else {
						mViewHolder.mCallPhone.setText(number);
					}
					mViewHolder.mCallArrow.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CCPAppManager.getNetPhoneManager(getContext()).doNetPhone(number, true);
						}
					});
				} else {
					// With no phones the number is blanked and the arrow listener removed, so a
					// recycled row cannot call the previous contact's number.
					mViewHolder.mCallPhone.setText("");
					mViewHolder.mCallArrow.setOnClickListener(null);
				}

			}
			return view;
		}

		class ViewHolder {
			TextView mCallName;
			TextView mPyNameTv;
			TextView mCallPhone;
			ImageView mCallArrow;
		}

	}

}
