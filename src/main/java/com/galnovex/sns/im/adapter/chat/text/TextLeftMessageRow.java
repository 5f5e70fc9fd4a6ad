/*
 * Row for received text messages. It inflates the left-side text layout only when the list has no
 * view to recycle, and caches a TextRowViewHolder in the view's tag for TextMessageRow.bindView to
 * read. It reports its own row type and allows replying only to group chat messages.
 */
package com.galnovex.sns.im.adapter.chat.text;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

/**
 * 接受文字消息
 */
public class TextLeftMessageRow extends TextMessageRow{

	public TextLeftMessageRow(Context context, ChatAdapterOpertionListener chatAdapterOpertionListener) {
		super(context, chatAdapterOpertionListener);
	}
	
	@Override
	public View getView(View convertView, ViewGroup parent) {
		// A recycled convertView already carries its holder, so inflation and the findViewById
		// lookups happen only for new views.
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_text, parent, false);
			TextRowViewHolder viewHolder = new TextRowViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		return convertView;
	}

	@Override
	public int getRowType() {
		// The ordinal lets the adapter tell left and right text rows apart, so a recycled view
		// only goes to a row with the same layout.
		return MessageEnum.TEXT_LEFT_MESSAGE_ENUM.ordinal();
	}
	
	@Override
	public boolean canReply(){
		// mYyMessage is set by bindView, so this is false before the first bind; TextUtils.equals
		// also gives false for a null chat type.
		return mYyMessage != null && TextUtils.equals(mYyMessage.getChat_type(), "groupchat");
	}
}
