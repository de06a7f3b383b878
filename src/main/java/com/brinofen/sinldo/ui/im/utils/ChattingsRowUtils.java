/*
 * Maps a message's numeric type to codes the chat list uses. One method turns the type into a
 * fixed integer code. The other picks a row layout id from ChattingRowType, split by the message's
 * direction. Both methods are static and share no state.
 */
package com.brinofen.sinldo.ui.im.utils;

import com.brinofen.sinldo.model.im.ChattingRowType;
import com.brinofen.sinldo.model.im.IMessageDetail;

public class ChattingsRowUtils {
    /**
     * Message types 1 to 6 and 8 to 10 each get a fixed code, and 8, 9 and 10 share one code. Type
     * 7, and any type not listed, falls through to 0; for example, 3 yields 60 and 7 yields 0.
     */
    public static int getChattingMessageType(int messageType) {
        int type = 0;
        switch (messageType) {
            case 1:
                type = 2000;
                break;
            case 2:
                type = 1024;
                break;
            case 3:
                type = 60;
                break;
            case 4:
                type = 200;
                break;
            case 5:
                type = 1860066860;
                break;
            case 6:
                type = 729;
                break;
            case 8:
            case 9:
            case 10:
                type = 1912;
                break;
            default:
                break;
        }
        return type;
    }
    
    /**
     * Direction 1 selects the _RECEIVED id and any other direction selects the _TRANSMIT id. Types
     * 6 and 7 ignore direction. Type 5, or any type not listed, returns -1. The message must be
     * non-null, since getMessageType is called on it directly.
     */
    public static Integer getMessageRowType(IMessageDetail message) {
        Integer rowType = -1;
        switch (message.getMessageType()) {
            case 1:
                rowType = message.getDirection() == 1 ? ChattingRowType.DESCRIPTION_ROW_RECEIVED
                        .getId() : ChattingRowType.DESCRIPTION_ROW_TRANSMIT
                        .getId();
                break;
            case 2:
                rowType = message.getDirection() == 1 ? ChattingRowType.FILE_ROW_RECEIVED
                        .getId() : ChattingRowType.FILE_ROW_TRANSMIT.getId();
                break;
            case 3:
                rowType = message.getDirection() == 1 ? ChattingRowType.VOICE_ROW_RECEIVED
                        .getId() : ChattingRowType.VOICE_ROW_TRANSMIT.getId();
                break;
            case 4:
                rowType = message.getDirection() == 1 ? ChattingRowType.IMAGE_ROW_RECEIVED
                        .getId() : ChattingRowType.IMAGE_ROW_TRANSMIT.getId();
                break;
            // Types 8, 9 and 10 share the video call row pair, just as they share one code in
            // getChattingMessageType.
            case 8:
            case 9:
            case 10:
                rowType = message.getDirection() == 1 ? ChattingRowType.VOIP_VIDEO_CALL_ROW_RECEIVED
                        .getId()
                        : ChattingRowType.VOIP_VIDEO_CALL_ROW_TRANSMIT.getId();
                break;
            case 6:
                rowType = ChattingRowType.CHATTING_SYSTEM.getId();
                break;
                
            case 7:
                rowType = ChattingRowType.CHATTING_DYEING_TEMPLATE.getId();
                break;
            default:
                break;
        }
        return rowType;
    }
}
