/*
 * Holds the audio bubble, play icon, unread dot and duration text of one row, looked up once by id
 * when the row is inflated so each bind reuses them.
 */
package com.galnovex.sns.im.adapter.chat.audio;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

public class AudioRowViewHolder extends BaseRowViewHolder{
	
	View viewAudio;
	public ImageView imageAudioPlay;
	public ImageView audioUnread;
	TextView audioTime;
	
	public AudioRowViewHolder(View convertView) {
		super(convertView);
		viewAudio =convertView.findViewById(R.id.chat_item_audio);
		imageAudioPlay = (ImageView) convertView.findViewById(R.id.chat_item_autio_play);
		// This can be null in a layout without the id, which is why bindView checks it before use.
		audioUnread = (ImageView) convertView.findViewById(R.id.chat_item_unread);
		audioTime = (TextView) convertView.findViewById(R.id.chat_item_audio_time);
	}
}
