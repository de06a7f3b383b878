/*
 * Holds the views of a template notice card, grouped in one DyeingTemplate object that the row's
 * binder fills with title, time, body and detail.
 */
package com.brinofen.sinldo.ui.im.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.BaseHolder;

/**
 * Holder of an enterprise template notice row (title, time, body area and detail label).
 */
public class DyeingTemplateRowBaseHolder extends BaseHolder {

	/** Views of the template card. */
	public static class DyeingTemplate {
		public TextView title;
		public TextView time;
		public LinearLayout digestLy;
		public TextView detail;
	}

	public DyeingTemplate dyeingTemplate;

	public DyeingTemplateRowBaseHolder(int type) {
		super(type);
	}

	public DyeingTemplateRowBaseHolder initSimpleBaseHolder(View view) {
		// Sets baseView directly and does not call initCommonViews, so only the four card views
		// below are looked up for this row.
		baseView = view;
		// A new DyeingTemplate on each call, so dyeingTemplate stays null until this method has
		// run on the holder.
		dyeingTemplate = new DyeingTemplate();
		dyeingTemplate.title = (TextView) view.findViewById(R.id.title);
		dyeingTemplate.time = (TextView) view.findViewById(R.id.time);
		dyeingTemplate.digestLy = (LinearLayout) view.findViewById(R.id.digest_ll);
		dyeingTemplate.detail = (TextView) view.findViewById(R.id.detail);
		return this;
	}
}
