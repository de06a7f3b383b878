/*
 * Shows the enterprise contact directory: the activity adds one fragment, either the employee list
 * or a permission screen, depending on the client's company-invite value. The list fragment asks
 * ContactService for employees and receives them back in onUpdateUI. It keeps every received
 * employee in allEmployees and pushes what is shown into one shared adapter. It filters that list
 * as the search box changes, and jumps to a letter section when the alphabet bar is touched. The
 * adapter draws rows with letter headers and avatars and redraws when ContactPhotoLoader reports a
 * loaded photo.
 */
package com.brinofen.sinldo.ui.enterprise;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.consult.util.CharactorParse;
import com.brinofen.sinldo.consult.util.ContactComparator;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.core.tools.ContactPhotoLoader;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.enterprise.Department;
import com.brinofen.sinldo.model.enterprise.Employee;
import com.brinofen.sinldo.model.list.SimpleContact;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.CCPListFragment;
import com.brinofen.sinldo.ui.base.AlphabetScrollBar;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 企业通讯录列表界面
 */
public class EnterpriseContactActivity extends CASActivity implements OnDepartmentClickListener {

	public static final int INDEX_ENTERPRISE_ALL = 1;
	/**
	 * These fields are static, so every list fragment instance shares them; onActivityCreated
	 * assigns them and onDestroyView sets et_search and the adapter back to null.
	 */
	static EditText et_search;
	public static EnterpriseContactApapter mEnterpriseApapter;
	static Drawable mIconSearchClear; 
	static Drawable mIconSearchDefault; 
	/**
	 * Tracks whether the search box is empty so the clear icon is swapped only on an
	 * empty/non-empty transition; it is static, so each new search box sets it back to true.
	 */
	static boolean isSearchEmpty = true;
	@Override
	protected int getLayoutId() {
		return R.layout.enterpriseui_activity_container;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		FragmentManager fm = getSupportFragmentManager();

		// Add the list fragment, or the permission fragment, as our sole content.
		if (fm.findFragmentById(R.id.ccp_root_view) == null) {
			// Only the TYPE_ENTERPRISE_BELONG invite value gets the employee list; any other
			// value, null included, shows the permission fragment instead.
			if(EnterprisePemissionActivity.EnterprisePemissionFragment.TYPE_ENTERPRISE_BELONG.equals(Global.clientInfo().getCompanyInvite())){
				EnterpriseContactListFragment list = new EnterpriseContactListFragment();
				fm.beginTransaction().add(R.id.ccp_root_view, list).commit();
			}else{
			EnterprisePemissionActivity.EnterprisePemissionFragment pemissionFragment = new EnterprisePemissionActivity.EnterprisePemissionFragment();
			fm.beginTransaction().add(R.id.ccp_root_view, pemissionFragment).commit();
			}
		}
	}
	private void initTitleBar() {
		setActionBarTitle(R.string.enterprise_all_contacts);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {

	}

	@Override
	public void onDepartmentClick(Department department) {

	}

	@SuppressLint("ValidFragment")
	public static class EnterpriseContactListFragment extends CCPListFragment {
		public int mIndex;
		private AlphabetScrollBar mLetterScrollBar;

		/**
		 * Create a new instance with the given index.
		 */
		static EnterpriseContactListFragment newInstance(int index) {
			EnterpriseContactListFragment f = new EnterpriseContactListFragment();

			// Supply index input as an argument.
			Bundle args = new Bundle();
			// onCreate reads this back into mIndex, and onActivityCreated uses it to pick between
			// the whole-directory load and the per-department load.
			args.putInt("index", index);
			f.setArguments(args);

			return f;
		}
		/**
		 * Collects every employee from every matching reply, so filtering searches all of them
		 * even when the adapter currently shows a subset.
		 */
		private List<Employee> allEmployees = new ArrayList<Employee>();
		public List<Employee> getData() {
			return allEmployees;
		}
		@Override
		protected void onUpdateUI(Document document) throws Exception {
			// Only the two enterprise-contact request keys fill the list, and only while the view is
			// there: a reply after onDestroyView has no adapter. Every other document is ignored.
			if(getView() != null && (Global.RequestKey.KEY_LOAD_ENTERPRISE_CONTACTS_ALL.equals(document.getRequestKey())|| Global.RequestKey.KEY_LOAD_ENTERPRISE_CONTACTS_BY_ID.equals(document.getRequestKey()))){
				List<Employee> employees = (List<Employee>) document.getDataList();
				// Each reply is appended, so a second reply adds to the employees already held
				// rather than replacing them.
				for(int i = 0;i<employees.size();i++){
					allEmployees.add(employees.get(i));
				}
				// The adapter shows just this reply's employees in the order received; sorting
				// happens only in filterContactData.
				mEnterpriseApapter.setData(employees);
			// Animates the list in when the fragment is already resumed, otherwise shows it at
			// once.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}
		}

		@Override
		protected boolean isPullRefreshEnabled() {
			return false;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without arguments, such as when the activity creates the fragment directly, mIndex
			// is 0 and the whole-directory load is used.
			mIndex = getArguments() != null ? getArguments().getInt("index") : 0;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.enterprise_contact, null);
		}

		@Override
		public int getTitleLayoutId() {
			return -1;
		}

		@Override
		protected void onReleaseTabUI() {

		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Unregisters the adapter from the photo loader and drops the shared view references,
			// so the static fields do not hold onto a destroyed view.
			if(mEnterpriseApapter != null){
				mEnterpriseApapter.release();
				mEnterpriseApapter = null;
			}
			et_search = null;
			if(mLetterScrollBar != null){
				mLetterScrollBar.releaseLetterTouchListener();
				mLetterScrollBar = null;	
			}
		}
		public void filterContactData(String key){
				// A match is either the lower-cased CharactorParse.getSpell form of the display
				// name containing the lower-cased key, or the raw display name containing the key
				// as typed, which is case-sensitive.
				List<Employee> tmp = new ArrayList<Employee>();
				tmp.clear();
				if(TextUtils.isEmpty(key)){
					// An empty key reuses the master list itself, so the sort below reorders
					// allEmployees in place.
					tmp = allEmployees;
				}else{
					for(Employee employee : allEmployees){
						if (CharactorParse.getSpell(employee.getDisplayName()).toLowerCase().contains(key.toLowerCase())
							|| employee.getDisplayName().contains(key)) {
							tmp.add(employee);
						}
					}
				}
				// Sorting happens on every call, so each filtered result is shown in
				// ContactComparator order.
				Collections.sort(tmp, new ContactComparator()); 
				mEnterpriseApapter.setData(tmp);
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setEmptyText(getString(R.string.enterprise_contact_empty));
			et_search = (EditText)findViewById(R.id.search_name);
			// A newly created search box starts empty, so the shared flag is reset to match its
			// default icon state.
			isSearchEmpty = true;
			final Resources res = getResources(); 
			mIconSearchDefault = res.getDrawable(R.drawable.txt_search_default);
			mIconSearchClear = res.getDrawable(R.drawable.txt_search_clear);
			et_search.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Runs a full filter over allEmployees on every keystroke; clearing the box
					// yields the whole list again.
					filterContactData(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (TextUtils.isEmpty(s)) {
						// Changes the icons only when the box goes from empty to non-empty or
						// back, not on every keystroke.
						if (!isSearchEmpty){ 
							et_search.setCompoundDrawablesWithIntrinsicBounds(mIconSearchDefault, null, null,
									null); 
							isSearchEmpty = true; 
						} 
					} else {
						if (isSearchEmpty){ 
							et_search.setCompoundDrawablesWithIntrinsicBounds(mIconSearchDefault,
									null, mIconSearchClear, null); 
							isSearchEmpty = false; 
					} 
						
					}
				}
			});
			et_search.setOnTouchListener(new View.OnTouchListener() { 

				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					// The touch counts only on finger release while text is present, which is the
					// only time the clear icon is drawn.
					if (!isSearchEmpty && event.getAction() == MotionEvent.ACTION_UP) { 
					//getCompoundDrawables()得到一个长度为4的数组，分别表示左上右下四张图片 
						Drawable drawable = et_search.getCompoundDrawables()[2]; 
						//如果右边没有图片，不再处理 
						if (drawable == null){ 
							return false; 
						} 
						//如果不是按下图标，直接返回 
						if (event.getX() < et_search.getWidth() - et_search.getPaddingRight() - drawable.getIntrinsicWidth()){
							return false; 
						} 
						// Setting empty text triggers the TextWatcher, which refilters to the full
						// list and swaps back the default icon.
						et_search.setText(""); 
						return true; 
					} 
					return false; 
				} 
			}); 
			mEnterpriseApapter = new EnterpriseContactApapter(getActivity());
			setListAdapter(mEnterpriseApapter);
			// The list stays hidden until onUpdateUI receives a reply and shows it.
			setListShown(false);
			// Both calls pass 200; a nonzero index is passed as the department id.
			if(mIndex == 0){
				ContactService.getInstance().loadEnterpriseContactsPage(this,
						200);
			}else{
				ContactService.getInstance().loadEnterpriseContactsByDeptid(this,
						200, mIndex);
			}
			initLetterUIResourceRefs();
		}
		@Override
		public void onResume() {
			super.onResume();
		}
		@Override
		protected void onTabFragmentClick() {

		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);
			LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseContactListFragment.class),
					"onListItemClick tabIndex " + mIndex + " ,position " + position);
			if (null == getListView()) {
				return;
			}
			// Header rows shift positions, so with one header a tap at position 3 reads adapter
			// item 2; taps on headers are ignored.
			int headerViewsCount = 0;
			if (getListView() != null) {
				headerViewsCount = getListView().getHeaderViewsCount();
				if (position < headerViewsCount) {
					return;
				}
			}
			final int _position = position - headerViewsCount;
			Employee employee = (Employee) getListAdapter().getItem(
					_position);
			if (employee != null) {
				CCPAppManager.doViewEnterpriseContactDetail(getActivity(),
						employee.getId());
			}
		}

		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			if (isVisibleToUser) {
				LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseContactListFragment.class),
						"isVisibleToUser");
			}
		}

		private void initLetterUIResourceRefs() {
			// The listener is attached only once per view; onDestroyView nulls the bar, so a
			// recreated view attaches it again.
			if (null == mLetterScrollBar) {
				mLetterScrollBar = (AlphabetScrollBar) findViewById(R.id.address_scrollbar);
				mLetterScrollBar
						.setOnLettersTouchListener(new AlphabetScrollBar.OnLettersTouchListener() {
							@Override
							public void onLetterTouched(MotionEvent event, String letter) {
								if (mEnterpriseApapter != null) {
									// getPosition returns 0 when no row has the letter, so an
									// unknown letter scrolls to the top.
									int position = mEnterpriseApapter.getPosition(letter);
									if (position != -1) {
										getListView().setSelection(position);
									}
								}
							}
						});
			}
		}
	}
	@Override
	public void OnEnterpriseInit() {
		
	}
	/**
	 * Stores rows both in ArrayAdapter's own list and in mFillData, which letter lookups scan.
	 */
	public static class EnterpriseContactApapter extends ArrayAdapter<Employee>
	implements ContactPhotoLoader.PhotoLoadCallBack{

		public ContactPhotoLoader mContactPhotoLoader;
		private List<Employee> mFillData = new ArrayList<Employee>();
		public EnterpriseContactApapter(Context context){

			super(context, 0);
			// Registers itself as the photo loader's callback; release() clears that registration,
			// and onDestroyView calls it.
			mContactPhotoLoader = ContactPhotoLoader.getInstance();
			mContactPhotoLoader.setPhotoLoadCallBack(this);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setData(List<Employee> data) {
			// Both lists are cleared before copying, so each call replaces the content; a null
			// list leaves the adapter empty.
			clear();
			mFillData.clear();
			if (data != null) {
				for (Employee appEntry : data) {
					add(appEntry);
					mFillData.add(appEntry);
				}
			}
		}

		@Override
		public void onPhotoLoaded() {
			notifyDataSetChanged();
		}
		
		public void release(){
			mContactPhotoLoader.setPhotoLoadCallBack(null);
		}
		/**
		 * 通过字母获取列表中的位置，未找到时返回0。
		 */
		public int getPosition(String letter) {
			int position = 0;
			// Returns the first row whose letter matches, ignoring case, which is where that
			// letter's section starts.
			for(int i = 0; i < mFillData.size(); i ++) {
				if(letter.equalsIgnoreCase(mFillData.get(i).letter)) {
					position = i;
					break;
				}
			}
			return position;
		}

		private final LayoutInflater mInflater;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			final ViewHolder mViewHolder;
			SimpleContact contact = null;
			final Employee model;
			// A recycled view without a ViewHolder tag is not reused, and a fresh row is inflated
			// instead.
			if (convertView == null || convertView.getTag() == null) {
				view = mInflater.inflate(R.layout.list_contact_item, parent,
						false);
				mViewHolder = new ViewHolder();
				mViewHolder.name_tv = (TextView) view.findViewById(R.id.tv_name);
				mViewHolder.tv_number = (TextView) view.findViewById(R.id.tv_num);
				mViewHolder.avatar_iv = (ImageView) view
						.findViewById(R.id.ImageView_Photo);
				mViewHolder.tvCatalog = (TextView) view
						.findViewById(R.id.contactitem_catalog);
				view.setTag(mViewHolder);
			} else {
				view = convertView;
				mViewHolder = (ViewHolder) view.getTag();
			}

			model = getItem(position);

			if (model != null) {
				// The letter header shows on the first row and wherever the letter changes; with
				// letters A, A, B, rows 0 and 2 show headers.
				if (position != 0
						&& model.letter.equals(getItem(position - 1).letter)) {
					mViewHolder.tvCatalog.setVisibility(View.GONE);
				} else {
					mViewHolder.tvCatalog.setVisibility(View.VISIBLE);
					mViewHolder.tvCatalog.setText(model.letter);
				}

				mViewHolder.name_tv.setText(model.getDisplayName());
				mViewHolder.tv_number.setText(model.getMobileNum());
				Bitmap photo = mContactPhotoLoader.getPhoto(model.getMobileNum());
				// A recycled bitmap cannot be drawn, so it falls back like a cache miss.
				if(photo != null && !photo.isRecycled()){
					mViewHolder.avatar_iv.setImageBitmap(photo);
				}else{
					mViewHolder.avatar_iv.setImageBitmap(mContactPhotoLoader
							.getDefaultAvatar());
					contact = Global.getCacheContact(model.getMobileNum());
					// A load is requested only when the cached phone contact has a photo id or the
					// employee has a urlmd5; otherwise the default avatar stays.
					if(contact!=null && contact.getPhotoId()!= 0 ||
							!TextUtils.isEmpty(model.getUrlmd5())){
						mContactPhotoLoader.load(model.getMobileNum());	
					}
				}
			}
			return view;
		}
		
		static class ViewHolder {
			TextView tvCatalog;
			TextView name_tv;
			TextView tv_number;
			ImageView avatar_iv;

		}

	}
}
