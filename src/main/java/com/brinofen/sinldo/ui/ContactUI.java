/*
 * Shows the contacts tab: a pull-to-refresh list of contacts that have a phone and a SIP account,
 * with two entrance headers above them, an A–Z jump bar, and a photo and online mark on each row.
 * A background task filters the application's contact set, builds the letter index and refreshes
 * the adapter on the UI thread. Pulling down gathers device and stored mobile numbers and asks
 * ContactService for their VoIP state. The reply reaches onUpdateUI, which stores the states,
 * queues photo downloads, saves the update time and broadcasts the init-contacts action;
 * handleReceiver catches that broadcast and reloads the list. The adapter, the click handler and
 * the letter bar share `result` and the index arrays, so these must stay aligned.
 */
package com.brinofen.sinldo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.sinldo.CASApplication;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.core.ContactsCache;
import com.brinofen.sinldo.core.CoreServiceListener;
import com.brinofen.sinldo.core.structure.ArrayLists;
import com.brinofen.sinldo.core.tools.NewContactPhotoLoader;
import com.brinofen.sinldo.model.ContactState;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.contact.Phone;
import com.brinofen.sinldo.model.list.SimpleContact;
import com.brinofen.sinldo.model.list.SimpleContactHighLight;
import com.brinofen.sinldo.model.nat.SysPacket;
import com.brinofen.sinldo.sqlite.UserSipInfoStorage;
import com.brinofen.sinldo.ui.base.AlphabetScrollBar;
import com.brinofen.sinldo.ui.base.CCPLoadingLayout;
import com.brinofen.sinldo.ui.base.CCPMaskLayout;
import com.brinofen.sinldo.ui.base.CCPPullToRefreshBase;
import com.brinofen.sinldo.ui.base.CCPPullToRefreshListView;
import com.brinofen.sinldo.ui.base.VerticalScrollBar;
import com.brinofen.sinldo.ui.contact.BizContactEntranceView;
import com.brinofen.sinldo.ui.contact.ChatroomContactEntranceView;
import com.brinofen.sinldo.ui.contact.ContactDetailActivity;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.ui.tools.ListViewTools;
import com.brinofen.sinldo.utils.CheckUtil;
import com.brinofen.sinldo.utils.DateUtil;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.LogUtil;
import com.brinofen.sinldo.utils.ProtocolUtil;
import com.brinofen.sinldo.utils.TextUtil;
import com.brinofen.sinldo.utils.ToastUtil;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ContactUI extends TabFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, CoreServiceListener {

	public View allenterpriseView;
	public View enterpriseView;
	public View groupView;

	Handler mHandler = new Handler();
	/**
	 * Backing list for the adapter and for onItemClick. onUpdateUI and InitAsyncTask replace it as
	 * a whole instead of editing it in place.
	 */
	private List<SimpleContact> result = new ArrayList<SimpleContact>(); // 全部的联系人
	/**
	 * Filtered list that setAlphaIndex reads. After a load it is the same list object as result,
	 * so row positions and index slots match.
	 */
	private List<SimpleContact> contacts;

	private LinearLayout mSearcherView;

	private ListView mSimpleContactListView;

	private BizContactEntranceView mBusContactEntranceView;
	private ChatroomContactEntranceView mChatroomContactEntranceView;

	private final int SCREEN_WIDTHPIXELS = 320;
	private int screen_widthPixels;
	/**
	 * Highlight entries paired one-to-one with result. onUpdateUI accepts a new pair only when
	 * both lists have the same size.
	 */
	private ArrayList<SimpleContactHighLight> resultSchlList;
	private AlphabetScrollBar mLetterScrollBar;
	private HashMap<String, Integer> mFirstLetters; // 检索索引：首字母（A-Z及#）对应的列表位置
	private String[] mLetterPos; // 联系人分类索引
	private String[] mNamePos; // 联系人名字首字
	private Animation mFadedinAnimation;
	private Animation mFadedOutAnimation;
	private ContactsAdapter mContactsAdapter;

	private CCPPullToRefreshListView mPullRefreshListView;
	private boolean isScolling = false;
	private InitAsyncTask mInitAsyncTask;

	/**
	 * Created in the ContactsAdapter constructor, so it exists only after bindContactView has run
	 * once.
	 */
	private NewContactPhotoLoader mPhotoLoader;

	@Override
	protected int getLayoutId() {
		return R.layout.tab_contact;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 首次进入先预先加载 联系人列表
		if (ContactsCache.getInstance().getContacts() == null) {
			ContactsCache.getInstance().load();
		}
		// When the view is rebuilt, the old adapter and headers are detached first so the headers
		// added below are not stacked twice.
		if (mSimpleContactListView != null) {
			mSimpleContactListView.setAdapter(null);

			if (mBusContactEntranceView != null)
				mSimpleContactListView.removeHeaderView(mBusContactEntranceView);

			if (mChatroomContactEntranceView != null)
				mSimpleContactListView
						.removeHeaderView(mChatroomContactEntranceView);
		}
		mSimpleContactListView = doJoinPullDownListView(R.layout.local_contact);

		// Headers are added in this order, so the chatroom entrance sits above the business one.
		// onItemClick and the letter jump use getHeaderViewsCount to convert between list
		// positions and result indices.
		mChatroomContactEntranceView = new ChatroomContactEntranceView(
				getActivity());
		mSimpleContactListView.addHeaderView(mChatroomContactEntranceView);

		mBusContactEntranceView = new BizContactEntranceView(getActivity());
		mSimpleContactListView.addHeaderView(mBusContactEntranceView);

		mSimpleContactListView.setOnItemClickListener(this);
		// If a loading layout is found under this id, its pull, release and refreshing labels are
		// replaced with contact-specific strings.
		CCPLoadingLayout load = (CCPLoadingLayout) findViewById(100);
		if (load != null) {
			load.setPullLabel(getString(R.string.contact_pull_to_refresh_pull_label));
			load.setReleaseLabel(getString(R.string.contact_pull_to_refresh_release_label));
			load.setRefreshingLabel(getString(R.string.contact_pull_to_refresh_refreshing_label));
		}
		registerForContextMenu(mSimpleContactListView);
		// handleReceiver handles these three actions. The first is also the broadcast that
		// stopContactUpdateOver sends when a refresh ends.
		registerReceiver(new String[] {
				"com.brinofen.sinldo.intent.CASIntent.ACCOUT_INIT_CONTACTS",
				"com.brinofen.sinldo.intent.CASIntent.ACTION_NULL_CONTACTS_NUMBER",
				"com.brinofen.sinldo.intent.CASIntent.ACTION_ACCOUNT_LOGOUT" });

		// The letter bar listener is set before the adapter is bound and the background load
		// starts.
		initLetterUIResourceRefs();
		bindContactView();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is always a header, and positions below the header count are headers too, so
		// clicks on them do nothing.
		if (position > 0) {

			final int headerViewsCount = mSimpleContactListView
					.getHeaderViewsCount();
			if (position >= headerViewsCount) {
				// With two header views, list position 5 maps to result index 3.
				int itemPosition = position - headerViewsCount;
				SimpleContact sc = result.get(itemPosition);

				if (sc == null) {
					LogUtil.e(LogUtil.getLogUtilsTag(getClass()),
							"null user at position = " + itemPosition);
					return;
				}
				long contactId = sc.getId();
				final Intent intent = new Intent(getActivity(),
						ContactDetailActivity.class);
				// The detail screen receives the contact's id under the key rawContactId.
				intent.putExtra("rawContactId", contactId);
				startActivity(intent);
			}

		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {
		// Handles two replies. A contact query replaces the list and its highlights. A VoIP state
		// reply stores the states and ends the refresh.
		if (Global.RequestKey.KEY_QUERY_CONTACTS.equals(document.getRequestKey())) {
			try {
				ArrayList<SimpleContact> newResult = (ArrayList) document.getDataList();
				ArrayList<SimpleContactHighLight> newResultSchlList = (ArrayList) document
						.getObject();

				// Missing or mismatched lists leave the current data and the adapter untouched, so
				// result and resultSchlList never drift apart by index.
				if (newResult == null || newResultSchlList == null) {
					return;
				} else if (newResult.size() != newResultSchlList
						.size()) {
					return;
				} else {
					result = newResult;
					resultSchlList = newResultSchlList;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			mContactsAdapter.notifyDataSetChanged();

		} else if (Global.RequestKey.KEY_USERVOIP_NET.equals(document.getRequestKey())) {
			if (document instanceof ContactState) {
				ContactState doc = (ContactState) document;

				ArrayList<ContactState.Entry> entryList = doc.getEntryList();

				if (entryList != null) {
					// The entries this call returns are the ones whose photos are then queued for
					// download.
					ArrayList<ContactState.Entry> photoUpdate = UserSipInfoStorage
							.getInstance().addContactState(
									doc.getEntryList());

					if (photoUpdate != null && !photoUpdate.isEmpty()) {
						CCPAppManager.startHSCoreServiceDownloadPhoto(
								getActivity(), photoUpdate);
					}
				}
			}
			// Runs whether or not the document carried entries, so the pull-down spinner is always
			// released once a state reply arrives.
			stopContactUpdateOver();
		}
	}

	/**
	 * The broadcast is caught by this fragment's own receiver, which clears the photo cache and
	 * rebuilds the list with the new states.
	 */
	private void stopContactUpdateOver() {
		getActivity().sendBroadcast(
				new Intent("com.brinofen.sinldo.intent.CASIntent.ACCOUT_INIT_CONTACTS"));
		try {
			final long currentTimeMillis = System.currentTimeMillis();
			// The saved time is read back in onResume to label the list. The label update is
			// posted so it runs through the list view's message queue.
			CCPPreferences.savePreference(
					CCPPreferenceSettings.SETTINGS_CONTACT_UPDATE,
					currentTimeMillis, true);
			mPullRefreshListView.post(new Runnable() {

				@Override
				public void run() {
					mPullRefreshListView.setUpdatetime(DateUtil.getDateString(
							currentTimeMillis, 3));
				}
			});

		} catch (InvalidClassException e) {
			e.printStackTrace();
		}
		stopPullDownListView(false);
	}

	private void initLetterUIResourceRefs() {
		// The null check sets the touch listener only once, even when onActivityCreated runs
		// again.
		if (mLetterScrollBar == null) {
			mLetterScrollBar = (AlphabetScrollBar) findViewById(R.id.address_scrollbar);
			mLetterScrollBar
					.setOnLettersTouchListener(new VerticalScrollBar.OnLettersTouchListener() {

						@Override
						public void onLetter(String letter) {
							// 该字母首次出现的位置
							if (mFirstLetters != null && mFirstLetters.get(letter) != null) {
								int position = mFirstLetters.get(letter);
								mSimpleContactListView.setSelection(position + mSimpleContactListView.getHeaderViewsCount());
							} else if (letter.equals("↑")) {
								mSimpleContactListView.setSelection(0);
							}
						}
					});
		}
	}

	/**
	 * Places the given layout inside the pull-to-refresh container and routes a pull gesture to
	 * doRefreshPullDownListView. It returns the inner ListView that rows and headers attach to.
	 */
	protected final ListView doJoinPullDownListView(int layoutId) {
		mPullRefreshListView = (CCPPullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setListView(getActivity(), layoutId, true);
		mPullRefreshListView
				.setOnRefreshListener(new CCPPullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						doRefreshPullDownListView();
					}
				});
		return mPullRefreshListView.getRefreshableView();
	}

	/**
	 * Each branch that sends no request stops the spinner right away. When a request is sent, it
	 * ends later through onUpdateUI or onError.
	 */
	protected void doRefreshPullDownListView() {
		if (!ProtocolUtil.isConnected()) {
			ToastUtil.showMessage(R.string.current_network_unreachable);
			stopPullDownListView(false);
		} else {
			if (!Global.IsActive) {
				stopPullDownListView(false);
				return;
			}
			// Device numbers are merged into the stored ones, and contains skips duplicates.
			// Stored [a, b] with device [b, c] gives [a, b, c].
			String[] deviceMobiles = CheckUtil.getMobiles(0, null);

			ArrayList<String> mobilesDB = UserSipInfoStorage.getInstance()
					.getMobiles();

			if (mobilesDB == null) {
				mobilesDB = new ArrayList<String>();
			}

			if (deviceMobiles != null) {
				for (String mobile : deviceMobiles) {
					if (!mobilesDB.contains(mobile)) {
						mobilesDB.add(mobile);
					}
				}
			}

			String[] array = mobilesDB.toArray(new String[0]);

			if (array != null && array.length > 0) {
				ContactService.getInstance().doRequestUserVoIPinfo(ContactUI.this,
						array);
			} else {
				stopPullDownListView(false);
			}
		}
	}

	/**
	 * Posted to the handler, so it may be called from any thread and runs after the work already
	 * queued.
	 */
	protected final void stopPullDownListView(final boolean showNetError) {
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				if (mPullRefreshListView != null) {
					mPullRefreshListView.onRefreshComplete();
					if (mPullRefreshListView.isControlRefreshLoading()) {
						if (showNetError) {
						}
					}
				}
			}
		});
	}

	private void bindContactView() {
		LogUtil.v("The initializer list data , then binding to ListView");

		// The adapter is kept across calls. Only the data it reads from is replaced.
		if (mContactsAdapter == null) {
			mContactsAdapter = new ContactsAdapter();
		}
		mSimpleContactListView.setAdapter(mContactsAdapter);

		// AsyncTask.cancel stops the older task's onPostExecute from running, so a slower earlier
		// load cannot overwrite newer data.
		if (mInitAsyncTask != null) {
			mInitAsyncTask.cancel(true);
		}

		mInitAsyncTask = new InitAsyncTask();
		mInitAsyncTask.execute();
	}

	/**
	 * Filtering runs in doInBackground. The fields it fills are published to the fragment only in
	 * onPostExecute, on the UI thread.
	 */
	private class InitAsyncTask extends AsyncTask<Void, Void, Void> {
		ArrayLists<SimpleContact> cs;

		ArrayList<SimpleContact> newContacts = new ArrayList<SimpleContact>();
		ArrayList<SimpleContact> newResult = new ArrayList<SimpleContact>();

		@Override
		protected void onPreExecute() {
		}

		protected Void doInBackground(Void... params) {
			if (newContacts != null) {
				newContacts.clear();
			} else {
				newContacts = new ArrayList<SimpleContact>();
			}
			if (newResult != null) {
				newResult.clear();
			}
			// newResult becomes an alias of newContacts. After onPostExecute, contacts and result
			// are therefore one list.
			newResult = newContacts;
			cs = CASApplication.getInstance().getContacts();
			if (cs != null) {
				// Called with the whole contact set, before filtering.
				UserSipInfoStorage.getInstance().queryAllContactState(cs);

				for (SimpleContact sc : cs) {
					// A contact is kept only if it has at least one phone and a non-empty SIP
					// account.
					if (sc.getPhoneList() != null
							&& sc.getPhoneList().size() != 0
							&& !TextUtils.isEmpty(sc.getSipaccount())) {
						newContacts.add(sc);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			// If no contact set was available, nothing changes and the loading tips stay visible.
			if (cs != null) {
				if (findViewById(R.id.loading_tips_area) != null)
					findViewById(R.id.loading_tips_area)
							.setVisibility(View.GONE);
				// contacts must be set before setAlphaIndex reads it. result is assigned after, so
				// the notify sees the list and its index together.
				contacts = newContacts;
				setAlphaIndex();
				result = newResult;

				mContactsAdapter.notifyDataSetChanged();

			}
		}
	}

	/**
	 * Builds index tables shifted by one slot, with slot 0 reserved for the "%" key. For contacts
	 * whose pinyin starts A, A, B, mLetterPos[1] is "A", mLetterPos[3] is "B" and mLetterPos[2]
	 * stays null. mFirstLetters then maps A to 0 and B to 2, the contacts' own indices (the jump
	 * adds the list's headers). Both arrays have contacts.size() + 1 slots.
	 */
	private void setAlphaIndex() {
		// 得到索引表
		mFirstLetters = new HashMap<String, Integer>();
		mLetterPos = new String[contacts.size() + 1];
		mNamePos = new String[contacts.size() + 1];
		mFirstLetters.put("%", 0);
		String currentStr;
		String previousStr;
		// Slot i + 1 gets a letter only where it differs from the previous contact's letter, so
		// each run of equal letters is marked once, at its start.
		for (int i = 0; i < contacts.size(); i++) {
			// 当前汉语拼音首字母
			currentStr = getAlpha(contacts.get(i).getQpNameStr());
			// 上一个汉语拼音首字母，如果不存在为“ ”
			previousStr = (i - 1) >= 0 ? getAlpha(contacts.get(i - 1)
					.getQpNameStr()) : " ";
			if (!previousStr.equals(currentStr)) {
				String letter = getAlpha(contacts.get(i).getQpNameStr());

				mFirstLetters.put(letter, i);
				mLetterPos[i + 1] = letter;
			}
			// mNamePos uses the same one-slot shift but stores the first character of the display
			// name, not of the pinyin string.
			String name = getNameAlpha(contacts.get(i).getName());
			mNamePos[i + 1] = name;
		}
		for (int i = 0; i < mLetterPos.length; i++) {
			System.out.println("mLetterPos:" + i + "@" + mLetterPos[i]);
		}
		for (int i = 0; i < mNamePos.length; i++) {
			System.out.println("mNamePos:" + i + "#" + mNamePos[i]);
		}
		for (String key : mFirstLetters.keySet()) {
			System.out.println("mFirstLetters:" + key + "*"
					+ mFirstLetters.get(key));
		}
	}

	/**
	 * Returns the upper-cased first character when it is a Latin letter, and "#" otherwise. "
	 * zhang" gives "Z", "3com" gives "#", and null or blank gives "#".
	 */
	private String getAlpha(String str) {
		String sortKey = "#";
		if (str == null || str.trim().length() == 0)
			return sortKey;

		sortKey = str.trim().substring(0, 1);

		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(sortKey).matches())
			sortKey = sortKey.toUpperCase();
		else
			sortKey = "#";
		return sortKey;

	}

	/**
	 * Like getAlpha but with no letter check, so any first character is returned as it is. " Li"
	 * gives "L", and null or blank gives "#".
	 */
	private String getNameAlpha(String str) {
		String sortKey = "#";
		if (str == null || str.trim().length() == 0)
			return sortKey;

		sortKey = str.trim().substring(0, 1);

		return sortKey;

	}

	protected void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);
		if (intent == null || intent.getAction() == null) {
			return;
		}
		String action = intent.getAction();

		LogUtil.v("receive action : " + action);

		// Both actions reload the list. The photo cache is cleared first so the rebuilt rows fetch
		// photos again.
		if ("com.brinofen.sinldo.intent.CASIntent.ACCOUT_INIT_CONTACTS".equals(action)
				|| "com.brinofen.sinldo.intent.CASIntent.ACTION_NULL_CONTACTS_NUMBER".equals(action)) {
			mPhotoLoader.clearCache();
			bindContactView();
		} else if ("com.brinofen.sinldo.intent.CASIntent.ACTION_ACCOUNT_LOGOUT".equals(action)) {
			if (mContactsAdapter != null) {
				mContactsAdapter.notifyDataSetChanged();
			}
		}
	}

	public void onResume() {
		if (Global.IsActive) {
			// Reads the time stored by stopContactUpdateOver, or the setting's default if no
			// refresh has been saved yet. A value of zero or less hides the label.
			long updateTime = CCPPreferences.getSharedPreferences().getLong(
					CCPPreferenceSettings.SETTINGS_CONTACT_UPDATE.getId(),
					(Long) CCPPreferenceSettings.SETTINGS_CONTACT_UPDATE
							.getDefaultValue());
			if (updateTime > 0) {
				mPullRefreshListView.setUpdatetime(DateUtil.getDateString(
						updateTime, 3));
			} else {
				mPullRefreshListView.hideUpdatetime();
			}
		}
		super.onResume();
	}

	@Override
	protected void releaseUIUpdated(Document doc) {

	}

	public void onDestroy() {
		super.onDestroy();
		// The list is emptied and dropped, and the letter bar releases its touch listener.
		if (result != null) {
			result.clear();
			result = null;
		}
		if (mLetterScrollBar != null) {
			mLetterScrollBar.releaseLetterTouchListener();
		}
		mLetterPos = null;

	}

	/**
	 * 以渐变动画显示或隐藏字母索引条
	 */
	public void setAlphabetScrollBarEnabled(boolean enabled) {
		if (mLetterScrollBar != null) {
			// Both animations are loaded on first use and set to 200 ms. They are then reused.
			if (mFadedinAnimation == null) {
				mFadedinAnimation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.faded_in);
				mFadedinAnimation.setDuration(200);
			}
			if (mFadedOutAnimation == null) {
				mFadedOutAnimation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.faded_out);
				mFadedOutAnimation.setDuration(200);
			}
			if (!enabled) {
				// The visibility check keeps a repeated call from replaying the fade on a bar
				// already in that state.
				if (mLetterScrollBar.getVisibility() != View.GONE) {
					mLetterScrollBar.setVisibility(View.GONE);
					mLetterScrollBar.startAnimation(mFadedOutAnimation);
				}
			} else {
				if (mLetterScrollBar.getVisibility() != View.VISIBLE) {
					mLetterScrollBar.setVisibility(View.VISIBLE);
					mLetterScrollBar.startAnimation(mFadedinAnimation);
				}
			}
		}
	}

	private class ContactsAdapter extends BaseAdapter {
		private static final String TAG = "ContactsAdapter.class";
		private final int mHighlight;
		private SpannableStringBuilder builder;
		private Bitmap mDefaultPhotoBitmap;

		public ContactsAdapter() {
			mHighlight = getResources().getColor(R.color.highlight);
			builder = new SpannableStringBuilder();

			mDefaultPhotoBitmap = Global.getCacheBitmap(
					"icon_touxiang_persion_gray");
			// When the loader finishes a photo, the callback redraws every visible row, and
			// getView then finds the photo in the loader.
			mPhotoLoader = new NewContactPhotoLoader(
					CASApplication.getInstance(),
					new NewContactPhotoLoader.PhotoLoadCallBack() {

						@Override
						public void onPhotoLoaded() {
							ContactsAdapter.this.notifyDataSetChanged();
						}
					});
		}

		@Override
		public int getCount() {
			return result.size();
		}

		@Override
		public Object getItem(int position) {
			return result.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A recycled view without a holder tag is treated like a missing one and inflated
			// again.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_contact_item_address, null);

				holder = new ViewHolder();
				holder.tvCatalog = (TextView) convertView
						.findViewById(R.id.contactitem_catalog);
				CCPMaskLayout maskLayout = (CCPMaskLayout) convertView
						.findViewById(R.id.contact_avatar_iv);
				// The avatar ImageView is the mask layout's content view, not a child found by id.
				holder.photoIv = (ImageView) maskLayout.getContentView();
				holder.xFriendIv = (ImageView) convertView
						.findViewById(R.id.ImageView_x_friend);
				holder.xFriendIv.setImageBitmap(Global
						.getCacheBitmap("icon_x_sign"));
				holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
				holder.contactitemLayout = convertView
						.findViewById(R.id.contactitem_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

		
			SimpleContact contact = result.get(position);

			String name = contact.getName();
			List<Phone> phoneList = contact.getPhoneList();

			String number = null;
			String isOnline = null;

			boolean isXFriend = false;
			if (Global.IsActive) {
				isXFriend = true;
			}
			// The catalog letter and the divider background are set only for rows whose contact
			// has a non-blank name.
			if (name != null && name.trim().length() > 0) {

				// 再设置A-Z索引
				if ((((position + 1) < mLetterPos.length))
						&& (mLetterPos[position + 1] == null)) {
					holder.tvCatalog.setVisibility(View.GONE);
				} else {
					holder.tvCatalog.setVisibility(View.VISIBLE);
					holder.tvCatalog.setText(mLetterPos[(position + 1)]);
				}
				LogUtil.d(TAG, " item index position " + (position + 2)
						+ " , length:" + mLetterPos.length);
				// When the next row is in the same group (slot position + 2 is empty), the
				// selector with a divider is used. Otherwise the row uses the no-divider selector.
				// For A, A, B, only row 0 gets a divider, because rows 1 and 2 are followed by a
				// new group or by the end of the list.
				if ((((position + 2) < mLetterPos.length))
						&& (mLetterPos[position + 2] == null)) {
					holder.contactitemLayout
							.setBackgroundResource(R.drawable.comm_list_item_selector);
				} else {
					holder.contactitemLayout
							.setBackgroundResource(R.drawable.comm_list_item_selector_no_divider);
				}
			}

			holder.nameTv.setMaxWidth(1000);
			if (name != null && name.trim().length() > 0)
				holder.nameTv.setText(name);

			if (phoneList != null && phoneList.size() > 0) {
				String mainNumber = phoneList.get(0).getPhoneNum();
				// Takes the online flag from the first non-empty number that has a stored SIP
				// state with a SIP account, and stops there. Numbers without one are passed over.
				for (Phone phone : phoneList) {
					if (phone != null && phone.getPhoneNum() != null
							&& phone.getPhoneNum().length() > 0) {
						number = phone.getPhoneNum();
						ContactState.Entry state = UserSipInfoStorage.getInstance()
								.queryContactState(number);
						if (state != null
								&& !TextUtils.isEmpty(state.getSipaccount())) {
							isOnline = phone.getOnline();
							break;
						}
					}
				}
				// A contact with no name falls back to its first phone number as the label. With
				// no phones at all, it shows "(未知)".
				if (!TextUtil.isEmpty(mainNumber)) {
					if (name == null || name.trim().length() == 0) {
						holder.nameTv.setText(mainNumber);

					}
				}
			} else {
				if (name == null || name.trim().length() == 0) {
					holder.nameTv.setText("(未知)");
				}
			}

			// A cached photo is used if present. Otherwise the default avatar shows, and a
			// background load starts only when the contact has a photo id or its xPhotoTag is "1".
			if (mPhotoLoader.getPhoto(contact.getId()) != null) {
				holder.photoIv.setImageBitmap(mPhotoLoader.getPhoto(contact
						.getId()));
			} else {
				// 先显示默认头像，再在后台加载联系人头像
				holder.photoIv.setImageBitmap(mDefaultPhotoBitmap);
				if (contact.getPhotoId() != 0
						|| "1".equals(contact.getxPhotoTag())) {
					mPhotoLoader.load(contact);
				}
			}

			// 是否显示X标志
			if (isXFriend && !TextUtil.isEmpty(isOnline)) {
				holder.xFriendIv.setVisibility(View.VISIBLE);
				if ("1".equals(isOnline)) {
					holder.xFriendIv.setImageResource(R.drawable.icon_x_sign);
				} else {
					holder.xFriendIv
							.setImageResource(R.drawable.icon_x_sign_02);
				}
			} else {
				holder.xFriendIv.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		/**
		 * Row views are looked up once at inflate time and reused through the view's tag.
		 */
		private class ViewHolder {
			ImageView photoIv;
			ImageView xFriendIv;
			TextView nameTv;
			TextView tvCatalog;
			View contactitemLayout;
		}

	}

	@Override
	protected void onReleaseTabUI() {

	}

	@Override
	protected void onTabFragmentClick() {
		// Tapping the already selected tab scrolls the contact list back to the top.
		LogUtil.v(LogUtil.getLogUtilsTag(getClass()), "request to top");
		if (mSimpleContactListView != null) {
			ListViewTools.requestListViewToTop(mSimpleContactListView);
		}
	}

	@Override
	public void onError(String requestKey, Exception ex) {

		super.onError(requestKey, ex);

		// A failed request still releases the pull-down spinner, so the list does not stay in the
		// refreshing state.
		stopPullDownListView(false);
	}

	@Override
	public void onContactsStateChanged(ArrayList<ContactState.Entry> entryList) {

	}

	@Override
	public void onRequestError(int code, String mes) {

	}

	@Override
	public void onUpdateVersion(SysPacket sys) {

	}

	@Override
	public void onTriggerAction(int type) {
		mHandler.post(new Runnable() {
			public void run() {
			}
		});
	}

	@Override
	public void onShowToast(final CharSequence message) {

	}

}
