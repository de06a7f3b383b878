/*
 * Builds and fills a chat list row for a template notice: the header shows the client's company
 * name and the message's creation time, the body shows the message text underlined, and a fixed
 * detail label sits at the bottom. buildChatView creates or reuses the row view and attaches a
 * DyeingTemplateRowBaseHolder as its tag. buildChattingData then casts its holder to that type and
 * writes the message into its views. The nested DyeingTemplateRowHolder is a separate holder that
 * looks up each child view by id on first use and caches it.
 */
package com.brinofen.sinldo.model.im;

import android.content.Context;
import android.graphics.Paint;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.BaseHolder;
import com.brinofen.sinldo.ui.base.chatting.ChattingItemDyeingTemplateTopView;
import com.brinofen.sinldo.ui.im.ChattingItemContainer;
import com.brinofen.sinldo.ui.im.ChattingUI;
import com.brinofen.sinldo.ui.im.holder.DyeingTemplateRowBaseHolder;
import com.brinofen.sinldo.utils.DateUtil;
import com.brinofen.sinldo.utils.Global;

public class DyeingTemplateRow extends BaseChattingRow {

	/**
	 * Set to the context on every buildChattingData call; that context must be a ChattingUI, or
	 * the cast throws.
	 */
	private ChattingUI mActivity;

	public DyeingTemplateRow(int rowType) {
		super(rowType);
	}

	@Override
	public View buildChatView(LayoutInflater layoutInflater, View convertView) {
		// A recycled view is reused only when it has a holder tag of this row's type. A view from
		// another row type would carry the wrong layout, so it is replaced with a freshly inflated
		// container and a new holder.
		if (convertView == null ||(convertView.getTag() == null) || 
					((BaseHolder) convertView.getTag()).getType() !=mRowType) {
			convertView = new ChattingItemContainer(layoutInflater,R.layout.chatting_item_dyeing_template);
			DyeingTemplateRowBaseHolder rowHolder = new DyeingTemplateRowBaseHolder(mRowType);
			convertView.setTag( rowHolder.initSimpleBaseHolder(convertView));
		}
		return  convertView;
	}

	@Override
	public void buildChattingData(Context context, BaseHolder baseHolder,
			IMessageDetail detail, int position) {
		mActivity = (ChattingUI) context;

		DyeingTemplateRowBaseHolder rowsHolder = (DyeingTemplateRowBaseHolder) baseHolder;
		if (detail != null) {
			rowsHolder.dyeingTemplate.title.setText(Global.clientInfo().getCompanyName());

			rowsHolder.dyeingTemplate.time.setText(DateUtil.getDateString(detail.getCreateDate(),3).trim());

			// A new TextView is made on each bind. OR-ing the underline flag into the current
			// paint flags adds underlining while keeping every other flag already set.
			TextView contents = new TextView(context);
			contents.setText(detail.getMessageBody());
			contents.setPaintFlags(contents.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			// Clearing the digest container first keeps a recycled row from showing text views
			// added for earlier messages alongside the new one.
			rowsHolder.dyeingTemplate.digestLy.removeAllViews();

			rowsHolder.dyeingTemplate.digestLy.addView(contents);
			rowsHolder.dyeingTemplate.detail.setText(R.string.enteprise_notice_detail);
		}
	}

	@Override
	public int getChatViewType() {
		return ChattingRowType.CHATTING_DYEING_TEMPLATE.ordinal();
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View view, IMessageDetail baseMsg) {
		// Returning false adds no context menu entries for this row.
		return false;
	}

	public static class DyeingTemplateRowHolder extends BaseHolder{
		/**
		 * 通知栏
		 */
		private LinearLayout mTopSlotLayout;
		/**
		 * 内容栏
		 */
		private LinearLayout mDigstLayout;
		/**
		 * 标题
		 */
		private TextView mTemplateTitle;
		/**
		 * 时间
		 */
		private TextView mTemplateTime;
		/**
		 * 详细
		 */
		private TextView mTemplateDetail;
		private ChattingItemDyeingTemplateTopView mDyeingTemplateTopView;

		private ImageView mDyedingTemplateRefuse;

		public DyeingTemplateRowHolder(View view) {
			super(view);
		}

		/**
		 * Each getter finds its view by id in the base view on the first call and caches it. The
		 * matching setter replaces the cached view, so later getters return whatever was set;
		 * setting null makes the next getter call look the view up again.
		 */
		public LinearLayout getTopSlotLayout() {
			if (mTopSlotLayout == null) {
				mTopSlotLayout = (LinearLayout) getBaseView().findViewById(R.id.topSlot);
			}
			return mTopSlotLayout;
		}

		public void setTopSlotLayout(LinearLayout mTopSlotLayout) {
			this.mTopSlotLayout = mTopSlotLayout;
		}

		public LinearLayout getDigstLayout() {
			if (mDigstLayout == null) {
				mDigstLayout = (LinearLayout) getBaseView().findViewById(R.id.digest_ll);
			}
			return mDigstLayout;
		}

		public void setDigstLayout(LinearLayout mDigstLayout) {
			this.mDigstLayout = mDigstLayout;
		}

		public TextView getTemplateTitle() {
			if (mTemplateTitle == null) {
				mTemplateTitle = (TextView) getBaseView().findViewById(R.id.title);
			}
			return mTemplateTitle;
		}

		public void setTemplateTitle(TextView mTemplateTitle) {
			this.mTemplateTitle = mTemplateTitle;
		}

		public TextView getTemplateTime() {
			if (mTemplateTime == null) {
				mTemplateTime = (TextView) getBaseView().findViewById(R.id.time);
			}
			return mTemplateTime;
		}

		public void setTemplateTime(TextView mTemplateTime) {
			this.mTemplateTime = mTemplateTime;
		}

		public TextView getTemplateDetail() {
			if (mTemplateDetail == null) {
				mTemplateDetail = (TextView) getBaseView().findViewById(R.id.detail);
			}
			return mTemplateDetail;
		}

		public void setTemplateDetail(TextView mTemplateDetail) {
			this.mTemplateDetail = mTemplateDetail;
		}

		/**
		 * @return the mDyeingTemplateTopView
		 */
		public ChattingItemDyeingTemplateTopView getDyeingTemplateTopView() {
			if (mDyeingTemplateTopView == null) {
				mDyeingTemplateTopView =
						(ChattingItemDyeingTemplateTopView) getBaseView().findViewById(R.id.top_view);
			}
			return mDyeingTemplateTopView;
		}

		/**
		 * @param mDyeingTemplateTopView the mDyeingTemplateTopView to set
		 */
		public void setDyeingTemplateTopView(ChattingItemDyeingTemplateTopView mDyeingTemplateTopView) {
			this.mDyeingTemplateTopView = mDyeingTemplateTopView;
		}

		/**
		 * @return the mDyedingTemplateRefuse
		 */
		public ImageView getDyedingTemplateRefuse() {
			if(mDyedingTemplateRefuse == null) {
				mDyedingTemplateRefuse = (ImageView) getBaseView().findViewById(R.id.chatting_item_dyeding_template_refuse_iv);
			}
			return mDyedingTemplateRefuse;
		}

		/**
		 * @param mDyedingTemplateRefuse the mDyedingTemplateRefuse to set
		 */
		public void setDyedingTemplateRefuse(ImageView mDyedingTemplateRefuse) {
			this.mDyedingTemplateRefuse = mDyedingTemplateRefuse;
		}
		
	}

}
