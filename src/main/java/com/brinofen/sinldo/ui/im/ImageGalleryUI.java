/*
 * Shows one chat image full-screen. onCreate reads an ImageMsgInfoEntry from the CHATTING_MESSAGE
 * extra and closes if there is none; initResourceRefs then decodes the file at the entry's picture
 * path if it exists, or else shows a placeholder and queues a download with the shared
 * ChattingAysnImageLoader. The loader's callback is set in onResume and cleared in onDestroy; it
 * looks for a file named from the MD5 of the path and shows it once present. Taps toggle the title
 * and status bar through a delayed handler message, and onDestroy detaches the shown bitmap and
 * recycles it unless it is the shared placeholder.
 */
package com.brinofen.sinldo.ui.im;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brinofen.sinldo.CASApplication;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.io.FileAccessor;
import com.brinofen.sinldo.core.tools.CoreHandler;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.im.ImageMsgInfoEntry;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.im.utils.ChattingAysnImageLoader;
import com.brinofen.sinldo.utils.LogUtil;
import com.brinofen.sinldo.utils.TextUtil;
import com.brinofen.sinldo.utils.ToastUtil;

import java.io.Serializable;

public class ImageGalleryUI extends CASActivity implements View.OnClickListener {


    /**
     * Intent extra key under which callers put the Serializable ImageMsgInfoEntry to display.
     */
    public static final String CHATTING_MESSAGE = "ccp@chatting_message";
    /**
     * Loader shared through getInstance; it receives download tasks and reports back through
     * mChattingImageCallBack.
     */
    private ChattingAysnImageLoader mAsynImageDownload;

    private ProgressBar mpProgressBar;
    private ImageView mImageView;

    private ImageMsgInfoEntry mMsgEntry;

    /**
     * Placeholder taken from the application's bitmap cache; shown while the real image is missing
     * and never recycled here, since the cache still holds it.
     */
    private Bitmap mThumbnailBitmap;

    /**
     * Passed to setTitleFooterVisible after each flip, so true means title shown and the
     * fullscreen window flag cleared; the first tap sets it to false and hides the bars.
     */
    private boolean mFullscreen = true;
    /**
     * Created on the first tap and replaced on later taps when it has no pending message.
     */
    private CoreHandler mCoreHandler;


    /**
     * Picture path from the entry, used both as a local file path and as the input to the MD5 file
     * name in the callback.
     */
    private String mImageUrl;

    @Override
    protected void onUpdateUI(Document doc) throws Exception {


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mAsynImageDownload = ChattingAysnImageLoader.getInstance(this);

        LogUtil.d(LogUtil.getLogUtilsTag(ImageGalleryUI.class), "load is  " + mAsynImageDownload.toString());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Serializable o = extras.getSerializable(CHATTING_MESSAGE);
            if (o != null && o instanceof ImageMsgInfoEntry) {
                mMsgEntry = (ImageMsgInfoEntry) o;
            }
        }

        // Without an entry there is nothing to show, so the activity closes before any view is
        // looked up.
        if (mMsgEntry == null) {
            finish();
        } else {

            if (mThumbnailBitmap == null) {
                // The placeholder is fetched only when the field is empty, which is the case on
                // each new instance.
                mThumbnailBitmap = CASApplication.getInstance().getBitmapByCache("icon_circle_load_image");
            }
            initResourceRefs();
            // Only one image is ever shown, so the counter is fixed.
            setActionBarTitle("1 / 1");
            setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    finish();
                    return false;
                }
            });
            // Starts with the title shown and the fullscreen flag cleared, matching the initial
            // mFullscreen value of true.
            setTitleFooterVisible(true);
        }
    }

    // move the activity layout directly onto the decor view so it can go fullscreen
    @Override
    public void onBaseContentViewAttach(View activityView) {
        View content = getActivityLayoutView();
        ViewGroup parent = (ViewGroup) content.getParent();
        parent.removeView(content);
        ViewGroup screen = (ViewGroup) getWindow().getDecorView();
        // Index 0 puts the layout first among the decor view's children, so it is drawn beneath
        // them.
        screen.addView(content, 0);
    }


    /**
     * true sets FLAG_FULLSCREEN and hides the status bar; false clears the flag and brings it
     * back.
     */
    private void requestStatusbars(boolean request) {
        if (request) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "request custom title");
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Hidden means fullscreen flag on plus title hidden; visible reverses both.
     */
    void setTitleFooterVisible(boolean visible) {
        if (!visible) {
            requestStatusbars(true);
            hideTitleView();
        } else {
            requestStatusbars(false);
            showTitleView();
        }
    }

    private void initResourceRefs() {
        mImageView = (ImageView) findViewById(R.id.image_photo);
        mImageView.setOnClickListener(this);
        mpProgressBar = (ProgressBar) findViewById(R.id.footLoading);
        mImageView.setAdjustViewBounds(true);

        mImageUrl = mMsgEntry.getPicurl();
        // An empty path leaves the placeholder on screen with the progress bar running and queues
        // no download.
        if (mImageUrl == null
                || TextUtils.isEmpty(mImageUrl)) {
            mImageView.setImageBitmap(mThumbnailBitmap);
            mpProgressBar.setVisibility(View.VISIBLE);
            ToastUtil.showMessage("加载图片");
        } else {
            String filePath = mImageUrl;
            boolean cacheExist = false;
            if (FileAccessor.isExistFile(filePath)) {
                cacheExist = true;

                System.gc();
                Drawable d = Drawable
                        .createFromPath(filePath);
                // A file that exists but cannot be decoded closes the activity.
                if (d == null) {
                    finish();
                }
                LogUtil.d("loading from sdcard " + filePath + ".png");
                mImageView.setImageDrawable(d);
                mpProgressBar.setVisibility(View.GONE);
            }
            // No local file yet: show the placeholder, queue the entry with the loader and keep
            // the progress bar visible until the callback finds the file.
            if (!cacheExist) {
                mImageView.setImageBitmap(mThumbnailBitmap);

                mAsynImageDownload.addTask(null, mMsgEntry, false);
                mpProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called by the loader after a download; for a path p the file looked for is "CCPChatting_"
     * followed by the MD5 of p, used as a bare name.
     */
    private final ChattingAysnImageLoader.ChattingImageCallBack mChattingImageCallBack = new ChattingAysnImageLoader.ChattingImageCallBack() {
        @Override
        public void onChattingImageLoaded() {
            if (mImageUrl == null
                    || TextUtils.isEmpty(mImageUrl)) {
                return;
            }

            String filePath = "CCPChatting_" + TextUtil.MD5(mImageUrl);

            LogUtil.d("this image saveName " + filePath);

            boolean cacheExist = false;
            if (FileAccessor.isExistFile(filePath)) {
                cacheExist = true;

                System.gc();
                Drawable d = Drawable
                        .createFromPath(filePath);
                if (d == null) {
                    finish();
                }

                if (mAsynImageDownload != null && mMsgEntry != null) {
                    // Once the file is found, the loader's cached record for this entry id is
                    // dropped.
                    mAsynImageDownload.removeKeyCache(mMsgEntry.getId());
                }

                LogUtil.d("loading from sdcard " + filePath + ".png");
                // Views are set to null in onDestroy, so a late callback must not touch them.
                if (d != null && mImageView != null) {
                    mImageView.setImageDrawable(d);
                    mpProgressBar.setVisibility(View.GONE);
                }
            }
            if (!cacheExist) {
                // The file is not there yet, so the progress bar stays up.
                mpProgressBar.setVisibility(View.VISIBLE);
            }
        }

    };

    @Override
    protected void onResume() {
        if (mAsynImageDownload != null) {
            // Set on each resume so completions from the shared loader reach this screen's
            // callback.
            mAsynImageDownload.setCallBack(mChattingImageCallBack);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // clear view and release the bitmap
        super.onDestroy();
        if (mAsynImageDownload != null) {
            // the shared loader no longer reports to this activity
            mAsynImageDownload.setCallBack(null);
        }
        if (mImageView != null) {
            if (mImageView.getDrawable() != null) {
                // Assumes the drawable is a BitmapDrawable; another drawable type makes this cast
                // fail. The bitmap is detached before being recycled so the view never draws a
                // recycled bitmap; the application's cached placeholder is kept for later screens.
                Bitmap b = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
                mImageView.setImageDrawable(null);
                if (b != null && b != mThumbnailBitmap) {
                    b.recycle();
                }
            }
        }
        // Releasing the view references lets the callback guards above skip work after
        // destruction.
        mImageView = null;
        mpProgressBar = null;
        System.gc();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.slide_image;
    }

    private final CoreHandler.HandlerCallbck mHandlerCallbck = new CoreHandler.HandlerCallbck() {

        @Override
        public boolean dispatchMessage() {
            // Runs when the delayed message fires; flips the flag and applies it in one step.
            mFullscreen = !mFullscreen;
            setTitleFooterVisible(mFullscreen);
            return false;
        }
    };

    // a tap toggles fullscreen after a short delay
    @Override
    public void onClick(View v) {
        // A tap while a toggle is pending cancels it and schedules a new one, so quick taps give
        // one toggle: taps at 0 ms and 200 ms toggle once, at 550 ms.
        if (mCoreHandler != null && mCoreHandler.hasMessages()) {
            mCoreHandler.removeMessages();
        } else {
            mCoreHandler = new CoreHandler(mHandlerCallbck, false);
        }
        mCoreHandler.sendEmptyMessageDelayed(350L);
    }

}
