/*
 * Puts a lazily loaded avatar drawable for a mobile number into an ImageView. When the view
 * already holds a LazyBitmapDrawable, it reuses that drawable, so list rows can switch numbers
 * without creating a new one.
 */
package com.brinofen.sinldo.ui.tools;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brinofen.sinldo.utils.LogUtil;

public class CCPImageFactory {
    public static final String TAG = LogUtil.getLogUtilsTag(CCPImageFactory.class);
     
    public static void getImage(ImageView imageView ,String mobile){
        LogUtil.d(TAG," get HDbitmap mobile "+mobile);
        // An empty or null mobile leaves the view untouched, keeping whatever image it had.
        if(!TextUtils.isEmpty(mobile)){
            LazyBitmapDrawable drawable;
            Drawable oldDrawable = imageView.getDrawable();
            if(oldDrawable != null && oldDrawable instanceof LazyBitmapDrawable){
                drawable = (LazyBitmapDrawable) oldDrawable;
                LogUtil.d(TAG,"sync user "+mobile+" avatar has set");
            }else{
                drawable = new LazyBitmapDrawable(mobile);
                LogUtil.d(TAG,"sync user "+mobile+" avatar sync");
            }
            drawable.setMobile(mobile);
            imageView.setImageDrawable(drawable);
            imageView.invalidate();
        }
    }
 
}
