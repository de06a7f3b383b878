/*
 * Base fragment that puts a subclass's layout under an optional title bar and turns network
 * callbacks into UI updates or toasts on the thread that owns its Handler. onProcess and onError
 * may run on any thread, so they only post coded messages. handleMessage then checks the response
 * code, calls onUpdateUI and releases the document. registerReceiver adds two fixed actions to the
 * subclass's own, and a service-destroy broadcast restarts HSCoreService. The back key and finish
 * either pop the back stack or end the activity, depending on isFinish.
 */
package com.brinofen.sinldo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.UICallback;
import com.brinofen.sinldo.core.contact.ContactsException;
import com.brinofen.sinldo.core.net.HandlerException;
import com.brinofen.sinldo.core.tools.ServerException;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.service.HSCoreService;
import com.brinofen.sinldo.ui.base.CCPImageButton;
import com.brinofen.sinldo.ui.base.CCPTitleViewBase;
import com.brinofen.sinldo.utils.DensityUtil;
import com.brinofen.sinldo.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class CASFragment extends Fragment implements UICallback {
	/**
	 * When true, finish ends the whole activity instead of popping the back stack, and the back
	 * key is always reported as handled.
	 */
	private boolean isFinish = false;
	private LinearLayout mCCProotView;
	private ViewGroup mContentView;
	private CCPTitleViewBase mTitleViewBase;
	/**
	 * Root view kept across onCreateView calls, so the hierarchy is built once and reused when the
	 * fragment's view is created again.
	 */
	private View mLayoutListenerView;
	protected abstract int getLayoutId();

	public int getTitleLayoutId() {
		return  R.layout.ccp_title;
	}

	/**
	 * One filter holds the caller's actions plus the service-destroy and force-deactivate actions;
	 * a null array registers nothing. The receiver is created once and reused, so onDetach has a
	 * single instance to unregister.
	 */
	protected final void registerReceiver(String[] action) {
		if (action != null) {
			IntentFilter filter = new IntentFilter();
			for (String a : action) {
				filter.addAction(a);
			}
			filter.addAction("com.brinofen.phone.intent.BrinofenIntent.ACTION_SERVICE_DESTORY");
			filter.addAction("com.brinofen.sinldo.intent.CASIntent.ACTION_FORCE_DEACTIVE");
			if(mInternalReceiver == null) {
				mInternalReceiver = new InternalReceiver();
			}
			getActivity().registerReceiver(mInternalReceiver, filter);
		}
	}
	
	/**
	 * Overrides that skip super lose the restart of the core service after it reports being
	 * destroyed.
	 */
	protected void handleReceiver(Context context, Intent intent) {
		if(intent != null) {
			if("com.brinofen.phone.intent.BrinofenIntent.ACTION_SERVICE_DESTORY".equals(intent.getAction())) {
				startService("");
			}
		}
	}

	protected final void startService(String action) {
		Intent intent = new Intent(getActivity().getApplicationContext(),HSCoreService.class);
		// A null or empty action starts the service with no action set, which is how
		// handleReceiver restarts it.
		if(action != null && !action.equals("")) {
			intent.setAction(action);
		}
		getActivity().startService(intent);
	}

	private InternalReceiver mInternalReceiver ;

	private class InternalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Forced deactivation broadcasts are ignored here
			if(intent != null && intent.getAction().equals("com.brinofen.sinldo.intent.CASIntent.ACTION_FORCE_DEACTIVE")) {
				
			}else {
				// Every action other than force-deactivate, including the subclass's own, reaches
				// handleReceiver.
				handleReceiver(context, intent);
			}
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The tree is built only on the first call; a layout id of -1 leaves out the title bar or
		// the content.
		if(mLayoutListenerView == null) {
			mLayoutListenerView = inflater.inflate(R.layout.ccp_fragment, null);
			mCCProotView = (LinearLayout) mLayoutListenerView.findViewById(R.id.ccp_root_view);
			if(getTitleLayoutId() != -1) {
				// The title bar is 50 density-independent units high, converted to pixels for this
				// screen.
				mCCProotView.addView(inflater.inflate(getTitleLayoutId(), null),LayoutParams.MATCH_PARENT,DensityUtil.getMetricsDensity(getActivity(), 50f));
			}
			if(getLayoutId() != -1) {
				mContentView = (ViewGroup) inflater.inflate(getLayoutId(), null);
				mCCProotView.addView(mContentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			mTitleViewBase = new CCPTitleViewBase(mLayoutListenerView);
			// The title starts hidden; subclasses show it with setTitleVisibility.
			setTitleVisibility(View.GONE);
		}
		// The cached view may still sit in an earlier container, and returning a view that already
		// has a parent makes Android throw.
		ViewGroup parent = (ViewGroup) mLayoutListenerView.getParent();
		if (parent != null) {
			parent.removeView(mLayoutListenerView);
		}
		return mLayoutListenerView;
	}

	@Deprecated
	public final void setTitleText(CharSequence text) {
		if(mTitleViewBase != null) {
			mTitleViewBase.setCCPTitleViewText(text);
		}
	}

	@Deprecated
	public final void setRightTitleText(CharSequence text){
		if(mTitleViewBase != null) {
			mTitleViewBase.setCCPRightTitleViewText(text);
		}
	}
	/**
	 * View的查找
	 */
	public final View findViewById(int resId) {
		return getView().findViewById(resId);
	}
	/**
	 * 设置右边的图片按键信息
	 */
	@Deprecated
	public final CCPImageButton setTitleRBImageResource(int resID , OnClickListener listener) {
		return mTitleViewBase.setCCPActionImageButton(resID, listener);
	}
	/**
	 * 设置Back按键
	 */
	@Deprecated
	public final CCPImageButton setTitleBackImage(int resID, OnClickListener listener) {
		return mTitleViewBase.setCCPBackImageButton(resID, listener);
	}

	@Deprecated
	public final void setTitleMuteVisiable(int vis) {
		mTitleViewBase.setTitleMuteVisiable(vis);
	}

	@Deprecated
	public final void setTitleVisibility(int vis) {
		mTitleViewBase.getCCPTitleLinearLayout().setVisibility(vis);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public   void onError(String key, Exception e) {// 连接错误
		// The exception type picks the message code. A ServerException sends only its message
		// string, which the handler shows as is; every other type sends the exception object.
		Message message = Message.obtain();
		message.obj = e;
		if (e instanceof HandlerException) {
			message.what = 4171;
		} else if (e instanceof ContactsException) {
			message.what = 4173;
		} else if ( e instanceof ServerException) {
			message.obj = e.getMessage();
			message.what = 4175;
		}else {
			message.what = 4172;
		}
		handler.sendMessage(message);
	}
	
	public   boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the press of the back key, not the release, finishes. The press is
		// taken only when there is a back stack entry to pop, else the activity handles it.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)  && event.getAction() == KeyEvent.ACTION_DOWN) {
			// This is computed before finish pops, so with one back stack entry it is true and
			// that entry is popped. With none it is false and the activity handles the key.
			handled = isFinish || (getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0);
			finish();
		} 
		return handled;
	}
	
	public final void finish() {
		if (getActivity()!=null) {
			if (isFinish) {
				getActivity().finish();
			}else {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	}
	
	protected abstract void onUpdateUI(Document doc) throws Exception ;
	
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				String toast = "";
				Document doc = null;
				// 256 is the code posted by onProcess.
				if (msg.what == 256) {

					try {
						doc = (Document) msg.obj;
						if (doc == null) {
							return;
						}
						
						// Any code other than "000000" toasts the description, or a fixed fallback
						// when it is empty, with the code in brackets. For example, description
						// "X" and code "100" show "X[100]". The early return still runs the
						// finally block.
						if(!doc.getRespCode().equals("000000")) {
							
							if(doc.getRespDesc() == null || doc.getRespDesc().length() == 0) {
								toast = "无法连接服务器，请稍后重试!";
							}else {
								toast = doc.getRespDesc();
							}
							
							Toast.makeText(getActivity(), toast + "["+ doc.getRespCode()+"]", Toast.LENGTH_SHORT).show();
							return ;
						}
						
						onUpdateUI(doc);
						
					} catch (Exception e) {
						e.printStackTrace();
						// The fallback toast set here is shown below, after finally has released
						// the document.
						toast = "无法连接服务器，请稍后重试!";
					} finally {
						releaseUIUpdated(doc);
					}
				} else if (msg.what == 4171) {
					toast = "无法连接到服务器，请检查你的网络或稍后重试";
				} else if (msg.what == 4170
						|| msg.what == 4173) {
					toast = "无法连接服务器，请稍后重试!";
				} else if (msg.what == 4174) {
					// Codes 4174 and 4175 expect a String in obj; anything else fails the cast and
					// is logged by the outer catch.
					toast = (String) msg.obj;
				} else if (msg.what == 4175) {
					toast = (String) msg.obj;
				}

				if (!TextUtils.isEmpty(toast)) {
					Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
				}

				// The outer try logs failures here, such as a bad cast or a toast with no
				// activity, instead of letting them reach the message loop.
				super.handleMessage(msg);
			} catch (Exception e) {
				LogUtil.e(e.getMessage());
			}
		}
	};
	
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// unregisterReceiver throws if nothing was registered, for example when
			// registerReceiver was never called or got a null array, so the error is swallowed.
			getActivity().unregisterReceiver(mInternalReceiver);
		} catch (Exception e) {
		}
	}
	
	@Override
	public final void onProcess(Document doc) {
		// Each result goes through the handler, so onUpdateUI never runs on the caller's thread.
		Message message = Message.obtain();
		message.obj = doc;
		message.what = 256;
		handler.sendMessage(message);
	}
	
	@Override
	public void showConnectionProgress(int what, String dialogMsg) {
		
	}

	@Override
	public void closeConnectionProgress() {
		
	}

	@Override
	public void notifyProgress(String key, int progress) {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking uses one fixed name for every subclass.
		MobclickAgent.onPageStart("MainScreen");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	
	public Handler getHandler() {
		return handler;
	}

	protected String getLogUtilsTag(Class<? extends CASFragment> clz) {
		// For a subclass named Foo this gives "CASTelephone.Foo".
		return "CASTelephone." + clz.getSimpleName();
	}

	/**
	 * Runs in handleMessage's finally after every 256 message, whether the update succeeded,
	 * failed or was rejected by its response code.
	 */
	protected void releaseUIUpdated(Document doc) {
		if(doc != null) {
			doc.released();
		}
	}
}
