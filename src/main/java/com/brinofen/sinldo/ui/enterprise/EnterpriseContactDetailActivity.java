/*
 * Shows one enterprise employee's details, looked up from the local employee table by the Long
 * "rawContactId" intent extra. The screen fills in the name and a photo, then builds one labelled
 * row per non-empty field. The SMS, IM, net phone and video buttons start those actions for the
 * same employee through CCPAppManager. When the activity is destroyed it releases the employee and
 * recycles the photo bitmap.
 */
package com.brinofen.sinldo.ui.enterprise;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.contact.ContactsManager;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.contact.Contact;
import com.brinofen.sinldo.model.enterprise.Employee;
import com.brinofen.sinldo.model.list.SimpleContact;
import com.brinofen.sinldo.sqlite.DeptEmploSQlManager;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.sqlite.UserSipInfoStorage;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.TextUtil;
import com.brinofen.sinldo.utils.ToastUtil;

public class EnterpriseContactDetailActivity extends CASActivity implements
		View.OnClickListener {

	private LinearLayout mContactDetailLayout;
	private ImageButton photoBtn;
	private Employee mEmployee;

	@Override
	protected void onUpdateUI(Document document) throws Exception {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.contact_enterprise_contactDetail);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
		initResourceRefs();
		handleIntent(getIntent());
	}

	private void initResourceRefs() {
		mContactDetailLayout = (LinearLayout) findViewById(R.id.contact_details);
		findViewById(R.id.sms_chat).setOnClickListener(this);
		findViewById(R.id.im_chat).setOnClickListener(this);
		findViewById(R.id.net_phone_chat).setOnClickListener(this);
		findViewById(R.id.video_chat).setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_contact_detail;
	}
	/**
	 * The screen closes with a toast when no employee matches the id; otherwise the whole UI is
	 * built from that record.
	 */
	private void handleIntent(Intent intent) {
		if (null == intent) {
			return;
		}
		long rawContactId = getRawContactId(intent);
		mEmployee = DeptEmploSQlManager.getInstance().queryEmployee(rawContactId);
		if(mEmployee == null){
			ToastUtil.showMessage(R.string.contact_is_not_exist);
			finish();
		}else{
			updataUI(mEmployee);			
		}
	}

	private long getRawContactId(Intent intent) {
		// Returns -1 when the extras are missing or the extra is not a Long; finish() only
		// schedules closing, so handleIntent still looks up -1.
		long rawContactId = -1;
		Bundle extras = intent.getExtras();
		if (extras == null) {
			finish();
			return rawContactId;
		}
		Object extra = extras.get("rawContactId");
		if(extra != null && (extra instanceof Long)){
			rawContactId = (Long)extra;
		}else{
			finish();
		}
		return rawContactId;
	}

	private void updataUI(Employee contact) {
		TextView nameTv = (TextView) findViewById(R.id.contact_nameTv);
		String name = contact.getDisplayName();
		if (null != name) {
			nameTv.setText(name);
		}
		// The photo comes first from the matching phone contact's icon bytes and then from
		// UserSipInfoStorage by mobile number. Any exception here leaves the photo button as laid
		// out, and the detail rows are still built.
		try {
			SimpleContact simpleContact = Global.getCacheContact(contact.getMobileNum());
			Bitmap bitmap = null;
			if (simpleContact != null) {
				Contact phoneContact = ContactsManager.getInstance().getContract(
						simpleContact.getId());
				byte[] icon = phoneContact.getIcon();
				if (null != icon) {
					bitmap = BitmapFactory
							.decodeByteArray(icon, 0, icon.length);
				}
			}
			if (null == bitmap) {
				bitmap = loadCCPPhoto(contact.getMobileNum());
			}
			if (null != bitmap) {
				photoBtn = (ImageButton) findViewById(R.id.editPhotoBtn);
				photoBtn.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		} catch (Exception e) {
		}

		handleContactDetails(contact);
	}

	private void handleContactDetails(Employee contact) {
		// Old rows are removed first, so building the details again does not stack duplicates.
		mContactDetailLayout.removeAllViews();
		// 简洁版 联系人数据信息
		LinearLayout simpleContainer = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.layout_contact_detail_container_simple, null);
		LinearLayout contactContainer = (LinearLayout) simpleContainer
				.findViewById(R.id.contact_info);

		// label 手机
		if (!TextUtils.isEmpty(contact.getMobileNum())) {
			// The address argument is always empty here, so the row shows the
			// contact_detail_addr_unknown text.
			RelativeLayout simple = getPhoneSimpleLabel("移动电话",
					contact.getMobileNum(), "");
			contactContainer.addView(simple);
		}
		// label 职位
		if (!TextUtils.isEmpty(contact.getWorkPosition())) {
			RelativeLayout simplePositionLabel = getSimpleLabel("职位",
					contact.getWorkPosition());
			contactContainer.addView(simplePositionLabel);
		}
		// label 工作邮箱
		if (!TextUtils.isEmpty(contact.getEmail())) {
			RelativeLayout simpleEmailLabel = getSimpleLabel("工作邮箱",
					contact.getEmail());
			contactContainer.addView(simpleEmailLabel);
		}
		// label 分机号码
		if (!TextUtils.isEmpty(contact.getExtNumber())) {
			RelativeLayout simpleExtLabel = getSimpleLabel("分机号",
					contact.getExtNumber());
			contactContainer.addView(simpleExtLabel);
		}
		// label IM
		if (!TextUtils.isEmpty(contact.getQq())) {
			RelativeLayout simpleImLabel = getSimpleLabel("IM",
					contact.getQq());
			contactContainer.addView(simpleImLabel);
		}

		// Rows appear in a fixed order and only for non-empty fields; with only a mobile number
		// and an email, two rows are added and the email row's divider is hidden. With no rows,
		// both the container and its title are hidden.
		if (contactContainer.getChildCount() > 0) {
			contactContainer.setVisibility(View.VISIBLE);
			// 隐藏最后一项的分割线
			contactContainer.getChildAt(contactContainer.getChildCount() - 1)
					.findViewById(R.id.contact_detial_dividing_line)
					.setVisibility(View.GONE);

			// 类型标题
			simpleContainer.findViewById(R.id.contact_type_title)
					.setVisibility(View.VISIBLE);
		} else {
			contactContainer.setVisibility(View.GONE);
			// 类型标题
			simpleContainer.findViewById(R.id.contact_type_title)
					.setVisibility(View.GONE);
		}

		mContactDetailLayout.addView(simpleContainer);
	}

	private Bitmap loadCCPPhoto(String mobileNumer) {
		if(TextUtils.isEmpty(mobileNumer))return null;
			return UserSipInfoStorage.getInstance()
					.loadContactStatePhoto(mobileNumer);
	}

	private RelativeLayout getPhoneSimpleLabel(String typeStr,
			String contentTVStr, String phoneAdd) {
		// Same as getSimpleLabel, plus an address line; an empty type or address is replaced by
		// its default string.
		RelativeLayout simpleLabel = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.layout_contact_detail_label_phone_simple,
						null);
		TextView typeTv = (TextView) simpleLabel
				.findViewById(R.id.contact_detail_typeTv);

		String type = typeStr;
		if (TextUtil.isEmpty(typeStr)) {
			type = getString(R.string.contact_default_type);
		}
		String phoneAdds = phoneAdd;
		if (TextUtil.isEmpty(phoneAdd)) {
			phoneAdds = getString(R.string.contact_detail_addr_unknown);
		}
		typeTv.setText(type);

		TextView contentTv = (TextView) simpleLabel
				.findViewById(R.id.contact_detail_contentTV);
		contentTv.setText(contentTVStr);

		TextView phoneAddr = (TextView) simpleLabel
				.findViewById(R.id.contact_detail_phone_addr);
		phoneAddr.setText(phoneAdds);

		return simpleLabel;
	}

	private RelativeLayout getSimpleLabel(String typeStr, String contentTVStr) {
		RelativeLayout simpleLabel = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.layout_contact_detail_label_simple, null);
		TextView typeTv = (TextView) simpleLabel
				.findViewById(R.id.contact_detail_typeTv);
		String type = typeStr;
		if (TextUtil.isEmpty(typeStr)) {
			type = getString(R.string.contact_default_type);
		}
		typeTv.setText(type);
		TextView contentTv = (TextView) simpleLabel
				.findViewById(R.id.contact_detail_contentTV);
		contentTv.setText(contentTVStr);

		return simpleLabel;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContactDetailLayout = null;
		// The employee is released and nulled here, so the click handlers must not run after
		// destruction.
		if (mEmployee != null) {
			mEmployee.released();
			mEmployee = null;
		}
		// The drawable is detached from the button before its bitmap is recycled, so the view no
		// longer draws a recycled bitmap.
		if (photoBtn != null && photoBtn.getDrawable() != null) {
			BitmapDrawable bmpDraw = (BitmapDrawable) photoBtn.getDrawable();
			Bitmap bmp = bmpDraw.getBitmap();
			photoBtn.setImageDrawable(null);
			if (bmp != null) {
				bmp.recycle();
			}
		}
		System.gc();
	}

	@Override
	public void onClick(View v) {
		// Net phone and SMS always run; IM and video share the lookup below and then branch on the
		// clicked id.
		switch (v.getId()) {
		case R.id.net_phone_chat:
			CCPAppManager.getNetPhoneManager(this).doNetPhone(mEmployee.getMobileNum(), mEmployee.getVoipaccount(), true);
			break;
		case R.id.sms_chat:
			CCPAppManager.startSystemMessage(this, mEmployee.getMobileNum());
			break;
		case R.id.im_chat:
		case R.id.video_chat:
			// While Global.IsActive is false, IM and video clicks do nothing.
			if(!Global.IsActive){
				return;
			}
			final String voipaccount = mEmployee.getVoipaccount();
			final String owner = mEmployee.getMobileNum();
			final String display = mEmployee.getDisplayName();
			long threadId;
			// The stored session id for this VoIP account is looked up and passed so the IM screen
			// can use that thread.
			threadId = SQLiteManager.getInstance().querySessionIdForByContactId(
						voipaccount);
			if(R.id.im_chat == v.getId()){
				CCPAppManager.startIMessageActivity(this, threadId,
						voipaccount, owner, display);
			}else
			if(R.id.video_chat == v.getId()){
				CCPAppManager.getNetPhoneManager(this).
				startVideoCall(this, owner,voipaccount);
			}
			break;
		}
	}

}
