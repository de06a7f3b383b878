/*
 * Shows the contacts held in the shared contacts cache as a list. Each row either marks the
 * contact as added, when it has a SIP account, or offers an invite button that sends an invitation
 * text by SMS. onCreate builds the views through initView, loads the cached list, queries contact
 * state into it, and hands that same list to the adapter. Item clicks index back into that list,
 * so it and the adapter rows must stay in the same order. A phonebook-deletion broadcast closes
 * the screen.
 */
package com.brinofen.sinldo.ui.contact;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactsCache;
import com.brinofen.sinldo.core.structure.ArrayLists;
import com.brinofen.sinldo.dialog.CCPAlertBuilder;
import com.brinofen.sinldo.dialog.CCPAlertDialog;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.contact.Phone;
import com.brinofen.sinldo.model.list.SimpleContact;
import com.brinofen.sinldo.sqlite.UserSipInfoStorage;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.utils.LogUtil;
import com.brinofen.sinldo.utils.ToastUtil;

import java.util.List;

public class MobileFriendUI extends CASActivity {
	
	private ListView mFriendLv;
	private TextView mFriendEmptyTips;
	private TextView mSearchEmptyTips;
	private MobileFriendApapter mApapter;
    /**
     * The same list object the adapter is filled from; the click handler reads contacts by
     * position from here rather than from the adapter. It stays null when the cache returns null.
     */
    private ArrayLists<SimpleContact> mSimpleContacts;
    
    private View mMobileNotBind;
	
	@Override
	protected int getLayoutId() {
		return R.layout.mobile_friend;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		
		// The state query runs before setData, so the adapter is filled only after the contacts
		// have been passed through UserSipInfoStorage; a null list skips the query.
		mSimpleContacts = ContactsCache.getInstance().getContacts();
        if (mSimpleContacts != null) {
            UserSipInfoStorage.getInstance().queryAllContactState(mSimpleContacts);
        }
        
		// setData accepts null and then leaves the adapter empty, which makes the list show the
		// empty-friend tip.
		mApapter.setData(mSimpleContacts);
		
	}
	
	private void initView() {
        // Subscribes to the phonebook-deletion action, which onReceiveBroadcast answers by
        // finishing the activity.
        registerReceiver(new String[] {
            "com.brinofen.sinldo.intent.CASIntent.ACTION_DELETE_CONATCT_FROM_PHONEBOOK"
        });
		
		mFriendEmptyTips = (TextView)findViewById(R.id.mobile_friend_empty_msg_tip_tv);
		mFriendEmptyTips.setText(R.string.mobile_friend_empty_qmsg_tip);
		
		mSearchEmptyTips = (TextView)findViewById(R.id.empty_mobile_friend_search_tip_tv);
		mSearchEmptyTips.setText(R.string.mobile_search_no_friend);
		
		mMobileNotBind = findViewById(R.id.mobile_friend_mobile_not_bind_ll);
		
		mFriendLv = (ListView)findViewById(R.id.mobile_friend_lv);
		// The empty view is shown automatically whenever the adapter has no rows.
		mFriendLv.setEmptyView(mFriendEmptyTips);

		setActionBarTitle(R.string.mobile_friend_title);
		// The back item hides the soft keyboard before finishing, so it does not linger over the
		// previous screen.
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				finish();
				return true;
			}
		});
		
		mApapter = new MobileFriendApapter(MobileFriendUI.this);
		mFriendLv.setAdapter(mApapter);
		mFriendLv.setOnItemClickListener(mItemClickListener);
	}
	
	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView positions count header views, so those are skipped and the rest shifted;
            // with one header, a tap at position 3 maps to contact index 2.
            if (position < 0) {
                return;
            }

            int headerViewsCount = mFriendLv.getHeaderViewsCount();
            if (position < headerViewsCount) {
                return;
            }
            position = position - headerViewsCount;

            // Relies on setData having added the contacts in list order, so the shifted position
            // matches this list's index.
            SimpleContact sc = mSimpleContacts.get(position);
            if (sc == null) {
                LogUtil.e(LogUtil.getLogUtilsTag(getClass()), "null user at position = " + position);
                return;
            }
            long contactId = sc.getId();
            Intent intent = new Intent(MobileFriendUI.this, ContactDetailActivity.class);
            // The detail screen receives the contact id under the "rawContactId" extra key.
            intent.putExtra("rawContactId", contactId);
            startActivity(intent);
        }
    };
	
	public class MobileFriendApapter extends ArrayAdapter<SimpleContact> {
		private final LayoutInflater mInflater;
		private long mt = 0;
		
		public MobileFriendApapter(Context context) {
			super(context, 0);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Notification is switched off only for the clear so it does not redraw an empty list; it
		 * is switched back on before adding, so each add notifies the list again.
		 */
		public void setData(List<SimpleContact> data) {
            setNotifyOnChange(false);
            clear();
            setNotifyOnChange(true);
            if (data != null) {
                for (SimpleContact appEntry : data) {
                	add(appEntry);
                }
            }
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view;
			final ViewHolder mViewHolder;
			// A recycled view without a ViewHolder tag is inflated anew rather than cast, which
			// avoids a null holder.
			if (convertView == null || convertView.getTag() == null) {
				view = mInflater.inflate(R.layout.mobile_friend_item, parent, false);
				mViewHolder = new ViewHolder();
				mViewHolder.friendName = (TextView)view.findViewById(R.id.mobile_friend_name);
				mViewHolder.friendAddstate = (TextView)view.findViewById(R.id.mobile_friend_add_state);
				mViewHolder.friendInvite = (TextView)view.findViewById(R.id.mobile_friend_invite_tv);
				view.setTag(mViewHolder);
			} else {
				view = convertView;
				mViewHolder = (ViewHolder)view.getTag();
			}
			final SimpleContact item = getItem(position);
			if (null != item) {
			    mViewHolder.friendName.setText(item.getName());
			    // Both visibilities are set on every bind because rows are recycled; a null or
			    // empty SIP account shows the invite button, anything else shows the added label.
			    if (TextUtils.isEmpty(item.getSipaccount())) {
			        mViewHolder.friendInvite.setVisibility(View.VISIBLE);
			        mViewHolder.friendAddstate.setVisibility(View.GONE);
			    } else {
			        mViewHolder.friendInvite.setVisibility(View.GONE);
			        mViewHolder.friendAddstate.setVisibility(View.VISIBLE);
			        mViewHolder.friendAddstate.setText(R.string.friend_added);
			    }
			    
			    // The listener is replaced on each bind so a recycled row invites the contact it
			    // currently shows, captured through the final item.
			    mViewHolder.friendInvite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       sendSms(item.getPhoneList());
                    }
                });
			    
			}
			return view;
		}
		
		class ViewHolder {
			TextView friendName;
			TextView friendAddstate;
			TextView friendInvite;
		}
	}
	
    /**
     * No numbers gives a toast, exactly one goes straight to the SMS screen, and several are
     * copied into a string array for a choice dialog; for example, three numbers give a
     * three-entry dialog.
     */
    private void sendSms(List<Phone> phoneList) {
        if (phoneList == null || phoneList.size() == 0) {
            ToastUtil.showMessage(R.string.contact_none_phone_num);
            return;
        }
        int count = phoneList.size();
        if (count != 1) {
            // several numbers: let the user pick which one to invite
            String[] items = new String[count];
            for (int index = 0; index < count; index ++) {
                items[index] = phoneList.get(index).getPhoneNum();
            }
            showMultiMobilePhoneChoice(R.string.contact_select_phone_invite_num, items);
        } else {
            String mobilePhone = phoneList.get(0).getPhoneNum();
            CCPAppManager.startSystemMessage(this, mobilePhone, getString(R.string.invite_body));
        }

    }
	
	/**
	 * The title resource also serves as the identifier each ItemClickListener compares, so only
	 * this invite title triggers sending the SMS.
	 */
	private void showMultiMobilePhoneChoice(int title, String[] items) {

        CCPAlertBuilder alertBuilder = new CCPAlertBuilder(this);
        alertBuilder.setCancleble(false).setTitle(title)
                .setNegativeButton(R.string.dialog_cancel_button, null);

        View customView = View.inflate(this, R.layout.ccp_alert_switch, null);
        LinearLayout switchContainer = (LinearLayout) customView
                .findViewById(R.id.switcher_container);

        TextView tipTv = (TextView) customView.findViewById(R.id.tips_tv);
        tipTv.setVisibility(View.GONE);
        for (String text : items) {
            setDialogItemView(switchContainer, text, false, new ItemClickListener(switchContainer,
                    title));
        }

        alertBuilder.setCustomView(customView);
        CCPAlertDialog dialog = alertBuilder.create();
        // The dialog is stored as the container's tag after all rows are added, so item listeners
        // can find and dismiss it when tapped.
        switchContainer.setTag(dialog);
        dialog.show();

    }
	
	  /**
	   * The text is also kept as the view's tag so the click listener can read the number back;
	   * netPhone picks the checked or normal round drawable, and the invite dialog passes false.
	   */
	  private void setDialogItemView(LinearLayout rootView, CharSequence text, boolean netPhone,
	            View.OnClickListener l) {
	        TextView view = (TextView) View.inflate(this, R.layout.radio_btn_item, null);
	        view.setText(text);
	        view.setTag(text);
	        rootView.addView(view);
	        view.setOnClickListener(l);
	        if (netPhone) {
	            view.setCompoundDrawablesWithIntrinsicBounds(0, 0,
	                    R.drawable.round_selector_checked, 0);
	        } else {
	            view.setCompoundDrawablesWithIntrinsicBounds(0, 0,
	                    R.drawable.round_selector_normal, 0);
	        }
	    }
	    
	    /**
	     * Handles a tap on one phone number in the choice dialog.
	     */
	    private final class ItemClickListener implements View.OnClickListener {

	        private final LinearLayout mSwitchContainer;
	        private final int mId;

	        public ItemClickListener(LinearLayout switchContainer, int id) {
	            mSwitchContainer = switchContainer;
	            mId = id;
	        }

	        @Override
	        public void onClick(View v) {
	            // The number comes from the tag set in setDialogItemView, not from the displayed
	            // text.
	            String mobilePhone = (String)v.getTag();
	            if (mId == R.string.contact_select_phone_invite_num) {
	                CCPAppManager.startSystemMessage(MobileFriendUI.this, mobilePhone, getString(R.string.invite_body));
	            } 

	            // Dismissal is posted to the view's queue so it runs after the current click
	            // handling returns.
	            v.post(new Runnable() {
	                @Override
	                public void run() {
	                    Dialog dialog = (Dialog) mSwitchContainer.getTag();
	                    dialog.dismiss();
	                }
	            });

	        }
	    }

	/**
	 * No document updates are handled on this screen.
	 */
	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		
	}
	
	@Override
	protected void onReceiveBroadcast(Context context, Intent intent) {
	    super.onReceiveBroadcast(context, intent);
	    
	    // Only the phonebook-deletion action is acted on here, by closing the screen rather than
	    // reloading the list; other actions go to the superclass alone.
	    if ("com.brinofen.sinldo.intent.CASIntent.ACTION_DELETE_CONATCT_FROM_PHONEBOOK".equals(intent.getAction())) {
	        finish();
	    }
	    
	}
}
