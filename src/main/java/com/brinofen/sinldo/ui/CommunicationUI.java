/*
 * Shows the signed-in user's conversation list in a pull-to-refresh ListView topped by two header
 * banners, one for an in-progress conference and one for lost connection. onResume reloads the
 * per-contact settings map, refreshes both banners and asks ContactService to load conversations.
 * The loaded list reaches onUpdateUI, where filterUserSettings moves sticky conversations to the
 * front before the adapter is refilled. Registered broadcasts trigger a reload or a banner check.
 * A long press opens a menu whose choices are handled in OnActionMenuSelected, and mImConversation
 * carries the chosen row from a delete request to the onUpdateUI callback that removes it.
 */
package com.brinofen.sinldo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.core.tools.ContactPhotoLoader;
import com.brinofen.sinldo.dialog.CCPAlertBuilder;
import com.brinofen.sinldo.dialog.CCPAlertDialog;
import com.brinofen.sinldo.dialog.CCPProgressDialog;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.conference.Interphone;
import com.brinofen.sinldo.model.im.IMConversation;
import com.brinofen.sinldo.model.im.IMessageDetailFactory;
import com.brinofen.sinldo.model.im.UserSetting;
import com.brinofen.sinldo.sqlite.DeptEmploSQlManager;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.sqlite.UserSettingInfoStorage;
import com.brinofen.sinldo.ui.base.CCPPullToRefreshListView;
import com.brinofen.sinldo.ui.base.banner.ConferenceBannerView;
import com.brinofen.sinldo.ui.base.banner.NetWarnBannerView;
import com.brinofen.sinldo.ui.chatroom.ChatroomConversation;
import com.brinofen.sinldo.ui.enterprise.EnterprisePemissionActivity.EnterprisePemissionFragment;
import com.brinofen.sinldo.ui.plugin.CCPSubMenuHelper;
import com.brinofen.sinldo.ui.plugin.menu.ActionMenu;
import com.brinofen.sinldo.ui.tools.ChattingConversationHelper;
import com.brinofen.sinldo.ui.tools.ListViewTools;
import com.brinofen.sinldo.utils.CheckUtil;
import com.brinofen.sinldo.utils.DateUtil;
import com.brinofen.sinldo.utils.GenerateUtils;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.LogUtil;
import com.brinofen.sinldo.utils.TextUtil;
import com.brinofen.sinldo.utils.ToastUtil;
import com.brinofen.sinldo.utils.plugin.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通信界面
 * <p>显示当前用户的会话列表(包括单聊和讨论组会话)
 */
public class CommunicationUI extends TabFragment implements android.view.View.OnClickListener, AdapterView.OnItemClickListener, ContactPhotoLoader.PhotoLoadCallBack, ActionMenu.OnActionMenuItemSelectedListener {


    /**列表*/
    private ListView mListView;
    /**适配器*/
    ConversationAdapter mAdapter;
    /**长按菜单操作的会话记录*/
    private IMConversation mImConversation;
    /**长按菜单*/
    private CCPSubMenuHelper mSubMenuHelper;
    /**网络状态*/
    private NetWarnBannerView mNetWarnBannerView;
    /**通话状态*/
    private ConferenceBannerView mConferenceBannerView;
    /**
     * Wrapper inflated around the conference banner; it is the first list header and is kept as a
     * field so a later onActivityCreated can remove it again.
     */
    private View mConferenceHeadView;
    /**
     * Per-contact settings keyed by contact id, reloaded in onResume. filterUserSettings reads
     * stickyTop from it, and refreshUsetSettingStickyTop puts changed entries here so the next
     * filter pass sees them without reading storage again.
     */
    private HashMap<String, UserSetting> mUserSettings;
    /**
     * Reused list, cleared and refilled on each load. setData adds its items one by one to the
     * adapter's own list, so clearing this list later does not change what the adapter shows.
     */
    private ArrayList<IMConversation> sessions;

    @Override
    protected int getLayoutId() {
        // The layout must contain pull_refresh_list and empty_conversation_tv, which
        // onActivityCreated looks up by id.
        return R.layout.tab_communication;
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	       // The long-press menu is registered through CCPSubMenuHelper with this fragment as its
	       // listener, and its choices are handled in OnActionMenuSelected; this override only
	       // defers to the default.
	       return super.onContextItemSelected(item);
	  
	}
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 防止在ListView中添加AdHeaderView时先移除已添加的头信息.
        if (mListView != null) {
            // The adapter is detached before the old headers are removed, and further down both
            // headers are added before the new adapter is set, so headers are never added to a
            // list that already has an adapter.
            mListView.setAdapter(null);
            if (mConferenceBannerView != null) {
                mListView.removeHeaderView(mConferenceHeadView);
            }
            if (mNetWarnBannerView != null && mNetWarnBannerView.getView() != null) {
                mListView.removeHeaderView(mNetWarnBannerView.getView());
            }
        }
        // A new helper is made for each activity creation; the long-click listener uses it to show
        // the per-row menu.
        mSubMenuHelper = new CCPSubMenuHelper(getActivity());
        
     
        // Set up refresher
        CCPPullToRefreshListView pullRefreshListView = (CCPPullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // mListView is replaced by the refreshable view of this layout, so the cleanup above acts
        // only on a list left from an earlier creation.
        pullRefreshListView.setListView(getActivity(), R.layout.main_chatting);
        mListView = pullRefreshListView.getRefreshableView();
        // 使用空置Tips容易受上拉下拉刷新影响,从布局文件中移除空置Tips布局,在代码中通过findviewById找到并设置空
        // 置View到ListView
        View emptyView = findViewById(R.id.empty_conversation_tv);
        // The empty view is looked up from the fragment layout rather than the list layout, so
        // pull gestures do not move it.
        mListView.setEmptyView(emptyView);
        mListView.setDrawingCacheEnabled(false);
        mListView.setScrollingCacheEnabled(false);
        // 注册ListView条目点击监听器
        mListView.setOnItemClickListener(this);
        // 注册ListView条目长按点击监听器
        mListView.setOnItemLongClickListener(mViewItemLongClickListener);
        // 初始化通话状态头条目视图
        mConferenceHeadView = View.inflate(getActivity(), R.layout.conference_banner_view, null);
        mConferenceBannerView = (ConferenceBannerView) mConferenceHeadView.findViewById(R.id.conference_banner);
        mConferenceBannerView.setOnBannerViewClickListener(mBannerViewClickLinstener);
        // 添加网络断开状态提示头条目视图
        mNetWarnBannerView = new NetWarnBannerView(getActivity());
        //添加到头部
        mListView.addHeaderView(mConferenceHeadView);
        //网络状态提示头
        if (mNetWarnBannerView != null && mNetWarnBannerView.getView() != null) {
            mListView.addHeaderView(mNetWarnBannerView.getView());
        }

        // 设置ListView Adapter适配器
        mAdapter = new ConversationAdapter(getActivity());
        // The action strings registered next must match the ones compared in handleReceiver; any
        // other action does nothing there.
        mListView.setAdapter(mAdapter);
		//注册需要监听的广播
        registerReceiver(new String[]{
        		"com.brinofen.sinldo.intent.CASIntent.INTENT_IM_RECIVE",
        		"com.brinofen.sinldo.intent.CASIntent.ACCOUT_INIT_CONTACTS",
        		"com.brinofen.sinldo.intent.CASIntent.INTENT_RECIVE_INTER_PHONE",
        		"com.brinofen.sinldo.intent.CASIntent.INTENT_OVER_INTER_PHONE",
        		"com.brinofen.sinldo.intent.CASIntent.INTENT_DISCONNECT_CCP",
        		"com.brinofen.sinldo.intent.CASIntent.INTENT_CONNECT_CCP"});
    }

    /**
     * 显示进行中的多个会议,供用户选择加入
     */
    private void showMultiterm(){
        // Builds a cancel-only dialog that lists each capability room by its conference number;
        // tapping a row joins that room and closes the dialog.
        CCPAlertBuilder builder = new CCPAlertBuilder(getActivity());
        builder.setCancleble(true).setNegativeButton(R.string.dialog_cancel_button, null); //不显示确定按钮
        
        View customView = View.inflate(getActivity(), R.layout.ccp_alert_switch, null);
        // The tips text is hidden, so the dialog shows only the room rows.
        customView.findViewById(R.id.tips_tv).setVisibility(View.GONE);
        final LinearLayout switchContainer = (LinearLayout)customView.findViewById(R.id.switcher_container);
        
        // Each Interphone becomes one row; the listener captures that Interphone, so each row
        // joins its own conference number.
        List<Interphone> capabilitys = DeptEmploSQlManager.getInstance().queryCapability();
        for (final Interphone interphone : capabilitys ) {
        	setDialogItemView(switchContainer,interphone.getConferenceNo(),new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				CCPAppManager.doJoinTalkRoom(getActivity(), interphone.getConferenceNo());
    				// Dismissal is posted to the row's view, so it runs after this click has been
    				// handled and the join call has been made.
    				v.post(new Runnable() {
    	                    @Override
    	                    public void run() {
    	                    	((Dialog) switchContainer.getTag()).dismiss();
    	                    }
    	                });
    			}
    		});
		}
        
        
        builder.setCustomView(customView);
        CCPAlertDialog configDialog = builder.create();
        // The dialog is stored as the container's tag before show(). Row clicks can only happen
        // once the dialog is visible, so the listeners can always fetch it from the tag.
        switchContainer.setTag(configDialog);
        configDialog.show();
    }

    /**
     * 动态添加 设置对话框条目控件
     * @param rootView 显示的父容器
     * @param text 显示的文本
     * @param listener 控件点击事件监听
     */
    private void setDialogItemView(LinearLayout rootView, CharSequence text, View.OnClickListener listener) {
        // Each row is a TextView inflated from radio_btn_item, with its compound drawables cleared
        // so that only the text shows.
        final TextView textView = (TextView) View.inflate(getActivity(), R.layout.radio_btn_item, null);
        textView.setText(text);
        // The label is also kept as the tag, so code holding only the view can read which
        // conference the row is for.
        textView.setTag(text);
        rootView.addView(textView);
        textView.setCompoundDrawables(null, null, null, null);
        textView.setOnClickListener(listener);
    }

    /**
     * 按请求Key更新界面
     * @param document
     */
    @Override
    protected void onUpdateUI(Document document) throws Exception {
        // Only two request keys are handled; documents with any other key leave the list
        // unchanged.
        if (Global.RequestKey.KEY_LOAD_IM_SESSION.equals(document.getRequestKey())) {
            // 加载IM会话列表
            ArrayList<IMConversation> tempSessions = (ArrayList<IMConversation>) document.getDataList();
            filterUserSettings(tempSessions);
            mAdapter.setData(sessions);
            // setData notifies once for each item it adds. For an empty but non-null list no add
            // runs, so this call is what redraws the cleared list.
            mAdapter.notifyDataSetChanged();
        } else if (Global.RequestKey.KEY_DELETE_GROUP_MESSAGE.equals(document.getRequestKey())) {
            //清空消息是特定的某一条,移除当前记录
            if (mImConversation != null) {
                mAdapter.remove(mImConversation);
                mImConversation = null;
            }
            // Closes the progress dialog opened for the delete in OnActionMenuSelected.
            closeConnectionProgress();
            updateLauncherUITabView();
        }
    }
    /**
     * 过滤置顶数据
     * @param tempSessions
     */
	private void filterUserSettings(ArrayList<IMConversation> tempSessions) {
		// sessions is created lazily on the first load and then reused.
		if (sessions == null) {
			sessions = new ArrayList<IMConversation>();
		}
		sessions.clear();
		// With no settings at all, the incoming order is kept unchanged.
		if (mUserSettings == null || mUserSettings.isEmpty()) {
			sessions.addAll(tempSessions);
		}else{
			// Sticky conversations are inserted at index 0 and the rest appended. Example:
			// incoming [A, B*, C*] with B and C sticky gives [A], then [B, A], then [C, B, A], so
			// sticky rows end up in reverse of their incoming order.
			for (IMConversation	conversation : tempSessions) {
				// A conversation counts as sticky only if the map holds an entry for its contact
				// id and that entry's stickyTop is true.
				if (mUserSettings.containsKey(conversation.getContactId()) && 
					mUserSettings.get(conversation.getContactId()).stickyTop) {
					//置顶
					conversation.setStickyTop(true);
					sessions.add(0, conversation);
				}else{
					sessions.add(conversation);
				}
				
			}
		}
	}
	
	
    /**
     * 生命周期 onResume 事件.
     */
    @Override
    public void onResume() {
        // Both banners are checked against the stored interphone state and the client connection
        // each time the tab becomes visible.
        super.onResume();
        checkConferenceBannerView();
        checkNetWarnBannerView();
         // Settings are reloaded before the session load is requested, so the filtering of that
         // load sees current sticky flags.
         mUserSettings = UserSettingInfoStorage.getInstance().getAllUserSetting();
        // A null result is replaced with an empty map, so filterUserSettings and
        // refreshUsetSettingStickyTop can use it without null checks.
        if (mUserSettings == null) {
        	 mUserSettings = new HashMap<String, UserSetting>();
		}
        // The list shown is the one handled in onUpdateUI under KEY_LOAD_IM_SESSION.
        ContactService.getInstance().loadIMessageSessions(CommunicationUI.this);
    }

    /**
     * 控件事件处理过程中没有额外的业作,故此方法不需要再实现.
     */
    @Override
    public void onClick(View v) {
    }

 

    /** 会议Banner点击事件  */
    private final View.OnClickListener mBannerViewClickLinstener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
			// The choice depends on the number of capability rooms: none, exactly one, or several.
			List<Interphone> capabilitys = DeptEmploSQlManager.getInstance().queryCapability();
			// With no rooms the banner is re-evaluated from the in-progress interphone query,
			// which hides it when nothing is running.
			if (capabilitys == null || capabilitys.isEmpty()) {
				LogUtil.e(LogUtil.getLogUtilsTag(getClass()),"capability room empty , setBanner gone ");
				checkConferenceBannerView();
				return;
			}
			if (capabilitys.size() == 1) {
				Interphone interphone = capabilitys.get(0);
				// One room with a conference number is joined directly, with no picker.
				if (interphone != null && !TextUtil.isEmpty(interphone.getConferenceNo())) {
					CCPAppManager.doJoinTalkRoom(getActivity(), interphone.getConferenceNo());
				}else{
					// A single room without a usable number is cleared from storage before the
					// banner is re-evaluated.
					DeptEmploSQlManager.getInstance().clearCapability();
					checkConferenceBannerView();
				}
			}else {
				// Two or more rooms open the picker dialog.
				showMultiterm();
			}
        }
    };

    /**
     * ConferenceBanner显示域检测。<br/>
     * 如当前界面显示时，会议Banner视图需要更新。
     */
    private void checkConferenceBannerView() {
        // The banner exists only after onActivityCreated; this guard covers broadcasts or
        // callbacks that arrive before it.
        if(mConferenceBannerView == null) {
            return;
        }
        
        Interphone capability = DeptEmploSQlManager.getInstance().queryProgressInterphone();
        if (capability != null && !TextUtils.isEmpty(capability.getConferenceNo())) {
			// The text depends on the interphone type: the chatroom type gets the chatroom tip,
			// and every other type gets the talk-room tip.
			if (capability.getType() == IMessageDetailFactory.CONFERENCE_TYPE_CHATROOM) {
				mConferenceBannerView.setBannerViewText(getString(R.string.banner_chatroom_tips));
			}else{
				mConferenceBannerView.setBannerViewText(getString(R.string.banner_talkroom_tips));
			}
			mConferenceBannerView.setVisibility(View.VISIBLE);
		}else{
			// With no running interphone, or one with an empty conference number, the banner is
			// hidden.
			mConferenceBannerView.setVisibility(View.GONE);
		}
    }

    /**
     * 检测并更新网络断开或网络中断状态提示视图.
     */
    private void checkNetWarnBannerView() {
        // The network banner is hidden first, so when the client is online the banner stays
        // hidden.
        boolean isNetConnection = CCPAppManager.isClientOnline();
        // 先隐藏网络断开状态头
        mNetWarnBannerView.hideWarnBannerView();
        if(isNetConnection) {
        	//客户端已连接则隐藏Banner
        	mNetWarnBannerView.hideWarnBannerView();
        }else {
            // When offline, the warning is shown with updateBannerView(1).
            mNetWarnBannerView.updateBannerView(1);
            // The conference banner is hidden while offline. Only checkConferenceBannerView can
            // show it again, which happens on the next onResume or interphone broadcast.
            mConferenceBannerView.setVisibility(View.GONE);
        }
    }

	@Override
	protected void handleReceiver(Context context, Intent intent) {
		// The base class is called first; then a null intent or action is ignored.
		super.handleReceiver(context, intent);
		if (intent == null || intent.getAction() == null) {
			return;
		}
		// IM-received and contact-init broadcasts reload the list. Interphone start and end
		// refresh the conference banner. Connect and disconnect refresh the network banner.
		if (intent.getAction().equals("com.brinofen.sinldo.intent.CASIntent.INTENT_IM_RECIVE")
				|| intent.getAction().equals("com.brinofen.sinldo.intent.CASIntent.ACCOUT_INIT_CONTACTS")) {
			ContactService.getInstance().loadIMessageSessions(CommunicationUI.this);
		}else if ("com.brinofen.sinldo.intent.CASIntent.INTENT_RECIVE_INTER_PHONE".equals(intent.getAction()) || 
				"com.brinofen.sinldo.intent.CASIntent.INTENT_OVER_INTER_PHONE".equals(intent.getAction())) {
			checkConferenceBannerView();
		}
		else if("com.brinofen.sinldo.intent.CASIntent.INTENT_DISCONNECT_CCP".equals(intent.getAction())
				|| "com.brinofen.sinldo.intent.CASIntent.INTENT_CONNECT_CCP".equals(intent.getAction())) {
			//在网络连接状态变化时更新网络状态Banner
			checkNetWarnBannerView();
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Clicks are ignored until the list has been built in onActivityCreated.
    	if (mListView != null) {
    		// 条目集合中添加了HeaderView头时，需要处理条目偏移
    		int headerViewsCount = mListView.getHeaderViewsCount();
    		// Taps on header banners fall below the header count and are ignored. Example: with
    		// both headers present the count is 2, so list position 2 maps to adapter item 0.
    		if (position >= headerViewsCount) {
    			int itemPosition = position - headerViewsCount;
    			IMConversation user = mAdapter.getItem(itemPosition);
    			if (user == null) {
    				LogUtil.e(LogUtil.getLogUtilsTag(getClass()),"null user at position = " + itemPosition);
    				return;
    			}
    			LogUtil.e(LogUtil.getLogUtilsTag(CommunicationUI.class),"null user at position = " + itemPosition);
    			// Routing is by contact id, and the first match wins. Ids containing the fixed
    			// address go to the notice screen. Ids starting with the fixed numeric prefix go
    			// to doViewSubEnterprse with 0. Ids ending in @conference.com open the chatroom
    			// screen. The enterprise admin opens the enterprise view only while the company
    			// invite is waiting or invited. Everything else opens a chat.
    			if (user.getContactId().contains("system_cas@yuntongxun.com")) {
    				CCPAppManager.doSystemNoticeAction(getActivity());
    			}else if(user.getContactId().startsWith("1800000000")){
    			    CCPAppManager.doViewSubEnterprse(getActivity(),0);
    			}else if(user.getContactId().endsWith("@conference.com")){
    				//聊天室
    				getActivity().startActivity(new Intent(getActivity(), ChatroomConversation.class));
				}else if(user.getContactId().equals(GenerateUtils.getEnterpriseAdmin()) 
						&& (EnterprisePemissionFragment.TYPE_WAIT_ENTERPRISE_CONFIM.equals(Global.clientInfo().getCompanyInvite()) || EnterprisePemissionFragment.TYPE_ENTERPRISE_INVITED.equals(Global.clientInfo().getCompanyInvite()))){
					 CCPAppManager.doViewEnterprise(getActivity());
    			} else {
    				CCPAppManager.doStartChatAction(getActivity(), user.getContactId(), user.getMobileNum(), user.getUserName());
    			}
    		}
    	}

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu title is the conversation's user name; the item ids added here are the ones
        // OnActionMenuSelected switches on.
        super.onCreateContextMenu(menu, v, menuInfo);
        //弹出会话记录(清空，置顶，设为已读，标记为未读)
        AdapterView.AdapterContextMenuInfo menuInfoIn;
        try {
            // Menus not built from an adapter view carry another info type; the cast fails, the
            // failure is logged, and no menu items are added.
            menuInfoIn = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e("bad menuInfoIn--->", e.getMessage());
            return;
        }
        // 条目集合中添加了HeaderView头时，需要处理条目偏移
        int headerViewsCount = mListView.getHeaderViewsCount();
        // Long presses on header rows add no items, using the same header offset as onItemClick.
        if (menuInfoIn.position >= headerViewsCount) {
            int itemPosition = menuInfoIn.position - headerViewsCount;
            IMConversation user = mAdapter.getItem(itemPosition);
            if (user == null) {
                return;
            }
            menu.setHeaderTitle(user.getUserName());
            // "Add contact" is offered only for a non-group, non-system contact whose user name
            // passes checkMDN and is not yet in the contact cache.
            if (!TextUtil.isGroupContact(user.getContactId()) && !TextUtil.isSystem(user.getContactId())) {
                    //非正规联系人判断，强制为手机号
                    if(CheckUtil.checkMDN(user.getUserName())) {
                        if(Global.getCacheContact(user.getUserName()) == null) {  //未存储联系人
                        	// The group id is the raw list position, including headers, while the
                        	// item id picks the action.
                        	menu.add(menuInfoIn.position, R.id.item_add_contact, 0, R.string.menu_item_add_contact);
                        }
                    }
            }
            // Delete is offered for every conversation row.
            menu.add(menuInfoIn.position, R.id.item_del_record, 0, R.string.main_delete);
            // The sticky toggle uses string resource ids as item ids, so the switch in
            // OnActionMenuSelected matches on R.string values for these two actions.
            if(user.isStickyTop()){
	        	menu.add(menuInfoIn.position, R.string.main_conversation_longclick_unplacedtop, 0, R.string.main_conversation_longclick_unplacedtop);
	        }else{
	        	menu.add(menuInfoIn.position, R.string.main_conversation_longclick_placedtop, 0, R.string.main_conversation_longclick_placedtop);
	        }
            // Only one of mark-read and mark-unread is offered: mark-read when the unread count is
            // above zero, otherwise mark-unread.
            if(user.getUnreadCount() > 0){
            	menu.add(menuInfoIn.position, R.id.longclick_markRead, 0, R.string.main_conversation_longclick_markRead);
            }else{
            	menu.add(menuInfoIn.position, R.id.longclick_setUnRead, 0, R.string.main_conversation_longclick_setUnRead);
            }
        }
    }

    @Override
    public void OnActionMenuSelected(MenuItem item, int position) {
        // The position comes from the item's own menu info, not from the position argument, and
        // the same header offset is applied.
        AdapterView.AdapterContextMenuInfo menuInfo;
        try {
            menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e("bad menuInfoIn--->", e.getMessage());
            return;
        }
        // 条目集合中添加了HeaderView头时，需要处理条目偏移
        int headerViewsCount = mListView.getHeaderViewsCount();
        if (menuInfo.position >= headerViewsCount) {
            int itemPosition = menuInfo.position - headerViewsCount;
            IMConversation user = mAdapter.getItem(itemPosition);
            if (user == null) {
                return;
            }
            // Remembered for every action; only the delete path reads it back, in onUpdateUI under
            // KEY_DELETE_GROUP_MESSAGE.
            mImConversation = user;
            switch (item.getItemId()) {
            case R.id.item_del_record: {

                // The progress dialog stays open until that delete callback calls
                // closeConnectionProgress.
                showConnectionProgress(CCPProgressDialog.STYLE_DIALOG, "清空IM消息");
                //清空当前会话的消息
                ContactService.getInstance().deleteIMessageByContactId(CommunicationUI.this,user.getContactId());
                break;
            }
            case R.id.item_add_contact: {
            	CCPAppManager.doInsertContactAction(getActivity(), user.getUserName());
                break;
            }
            case R.string.main_conversation_longclick_placedtop:{
            	// The contact id is passed as the setting's user name; the list is then reloaded,
            	// which re-sorts the rows with the new flag.
            	refreshUsetSettingStickyTop(true, user.getContactId(), itemPosition);
            	ToastUtil.showMessage(R.string.main_conversation_placedtop_tips);
            	break;
            }
            case R.string.main_conversation_longclick_unplacedtop: {
            	ToastUtil.showMessage(R.string.main_conversation_unplacedtop_tips);
            	refreshUsetSettingStickyTop(false, user.getContactId(), itemPosition);
            	break;
            }
            case R.id.longclick_markRead:{
            	//标记为已读
            	SQLiteManager.getInstance().setIMessageTextThreadRead(user.getContactId());
            	user.setUnreadCount(0);
            	mAdapter.notifyDataSetChanged();
            	updateLauncherUITabView();
            	break;
            }
            case R.id.longclick_setUnRead:{
            	//标记为未读
            	int unreadCount = SQLiteManager.getInstance().setIMSessionUnread(user.getContactId());
            	user.setUnreadCount(unreadCount);
            	mAdapter.notifyDataSetChanged();
            	updateLauncherUITabView();
            	break;
            }
            default:
                break;
            }
        }
    }
    /**
     * 刷新用户置顶设置并重新加载会话列表
     * @param isStickyTop
     * @param userName
     */
	private void refreshUsetSettingStickyTop(boolean isStickyTop,String userName,int position){
    	// An existing setting is recognised by a non-null username and updated in place. Otherwise
    	// a new setting is created for this contact and inserted.
    	UserSetting userSetting = UserSettingInfoStorage.getInstance().getUserSetting(userName);
    	if (userSetting.username != null) {
    		userSetting.stickyTop = isStickyTop;//设置置顶
    		UserSettingInfoStorage.getInstance().updateUserSettingInfo(userSetting);
		}else{
			userSetting = UserSettingInfoStorage.getInstance().getNewUserSetting();
			userSetting.username = userName;
			userSetting.stickyTop = isStickyTop;//设置置顶
			UserSettingInfoStorage.getInstance().insertUserSettingInfo(userSetting);
		}
    	// The in-memory map is updated before the reload, so filterUserSettings sorts by the new
    	// flag without reading storage again.
    	mUserSettings.put(userName, userSetting);
    	ContactService.getInstance().loadIMessageSessions(CommunicationUI.this);
    }
    /**刷新画面*/
    private void updateLauncherUITabView() {
        // Badges are refreshed only when the host is LauncherUI; under any other host nothing
        // happens.
        if (getActivity() instanceof LauncherUI) {
            // 主界面更新会话列表的未读标记消息
            ((LauncherUI) getActivity()).updateLauncherUITabViewUnreadTips();
        }
    }

    /**
     * ListView Item View LongClick Listener
     */
    private final AdapterView.OnItemLongClickListener mViewItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // 条目集合中添加了HeaderView头时，需要处理条目偏移
            if (position < mListView.getHeaderViewsCount()) {
                LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "on long click header view");
            } else {
                // The helper receives this fragment as the menu builder and as the selection
                // listener.
                mSubMenuHelper.registerForContextMenu(view, position, id, CommunicationUI.this, CommunicationUI.this);
            }
            return true;
        }
    };

    @Override
    public void onPhotoLoaded() {
    	// The adapter exists only after onActivityCreated.
    	if (mAdapter != null) {
    		 mAdapter.notifyDataSetChanged();
		}
    }
    
    /**
     * Built with layout resource 0 because getView inflates conversation_item itself and never
     * uses the parent's default view.
     */
    public static class ConversationAdapter extends ArrayAdapter<IMConversation> implements ContactPhotoLoader.PhotoLoadCallBack{

        private final LayoutInflater mInflater;
        private ContactPhotoLoader mContactPhotoLoader;
        private ColorStateList[] colorStateLists;
        public ConversationAdapter(Context context) {
            super(context, 0);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContactPhotoLoader = ContactPhotoLoader.getInstance();
            // The adapter registers itself as the callback on the shared loader instance, so a
            // finished photo load redraws the rows.
            mContactPhotoLoader.setPhotoLoadCallBack(this);
            // Index 0 is the normal name color; index 1 is used for the enterprise admin and
            // chatroom rows.
            colorStateLists = new ColorStateList[]{
                    ResourceHelper.getColorStateList(context,R.color.normal_text_color),
                    ResourceHelper.getColorStateList(context,R.color.ccp_list_textcolor_three)
            };
        }

        public void setData(List<IMConversation> data) {
            // Clearing runs with notifications off. add() then notifies once per item. For null
            // data nothing is added, so the cleared state is notified explicitly.
            setNotifyOnChange(false);
            clear();
            setNotifyOnChange(true);
            if (data != null) {
                for (IMConversation appEntry : data) {
                    add(appEntry);
                }
            } else {
                notifyDataSetChanged();
            }
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from the conversation's own id rather than its position.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder mViewHolder;
            // A recycled view is reused only if it carries a ViewHolder tag; otherwise a new row
            // is inflated and tagged.
            if (convertView == null || convertView.getTag() == null) {
                view = mInflater.inflate(R.layout.conversation_item, parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.user_avatar = (ImageView) view.findViewById(R.id.avatar_iv);
                mViewHolder.prospect_iv = (ImageView) view.findViewById(R.id.avatar_prospect_iv);
                mViewHolder.nickname_tv = (TextView) view.findViewById(R.id.nickname_tv);
                mViewHolder.tipcnt_tv = (TextView) view.findViewById(R.id.tipcnt_tv);
                mViewHolder.update_time_tv = (TextView) view.findViewById(R.id.update_time_tv);
                mViewHolder.last_msg_tv = (TextView) view.findViewById(R.id.last_msg_tv);
                mViewHolder.image_input_text = (ImageView) view.findViewById(R.id.image_input_text);
                view.setTag(mViewHolder);
            } else {
                view = convertView;
                mViewHolder = (ViewHolder) view.getTag();
            }
            IMConversation user = getItem(position);
            if (user != null) {
               //设置置顶
               if(user.isStickyTop()){
            	   // The row background is looked up by id on every bind, because the holder does
            	   // not keep that layout.
            	   view.findViewById(R.id.conversation_item_ll).setBackgroundResource(R.drawable.comm_item_highlight_selector);
               }else{
            	   view.findViewById(R.id.conversation_item_ll).setBackgroundResource(R.drawable.comm_list_item_selector);
               }
               mViewHolder.nickname_tv.setText(user.getUserName());
     
               // Names are colored by contact type, and the color is set on every bind, so
               // recycled rows do not keep an earlier color.
               if (GenerateUtils.getEnterpriseAdmin().equals(user.getContactId()) || user.getContactId().endsWith("@conference.com")) {
            	 //企业管理员和聊天室使用另一种颜色
                 mViewHolder.nickname_tv.setTextColor(colorStateLists[1]);
             }else{
                 mViewHolder.nickname_tv.setTextColor(colorStateLists[0]);
             }
                // The date is formatted with DateUtil.getDateString(date, 0) and trimmed of
                // surrounding whitespace.
                mViewHolder.update_time_tv.setText(DateUtil.getDateString(user.getDate(),0).trim());
                //头像
                
                if (!TextUtils.isEmpty(user.getMobileNum())) {
                    // A cached photo is used when present. Otherwise the default avatar is shown
                    // and a load is started; its completion calls onPhotoLoaded, which redraws the
                    // row.
                    if ( mContactPhotoLoader.getPhoto(user.getMobileNum()) != null) {
                        mViewHolder.user_avatar.setImageBitmap(mContactPhotoLoader.getPhoto(user.getMobileNum()));
                      }else{
                    	  mViewHolder.user_avatar.setImageBitmap(mContactPhotoLoader.getDefaultAvatar());
                          mContactPhotoLoader.load(user.getMobileNum());
                      }
				}else{
					// Without a mobile number the avatar is a fixed drawable chosen by contact id,
					// in order: notice, enterprise admin, group, chatroom, then a generic person.
					if (user.getContactId().startsWith("system_cas@yuntongxun.com")) {
	                      mViewHolder.user_avatar.setImageResource(R.drawable.touxiang_notice);
	                }else if(GenerateUtils.getEnterpriseAdmin().equals(user.getContactId())){
	                	mViewHolder.user_avatar.setImageResource(R.drawable.touxiang_enterprise);
	                }else if(TextUtil.isGroupContact(user.getContactId())){
	                	 mViewHolder.user_avatar.setImageResource(R.drawable.touxiang_group);
	                }else if(user.getContactId().endsWith("@conference.com")) {
	                	 mViewHolder.user_avatar.setImageResource(R.drawable.default_conference);
					}else{
	                	 mViewHolder.user_avatar.setImageResource(R.drawable.icon_touxiang_persion_gray);
	                }
				}
               
                // The snippet is built with the text view's size truncated to int, and the
                // matching left drawable is set next.
                mViewHolder.last_msg_tv.setText(ChattingConversationHelper.getChattingSnippent(getContext(),user, (int) mViewHolder.last_msg_tv.getTextSize()));
                mViewHolder.last_msg_tv.setCompoundDrawables(ChattingConversationHelper.getChattingSnippentCompoundDrawables(getContext(),
                        user), null, null, null);
                // The input indicator is shown only when getBoxType() is 3.
                mViewHolder.image_input_text.setVisibility(user.getBoxType() == 3 ? View.VISIBLE : View.GONE);
                mViewHolder.tipcnt_tv.setText(user.getUnreadCount()+"");
                // The count text is set on every bind but shown only when it is non-zero.
                mViewHolder.tipcnt_tv.setVisibility(user.getUnreadCount() != 0 ? View.VISIBLE : View.GONE);
            }
            return view;
        }
        
        class ViewHolder {
            /** 会话头像 */
            ImageView user_avatar;
            /** 会话状态 */
            ImageView prospect_iv;
            /** 会话名称 */
            TextView nickname_tv;
            /** 未读消息标记 */
            TextView tipcnt_tv;
            /**
             * Indicator that getView shows only for conversations with box type 3.
             */
            ImageView image_input_text;
            /** 会话时间 */
            TextView update_time_tv;
            /** 最后消息 */
            TextView last_msg_tv;
        }
        @Override
        public void onPhotoLoaded() {
            // Redraws all rows so that views still showing the default avatar pick up the cached
            // photo.
            notifyDataSetChanged();
        }
    }

	/**=========================fragment生命周期相关  debug==========================**/
	
    @Override
    public void onAttach(Activity activity) {
        // The lifecycle overrides below each run the superclass step and then log the stage name.
        super.onAttach(activity);
        LogUtil.d(getLogUtilsTag(CommunicationUI.class), "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(getLogUtilsTag(CommunicationUI.class), "onCreate");
    }


    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(getLogUtilsTag(CommunicationUI.class), "onStart");
    }



    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(getLogUtilsTag(CommunicationUI.class), "onStop");
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d(getLogUtilsTag(CommunicationUI.class), "onDestroyView");
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(getLogUtilsTag(CommunicationUI.class), "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d(getLogUtilsTag(CommunicationUI.class), "onDetach");
    }

	/**
	 * No tab resources are released here.
	 */
	@Override
	protected void onReleaseTabUI() {
	}

	@Override
	protected void onTabFragmentClick() {
		// A click on the tab scrolls the list back to its first row once the list exists.
		LogUtil.v(LogUtil.getLogUtilsTag(getClass()), "request to top");
		if (mListView != null) {
			ListViewTools.requestListViewToTop(mListView);
		}
	}
}
