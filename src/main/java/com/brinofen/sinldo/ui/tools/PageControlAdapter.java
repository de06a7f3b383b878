/*
 * Feeds a Gallery-style list of four full-screen guide images for WhatsNewUI. Each view is built
 * fresh with its page's drawable. When the last page is built, it schedules a fade-out animation
 * whose end calls the activity's onDone.
 */
package com.brinofen.sinldo.ui.tools;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.ui.plugin.whatsnew.WhatsNewUI;

public class PageControlAdapter extends BaseAdapter {

    private WhatsNewUI mContext;

    public PageControlAdapter(WhatsNewUI context) {
        mContext = context;
        // The constructor also stores the main layout view on the activity's mRootView, so it must
        // run after the activity's content view is set.
        mContext.mRootView = context.findViewById(R.id.main_layout);
    }

    private int[] mWizzard = { R.drawable.guidance_page_one, R.drawable.guidance_page_two, R.drawable.guidance_page_three,
            R.drawable.guidance_page_four };

    @Override
    public int getCount() {
        // The page count comes from the drawable array, so adding a page to mWizzard also moves
        // the last-page check in getView.
        return mWizzard.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, with getViewTypeCount matching the page count, so a
     * recycled view is only ever offered back to the same page.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return mWizzard.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = new ImageView(mContext);
        if (convertView == null) {
            view.setBackgroundResource(mWizzard[position]);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new Gallery.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            // last page: fade out, then finish the guide
            if (position == mWizzard.length - 1) {
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                Animation animation = AnimationUtils.loadAnimation(this.mContext, R.anim.faded_out);
                setAnimationListener(animation, view);
            }
        }
        return view;
    }

    /**
     * The animation starts 200 ms after the last page's view is built, and only its end matters:
     * onDone runs once the fade-out finishes.
     */
    private void setAnimationListener(final Animation animation, final View view) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mContext.onDone();
            }
        });
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(animation);
            }
        }, 200);
    }

}
