/*
 * Classifies a combined message into the row type ordinal that CombineMessageAdapter uses as both
 * its view type and its renderer cache key. The content type picks the family. Text messages are
 * then split by the extend type of their business entity, and image messages by GIF extension,
 * file size and aspect ratio.
 */
package com.galnovex.sns.im.adapter.combine;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.LocalBigImageUtil;
import com.galnovex.sns.im.util.common.Size;

/*
 * 用户聊天的type
 */
public enum CombineMessageEnum {
    /**
     * Ordinals are used as view types, so reordering or inserting constants changes every type
     * number as well as the adapter's type count.
     */
    TEXT, IMAGE, GIF_IMAGE, BIG_HEIGHT_IMAGE, BIG_WIDTH_IMAGE, LOCATION, FILE,BUSINESS, SHARE, VIDEO,CARD,undefine;    
     public static int getBaseType(YYCombineMessage yyMessage) {
        int type;

        switch (yyMessage.getContentType()) {
        case YYMessage.CONTENT_TEXT:
            // Plain text when there is no content, business entity or extend type, which also
            // keeps the equals calls below from hitting null.
            if (yyMessage.getMessageContent() == null || yyMessage.getMessageContent().getYyAppBusinessEntity() == null || yyMessage.getMessageContent().getYyAppBusinessEntity().getExtend_type() == null) {
                type = TEXT.ordinal();
                break;
            }
            if ("shareMessage".equals(yyMessage.getMessageContent().getYyAppBusinessEntity().getExtend_type()) || "schemeMessage".equals(yyMessage.getMessageContent().getYyAppBusinessEntity().getExtend_type())
                    || "lightAppMessage".equals(yyMessage.getMessageContent().getYyAppBusinessEntity().getExtend_type())) {
                type = BUSINESS.ordinal();
            } else if (yyMessage.getMessageContent().getYyAppBusinessEntity().getExtend_type().equals("cardMessage")) {
                type = CARD.ordinal();
            }else{
                type = TEXT.ordinal();
            }
            break;

        //图片消息
        case YYMessage.CONTENT_IMAGE:
            // The size is read from the local resource path before the GIF check, though only
            // non-GIF images use it.
            Size size = LocalBigImageUtil.getImageSize(yyMessage.getResPath());

            if (JUMPHelper.isGif(yyMessage.getMessageContent().getFileExtension())) {
                // A GIF under 1024 * 500 = 512000 bytes gets the GIF row; a larger one, for
                // example 600000 bytes, falls back to IMAGE.
                if (yyMessage.getMessageContent().getFileSize()<1024 * 500) {
                    type = GIF_IMAGE.ordinal();
                } else {
                    type = IMAGE.ordinal();
                }
            } else {
                // The zero checks avoid dividing by zero. Because the test is a strict > 3, an
                // image 400 wide and 1300 high (ratio 3.25) is BIG_HEIGHT_IMAGE, while one 300
                // wide and 900 high (exactly 3) stays IMAGE.
                if (size.getWidth() != 0 && ((float) size.getHeight() / size.getWidth() >3) ) {
                    type = BIG_HEIGHT_IMAGE.ordinal();
                } else if (size.getHeight() != 0 && ((float) size.getWidth() / size.getHeight() > 3)) {
                    type = BIG_WIDTH_IMAGE.ordinal();
                } else {
                    type = IMAGE.ordinal();
                }
            }
            break;
            //文件
        case YYMessage.CONTENT_FILE:
            type = FILE.ordinal();
            break;
        case YYMessage.CONTENT_LOCATION:
            type =LOCATION.ordinal();
            break;
        case YYMessage.CONTENT_SHARE:
            type = SHARE.ordinal();
            break;
            //视频消息
        case YYMessage.CONTENT_MICROVIDEO:
            type = VIDEO.ordinal();
            break;
        // Every other content type maps to undefine, which the adapter shows with
        // UndefineCombieRow.
        default:
            type = undefine.ordinal();
            break;
        }

        return type;
    }
}
