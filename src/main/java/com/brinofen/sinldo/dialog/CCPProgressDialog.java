/*
 * Builds a progress dialog whose layout and window theme are picked from one of three integer
 * styles. The constructor inflates the layout and finds the spinner and message view. onCreate
 * then installs that view full width and dims the background for every style except
 * STYLE_PROGRESS_BG. The static create method picks the theme, sets the message, cancelability and
 * listener, and finally turns outside-touch cancelling off; the show method does the same and then
 * shows the dialog.
 */
package com.brinofen.sinldo.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinofen.sinldo.R;

public class CCPProgressDialog extends CCPSafeProgressDialog{
	
	private ProgressBar mProgressBar;
	private TextView mProgressMessager;
	private View mDialogView;
	/**
	 * Kept so onCreate can decide whether to dim; any value other than the three constants falls
	 * back to the STYLE_DIALOG layout and theme and is dimmed.
	 */
	private int mProgressStyle;

	public static final int STYLE_DIALOG = 0;
	public static final int STYLE_BAR = 1;
	public static final int STYLE_PROGRESS_BG = 2;

	public CCPProgressDialog(Context context, int theme, int progressStyle) {
		super(context, theme);
		this.mProgressStyle = progressStyle;
		//根据style解析相应的布局
		int resId;
		switch (progressStyle) {
		case STYLE_DIALOG:
			resId = R.layout.ccp_progress_dialog;
			break;
		case STYLE_BAR:
			resId = R.layout.ccp_progress_bar;
			break;
		case STYLE_PROGRESS_BG:
			resId = R.layout.ccp_progress_dialog_with_bg;
			break;
		default:
			resId = R.layout.ccp_progress_dialog;
			break;
		}
		// Inflated in the constructor rather than in onCreate so setMessage and hideProgressBar
		// already work on a dialog that has not been shown yet.
		this.mDialogView = View.inflate(context, resId, null);
		this.mProgressBar = (ProgressBar) mDialogView.findViewById(R.id.ccp_progress_dialog_icon);
		this.mProgressMessager = (TextView)mDialogView.findViewById(R.id.ccp_progress_dialog_msg);
		setCanceledOnTouchOutside(true);
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this.mDialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		//获取Dialog所在的Window的属性对象
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Full width with content height, so the bar and dialog layouts stretch across the screen
		// instead of wrapping to their content width.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		if (mProgressStyle != STYLE_PROGRESS_BG) {
			// 控制遮罩的显示
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			// 遮罩的透明度
			params.dimAmount = .65f;
		}
		// 给Window赋LayoutParams
		onWindowAttributesChanged(params);
	}

	/**
	 * 
	 * @param context
	 * @param message
	 * @param cancelable
	 * @param progressStyle
	 *            STYLE_DIALOG STYLE_BAR STYLE_PROGRESS_BG
	 * @param cancelListener
	 */
	public static CCPProgressDialog createCCPProgressDialog(Context context, CharSequence message, boolean cancelable,
			int progressStyle, DialogInterface.OnCancelListener cancelListener) {
		int resId = R.style.ccptipsdialog;
		//根据参数配置dialog的主题
		switch (progressStyle) {
		case STYLE_DIALOG:
			resId = R.style.ccptipsdialog;
			break;
		case STYLE_BAR:
		case STYLE_PROGRESS_BG:
			resId = R.style.ccpalertdialog;
			break;
		default:
			break;
		}
		CCPProgressDialog dialog = new CCPProgressDialog(context, resId, progressStyle);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// Runs after setCancelable, whose override turns outside touches on when cancelable is
		// true, so dialogs from this factory are never dismissed by a touch outside.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static CCPProgressDialog showCCPProgressDialog(Context context, CharSequence message, boolean cancelable,
			int progressStyle, DialogInterface.OnCancelListener cancelListener) {
		CCPProgressDialog dialog = createCCPProgressDialog(context, message, cancelable, progressStyle, cancelListener);
		dialog.show();
		return dialog;
	}

	/**
	 * 隐藏当前Progress图片，只有文字
	 */
	public final void hideProgressBar() {
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
	}
	
	@Override
	public final void setCancelable(boolean flag) {
		super.setCancelable(flag);
		// Keeps outside-touch cancelling in step with the cancelable flag, replacing the true set
		// in the constructor.
		setCanceledOnTouchOutside(flag);
	}
	
	@Override
	public final void setMessage(CharSequence message) {
		// The null check covers a layout without the message view; text goes straight into the
		// inflated view, so it can be set before or after show.
		if (mProgressMessager != null)
			mProgressMessager.setText(message);
	}
}
