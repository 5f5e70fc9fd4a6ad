// Stand-in for iFlytek speech SDK: recognition handed on to the machine's android.speech recognizer; without one, the listener gets an error.
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private final Context context;
    private final Map<String, String> params = new HashMap<String, String>();
    private android.speech.SpeechRecognizer recognizer;

    private SpeechRecognizer(Context context) {
        this.context = context;
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer r = new SpeechRecognizer(context);
        if (listener != null) listener.onInit(0);
        return r;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        if (!android.speech.SpeechRecognizer.isRecognitionAvailable(context)) {
            if (listener != null) {
                listener.onError(new SpeechError(SpeechError.ERROR_NO_SERVICE, "no speech recognition service on this device"));
            }
            return SpeechError.ERROR_NO_SERVICE;
        }
        if (recognizer == null) recognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(new RecognitionListener() {
            public void onReadyForSpeech(Bundle bundle) { }
            public void onBeginningOfSpeech() { if (listener != null) listener.onBeginOfSpeech(); }
            public void onRmsChanged(float rmsdB) {
                if (listener != null) listener.onVolumeChanged(Math.max(0, Math.min(30, (int) rmsdB)), new byte[0]);
            }
            public void onBufferReceived(byte[] buffer) { }
            public void onEndOfSpeech() { if (listener != null) listener.onEndOfSpeech(); }
            public void onError(int error) {
                if (listener == null) return;
                boolean noMatch = error == android.speech.SpeechRecognizer.ERROR_NO_MATCH
                        || error == android.speech.SpeechRecognizer.ERROR_SPEECH_TIMEOUT;
                listener.onError(new SpeechError(noMatch ? SpeechError.ERROR_NO_MATCH : SpeechError.ERROR_RECOGNIZER,
                        "speech recognition error " + error));
            }
            public void onResults(Bundle results) {
                if (listener == null) return;
                ArrayList<String> texts = results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
                String text = texts == null || texts.isEmpty() ? "" : texts.get(0);
                listener.onResult(new RecognizerResult(toJson(text)), true);
            }
            public void onPartialResults(Bundle partialResults) { }
            public void onEvent(int eventType, Bundle params) {
                if (listener != null) listener.onEvent(eventType, 0, 0, params);
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        String language = params.get("language");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en_us".equals(language) ? "en-US" : "zh-CN");
        recognizer.startListening(intent);
        return 0;
    }

    private static String toJson(String text) {
        try {
            JSONObject word = new JSONObject().put("w", text);
            JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
            return new JSONObject().put("ws", new JSONArray().put(ws)).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public void stopListening() {
        if (recognizer != null) recognizer.stopListening();
    }

    public void cancel() {
        if (recognizer != null) recognizer.cancel();
    }
}
