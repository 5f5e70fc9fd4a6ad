/*
 * Fills a CookViewHolder from a chat message. The message's extend payload is parsed into JSON,
 * its text goes to the text view, and a non-empty list array becomes a NewsCookGroup view placed
 * in the container. The container's tag holds the message pid, so binding the same message to the
 * same holder again does nothing.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemBase;
import com.galnovex.ai.xiaoyoulibrary.helper.ChatMessageUtils;
import com.galnovex.ai.xiaoyoulibrary.ui.NewsCookGroup;
import com.galnovex.sns.im.entity.YYMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 菜谱chat item
 */

public abstract class CookChatItemBase extends ChatItemBase {
    /**
     * Kept so bind can hand the constructor's context to NewsCookGroup.
     */
    private Context context2;

    public CookChatItemBase(Context context) {
        super(context);
        this.context2 = context;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, YYMessage xyChat) {
        if(holder instanceof CookViewHolder) {
            CookViewHolder viewHolder = (CookViewHolder) holder;
            // An equal tag means this holder already shows this message, so the rebuild is
            // skipped.
            if (viewHolder.container != null
                    && (viewHolder.container.getTag() != null && viewHolder.container.getTag()
                    .equals(xyChat.getPid()))) {
                return;
            }
            JSONObject bean = ChatMessageUtils.parseIntelligentResponse(xyChat.getChatContent().getExtend());
            // An unparsable payload returns before the tag is set, leaving the holder as it was so
            // a later bind tries again.
            if (bean == null) {
                return;
            }
            String text = bean.optString("text");
            int code = bean.optInt("code");
            viewHolder.textView.setText(text);
            viewHolder.container.setTag(xyChat.getPid());
            JSONArray array = bean.optJSONArray("list");
            // The container's old children are cleared; new ones are added only when list is non-empty.
            viewHolder.container.removeAllViews();
            if (array != null && array.length() > 0) {
                // The payload's code is passed to NewsCookGroup along with the list.
                NewsCookGroup listGroup = new NewsCookGroup(context2, array, code);
                View view = listGroup.getView();
                viewHolder.container.removeAllViews();
                viewHolder.container.addView(view);
            }

        }
    }
}
