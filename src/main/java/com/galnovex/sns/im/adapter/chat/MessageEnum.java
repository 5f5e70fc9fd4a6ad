/*
 * Maps a chat message to a display kind and returns that kind as the int ordinal of one of the
 * constants below, so the order of constants is what fixes each number. getMessageType switches on
 * the message's content type. For most types the direction picks the RIGHT variant for sent
 * messages and the LEFT variant for any other direction. Text messages also branch on the chat
 * content's public-account notice data and business extend type, and images on the GIF extension
 * and aspect ratio.
 */
package com.galnovex.sns.im.adapter.chat;

import android.text.TextUtils;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.manager.ESNNoticeDetailEnum;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.LocalBigImageUtil;
import com.galnovex.sns.im.util.common.Size;

/**
 * The Enum MessageEnum.
 */
public enum MessageEnum {

    /** audio message left. */
    AUDIO_LEFT_MESSAGE_ENUM,
    /** audio message right. */
    AUDIO_RIGHT_MESSAGE_ENUM,
    /** file message left. */
    FILE_LEFT_MESSAGE_ENUM,
    /** file message right. */
    FILE_RIGHT_MESSAGE_ENUM,
    /** image message left. */
    IMAGE_LEFT_MESSAGE_ENUM,
    /** image message right. */
    IMAGE_RIGHT_MESSAGE_ENUM,
    /** 竖型大图 右。 */
    BIG_HEIGHT_IMAGE_RIGHT_MESSAGE_ENUM,
    /** 竖型大图 左。 */
    BIG_HEIGHT_IMAGE_LEFT_MESSAGE_ENUM,

    /** 横条大图右。 */
    BIG_WIDTH_IMAGE_RIGHT_MESSAGE_ENUM,
    /**
     * Received counterpart of the wide-image kind, chosen when a non-GIF image is more than three
     * times wider than it is tall.
     */
    BIG_WIDTH_IMAGE_LEFT_MESSAGE_ENUM,
    /** gif图 左。 */
    GIF_IMAGE_LEFT_ENUM,
    /** gif图 右。 */
    GIF_IMAGE_RIGHT_ENUM,
    /** localtion message left. */
    LOCALTION_LEFT_MESSAGE_ENUM,
    /** localtion message right. */
    LOCALTION_RIGHT_MESSAGE_ENUM,
    /** 混合公众号 */
    MIXED_PUB_MESSAGE_ENUM,
    /** 同步单聊协同应用 */
    SINGLE_PUB_MESSAGE_ENUM,
    /** share message left. */
    SHARE_LEFT_MESSAGE_ENUM,
    /** share message right. */
    SHARE_RIGHT_MESSAGE_ENUM,
    /** text message left. */
    TEXT_LEFT_MESSAGE_ENUM,
    /** text message right. */
    TEXT_RIGHT_MESSAGE_ENUM,
    /** voip message left. */
    VOIP_LEFT_MESSAGE_ENUM,
    /** voip message right. */
    VOIP_RIGHT_MESSAGE_ENUM,

    /** 共享位置－左。 */
    VOIP_LEFT_SHARE_ENUM,
    /** 共享位置－右。 */
    VOIP_RIGHT_SHARE_ENUM,

    /** 提示消息 */
    PROMPT_MESSAGE_ENUM,

    /** 自定义提示消息 */
    CUSTOM_PROMPT_MESSAGE_ENUM,

    /** 微视频左。 */
    MICRO_VIDEO_LEFT_MESSAGE_ENUM,

    /** 微视频右。 */
    MICRO_VIDEO_RIGHT_MESSAGE_ENUM,

    /** 视频左。 */
    VIDEO_LEFT_MESSAGE_ENUM,

    /** 视频右。 */
    VIDEO_RIGHT_MESSAGE_ENUM,

    /** 消息撤回 */
    REVOKE_MESSAGE_ENUM,
    /** 公众号消息 */
    APP_PUBACCOUNT_NOTIFY_ENUM,

    /** 发现-应用消息-左*/
    APP_BUSINESS_LEFT_ENUM,
    /**
     * Sent counterpart for the businessMessage, cloudApprovalMessage and liveMessage extend types.
     */
    APP_BUSINESS_RIGHT_ENUM,
    /** 故事*/
    STORY_LEFT,
    /**
     * Sent counterpart of STORY_LEFT, chosen for the storyMessage extend type.
     */
    STORY_RIGHT,
    /** 发现-名片消息*/
    CARD_BUSINESS_RIGHT_ENUM,
    /**
     * Received counterpart for the cardMessage extend type.
     */
    CARD_BUSINESS_LEFT_ENUM,
    /** 发现-应用消息-左*/
    APP_BUSINESS_SHARE_LEFT_ENUM,
    /**
     * Sent variant shared by four extend types: shareMessage, urlMessage, lightAppMessage and
     * schemeMessage.
     */
    APP_BUSINESS_SHARE_RIGHT_ENUM,

    /** 红包消息*/
    RED_PACKET_LEFT_ENUM,
    /**
     * Sent counterpart for the lucky-money content type.
     */
    RED_PACKET_RIGHT_ENUM,

    /** 个人业务平台*/
    BUSINESS_PROMPT_MESSAGE_ENUM,
    /** 智能调度通知 */
    BUSINESS_INTELLIGENT_MESSAGE_ENUM,

    /** 预留扩展的应用类型（左右）*/
    BUSINESS_CHAT_GROUP_APP_MESSAGE_LEFT_ENUM,
    /**
     * Sent counterpart for the chatGroupAppMessage extend type.
     */
    BUSINESS_CHAT_GROUP_APP_MESSAGE_RIGHT_ENUM,
    /** 消息内容更新*/
    ENTERPRISE_UPDATE_LEFT_MESSAGE_ENUM,
    /**
     * Sent counterpart for the updateEnterpriseMessage extend type.
     */
    ENTERPRISE_UPDATE_RIGHT_MESSAGE_ENUM,


    /**
     * Pair chosen for the honourMessage extend type, which is distinct from the honour rain,
     * public and share types below.
     */
    HONOUR_REDPACKET_LEFT_ENUM,
    HONOUR_REDPACKET_RIGHT_ENUM,
    HONOUR_RAIN_LEFT_ENUM,//荣誉雨
    HONOUR_RAIN_RIGHT_ENUM,//荣誉雨
    HONOUR_PUBLIC_LEFT_ENUM,//荣誉公示
    HONOUR_PUBLIC_RIGHT_ENUM,//荣誉公示
    HONOUR_SHARE_LEFT_ENUM,//荣誉分享
    HONOUR_SHARE_RIGHT_ENUM,// 荣誉分享

    /** 合并聊天记录消息*/
    COMBINE_LEFT_MESSAGE,
    COMBINE_RIGHT_MESSAGE,

    /** 未知消息*/
    UNDEFIND_LEFT_MESSAGE_ENUM,
    /**
     * The UNDEFIND pair is the fallback both for a text message with an unrecognised non-empty
     * extend type and for an unhandled content type.
     */
    UNDEFIND_RIGHT_MESSAGE_ENUM,

	/**
	 * Returned only for public-account text messages from the sender id dataopsystem whose source
	 * data type detail equals the THIRD_PARTY_APP value.
	 */
	APP_OP_PUBACCOUNT_MESSAGE,//APP运维公众号消息

    /**
     * Ends the constant list; appending new constants just before it leaves the ordinals of
     * existing constants unchanged, while inserting earlier shifts every later number.
     */
    ;

    /**
     * 获得消息类型
     *
     * @param msg the msg
     * @return the message type
     */
    public static int getMessageType(YYMessage msg) {
        // Every switch branch, the default included, assigns result, so the method always returns
        // one ordinal.
        int result;

        int type_n = msg.getType();
        int direction_n = msg.getDirection();

        // Expects a non-null chat content for the text, image, video and voip cases, since those
        // branches call methods on it without checking.
        switch (type_n) {
            // 文本消息
            case YYMessage.CONTENT_TEXT:

            	//判断消息类型是否为公众号类型，获取公众号消息标识
				if(msg.getChat_type().equals("pubaccountchat") && msg.getChatContent().getEsnNotice() !=null  && msg.getChatContent().getEsnSrcData() != null){
					// Reached when the chat type is pubaccountchat and both notice and source data
					// exist; getChat_type must be non-null because equals is called on it, while
					// TextUtils.equals here accepts null on either side.
					if(TextUtils.equals(msg.getFromId(), "dataopsystem") && TextUtils.equals(msg.getChatContent().getEsnSrcData().getType_detail(),ESNNoticeDetailEnum.THIRD_PARTY_APP.getValue() )){
						result = APP_OP_PUBACCOUNT_MESSAGE.ordinal();
					}else{
						result = APP_PUBACCOUNT_NOTIFY_ENUM.ordinal();
					}
				}else if(msg.getChatContent().getYyAppBusinessEntity() != null && !TextUtils.isEmpty(msg.getChatContent().getYyAppBusinessEntity().getExtend_type())){
					// The extend type is known to be non-empty here and is tested against fixed,
					// case-sensitive strings in order; the first match wins.
					if(msg.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("promptMessage")){
						result = BUSINESS_PROMPT_MESSAGE_ENUM.ordinal();
					}else if(msg.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("shareMessage") ||
							msg.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("urlMessage")
							|| msg.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("lightAppMessage")
							|| msg.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("schemeMessage")){
						result = msg.getDirection() == YYMessage.DIRECTION_SEND ? APP_BUSINESS_SHARE_RIGHT_ENUM.ordinal() : APP_BUSINESS_SHARE_LEFT_ENUM.ordinal();
					}else if(msg.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("honourMessage")){
						result = msg.getDirection() == YYMessage.DIRECTION_SEND ? HONOUR_REDPACKET_RIGHT_ENUM.ordinal() : HONOUR_REDPACKET_LEFT_ENUM.ordinal();
					}else if(msg.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("businessMessage")
							|| msg.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("cloudApprovalMessage")
							|| msg.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("liveMessage")){
						result = direction_n == YYMessage.DIRECTION_SEND ? APP_BUSINESS_RIGHT_ENUM.ordinal() : APP_BUSINESS_LEFT_ENUM.ordinal();
					}else if(msg.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("cardMessage")){
						result = direction_n == YYMessage.DIRECTION_SEND ? CARD_BUSINESS_RIGHT_ENUM.ordinal() : CARD_BUSINESS_LEFT_ENUM.ordinal();
					}else if(msg.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("intelligentScheduleMessage")){
						// Intelligent schedule notices use a single kind regardless of direction.
						result = BUSINESS_INTELLIGENT_MESSAGE_ENUM.ordinal();
					}else if(msg.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("chatGroupAppMessage")){
						result = msg.getDirection() == YYMessage.DIRECTION_SEND ? BUSINESS_CHAT_GROUP_APP_MESSAGE_RIGHT_ENUM.ordinal() : BUSINESS_CHAT_GROUP_APP_MESSAGE_LEFT_ENUM.ordinal();
					}else if(msg.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("storyMessage")){
						result = msg.getDirection() == YYMessage.DIRECTION_SEND ? STORY_RIGHT.ordinal() : STORY_LEFT.ordinal();
					}else if(msg.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("updateEnterpriseMessage")){
						result = msg.getDirection() == YYMessage.DIRECTION_SEND ? ENTERPRISE_UPDATE_RIGHT_MESSAGE_ENUM.ordinal() : ENTERPRISE_UPDATE_LEFT_MESSAGE_ENUM.ordinal();
					}else if(msg.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("honourRainMessage")){
						result = msg.getDirection() == YYMessage.DIRECTION_SEND ? HONOUR_RAIN_RIGHT_ENUM.ordinal() : HONOUR_RAIN_LEFT_ENUM.ordinal();//荣誉雨
					}else if(msg.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("honourPublicMessage")){
						result = msg.getDirection() == YYMessage.DIRECTION_SEND ? HONOUR_PUBLIC_RIGHT_ENUM.ordinal() : HONOUR_PUBLIC_LEFT_ENUM.ordinal();//荣誉公示
					}else if(msg.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("honourShareMessage")){
						result = msg.getDirection() == YYMessage.DIRECTION_SEND ? HONOUR_SHARE_RIGHT_ENUM.ordinal() : HONOUR_SHARE_LEFT_ENUM.ordinal();//荣誉分享
					}else if(!TextUtils.isEmpty(msg.getChatContent().getYyAppBusinessEntity().getExtend_type())){
						// Any other non-empty extend type, for example a sent "fooMessage", yields
						// UNDEFIND_RIGHT_MESSAGE_ENUM.
						result = msg.getDirection() == YYMessage.DIRECTION_SEND ? UNDEFIND_RIGHT_MESSAGE_ENUM.ordinal() : UNDEFIND_LEFT_MESSAGE_ENUM.ordinal();
					}else{
						result = direction_n == YYMessage.DIRECTION_SEND ? TEXT_RIGHT_MESSAGE_ENUM.ordinal() : TEXT_LEFT_MESSAGE_ENUM.ordinal();
					}
                }else{
                    // Plain text: neither a complete public-account notice nor a business entity
                    // with an extend type.
                    result = direction_n == YYMessage.DIRECTION_SEND ? TEXT_RIGHT_MESSAGE_ENUM.ordinal() : TEXT_LEFT_MESSAGE_ENUM.ordinal();
                }
                break;
            // 图片消息
            case YYMessage.CONTENT_IMAGE:
                // The size comes from the local thumbnail path and is read before the GIF test,
                // even though that test does not use it.
                Size imageSize = LocalBigImageUtil.getImageSize(msg.getRes_thumb_local());
                // GIF is tested first, so a GIF keeps the GIF kind whatever its proportions.
                if (JUMPHelper.isGif(msg.getChatContent().getFileExtension())){
                    result = msg.getDirection() == YYMessage.DIRECTION_SEND ? GIF_IMAGE_RIGHT_ENUM.ordinal() : GIF_IMAGE_LEFT_ENUM.ordinal();
                }else if(imageSize.getWidth()!=0 && ((float)imageSize.getHeight()/(float)imageSize.getWidth())>3){
                    result = direction_n==YYMessage.DIRECTION_SEND?BIG_HEIGHT_IMAGE_RIGHT_MESSAGE_ENUM.ordinal():BIG_HEIGHT_IMAGE_LEFT_MESSAGE_ENUM.ordinal();
                }else if(imageSize.getHeight()!=0 && ((float)imageSize.getWidth()/(float)imageSize.getHeight())>3) {
                    result = direction_n==YYMessage.DIRECTION_SEND?BIG_WIDTH_IMAGE_RIGHT_MESSAGE_ENUM.ordinal():BIG_WIDTH_IMAGE_LEFT_MESSAGE_ENUM.ordinal();
                }else{
                    // Also covers a 0x0 size, since both ratio tests are skipped.
                    result = direction_n == YYMessage.DIRECTION_SEND ? IMAGE_RIGHT_MESSAGE_ENUM.ordinal() : IMAGE_LEFT_MESSAGE_ENUM.ordinal();
                }
                break;

            // 语音消息
            case YYMessage.CONTENT_AUDIO:
                result = direction_n == YYMessage.DIRECTION_SEND ? AUDIO_RIGHT_MESSAGE_ENUM.ordinal() : AUDIO_LEFT_MESSAGE_ENUM.ordinal();
                break;

            // 文件消息
            case YYMessage.CONTENT_FILE:
                result = direction_n == YYMessage.DIRECTION_SEND ? FILE_RIGHT_MESSAGE_ENUM.ordinal() : FILE_LEFT_MESSAGE_ENUM.ordinal();
                break;

            // 红包消息
            case YYMessage.CONTENT_LUCKY_MONEY:
                result = direction_n == YYMessage.DIRECTION_SEND ? RED_PACKET_RIGHT_ENUM.ordinal() : RED_PACKET_LEFT_ENUM.ordinal();
                break;

            // 位置消息
            case YYMessage.CONTENT_LOCATION:
                result = direction_n == YYMessage.DIRECTION_SEND ? LOCALTION_RIGHT_MESSAGE_ENUM.ordinal() : LOCALTION_LEFT_MESSAGE_ENUM.ordinal();
                break;

            // 分享消息
            case YYMessage.CONTENT_SHARE:
                result = direction_n == YYMessage.DIRECTION_SEND ? SHARE_RIGHT_MESSAGE_ENUM.ordinal() : SHARE_LEFT_MESSAGE_ENUM.ordinal();
                break;

            // 视频消息
            case YYMessage.CONTENT_MICROVIDEO:
                // The chat content's isVideo flag separates full video from micro video within the
                // same content type.
                if (msg.getChatContent().isVideo()) {
                    result = direction_n == YYMessage.DIRECTION_SEND ? VIDEO_RIGHT_MESSAGE_ENUM.ordinal() : VIDEO_LEFT_MESSAGE_ENUM.ordinal();

                } else {
                    result = direction_n == YYMessage.DIRECTION_SEND ? MICRO_VIDEO_RIGHT_MESSAGE_ENUM.ordinal() : MICRO_VIDEO_LEFT_MESSAGE_ENUM.ordinal();
                }

                break;

            // voip消息
            case YYMessage.CONTENT_VOIP:
                // A voip notify payload selects the VOIP message pair; without one, the
                // VOIP_*_SHARE pair is used.
                if (msg.getChatContent().getYyVoipNotifyContent() != null) {
                    result = direction_n == YYMessage.DIRECTION_SEND ? VOIP_RIGHT_MESSAGE_ENUM.ordinal() : VOIP_LEFT_MESSAGE_ENUM.ordinal();
                } else {
                    result = direction_n == YYMessage.DIRECTION_SEND ? VOIP_RIGHT_SHARE_ENUM.ordinal() : VOIP_LEFT_SHARE_ENUM.ordinal();
                }

                break;

            // 混合公众号
            case YYMessage.CONTENT_BATCH_MIXED:
                // Batch mixed public-account content has one kind for both directions.
                result = MIXED_PUB_MESSAGE_ENUM.ordinal();
                break;

            // 消息撤回
            case YYMessage.CONTENT_REVOKE:
                // Revoked messages use one kind regardless of direction.
                result = REVOKE_MESSAGE_ENUM.ordinal();
                break;
            /** 单聊协同应用转发*/
            case YYMessage.CONTENT_SINGLE_MIXED:
                // Single-chat mixed content also ignores direction.
                result = SINGLE_PUB_MESSAGE_ENUM.ordinal();
                break;
            // 提示消息
            case YYMessage.CONTENT_PROMPT:
            // Only a specific status of exactly 1 gives the custom prompt; 0 or any other value
            // gives the default prompt.
            if (msg.getSpecific_status() == 1) {
                result = CUSTOM_PROMPT_MESSAGE_ENUM.ordinal();
            } else {
                result = PROMPT_MESSAGE_ENUM.ordinal();
            }
            break;
            default:
                // Any content type code not listed above maps to the UNDEFIND pair by direction.
                result = msg.getDirection() == YYMessage.DIRECTION_SEND ? UNDEFIND_RIGHT_MESSAGE_ENUM.ordinal() : UNDEFIND_LEFT_MESSAGE_ENUM.ordinal();
                break;
        }
        // Callers receive the int ordinal rather than the constant, so the number depends on
        // declaration order.
        return result;
    }
}
