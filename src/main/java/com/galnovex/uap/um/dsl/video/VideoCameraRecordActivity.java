package com.galnovex.uap.um.dsl.video;

import android.content.Intent;
import android.media.MediaRecorder;
import android.view.MotionEvent;

/**
 * Records a video while the record button is held; on release the file path is handed back
 * (RESULT_MEDIA_PATH, RESULT_OK), or the activity is cancelled when nothing was recorded.
 */
public class VideoCameraRecordActivity extends VideoCameraRecorderBaseActivity {
	private boolean recording;

	@Override
	protected boolean processRecordTouch(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!recording && initRecorder()) {
				try {
					mediaRecorder.start();
					recording = true;
				} catch (RuntimeException e) {
					releaseRecorder();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (recording) {
				recording = false;
				try {
					mediaRecorder.stop();
					Intent data = new Intent();
					data.putExtra(RESULT_MEDIA_PATH, videoPath);
					setResult(RESULT_OK, data);
				} catch (RuntimeException e) {
					setResult(RESULT_CANCELED);
				}
				releaseRecorder();
				finish();
			}
			return true;
		default:
			return false;
		}
	}

	/** A recorder failure ends the recording without a result. */
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		recording = false;
		releaseRecorder();
		setResult(RESULT_CANCELED);
		finish();
	}

	/** At the maximum duration the recording ends as if the button were released. */
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && recording) {
			processRecordTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
	}
}
