// Stand-in for iFlytek speech SDK: synthesis handed on to the machine's TextToSpeech engine.
package com.iflytek.cloud;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private final Map<String, String> params = new HashMap<String, String>();
    private final TextToSpeech tts;
    private int utteranceCount;

    private SpeechSynthesizer(Context context, final InitListener listener) {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (listener != null) listener.onInit(status == TextToSpeech.SUCCESS ? 0 : SpeechError.ERROR_NO_SERVICE);
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    private float percent(String key) {
        try {
            return Integer.parseInt(params.get(key)) / 50f;
        } catch (Exception e) {
            return 1f;
        }
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        tts.setSpeechRate(percent("speed"));
        tts.setPitch(percent("pitch"));
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                if (listener != null) listener.onSpeakBegin();
            }

            @Override
            public void onDone(String utteranceId) {
                if (listener != null) listener.onCompleted(null);
            }

            @Override
            public void onError(String utteranceId) {
                if (listener != null) listener.onCompleted(new SpeechError(SpeechError.ERROR_SYNTHESIS, "speech synthesis failed"));
            }
        });
        int result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "utterance-" + (++utteranceCount));
        if (result != TextToSpeech.SUCCESS) {
            if (listener != null) listener.onCompleted(new SpeechError(SpeechError.ERROR_NO_SERVICE, "no speech synthesis engine"));
            return SpeechError.ERROR_NO_SERVICE;
        }
        return 0;
    }

    public boolean isSpeaking() {
        return tts.isSpeaking();
    }

    public void stopSpeaking() {
        tts.stop();
    }
}
