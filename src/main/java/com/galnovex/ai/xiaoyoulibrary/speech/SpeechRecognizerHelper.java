/*
 * Holds one speech SDK SpeechRecognizer, configured once for cloud dictation with JSON results in
 * Mandarin Chinese, and starts, stops or cancels it for SpeechManager. getInstance builds the
 * single instance with double-checked locking. The constructor calls configure, which creates the
 * recognizer, asking for the microphone permission first on API 23 and above, and then sets its
 * parameters. startListening passes the stored listener to the recognizer, so setListener should
 * come before startRecognition.
 */
package com.galnovex.ai.xiaoyoulibrary.speech;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

public class SpeechRecognizerHelper {
    private  SpeechRecognizer recognizer = null;
    private static SpeechRecognizerHelper instance;
    private RecognizerListener listener;

    private SpeechRecognizerHelper(Context context, String bos, String eos, String key) {
        this.configure(context, bos, eos, key);
    }

    /**
     * The arguments are used only on the call that creates the instance; later calls return it
     * unchanged.
     */
    public static SpeechRecognizerHelper getInstance(Context context, String bos, String eos, String key) {
        if(instance == null) {
            synchronized(SpeechRecognizerHelper.class) {
                if(instance == null) {
                    instance = new SpeechRecognizerHelper(context, bos, eos, key);
                }
            }
        }

        return instance;
    }

    public void setListener(RecognizerListener listener) {
        this.listener = listener;
    }

    private SpeechRecognizer createRecognizer(Context context, String key) {
        // On API 23 and above, a missing RECORD_AUDIO grant (0 is PERMISSION_GRANTED) triggers a
        // request through context cast to Activity. The request is asynchronous, so the recognizer
        // is still created right away.
        if(Build.VERSION.SDK_INT >= 23) {
            int permission = ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO");
            if(permission != 0) {
                ActivityCompat.requestPermissions((Activity)context, new String[]{"android.permission.RECORD_AUDIO"}, 0);
            }
        }

        // The key is extended with force_login, e.g. "appid=abc" becomes
        // "appid=abc,force_login=true".
        SpeechUtility.createUtility(context.getApplicationContext(), key + ",force_login=true");
        this.recognizer = SpeechRecognizer.createRecognizer(context, new InitListener() {
            public void onInit(int i) {
            }
        });
        return this.recognizer;
    }

    public void configure(Context context, String bos, String eos, String key) {
        // configure is public and reuses an existing recognizer, so calling it again only sets the
        // parameters anew.
        if(this.recognizer == null) {
            this.recognizer = this.createRecognizer(context, key);
        }

        this.recognizer.setParameter("params", null);
        this.recognizer.setParameter("engine_type", "cloud");
        this.recognizer.setParameter("result_type", "json");
        byte model = 0;
        String languageTag;
        // model is fixed at 0, so the language used is zh_cn with the mandarin accent.
        if(model == 0) {
            languageTag = "zh_cn";
        } else {
            languageTag = "en_us";
        }

        if(languageTag.equals("en_us")) {
            this.recognizer.setParameter("language", "en_us");
        } else {
            this.recognizer.setParameter("language", "zh_cn");
            this.recognizer.setParameter("accent", "mandarin");
        }

        // vad_bos and vad_eos come straight from the caller's bos and eos strings.
        this.recognizer.setParameter("vad_bos", bos);
        this.recognizer.setParameter("vad_eos", eos);
        this.recognizer.setParameter("asr_ptt", "0");
        this.recognizer.setParameter("audio_format", "wav");
        // Recorded audio is saved as a WAV file at msc/iat.wav under external storage.
        this.recognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    public void startListening() {
        // Starts dictation with the listener last given to setListener.
        int ret = this.recognizer.startListening(this.listener);
        if(ret != 0) {
            Log.v("startSpeechRecorder", "success");
        }

    }

    public void startRecognition() {
        this.startListening();
    }

    public void cancel() {
        if(this.recognizer != null) {
            this.recognizer.cancel();
        }

    }

    /**
     * SpeechManager.release calls this before cancel.
     */
    public void stopRecognition() {
        if(this.recognizer != null) {
            this.recognizer.stopListening();
        }

    }
}
