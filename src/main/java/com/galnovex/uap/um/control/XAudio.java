package com.galnovex.uap.um.control;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.core.IActivityEvents;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;

import java.io.File;

/**
 * Row of play and pause buttons driving a MediaPlayer built from the src property.
 */
public class XAudio extends LinearLayout implements UMThirdControl,
		IActivityEvents {
	private static final String TAG = XAudio.class.getName();
	private static final String SRC = "src";

	private static final String AUTO_PLAY = "autoplay";
	private static final String LOOP = "loop";
	private static final String PLAY = "play";
	private static final String STOP = "stop";

	private MediaPlayer mediaPlayer = null;
	private boolean autoPlay = false;

	/**
	 * Fixed IDs let one shared listener tell the two buttons apart.
	 */
	private static final int PLAY_ID = 1;

	private static final int PAUSE_ID = 2;

	private View btnPlay = null;

	private View btnPause = null;

	/**
     * XAudio Constructor
     */
	public XAudio(Context context) {
		super(context);
		initView(context);
	}

	public XAudio(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context contet) {
		this.setOrientation(HORIZONTAL);
		btnPlay = new View(contet);
		btnPlay.setId(PLAY_ID);
		btnPlay.setBackgroundResource(android.R.drawable.ic_media_play);
		btnPlay.setOnClickListener(playControl);

		btnPause = new View(contet);
		btnPause.setId(PAUSE_ID);
		btnPause.setBackgroundResource(android.R.drawable.ic_media_pause);
		btnPause.setOnClickListener(playControl);
		int size = UMAttributeHelper.getSize("50dp");
		addView(btnPlay, size, size);
		addView(btnPause, size, size);
	}

	@Override
	public void setProperty(String name, String value) {
		if (name.equalsIgnoreCase(PLAY)) {
			play();
		} else if (name.equalsIgnoreCase(STOP)) {
			stop();
		} else if (name.equalsIgnoreCase(AUTO_PLAY)) {
			// Only the literal value "autoplay" enables it; any other value disables it.
			// getProperty reports the same words.
			setAutoPlay(AUTO_PLAY.equalsIgnoreCase(value));
		} else {
			if (name.equalsIgnoreCase(SRC)) {
				// The source is parsed as an expression by the hosting UMActivity before use.
				mSrc = ((UMActivity) getContext()).parseExpr(value);
				setSource(mSrc);
			}
			// Looping is applied only when play() builds the player, so loop must be set before
			// playback starts.
			if (name.equalsIgnoreCase(LOOP))
				setLoop(LOOP.equalsIgnoreCase(value));

			mControl.setProperty(name, value);
		}
	}

	private void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	private void setSource(String value) {
		this.mSrc = value;
		if (isAutoPlay())
			play();
	}

	private void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	/**
	 * Every call builds a new player, so pressing play after pause restarts from the beginning.
	 */
	private void play() {
		if (TextUtils.isEmpty(mSrc))
			return;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
		try {
			String str = "file:///android_asset/";
			boolean isHttp = mSrc.toLowerCase().startsWith("http");
			// The prefix is matched case-insensitively and the asset path is cut from the original
			// string. A "http" prefix also covers https.
			if (mSrc.toLowerCase().startsWith(str)) {
				String sub = mSrc.substring(str.length());
				AssetFileDescriptor afd = getContext().getAssets().openFd(sub);
				try {
					mediaPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
				} finally {
					afd.close();
				}
			} else {
				if (isHttp) {
					mediaPlayer.setDataSource(mSrc);
				} else {
					File file = ThirdControl.getFile(getContext(), mSrc);
					mediaPlayer.setDataSource(file.getAbsolutePath());
				}
			}
			mediaPlayer.setLooping(isLoop());
			if (isHttp) {
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				mediaPlayer.prepareAsync();
			} else {
				// For local sources prepare() blocks the calling thread until the source is ready.
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
		} catch (Exception e) {
			// On failure the message is logged and shown as a toast, and the new player is kept
			// without having started.
			Log.e(TAG, e.getMessage());
			Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
		}
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		mControl.setProperty(attrs);
	}

	protected ThirdControl mControl = new ThirdControl(this);
	private String mSrc = "";
	
	private boolean mLoop = false;

	@Override
	public void setEvent(String name, OnEventListener listener) {
		mControl.setEvent(name, listener);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	public String getProperty(String name) {
		if (name.equalsIgnoreCase(AUTO_PLAY))
			return isAutoPlay() ? AUTO_PLAY : "none";
		else if (name.equalsIgnoreCase(SRC))
			return getSource();
		else if (name.equalsIgnoreCase(LOOP)) {
			return isLoop() ? LOOP : "none";
		}
		return mControl.getProperty(name);
	}

	private String getSource() {
		return mSrc;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		// Only a change from off to on starts playback.
		if (!this.autoPlay && autoPlay) {
			this.autoPlay = autoPlay;
			play();
		}
		this.autoPlay = autoPlay;
	}

	private OnClickListener playControl = new OnClickListener() {

		@Override
		public void onClick(View sender) {
			if (sender.getId() == PLAY_ID) {
				play();
			}
			if (sender.getId() == PAUSE_ID) {
				pause();
			}
		}
	};

	public boolean isLoop() {
		return mLoop;
	}

	public void setLoop(boolean mLoop) {
		this.mLoop = mLoop;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {
		if (mediaPlayer != null) {
			stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}
}
