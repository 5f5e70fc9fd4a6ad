/*
 * Records microphone audio in one of two ways. The first uses MediaRecorder to write AMR-NB to a
 * file through start(fileName), pause, start() and stop. The second uses AudioRecord to capture
 * 16-bit stereo PCM at 22050 Hz into memory. For the second, startRecord builds the AudioRecord
 * and runs AudioRecordThread, which reads until stopRecord clears isRecord, then stores the bytes
 * in rawData. The thread reports the result to the Handler as message 7, 8, 9 or 10. getAmplitude
 * reads the MediaRecorder peak, while getAmplitudeEMA returns a level that the PCM read loop
 * computes.
 */
package com.almetix.iapppdf.company.annotations;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 录音
 */
public class RecordSound {
	/**
	 * Static and public, so a change here applies to the next creatAudioRecord call on every
	 * instance.
	 */
	public static int sampleRateInHz = 22050;
	public static int channels = 2;
	public static int bitSample = 16;
	private static String audioName = "";
	private static String newAudioName = "";
	private final String TAG = RecordSound.class.getSimpleName();
	private MediaRecorder mRecorder = null;
	private static final double EMA_FILTER = 0.6;
	/**
	 * Level value that start(fileName) and startRecord reset to zero and the PCM read loop
	 * overwrites on each pass; getAmplitudeEMA returns it.
	 */
	private double mEMA = 0.0;
	private Handler handler;
	private int audioSource = MediaRecorder.AudioSource.MIC;
	private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private int bufferSizeInBytes = 0;
	private AudioRecord audioRecord;
	/**
	 * Loop flag for writeDateTOFile: set true before the capture thread starts and cleared by
	 * stopRecord to end the read loop.
	 */
	private boolean isRecord = false;
	/**
	 * Set to null when a read loop begins and filled only after the loop ends, so getRawData
	 * returns null during capture or after an IOException.
	 */
	private byte[] rawData = null;
	public RecordSound(Handler handler) {
		this.handler = handler;
	}

	/**
	 * MediaRecorder must be given its source, output format, encoder and output file before
	 * prepare. If prepare or start throws, the recorder is released and nulled, so stop, pause,
	 * start() and getAmplitude do nothing until the next successful start(fileName).
	 */
	public void start(String fileName) {
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
		}
		//录音
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		//录音文件保存的格式
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		//使用什么压缩方式来编码
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		//设置录音保存的文件
		mRecorder.setOutputFile(fileName);
			
		try {
			//配置mediarecorder相应参数
			mRecorder.prepare();
			//开始录音
			mRecorder.start();
			Log.d("bb", "startstart");
			mEMA = 0.0;
		} catch (IllegalStateException e) {
			System.out.print(e.getMessage());
			mRecorder.release();
			mRecorder = null;

		} catch (IOException e) {
			System.out.print(e.getMessage());
			mRecorder.release();
			mRecorder = null;
		}

	}

	/**
	 * Acts only after a successful start(fileName); nulling the field lets the next
	 * start(fileName) build a fresh MediaRecorder.
	 */
	public void stop() {
		//mRecorder不为空代表正常录音，才去停止并释放
		if (mRecorder != null) {
			Log.d("bb", "start stop");
			//停止
			mRecorder.stop();
			//释放
			mRecorder.release();
			mRecorder = null;

		}
	}

	/**
	 * Unlike stop(), this keeps mRecorder non-null, so the recorder is not released. MediaRecorder
	 * pauses and resumes only from API 24; below it the recording goes on.
	 */
	public void pause() {
		if (mRecorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			mRecorder.pause();

		}
	}

	/**
	 * Resumes a recording paused by pause(). It takes no file and never creates a recorder.
	 */
	public void start() {
		if (mRecorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			mRecorder.resume();
		}
	}

	/**
	 * Divides the peak since the previous call by 2700, so a peak of 27000 gives 10.0; with no
	 * active recorder it returns 0.
	 */
	public double getAmplitude() {
		//getMaxAmplitude - 在上次调用此方法后，返回前面的时间间隔内所记录的最大振幅。
		if (mRecorder != null)
			return (mRecorder.getMaxAmplitude() / 2700.00);
		else
			return 0;

	}

	public double getAmplitudeEMA() {
		return mEMA;
	}

	/**
	 * The thread starts only if an AudioRecord object was built; whether it initialised is checked
	 * inside AudioRecordThread and reported through the handler.
	 */
	public void startRecord(String fileName) {
		mEMA = 0.0;
		audioName = fileName;
		creatAudioRecord();
		if (audioRecord != null) {
			isRecord = true;
			new Thread(new AudioRecordThread()).start();
		}
	}

	/**
	 * Synchronized on this instance, the same lock the capture thread holds while it releases and
	 * nulls audioRecord, so the local copy is read under that lock.
	 */
	public synchronized void stopRecord() {
		AudioRecord record = audioRecord;
		if (record != null) {
			isRecord = false;
			record.stop();
		}
	}
	public byte[] getRawData(){
		return rawData;
	}

	/**
	 * Uses the smallest buffer the platform accepts for these settings; writeDateTOFile reads
	 * chunks of the same size.
	 */
	private void creatAudioRecord() {
		bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
				channelConfig, audioFormat);
		audioRecord = new AudioRecord(audioSource, sampleRateInHz,
				channelConfig, audioFormat, bufferSizeInBytes);
	}

	/**
	 * Runs one capture on its own thread. In finally it releases and nulls audioRecord under the
	 * instance lock whatever the outcome, so the next startRecord must build a new recorder.
	 */
	class AudioRecordThread implements Runnable {

		@Override
		public void run() {
			try {
				if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
					audioRecord.startRecording();
				}
			// Recording state still STOPPED right after startRecording means capture did not
			// begin; message 7 carries a text naming missing permission or a busy device as likely
			// causes.
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED
					&& audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
				Message msg = new Message();
				msg.obj = "录音停止，可能未开启录音权限或设备被占用";
													msg.what = 7;
													handler.sendMessage(msg);
			} else if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
				Message msg = new Message();
				msg.what = 10;
				msg.obj = "初始化失败";
				handler.sendMessage(msg);
			} else {
				writeDateTOFile();
				Message msg = new Message();
				msg.what = 8;
				handler.sendMessage(msg);
			}
			} catch (Exception e) {
				// 录音启动失败
				Message msg = new Message();
				// Message 9 carries the exception text, for example when startRecording throws.
				msg.what = 9;
				msg.obj = e.toString();
				handler.sendMessage(msg);
			} finally {
				synchronized (RecordSound.this) {
					audioRecord.release();
					audioRecord = null;
				}
			}
		}
	}

	/**
	 * Each pass reads up to one buffer of PCM, updates mEMA and appends the bytes read. Only a
	 * positive readSize is appended, because read returns 0 or a negative error code otherwise.
	 */
	private void writeDateTOFile() {
		byte[] audiodata = new byte[bufferSizeInBytes];
		rawData = null;
		int readSize = 0;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);
			while (isRecord) {
				readSize = audioRecord.read(audiodata, 0, bufferSizeInBytes);
				int sumOfSquares = 0;
				for (int li = 0; li < audiodata.length; li++) {
					sumOfSquares += audiodata[li] * audiodata[li];
				}
				// Squared signed bytes are summed, then divided by readSize and by 344, then
				// halved by the shift. For example, a sum of 1,376,000 over 2000 bytes gives 688,
				// then 688/344 = 2, then 2 >> 1 = 1.
				mEMA = Math.abs((int) ((float) sumOfSquares / readSize / 344));
				mEMA = (int) mEMA >> 1;
				if (readSize > 0) {
					bos.write(audiodata, 0, readSize);
				}
			}
			bos.close();
			// rawData becomes non-null only here, after the loop has ended.
			rawData = bos.toByteArray();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}

	}

}
