/*
 * Builds the preview text and status icon shown for a conversation in a list. The snippet is first
 * converted from emoji codes, then replaced or wrapped according to box type and message type.
 */
package com.brinofen.sinldo.ui.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.im.IMConversation;
import com.brinofen.sinldo.utils.EmoticonUtil;
import com.brinofen.sinldo.utils.ImageUtil;
import com.brinofen.sinldo.utils.LogUtil;

public class ChattingConversationHelper {
    
    public static final String TAG=LogUtil.getLogUtilsTag(ChattingConversationHelper.class);
    
    public static CharSequence getChattingSnippent(Context ctx, IMConversation conversation ,final int emotionSize){
        CharSequence snippent = EmoticonUtil.emoji2CharSequence(ctx, conversation.getSnippent(), emotionSize, false);
        // Box type 3 is checked first and wins over any message type, wrapping the emoji text in
        // the HTML prefix string.
        if(conversation.getBoxType() == 3){
            snippent = Html.fromHtml(ctx.getString(R.string.main_conversation_last_editing_msg_prefix, snippent));
        }else{
            // Types 3, 2, 4, 9 and 8 discard the snippet text entirely for a fixed label; any
            // other type keeps the emoji-converted text unchanged.
            if(conversation.getMessageType() == 3){
                snippent = ctx.getString(R.string.app_voice);
            }else if(conversation.getMessageType() == 2){
                snippent = ctx.getString(R.string.app_file);
            }else if(conversation.getMessageType() == 4){
                snippent = ctx.getString(R.string.app_pic);
            }else if(conversation.getMessageType() == 9){
                snippent = ctx.getString(R.string.app_voip);
            }else if(conversation.getMessageType() == 8){
                snippent = ctx.getString(R.string.app_voip_voice);
            }else if(conversation.getMessageType() == 7){
                // Type 7 keeps the text but wraps it in an HTML notice format, like the box type 3
                // case.
                snippent = Html.fromHtml(ctx.getString(R.string.main_conversation_last_enterprise_notice,snippent));
            }
        }
        return snippent;
    }
    
    public static Drawable getChattingSnippentCompoundDrawables(Context ctx, IMConversation conversation){
        Drawable d = null;
        //  發送失敗顯示失敗圖標，發送中顯示發送中圖標
        if(conversation.getSendType() == 0){
            
            d = ImageUtil.getDrawables(ctx, R.drawable.msg_state_failed);
            
        }else if(conversation.getSendType() == 2){
            
            d = ImageUtil.getDrawables(ctx, R.drawable.msg_state_sending);
            
        }
        // Any send type other than 0 or 2 returns null, so callers must accept a missing icon.
        return d;
    }
}
