package com.brinofen.sinldo.ui.im;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.dialog.CCPAlertBuilder;
import com.brinofen.sinldo.model.BaseHolder;
import com.brinofen.sinldo.model.im.BaseChattingRow;
import com.brinofen.sinldo.model.im.ChattingRowType;
import com.brinofen.sinldo.model.im.ChattingSystemRow;
import com.brinofen.sinldo.model.im.DescriptionRxRow;
import com.brinofen.sinldo.model.im.DescriptionTxRow;
import com.brinofen.sinldo.model.im.DyeingTemplateRow;
import com.brinofen.sinldo.model.im.FileRxRow;
import com.brinofen.sinldo.model.im.FileTxRow;
import com.brinofen.sinldo.model.im.IMessageDetail;
import com.brinofen.sinldo.model.im.ImageRxRow;
import com.brinofen.sinldo.model.im.ImageTxRow;
import com.brinofen.sinldo.model.im.VoIPVideoCallRxRow;
import com.brinofen.sinldo.model.im.VoIPVideoCallTxRow;
import com.brinofen.sinldo.model.im.VoiceRxRow;
import com.brinofen.sinldo.model.im.VoiceTxRow;
import com.brinofen.sinldo.ui.im.utils.ChattingsRowUtils;
import com.brinofen.sinldo.utils.MediaPlayTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Messages of one conversation, oldest first. Each message is drawn by the row class of its
 * ChattingRowType; the row's view type is that type's id. In choice mode (multi-select) a tap
 * toggles the message's selection instead of its normal action.
 */
public class ChattingListAdapter extends BaseAdapter {

	private final ChattingUI mContext;
	private final LayoutInflater mInflater;
	private final ArrayList<IMessageDetail> mData = new ArrayList<IMessageDetail>();
	private final BaseChattingRow[] mRows = new BaseChattingRow[ChattingRowType.values().length];
	/** The peer's mobile number, or the conversation id (group id) when there is none. */
	public String mUsername;
	/** Position of the voice message playing now, -1 when none. */
	public int mVoicePosition = -1;
	private final View.OnClickListener mClickListener;
	/** Chosen messages while in choice mode, else null. */
	private List<IMessageDetail> mChoices;

	public ChattingListAdapter(ChattingUI context, View.OnCreateContextMenuListener menuListener, String username) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mUsername = username;
		mClickListener = new ChattingListClickListener(context, null);
		addRow(new DescriptionRxRow(ChattingRowType.DESCRIPTION_ROW_RECEIVED.getId()));
		addRow(new DescriptionTxRow(ChattingRowType.DESCRIPTION_ROW_TRANSMIT.getId()));
		addRow(new FileRxRow(ChattingRowType.FILE_ROW_RECEIVED.getId()));
		addRow(new FileTxRow(ChattingRowType.FILE_ROW_TRANSMIT.getId()));
		addRow(new VoiceRxRow(ChattingRowType.VOICE_ROW_RECEIVED.getId()));
		addRow(new VoiceTxRow(ChattingRowType.VOICE_ROW_TRANSMIT.getId()));
		addRow(new ImageRxRow(ChattingRowType.IMAGE_ROW_RECEIVED.getId()));
		addRow(new ImageTxRow(ChattingRowType.IMAGE_ROW_TRANSMIT.getId()));
		addRow(new VoIPVideoCallRxRow(ChattingRowType.VOIP_VIDEO_CALL_ROW_RECEIVED.getId()));
		addRow(new VoIPVideoCallTxRow(ChattingRowType.VOIP_VIDEO_CALL_ROW_TRANSMIT.getId()));
		addRow(new ChattingSystemRow(ChattingRowType.CHATTING_SYSTEM.getId()));
		addRow(new DyeingTemplateRow(ChattingRowType.CHATTING_DYEING_TEMPLATE.getId()));
	}

	private void addRow(BaseChattingRow row) {
		mRows[row.getChatViewType()] = row;
	}

	/**
	 * The row for a chat message type code (ChattingsRowUtils.getChattingMessageType) and
	 * direction. Code 0 is the template notice; an unknown code gets the text row.
	 */
	public BaseChattingRow getBaseChattingRow(int type, boolean isReceive) {
		ChattingRowType rowType;
		switch (type) {
		case 1024:
			rowType = isReceive ? ChattingRowType.FILE_ROW_RECEIVED : ChattingRowType.FILE_ROW_TRANSMIT;
			break;
		case 60:
			rowType = isReceive ? ChattingRowType.VOICE_ROW_RECEIVED : ChattingRowType.VOICE_ROW_TRANSMIT;
			break;
		case 200:
			rowType = isReceive ? ChattingRowType.IMAGE_ROW_RECEIVED : ChattingRowType.IMAGE_ROW_TRANSMIT;
			break;
		case 1912:
			rowType = isReceive ? ChattingRowType.VOIP_VIDEO_CALL_ROW_RECEIVED : ChattingRowType.VOIP_VIDEO_CALL_ROW_TRANSMIT;
			break;
		case 729:
			rowType = ChattingRowType.CHATTING_SYSTEM;
			break;
		case 0:
			rowType = ChattingRowType.CHATTING_DYEING_TEMPLATE;
			break;
		default:
			rowType = isReceive ? ChattingRowType.DESCRIPTION_ROW_RECEIVED : ChattingRowType.DESCRIPTION_ROW_TRANSMIT;
			break;
		}
		return mRows[rowType.getId()];
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public IMessageDetail getItem(int position) {
		if (position < 0 || position >= mData.size()) {
			return null;
		}
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return mRows.length;
	}

	@Override
	public int getItemViewType(int position) {
		IMessageDetail detail = mData.get(position);
		int rowType = ChattingsRowUtils.getMessageRowType(detail);
		if (rowType == -1) {
			rowType = (detail.getDirection() == 1 ? ChattingRowType.DESCRIPTION_ROW_RECEIVED
					: ChattingRowType.DESCRIPTION_ROW_TRANSMIT).getId();
		}
		return rowType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IMessageDetail detail = mData.get(position);
		BaseChattingRow row = mRows[getItemViewType(position)];
		View view = row.buildChatView(mInflater, convertView);
		row.buildChattingBaseData(mContext, (BaseHolder) view.getTag(), detail, position);
		view.setBackgroundResource(mChoices != null && mChoices.contains(detail) ? R.color.highlight : 0);
		return view;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setVoicePosition(int position) {
		mVoicePosition = position;
	}

	public View.OnClickListener getOnClickListener() {
		return mChoices == null ? mClickListener : mChoiceClickListener;
	}

	public View.OnLongClickListener getOnLongClickListener() {
		return mChoices == null ? mLongClickListener : null;
	}

	/** Double tap on a text message: shows the whole text in a dialog. */
	public View.OnClickListener getPreviewHelper() {
		return mPreviewListener;
	}

	private final View.OnClickListener mChoiceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			IMessageDetail detail = ((ViewHolderTag) v.getTag()).detail;
			if (!mChoices.remove(detail)) {
				mChoices.add(detail);
			}
			notifyDataSetChanged();
		}
	};

	private final View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			mContext.openContextMenu(v);
			return true;
		}
	};

	private final View.OnClickListener mPreviewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			IMessageDetail detail = ((ViewHolderTag) v.getTag()).detail;
			new CCPAlertBuilder(mContext).setMessage(detail.getMessageBody()).create().show();
		}
	};

	/** Enters choice mode with the given (shared, live) list of chosen messages. */
	public void setChoices(List<IMessageDetail> choices) {
		mChoices = choices;
		notifyDataSetChanged();
	}

	/** Leaves choice mode: taps do their normal actions again. */
	public void enableClickListener() {
		mChoices = null;
		notifyDataSetChanged();
	}

	public void setData(ArrayList<IMessageDetail> data) {
		mData.clear();
		if (data != null) {
			mData.addAll(data);
		}
		notifyDataSetChanged();
	}

	/** Older messages loaded by a pull-down go in front. */
	public void insertDataArrays(ArrayList<IMessageDetail> data) {
		if (data != null) {
			mData.addAll(0, data);
			notifyDataSetChanged();
		}
	}

	/** Newer messages go after the existing ones; a row already shown is not added again. */
	public void insertDataArraysAfter(ArrayList<IMessageDetail> data) {
		if (data != null) {
			Set<Long> shown = new HashSet<Long>();
			for (IMessageDetail detail : mData) {
				shown.add(detail.getId());
			}
			for (IMessageDetail detail : data) {
				if (shown.add(detail.getId())) {
					mData.add(detail);
				}
			}
			notifyDataSetChanged();
		}
	}

	public void insertData(IMessageDetail detail) {
		mData.add(detail);
		notifyDataSetChanged();
	}

	public void removeMsg(IMessageDetail detail) {
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).getId() == detail.getId()) {
				mData.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}

	public void clearChattingMessages() {
		mData.clear();
		notifyDataSetChanged();
	}

	public void onResume() {
		notifyDataSetChanged();
	}

	/** Stops a playing voice message when the screen leaves the foreground. */
	public void onPause() {
		if (mVoicePosition != -1) {
			MediaPlayTools.getInstance().stop();
			mVoicePosition = -1;
		}
	}

	public void onDestory() {
		onPause();
	}
}
