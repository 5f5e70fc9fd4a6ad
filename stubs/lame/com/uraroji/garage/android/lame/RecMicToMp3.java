// Stand-in for uraroji lame: records the microphone on its own thread into the given file and reports to a Handler (0 started, 4 error, 24 progress, 25 paused, 1 stopped, 9 finished with the path). The native LAME MP3 encoder is not available, so the file holds 16-bit mono PCM in a WAV container.
package com.uraroji.garage.android.lame;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RecMicToMp3 {

    public static final int MSG_REC_STARTED = 0;
    public static final int MSG_REC_STOPPED = 1;
    public static final int MSG_ERROR_REC_START = 4;
    public static final int MSG_REC_FINISHED = 9;
    public static final int MSG_REC_PROGRESS = 24;
    public static final int MSG_REC_PAUSED = 25;

    private static final int WAV_HEADER_SIZE = 44;

    private final String mFilePath;
    private final int mSampleRate;
    private volatile boolean mIsRecording;
    private volatile boolean mPaused;
    private volatile int mAmplitude;
    private Handler mHandler;

    public RecMicToMp3(String filePath, int sampleRate) {
        if (sampleRate <= 0) {
            throw new IllegalArgumentException("Invalid sample rate specified.");
        }
        mFilePath = filePath;
        mSampleRate = sampleRate;
    }

    public void setHandle(Handler handler) {
        mHandler = handler;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /** The largest sample size (0..32767) of the last block read. */
    public int getAmplitude() {
        return mAmplitude;
    }

    protected void setPaused(boolean paused) {
        mPaused = paused;
    }

    public void stop() {
        mIsRecording = false;
    }

    public void start() {
        if (mIsRecording) {
            return;
        }
        mIsRecording = true;
        new Thread("RecMicToMp3") {
            @Override
            public void run() {
                record();
            }
        }.start();
    }

    private void send(int what, int arg1, int arg2, Object obj) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
        }
    }

    private void record() {
        int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize <= 0) {
            minBufferSize = mSampleRate / 5 * 2;
        }
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
        } catch (RuntimeException e) {
            fail();
            return;
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            fail();
            return;
        }
        RandomAccessFile out = null;
        long dataBytes = 0;
        try {
            File file = new File(mFilePath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            out.write(new byte[WAV_HEADER_SIZE]);
            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IOException("AudioRecord did not start");
            }
            send(MSG_REC_STARTED, 0, 0, null);
            short[] buffer = new short[mSampleRate / 10];
            byte[] bytes = new byte[buffer.length * 2];
            boolean pauseReported = false;
            long startedAt = System.currentTimeMillis();
            long lastProgressAt = 0;
            while (mIsRecording) {
                if (mPaused) {
                    if (!pauseReported) {
                        send(MSG_REC_PAUSED, (int) (dataBytes / 2 * 1000 / mSampleRate), 0, null);
                        pauseReported = true;
                    }
                    audioRecord.read(buffer, 0, buffer.length);
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        mIsRecording = false;
                    }
                    continue;
                }
                if (pauseReported) {
                    // the paused time is not recorded time
                    startedAt = System.currentTimeMillis() - dataBytes / 2 * 1000 / mSampleRate;
                    pauseReported = false;
                }
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0) {
                    throw new IOException("AudioRecord read error " + read);
                }
                int max = 0;
                for (int i = 0; i < read; i++) {
                    max = Math.max(max, Math.abs((int) buffer[i]));
                    bytes[i * 2] = (byte) (buffer[i] & 0xff);
                    bytes[i * 2 + 1] = (byte) ((buffer[i] >> 8) & 0xff);
                }
                mAmplitude = Math.min(max, 32767);
                out.write(bytes, 0, read * 2);
                dataBytes += read * 2;
                long recordedMs = dataBytes / 2 * 1000 / mSampleRate;
                long now = System.currentTimeMillis();
                if (now - lastProgressAt >= 100) {
                    lastProgressAt = now;
                    send(MSG_REC_PROGRESS, (int) recordedMs, mAmplitude * 100 / 32767, null);
                }
                // a source that answers faster than real time (no blocking read) is paced to the clock
                long ahead = recordedMs - (now - startedAt);
                if (ahead > 0) {
                    try {
                        Thread.sleep(ahead);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        mIsRecording = false;
                    }
                }
            }
            writeWavHeader(out, dataBytes);
        } catch (IOException e) {
            mIsRecording = false;
            closeQuietly(out);
            try {
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
                // never started
            }
            audioRecord.release();
            fail();
            return;
        }
        closeQuietly(out);
        audioRecord.stop();
        audioRecord.release();
        mAmplitude = 0;
        send(MSG_REC_STOPPED, 0, 0, null);
        send(MSG_REC_FINISHED, 0, 0, mFilePath);
    }

    private void fail() {
        mIsRecording = false;
        send(MSG_ERROR_REC_START, 0, 0, null);
    }

    private void writeWavHeader(RandomAccessFile out, long dataBytes) throws IOException {
        int byteRate = mSampleRate * 2;
        out.seek(0);
        out.writeBytes("RIFF");
        writeIntLE(out, (int) (36 + dataBytes));
        out.writeBytes("WAVEfmt ");
        writeIntLE(out, 16);
        writeShortLE(out, 1);
        writeShortLE(out, 1);
        writeIntLE(out, mSampleRate);
        writeIntLE(out, byteRate);
        writeShortLE(out, 2);
        writeShortLE(out, 16);
        out.writeBytes("data");
        writeIntLE(out, (int) dataBytes);
    }

    private static void writeIntLE(RandomAccessFile out, int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
        out.write((value >> 16) & 0xff);
        out.write((value >> 24) & 0xff);
    }

    private static void writeShortLE(RandomAccessFile out, int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private static void closeQuietly(RandomAccessFile out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }
}
