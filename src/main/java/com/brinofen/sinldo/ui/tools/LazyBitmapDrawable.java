/*
 * A drawable that first paints a grey placeholder and then, on every draw, overlays the contact
 * photo that the shared ContactPhotoLoader holds for its tag, asking the loader to fetch it once
 * if it is absent. The loader calls back through onPhotoLoaded, which posts invalidateSelf to the
 * main thread so the next draw picks up the photo. setMobile retargets the drawable to another
 * tag.
 */
package com.brinofen.sinldo.ui.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brinofen.sinldo.core.tools.ContactPhotoLoader;
import com.brinofen.sinldo.ui.plugin.ui.IScrollStateChangeListener;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.LogUtil;

public class LazyBitmapDrawable extends BitmapDrawable implements ContactPhotoLoader.PhotoLoadCallBack,IScrollStateChangeListener{
    public static final String TAG = LogUtil.getLogUtilsTag(LazyBitmapDrawable.class);
    
    protected static final Paint mPaint = new Paint();

    static{
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
    }
    
    protected static final Handler mHandler = new Handler(Looper.getMainLooper());
    
    private Paint _paint = new Paint();

    ContactPhotoLoader loader;
    private boolean reLoad = false;
    /**
     * Set after the first load request for the current tag so later draws do not request again;
     * setMobile clears it.
     */
    private boolean hasLoading =false;
    private String tag;
    private boolean mScrolling = false;
    public LazyBitmapDrawable(String tag) {
        
        super(Global.getCacheBitmap("icon_touxiang_persion_gray"));
        
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        _paint.setAntiAlias(true);
        mRunnable = new Runnable(){
            @Override
            public void run() {
                invalidateSelf();
            }
        }; 
        loader = ContactPhotoLoader.getInstance();
        loader.setPhotoLoadCallBack(this);
        this.tag = tag;
    }
    
   
   public void startInvalidateSelf(){
        if(!mScrolling ){
            mScrolling = false;
            invalidateSelf();
        }
    }

   @Override
    public void draw(Canvas canvas) {
    
        super.draw(canvas);
        Bitmap bitmap = loader.getPhoto(tag);
        if(bitmap == null && !hasLoading){
            loader.load(tag);
            hasLoading = true;
            bitmap = loader.getDefaultAvatar();
            LogUtil.d(TAG,"get image form cache null , then reload");
        }
        if(bitmap == null){
            LogUtil.d(TAG,"load bitmap default ");
            bitmap = loader.getDefaultAvatar();
        }
        
        // Trims one fifteenth off each dimension, half per side, using integer division: a 150x150
        // photo gives 5, so the source rect is (5,5,145,145); bitmaps under 15 px get no trim.
        int trimX = ( bitmap.getWidth() /15 )/2;
        int trimY = ( bitmap.getHeight() /15 )/2;
        
        Rect rect = this.getBounds();
        
        Rect rectFrom = new Rect(trimX,trimY,bitmap.getWidth()- trimX,bitmap.getHeight() - trimY);
     
        
        // The trimmed source is scaled to the full bounds, covering the placeholder drawn by
        // super.draw.
        canvas.drawBitmap(bitmap, rectFrom, rect, mPaint);
    }
   
   private Runnable mRunnable;
   
   public void setMobile(String mobile) {
       // Empty or unchanged numbers are ignored, so reusing a drawable for the same number does
       // not trigger a reload.
       if(!TextUtils.isEmpty(mobile) && !mobile.equals(this.tag ) ){
           this.tag = mobile;
           this.hasLoading =false;
           onPhotoLoaded();
       }
    }

    @Override
    public void onPhotoLoaded() {
        // Posting to the main-looper handler runs invalidateSelf on the main thread, whatever
        // thread calls this.
        mHandler.post(mRunnable);
    }


    @Override
    public void onScrollStateChanged(boolean scroll) {
        if(scroll){
            mScrolling = true ;
            
        }   
    }
}
