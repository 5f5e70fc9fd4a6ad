/*
 * Builds the list row for an audio message the user sent. The right-side audio layout is inflated
 * only when no recycled view is offered, and its AudioRowViewHolder is prepared with initRightView
 * and stored as the tag that AudioMessageRow.bindView reads back.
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
 * 自己发的语音消息
 */
public class AudioRightMessageRow extends AudioMessageRow {

	public AudioRightMessageRow(Context context,
								ChatAdapterOpertionListener chatAdapterOpertionListener) {
		super(context, chatAdapterOpertionListener);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// A reused view already carries its holder, so it is returned untouched and refreshed by
		// bindView.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_audio, parent, false);
			AudioRowViewHolder audioRowViewHolder = new AudioRowViewHolder(convertView);
			audioRowViewHolder.initRightView(convertView);
			convertView.setTag(audioRowViewHolder);
		}
		
		return convertView;
	}

	@Override
	public int getRowType() {
		// This distinct ordinal keeps right-side rows from being recycled into the left audio
		// layout.
		return MessageEnum.AUDIO_RIGHT_MESSAGE_ENUM.ordinal();
	}

}
