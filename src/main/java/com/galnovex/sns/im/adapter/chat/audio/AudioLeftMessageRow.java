/*
 * Builds the list row for an audio message received from someone else. The left-side audio layout
 * is inflated only when no recycled view is offered, and its AudioRowViewHolder (with the progress
 * views set up) is stored as the view's tag so the inherited bindView can fill it.
 */
package com.galnovex.sns.im.adapter.chat.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

/**
 * 别人发的语音消息
 */
public class AudioLeftMessageRow extends AudioMessageRow {
	
	public AudioLeftMessageRow(Context context, ChatAdapterOpertionListener chatAdapterOpertionListener) {
		super(context, chatAdapterOpertionListener);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// A recycled view is returned as is, because its tag already holds the holder; all
		// per-message data is applied later in bindView.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_audio, parent, false);
			AudioRowViewHolder audioRowViewHolder = new AudioRowViewHolder(convertView);
			audioRowViewHolder.initProgressView(convertView);
			convertView.setTag(audioRowViewHolder);
		}
		return convertView;
	}

	@Override
	public int getRowType(){
		// The enum ordinal lets the adapter tell left audio rows apart from right audio rows when
		// it recycles views.
		return MessageEnum.AUDIO_LEFT_MESSAGE_ENUM.ordinal();
	}
}
