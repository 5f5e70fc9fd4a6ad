/*
 * Binds one audio message to a row view whose holder a subclass stored as its tag. It sets the
 * unread dot, the duration text, a bubble width that grows with the duration, and the play-state
 * icon. Tapping the bubble plays the local file if it exists and otherwise starts a background
 * download. downLoadWorkMap is shared by every row this instance binds and keeps a second tap from
 * starting a duplicate download of the same message.
 */
package com.galnovex.sns.im.adapter.chat.audio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.sns.im.util.message.ResHttpCallBack;

import java.util.HashMap;

/**
 * @说明 音频消息类型
 */
public abstract class AudioMessageRow extends BaseMessageRow {

	/**
	 * Maps a message pid to true while its download runs; the entry is removed on success or
	 * failure, so a later tap can retry.
	 */
	private HashMap<String, Boolean> downLoadWorkMap = new HashMap<String, Boolean>();

	public AudioMessageRow(Context context, ChatAdapterOpertionListener chatAdapterOpertionListener) {
		super(context, chatAdapterOpertionListener);
	}

	@Override
	public View bindView(View convertView, final YYMessage yyMessage) {
		Object holder = convertView.getTag();
		// If the tag is not an audio holder, the view is returned unbound.
		if (holder instanceof AudioRowViewHolder) {
			final AudioRowViewHolder audioRowViewHolder = (AudioRowViewHolder) holder;
			//是否显示未读
			if (audioRowViewHolder.audioUnread != null && yyMessage.getDirection() == YYMessage.DIRECTION_RECEIVE && yyMessage.getSpecific_status() == 0) {
				audioRowViewHolder.audioUnread.setVisibility(View.VISIBLE);
			}else if (audioRowViewHolder.audioUnread != null) {
				audioRowViewHolder.audioUnread.setVisibility(View.GONE);
			}
			
			audioRowViewHolder.audioTime.setText(yyMessage.getChatContent().getDuration() + "\"");
			final ViewGroup.LayoutParams lParams = audioRowViewHolder.viewAudio.getLayoutParams();
			final int audioMinWidth = getContext().getResources().getDimensionPixelSize(R.dimen.chat_item_audio_width);
			long dur = yyMessage.getChatContent().getDuration();
			// Durations below 2 are raised to 2, so even a 0 or 1 second clip gets some extra
			// width.
			if (dur < 2) {
				dur = 2;
			} else {
				dur = yyMessage.getChatContent().getDuration();
			}
			// Width is the minimum bubble width plus 3dp per second, for example 10 seconds gives
			// 30dp plus the minimum.
			lParams.width = DensityUtils.dipTopx(getContext(), dur * 3.0f) + audioMinWidth;
			// The bubble is capped at half the screen width, so long clips stop growing once they
			// reach that cap.
			final int mMaxlParamsWidth = (int) (DensityUtils.getScreenWidth(getContext()) * 5 / 10.0);
			if (lParams.width > mMaxlParamsWidth) {
				lParams.width = mMaxlParamsWidth;
			}
			audioRowViewHolder.viewAudio.setLayoutParams(lParams);
			audioRowViewHolder.viewAudio.setVisibility(View.VISIBLE);
			
			audioRowViewHolder.viewAudio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (onInterceptChildTouchEvent(yyMessage, true)) {
						if (FileUtils.isFileExist(yyMessage.getRes_local())) {
							if (chatAdapterOpertionListener != null) {
								chatAdapterOpertionListener.onPlayAudio(yyMessage.getPid());
							}
						} else {
							// A missing entry (null) or false means no download is in flight for
							// this pid.
							if (downLoadWorkMap.get(yyMessage.getPid()) == null || downLoadWorkMap.get(yyMessage.getPid()) == false) {
								download(yyMessage);
							}
						}

					}

				}
			});
			
			// Any exception from the listener's play-state calls is ignored, so the rest of the
			// binding still runs.
			try {
				if(chatAdapterOpertionListener!=null && chatAdapterOpertionListener.isPlaying(yyMessage.getPid())){
					chatAdapterOpertionListener.onDrawablePlayChange(audioRowViewHolder.imageAudioPlay, yyMessage.getDirection(), true);
				}else if (chatAdapterOpertionListener != null){
					chatAdapterOpertionListener.onDrawablePlayChange(audioRowViewHolder.imageAudioPlay, yyMessage.getDirection(), false);
				}
			} catch (Exception e) {
			}
			
			audioRowViewHolder.viewAudio.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (onInterceptChildTouchEvent(yyMessage, false)) {
						showOpMessageDialog(yyMessage);
					}
					// Returning true consumes the long press, so Android does not also deliver a
					// click for it.
					return isBlockTouchEvent(yyMessage);
				}
			});
		}
		return convertView;
	}

	/**
	 * Marks the pid before the thread starts, so a tap that arrives while the download is running
	 * sees it as in progress.
	 */
	private synchronized void download(final YYMessage yyMessage) {
		downLoadWorkMap.put(yyMessage.getPid(), true);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				MessageResDownloadTask.getInstance().doDownLoad(yyMessage, MessageResDownloadTask.DownloadMark.DOWNLOAD_COMPRESS.ordinal(), new ResHttpCallBack.ResDownloadCallBack() {

					@Override
					public void onProgress(int current, int size) {
					}

					@Override
					public void onSuccess(String t) {
						downLoadWorkMap.remove(yyMessage.getPid());
					}

					@Override
					public void onFailure(Request<?> request, Throwable t) {
						downLoadWorkMap.remove(yyMessage.getPid());
					}

				});
			}
		});
		thread.start();

	}

}
