/*
 * Shared binding for the left and right enterprise update rows. Each subclass inflates its own
 * layout and stores a holder in the view tag. bindView reads that holder back and wires the row
 * frame to open an enterprise update page for the message's business data through the page
 * provider singleton.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.enterprise;

import android.content.Context;
import android.view.View;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;

/**
 * function : 企业微动态业务消息
 */
public abstract class EnterpriseUpdateBusinessMessageRow extends BaseMessageRow {

    public EnterpriseUpdateBusinessMessageRow(Context context, ChatAdapterOpertionListener chatAdapterOpertionListener) {
        super(context, chatAdapterOpertionListener);
    }

    @Override
    public View bindView(View convertView, final YYMessage yyMessage) {
        // With no tag there is no holder, so the row comes back untouched.
        final Object tag = convertView.getTag();
        if (tag != null) {
            try {
                final EnterpriseUpdateBusinessViewHolder viewHolder = (EnterpriseUpdateBusinessViewHolder) tag;
                // Sharing is turned off on every bind, before the business data is checked.
                setCanShare(false, viewHolder);

                final YYAppBusinessEntity businessEntity = yyMessage
                        .getChatContent()
                        .getYyAppBusinessEntity();

                // Without business data, any earlier click handler is cleared and the row is returned.
                if (businessEntity == null) {
                    viewHolder.viewFrame.setOnClickListener(null);
                    return convertView;
                }
                // The listener captures this message's entity, so each bind replaces the handler
                // left over from whatever message the recycled view showed before.
                viewHolder.viewFrame.setOnClickListener(new AntiFastClickListener() {
                    @Override
                    protected void onValidClick(View view) {
                        // The page opens only when onInterceptChildTouchEvent returns true for
                        // this message; otherwise the tap does nothing here.
                        if (onInterceptChildTouchEvent(yyMessage,false)) {
                            YYIMUIProviderHandler.getInstance().getEsnPageProvider().openEnterpriseUpdatePage(getContext(), businessEntity.getQz_id(), businessEntity.getQz_name(), businessEntity.getFrom_id());
                        }
                    }
                });
            } catch (Exception e) {

            }
        }
        return convertView;
    }
}
