/*
 * A settings row that shows a head image loaded through CCPImageFactory, or a tip text when no
 * image tag is set. A click listener can be attached to the mask view over the image. onCreateView
 * inflates one of two content layouts and caches the image, tip and mask views. setHeadImageTag
 * loads the image at once if those views exist, and also keeps the tag so the next onBindView
 * loads it again and clears it. onBindView then switches mask and tip visibility from the tag
 * state and applies a minimum height when one is set.
 */
package com.brinofen.sinldo.ui.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.ui.base.preference.Preference;
import com.brinofen.sinldo.ui.tools.CCPImageFactory;

/**
 * 登陆账户信息item
 * 
 */
public class HeadImgNewPreference extends
		com.brinofen.sinldo.ui.base.preference.Preference {

	private ImageView mImageView;

	private CharSequence mTag;

	private int height;

	private boolean mMoreTab;

	private boolean mHasHeaderIcon;

	private View.OnClickListener mListener;

	private View mMaskHeadIcon;

	private TextView mHeadIconTips;

	private Bitmap mBitmap;

	public HeadImgNewPreference(Context context) {
		this(context, null);

	}

	public HeadImgNewPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HeadImgNewPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initHeadImgNewPreference();
	}

	private void initHeadImgNewPreference() {
		// A height of -1 means onBindView applies no minimum height to the row layout.
		height = -1;
		mMoreTab = false;
		mHasHeaderIcon = false;
		setLayoutResource(R.layout.ccp_preference);
	}

	public void setHeadImageTag(CharSequence tag) {
		// The tag is stored whenever it is non-null, even after an immediate load, so a bind right
		// after this call loads the same image a second time. A null tag loads with an empty
		// string and marks the row as having no head icon.
		mTag = null;
		if (mImageView != null) {
			CCPImageFactory.getImage(mImageView, tag != null ? tag.toString() : "");
		}
		if (tag == null) {
			mHasHeaderIcon = false;
		} else {
			mHasHeaderIcon = true;
			mTag = tag;
		}
	}

	public void setOnHeadImgNewPreferenceClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// These lookups only run when onCreateView has not already cached the views for this row.
		if (mImageView == null) {
			mImageView = (ImageView) view.findViewById(R.id.image_headimg);
		}
		if (mHeadIconTips == null) {
			mHeadIconTips = (TextView) view.findViewById(R.id.no_header_icon_tip);
		}
		if (mMaskHeadIcon == null) {
			mMaskHeadIcon = view.findViewById(R.id.mask_header_icon);
		}

		// The listener is attached on each bind; a null listener leaves any earlier one on the
		// mask view.
		if (mListener != null) {
			mMaskHeadIcon.setOnClickListener(mListener);
		}

		if (mTag != null) {
			CCPImageFactory.getImage(mImageView, mTag.toString());
			// Clearing the tag limits the bind-time load to once per setHeadImageTag call.
			mTag = null;
		}

		if (!mHasHeaderIcon) {
			mMaskHeadIcon.setVisibility(View.GONE);
			mHeadIconTips.setVisibility(View.VISIBLE);
		} else {
			mMaskHeadIcon.setVisibility(View.VISIBLE);
			mHeadIconTips.setVisibility(View.GONE);
		}

		RelativeLayout preferenceLayout = (RelativeLayout) view
				.findViewById(R.id.ccp_preference_ll_id);
		// Any value other than the -1 sentinel is used as the row's minimum height in pixels.
		if (height != -1) {
			preferenceLayout.setMinimumHeight(height);
		}

	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);

		ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.content);
		// The inherited content container is emptied first so the inflated head-image layout is
		// its only child.
		viewGroup.removeAllViews();

		if (mMoreTab) {
			View.inflate(getContext(), R.layout.more_tab_personal_info, viewGroup);
		} else {
			View.inflate(getContext(), R.layout.ccp_preference_content_headimg_new,
					viewGroup);
		}

		mImageView = (ImageView) view.findViewById(R.id.image_headimg);
		mHeadIconTips = (TextView) view.findViewById(R.id.no_header_icon_tip);
		mMaskHeadIcon = view.findViewById(R.id.mask_header_icon);
		return view;
	}

}
