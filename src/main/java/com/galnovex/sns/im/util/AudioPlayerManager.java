/*
 * Plays local voice-message files through one shared MediaPlayer, animating the tapped row's icon
 * and keeping the screen on while audio plays. A single play goes through the pid-checking play,
 * which stops a message that is already playing, and then the path-based play. That method resets
 * the player, starts the animation, registers the headset listener and sets the screen flag, and
 * endPlay undoes those three on completion or failure. Chained playback starts from the list-based
 * play: seriePlay plays the message at nextPosition, marks it read, and on completion calls
 * findNextPlayPosition and then itself again. curPid, nextPosition, isRelease and the map of
 * animated views are shared by all these paths, so stop and release reset them.
 */
package com.galnovex.sns.im.util;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;

import com.galnovex.chaoke.base.esn.util.headset.YYIMHeadsetHandler;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.audio.AudioRowViewHolder;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.common.YMStorageUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 语音播放工具类.<br>
 * 
 * 1，实现两个单条播放方法。<br>
 * 
 * 2，实现一个连续播放方法。<br>
 * 
 * 3，实现一个停止播放音频功能。<br>
 * 
 * 4，获取当前播放音频的标识。<br>
 * 
 * 5，释放播放资源方法。
 */
public class AudioPlayerManager {
	
    /**
     * Single player reused across plays; the path-based play creates it lazily, and release frees
     * and nulls it, so the next play builds a new one.
     */
    private MediaPlayer mPlayer;

	/**
	 * An empty string means nothing is tracked; stop, release and the end of a chained run reset
	 * it, so the next tap on the same message starts playback instead of stopping it.
	 */
	private String curPid;// 当前正在播放消息的pid 用来区分语音消息重复点击

	/**
	 * Index into the message list used for chained playback; findNextPlayPosition sets -1 when no
	 * further candidate exists, and stop resets it to 0.
	 */
	private int nextPosition = 0;
	
	/**
	 * Set by release and cleared when a chained run starts; the completion callback in seriePlay
	 * checks it so no further message starts after release.
	 */
	private boolean isRelease = false;	 
	private PowerManager.WakeLock wakeLock;
	private static AudioPlayerManager instance = new AudioPlayerManager();
	private static final String TAG = "AudioPlayerManager";
	/**
	 * Image views now showing the play animation, mapped to their message direction so
	 * stopDrawable can restore the matching static icon; soft references do not keep the views
	 * alive.
	 */
	private Map<SoftReference<ImageView>, Integer> drawableSoftReference;

	/**
	 * 构造语音播放的管理类。
	 */
	private AudioPlayerManager() {
		
	}

	/**
	 * 获取语音播放的实例。
	 *
	 * @return 语音播放的管理类的实例。
	 */
	public synchronized static AudioPlayerManager getInstance() {
		return instance;
	}

	/**
	 * 播放音频。
	 *
	 * @param path
	 *            音频地址。
	 * @param direction
	 *            音频消息的方向(左边还是右边)。
	 * @param imageView
	 *            音频播放的图标。
	 * @param yyimCallBack
	 *            异步回调 。
	 */
	public void play(Activity context, final String path, final int direction,
			ImageView imageView, final YYIMCallBack yyimCallBack) {
		// Failures such as a bad data source or a prepare error land in the catch, which undoes
		// the animation, headset listener and screen flag before reporting the error.
		try {
			if (!YMStorageUtil.isFileExist(path)) {
				// A missing file is reported before any player, animation or screen state is
				// touched, so nothing needs undoing.
				yyimCallBack.onError(-1, "");
				return;
			}
			// 如果当前正在播放就停止，就开始播放新的语音
			if (null == mPlayer) {
				mPlayer = new MediaPlayer();
			} else if (mPlayer.isPlaying()) {
				this.mPlayer.stop();
			}
			// Restores the icons of any previously animated row before the new one starts, so one
			// row animates at a time.
			stopDrawable();
			// 注册耳机广播监听器
			YYIMHeadsetHandler.getInstance().registerHeadsetPlugListener();
			acquireWakeLock(context);
			startDrawable(imageView, direction);
			// reset returns the reused player to the idle state, which setDataSource requires
			// whether the player was stopped, completed or new.
			mPlayer.reset();
			mPlayer.setDataSource(path);
			// prepare is synchronous and blocks the calling thread until the file is ready.
			mPlayer.prepare();
			mPlayer.start();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							// Completion undoes the per-play state before the callback runs, so a
							// chained play started from onSuccess begins from a clean state.
							endPlay(context);
							if (yyimCallBack != null) {
								yyimCallBack.onSuccess(null);
							}
						}
					});
		} catch (Exception e) {
			YYIMLogger.e(TAG, "play faild!", e);
			endPlay(context);
			if (yyimCallBack != null) {
				yyimCallBack.onError(-1, "");
			}
		}
	}

	/**
	 * 播放音频(单条语音播放方法)。
	 *
	 * @param filePath
	 *            语音的本地路径。
	 * @param direction
	 *            语音消息的方向。
	 * @param imageView
	 *            语音播放的图表。
	 * @param pid
	 *            语音的唯一标识。
	 * @param yyimCallBack
	 *            异步回调。
	 */
	public void play( Activity activity, String filePath, int direction,
			ImageView imageView, String pid, YYIMCallBack yyimCallBack) {
		// A tap on the message that is now playing stops it instead of restarting it; isRepeatPlay
		// has already confirmed that the player exists.
		if (isRepeatPlay(pid)) {
			this.mPlayer.stop();
			endPlay(activity);
		} else {
			this.curPid = pid;
			play(activity, filePath, direction, imageView, yyimCallBack);
		}
	}

	/**
	 * 播放结束或被停止时：停止动画，取消耳机监听，取消保持亮屏。
	 */
	private void endPlay(Activity context) {
		stopDrawable();
		// 取消耳机监听
		YYIMHeadsetHandler.getInstance().unRegisterHeadsetPlugListener();
		releaseWakeLock(context);
	}

	/**
	 * 保持亮屏状态。
	 *
	 * @param context
	 *            界面。
	 */
	public void acquireWakeLock(Activity context) {
		// The flag keeps the screen on while this activity's window is showing; errors are ignored
		// so that a missing window does not block playback.
		try {
			context.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
			// 忽略
		}
	}

	/**
	 * 取消保持亮屏状态。
	 *
	 * @param context
	 *            界面。
	 */
	public void releaseWakeLock(Activity context) {
		try {
			context.getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
			// 忽略
		}

	}

	/**
	 * 停止播放语音。
	 */
	public void stop() {
		// Resetting the index and pid makes a later chained play or tap start fresh; the headset
		// listener is unregistered only when audio was actually playing.
		nextPosition = 0;
		curPid = "";
		if (mPlayer != null && mPlayer.isPlaying()) {
			this.mPlayer.stop();
			// 取消耳机监听
			YYIMHeadsetHandler.getInstance().unRegisterHeadsetPlugListener();
		}
		stopDrawable();
	}

	/**
	 * 寻找下一条未读的语音消息。
	 * @param readyToPlayMessage
	 *            消息列表，在该列表范围内寻找下一条未读的语音。
	 */
	private void findNextPlayPosition(List<YYMessage> readyToPlayMessage) {
		boolean find = false;
		// Scans strictly after the current index, so the message just played is not picked again;
		// only received audio messages with status 0 qualify, the status seriePlay treats as
		// unread. Example: nextPosition 2 with a match at 5 sets it to 5.
		for (int i = nextPosition + 1; i < readyToPlayMessage.size(); i++) {
			YYMessage msg = readyToPlayMessage.get(i);
			if (msg.getDirection().equals(YYMessage.DIRECTION_RECEIVE)
					&& msg.getType().equals(YYMessage.CONTENT_AUDIO)
					&& msg.getSpecific_status()
							.equals(0)) {
				nextPosition = i;
				find = true;
				break;
			}
		}
		// With no match, both the index and the pid are cleared; the -1 makes the next seriePlay
		// call return at its range check.
		nextPosition = find ? nextPosition : -1;
		curPid = find ? curPid : "";
	}

	/**
	 * 获取音频播放的图表。
	 *
	 * @param currentView
	 *            当前view。
	 * @return 音频播放的图表。
	 */
	private ImageView getAudioPlayImage(View currentView) {
		ImageView audioPlayImage = null;
		if (currentView != null) {
			Object tag = currentView.getTag();
			// Rows that carry their view holder as tag need no findViewById lookup; other views
			// fall back to the id search.
			if (tag instanceof AudioRowViewHolder) {
				AudioRowViewHolder holder = (AudioRowViewHolder) tag;
				audioPlayImage = holder.imageAudioPlay;
			} else {
				audioPlayImage = (ImageView) currentView
						.findViewById(R.id.chat_item_autio_play);
			}
		}
		return audioPlayImage;
	}

	/**
	 * 获取音频的未读图标。
	 *
	 * @param currentView
	 *            当前view。
	 * @return 音频的未读图标。
	 */
	private View getAudioUnread(View currentView) {
		View audioUnread = null;
		if (currentView != null) {
			Object tag = currentView.getTag();
			if (tag instanceof AudioRowViewHolder) {
				AudioRowViewHolder holder = (AudioRowViewHolder) tag;
				audioUnread = holder.audioUnread;
			} else {
				audioUnread = currentView
						.findViewById(R.id.chat_item_unread);
			}
		}
		return audioUnread;
	}

	// 是否重复播放语音，true：当前语音正在播放，点击的是同一条语音 ，false：播放一条新语音
	private boolean isRepeatPlay(String pid) {
		// All four conditions must hold: a finished message with the same pid counts as new, so
		// tapping it again replays it.
		if (!TextUtils.isEmpty(curPid) && curPid.equals(pid) && null != mPlayer
				&& mPlayer.isPlaying()) {
			return true;
		}
		return false;
	}

	/**
	 * 连续播放语音。
	 *  @param context
	 *            界面。
	 * @param readyToPlayMessage
	 *            需要播放的列表。
	 * @param listView
	 *            播放语音的列表，在改列表找到它的view显示语音播放效果的图标。
	 */
	private void seriePlay(final Activity context,
			final List<YYMessage> readyToPlayMessage, final ListView listView) {// 播放语音消息连续播放 语音播放列表
																		// 对应的ListView
		if (nextPosition >= readyToPlayMessage.size() || nextPosition < 0) {
			// An out-of-range index, including the -1 left by findNextPlayPosition, ends the chain
			// with no message tracked.
			curPid = "";
			return;
		}
		final YYMessage message = readyToPlayMessage.get(nextPosition);
		// Same toggle as the single-message play: tapping the message that is playing stops it and
		// ends the chain.
		if (isRepeatPlay(message.getPid())) {// 点击的是正在播放的语音，则停止播放
			this.mPlayer.stop();
			endPlay(context);
		} else {// 点击的是一条新语音 则直接播放
			this.curPid = message.getPid();
			// The row may be off screen, in which case the view, icon and unread marker are null;
			// startDrawable and the later null check both handle that.
			View currentView = getViewByPosition(nextPosition, listView);// 消息对应的view
			ImageView audioPlayImage = getAudioPlayImage(currentView);// 语音播放的状态图标
			View audioUnread = getAudioUnread(currentView);// 语音未读图标

			play(context, message.getRes_local(), message.getDirection(),
					audioPlayImage, new YYIMSimpleCallBack() {
						@Override
						public void onSuccess(Object object) {
							// The chain continues only when not released and the message has type
							// 64 and status 0; it advances by recursion from each completion
							// callback, one message per completion.
							if (!isRelease
									&& message.getType().equals(
											64)
									&& message.getSpecific_status().equals(
											0)) {
								findNextPlayPosition(readyToPlayMessage);
								seriePlay(context, readyToPlayMessage, listView);
								return;
							} else {
								curPid = "";
							}
						}
					}); // 开始播放

			// The read update runs on the shared executor, off the calling thread, while the
			// unread marker is hidden at once.
			if (message.getDirection().equals(YYMessage.DIRECTION_RECEIVE)
					&& message.getSpecific_status() == 0) {
				CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						YYIMChatManager.getInstance()
								.updateAudioReaded(message.get_id());
					}
				});
				if (audioUnread != null) {
					audioUnread.setVisibility(View.GONE); // 隐藏未读图表
				}
			}

		}
	}

	/**
	 * 自动顺序播放接下来的语音消息。
	 *
	 * @param context
	 *            界面。
	 * @param readyToPlayMessage
	 *            需要播放音频消息的列表。
	 * @param pid
	 *            当前播放的音频消息标识，在此位置上，寻找下一个未读的音频消息。
	 * @param listView
	 *            音频播放的界面。
	 */
	public void play(Activity context, List<YYMessage> readyToPlayMessage,
			String pid, ListView listView) {
		isRelease = false;
		// Locates the tapped message; if no pid matches, nextPosition keeps its earlier value, so
		// the range check below decides whether anything plays.
		for (int i = 0; i < readyToPlayMessage.size(); i++) {
			if (readyToPlayMessage.get(i).getPid().equals(pid)) {
				nextPosition = i;
				break;
			}
		}
		if (nextPosition >= 0 && nextPosition < readyToPlayMessage.size()) {
			seriePlay(context, readyToPlayMessage, listView);
		}
	}

	/**
	 * 通过音频消息的位置获取View。
	 *
	 * @param position
	 *            音频消息在数据集中的位置。
	 * @param listView
	 *            音频播放的列表。
	 * @return 指定的音频播放消息的布局。
	 */
	private View getViewByPosition(int position, ListView listView) {
		int firstListItemPosition = listView.getFirstVisiblePosition();// 第一个可见的Item
																		// position
		int lastListItemPosition = firstListItemPosition
				+ listView.getChildCount() - 1; // 最后一个可见Item postion

		// Header views shift adapter positions. With 1 header, position 5 becomes 6; if the first
		// visible position is 4 and 5 children show (last 8), the child at index 6 - 4 = 2 is
		// returned.
		int position_with_header = listView.getHeaderViewsCount() + position;
		// 如果position不在第一个可见的和最后一个可见的之间则返回null
		if (position_with_header < firstListItemPosition
				|| position_with_header > lastListItemPosition) {
			return null;
		} else {
			return listView.getChildAt(position_with_header
					- firstListItemPosition);
		}

	}

	/**
	 * 释放播放资源。
	 *
	 * @param context
	 *            界面。
	 */
	public void release(Activity context) {// 释放资源
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				// 取消耳机监听
				YYIMHeadsetHandler.getInstance().unRegisterHeadsetPlugListener();
			}
			// release frees the player's native resources; the field is nulled so the next play
			// builds a new player.
			mPlayer.release();
			mPlayer = null;
		}

		if (drawableSoftReference != null) {
			// Clearing each reference and dropping the map leaves no animated views tracked;
			// unlike stopDrawable, this does not restore the icons.
			for (SoftReference<ImageView> iterable_element : drawableSoftReference
					.keySet()) {
				iterable_element.clear();
			}
			drawableSoftReference = null;
		}

		releaseWakeLock(context);
		curPid = "";

		isRelease = true;
	}

	/**
	 * Drawable 变化.
	 *
	 * @param imageView
	 *            音频的View。
	 * @param direction
	 *            音频消息方向。
	 * @param isStart
	 *            是否开始播放。
	 */
	public void onDrawableChanged(ImageView imageView, int direction,
			boolean isStart) {
		if (imageView == null) {
			return;
		}
		if (isStart) {

			// Direction 1 selects the right-side animation and any other value the left; the cast
			// expects the resource to produce an AnimationDrawable.
			int imageResource = direction == 1 ? R.drawable.audio_animation_play_right
					: R.drawable.audio_animation_play_left;
			imageView.setImageResource(imageResource);
			AnimationDrawable drawable = (AnimationDrawable) imageView
					.getDrawable();
			if (drawableSoftReference == null) {
				drawableSoftReference = new HashMap<SoftReference<ImageView>, Integer>();
			}

			// SoftReference does not override equals, so each call adds a new entry even for the
			// same view; the stop branch therefore removes entries by comparing referents.
			drawableSoftReference.put(new SoftReference<ImageView>(imageView),
					direction);

			drawable.start();

		} else {// stop
			if (imageView.getDrawable() instanceof AnimationDrawable) {
				AnimationDrawable drawable = (AnimationDrawable) imageView
						.getDrawable();
				drawable.stop();
				if (drawableSoftReference != null) {
					// Removal goes through the iterator, because removing from the map while
					// iterating its key set otherwise throws ConcurrentModificationException.
					Iterator<SoftReference<ImageView>> it = drawableSoftReference.keySet().iterator();
					while (it.hasNext()) {
						if (it.next().get() == imageView) {
							it.remove();
						}
					}
				}
			}

			if (direction == 1) {
				imageView
						.setImageResource(R.drawable.im_audio_play_right_3);
			} else {
				imageView
						.setImageResource(R.drawable.im_audio_play_left_3);
			}
		}

	}

	/**
	 * 停止语音播放动画.
	 */
	private void stopDrawable() {

		if (drawableSoftReference != null && drawableSoftReference.size() > 0) {
			for (SoftReference<ImageView> iterable_element : drawableSoftReference
					.keySet()) {
				if (iterable_element != null) {
					ImageView object = iterable_element.get();
					// No entry is removed inside this loop; the whole map is discarded once the
					// loop ends.
					int direction = drawableSoftReference.get(iterable_element);
					if (object != null) {
						if (object.getDrawable() instanceof AnimationDrawable) {
							AnimationDrawable drawable = (AnimationDrawable) object
									.getDrawable();
							drawable.stop();
						}
						if (direction == 1) {
							object.setImageResource(R.drawable.im_audio_play_right_3);
						} else {
							object.setImageResource(R.drawable.im_audio_play_left_3);
						}

					}
					iterable_element.clear();
				}
			}
			drawableSoftReference = null;
		}
	}

	/**
	 * 启动语音播放动画.
	 */
	private AnimationDrawable startDrawable(ImageView imageView,
			int direction) {
		// Any failure, such as a drawable that is not an AnimationDrawable, is swallowed and
		// yields null, so playback goes on without animation.
		try {
			if (imageView == null) {
				return null;
			}
			int imageResource = direction == 1 ? R.drawable.audio_animation_play_right
					: R.drawable.audio_animation_play_left;
			imageView.setImageResource(imageResource);
			final AnimationDrawable drawable = (AnimationDrawable) imageView
					.getDrawable();

			if (drawableSoftReference == null) {
				drawableSoftReference = new HashMap<SoftReference<ImageView>, Integer>();
			}

			drawableSoftReference.put(new SoftReference<ImageView>(imageView),
					direction);

			drawable.start();
			return drawable;
		} catch (Exception e) {
			// 忽略
		}
		return null;

	}

	/**
	 * 获取当前播放语音的唯一标识。
	 * 
	 * @return 当前播放语音的唯一标识。
	 */
	public String getCurPid() {
		// Null before any play, and an empty string after stop, release or the end of a chain.
		return curPid;
	}
}
