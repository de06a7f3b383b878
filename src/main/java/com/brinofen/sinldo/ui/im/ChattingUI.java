/*
 * Runs a one-to-one or group instant-messaging conversation screen. It loads the thread's stored
 * messages into a ChattingListAdapter, sends text, file, image and recorded voice messages through
 * the device helper, stores each outgoing message in SQLite and appends it to the list. Results
 * come back asynchronously by three routes: ContactService replies reach onUpdateUI as a Document
 * keyed by request key; the voice helper posts to mHandler (send results, amplitude, record end);
 * and broadcasts trigger reloading newer rows or toggling the interphone banner. Voice recording
 * runs on a background HandlerThread created in onCreate and quit in onDestroy. mRecordState, read
 * and written through synchronized accessors, gates recording start, stop and the 60-second timer.
 * threadId, mRecipients and mUserData come from the launching intent in initActivityState, and
 * nearly every send and load path uses them.
 */
package com.brinofen.sinldo.ui.im;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.brinofen.phone.core.voice.model.im.IMAttachedMsg;
import com.brinofen.phone.core.voice.model.im.IMTextMsg;
import com.brinofen.phone.core.voice.model.im.InstanceMsg;
import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.core.RLVoiceHelper;
import com.brinofen.sinldo.core.io.FileAccessor;
import com.brinofen.sinldo.core.platformtools.BitmapUtil;
import com.brinofen.sinldo.core.platformtools.FileOperation;
import com.brinofen.sinldo.core.tools.ContactPhotoLoader;
import com.brinofen.sinldo.dialog.CCPAlertBuilder;
import com.brinofen.sinldo.dialog.CCPAlertDialog;
import com.brinofen.sinldo.model.ContactState;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.conference.Interphone;
import com.brinofen.sinldo.model.group.IMMember;
import com.brinofen.sinldo.model.im.BaseChattingRow;
import com.brinofen.sinldo.model.im.IMessageDetail;
import com.brinofen.sinldo.model.im.IMessageDetailFactory;
import com.brinofen.sinldo.model.im.ImageMsgInfoEntry;
import com.brinofen.sinldo.model.im.ImgInfo;
import com.brinofen.sinldo.model.im.UserSetting;
import com.brinofen.sinldo.sqlite.DeptEmploSQlManager;
import com.brinofen.sinldo.sqlite.ImgInfoStorage;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.sqlite.UserSettingInfoStorage;
import com.brinofen.sinldo.sqlite.UserSipInfoStorage;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.base.CCPPullDownView2;
import com.brinofen.sinldo.ui.base.CCPTalkRoomPopupNav;
import com.brinofen.sinldo.ui.base.DialogManager;
import com.brinofen.sinldo.ui.base.im.CCPChattingFooter2;
import com.brinofen.sinldo.ui.base.im.SmileyPanel;
import com.brinofen.sinldo.ui.im.utils.ChattingAysnImageLoader;
import com.brinofen.sinldo.ui.im.utils.ChattingsRowUtils;
import com.brinofen.sinldo.ui.plugin.CCPSubMenuHelper;
import com.brinofen.sinldo.ui.plugin.OverflowSubMenuHelper;
import com.brinofen.sinldo.ui.plugin.gallery.ui.ImagePreviewUI;
import com.brinofen.sinldo.ui.plugin.menu.ActionMenu;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.utils.CCPNotificationManager;
import com.brinofen.sinldo.utils.EmoticonUtil;
import com.brinofen.sinldo.utils.GenerateUtils;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.LogUtil;
import com.brinofen.sinldo.utils.ProtocolUtil;
import com.brinofen.sinldo.utils.TextUtil;
import com.brinofen.sinldo.utils.ToastUtil;
import com.brinofen.sinldo.utils.UserData;
import com.brinofen.sinldo.utils.plugin.ClipboardUtils;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the list's scroll listener, which drives pull-to-load and the auto pull at the top.
 * It is the talk-room banner's nav listener, so a banner tap joins the room, and the image
 * loader's callback, so rows refresh when an image arrives.
 */
public class ChattingUI extends CASActivity implements AbsListView.OnScrollListener,CCPTalkRoomPopupNav.OnNavListener,ChattingAysnImageLoader.ChattingImageCallBack{
	private static final String TAG = LogUtil.getLogUtilsTag(ChattingUI.class);
	public static final String IMAGE_EXTENSION = ".jpg";

	public static final String USER_MOBILE = "user_mobile";
	public static final String CONTACT_USER = "contact_user";
	public static final String THREAD_ID = "thread_id";
	public static final String RECIPIENTS = "recipients";
	
	/**
	 * Request codes for startActivityForResult. onActivityResult requires RESULT_OK for
	 * TAKE_PICTURE and START_TALKROOM. For every other code it only requires a non-null data
	 * intent and does not check the result code.
	 */
	public static final int REQUEST_CODE_SELECT_FILE = 0x02;
	public static final int REQUEST_CODE_TAKE_PICTURE =0x03;
	public static final int REQUEST_CODE_LOAD_IMAGE = 0x04;
	public static final int REQUEST_CODE_START_TALKROOM = 0x05;
	public static final int REQUEST_CODE_IMAGE_CROP = 0x06;
	public static final int REQUEST_CODE_VIEW_USER_DETAIL = 0x07;
	public static final int REQUEST_CODE_VOIP_CALL = 0x08;
	/** 重发消息请求码*/
	public static final int REQUEST_KEY_RESEND_IMMESSAGE = 0x01;
	/**
	 * 群聊
	 */
	public static final int MESSAGE_TYPE_CHATROOM = 1;
	/**
	 * 对讲
	 */
	public static final int MESSAGE_TYPE_TALKROOM = 0;
	
	
	//录音
	/**录音空闲*/
	public static final int RECORD_IDLE =0x00;
	/**录音中*/
	public static final int RECORD_ING =0x01;
	/**录音完成*/
	public static final int RECORD_DONE =0x02;
	/**
	 * Shared between the UI thread and the voice handler thread, so it is read and written through
	 * the synchronized getRecordState and setRecordState. Only RECORD_IDLE and RECORD_ING are
	 * assigned in this class.
	 */
	public int mRecordState = RECORD_IDLE;
	
	private CCPChattingFooter2 mChatFooter = null;
	//计算录制消息包时间
	private long computationTime = -1;
	/**
	 * Handler what-code for the recording timer tick. doRecordStartRequest posts it after 200 ms,
	 * and each tick reposts itself every 200 ms while recording continues and promptRecordTime
	 * allows it. computationTime holds -1 until the first tick stamps the start time.
	 */
	private static final int WHAT_ON_COMPUTATION_TIME = 0x2710;
	protected ChattingListAdapter mChattingAdapter;
	private Looper mChattingLooper;
	//是否语音聊天
	private boolean isRecordAndSend = false;
	//是否是听筒模式
	private boolean isEarpiece = false;
	//是否已查询过群组成员
	private boolean isQueryMembers = false;
	
	/**
	 * Passed to the multi-select bar helper as its search mode each time that bar is opened.
	 */
	private boolean isSearchMsg =false;
	
	//我的UA
	private UserData mUserData;
	
	//对端号码
	private String mMobileNumber;
	//对端姓名 
	private String mContactUser;
	
	//对端ID
	private String mRecipients;
	
	/**
	 * Id returned by the most recent send or recording start. doProcesOperationRecordOver reuses
	 * it as the voice message's id, and in record-and-send mode it also removes that id from
	 * mVoiceMessage.
	 */
	private String mUniqueId;
	
	//会话ID
	private long threadId;
	/**
	 * Last batch of rows delivered to onUpdateUI; cleared in onDestroy.
	 */
	private ArrayList<IMessageDetail> iMessageList;
	/**
	 * Draft loaded for this thread in onResume. doTextDraf deletes the stored draft on blank input
	 * only when this is non-null, so a blank edit with no known draft touches nothing.
	 */
	private IMessageDetail iMessageDraft;
	//拍照文件路径
	private String mFilePath;
    /** Current instance variable is in the group chat room*/
	private boolean isGroupChatroom=false;
	
	/**
	 * Ids of voice recordings started from this screen, keyed by the id startVoiceRecording
	 * returns. In the send-result handler, an attachment failure whose id is in this map only
	 * resets isRecordAndSend; the stored status is not changed.
	 */
	public HashMap<String, Boolean> mVoiceMessage = new HashMap<String, Boolean>();

	/**
	 * Duration in milliseconds reported by the device helper for the finished recording. It is
	 * reset to 0 after every record-over pass.
	 */
	private long mVoiceRecodeTime = 0;
	
	/**
	 * Time of the last call or room request that checkMakeCallReuqest accepted; the throttle
	 * compares against it.
	 */
	private long  mLastCallTime = 0;
	
	private CCPTalkRoomPopupNav mTalkRoomPopupNav;
	
	private CCPSubMenuHelper mSubMenuHelper;
	
	/**
	 * File name of the current recording with ".amr" appended. It is null when the voice directory
	 * could not be obtained. Start and stop both resolve the path from it, so it must not change
	 * mid-recording.
	 */
	private String currentRecName;
	
	/**
	 * Posts work onto the background recording looper, so start, stop and cancel run in the order
	 * they were posted. It is null after onDestroy.
	 */
	private Handler mVoiceHandler = null;
	
	/**
	 * 下拉刷新
	 */
	private CCPPullDownView2 mPullDownView;
	
	private ListView mListView;
	
	//列表头部view
	private View mListViewHeadView;
	
	/**
	 * more view
	 */
	private ChattingFooterMoreBtnBar mChattingFooterMoreBtnBar;
    /**
     * ChattingMoreBtnBarHelper
     */
	private ChattingMoreBtnBarHelper mChattingMoreBtnBarHelper;
	/**
	 * Count of stored messages for the session, minus those loaded by full loads and history
	 * pages, plus those appended as new arrivals. onScroll disables pull-down while it is positive
	 * and enables it otherwise. OnRefreshing sets it to 0 when a page comes back empty.
	 */
	private long mPageCount;
	
	/**
	 * Index 0 opens group details; every other index clears the chat. This matches the order in
	 * which mCreateActionMenuListener adds the items.
	 */
	private final ActionMenu.OnActionMenuItemSelectedListener mActionMenuItemSelectedListener = new ActionMenu.OnActionMenuItemSelectedListener() {

		public void OnActionMenuSelected(MenuItem item, int idx) {
			if(idx == 0){
				doChattingUIPopuClick(R.string.chat_group_view);
			}else 
			{
				doChattingUIPopuClick(R.string.clear_chat);
			} 
		}
		
	};
   
	private final ActionMenu.OnCreateActionMenuListener mCreateActionMenuListener = new ActionMenu.OnCreateActionMenuListener(){

		public void OnCreateActionMenu(ActionMenu menu) {
			menu.add(0, R.string.chat_group_view);
			menu.add(1, R.string.clear_chat);
		}
		
	};
	
	/**
	 * Bridges footer events into this activity. A voice message goes through init (which starts
	 * recording on the background thread), then start (which starts the timer tick), then stop or
	 * cancel. The emoji callbacks and the lifecycle hooks do nothing here.
	 */
	private final CCPChattingFooter2.OnChattingFooterLinstener mChattingFooterEventImpl = new CCPChattingFooter2.OnChattingFooterLinstener(){
		
		public void OnVoiceRcdInitReuqest() {
			LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "OnVoiceRcdInitReuqest ");
			doRecordInitRequest();
		}

		public void OnVoiceRcdStartRequest() {
			doRecordStartRequest();
		}

		public void OnVoiceRcdStopRequest() {
			doRecordStopRequest();
		}

		public void OnVoiceRcdCancelRequest() {
			doRecordCancelRequest();
		}

		// Every change to the input box is stored as the thread's draft.
		public void OnUpdateTextOutBoxRequest(CharSequence charSequence) {
			doTextDraf(charSequence.toString());
		}

		public void OnEmojiDelRequest() {
		}

		public void OnSendCustomEmojiRequest(int emojiId,String emojiName) {
		}

		public void OnSendTextMessageRequest(CharSequence charSequence) {
			doSendTextMesage(charSequence);
		}

		public void OnInEditMode() {
		    // Entering edit mode scrolls the list so the newest rows stay visible above the
		    // keyboard.
		    scrollListViewToLast();
		}

		public void onResume() {
			
		}

		public void onPause() {
			
		}

		public void release() {
			
		}
	};
	
	/**
	 * 底部面板栏点击回调接口实现
	 */
	private final CCPChattingFooter2.OnChattingPanelClickListener mChattingPanelClickListener = new CCPChattingFooter2.OnChattingPanelClickListener(){

		public void OnSelectFileRequest() {
			doSelectFile();
		}

		public void OnTakingPictureRequest() {
			doTackPicture();
		}

		public void OnSelectImageReuqest() {
			doSelectImageIntent();
		}

		public void OnChatroomRequest() {
			//创建聊天室
			if(isNetConnected()){
				// A one-to-one chat creates the room at once, once the call throttle allows it. In
				// a group chat the members must be cached first.
				if(!isGroupChat() && checkMakeCallReuqest()){
					CCPAppManager.doCreateChatroomFromChatting(ChattingUI.this, mRecipients, mRecipients, mContactUser,  REQUEST_CODE_START_TALKROOM);
				}else{
					// Members come from the local cache. When it is empty they are requested from
					// the server once per screen. The reply arrives in onUpdateUI as 201014 and is
					// stored, so the user taps again to proceed.
					List<IMMember> members = SQLiteManager.getInstance().queryGroupMembersByGroupId(mRecipients);
					if((members==null || members.isEmpty()) && !isQueryMembers){
						isQueryMembers =true;
						showConnectionProgress(0, mContactUser==null?"":mContactUser);
						ContactService.getInstance().doQueryGroupMembersWithGroupId(ChattingUI.this, mRecipients);
					}else{
						closeConnectionProgress();
						// With exactly one member there is nobody to invite, so only a toast is
						// shown.
						if(members!=null && members.size()==1){//如果当前只有一个人了，那你创建个啥子
							ToastUtil.showMessage(R.string.talk_room_error_member_limit);
						}else if(checkMakeCallReuqest()){
							CCPAppManager.doCreateChatroomFromChatting(ChattingUI.this, mRecipients, mRecipients, mContactUser, REQUEST_CODE_START_TALKROOM);
						}
					}
				}
			}
		}

		public void OnVideoCallReuqest() {
			if(isNetConnected()){
				if(!TextUtils.isEmpty(mMobileNumber) && checkMakeCallReuqest()){
					// The peer's SIP account is looked up by mobile number; the call also carries
					// the recipients id with "@chatroom" appended.
					ContactState.Entry contact = UserSipInfoStorage.getInstance().queryContactState(mMobileNumber);
					CCPAppManager.getNetPhoneManager(ChattingUI.this).startVideoCall(ChattingUI.this, mMobileNumber,
							contact.getSipaccount(),mRecipients+ "@chatroom");
				}
			}
		}

		public void OnVoIPCallRequest() {
			if(isNetConnected() && checkMakeCallReuqest()){
				// The VoIP dial uses the same "@chatroom" suffix on the recipients id as the video
				// call.
				CCPAppManager.getNetPhoneManager(ChattingUI.this).doDialCtalk(mMobileNumber,mRecipients,mRecipients+"@chatroom");
			}
		}

		public void OnTalkRoomRequest() {
			if(isNetConnected()){
				// Same member-cache gate as OnChatroomRequest, but it opens a talk room instead of
				// a chat room.
				if(!isGroupChat() && checkMakeCallReuqest()){
					CCPAppManager.doCreateTalkRoomFromChattingUI(ChattingUI.this, mRecipients, mRecipients, mContactUser, REQUEST_CODE_START_TALKROOM);
				}else{
					List<IMMember> members = SQLiteManager.getInstance().queryGroupMembersByGroupId(mRecipients);
					if((members==null || members.isEmpty()) && !isQueryMembers){
						isQueryMembers =true;
						showConnectionProgress(0, mContactUser==null?"":mContactUser);
						ContactService.getInstance().doQueryGroupMembersWithGroupId(ChattingUI.this, mRecipients);
					}else{
						closeConnectionProgress();
						if(members!=null && members.size()==1){//如果当前只有一个人了，那你创建个啥子
							ToastUtil.showMessage(R.string.talk_room_error_member_limit);
						}else if(checkMakeCallReuqest()){
							CCPAppManager.doCreateTalkRoomFromChattingUI(ChattingUI.this, mRecipients, mRecipients, mContactUser, REQUEST_CODE_START_TALKROOM);
						}
					}
				}
			}
		}
	};
	
	/**
	 * handler消息处理
	 * handleMessage(更新界面)
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only Bundle payloads are read; any other obj leaves data null.
			Bundle data = (msg.obj instanceof Bundle)?(Bundle)msg.obj:null;
			switch(msg.what){
			//消息发送结果
			case 8240:
				// Send result for a message from the voice helper. The outcome is written to
				// SQLite and to the matching list row, and then the IM-receive broadcast is sent.
				if(data!=null){
					try {
						int reason = data.getInt("com.ccp.phone.reason");
						InstanceMsg instanceMsg = (InstanceMsg)data.getSerializable("com.ccp.phone.mediamsg");
						if(instanceMsg !=null){
							int status = 0x0;
							String messageId = null;
							if(instanceMsg instanceof IMAttachedMsg){
								IMAttachedMsg attachedMsg = (IMAttachedMsg)instanceMsg;
								messageId = attachedMsg.getMsgId();
								
								// Reason 0 marks the attachment sent (status 1) and plays the sent
								// sound. A failure to play the sound is only logged.
								if (reason == 0) {
									status  =1;
									try {
										CCPNotificationManager.getInstance().playNotifycationMusic("voice_message_sent.mp3");
									} catch (IOException e) {
										e.printStackTrace();
									}
								} else if(reason == 230007 && ChattingUI.this.mChatFooter != null){
									ChattingUI.this.mChatFooter.setCancle(false);
									break;
								} else{
									// A failure for a voice message recorded on this screen resets
									// isRecordAndSend and breaks out without touching the stored
									// status. Any other attachment failure is marked 0, failed.
									if (mVoiceMessage.containsKey(attachedMsg.getMsgId())	) {
										LogUtil.e(LogUtil.getLogUtilsTag(ChattingUI.class), "handleMessage , isRecordAndSend"+
												ChattingUI.this.isRecordAndSend);
										ChattingUI.this.isRecordAndSend = false;
										break;
									}else{
										status  =0;
										getAdapterForce(false);
									}
								}
								
							}else if(instanceMsg instanceof IMTextMsg){
								IMTextMsg textMsg = (IMTextMsg)instanceMsg;
								messageId = textMsg.getMsgId();
								// Text messages map reason 0 to status 1 and anything else to 0.
								// Resends set 2 while they are in flight.
								if(reason == 0){
									status = 1;
								}else{
									status =0;
								}
							}
							// The status is persisted first, so a list reload shows the same value
							// as the row updated in memory.
							SQLiteManager.getInstance().setIMessageSendStatus(messageId,status);
							notifyChattingRow(messageId, status);
							sendBroadcast(new Intent("com.brinofen.sinldo.intent.CASIntent.INTENT_IM_RECIVE"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			//录音
			case 8214:
				// Recording amplitude; it is drawn only while the state is RECORD_ING, so late
				// samples after a stop are dropped.
				double amplitude = data.getDouble("com.ccp.phone.amplitude");
				if(mChatFooter !=null){
					if(getRecordState() == RECORD_ING){
						mChatFooter.showVoiceRecording();//录音中....,手指上滑,取消发送
						mChatFooter.displayAmplitude(amplitude);
					}
				}
				break;
			// The voice helper ended the recording itself. It is finished as a normal send, and
			// the RECORD_ING guard inside makes this a no-op if the user already released.
			case 8215:
				doProcesOperationRecordOver(false);
				break;
			// Forwards this code to the activity's onPause, which cancels any recording that is in
			// progress.
			case 8212:
				onPause();
				break;
			default:
				// Timer tick. For example, at 61 s promptRecordTime returns false, so no further
				// tick is posted. The recording itself is not stopped here.
				if(msg.what == WHAT_ON_COMPUTATION_TIME){
					if(promptRecordTime()){
						if(getRecordState() == RECORD_ING){
							sendEmptyMessageDelayed(WHAT_ON_COMPUTATION_TIME, 200);
						}
					}
				}
				break;
			}
		}
		
	};
	
    /**
     * Receives ContactService replies and dispatches on the request key. It always closes the
     * progress dialog first.
     */
    protected void onUpdateUI(Document doc) throws Exception {
	    closeConnectionProgress();
		if(doc.getRequestKey()== Global.RequestKey.KEY_DELETE_IMESSAGE_THREAD){
	    	// threadId is -1 after the user confirms clearing the chat, so this reply then empties
	    	// the list instead of reloading it, and finds the contact's thread again (0 until a new
	    	// message makes one).
	    	if(threadId != -1){
	    		//获取消息列表
	        	ContactService.getInstance().loadIMessageByThread(this, threadId,getMessageAdapterLastMessageId());
	    	}else{
	    		mChattingAdapter.clearChattingMessages();
	    		threadId = SQLiteManager.getInstance().querySessionIdForByContactId(mRecipients);
	    	}
	    }else if(doc.getRequestKey()== Global.RequestKey.KEY_LOAD_IMESSAGE_THREAD || doc.getRequestKey() == Global.RequestKey.KEY_LOAD_NEW_IMESSAGE_THREAD
	    		){
	    	//更新消息列表
	    	iMessageList = (ArrayList<IMessageDetail>)doc.getDataList();
	    	// 101034 appends new rows after the existing ones and raises mPageCount. 101022
	    	// replaces the whole list and lowers mPageCount by the number of rows loaded.
	    	if(doc.getRequestKey() == Global.RequestKey.KEY_LOAD_NEW_IMESSAGE_THREAD){
	    		mPageCount += (iMessageList != null ? iMessageList.size(): 0);
	    		getAdapterForce(false).insertDataArraysAfter(iMessageList);
	    	}else{
	        	mPageCount-=(iMessageList != null ? iMessageList.size(): 0);
	        	mChattingAdapter.setData(iMessageList);
	        	// Fewer than 20 rows means the first load already holds the whole history, which
	        	// is smaller than one OnRefreshing page of 20, so pull-down is turned off.
	        	if(mChattingAdapter.getCount()<20){
	        		mPullDownView.setPullEnabled(false);
	        		mPullDownView.setPullViewVisibed(false);
	        	}
	        	mListView.clearFocus();
	        	// 刷新最后可见的item
	        	mListView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the new data is laid out. Row 0 is the header view, so
                // selecting getCount() lands on the last message.
                mChattingAdapter.notifyDataSetChanged();
                mListView.setSelection(mChattingAdapter.getCount());
            }
        });
	    	}
	    	// Rows appended as new arrivals mark the thread read right away, because the user is
	    	// already looking at it.
	    	if(doc.getRequestKey() == Global.RequestKey.KEY_LOAD_NEW_IMESSAGE_THREAD){
	    		setChattingSessionRead();
	    	}
	    }else if(Global.RequestKey.KEY_DELETE_CHOICE_MESSAGE.equals(doc.getRequestKey())){
			// Rows deleted by deleteIMessage are removed from the adapter one by one; a null list
			// changes nothing.
			ArrayList<IMessageDetail> list=(ArrayList<IMessageDetail>)doc.getDataList();
			if(list!=null){
				for (IMessageDetail msg : list) {
					mChattingAdapter.removeMsg(msg);
				}
			}
	    }else if(Global.RequestKey.KEY_QUERY_GROUP_MEMBERS_NET.equals(doc.getRequestKey())){
	    	// The group members fetched for a chat room or talk room request are cached under
	    	// mRecipients, so the next tap finds them.
	    	List<IMMember> members = (List<IMMember>)doc.getDataList();
	    	SQLiteManager.getInstance().insertIMGroupMembers(members,mRecipients);
	    }else if(Global.RequestKey.KEY_COMPRESSE_IMAGE.equals(doc.getRequestKey())){
			// A compressed image is ready. It is sent only if the big image file exists. The
			// outgoing row uses a thumbnail path and the thumbnail's decoded bounds as its display
			// size.
			if(doc.getObject()!=null){
				if(doc.getObject() instanceof ImgInfo){
					ImgInfo result = (ImgInfo)doc.getObject();
					String path =  result.getBigImgPath();
					String filePath = FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, path);
					File file = new File(filePath);
					if(file.exists()){
						// The file name rides in the user data so the receiver gets it. It is
						// removed once the row is shown, so later messages do not carry it.
						mUserData = mUserData.appendUserData("com.brinofen.sinldo.file_name", path);
						String userData = mUserData.create();
						mUniqueId = getDeviceHelper().sendInstanceMessage(mRecipients,null,filePath,userData);
						if(!TextUtils.isEmpty(mUniqueId)){
							result.setMsglocalid(mUniqueId);
							String fileExt = VoiceUtil.getExtensionName(path);
							IMessageDetail iMessage = IMessageDetailFactory.newOutBoxFileIMessage(mUniqueId,mMobileNumber,mRecipients,mContactUser,  path,filePath, userData, fileExt);
							String thumPath = "THUMBNAIL://" +  mUniqueId;
							iMessage.setFileLocalPath(thumPath);
							BitmapFactory.Options opts = BitmapUtil.getBitmapOptions(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, result.getThumbImgPath()));
							IMessageDetail.ImageOptions imageSize = new IMessageDetail.ImageOptions(opts.outWidth, opts.outHeight);
							iMessage.setImageOptions(imageSize);
							// insertIMessage returns the new row ids, and the first one is this
							// message's id. An empty or null result leaves the id unset, because
							// the exception is swallowed.
							List<Long> ids = SQLiteManager.getInstance().insertIMessage(iMessage,4);
							try{
								iMessage.setId(ids.get(0));
							}catch(Exception e){
								
							}
							// The row is added to the list only when the image info row is stored;
							// -1 means that insert failed.
							if(ImgInfoStorage.getInstance().insertImageInfo(result)!=-1){
								notifyIMessageListView(iMessage);
								mUserData.removeUserData("com.brinofen.sinldo.file_name");
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Scans the adapter for the row with this message id and updates its send status. Rows of
	 * message type 5 are skipped, as are rows that already hold the status. It stops at the first
	 * change. Example: a row with status 2 receives status 1; it is set, the list is redrawn, and
	 * the scan ends.
	 */
	private synchronized void notifyChattingRow(String keyMsgId,int status) {
		if (mChattingAdapter != null) {
			for (int i = 0; i < mChattingAdapter.getCount(); i++) {
				IMessageDetail msg = mChattingAdapter.getItem(i);
				if(msg != null ){
					if(msg.getMessageType() ==  5){
						continue ;
					}
					if(!TextUtils.equals(msg.getMessageId(), keyMsgId)){
						continue;
					} 
					if(msg.getSendStatus() == status){
						continue;
					}
					msg.setSendStatus(status);
					mChattingAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}


	/**
	 * Order matters: initResourceRefs must create mListView and the footer before initialize
	 * builds the adapter and calls setAdapter on the list.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);// 初始化代码.
		// Listens for new IM arrivals, interphone start and end, and chatting calls;
		// onReceiveBroadcast handles them.
		registerReceiver(new String[]{"com.brinofen.sinldo.intent.CASIntent.INTENT_IM_RECIVE","com.brinofen.sinldo.intent.CASIntent.INTENT_RECIVE_INTER_PHONE","com.brinofen.sinldo.intent.CASIntent.INTENT_OVER_INTER_PHONE","com.brinofen.sinldo.intent.CASIntent.INTETN_CHATTING_CALL"});
		/** 头部导航 */
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem item) {
						hideSoftKeyboard();
						finish();
						return true;
					}

				});
		// Reads the record-and-send preference before initialize, so the first recording uses the
		// right mode.
		updataVoiceRecordingModel();
		initResourceRefs();
		initialize(savedInstanceState, 0L);
		doEmojiPanel();

		/** 录音处理线程 */
		HandlerThread handlerThread = new HandlerThread("ChattingVoiceRecord",Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		// The background looper lives until onDestroy quits it; every recording start, stop and
		// cancel is posted to it through mVoiceHandler.
		mChattingLooper = handlerThread.getLooper(); 	
		mVoiceHandler = new Handler(mChattingLooper); 
	}
	
	
	/**
	 * Applies the saved voice play mode and this recipient's mute setting. It runs on every
	 * resume, so changes made on the details screen take effect on return.
	 */
	private void initSettings(){
	    //voice play mode
	    boolean earpiece = CCPPreferences.getSharedPreferences().getBoolean(
	            "settings_voice_play_mode", false);
	    setVoiceEarpiece(earpiece);
	    
	    UserSetting userSetting = UserSettingInfoStorage.getInstance().getUserSetting(mRecipients);
	    setNewMessageMute(!userSetting.newMsgNotification);
	}
	
	private ContactPhotoLoader mContactPhotoLoader;
	
	/**
	 * Lazily takes the shared ContactPhotoLoader and installs a callback that redraws this
	 * screen's list whenever a photo finishes loading.
	 */
	public ContactPhotoLoader getPhotoLoader(){
		if(mContactPhotoLoader == null ){
			mContactPhotoLoader = ContactPhotoLoader.getInstance();
			mContactPhotoLoader.setPhotoLoadCallBack(new ContactPhotoLoader.PhotoLoadCallBack() {
				
				public void onPhotoLoaded() {
					if(mChattingAdapter !=null){
						mChattingAdapter.notifyDataSetChanged();
					}
				}
			});
		}
		return mContactPhotoLoader;
	}
	
	
	
	/**
	 * 检测对讲条发布
	 */
	private void checkInterphoneBanner() {
		//判断对讲条状态
		Interphone interphone = DeptEmploSQlManager.getInstance().queryInterphoneByContactId(mRecipients);
		// The banner shows only for an interphone of type 0 that has a conference number, and only
		// when it is not already visible, so repeated broadcasts do not restart its animation.
		if(interphone!=null && !TextUtils.isEmpty(interphone.getConferenceNo()) ){
			if(interphone.getType() == IMessageDetailFactory.CONFERENCE_TYPE_TALKROOM){
				initTalkRoomPopupNav();
				if(mTalkRoomPopupNav.getVisibility()!=View.VISIBLE){
					mTalkRoomPopupNav.setNavType(interphone.getType());
					mTalkRoomPopupNav.setNavLayoutBackgroundResource(R.drawable.talk_room_banner_bg_on);
					mTalkRoomPopupNav.setTalkSceneImageResource(R.drawable.talk_room_mic_in_chat);
					mTalkRoomPopupNav.setTalkSceneAnimationImageResource(-1);
					mTalkRoomPopupNav.start();
					mTalkRoomPopupNav.setVisibility(View.VISIBLE);
					if(interphone.getType()==IMessageDetailFactory.CONFERENCE_TYPE_TALKROOM){
						mTalkRoomPopupNav.setNavContentText(getString(R.string.talk_room_doing));
					}else{
						mTalkRoomPopupNav.setNavContentText(getString(R.string.conference_doing));
					}
				}
			}
		}	
	}
	
	/**
	 * Runs 10 ms later on the list's queue. adapterCount is the last list index, header included.
	 * If that row is already visible, the second-to-last row is pinned to the top; otherwise the
	 * last row is selected. Example: 21 list rows give adapterCount 20, and a last visible index
	 * of 20 selects row 19 at offset 0.
	 */
	private void scrollListViewToLast() {
        
        if(mListView != null){
            mListView.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    
                    int lastVisiblePosition= mListView.getLastVisiblePosition();
                    int adapterCount = mListView.getCount()-1;
                    LogUtil.v("CASTelephoneChattingFooterEventImpl",  "last visible/adapter=" + lastVisiblePosition + "/" + adapterCount);
                    if(lastVisiblePosition > adapterCount - 1){
                        mListView.setSelectionFromTop(adapterCount - 1, 0);
                    } else {
                        mListView.setSelection(adapterCount);
                    }
                    
                }
            }, 10);
        }
    }
	
	/**
	 * Does nothing when the banner was never inflated.
	 */
	private void disableInterphoneBanner() {
		if(mTalkRoomPopupNav!=null){
			mTalkRoomPopupNav.setNavLayoutBackgroundResource(R.drawable.talk_room_banner_bg_off);
			mTalkRoomPopupNav.setTalkSceneAnimationImageResource(-1);
			mTalkRoomPopupNav.stop();
			mTalkRoomPopupNav.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Inflates the banner stub once and keeps the view; the listener is this activity's
	 * onNavClick.
	 */
	public void initTalkRoomPopupNav() {
        if (mTalkRoomPopupNav == null) {
        	initViewStub(R.id.viewstub_talkroom_popup_nav);
        	mTalkRoomPopupNav = (CCPTalkRoomPopupNav) findViewById(R.id.talk_room_popup_nav);
        	mTalkRoomPopupNav.setOnNavListener(this);
        }
    }
	
	/**
	 * After inflation the stub leaves the hierarchy and findViewById returns null, so a second
	 * call is a no-op.
	 */
	public void initViewStub(int layoutResId) {
        ViewStub viewStub = (ViewStub) findViewById(layoutResId);
        if (viewStub != null) {
            viewStub.inflate();
        }
    }

	public  boolean isNetConnected(){
		return ProtocolUtil.isNetConnected();
	}
	
	/**
	 * Re-registers mHandler with RLVoiceHelper so send results and recording events reach this
	 * screen. It re-reads the record mode and the handset preference (which decides the stream the
	 * volume keys adjust), reloads the draft and resets the footer panel.
	 */
	protected void onResume() {
		super.onResume();
		initSettings();
		RLVoiceHelper.getInstance().setHandler(mHandler);
		updataVoiceRecordingModel();
		
		isEarpiece = CCPPreferences.getSharedPreferences().getBoolean(
				CCPPreferenceSettings.SETTING_HANDSET.getId(),
				(Boolean)CCPPreferenceSettings.SETTING_HANDSET.getDefaultValue());
		iMessageDraft = SQLiteManager.getInstance().getDraft(threadId);
		if(iMessageDraft !=null){
			mChatFooter.setEditText(iMessageDraft.getMessageBody());
		}
		// The footer goes back to its default panel and rebuilds the smiley panel each time the
		// screen returns.
		mChatFooter.switchChattingPanel(SmileyPanel.APP_PANEL_NAME_DEFAULT);
		mChatFooter.initSmileyPanel();
		if (mChattingAdapter != null) {
			mChattingAdapter.onResume();	
		}
		checkInterphoneBanner();
		//清除未读消息
		setChattingSessionRead();
		// While this screen is in front, the peer id is saved in preferences; onPause resets it to
		// an empty string.
		setChattingContactId(mRecipients);
		checkPreviewImage();
	}

	/**
	 * When a photo path is pending and the preview-selected flag is set, the flag is cleared and
	 * the photo is sent to compression. The result comes back as 201028.
	 */
	private void checkPreviewImage() {
		if(!TextUtils.isEmpty(mFilePath)){
			boolean preview = CCPPreferences.getSharedPreferences().getBoolean(
					CCPPreferenceSettings.SETTINGS_PREVIEW_SELECTED.getId(),
					(Boolean)CCPPreferenceSettings.SETTINGS_PREVIEW_SELECTED.getDefaultValue());
			if(preview){
				try {
					// Clearing the flag and mFilePath before returning keeps a later resume from
					// compressing the same photo again.
					CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_PREVIEW_SELECTED, false,true);
					//压缩图片并发送
					ContactService.getInstance().doCompressChattingImage(ChattingUI.this,mFilePath);
					mFilePath = null;
				} catch (InvalidClassException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void setChattingContactId(String contactId){
		try {
			CCPPreferences.savePreference(CCPPreferenceSettings.SETTING_CHATTING_CONTACTID,contactId,true);
		} catch (InvalidClassException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the thread read through ContactService and logs how many milliseconds the call took.
	 */
	private void setChattingSessionRead(){
		long start = System.currentTimeMillis();
		ContactService.getInstance().doSetIMessageTextThreadRead(this,threadId,mRecipients);
		LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "setChattingSessionRead time "+(System.currentTimeMillis() - start));
	}

	/**
	 * Quitting the looper ends the recording thread and drops tasks still queued on it. Adapter,
	 * footer and the other references are released afterwards.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if(iMessageList!=null){
			iMessageList.clear();
			iMessageList = null;
		}
		if(mChattingLooper !=null){
			// mVoiceHandler is cleared together with its looper, so nothing can post to a thread
			// that has quit.
			mChattingLooper.quit();
			mChattingLooper = null;
			mVoiceHandler = null;
		}
		if(mChattingAdapter!=null){
			mChattingAdapter.onDestory();
			mChattingAdapter.clearChattingMessages();
			mChattingAdapter = null;
		}
		if(mChatFooter!=null){
			mChatFooter.onDestory();
			mChatFooter = null;
		}
		mRecordTipsToast = null;

		if(mVoiceMessage !=null){
			mVoiceMessage.clear();
			mVoiceMessage = null;
		}
		if (mUserData!=null) {
			mUserData.release();
		}
		mFilePath =null;
		if(iMessageList!=null){
			iMessageList.clear();
			iMessageList = null;
		}
		iMessageDraft =null;
		mTalkRoomPopupNav=null;
		mSubMenuHelper=null;
		mChattingFooterMoreBtnBar=null;
		mChattingMoreBtnBarHelper=null;
		mListViewHeadView=null;
        mHandler = null;
		System.gc();
	}
	
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Leaving the screen mid-recording cancels the recording and resets the state; no voice
	 * message is created.
	 */
	protected void onPause() {
		super.onPause();
		
		mChatFooter.onPause();
		if (mChattingAdapter != null) {
			mChattingAdapter.onPause();	
		}
		
		if(getRecordState() == RECORD_ING){
			
			// Cancel is posted to the background looper, the same route a normal stop takes.
			doVoiceRecordAction(true);
			mChatFooter.dismissPopuWindow();
			//停止计算录制时间
			setRecordState(RECORD_IDLE);
		}
		// An empty string, not null, replaces the saved peer id while the screen is not in front.
		setChattingContactId("");
	}


	/**
	 * Delegates to the footer's onPause, which the back key calls before the activity closes.
	 */
	private void saveChattingText() {
		mChatFooter.onPause();
	}

	/**
	 * Back first closes an open bottom panel, then leaves multi-select mode; only then is the text
	 * saved and the key passed on, which closes the screen. Volume keys adjust the stream that
	 * voice messages play on and return true, so the system does not adjust it again.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			LogUtil.d(getLogUtilsTag(ChattingUI.class), "keycode back , chatfooter mode: "+mChatFooter.getMode());
			if (!mChatFooter.isButtomPanelNotVisibility()) {
				mChatFooter.hideBottomPanel();
				return true;
			} else if(mChattingMoreBtnBarHelper !=null && mChattingMoreBtnBarHelper.isChattingMoreMode()){
				mChattingMoreBtnBarHelper.exitChattingMoreMode();
				return true;
			}
			saveChattingText();			
		}else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP 
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){// 使用音量键控制听筒，扬声器等的音量
			LogUtil.d(getLogUtilsTag(ChattingUI.class),"isEarpiece :" + isEarpiece);
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// Speaker mode uses the music stream and earpiece mode the voice-call stream, matching
			// the handset preference read in onResume.
			int streamType = !isEarpiece ?  AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL ;
			int max = audioManager.getStreamMaxVolume(streamType) ;
			// A step of one seventh of the range, with a minimum of 1. Example: a maximum of 15
			// gives a step of 2, and a maximum of 5 gives 0, which becomes 1.
			int step = max/7 == 0 ?  1 : max/7 ;
			int volume = audioManager.getStreamVolume(streamType) ;
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				audioManager.setStreamVolume(streamType, volume - step, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				audioManager.setStreamVolume(streamType, volume + step, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			}
			return true ;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Reads the chunked-voice preference into isRecordAndSend. The value is passed to
	 * startVoiceRecording, and when true, doProcesOperationRecordOver skips the one-second minimum
	 * and its own sendInstanceMessage call.
	 */
	private void updataVoiceRecordingModel(){
		isRecordAndSend = CCPPreferences.getSharedPreferences().getBoolean(
				CCPPreferenceSettings.SETTING_VOICE_ISCHUNKED.getId(),
				(Boolean) CCPPreferenceSettings.SETTING_VOICE_ISCHUNKED.getDefaultValue());
	}
	
	
	/**
	 * Throttles call and room requests behind a class-wide lock. TextUtil.frequentOperation
	 * decides whether mLastCallTime is too recent; a refusal shows a toast, and acceptance stamps
	 * the current time.
	 */
	public boolean checkMakeCallReuqest(){
		synchronized(ChattingUI.class){
			if(TextUtil.frequentOperation(mLastCallTime)){
				ToastUtil.showMessage(getString(R.string.talk_room_network_failed));
				return false;
			}
			LogUtil.d(TAG, "call must than 2000s");
			mLastCallTime = System.currentTimeMillis();
			return true;
		}
	}
	
	/**
	 * Delegates to initActivityState; the thread id argument is not read.
	 */
	private void initialize(Bundle savedInstanceState, long originalThreadId) {
		/** activity 初始化 获取参数进行绑定*/
		initActivityState(savedInstanceState);

	}
	
	/**
	 * Reads thread id, recipients, mobile number and nickname from the launching intent, builds
	 * the adapter and the action menu, and starts the first load.
	 */
	private void initActivityState(Bundle savedInstanceState) {
		/** 会话相关数据 */
		Intent intent = getIntent();
		threadId = intent.getLongExtra(THREAD_ID, 0L);  //获取会话id
		mRecipients = intent.getStringExtra(RECIPIENTS); //获取voip号或者ccp号
		mMobileNumber = intent.getStringExtra(USER_MOBILE); //通信录填的电话号码
		mContactUser = intent.getStringExtra(CONTACT_USER); // 联系人昵称
		// A fresh adapter is installed before the load starts, so the 101022 reply fills this
		// adapter.
		getAdapterForce(true);
		displayRightAction();
		initChattingPlug();
		/** User name alias setting */
		if(TextUtil.isEmpty(mContactUser)){
			setActionBarTitle(mMobileNumber);
		}else{
			setActionBarTitle(mContactUser);
		}
		setDisplayHomeAsUpEnabled(true);
		// Without a mobile number, contact_user carries the peer's nickname; otherwise it carries
		// the local user id. user_mobile always carries the local user id.
		if(TextUtils.isEmpty(mMobileNumber)){
			mUserData = UserData.getInstance().appendUserData(CONTACT_USER, mContactUser);
		}else{
		    mUserData = UserData.getInstance().appendUserData(CONTACT_USER, Global.clientInfo().getUserid()); //组装UserData中的contact_user
		}
		mUserData = mUserData.appendUserData(USER_MOBILE, Global.clientInfo().getUserid()); //组装UserData中的user_mobile
		// An intent without a thread id resolves it from the recipients id.
		if(threadId==0){
			threadId = SQLiteManager.getInstance().querySessionIdForByContactId(mRecipients);
		}
		// mPageCount starts as the total stored for the session; each load then lowers it.
		mPageCount = SQLiteManager.getInstance().qureyIMCountForSession(threadId);
		//获取消息列表
    	ContactService.getInstance().loadIMessageByThread(this, threadId,getMessageAdapterLastMessageId());
	}
	
	/**
	 * 初始化底部面板
	 * 兼容群组或者单聊
	 */
	private void initChattingPlug() {
		// Video calls are offered only in one-to-one chats; the VoIP plug is always off.
		if (mChatFooter != null) {
			mChatFooter.setVideoPlugEnabled(!isGroupChat());
			mChatFooter.setVoIPCallPlugEnabled(false);
		}
    }

	/**
	 * The right action button opens group details in a group chat and contact details otherwise.
	 * It also sets isGroupChatroom, which the context menu header reads.
	 */
	private void displayRightAction(){
		if(TextUtil.isGroupContact(mRecipients)){
			isGroupChatroom =true;
			setActionMenuItem(0, R.string.chatting_profile_desc, R.drawable.actionbar_facefriend_icon, new MenuItem.OnMenuItemClickListener(){

				public boolean onMenuItemClick(MenuItem item) {
					doChattingUIPopuClick(R.string.chat_group_view);
					return true;
				}
				
			});
		}else{ 
			isGroupChatroom = false;
			setActionMenuItem(0, R.string.chatting_profile_desc, R.drawable.actionbar_particular_icon, new MenuItem.OnMenuItemClickListener(){

				public boolean onMenuItemClick(MenuItem item) {
					doChattingUIPopuClick(R.string.chat_contact_view);
					return true;
				}
			});
		}
	}
	
	/**
	 * Alternative action setup: an overflow menu for groups. For the enterprise admin contact the
	 * input footer is hidden and a directory button is shown; other one-to-one chats get a
	 * clear-chat button.
	 */
	void displayTitleAction(){
		if(TextUtil.isGroupContact(mRecipients)){
			isGroupChatroom = true;
			setActionMenuItem(0, R.string.top_item_desc_more, R.drawable.ccp_title_btn_menu, new MenuItem.OnMenuItemClickListener(){

				public boolean onMenuItemClick(MenuItem item) {
					doOverflowSubMenuAction();
					return true;
				}
				
			});
		}else{ 
			isGroupChatroom = false;
			if(GenerateUtils.getEnterpriseAdmin().equals(mRecipients)){
				if(mChatFooter!=null){
					mChatFooter.setVisibility(View.GONE);
				}
				setActionMenuItem(0, R.string.enterprise_all_contacts, R.drawable.navigation_bar_enterprise, new MenuItem.OnMenuItemClickListener(){

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						doChattingUIPopuClick(R.string.enterprise_all_contacts);
						return false;
					}
					
				});
			}else{
				setActionMenuItem(0, R.string.clear_chat, R.drawable.navigation_bar_delet, new MenuItem.OnMenuItemClickListener(){

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						doChattingUIPopuClick(R.string.clear_chat);
						return false;
					}
				});
			}
			
		}
	
	}
	
	/**
	 * Wires the pull-down container and the list. The header view is added here, before any
	 * adapter exists, which older Android releases require.
	 */
	private void initResourceRefs() {
		/**ListView 加载 */
		mPullDownView = (CCPPullDownView2)findViewById(R.id.chatting_pull_down_view);
		mPullDownView.setPushEnabled(true);
		mPullDownView.setPullViewVisibed(true);
		mPullDownView.setPushEnabled(false);
		mPullDownView.setOnViewPullListener(new CCPPullDownView2.OnViewTopPullListener(){

		
			// Pull is ready only when the child at the first visible position sits flush at the
			// top.
			public boolean OnViewPullToTop() {
				// 只有当listview的第一个view显示完全的时候才返回true，一下方法为判断的依据
				View headChild = mListView.getChildAt(mListView.getFirstVisiblePosition());
				if (headChild != null) {
					if (headChild.getTop() == 0) {
						return true;
					}
				}
				return false;
			}
			
		});
		mPullDownView.setOnViewPushListener(new CCPPullDownView2.OnViewBottomPushListener() {
			
			@Override
			public boolean OnViewPushToBottom() {
				// 只有当listview最后一个view显示完全的时候才返回true，一下方法为判断的依据
				
				View bottomChild = mListView.getChildAt(mListView.getChildCount() - 1);
				// Push is ready only when the last child is fully on screen and the last adapter
				// row is visible.
				if (bottomChild != null) {
					if(bottomChild.getBottom() <= mListView.getHeight() && 
							mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1) {
						return true;
					}
				}
				return false;
			}
		});
		mPullDownView.setOnRefreshListener(new CCPPullDownView2.OnRefreshListener(){
			
			public void OnRefreshing() {
				/**
				 * 刷新
				 */
				long beforeDate = System.currentTimeMillis();
				// Loads up to 20 rows older than the top row's create date. Without an adapter
				// or a row, the current time is used as the bound.
				if(mChattingAdapter != null && mChattingAdapter.getCount() > 0){
					IMessageDetail msg = mChattingAdapter.getItem(0);
					beforeDate = msg.getCreateDate();
				}
				ArrayList<IMessageDetail> iMessageList=SQLiteManager.getInstance().queryIMessageList(threadId,20,beforeDate+"");
				mChattingAdapter.insertDataArrays(iMessageList);
				if (iMessageList != null && iMessageList.size() > 0) {
					mPageCount = mPageCount - iMessageList.size();
					LogUtil.d(TAG, "onRefreshing history msg count "+iMessageList.size());
					// Row 0 is the header, so index size + 1 is the row that was on top before;
					// offsetting it by the header and pull heights keeps it in place. Example: 20
					// older rows loaded select index 21.
					mListView.setSelectionFromTop(iMessageList.size() + 1, 
							mListViewHeadView.getHeight() + mPullDownView.getTopViewHeight());
				}else{
					mListView.setSelectionFromTop(1, 
							mListViewHeadView.getHeight() + mPullDownView.getTopViewHeight());
					// An empty page means no older history remains, so the count is set to 0.
					mPageCount = 0;
				}
				
			}
			
		});
	
		mListView = (ListView)findViewById(R.id.chatting_history_lv);  //找到listview控件
		// In normal transcript mode the list follows new rows only when the last row is already
		// visible, so reading history is not interrupted.
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);// 自动滚动到底部
		mListView.setItemsCanFocus(false);
		mListView.setOnScrollListener(this);  //设置滑动监  
		mListView.setKeepScreenOn(true);  // 保持屏幕常亮  
		mListView.setStackFromBottom(false);
		mListView.setFocusable(false);
		mListView.setFocusableInTouchMode(false);
		// Long-press menus go through onCreateContextMenuListener, the same listener the adapter
		// is given.
		mListView.setOnCreateContextMenuListener(this);
		mListViewHeadView =getLayoutInflater().inflate(R.layout.chatting_list_header, null);	//找到化listview 的头
		mListView.addHeaderView(mListViewHeadView);  //添加头
		//设置触摸监听
		mListView.setOnTouchListener(new View.OnTouchListener (){

			// Returning false lets the list still scroll after the keyboard and bottom panel are
			// hidden.
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();  // 像 当用户点击其他的区域的时候 ，黏贴复制的软键盘消失掉
				mChatFooter.hideBottomPanel();//隐藏掉底部的面板id
				return false;
			}
			
		});
		// 聊天底部的输入框和音频的切换面板
		mChatFooter = (CCPChattingFooter2)findViewById(R.id.nav_footer);
		mChatFooter.addTextChangedListener(new TextWatcher(){

			
			// These callbacks are empty; drafts are saved through OnUpdateTextOutBoxRequest
			// instead.
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				
			}

			
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			
			public void afterTextChanged(Editable s) {
				
			}
		});
		mChatFooter.setOnChattingFooterLinstener(mChattingFooterEventImpl); 
		mChatFooter.setOnChattingPanelClickListener(mChattingPanelClickListener);
	}
	
	/**
	 * 底部面板栏点击回调
	 */
	public CCPChattingFooter2.OnChattingPanelClickListener getOnChattingPanelClickListener(){
		return mChattingPanelClickListener;
	}
	
	/**
	 * @param view
	 * 长按
	 */
	public void openContextMenu(View view) {
		// Replaces the activity's context menu with a sub-menu helper created once. The helper is
		// built with the same create listener, and selections go to
		// onActionMenuItemSelectedListener.
		if (mSubMenuHelper == null) {
			mSubMenuHelper = new CCPSubMenuHelper(ChattingUI.this);
		}
		mSubMenuHelper.registerListenerForView(	view, onCreateContextMenuListener, onActionMenuItemSelectedListener);
	}

	/**
	 * @param scrollState
	 * 执行下拉view
	 */
	protected void doLoadingView(int scrollState){
		// When scrolling stops with the first visible child flush at the top, a pull-down load
		// starts without a drag.
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			// 只有当listview的第一个view显示完全的时候才返回true，一下方法为判断的依据
			View headChild = mListView.getChildAt(mListView.getFirstVisiblePosition()); // 获取正在中间显示view
			if (headChild != null) {
				if (headChild.getTop() == 0) {
					LogUtil.d(LogUtil.getLogUtilsTag(ChattingUI.class), "doLoadingView auto pull");
					mPullDownView.doTopPullScroll();
				}
			}
		}
	}
	/**
	* 
	* 获取adapter
	* @return
	 */
	public ChattingListAdapter  getAdapterForce(boolean forceNew){
		// Builds a new adapter when none exists or when forceNew is true, which discards the rows
		// already shown. The adapter gets the peer's mobile number when a contact is found by SIP
		// account, and the raw recipients id otherwise.
		if(this.mChattingAdapter == null || forceNew){
			ContactState.Entry state = UserSipInfoStorage.getInstance().queryContactStateBySipaccount(mRecipients); 
			this.mChattingAdapter = new ChattingListAdapter(this, onCreateContextMenuListener,state == null ? mRecipients : state.getMobile());
			mListView.setAdapter(mChattingAdapter);//listview中间添加适配器
		}
		return this.mChattingAdapter;
	}
	
	
	/**
	 * A new overflow helper is built on every tap, wired to the two menu listeners above.
	 */
	private void doOverflowSubMenuAction(){
		OverflowSubMenuHelper overflowHelper = new OverflowSubMenuHelper(ChattingUI.this);
		overflowHelper.setOnActionMenuItemSelectedListener(mActionMenuItemSelectedListener);
		overflowHelper.setOnCreateActionMenuListener(mCreateActionMenuListener);
		overflowHelper.tryShow();
	}
	
	/**
	 * Resets the timer start to -1 and clears the tips toast, so every recording counts from zero.
	 * It then plays a 200 ms beep, stopped by a runnable posted 200 ms later, and vibrates for 50
	 * ms.
	 */
	private void readyOperation() {
		computationTime = -1;
		mRecordTipsToast = null;

		playTone(ToneGenerator.TONE_PROP_BEEP, 200);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				stopTone();
			}
		}, 200);
		
		vibrate(50);
		
	}
	
	/**
	 * The row's ViewHolderTag position selects the message. The header shows the local user's name
	 * for direction 4 in a one-to-one chat and the peer's name otherwise.
	 */
	private final View.OnCreateContextMenuListener onCreateContextMenuListener =new View.OnCreateContextMenuListener(){

		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			ViewHolderTag tag=(ViewHolderTag)v.getTag();
			if(tag!=null){
				int position =tag.position;
				if(position>-1 && mChattingAdapter.getItem(position)!=null){
					IMessageDetail iMessage=mChattingAdapter.getItem(position);
					if(iMessage==null){
						return ;
					}
					if (iMessage.getDirection() == 4 && !isGropChatroom()) {
						menu.setHeaderTitle(Global.getDisplayName(Global.clientInfo().getUserid()));
					}else{
						menu.setHeaderTitle(mContactUser);
					}
					
					// A type of 0 is filled in from the message type, so the matching row class
					// can be found.
					if (iMessage.getType() == 0){
						int messageType=ChattingsRowUtils.getChattingMessageType(iMessage.getMessageType());
						iMessage.setType(messageType);
					}
					
					// The row class builds the menu first. Only when it declines are resend (for
					// status 0, failed) and delete added. The menu group id carries the position,
					// so the selection handler can find the message again.
					BaseChattingRow baseChattingRow = mChattingAdapter.getBaseChattingRow(iMessage.getType(), iMessage.getDirection()==1);
					boolean result = baseChattingRow.onCreateRowContextMenu(menu, v, iMessage);
					if(!result){
						if(iMessage.getSendStatus()==0){
							menu.add(position, 2, 0, R.string.chatting_resend_title); //显示重新发送
						}
						menu.add(position, 3, menu.size(), R.string.app_delete);
					}
				}
			}
		}
		
	};
	
	
	private final ActionMenu.OnActionMenuItemSelectedListener onActionMenuItemSelectedListener =new ActionMenu.OnActionMenuItemSelectedListener() {

		
		// The group id is the adapter position stored when the menu was built. Items 2 and 3 are
		// added above; 1 (copy) and 4 (multi-select) come from the row classes.
		public void OnActionMenuSelected(MenuItem item, int groupIdx) {
			IMessageDetail msg=mChattingAdapter.getItem(item.getGroupId());
			if(msg==null){
				LogUtil.d(TAG, "context item select failed, null msg");
			}else{
				switch(item.getItemId()){
					case 2:
						doResendMsgRetryTips(msg,item.getGroupId());
						break;
					case 1:
						try {
							ClipboardUtils.copyFromEdit(ChattingUI.this, getString(R.string.app_pic), msg.getMessageBody());
							ToastUtil.showMessage(R.string.app_copy_ok);
						} catch (Exception e) {
							LogUtil.e(TAG, "clip.setText error ");
						}
						break;
					case 3:
						doDelMsgTips(msg,item.getGroupId());
						break;
					case 4:
						doChattingMenuMoreAction(msg);
						break;
				}
			}
		}
	};

	/**
	 * Asks for confirmation and then resends the message at its position.
	 */
	public void doResendMsgRetryTips(final IMessageDetail msg, final int position) {
		DialogManager.showDialog(ChattingUI.this, null, getString(R.string.chatting_resend_content),new DialogInterface.OnClickListener() {
 					@Override
	                public void onClick(DialogInterface dialog, int which) {
	                	resendMsg(msg, position);
	                }
	           },null);
	}

	/**
	 * After confirmation, deletion runs through ContactService; the reply 201034 removes the row.
	 */
	public void doDelMsgTips(final IMessageDetail msg, final int position){
		DialogManager.showDialog(this, null, getString(R.string.app_delete_tips), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				List<IMessageDetail> msgs = new ArrayList<IMessageDetail>();
				msgs.add(msg);
				delChoiceMsg(msgs);
			}
		}, null);
	}
	
	/**
	 * @param msg
	 * @param position
	 * 重新发送消息
	 */
	public void resendMsg(IMessageDetail msg,int position){
		// Skips a null message, a negative position or a position with no row, and stops when the
		// device helper is unavailable.
		if(msg==null || position<0 || mChattingAdapter.getItem(position)==null){
			LogUtil.d(TAG, "ignore resend msg , msg "+msg+" , position "+position);
			return ;
		}
		if(!checkeDeviceHelper()){
			return ;
		}
		try {
			String msgId =null;
			// Type 1 resends the text body. Type 4 resends the stored big image and records the
			// new id in the image info; any other type resends its local file.
			if(msg.getMessageType()==1){
				msgId = getDeviceHelper().sendInstanceMessage(mRecipients, msg.getMessageBody(),null, msg.getUserData());
			}else if(msg.getMessageType()==4){
				ImgInfo result=ImgInfoStorage.getInstance().getImgInfo(msg.getMessageId());
				if(result==null){
					return ;
				}
				String filePath = FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, result.getBigImgPath());
				msgId = getDeviceHelper().sendInstanceMessage(mRecipients,  null,  filePath, msg.getUserData());
				result.setMsglocalid(msgId);
				String path = "THUMBNAIL://" +msgId;
				msg.setFileLocalPath(path);
				ImgInfoStorage.getInstance().updateImageInfo(result);
			}else{
				msgId=getDeviceHelper().sendInstanceMessage(mRecipients,null, msg.getFileLocalPath(), msg.getUserData());
			}
			// An empty id means the send call failed, so the row stays marked 0, failed, and a
			// toast appears.
			if(TextUtils.isEmpty(msgId)){
				ToastUtil.showMessage(R.string.toast_send_group_message_failed);
				msg.setSendStatus(0);
			}else{
				msg.setMessageId(msgId);
				// Status 2 marks the resend as in flight. The row is stored under its new id, and
				// a later send result moves it to 1 or 0.
				msg.setSendStatus(2);
				SQLiteManager.getInstance().changeResendMsg(msg.getId(),msg);
				mChattingAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * @param choices
	 * 删除消息
	 */
	public void delChoiceMsg(List<IMessageDetail> choices){
		// Deletion is asynchronous; rows leave the list when the 201034 reply arrives.
		ContactService.getInstance().deleteIMessage(this,choices);
	}
	/**
	 * @param msg
	 * 多选消息对象 比如:复制,转发,删除等
	 */
	public void doChattingMenuMoreAction(IMessageDetail msg) {
        // The multi-select bar is inflated and its helper built only once. Footer, search mode and
        // the preselected message are applied on every call.
        if (mChattingMoreBtnBarHelper == null) {
        	if (mChattingFooterMoreBtnBar == null) {
        		initViewStub(R.id.viewstub_chatting_more_btn);
        		mChattingFooterMoreBtnBar = (ChattingFooterMoreBtnBar) findViewById(R.id.chatting_footer_more_btn_bar);
			}
        	mChattingMoreBtnBarHelper = new ChattingMoreBtnBarHelper(this, mChattingFooterMoreBtnBar, mChattingAdapter, mChatFooter);
        }
        
        mChattingMoreBtnBarHelper.setChattingFooterView(mChatFooter);
        mChattingMoreBtnBarHelper.setSearchMode(isSearchMsg);
        mChattingMoreBtnBarHelper.setChoiceChattingMessage(msg);
	}
	

	/**
	 * Restores the input footer and row clicks after multi-select mode ends.
	 */
	public void doViewChattingFooterPanel(){
		mChatFooter.setVisibility(View.VISIBLE);
		mChattingAdapter.enableClickListener();
	}
    /**
     * Drag events exist only from API 11, so earlier releases return; otherwise any list drag
     * listener is removed.
     */
    @TargetApi(11)
	public void setDragListener(){
		if(Build.VERSION.SDK_INT<11){
			LogUtil.d(TAG, "sdk not support dragdrop event");
			return ;
		}
		if(mListView!=null){
			mListView.setOnDragListener(null);
		}
	}

	/**
	 * Last scroll state reported by onScrollStateChanged; onScroll only logs it.
	 */
	private int scrollState = 0;
	
	
	protected int getLayoutId() {
		return R.layout.chatting;
	}
	
	/**
	 * When scrolling stops, each visible list index is turned into an adapter position by
	 * subtracting the header count. Example: first visible 3 with one header gives adapter
	 * position 2.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		doLoadingView(scrollState);
		//在滑动状态停止的时候，获取Item中的数据
    	if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {  
    		LogUtil.v(LogUtil.getLogUtilsTag(getClass()), " changed "+firstVisibleItem+" "+visibleItemCount+" "+totalItemCount);
    		int start = firstVisibleItem;  
    		int count = visibleItemCount;  
    		for (int i=start;i< (start+count) && scrollState!=AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ;i++) {  
    			if (mChattingAdapter == null || mChattingAdapter.getCount() == 0) {
    				break;
    			}
    			int headViewcount = mListView.getHeaderViewsCount();
    			LogUtil.v(LogUtil.getLogUtilsTag(getClass()), "onScrollStateChanged i = " + i + " , headerViewsCount = " + headViewcount);
    			if (i >= headViewcount) {
    				int position = i - headViewcount;
    				IMessageDetail msg = mChattingAdapter.getItem(position);
    				if(msg != null && 4 !=  msg.getMessageType()){
    				}
				}
			}
    	}
	
	}
	
	/**
	 * These three fields record the latest onScroll values so onScrollStateChanged can walk the
	 * visible range.
	 */
	private int firstVisibleItem;		// 第一个可见item
	private int visibleItemCount;		// 可见区域的item个数
	private int totalItemCount;			// item的总数
	boolean firstLoading = true;		// 是否首次加载 默认为true
	/**
	 * Turns pull-down on while mPageCount is positive (older rows remain) and off otherwise,
	 * re-checked on every scroll callback.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		LogUtil.d(LogUtil.getLogUtilsTag(ChattingUI.class), "onScroll firstVisibleItem:"+firstVisibleItem+" ,visibleItemCount:"+visibleItemCount
				+" ,totalItemCount:"+ totalItemCount +" ,scrollState:" + scrollState);
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
			if (firstLoading) {
				// 第一次加载
				LogUtil.d(LogUtil.getLogUtilsTag(ChattingUI.class), "onScroll loading first image cache .");
			}
		}
		
		if (mPullDownView != null	) {
			if (mPageCount > 0) {
				mPullDownView.setPullEnabled(true);
			}else{
				mPullDownView.setPullEnabled(false);
			}
			LogUtil.d(TAG, "onScroll pageCount "+mPageCount);
		}
	}
	
	
	/**
	 * Walks a batch and handles only type 4 rows, which are image messages here.
	 */
	private void loadImageFirst(ArrayList<IMessageDetail> imList){
		if(imList!=null){
			for (IMessageDetail iMessageDetail : imList) {
				if(iMessageDetail!=null && iMessageDetail.getMessageType() == 4){
					loadImageFirst(iMessageDetail);
				}
			}
		}
	}

	/**
	 * Builds an image entry from the local path and prefers the mid URL over the picture URL. It
	 * returns early when neither is set; otherwise it derives a cache key from the MD5 of the
	 * chosen URL.
	 */
	private void loadImageFirst(IMessageDetail detail){
		LogUtil.v(LogUtil.getLogUtilsTag(getClass()), "load Chatting message image start.");
		ImageMsgInfoEntry entry = new ImageMsgInfoEntry(detail.getMessageId(),detail.getFileLocalPath() ,detail.getFileLocalPath(),"0",null,"0",detail.getFileLocalPath());
		String midurl = entry.getMidurl();
		if(TextUtils.isEmpty(midurl)){
			midurl = entry.getPicurl();
		}
		if(midurl ==null || TextUtils.isEmpty(midurl)){
			return ;
		}
		String key = "CCPChatting_"+TextUtil.MD5(midurl);
		LogUtil.d(LogUtil.getLogUtilsTag(ChattingUI.class), entry.getId()+"  "+entry.getPicurl());
	}

	/**
	 * Redraws the list when the chat image loader finishes an image.
	 */
	@Override
	public void onChattingImageLoaded() {
		if(mChattingAdapter!=null){
			mChattingAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 语音存储路径
	 * @return
	 */
	private File getCurrentVoicePath(){
		// Combines the voice directory with currentRecName, so start, stop and send all resolve
		// the same file.
		return GenerateUtils.getCurrentVoicePath(FileAccessor.getIMessageVoiceDir().getAbsolutePath(),currentRecName);
	}
	
	//是否群组
	private boolean isGroupChat(){
		// Checked on each call from mRecipients, unlike isGroupChatroom, which is set by the
		// action button setup.
		return TextUtil.isGroupContact(mRecipients);
	}
	/**
	 * ACTION_UP 录制结束并停止录制或者取消发送判断
	 * @param isCancleSend 是否取消发送
	 */
	private void handleMotionEventActionUp(final boolean isCancleSend){
		// Ignored unless recording. The stop or cancel goes to the background looper, and the
		// record-over step follows it there and then runs on this thread, on the finished file.
		if(getRecordState()!=RECORD_ING){
			return ;
		}

		doVoiceRecordAction(isCancleSend);
		mVoiceHandler.post(new Runnable() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						doProcesOperationRecordOver(isCancleSend);
					}
				});
			}
		});
	}
	
	/**
	 * 停止录制
	 * @param cancle
	 */
	private void doVoiceRecordAction(final boolean cancle){
		// Posted to the recording looper, so it runs after a startVoiceRecording queued earlier
		// and never overtakes it.
		if(!checkeDeviceHelper()){
			return ;
		}
		mVoiceHandler.post(new Runnable() {
			public void run() {
				if(cancle){
					LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "handleMotionEventActionUp cancle record");
					getDeviceHelper().cancelVoiceRecording();
				}else{
					LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "handleMotionEventActionUp stop record");
					getDeviceHelper().stopVoiceRecording();
				}
			}
		});
	}
	
	/**
	 * 关闭录制，检测录制文件大小，发送消息，更新消息列表UI-0x.
	 * @param isCancleSend 是否取消发送
	 */
	private void doProcesOperationRecordOver(boolean isCancleSend){
		// A missing file counts as too short. Without record-and-send, anything under 1000 ms is
		// too short as well; for example, 800 ms shows the too-short popup and sends nothing.
		if(getRecordState()==RECORD_ING){
			boolean tooShort=false;
			File curFile = getCurrentVoicePath();
			String path=curFile.getAbsolutePath();
			if(new File(path).exists() && checkeDeviceHelper()){
				mVoiceRecodeTime = getDeviceHelper().getVoiceDuration(getCurrentVoicePath().getAbsolutePath());
				//一秒内不能发送录制文件
				if(!isRecordAndSend && mVoiceRecodeTime < 1000){
					tooShort=true;
				}
			}else{
				tooShort=true;
			}
			
			// Going idle before any return means a second pass, such as the 8215 message after a
			// user release, does nothing.
			setRecordState(RECORD_IDLE);
			if(mChatFooter != null){
				// A cancel never shows the too-short popup; it closes the popup and sends nothing.
				if(tooShort && !isCancleSend){
					mChatFooter.tooShortPopuWindow();
					return ;
				}
				mChatFooter.dismissPopuWindow();
			}
			if(!isCancleSend){
				// Without record-and-send the finished file is sent now. With it, the recording
				// was started with isRecordAndSend set, and only its id is removed from
				// mVoiceMessage.
				if (!isRecordAndSend && checkeDeviceHelper()) {
					mUniqueId = getDeviceHelper().sendInstanceMessage(mRecipients,null,getCurrentVoicePath().getAbsolutePath(),mUserData.create());
				}else if(mUniqueId !=null ){
					mVoiceMessage.remove(mUniqueId);
				}
				
				int duration = TextUtil.calculateVoiceTime(getCurrentVoicePath().getAbsolutePath());
				IMessageDetail voiceMsg = IMessageDetailFactory.newOutBoxVoiceIMessage(mUniqueId, mMobileNumber, mRecipients, mContactUser, getCurrentVoicePath().getAbsolutePath(), mUserData.create());
				voiceMsg.setDuration(duration);
				// The voice row is stored and appended whether or not the send call returned an
				// id.
				List<Long> ids = SQLiteManager.getInstance().insertIMessage(voiceMsg,4);
				try{
					voiceMsg.setId(ids.get(0));
				}catch(Exception e){
					
				}
				notifyIMessageListView(voiceMsg);
			}
		}
		mVoiceRecodeTime = 0;
	}

	public boolean isGropChatroom() {
		return isGroupChatroom;
	}

	/**
	 * Branches on the string resource id of the chosen action. Clear chat asks first, then deletes
	 * the thread and sets threadId to -1, so the 101021 reply empties the list.
	 */
	private void doChattingUIPopuClick(int id){
		switch(id){
		case R.string.chat_group_view:
			CCPAppManager.doViewGroupDetailForResult(ChattingUI.this,mRecipients, mContactUser,REQUEST_CODE_VIEW_USER_DETAIL);
			break;
		case R.string.chat_contact_view:
			CCPAppManager.doViewSingleChatInfo(ChattingUI.this,mRecipients,REQUEST_CODE_VIEW_USER_DETAIL);
			break;
		case R.string.clear_chat:
			{
				CCPAlertBuilder builder = new CCPAlertBuilder(ChattingUI.this);
				builder.setMessage(getString(R.string.fmt_delcontactmsg_confirm,mContactUser))
			       .setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener(){
    						public void onClick(DialogInterface dialog,int which){
    							ChattingUI.this.showConnectionProgress(0, "清空IM消息");
    							ContactService.getInstance().deleteIMessageByThread(ChattingUI.this,threadId);
    							threadId = -1;
    						}
    					 })
				   .setNegativeButton(R.string.dialog_cancel_button, null);
				CCPAlertDialog alertDialog = builder.create();
				alertDialog.show();
				break;
			}

		case R.string.enterprise_all_contacts:
			CCPAppManager.doViewEnterprise(this);
			break;
		}
	}
	
	/**
	 * Appends a row to the current adapter and jumps to the last list row.
	 */
	public  void notifyIMessageListView(IMessageDetail msg){
		ChattingListAdapter adapter = getAdapterForce(false);
		adapter.insertData(msg);
		mListView.setSelection(mListView.getCount()-1);
	}
	
	private Toast mRecordTipsToast;
	
	//录音时长
	private boolean promptRecordTime() {
		// Between 50 and 60 seconds a countdown toast appears, with one vibration when it is first
		// created. Example: 53400 ms elapsed gives (60000 - 53400) / 1000 = 6 seconds left. At
		// exactly 60000 ms the first branch still matches; only later does it return false.
		boolean canContinue = true;
		if (computationTime == -1) {
			computationTime = SystemClock.elapsedRealtime();
		}
		long time = SystemClock.elapsedRealtime() - computationTime;
		if (time >= 50 * 1000 && time <= 60 * 1000) {
			if (mRecordTipsToast == null ) {
				vibrate(50);
				int timeRemaining = (int) ((60 * 1000 - time) / 1000);
				Log4Util.i(getLogUtilsTag(ChattingUI.class),"The remaining recording time :" + timeRemaining);
				mRecordTipsToast = Toast.makeText(
						getApplicationContext(),
						getString(R.string.chatting_rcd_time_limit,
								timeRemaining), Toast.LENGTH_SHORT);
			}

			if (mRecordTipsToast != null) {
				int timeRemaining = (int) ((60 * 1000 - time) / 1000);
				Log4Util.i(getLogUtilsTag(ChattingUI.class),"The remaining recording time :" + timeRemaining);
				mRecordTipsToast.setText(getString(
						R.string.chatting_rcd_time_limit, timeRemaining));
				mRecordTipsToast.show();
			}
		} else if (time >= 60 * 1000) {
			canContinue = false;
		}
		
		return canContinue;
	}
	/**
	 * Notify messages go straight to the base class without extra handling here.
	 */
	protected void handleNotifyMessage(Message msg){
		super.handleNotifyMessage(msg);
	}
	
	/**
	 * A new IM for another thread is handled only when its recipients match this chat, which then
	 * finds its thread again (clearing the chat makes a new one). The
	 * IM-receive intents this class sends carry no extras, so once threadId is non-zero they fail
	 * the recipients check and are ignored.
	 */
	protected void onReceiveBroadcast(Context context, Intent intent){
		super.onReceiveBroadcast(context, intent);
		if(intent==null ||intent.getAction()==null){
			return ;
		}
		if("com.brinofen.sinldo.intent.CASIntent.INTENT_IM_RECIVE".equals(intent.getAction())){
			long settionId = intent.getLongExtra(THREAD_ID, 0);
			if(settionId != threadId){
				String recipients = intent.getStringExtra(RECIPIENTS);
				if(TextUtils.isEmpty(recipients) || !mRecipients.equals(recipients)){
					return ;
				}
				threadId = SQLiteManager.getInstance().querySessionIdForByContactId(mRecipients);
			}
			// Only rows after the last one shown (by row id) are fetched, and they arrive as 101034
			// and are appended.
			long lastId =getMessageAdapterLastMessageId();
			ContactService.getInstance().loadNewIMessageByThread(this,threadId,lastId);
		}else if("com.brinofen.sinldo.intent.CASIntent.INTENT_RECIVE_INTER_PHONE".equals(intent.getAction())){
			checkInterphoneBanner();
		}else if("com.brinofen.sinldo.intent.CASIntent.INTENT_OVER_INTER_PHONE".equals(intent.getAction())){
			disableInterphoneBanner();
		}else if("com.brinofen.sinldo.intent.CASIntent.INTETN_CHATTING_CALL".equals(intent.getAction())){
			if(threadId ==0 ){
				threadId = SQLiteManager.getInstance().querySessionIdForByContactId(mRecipients);
			}
			long lastId =getMessageAdapterLastMessageId();
			ContactService.getInstance().loadNewIMessageByThread(ChattingUI.this,threadId,lastId);
		}
	}
	
    /**
     * Returns the row id of the last row, or 0 when the list is empty, so a load starts from
     * the beginning. (Received create dates have second precision, so new rows go by row id.)
     */
    private long getMessageAdapterLastMessageId(){
        long lastId=0;
        if(mChattingAdapter!=null && mChattingAdapter.getCount()>0){
            IMessageDetail iMessage = mChattingAdapter.getItem(mChattingAdapter.getCount()-1);
            if(iMessage!=null){
                lastId = iMessage.getId();
            }
        }
        return lastId;
    }
	
	@Override
	public void onConfirm() {
	}

	@Override
	public void onNavClick() {
		String confrenceCap =DeptEmploSQlManager.getInstance().queryCapabilityByContactId(mRecipients);
		//根据会议号码加入对讲
		if(TextUtils.isEmpty(confrenceCap)){
			disableInterphoneBanner();
		}else{
			CCPAppManager.doJoinTalkRoom(ChattingUI.this,confrenceCap);
		}
	}
	
	private void doRecordInitRequest() {
		// Each recording gets a new name: the MD5 of a generated file name with ".amr" appended.
		currentRecName= getZTXChattingFileName()+".amr";
		// Without a voice directory nothing is recorded and the name is cleared.
		if(FileAccessor.getIMessageVoiceDir()==null){
			ToastUtil.showMessage("Path to file could not be created");
			currentRecName = null;
		}else if(getRecordState() != RECORD_ING){
			//开始计算录制时间
			setRecordState(RECORD_ING);
			//提示开始
			readyOperation();
			// The state is set to RECORD_ING before the start is posted, so a release that arrives
			// during start-up still finds a recording to stop. The popup is sized to the chat
			// background height minus the footer height.
			mChatFooter.showVoiceRecordWindow(findViewById(R.id.chatting_bg_ll).getHeight() - mChatFooter.getHeight());
			final File voiceFile = getCurrentVoicePath();
			if(checkeDeviceHelper()){
				mVoiceHandler.post(new Runnable() {
					public void run() {
						try {
							mUniqueId = getDeviceHelper().startVoiceRecording(
									mRecipients,voiceFile.getAbsolutePath(),
									isRecordAndSend, mUserData.create());
							// The id is recorded so that a failed send result for this recording
							// is recognised in mHandler.
							mVoiceMessage.put(mUniqueId,true); 
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Pending ticks are removed first, so a repeated start never runs two timer chains.
	 */
	private void doRecordStartRequest() {
		mHandler.removeMessages(WHAT_ON_COMPUTATION_TIME);
		mHandler.sendEmptyMessageDelayed(WHAT_ON_COMPUTATION_TIME, 200);
	}
	
	/**
	 * Cancel and stop share one path, which differs only in whether the message is dropped.
	 */
	private void doRecordCancelRequest() {
		handleMotionEventActionUp(true);
	}
	
	private void doRecordStopRequest() {
		handleMotionEventActionUp(false);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d(LogUtil.getLogUtilsTag(ChattingUI.class), "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
		// The camera returns no data intent when EXTRA_OUTPUT is set, so TAKE_PICTURE is checked
		// only by result code.
		if(requestCode!=REQUEST_CODE_TAKE_PICTURE && requestCode != REQUEST_CODE_START_TALKROOM){
			if(data==null){
				return ;
			}
		}else{
			if(resultCode != RESULT_OK){
				LogUtil.d(LogUtil.getLogUtilsTag(ChattingUI.class), "onActivityResult: bail due to resultCode=" + resultCode);
				return;
			}
		}
		// Returning from a talk room fetches the rows newer than the last one shown, since the
		// room may have added messages.
		if(requestCode==REQUEST_CODE_START_TALKROOM){
			long lastId =getMessageAdapterLastMessageId();
			ContactService.getInstance().loadNewIMessageByThread(ChattingUI.this,threadId,lastId);
			return ;
		}
		String filePath = null;
		String path = null;
		switch(requestCode){
		// The camera path was saved in mFilePath by doTackPicture; a gallery pick resolves its
		// path from the intent.
		case REQUEST_CODE_TAKE_PICTURE:
		case REQUEST_CODE_LOAD_IMAGE:
			//拍照或者选择照片后
			if(requestCode == REQUEST_CODE_LOAD_IMAGE){
				mFilePath = BitmapUtil.resolvePhotoFromIntent(ChattingUI.this, data, FileAccessor.IMESSAGE_IMAGE);
			}
			//图片显示再聊天窗口根据设置来选择
			File file = new File(mFilePath);
			if(file==null || !file.exists()){
				return ;
			}
			try {
				// The photo path is saved as the crop output path and the preview screen is
				// opened. mFilePath is kept so checkPreviewImage can send the photo on resume.
				CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_CROPIMAGE_OUTPUTPATH,file.getAbsolutePath(),true);
				Intent intent = new Intent(ChattingUI.this,ImagePreviewUI.class);
				startActivityForResult(intent, REQUEST_CODE_IMAGE_CROP);
			} catch (InvalidClassException e) {
				e.printStackTrace();
			}
			return ;
		case REQUEST_CODE_SELECT_FILE:
			// The picker returns a display name and a source path in extras, and the file is
			// copied into the app's file directory before sending.
			if(data.hasExtra("file_name")){
				Bundle b=data.getExtras();
				if(b!=null){
					path=b.getString("file_name");
				}
			}
			if(data.hasExtra("file_uri")){
				Bundle b = data.getExtras();
				if(b != null){
					filePath = b.getString("file_uri");
				}
			}
			String targetpath = GenerateUtils.getCurrentFilePath(path).getAbsolutePath();
			if(!GenerateUtils.copyFile(filePath, targetpath)){
				ToastUtil.showMessage(R.string.choose_uploadfile_invalidate);
				return ;
			}
			filePath = targetpath;
			break;
		case REQUEST_CODE_VIEW_USER_DETAIL:
			boolean quit=data.getBooleanExtra("com.brinofen.cas_quit", false);
			if(quit){
				finish();
				return ;
			}
			boolean isReload=data.getBooleanExtra("com.brinofen.cas_reload", false);
			if(isReload){
				threadId = SQLiteManager.getInstance().querySessionIdForByContactId(mRecipients);
				ContactService.getInstance().loadIMessageByThread(ChattingUI.this,threadId,getMessageAdapterLastMessageId());
			}
			return ;
		}
		
		if(TextUtils.isEmpty(filePath)){
			ToastUtil.showMessage(R.string.toast_file_nonexist);
			return ;
		}else if(filePath.endsWith(IMAGE_EXTENSION)){
			ContactService.getInstance().doCompressChattingImage(ChattingUI.this,filePath);
			return ;
		}else if(TextUtils.isEmpty(path)){
			// Without a display name, the last path segment plus ".jpg" is used; for example
			// "/x/y/doc" becomes "doc.jpg".
			if(filePath.lastIndexOf("/")!=-1){
				path = filePath.substring(filePath.lastIndexOf("/")+1,filePath.length())+IMAGE_EXTENSION;
			}
		}
		if(!checkeDeviceHelper()){
			return ;
		}
		// The file name travels in the user data only for this send and is removed afterwards.
		mUserData = mUserData.appendUserData("com.brinofen.sinldo.file_name", path);
		String userData = mUserData.create();
		mUniqueId = getDeviceHelper().sendInstanceMessage(mRecipients,null,filePath,userData);
		String fileExt = VoiceUtil.getExtensionName(path);
		IMessageDetail fileMsg = IMessageDetailFactory.newOutBoxFileIMessage(mUniqueId,mMobileNumber,mRecipients,mContactUser,  path,filePath, userData, fileExt);
		List<Long> ids = SQLiteManager.getInstance().insertIMessage(fileMsg,4);
		//更新IM列表UI
		try{
			fileMsg.setId(ids.get(0));
		}catch(Exception e){
			
		}
		if(fileMsg.getMessageType()==4){
			this.loadImageFirst(fileMsg);
		}
		notifyIMessageListView(fileMsg);
		// Removing it here keeps the name out of later text and voice messages built from
		// mUserData.
		mUserData.removeUserData("com.brinofen.sinldo.file_name");
	
	}

	/**
	 * @param charSequence
	 */
	private void doSendTextMesage(CharSequence charSequence){
		// Empty input is ignored. A failed send shows a toast and neither stores nor shows the
		// message; a success is stored and appended, and its status is set later by the 8240
		// result.
		if(TextUtils.isEmpty(charSequence)){	
			return  ;
		}
		if(!checkeDeviceHelper()){ 
			return ;
		}
		try{
			//发送文本消息
			String msgId = getDeviceHelper().sendInstanceMessage(mRecipients, charSequence.toString(),null, mUserData.create());
			//更新到数据库列表
			IMessageDetail textMsg = IMessageDetailFactory.newOutBoxTextIMessage(msgId,mMobileNumber,mRecipients,mContactUser, charSequence.toString(), mUserData.create());
			if(TextUtils.isEmpty(msgId)){
				ToastUtil.showMessage(R.string.toast_send_group_message_failed);
				textMsg.setSendStatus(0);
			}else{
				List<Long> ids = SQLiteManager.getInstance().insertIMessage(textMsg,4);
				textMsg.setId(ids.get(0));
				notifyIMessageListView(textMsg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Blank or whitespace-only input deletes the stored draft, but only when a draft is known. Any
	 * other text is rebuilt as an outgoing text message and saved as the thread's draft with id 0;
	 * a chat without a thread yet then takes the one the draft was saved in.
	 * Both paths send the IM-receive broadcast.
	 */
	private void doTextDraf(String msg){
		int length= msg.trim().length();
		if(length==0){
			if(iMessageDraft!=null){
				iMessageDraft=null;
				SQLiteManager.getInstance().delDraft(threadId);
				sendBroadcast(new Intent("com.brinofen.sinldo.intent.CASIntent.INTENT_IM_RECIVE"));
			}
		}else{
			long id=0;
			if(iMessageDraft!=null){
				iMessageDraft.getId();
			}
			iMessageDraft=IMessageDetailFactory.newOutBoxTextIMessage(null,mMobileNumber,mRecipients,mContactUser, msg, mUserData.create());
			SQLiteManager.getInstance().updateDraft(id, iMessageDraft.getMobileNum(), iMessageDraft,threadId);
			if(threadId <= 0){
				threadId = SQLiteManager.getInstance().querySessionIdForByContactId(mRecipients);
			}
			sendBroadcast(new Intent("com.brinofen.sinldo.intent.CASIntent.INTENT_IM_RECIVE"));
		}
	}
	
	/**
	 * Emoji data is loaded only when the emoticon table is still empty.
	 */
	private void doEmojiPanel(){
		if(EmoticonUtil.getInstace().getEmojiSize()==0){
			ContactService.getInstance().initIMessageEmoji(ChattingUI.this);
		}
	}

	/**
	 * File transfer needs external storage; without it only a toast appears.
	 */
	private void doSelectFile() {
		if (!FileAccessor.isExistExternalStore()) {//判断是否存在sd卡
			ToastUtil.showMessage(R.string.sdcard_not_file_trans_disable);
			return;
		}
		CCPAppManager.doStartFileSelectAction(ChattingUI.this, REQUEST_CODE_SELECT_FILE);
	}
	
	/**
	 * Builds a recording file name from the MD5 of a generated file name.
	 */
	public String getZTXChattingFileName() {
		return VoiceUtil.md5(GenerateUtils.createCCPFileName());
	}
	
	/**
	 * The output path is kept in mFilePath, because with EXTRA_OUTPUT the camera returns no data
	 * from which to find the photo.
	 */
	private void doTackPicture(){
		if (!FileAccessor.isExistExternalStore()) {//判断是否存在sd卡
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File f = FileAccessor.getTackPicFilePath();
		if(f != null){
			Uri u =Uri.fromFile(f);
			if(u != null){
				intent.putExtra(MediaStore.EXTRA_OUTPUT,u);
			}
			mFilePath = f.getAbsolutePath();
		}
		this.startActivityForResult(intent,REQUEST_CODE_TAKE_PICTURE);
	}
	
	/**
	 * 选择图片
	 */
	private void doSelectImageIntent() {
		// Opens the system picker on external images; onActivityResult resolves the chosen file's
		// path.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent,REQUEST_CODE_LOAD_IMAGE);
	}
	
	//获取当前录制状态
	public synchronized  int getRecordState(){
		// Synchronized so the background recording work and the UI thread see the same state.
		return mRecordState;
	}
	
	//设置当前录制状态
	public synchronized void setRecordState(int state){
		// Synchronized together with getRecordState on this activity instance.
		this.mRecordState = state;
	}
	
}
