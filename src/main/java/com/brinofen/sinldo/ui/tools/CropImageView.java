/*
 * An ImageView that keeps the bitmap it shows so that onDestroy can recycle it. Each time a bitmap
 * is set, it also records the bitmap's centre point in mPointF.
 */
package com.brinofen.sinldo.ui.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class CropImageView extends ImageView{


	public CropImageView(Context context) {
		super(context);
		setOnCropImageViewTouchListener();
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnCropImageViewTouchListener();
	}
	
	public void setOnCropImageViewTouchListener() {
		setOnTouchListener(mOnTouchListener);
	}
	private Bitmap mBitmap;

	private PointF mPointF = new PointF() ;

	
	public void setImageBitmap(android.graphics.Bitmap bitmap) {
        mBitmap = bitmap ;
	    // The centre is computed before the bitmap reaches the superclass, so mPointF matches the
	    // image by the time it is shown.
	    setPointF(mPointF, bitmap);
		super.setImageBitmap(bitmap);
	}
	
	public final void onDestroy(){
		// Recycles only a live bitmap; a repeat call finds mBitmap null and does nothing.
		if(mBitmap!=null && !mBitmap.isRecycled()){
			mBitmap.recycle();
			mBitmap = null ;
		}
	}
	
	/**
	 * 将点设为图片中心
	 */
	public static void  setPointF(PointF pointF ,Bitmap bitmap){
	    if(pointF!=null && bitmap!=null){
	        // Halves each side as a float: a 300x201 bitmap gives (150.0, 100.5).
	        float halfWidth = bitmap.getWidth()/2.0f ; 
	        float halfHeight = bitmap.getHeight()/2.0f;
	        pointF.set(halfWidth, halfHeight);
	    }
	}
	
	private final OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	return false;
        }
        };
	
}
