package com.galnovex.sns.im.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.entity.YYUser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text shown for messages: in the chat, the conversation list, prompts and search.
 */
public class IMMessageUtil {

    private static final Pattern URL = Pattern.compile("(https?://|www\\.)[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");
    private static final Pattern PHONE = Pattern.compile("(?<!\\d)(1\\d{10}|0\\d{2,3}-?\\d{7,8})(?!\\d)");

    /** Receives clicks on the links found in a text message. */
    public interface onClickedListener {

        void onPhoneClick(View view, String phone);

        void onUrlClick(View view, String url, String title, String coverThumbId, String digest, String extra);
    }

    private static Context context(Context context) {
        return context != null ? context : YYIMChat.getInstance().getAppContext();
    }

    /** The label of a kind of message, or its text for a text message. */
    public static CharSequence genChatString(Context context, String text, int messageType, boolean brief, int textSize) {
        Context c = context(context);
        switch (messageType) {
            case YYMessage.CONTENT_TEXT:
                return text == null ? "" : text;
            case YYMessage.CONTENT_FILE:
                return c.getString(R.string.im_msg_file);
            case YYMessage.CONTENT_IMAGE:
                return c.getString(R.string.im_msg_image);
            case YYMessage.CONTENT_LUCKY_MONEY:
                return c.getString(R.string.im_msg_red_packet);
            case YYMessage.CONTENT_MICROVIDEO:
                return c.getString(R.string.im_msg_video);
            case YYMessage.CONTENT_COMBINED:
                return c.getString(R.string.im_msg_combine);
            case YYMessage.CONTENT_AUDIO:
                return c.getString(R.string.im_msg_voice);
            case YYMessage.CONTENT_LOCATION:
                return c.getString(R.string.im_msg_location);
            case YYMessage.CONTENT_SHARE:
                return c.getString(R.string.im_msg_share);
            case YYMessage.CONTENT_CUSTOM:
                return c.getString(R.string.im_msg_card);
            case YYMessage.CONTENT_VOIP:
                return c.getString(R.string.im_msg_voip);
            default:
                return TextUtils.isEmpty(text) ? c.getString(R.string.im_msg_unknown) : text;
        }
    }

    /** The text of a message content: the text itself, or a label with the file name or title. */
    public static CharSequence genChatContent(Context context, YYMessageContent content, int textSize) {
        return genChatContent(context, content, "", false, textSize, -1);
    }

    public static CharSequence genChatContent(Context context, YYMessageContent content, String prefix, boolean brief, int textSize) {
        return genChatContent(context, content, prefix, brief, textSize, -1);
    }

    /** With a prefix (e.g. the sender's name) and cut to maxLength characters when that is 0 or more. */
    public static CharSequence genChatContent(Context context, YYMessageContent content, String prefix, boolean brief, int textSize, int maxLength) {
        if (content == null) {
            return prefix == null ? "" : prefix;
        }
        CharSequence body = genChatString(context, content.getMessage(), content.getType(), brief, textSize);
        if (content.getType() == YYMessage.CONTENT_FILE && !TextUtils.isEmpty(content.getFileName())) {
            body = body + content.getFileName();
        } else if (content.getType() == YYMessage.CONTENT_CUSTOM && content.getYyAppBusinessEntity() != null
                && !TextUtils.isEmpty(content.getYyAppBusinessEntity().getTitle())) {
            body = body + content.getYyAppBusinessEntity().getTitle();
        } else if (content.getType() == YYMessage.CONTENT_COMBINED && !TextUtils.isEmpty(content.getTitle())) {
            body = body + content.getTitle();
        } else if (content.getType() == YYMessage.CONTENT_LOCATION && !TextUtils.isEmpty(content.getAddress())) {
            body = body + content.getAddress();
        }
        String text = body.toString();
        if (maxLength >= 0 && text.length() > maxLength) {
            text = text.substring(0, maxLength) + "...";
        }
        return new SpannableStringBuilder(prefix == null ? "" : prefix).append(text);
    }

    public static CharSequence genChatContent(Context context, YYMessageContent content, String prefix, boolean brief, int textSize,
                                              int maxLength, YYMessage message) {
        if (message != null && message.getType() != null && content != null && content.getType() == 0) {
            content.setType(message.getType());
        }
        return genChatContent(context, content, prefix, brief, textSize, maxLength);
    }

    /** The line of a conversation in the list: in a group the sender's name comes first. */
    public static CharSequence getRecentChatContent(Context context, YYRecentChat recent, int textSize) {
        String prefix = "";
        if (YYMessage.TYPE_GROUPCHAT.equals(recent.getChat_type()) && recent.getDirection() != null
                && recent.getDirection() == YYMessage.DIRECTION_RECEIVE && recent.getUser() != null) {
            prefix = recent.getUser().getName() + ": ";
        }
        if (recent.getType() != null && recent.getType() == YYMessage.CONTENT_PROMPT) {
            return genPromitMessage(recent.getFromId(), recent.getUser() != null ? recent.getUser().getName() : "",
                    recent.getChatContent(), recent.getSpecific_status());
        }
        return genChatContent(context, recent.getChatContent(), prefix, true, textSize, 50);
    }

    private static String names(String ids) {
        if (TextUtils.isEmpty(ids)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            if (TextUtils.isEmpty(id.trim())) {
                continue;
            }
            String bare = JUMPHelper.getBareId(id.trim());
            if (sb.length() > 0) {
                sb.append("、");
            }
            if (bare.equals(YYIMSessionManager.getInstance().getUserId())) {
                sb.append(context(null).getString(R.string.im_you));
            } else {
                YYUser user = YYIMChatManager.getInstance().queryUser(bare);
                sb.append(user != null ? user.getName() : bare);
            }
        }
        return sb.toString();
    }

    /**
     * The text of a group event: who did what to whom (ChatGroupHandler puts the members acted on in
     * the content's operHand, the one acted on alone in its oppId).
     */
    public static String genPromitMessage(String target, String senderName, YYMessageContent content, Integer specificStatus) {
        Context c = context(null);
        int status = specificStatus == null ? 0 : specificStatus;
        // the later events (500 on) keep a switch's state in operHand
        String members = content == null || status > 108 ? ""
                : names(TextUtils.isEmpty(content.getOperHand()) ? content.getOppId() : content.getOperHand());
        switch (status) {
            case 100:
                return c.getString(R.string.im_prompt_join, TextUtils.isEmpty(members) ? senderName : members);
            case 101:
                return c.getString(R.string.im_prompt_exit, TextUtils.isEmpty(members) ? senderName : members);
            case 102:
                return c.getString(R.string.im_prompt_invite, senderName, members);
            case 103:
                return c.getString(R.string.im_prompt_kick, senderName, members);
            case 104:
                return c.getString(R.string.im_prompt_modify, senderName);
            case 105:
                return c.getString(R.string.im_prompt_create, senderName);
            case 106:
                return c.getString(R.string.im_prompt_owner, senderName, members);
            case 107:
                return c.getString(R.string.im_prompt_admin, senderName, members);
            case 108:
                return c.getString(R.string.im_prompt_del_admin, senderName, members);
            case 109:
                return c.getString(R.string.im_prompt_multi_login);
            case 200:
                return c.getString(R.string.im_prompt_friend);
            case 500:
                return c.getString(R.string.im_prompt_at_all_on, senderName);
            case 501:
                return c.getString(R.string.im_prompt_at_all_off, senderName);
            case 502:
                return c.getString(R.string.im_prompt_mute_on, senderName);
            case 503:
                return c.getString(R.string.im_prompt_mute_off, senderName);
            default:
                return content != null && content.getMessage() != null ? content.getMessage() : "";
        }
    }

    /** Who revoked a message: "你" for the user himself, else the sender's name. */
    public static String getRevokeUsername(String revokeUserId, Integer direction, YYUser sender) {
        String bare = JUMPHelper.getBareId(revokeUserId);
        if ((TextUtils.isEmpty(bare) && direction != null && direction == YYMessage.DIRECTION_SEND)
                || YYIMSessionManager.getInstance().getUserId().equals(bare)) {
            return context(null).getString(R.string.im_you);
        }
        if (!TextUtils.isEmpty(bare)) {
            YYUser user = YYIMChatManager.getInstance().queryUser(bare);
            if (user != null) {
                return user.getName();
            }
        }
        return sender != null ? sender.getName() : "";
    }

    /** The text with its web addresses and phone numbers made clickable. */
    public static CharSequence parsorContent(CharSequence text, String groupId, String oppoUserId, String chatType, String pid,
                                             Integer direction, final onClickedListener listener) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (listener == null) {
            return builder;
        }
        Matcher m = URL.matcher(builder);
        while (m.find()) {
            final String url = m.group().startsWith("www.") ? "http://" + m.group() : m.group();
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onUrlClick(widget, url, "", "", "", "");
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        m = PHONE.matcher(builder);
        while (m.find()) {
            final String phone = m.group();
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onPhoneClick(widget, phone);
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static CharSequence parsorContent(Spannable text, String groupId, String oppoUserId, String chatType, String pid,
                                             int direction, onClickedListener listener) {
        return parsorContent((CharSequence) text, groupId, oppoUserId, chatType, pid, Integer.valueOf(direction), listener);
    }
}
