/*
 * Shows a one-line notice for a recalled chat message, naming who recalled it through the
 * im_revoke_message format string. getView inflates chat_item_revoke once and stores a
 * RevokeRowViewHolder as the view's tag, and bindView reads that tag back to fill in the text. For
 * sent messages it may add a clickable suffix whose tap hands a value to the adapter listener's
 * onReEditRovoke; received messages get plain text only.
 */
package com.galnovex.sns.im.adapter.chat.revoke;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.IMMessageUtil;
import com.galnovex.sns.im.util.JUMPHelper;

public class RevokeMessageRow extends BaseMessageRow {

    public RevokeMessageRow(Context context, ChatAdapterOpertionListener chatAdapterOpertionListener) {
        super(context, chatAdapterOpertionListener);
    }

    /**
     * A new holder is created only when the layout is inflated, so a recycled convertView must
     * already carry its RevokeRowViewHolder tag.
     */
    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_revoke, parent, false);
            view.setTag(new RevokeRowViewHolder(view));
        }
        return view;
    }

    /**
     * If the tag is not a RevokeRowViewHolder, the view is returned untouched and keeps whatever
     * text it showed before.
     */
    @Override
    public View bindView(View convertView, YYMessage message) {
        Object tag = convertView.getTag();
        if (tag instanceof RevokeRowViewHolder) {
            RevokeRowViewHolder chatRowViewHolder = (RevokeRowViewHolder) tag;
            String username = IMMessageUtil.getRevokeUsername(message.getRevokeUserId(),
                    message.getDirection(), message.getUser());
            // An empty bare id here counts as "self" below, so a recall with no recorded user is
            // treated as the current user's own.
            String userId = JUMPHelper.getBareId(message.getRevokeUserId());
            if (message.getDirection().intValue() == YYMessage.DIRECTION_SEND) {
                // True when there is no revoker id or it equals the session's user id.
                boolean isSelf = TextUtils.isEmpty(userId) || TextUtils.equals(userId, YYIMSessionManager.getInstance().getUserId());
                // The suffix needs all three conditions. For example, revoke type 2 on a
                // non-business message recalled by another user gives isSelf false, so isBlock is
                // false and tip is "".
                boolean isBlock = message.getChatContent().getRevokeType() == 2 && !IMHelper.isBusinessMessage(message) && isSelf;
                final String tip = isBlock ? " 重新编辑" : "";
                // The formatted notice with tip appended goes to ContentParser together with tip
                // and the recalled message's content. The click is ignored while isShowMoreOp() or
                // isBanned() returns true, or when there is no listener.
                chatRowViewHolder.revoke.setText(
                        ContentParser.getInstance().getHighLightString(String.format(getContext().getString(R.string.im_revoke_message), username) + tip, tip, message.getChatContent().getMessage(), new ContentParser.MClickableSpan.onTextClickedListener() {
                            @Override
                            public void onClick(View view, String url, String linkId) {
                                if (chatAdapterOpertionListener != null && !chatAdapterOpertionListener.isShowMoreOp() && !isBanned()) {
                                    chatAdapterOpertionListener.onReEditRovoke(url);
                                }

                            }
                        }));
                // Clickable spans in a TextView only receive taps with LinkMovementMethod set;
                // without it the suffix would show but never respond.
                chatRowViewHolder.revoke.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                // Received messages get no suffix and no click handling, only the formatted
                // notice.
                chatRowViewHolder.revoke.setText(String.format(getContext().getString(R.string.im_revoke_message), username));
            }

        }
        return convertView;
    }

    /**
     * The ordinal of REVOKE_MESSAGE_ENUM serves as this row's type id.
     */
    @Override
    public int getRowType() {
        return MessageEnum.REVOKE_MESSAGE_ENUM.ordinal();
    }
}
