package com.brinofen.sinldo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.UICallback;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.service.HSCoreService;
import com.brinofen.sinldo.ui.base.CCPLoadingLayout;
import com.brinofen.sinldo.ui.base.CCPPullToRefreshBase;
import com.brinofen.sinldo.ui.base.CCPPullToRefreshListView;
import com.brinofen.sinldo.utils.DateUtil;
import com.brinofen.sinldo.utils.LogUtil;

/**
 * A list page that takes ContactService answers like CASActivity does. Its list (with an empty
 * text and a progress indicator for setListShown) sits under an optional title layout and, when
 * {@link #isPullRefreshEnabled()}, inside a pull-to-refresh view whose pull starts
 * {@link #doRefreshPullDownListView()}. A subclass may give its own view in onCreateView instead;
 * it then needs a ListView with the id android:id/list.
 */
public abstract class CCPListFragment extends ListFragment implements UICallback {

	private static final String ACTION_SERVICE_DESTORY = "com.brinofen.phone.intent.BrinofenIntent.ACTION_SERVICE_DESTORY";
	/** CCPPullToRefreshListView gives its loading header this id. */
	private static final int ID_LOADING_LAYOUT = 100;

	private CCPPullToRefreshListView mPullRefreshListView;
	private BroadcastReceiver mReceiver;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Document doc = (Document) msg.obj;
			if (getActivity() == null) {
				return;
			}
			if (doc.getRespCode() != null && !"000000".equals(doc.getRespCode())) {
				String desc = TextUtils.isEmpty(doc.getRespDesc()) ? CASActivity.TOAST_SERVER : doc.getRespDesc();
				Toast.makeText(getActivity(), desc + "[" + doc.getRespCode() + "]", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				onUpdateUI(doc);
			} catch (Exception e) {
				LogUtil.e(LogUtil.getLogUtilsTag(getClass()), "onUpdateUI failed: " + e);
				Toast.makeText(getActivity(), CASActivity.TOAST_SERVER, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** A successful ContactService answer (response code "000000"). */
	protected abstract void onUpdateUI(Document doc) throws Exception;

	/** The tab showing this page was tapped again. */
	protected abstract void onTabFragmentClick();

	/** Frees what the page holds; called from onDestroy. */
	protected abstract void onReleaseTabUI();

	/** A layout shown above the list, or -1 for none. */
	public int getTitleLayoutId() {
		return -1;
	}

	protected boolean isPullRefreshEnabled() {
		return true;
	}

	/** The user pulled the list down; end it with stopPullDownListView. */
	protected void doRefreshPullDownListView() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = (LinearLayout) inflater.inflate(R.layout.ccp_list_fragment, container, false);
		if (getTitleLayoutId() != -1) {
			root.addView(inflater.inflate(getTitleLayoutId(), root, false), 0);
		}
		ViewGroup content = (ViewGroup) root.findViewById(R.id.ccp_list_content);
		if (isPullRefreshEnabled()) {
			mPullRefreshListView = (CCPPullToRefreshListView) inflater.inflate(R.layout.ccp_list_fragment_pull, content, false);
			content.addView(mPullRefreshListView, 0);
			mPullRefreshListView.setListView(getActivity(), R.layout.ccp_list_fragment_list);
			mPullRefreshListView.setOnRefreshListener(new CCPPullToRefreshBase.OnRefreshListener() {
				@Override
				public void onRefresh() {
					doRefreshPullDownListView();
				}
			});
		} else {
			content.addView(inflater.inflate(R.layout.ccp_list_fragment_list, content, false), 0);
		}
		return root;
	}

	public final View findViewById(int id) {
		return getView() == null ? null : getView().findViewById(id);
	}

	/** The text shown while the list is empty. */
	@Override
	public void setEmptyText(CharSequence text) {
		View empty = findViewById(android.R.id.empty);
		if (empty instanceof TextView) {
			((TextView) empty).setText(text);
		}
	}

	@Override
	public void setListShown(boolean shown) {
		setListShownNoAnimation(shown);
	}

	/** Shows the list, or the progress indicator in its place while loading. */
	@Override
	public void setListShownNoAnimation(boolean shown) {
		View progress = findViewById(R.id.ccp_list_progress);
		View list = findViewById(R.id.ccp_list_container);
		if (progress == null || list == null) {
			return;
		}
		progress.setVisibility(shown ? View.GONE : View.VISIBLE);
		list.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	public void setPullNormalLabel(String label) {
		CCPLoadingLayout loading = getLoadingLayout();
		if (loading != null) {
			loading.setPullLabel(label);
		}
	}

	public void setPullReleaseLabel(String label) {
		CCPLoadingLayout loading = getLoadingLayout();
		if (loading != null) {
			loading.setReleaseLabel(label);
		}
	}

	public void setPullRefreshingLabel(String label) {
		CCPLoadingLayout loading = getLoadingLayout();
		if (loading != null) {
			loading.setRefreshingLabel(label);
		}
	}

	private CCPLoadingLayout getLoadingLayout() {
		return mPullRefreshListView == null ? null : (CCPLoadingLayout) mPullRefreshListView.findViewById(ID_LOADING_LAYOUT);
	}

	/** Shows when the list was last refreshed (milliseconds). */
	public void setUpdatetime(long time) {
		if (mPullRefreshListView != null) {
			mPullRefreshListView.setUpdatetime(DateUtil.getDateString(time, 3));
		}
	}

	public void hideUpdatetime() {
		if (mPullRefreshListView != null) {
			mPullRefreshListView.hideUpdatetime();
		}
	}

	/** Ends a pull refresh; showNetError adds a toast that loading failed. */
	public void stopPullDownListView(final boolean showNetError) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPullRefreshListView != null) {
					mPullRefreshListView.onRefreshComplete();
				}
				if (showNetError && getActivity() != null) {
					Toast.makeText(getActivity(), R.string.load_failed_network, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Receives these actions in handleReceiver until the page is detached; the core service's
	 * destroy notice is always added.
	 */
	protected final void registerReceiver(String[] actions) {
		if (actions == null) {
			return;
		}
		unregisterReceiver();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleReceiver(context, intent);
			}
		};
		CASActivity.registerInternalReceiver(getActivity(), mReceiver, actions);
	}

	private void unregisterReceiver() {
		if (mReceiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
		mReceiver = null;
	}

	/** A registered broadcast; the base starts the core service again when it was destroyed. */
	protected void handleReceiver(Context context, Intent intent) {
		if (intent != null && ACTION_SERVICE_DESTORY.equals(intent.getAction())) {
			context.startService(new Intent(context.getApplicationContext(), HSCoreService.class));
		}
	}

	@Override
	public void onDestroy() {
		onReleaseTabUI();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		unregisterReceiver();
		super.onDetach();
	}

	@Override
	public void onProcess(Document doc) {
		if (doc != null) {
			mHandler.obtainMessage(0, doc).sendToTarget();
		}
	}

	@Override
	public void onError(String requestKey, final Exception e) {
		LogUtil.e(LogUtil.getLogUtilsTag(getClass()), "request " + requestKey + " failed: " + e);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String toast = CASActivity.getErrorToast(e);
				if (!TextUtils.isEmpty(toast) && getActivity() != null) {
					Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void showConnectionProgress(int what, String msg) {
		setListShownNoAnimation(false);
	}

	@Override
	public void closeConnectionProgress() {
		setListShownNoAnimation(true);
	}

	@Override
	public void notifyProgress(String msg, int progress) {
	}
}
