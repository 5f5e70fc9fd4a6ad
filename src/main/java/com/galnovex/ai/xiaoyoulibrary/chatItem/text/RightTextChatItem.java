/*
 * Right-side text item. It inflates the layout id held in position, otherwise the default right
 * text layout, and binding comes from BaseTextChatItem.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;

public class RightTextChatItem extends BaseTextChatItem {

	public RightTextChatItem(Context context) {
		super(context);
	}

	@Override
	public View inflateView(ViewGroup parent) {
		// Any value but -1, including 0, is passed to inflate as a layout id.
		if (position != -1) {
			return LayoutInflater.from(getContext()).inflate(position, parent, false);
		}

		return LayoutInflater.from(getContext()).inflate(ResourceIds.ChatLayouts.xy_right_text_chat_item, parent, false);
	}
}
