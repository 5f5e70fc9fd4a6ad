/*
 * Inflates the row view for a cook-recipe chat item, leaving binding to CookChatItemBase; the
 * layout comes from the inherited position value when it is set.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;

public class CookChatItem extends CookChatItemBase {

    public CookChatItem(Context context) {
        super(context);
    }

    @Override
    public View createView(ViewGroup parent) {
        View view = null;
        // A positive position is taken as a layout resource id; zero or a negative value falls
        // back to the default cook layout.
        if (position > 0) {
            view = LayoutInflater.from(getContext()).inflate(position, parent, false);
        } else {
            view = LayoutInflater.from(getContext()).inflate(ResourceIds.ChatLayouts.xy_news_cook_chat_item, parent, false);
        }
        return view;
    }
}
