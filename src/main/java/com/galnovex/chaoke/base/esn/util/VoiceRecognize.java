package com.galnovex.chaoke.base.esn.util;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dictation through the iFlytek recognizer: startRecognize listens, and the listener gets the
 * recognized text once the speaker stops.
 */
public class VoiceRecognize {

    private static final String TAG = "VoiceRecognize";

    /**
     * Gets the text of one dictation.
     */
    public interface VoiceRecognizeListener {
        void onRecognize(String result);
    }

    private final SpeechRecognizer mRecognizer;
    private VoiceRecognizeListener mListener;
    private final StringBuilder mText = new StringBuilder();

    private final RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onBeginOfSpeech() {
            mText.setLength(0);
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            mText.append(parseResult(result.getResultString()));
            if (isLast && mListener != null) {
                mListener.onRecognize(mText.toString());
            }
        }

        @Override
        public void onError(SpeechError error) {
            MLog.e(TAG, "recognize: " + error.getErrorDescription());
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    public VoiceRecognize(Context context) {
        mRecognizer = SpeechRecognizer.createRecognizer(context, null);
    }

    public void setOnRecognizeListener(VoiceRecognizeListener listener) {
        mListener = listener;
    }

    public void startRecognize() {
        mRecognizer.startListening(mRecognizerListener);
    }

    public void stopRecognize() {
        mRecognizer.stopListening();
    }

    /**
     * The words of a result {"ws":[{"cw":[{"w":"..."}]}]}, first candidate of each.
     */
    static String parseResult(String json) {
        StringBuilder sb = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                if (candidates.length() > 0) {
                    sb.append(candidates.getJSONObject(0).getString("w"));
                }
            }
        } catch (JSONException e) {
            MLog.e(TAG, "parse: " + e);
        }
        return sb.toString();
    }
}
