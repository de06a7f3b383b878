/*
 * Lets the user pick contacts from a loaded list and then acts on them: it starts a talk room,
 * opens a chat room choice, or returns the members to the caller for a group. onCreate reads the
 * capability type from the intent, sets titles and buttons, and asks ContactService to load
 * contacts; the result arrives in onUpdateUI, which fills the adapter. Row taps toggle list
 * positions in the static positions list, which the adapter reads to draw checkboxes. onClick
 * reads the same list to build a comma-joined member string. The confirm button and the action bar
 * button both end in onClick, and for the chat room type a dialog picks one of two creation paths
 * before the screen closes.
 */
package com.brinofen.sinldo.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.core.tools.ContactPhotoLoader;
import com.brinofen.sinldo.core.tools.ContactPhotoLoader.PhotoLoadCallBack;
import com.brinofen.sinldo.dialog.CCPAlertBuilder;
import com.brinofen.sinldo.dialog.CCPAlertDialog;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.VoipAccountInfo;
import com.brinofen.sinldo.model.list.SimpleContact;
import com.brinofen.sinldo.ui.plugin.ActionMenuItem.ActionType;
import com.brinofen.sinldo.utils.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能能力成员列表
 * 
 */
public class CapabilityMembers extends CASActivity implements OnClickListener,
		OnItemClickListener {

	/**
	 * 语音对讲类型
	 */
	public static final int CAPABILITY_TYPE_TALK_ROOM = 1;
	/**
	 * 多方语音对讲室功能
	 */
	public static final int CAPABILITY_TYPE_CHAT_ROOM = 2;
	/**
	 * 创建群组功能
	 */
	public static final int CAPABILITY_TYPE_CHAT_GROUP = 3;

	/**
	 * 能力类型的KEY
	 */
	public static final String CAPABILITY_TYPE = "capability_type";
	/**
	 * 成员列表返回的KEY
	 */
	public static final String EXTRA_MEMBERS = "extra_members";
	/**
	 * 单选
	 */
	public static final int SIGLE_CHOICE = 0x05;
	/**
	 * 多选
	 */
	public static final int MULTIPLE_CHOICE = 0x06;
	/**
	 * 联系人列表
	 */
	private ListView mListView;
	/**
	 * 提示语
	 */
	private TextView mNotips;
	/**
	 * 确定按钮
	 */
	private Button mConfim;
	/**
	 * 选择列表的布局
	 */
	private LinearLayout mSelectPanel;
	/**
	 * 选择提示语
	 */
	private TextView mSelectTips;
	/**
	 * 联系人适配器
	 */
	private CapabilityContactApapter mCapabilityContactApapter;
	/**
	 * 能力类型
	 */
	private int mCapabilityType;
	/**
	 * 选择列表的数据集
	 */
	public static ArrayList<Integer> positions = new ArrayList<Integer>();
	/**
	 * 本界面的选择列表（positions 指向最后打开的界面的列表）
	 */
	private ArrayList<Integer> mPositions;

	/**
	 * 联系人适配器
	 * 
	 */
	public static class CapabilityContactApapter extends
			ArrayAdapter<VoipAccountInfo> implements PhotoLoadCallBack {
		/**
		 * 头像加载
		 */
		public ContactPhotoLoader mContactPhotoLoader = ContactPhotoLoader
				.getInstance();
		private final LayoutInflater mInflater;

		/**
		 * Passes 0 as the layout resource because getView inflates its own layout. It registers
		 * itself with the shared photo loader so that finished loads trigger a redraw through
		 * onPhotoLoaded.
		 */
		public CapabilityContactApapter(Context context) {
			super(context, 0);
			mContactPhotoLoader.setPhotoLoadCallBack(this);
			mInflater = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		}

		/**
		 * 绑定数据
		 * 
		 * @param data
		 */
		public void setData(List<VoipAccountInfo> data) {
			// Clears first, so a repeated load replaces the rows rather than appending to them;
			// null data leaves the list empty.
			clear();
			if (data != null) {
				for (VoipAccountInfo appEntry : data) {
					add(appEntry);
				}
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View retView = convertView;
			ViewHolder mViewHolder = null;
			// A recycled view without a ViewHolder tag is treated like a missing one and inflated
			// again.
			if (convertView == null || convertView.getTag() == null) {
				retView = mInflater.inflate(R.layout.capability_item, parent,
						false);

				mViewHolder = new ViewHolder();

				mViewHolder.mUserPhoto = (ImageView) retView
						.findViewById(R.id.avatar_iv);
				mViewHolder.mCallName = (TextView) retView
						.findViewById(R.id.nickname_tv);
				mViewHolder.mMobileNumber = (TextView) retView
						.findViewById(R.id.mobile_number);
				mViewHolder.mCheckBox = (CheckBox) retView
						.findViewById(R.id.contactitem_select_cb);
				retView.setTag(mViewHolder);

			} else {
				mViewHolder = (ViewHolder) retView.getTag();
			}

			VoipAccountInfo voipCall = getItem(position);

			if (voipCall != null) {

				String voipAccount = voipCall.getMdn();
				// When no display name is found, the number is shown as the name and the number
				// line becomes INVISIBLE, which keeps its space in the row.
				String displayName = Global.getDisplayName(voipCall.getMdn());
				mViewHolder.mCallName
						.setText(TextUtils.isEmpty(displayName) ? voipAccount
								: displayName);
				mViewHolder.mMobileNumber.setText(voipCall.getMdn());
				mViewHolder.mMobileNumber
						.setVisibility(TextUtils.isEmpty(displayName) ? View.INVISIBLE
								: View.VISIBLE);

				// The row whose mdn equals the logged-in user id gets a disabled checkbox, so it
				// always shows unchecked.
				boolean isCurrentAccount = Global.clientInfo().getUserid()
						.equals(voipAccount);

				mViewHolder.mCheckBox.setEnabled(!isCurrentAccount);
				mViewHolder.mCheckBox.setVisibility(View.VISIBLE);

				// Checked state is taken from the static positions list, not the view, because a
				// recycled view would otherwise keep the previous row's state.
				if (mViewHolder.mCheckBox.isEnabled()) {
					mViewHolder.mCheckBox.setChecked(positions
							.contains(position));
				} else {
					mViewHolder.mCheckBox.setChecked(false);
				}

				Bitmap photo = mContactPhotoLoader.getPhoto(voipAccount);

				// A missing or recycled bitmap shows the default avatar. A load is only requested
				// when the cached contact has a non-zero photo id or the account has a photo MD5.
				if (photo == null || photo.isRecycled()) {
					mViewHolder.mUserPhoto.setImageBitmap(mContactPhotoLoader
							.getDefaultAvatar());

					SimpleContact contact = Global
							.getCacheContact(voipCall.getMdn());
					if (contact != null
							&& contact.getPhotoId() != 0
							|| !TextUtils.isEmpty(voipCall.getPhotoMD5())) {
						mContactPhotoLoader.load(voipAccount);
					}

				} else {
					mViewHolder.mUserPhoto.setImageBitmap(photo);
				}
			}

			return retView;
		}

		@Override
		public void onPhotoLoaded() {
			// Redrawing calls getView again, which now finds the loaded bitmap in the loader.
			notifyDataSetChanged();
		}

		/**
		 * 联系人界面显示
		 * 
		 * 
		 */
		class ViewHolder {
			private ImageView mUserPhoto;
			TextView mCallName;
			TextView mMobileNumber;
			CheckBox mCheckBox;
		}

	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		// Only the capability contacts request is handled. An empty list keeps the loading tips
		// visible, and a null list would throw on size().
		if (doc.getRequestKey() == Global.RequestKey.KEY_LOAD_CAPABILITY_CONTACTS) {
			@SuppressWarnings("unchecked")
			ArrayList<VoipAccountInfo> capabilityContacts = (ArrayList) doc
					.getDataList();
			// 如果有数据
			if (capabilityContacts.size() > 0) {
				// 加载提示界面隐藏
				findViewById(R.id.loading_tips_area).setVisibility(View.GONE);
			}
			// 更新界面
			mCapabilityContactApapter.setData(capabilityContacts);
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returning false from the back item only affects event handling; the screen is finished
		// either way.
		setOnBackMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});

		// positions is static and is set to null in onDestroy, so it is recreated for each new
		// instance; an older instance destroyed later leaves this one's list alone.
		positions = new ArrayList<Integer>();
		mPositions = positions;

		// Must run before handleIntent, because handleTitle writes to mConfim and mNotips.
		// handleTitle also reads positions.size(), so positions has to be created first.
		initResourceRefs();

		handleIntent(getIntent());

		// onUpdateUI dereferences the adapter, so the loaded result has to be delivered after the
		// adapter below is created.
		ContactService.getInstance().loadCapabilityContacts(this);

		mCapabilityContactApapter = new CapabilityContactApapter(this);

		mListView.setAdapter(mCapabilityContactApapter);

		// Only the chat room type starts with the action menu enabled; other types wait until
		// onItemClick finds at least one selection.
		if (mCapabilityType != CAPABILITY_TYPE_CHAT_ROOM) {
			setAllActionBarMenuItemEnabled(false);
		} else {
			setAllActionBarMenuItemEnabled(true);
		}

	}

	/**
	 * 初始化所有资源
	 */
	private void initResourceRefs() {
		mNotips = (TextView) findViewById(R.id.notice_tips);
		mListView = (ListView) findViewById(R.id.address_contactlist);
		mListView.setOnItemClickListener(this);
		mSelectPanel = (LinearLayout) findViewById(R.id.botto_select_interphone_mem);
		mSelectTips = (TextView) findViewById(R.id.join_select_tips);
		mConfim = (Button) findViewById(R.id.id_confirm);
		mConfim.setOnClickListener(this);
	}

	/**
	 * 处理Intent
	 * 
	 * @param intent
	 */
	private void handleIntent(Intent intent) {
		// Falls back to the talk room type when the extra is absent.
		mCapabilityType = intent.getIntExtra(CAPABILITY_TYPE,
				CAPABILITY_TYPE_TALK_ROOM);

		handleTitle(mCapabilityType);

	}

	/**
	 * 设置Action标题
	 */
	private void handleTitle(int type) {
		// The group type and any unknown type take the default branch: a generic title, the notice
		// tips hidden, and the confirm button keeping its layout text.
		switch (type) {
		case CAPABILITY_TYPE_TALK_ROOM:
			setActionBarTitle(R.string.apptitle_do_talkroom);
			mConfim.setText(R.string.str_begin_to_talkroom);
			break;
		case CAPABILITY_TYPE_CHAT_ROOM:
			setActionBarTitle(R.string.apptitle_do_chatroom);
			mConfim.setText(R.string.str_begin_to_chatroom);
			break;
		default:
			setActionBarTitle(R.string.select_contacts);
			mNotips.setVisibility(View.GONE);
			break;
		}
		// Builds the label from the OK string and the selection count, for example the OK text
		// with 0 when the screen opens.
		setActionButtonText(getString(R.string.radar_ok_count,
				getCapabilityStart(mCapabilityType), positions.size()));
	}

	/**
	 * 设置Action按钮文本
	 * 
	 * @param text
	 */
	private void setActionButtonText(String text) {
		// Replaces menu slot 0 on each call. Its click forwards to mConfim.performClick, so both
		// buttons share onClick.
		setActionMenuItem(
				0,
				text,
				new OnMenuItemClickListener() {
					/**
					 * 通过点击确定按钮提交点击事件
					 */
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						mConfim.performClick();
						return true;
					}
				}, ActionType.ACTION_TYPE_BUTTON);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View convertView,
			int position, long id) {
		VoipAccountInfo account = mCapabilityContactApapter.getItem(position);
		// Rows with no account still toggle, but the logged-in user's own row is ignored and can
		// never be selected.
		if (account == null
				|| !Global.clientInfo().getUserid()
						.equals(account.getUserid())) {

			// Boxing makes remove() remove by value instead of by index. For example, with
			// positions [5], tapping row 5 must remove the value 5, while remove(5) with an int
			// would throw.
			Integer object = Integer.valueOf(position);
			// 处理选中列表
			if (positions.contains(object)) {
				positions.remove(object);
			} else {
				positions.add(object);
			}
			// 刷新
			mCapabilityContactApapter.notifyDataSetChanged();
			getCapabilityTips(mCapabilityType);
			setActionButtonText(getString(R.string.radar_ok_count,
					getCapabilityStart(mCapabilityType), positions.size()));
			// Disables the action button again once every selection is cleared, including for the
			// chat room type.
			setAllActionBarMenuItemEnabled(positions.size() > 0);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_confirm) {

			StringBuffer sb = new StringBuffer();
			// 得到请求参数
			String members;
			// Iterates in tap order, so tapping rows 2 then 0 yields the account of row 2 first.
			// Rows whose account is null are skipped.
			for (Integer pos : positions) {
				VoipAccountInfo account = mCapabilityContactApapter
						.getItem(pos);
				if (account == null) {
					continue;
				}
				sb.append(account.getVoipaccount()).append(",");
			}
			// Drops the trailing comma, so "a,b," becomes "a,b". An empty selection passes an
			// empty string on.
			if (sb.length() > 0) {
				members = sb.substring(0, sb.length() - 1);
			} else {
				members = sb.toString();
			}
			// 由于创建多功能组件需要另外的逻辑提示
			if (doCapabilityIntentAction(members)) {
				finish();
			}
		}
	}

	/**
	 * 完成意图的动作
	 * 
	 * @param members
	 */
	private boolean doCapabilityIntentAction(String members) {
		// Chat room returns false because the dialog item finishes the screen itself after a
		// choice. An unlisted type keeps true and finishes without an action.
		boolean isFinish = true;
		switch (mCapabilityType) {
		case CAPABILITY_TYPE_CHAT_GROUP:
			doOperateMembers(members);
			break;
		case CAPABILITY_TYPE_TALK_ROOM:
			CCPAppManager.doCreateTalkRoom(this, members);
			break;
		case CAPABILITY_TYPE_CHAT_ROOM:
			isFinish = false;
			showMultiMobilePhoneChoice(members);
			break;
		}
		return isFinish;
	}

	/**
	 * 提示选择成员个人对讲室或群组
	 * 
	 * @param members
	 */
	private void showMultiMobilePhoneChoice(String members) {
		// Not cancelable, so only the cancel button, with no listener, closes it without a choice.
		final CCPAlertBuilder builder = new CCPAlertBuilder(this);
		builder.setCancleble(false).setTitle(R.string.setting_chatroom_tips).setNegativeButton(R.string.dialog_cancel_button, null);
		View switchLayout = View.inflate(this, R.layout.ccp_alert_switch,null);

		LinearLayout switchContainer = (LinearLayout) switchLayout.findViewById(R.id.switcher_container);
		TextView tips = (TextView) switchLayout.findViewById(R.id.tips_tv);
		tips.setText(R.string.setting_chatroom_tips_0);
		tips.setVisibility(View.VISIBLE);
		// The first item is tagged 1 and drawn checked; the second is tagged 0. The tag decides
		// which chatroom action runs.
		setDialogItemView(switchContainer,getString(R.string.setting_chatroom_tips_1), true,members);
		setDialogItemView(switchContainer,getString(R.string.setting_chatroom_tips_2),false,members);
		builder.setCustomView(switchLayout);
		CCPAlertDialog dialog = builder.create();
		// The dialog is stored on the container so that item clicks can find and dismiss it.
		switchContainer.setTag(dialog);
		dialog.show();
	}

	/**
	 * 动态添加Item，show为true时显示为选中
	 */
	private void setDialogItemView(final LinearLayout root, CharSequence text,
			final boolean show, final String	members) {
		TextView switchItem = (TextView) View.inflate(this,R.layout.radio_btn_item, null);
		switchItem.setText(text);
		switchItem.setTag(show ? 1 : 0);
		root.addView(switchItem);

		switchItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				Integer tag = (Integer) v.getTag();
				// Tag 0 creates a chatroom with null and false as its extra arguments; tag 1
				// creates the default chatroom.
				if (tag == 0) {
					CCPAppManager.doCreateChatroomAction(CapabilityMembers.this,members, null, false);
				} else {
					CCPAppManager.doCreateDefaultChatroomAction(
							CapabilityMembers.this, members);
				}
				// Dismissal is posted to the view's queue and runs after this click handler, while
				// finish is called right away.
				v.post(new Runnable() {
					@Override
					public void run() {
						Dialog dialog = (Dialog) root.getTag();
						dialog.dismiss();
					}
				});
				CapabilityMembers.this.finish();
			}
		});
		if (show) {
			switchItem.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.round_selector_checked, 0);
		} else {
			switchItem.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.round_selector_normal, 0);
		}
	}

	/**
	 * 创建群组和业务能力不同，做单独处理
	 */
	private void doOperateMembers(String members) {
		// Reuses the starting intent as result data, so the caller's own extras come back together
		// with EXTRA_MEMBERS.
		Intent intent = getIntent();
		intent.putExtra(EXTRA_MEMBERS, members);
		// The caller receives the comma-joined accounts under EXTRA_MEMBERS.
		setResult(RESULT_OK, intent);
	}

	/**
	 * 得到功能能力提示
	 * 
	 * @param capabilityType
	 * @return
	 */
	private String getCapabilityTips(int capabilityType) {
		// Resolves the text through getCapabilityTipsResid.
		return getString(getCapabilityTipsResid(capabilityType));
	}

	/**
	 * 得到功能能力提示的资源ID
	 * 
	 * @param capabilityType
	 * @return
	 */
	private int getCapabilityTipsResid(int capabilityType) {
		// The group type and unknown types map to the default_empty string.
		int resId = 0;
		switch (capabilityType) {
		case CAPABILITY_TYPE_TALK_ROOM:
			resId = R.string.talkroom_voice;
			break;

		case CAPABILITY_TYPE_CHAT_ROOM:
			resId = R.string.chatroom_voice;
			break;
		default:
			resId = R.string.default_empty;
			break;

		}
		return resId;
	}

	/**
	 * 得到确定按钮文本
	 * 
	 * @param capabilityType
	 * @return
	 */
	private String getCapabilityStart(int capabilityType) {
		return getString(getCapabilityStartResid(capabilityType));
	}

	/**
	 * 得到确定按钮文本的资源ID
	 * 
	 * @param capabilityType
	 * @return
	 */
	private int getCapabilityStartResid(int capabilityType) {
		// Returns the same OK string for every type; the argument is not used.
		return R.string.dialog_ok_button;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.capability_members;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The selection is static, so it is cleared here so that the next opening starts empty,
		// unless a screen opened since has its own.
		if (positions != null && positions == mPositions) {
			positions.clear();
			positions = null;
		}

		// Drops the adapter reference after super.onDestroy has run.
		if (mCapabilityContactApapter != null) {
			mCapabilityContactApapter = null;
		}
	}
}
