/*
 * A single-button audio recorder control. Tapping the button, or setting "start" or "stop",
 * toggles mStatus between WAITTING and RECORDING. start builds a MediaRecorder that writes
 * microphone audio as AMR-NB in a 3GP container to the file named by mSrc, choosing a random 3gp
 * file when mSrc is empty. stop finalizes and releases it. getProperty exposes the output path and
 * status, and all other configuration goes to the shared ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.runtime.UMFile;
import com.galnovex.uap.um.third.ThirdControl;

import java.io.File;

public class XRecorder extends LinearLayout implements UMThirdControl {

	private static final String TAG = XRecorder.class.getName();
	private static final String THREE_GPP = "3gp";
	private static final String STOP = "stop";
	private static final String START = "start";
	private static final String OUT = "out";
	private static final String STATUS = "status";
	/**
	 * Holds WAITTING or RECORDING; start and stop both check it, so repeated calls cannot open a
	 * second recorder or stop twice.
	 */
	private int mStatus = WAITTING;
	private static final int WAITTING = -1;
	private static final int RECORDING = 1;
	private MediaRecorder mRecorder = null;
	private static final int PLAY_ID = 1;
	private static final int STOP_ID = 2;

	private View btnPlay = null;

	/**
	 * The button toggles between start and stop according to the current status.
	 */
	private OnClickListener playControl = new OnClickListener() {
		public void onClick(View v) {
			if (getStatus() == WAITTING) {
				start();
			} else {
				stop();
			}
		}
	};

	public XRecorder(Context context) {
		super(context);
		initView(context);
	}

	public XRecorder(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void start() {
		if (getStatus() != RECORDING) {
			String src = getSource();
			// With no output set, a random 3gp path is generated and stored, so "out" reports it
			// afterwards.
			if (TextUtils.isEmpty(src)) {
				src = UMFile.getRandomFileName(THREE_GPP).getAbsolutePath();
				setSource(src);
			}

			File file = ThirdControl.getFile(getContext(), src);
			try {
				// MediaRecorder requires this order: source, format, encoder, output file,
				// prepare, start. Calling these out of order throws IllegalStateException.
				mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.setOutputFile(file.getAbsolutePath());
				mRecorder.prepare();
				mRecorder.start();
				// Status changes only after start succeeds, so a failure leaves WAITTING and the
				// button can retry.
				setStatus(RECORDING);
				// 录音中按钮显示为停止录音的标记
				btnPlay.setBackgroundResource(android.R.drawable.ic_delete);
				Toast.makeText(getContext(), "开始录音", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the half-built recorder is released and dropped, and a toast shows
				// the exception message.
				if (mRecorder != null) {
					mRecorder.release();
					mRecorder = null;
				}
				Toast.makeText(getContext(), "录音失败 - " + e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private int getStatus() {
		return mStatus;
	}

	private void initView(Context context) {
		setOrientation(HORIZONTAL);
		btnPlay = new View(context);
		btnPlay.setId(PLAY_ID);
		btnPlay.setBackgroundResource(android.R.drawable.ic_media_play);
		btnPlay.setOnClickListener(playControl);
		// The button is a 50dp square.
		int width = UMAttributeHelper.getSize("50dp");
		addView(btnPlay, width, width);
	}

	@Override
	public void setProperty(String name, String value) {

		// For "start" and "stop" the value is ignored.
		if (name.equalsIgnoreCase(START)) {
			start();
		} else if (name.equalsIgnoreCase(STOP)) {
			stop();
		} else {
			if (name.equalsIgnoreCase(OUT)) {
				// Keeps only the last path segment and appends ".3gp": "a/b/voice" becomes
				// "voice.3gp" and "voice" becomes "voice.3gp". Because "out" is not "disabled", it
				// also falls through to mControl below.
				String src = value;
				if (value.contains("/")) {
					String[] ss = value.split("/");
					src = ss[ss.length - 1] + "." + THREE_GPP;
				} else {
					src = value + "." + THREE_GPP;
				}
				setSource(src);
			}
			if (name.equalsIgnoreCase("disabled")) {
				// Only the exact string "false" enables the control; any other value, including
				// "true", disables it.
				if (value.equals("false")) {
					this.setEnabled(true);
					btnPlay.setEnabled(true);
				} else {
					this.setEnabled(false);
					btnPlay.setEnabled(false);
				}
			} else {
				mControl.setProperty(name, value);
			}
		}
	}

	private void stop() {
		if (getStatus() != WAITTING) {
			// Status and icon are reset first. An exception from stop, which MediaRecorder throws
			// when no valid data was recorded, is swallowed, and reset and release still run.
			setStatus(WAITTING);
			btnPlay.setBackgroundResource(android.R.drawable.ic_media_play);
			if (mRecorder != null) {
				try {
					mRecorder.stop();
				} catch (Exception e) {

				} finally {
					mRecorder.reset();
					mRecorder.release();
				}
			}
		}
	}

	private void setStatus(int status) {
		mStatus = status;
	}

	/**
	 * Output path for the next recording; empty means start picks a random file.
	 */
	private String mSrc = "";

	public void setSource(String src) {
		mSrc = src;
	}

	@Override
	public void setProperty(UMAttributeSet attributes) {
		// "disabled" is applied locally and also stays in the set passed to mControl.
		if (attributes.containsKey("disabled")) {
			setProperty("disabled", attributes.get("disabled"));
		}
		mControl.setProperty(attributes);
	}

	protected ThirdControl mControl = new ThirdControl(this);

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
		if (name.equalsIgnoreCase(OUT)) {
			return getSource();
		} else if (name.equalsIgnoreCase(STATUS)) {
			int status = getStatus();
			if (status == RECORDING) {
				return "recording";
			} else {
				// Any status other than RECORDING reports "waitting".
				return "waitting";
			}
		} else {
			return mControl.getProperty(name);
		}
	}

	private String getSource() {
		return mSrc;
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

}
