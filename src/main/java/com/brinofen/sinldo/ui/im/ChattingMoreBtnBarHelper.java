package com.brinofen.sinldo.ui.im;

import android.view.View;

import com.brinofen.sinldo.model.im.IMessageDetail;
import com.brinofen.sinldo.ui.base.im.CCPChattingFooter2;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the chat screen's "more" (multi-select) mode: the input footer gives way to the more
 * bar, taps on rows choose messages, and the bar deletes the chosen ones.
 */
public class ChattingMoreBtnBarHelper {

	private final ChattingUI mActivity;
	private final ChattingFooterMoreBtnBar mMoreBtnBar;
	private final ChattingListAdapter mAdapter;
	private CCPChattingFooter2 mChattingFooter;
	/** While searching messages the input footer stays hidden after leaving more mode. */
	private boolean mSearchMode;
	private final List<IMessageDetail> mChoices = new ArrayList<IMessageDetail>();
	private boolean mMoreMode;

	public ChattingMoreBtnBarHelper(ChattingUI activity, ChattingFooterMoreBtnBar bar, ChattingListAdapter adapter,
			CCPChattingFooter2 footer) {
		mActivity = activity;
		mMoreBtnBar = bar;
		mAdapter = adapter;
		mChattingFooter = footer;
		mMoreBtnBar.setOnDeleteClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.delChoiceMsg(new ArrayList<IMessageDetail>(mChoices));
				exitChattingMoreMode();
			}
		});
	}

	public void setChattingFooterView(CCPChattingFooter2 footer) {
		mChattingFooter = footer;
	}

	public void setSearchMode(boolean searchMode) {
		mSearchMode = searchMode;
	}

	/** Enters more mode if needed and adds the message to the chosen ones. */
	public void setChoiceChattingMessage(IMessageDetail msg) {
		if (!mMoreMode) {
			mMoreMode = true;
			mChoices.clear();
			mChattingFooter.setVisibility(View.GONE);
			mMoreBtnBar.setVisibility(View.VISIBLE);
			mAdapter.setChoices(mChoices);
		}
		if (msg != null && !mChoices.contains(msg)) {
			mChoices.add(msg);
		}
		mAdapter.notifyDataSetChanged();
	}

	public boolean isChattingMoreMode() {
		return mMoreMode;
	}

	public void exitChattingMoreMode() {
		mMoreMode = false;
		mMoreBtnBar.setVisibility(View.GONE);
		mChoices.clear();
		if (mSearchMode) {
			mAdapter.enableClickListener();
		} else {
			mActivity.doViewChattingFooterPanel();
		}
	}
}
