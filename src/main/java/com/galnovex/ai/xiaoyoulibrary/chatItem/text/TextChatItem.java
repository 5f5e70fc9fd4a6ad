/*
 * Left text chat item whose layout is chosen by a type given at construction.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;

public class TextChatItem extends BaseTextChatItem {
	/**
	 * 1 selects xy_text_chat_item; any other value, including the default 0, selects
	 * xy_left_text_chat_item.
	 */
	private int layoutType = 0;

	public TextChatItem(Context context){
		super(context);
	}

	public TextChatItem(Context context, int type) {
		super(context);
		layoutType = type;
	}

	@Override
	public View inflateView(ViewGroup parent) {
		if( layoutType == 1 ){
			return LayoutInflater.from(getContext()).inflate(ResourceIds.ChatLayouts.xy_text_chat_item, parent, false);
		} else {
			return LayoutInflater.from(getContext()).inflate(ResourceIds.ChatLayouts.xy_left_text_chat_item, parent, false);
		}
	}
}
