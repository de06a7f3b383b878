/*
 * Shows one contact's details. In onResume it reads a Long "rawContactId" extra, loads the contact
 * through ContactsManager and rebuilds a list of phone, email and IM rows, along with the photo
 * and mood text. The first phone number whose stored contact state has a non-empty SIP account
 * becomes mainPhone. mainPhone then drives the IM and video buttons and the check mark in the
 * number-choice dialog. The SMS and net-phone buttons act directly when the contact has one number
 * and open that dialog when it has several. The overflow menu finds a phonebook contact id by
 * display name, then edits that contact or deletes it after confirmation.
 */
package com.brinofen.sinldo.ui.contact;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.contact.ContactsException;
import com.brinofen.sinldo.core.contact.ContactsManager;
import com.brinofen.sinldo.dialog.CCPAlertBuilder;
import com.brinofen.sinldo.dialog.CCPAlertDialog;
import com.brinofen.sinldo.model.ContactState;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.contact.Contact;
import com.brinofen.sinldo.model.contact.Email;
import com.brinofen.sinldo.model.contact.IM;
import com.brinofen.sinldo.model.contact.Phone;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.sqlite.UserSipInfoStorage;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.plugin.OverflowSubMenuHelper;
import com.brinofen.sinldo.ui.plugin.menu.ActionMenu;
import com.brinofen.sinldo.utils.CheckUtil;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.TextUtil;
import com.brinofen.sinldo.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Registered in onCreate as the click listener of the four action buttons handled in onClick.
 */
public class ContactDetailActivity extends CASActivity implements OnClickListener {

	private Resources resources;
	private LayoutInflater inflater;
	
	private LinearLayout contact_details;
	private Contact contact;
	
	private String[] phoneTypes;
	private String[] emailTypes;
	private String[] imTypes;
	
	private String unknown;
	
	private ImageButton photoBtn;
	private TextView xMoodTv;
	
	/**
	 * First phone number with a non-empty SIP account in the stored contact state; it is set in
	 * handleContactDetails and read by loadCCPPhoto, the IM and video branches and the choice
	 * dialog.
	 */
	private String mainPhone;
	
	/**
	 * Made visible only when Global.IsActive is set and a SIP-enabled number was found; otherwise
	 * it is hidden, or left as the layout declares it.
	 */
	private View mActiveLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.contact_contactDetail);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
		
		/**
		 * 添加更多按钮
		 */
		setActionMenuItem(0, R.string.top_item_desc_more, R.drawable.ccp_title_btn_menu,
				new MenuItem.OnMenuItemClickListener() {

					// Builds a fresh overflow helper on each tap, so the menu items come from
					// mCreateActionMenuListener every time.
					public boolean onMenuItemClick(MenuItem item) {
						doOverflowSubMenuAction();
						return true;
					}
				});
		
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
		
		// The three type arrays turn the numeric type codes of phones, emails and IMs into display
		// labels in handleContactDetails.
		resources = getResources();
		inflater = getLayoutInflater();
		
		contact_details = (LinearLayout) findViewById(R.id.contact_details);
		phoneTypes 		= resources.getStringArray(R.array.phone_type);
		emailTypes 		= resources.getStringArray(R.array.email_type);
		imTypes 		= resources.getStringArray(R.array.im_type);
		
		unknown = getString(R.string.contact_unknown);
		
		photoBtn = (ImageButton) findViewById(R.id.editPhotoBtn);
		
		findViewById(R.id.sms_chat).setOnClickListener(this);
		findViewById(R.id.im_chat).setOnClickListener(this);
		findViewById(R.id.net_phone_chat).setOnClickListener(this);
		findViewById(R.id.video_chat).setOnClickListener(this);
		xMoodTv = (TextView) findViewById(R.id.x_mood);
		
		mActiveLayout = findViewById(R.id.active_capacity);
	}
	
	
	private void doOverflowSubMenuAction() {
		OverflowSubMenuHelper overflowHelper = new OverflowSubMenuHelper(this);
		overflowHelper.setOnActionMenuItemSelectedListener(mActionMenuItemSelectedListener);
		overflowHelper.setOnCreateActionMenuListener(mCreateActionMenuListener);
		overflowHelper.tryShow();
	}

	private final ActionMenu.OnActionMenuItemSelectedListener mActionMenuItemSelectedListener = new ActionMenu.OnActionMenuItemSelectedListener() {

		public void OnActionMenuSelected(MenuItem item, int position) {
			doOverflowActionMenuClick(item.getItemId());
		}
	};

	private final ActionMenu.OnCreateActionMenuListener mCreateActionMenuListener = new ActionMenu.OnCreateActionMenuListener() {

		public void OnCreateActionMenu(ActionMenu menu) {
			// These ids must match the cases in doOverflowActionMenuClick, which receives
			// item.getItemId(): 0 edits and 1 deletes.
			menu.add(0, R.string.contact_edit);
			menu.add(1, R.string.contact_del);
		}
	};
	
	@Override
	protected void onResume() {
		// The contact is reloaded on every resume, so the screen reflects changes made while away,
		// for example in the editor opened from the overflow menu.
		super.onResume();
		
		Intent intent = getIntent();
		if(intent != null) {
			
			//先根据id获取联系人
			long rawContactId = getRawContactId(intent);
			contact = getContact(rawContactId);
			// A null result covers both a missing contact and a failed load; returning here keeps
			// updataUI from dereferencing null.
			if(contact == null) {
				ToastUtil.showMessage(R.string.contact_is_not_exist);
				finish();
				return;
			}
			/**
			 * 刷新ui
			 */
			updataUI(contact);
		}
	}

	/**
	 * 刷新ui
	 * @param contact
	 */
	private void updataUI(Contact contact) {
		
		TextView nameTv = (TextView) findViewById(R.id.contact_nameTv);
		String name = contact.getDisplayName();
		if(name != null) {
			nameTv.setText(name);
		}
		handleContactDetails(contact);
	}

	/**
	 * 处理联系人头像图片、电话、email、通讯、IM地址等数据
	 * @param contact
	 */
	private void handleContactDetails(Contact contact) {
		// The stored icon is the first photo shown; a SIP contact photo found in the phone loop
		// replaces it.
		byte[] icon = contact.getIcon();
		if(icon != null) {
			Bitmap photo = BitmapFactory.decodeByteArray(icon, 0, icon.length);
			photoBtn.setBackgroundDrawable(new BitmapDrawable(photo));
		}
		
		// Clearing first keeps repeated onResume calls from stacking duplicate detail blocks.
		contact_details.removeAllViews();
		
		LinearLayout simpleContainer = (LinearLayout) inflater.inflate(R.layout.layout_contact_detail_container_simple,null);
		LinearLayout contactContainer = (LinearLayout)simpleContainer.findViewById(R.id.contact_info);
		
		ArrayList<Phone> phoneList 	= contact.getPhoneList();
		if(phoneList != null && phoneList.size() > 0) {
			boolean isXFirend = false;
			boolean hasSignature = false;
			mainPhone = null;
			simpleContainer.setVisibility(View.VISIBLE);
			int size = phoneList.size();
			for(int i = 0; i < size ;i++ ) {
				Phone phone = phoneList.get(i);
				String phoneNum = phone.getPhoneNum();
				// An empty address makes getPhoneSimpleLabel show the unknown-address string.
				String addr = "";
				int type = phone.getType();
				RelativeLayout simpleLabel = null;
				// Phone type codes are 1-based: with 3 labels, type 3 maps to phoneTypes[2], type
				// 4 shows unknown, and type 0 uses the custom label.
				if(type > phoneTypes.length) {
					simpleLabel = getPhoneSimpleLabel(unknown, phoneNum,addr);
				} else if(type != 0) {
					simpleLabel = getPhoneSimpleLabel(phoneTypes[type - 1], phoneNum,addr);
				} else {
					simpleLabel = getPhoneSimpleLabel(phone.getCustomLabel(),phoneNum,addr);
				}
				LinearLayout dialLayout =  (LinearLayout)simpleLabel.findViewById(R.id.dial_layout); 
				// Each dial row is tagged from the KEY_CALL base plus its index, so the first
				// phone gets 10000 and the second 10001.
				dialLayout.setTag(KEY_CALL + i);
				contactContainer.addView(simpleLabel);
				 
				// Only numbers that pass checkMDN are looked up in the SIP contact state.
				if(CheckUtil.checkMDN(phoneNum)){
					ContactState.Entry state = UserSipInfoStorage.getInstance().queryContactState(phoneNum);
					if(state != null){
						// The isXFirend guard means only the first number with a SIP account
						// becomes mainPhone.
						if(!TextUtils.isEmpty(state.getSipaccount()) && !isXFirend){
							isXFirend = true;
							mainPhone = phoneNum;
						}
						// loadCCPPhoto returns null until mainPhone is set, so the photo can only
						// change on or after the first SIP-enabled row.
						Bitmap bm = loadCCPPhoto();
						if(bm != null){
							photoBtn.setBackgroundDrawable(new BitmapDrawable(bm));
						}
						// Only the first non-blank signature is shown.
						if(!hasSignature && state.getSignature() != null && state.getSignature().trim().length() > 0){
							hasSignature = true;
							xMoodTv.setText(state.getSignature());
						}
					}
				}
				
			}
			
			if(Global.IsActive){
				 if(isXFirend){
					// INVISIBLE keeps the number's layout space while hiding it; the non-SIP
					// branch uses GONE, which removes the space.
					findViewById(R.id.contact_numer).setVisibility(View.INVISIBLE);
					final TextView number=(TextView) findViewById(R.id.contact_numer);
					number.setText(mainPhone);
					mActiveLayout.setVisibility(View.VISIBLE);
	        	}else{
	        		mActiveLayout.setVisibility(View.GONE);
	        		findViewById(R.id.contact_numer).setVisibility(View.GONE);
	        	}
				
			}
		}
		
		ArrayList<Email> emailList	= contact.getEmailList();
		if(emailList != null && emailList.size() > 0) {
			
			simpleContainer.setVisibility(View.VISIBLE);
			for(Email email : emailList) {
				int type = email.getType();
				RelativeLayout simpleLabel = null;
				// Emails use the same 1-based scheme as phones.
				if(type > emailTypes.length) {
					simpleLabel = getSimpleLabel(unknown, email.getAddress());
				} else if(type != 0) {
					simpleLabel = getSimpleLabel(emailTypes[type - 1], email.getAddress());
				} else {
					simpleLabel = getSimpleLabel(email.getCustomLabel(),email.getAddress());
				}
				contactContainer.addView(simpleLabel);
			}
		}
		
		ArrayList<IM> imList = contact.getImAddressesList();
		if(imList != null && imList.size() > 0) {
			simpleContainer.setVisibility(View.VISIBLE);
			for(IM im :imList) {
				int type = im.getType();
				RelativeLayout simpleLabel = null;
				// IM type codes are 0-based: with 8 labels, type 7 maps to imTypes[7], type 8 or
				// -1 uses the custom label, and type 9 shows unknown.
				if(type > imTypes.length) {
					simpleLabel = getSimpleLabel(unknown,im.getImCode());
				} else if(type < imTypes.length && type != -1) {
					simpleLabel = getSimpleLabel(imTypes[type],im.getImCode());
				} else {
					simpleLabel = getSimpleLabel(im.getCustomLabel(),im.getImCode());
				}
				contactContainer.addView(simpleLabel);
			}
		}
		//设置最后一个div为View.GONE
		if(contactContainer.getChildCount() > 0) {
			contactContainer.setVisibility(View.VISIBLE);
			View lastChild = contactContainer.getChildAt(contactContainer.getChildCount() - 1);
			// Relies on every row layout containing the dividing-line view; it is hidden on the
			// last row so no line follows the final entry.
			View divTV = lastChild.findViewById(R.id.contact_detial_dividing_line);
			divTV.setVisibility(View.GONE);
			simpleContainer.findViewById(R.id.contact_type_title).setVisibility(View.VISIBLE);
		} else {
			contactContainer.setVisibility(View.GONE);
			simpleContainer.findViewById(R.id.contact_type_title).setVisibility(View.GONE);
		}
		// The container is added even when it has no rows; in that case its list and title are
		// hidden.
		contact_details.addView(simpleContainer);
	}
	
	/**
	 * Returns null while no SIP-enabled number has been chosen.
	 */
	private Bitmap loadCCPPhoto(){
		if(TextUtils.isEmpty(mainPhone)){
			return null;
		}
		return UserSipInfoStorage.getInstance().loadContactStatePhoto(mainPhone);
	}
	
	/**
	 * An empty type falls back to the default type label, and an empty address falls back to the
	 * unknown-address text.
	 */
	private RelativeLayout getPhoneSimpleLabel(String type,String content,String addr) {
		RelativeLayout simpleLabel = (RelativeLayout) inflater.inflate(R.layout.layout_contact_detail_label_phone_simple, null);
		
		TextView typeTv = (TextView) simpleLabel.findViewById(R.id.contact_detail_typeTv);
		
		if(TextUtil.isEmpty(type)) {
			type = getString(R.string.contact_default_type);
		} 
		
		if(TextUtil.isEmpty(addr)) {
			addr = getString(R.string.contact_detail_addr_unknown);
		} 
		
		typeTv.setText(type);
		
		TextView contentTv = (TextView) simpleLabel.findViewById(R.id.contact_detail_contentTV);
		
		contentTv.setText(content);
		
		TextView addrTv = (TextView) simpleLabel.findViewById(R.id.contact_detail_phone_addr);
		
		addrTv.setText(addr);
		return simpleLabel;
	}
	
	private RelativeLayout getSimpleLabel(String type,String content) {
		RelativeLayout simpleLabel = (RelativeLayout) inflater.inflate(R.layout.layout_contact_detail_label_simple, null);
		
		TextView typeTv = (TextView) simpleLabel.findViewById(R.id.contact_detail_typeTv);
		
		if(TextUtil.isEmpty(type)) {
			type = getString(R.string.contact_default_type);
		} 
		
		typeTv.setText(type);
		
		TextView contentTv = (TextView) simpleLabel.findViewById(R.id.contact_detail_contentTV);
		
		contentTv.setText(content);
		return simpleLabel;
	}
	
	/**
	 * 根据id从本地库总获取联系人数据
	 * @param rawContactId
	 * @return
	 */
	private Contact getContact(long rawContactId) {
		// Every failure path finishes the activity and returns null. A ContactsException is
		// swallowed, and a missing contact also shows a toast.
		try {
			Contact found = ContactsManager.getInstance().getContract(rawContactId);
			if(found != null) {
				return found;
			} else {
				ToastUtil.showMessage(R.string.contact_is_not_exist);
				finish();
			}
		} catch (ContactsException e) {
			finish();
		}
		return null;
	}
	
	/**
	 * Returns -1 and calls finish when there are no extras or the value is not a Long; for
	 * example, an Integer extra is rejected. finish does not stop the caller, which still receives
	 * -1.
	 */
	private long getRawContactId(Intent intent) {
		long rawContactId = -1;
		Bundle extras = intent.getExtras();
		if(extras == null) {
			finish();
		} else {
			Object result = extras.get("rawContactId");
			if(result != null && result instanceof Long) {
				rawContactId = (Long)result;
			} else {
				finish();
			}
		}
		return rawContactId;
	}

	public void onClick(View v) {
		final int viewId = v.getId();
		if(R.id.sms_chat == viewId){//短信
			sendSms(true);
		}else if(R.id.im_chat == viewId){//IM
			// IM chat works only when Global.IsActive is set and mainPhone has a stored contact
			// state; otherwise the tap does nothing.
			if(Global.IsActive){
				ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactState(mainPhone);
				if(entry != null){
					// The chat session is looked up by the SIP account, not by the phone number.
					long threadId = SQLiteManager.getInstance().querySessionIdForByContactId(entry.getSipaccount());
					CCPAppManager.startIMessageActivity(this, threadId, entry.getSipaccount(), mainPhone, contact.getDisplayName());
				}
			}
		}else if(R.id.video_chat == viewId){//视频通话
			if(Global.IsActive){
				ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactState(mainPhone);
				if(entry != null){
					CCPAppManager.getNetPhoneManager(this).startVideoCall(this, mainPhone, entry.getSipaccount());
				}
			}
		}else if(R.id.net_phone_chat == viewId){//网络电话
			// A single number is dialed directly. Several numbers open a choice dialog titled
			// contact_select_phone_num_call, and ItemClickListener uses that title to pick a net
			// call instead of an SMS.
			ArrayList<Phone> phoneList = contact.getPhoneList();
			if(phoneList == null || phoneList.size() == 0) {
				ToastUtil.showMessage(R.string.contact_none_phone_num);
				return;
			}
			int size = phoneList.size();
			if(size != 1) {
				String[] items = new String[size];
				for(int index = 0; index < size ; index++) {
					items[index] = phoneList.get(index).getPhoneNum();
				}
				showMultiMobilePhoneChoice(R.string.contact_select_phone_num_call, items);
				return ;
			}
			CCPAppManager.getNetPhoneManager(this).doNetPhone(phoneList.get(0).getPhoneNum(), true);
		}
	}
	
	
	/**
	 * Handles a tap on a row of the number-choice dialog. mId is the dialog's title resource:
	 * contact_select_phone_num_call starts a net call, and any other title opens a system message.
	 */
	private final class ItemClickListener implements OnClickListener {
		
		private final LinearLayout mSwitchContainer;
		private final int mId;
		
		public ItemClickListener(LinearLayout switchContainer, int id) {
			mSwitchContainer = switchContainer;
			mId = id;
		}
		
		@Override
		public void onClick(View v) {
			// The tag is the number text set in setDialogItemView; the items are Strings, so the
			// cast holds.
			String mobilePhone = (String) v.getTag();
			if(mId == R.string.contact_select_phone_num_call) {//网络通话
				CCPAppManager.getNetPhoneManager(ContactDetailActivity.this).doNetPhone(mobilePhone, true);
			} else {
				CCPAppManager.startSystemMessage(ContactDetailActivity.this, mobilePhone);
			}
			
			// The dialog is read from the container tag, which showMultiMobilePhoneChoice sets
			// after building the rows. Posting the dismiss lets the started action begin before
			// the dialog closes.
			v.post(new Runnable() {
				public void run() {
					Dialog dialog = (Dialog) mSwitchContainer.getTag();
					dialog.dismiss();
				}
			});
		}
	}

	private void showMultiMobilePhoneChoice(int title,String[] items) {
		CCPAlertBuilder alertBuilder = new CCPAlertBuilder(this);
		// The dialog is not cancelable, so only the cancel button or a row tap closes it.
		alertBuilder.setCancleble(false)
					.setTitle(title)
					.setNegativeButton(R.string.dialog_cancel_button, null);
		View customView = View.inflate(this, R.layout.ccp_alert_switch, null);
		LinearLayout switchContainer = (LinearLayout) customView.findViewById(R.id.switcher_container);
		TextView tips = ((TextView)customView.findViewById(R.id.tips_tv));
		tips.setVisibility(View.GONE);
		for(String item : items) {
			boolean check = false;
			// Only the first item equal to mainPhone is checked and shows the tip. For items [a,
			// b, a] with mainPhone a, only the first a is checked, because the tip's visibility
			// acts as the flag.
			if(!TextUtils.isEmpty(item) && item.equals(mainPhone) && tips.getVisibility() == View.GONE){
				check = true;
				tips.setText(R.string.setting_netphone_tips);
				tips.setVisibility(View.VISIBLE);
			}
			setDialogItemView(switchContainer, item, check, new ItemClickListener(switchContainer, title));
		}
		alertBuilder.setCustomView(customView);
		CCPAlertDialog dialog = alertBuilder.create();
		// The dialog is stored on the container so that each ItemClickListener can dismiss it
		// later.
		switchContainer.setTag(dialog);
		dialog.show();
	}
	
	private void setDialogItemView(LinearLayout rootView,CharSequence text,boolean check,OnClickListener l) {
		TextView textView = (TextView) View.inflate(this,R.layout.radio_btn_item,null);
		textView.setText(text);
		// Row text doubles as the tag that ItemClickListener reads as the number to act on.
		textView.setTag(text);
		rootView.addView(textView);
		textView.setOnClickListener(l);
		if(check){
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.round_selector_checked, 0);
		}else{
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.round_selector_normal, 0);
		}
	}
	
	
	private void sendSms(boolean isSms ){
		sendSms(isSms,false);
	}
	
	/**
	 * Follows the same flow as the net-phone branch, but uses the contact_select_phone_num title,
	 * so picks from the dialog go to SMS.
	 */
	private void sendSms(boolean isSms , boolean isInvite) {
		ArrayList<Phone> phoneList = contact.getPhoneList();
		if(phoneList == null || phoneList.size() == 0) {
			ToastUtil.showMessage(R.string.contact_none_phone_num);
			return;
		}
		int size = phoneList.size();
		if(size != 1) {
			String[] items = new String[size];
			for(int index = 0; index < size ; index++) {
				items[index] = phoneList.get(index).getPhoneNum();
			}
			showMultiMobilePhoneChoice(R.string.contact_select_phone_num, items);
			return ;
		}
		CCPAppManager.startSystemMessage(this, phoneList.get(0).getPhoneNum());
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_contact_detail;
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops references and releases the contact and the label arrays when the screen is
		// destroyed.
		inflater = null;
		contact_details = null;
		if(contact != null) {
			contact.released();
			contact = null;
		}
		releaseStringArray(phoneTypes);
		releaseStringArray(emailTypes);
		releaseStringArray(imTypes);
		unknown = null;
		resources = null;
		
		if(photoBtn != null && photoBtn.getDrawable() != null) {
			Bitmap bitmap = ((BitmapDrawable)photoBtn.getDrawable()).getBitmap();
			// The image is detached before the bitmap is recycled, so the button no longer draws a
			// recycled bitmap.
			photoBtn.setImageDrawable(null);
			if(bitmap != null)
				bitmap.recycle();
		}
	}
	/**
	 * Base value for the dial-row tags set in handleContactDetails.
	 */
	private final int KEY_CALL = 10000;

	private void doOverflowActionMenuClick(int index) {
		// The phonebook id is found by display name; when no row matches, the id is -1 and both
		// menu actions do nothing.
		long id = findContactIdFromPhonebookByName(contact.getDisplayName());
		if (id >= 0) {
			switch (index) {
			case 0:
				CCPAppManager.startEditContacts(this, id);
				break;
			case 1:
				showDeleteDialog(id);
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Queries the phone data table, so only contacts with at least one number can match. With
	 * duplicate names, the first returned row decides. An empty or null name returns -1 without
	 * querying.
	 */
	private long findContactIdFromPhonebookByName(String name) {
		long contactId = -1;
		if (TextUtils.isEmpty(name)) {

		} else {
			ContentResolver cr = getContentResolver();
			String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone._ID,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.PHOTO_ID, };

			Cursor cur = cr.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					projection, "display_name = ?", new String[] { name }, null);

			// The cursor is closed on both the empty and the found path.
			if (cur == null || !cur.moveToNext()) {
				if (cur != null) {
					cur.close();
				}
			} else {
				contactId = cur.getLong(cur
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
				cur.close();
			}
		}
		return contactId;
	}
	
	
	private void showDeleteDialog(final long contactId){
		CCPAlertBuilder dialogBuilder = new CCPAlertBuilder(this);
		dialogBuilder.setMessage(getString(R.string.fmt_delcontact_confirm)).setPositiveButton(
				R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// An id of 0 is skipped. The broadcast and finish run only when a row was
						// deleted.
						if (contactId != 0) {
							// Deletes every raw contact belonging to the aggregate contact id. Any
							// exception is shown as a toast, and the screen stays open.
							try {
								//删除联系人
								int rCount = getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
										"contact_id =?", new String[] { contactId + "" });
								if (rCount > 0) {
									// The broadcast tells listeners of this custom action that a
									// phonebook contact was removed; the screen then closes, since
									// its contact no longer exists.
									sendBroadcast(new Intent(
											"com.brinofen.sinldo.intent.CASIntent.ACTION_DELETE_CONATCT_FROM_PHONEBOOK"));
									finish();
								}
							} catch (Exception e) {
								ToastUtil.showMessage("删除联系人失败 " + e.getMessage());
							}
						}
					}
				}).setNegativeButton(R.string.dialog_cancel_button, null);
		dialogBuilder.create().show();
	
	}
	
}
