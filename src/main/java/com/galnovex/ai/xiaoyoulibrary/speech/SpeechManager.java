/*
 * Single shared entry point for speech features built on the speech SDK. It covers recognition
 * through SpeechRecognizerHelper, text-to-speech through a lazily created SpeechSynthesizer, and
 * wake-word listening through VoiceWakeuper. Each start method needs an app key in appKey; if
 * setConfig has not supplied one, it is read from the manifest meta-data entry
 * "speech_key_android". SpeechUtility.createUtility is called with that key before SDK objects are
 * created, and the wake-word asset path is derived from the same key.
 */
package com.galnovex.ai.xiaoyoulibrary.speech;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.VoiceWakeuper;
import com.iflytek.cloud.WakeuperListener;
import com.iflytek.cloud.util.ResourceUtil;
import com.iflytek.cloud.util.ResourceUtil.RESOURCE_TYPE;
import com.galnovex.ai.xiaoyoulibrary.speech.callback.SpeechEventListener;

public class SpeechManager {
    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static SpeechManager instance = null;
    private SpeechSynthesizer synthesizer = null;
    private SpeechRecognizerHelper recognizerHelper;
    private SpeechEventListener callback;
    /**
     * Holds either "appid=" plus the key from setConfig, or the raw manifest value when setConfig
     * was never called; resolveIvwResourcePath accepts both forms.
     */
    private String appKey;
    /**
     * Kept so that startWakeupListening can hand it to the wakeuper.
     */
    private WakeuperListener wakeupListener;

    private SpeechManager() {
    }

    public static SpeechManager getInstance() {
        if(instance == null) {
            instance = new SpeechManager();
        }

        return instance;
    }

    public void setConfig(String key, SpeechEventListener callback) {
        this.appKey = "appid=" + key;
        this.callback = callback;
    }

    /**
     * The callback is stored for other classes to read; nothing in this class invokes it.
     */
    public SpeechEventListener getCallback() {
        return this.callback;
    }

    public void startRecognition(Context context, String bos, String eos, RecognizerListener listener) {
        if(TextUtils.isEmpty(this.appKey)) {
            this.appKey = this.readManifestMetaData(context, "speech_key_android");
        }

        // getInstance configures the helper only when it is first created, so bos, eos and the key
        // from later calls are ignored; only the listener is replaced each time.
        this.recognizerHelper = SpeechRecognizerHelper.getInstance(context, bos, eos, this.appKey);
        this.recognizerHelper.setListener(listener);
        this.recognizerHelper.startRecognition();
    }

    public void stopListening2() {
        if(this.recognizerHelper != null) {
            this.recognizerHelper.stopRecognition();
        }

    }

    /**
     * Clears only this reference. SpeechRecognizerHelper keeps its own singleton, so the next
     * startRecognition gets the same helper and recognizer back.
     */
    public void release() {
        if(this.recognizerHelper != null) {
            this.recognizerHelper.stopRecognition();
            this.recognizerHelper.cancel();
            this.recognizerHelper = null;
        }

    }

    public void startSpeaking(Context context, String text) {
        if(TextUtils.isEmpty(this.appKey)) {
            this.appKey = this.readManifestMetaData(context, "speech_key_android");
        }

        // createUtility runs on every call before speaking.
        SpeechUtility.createUtility(context, this.appKey);
        this.speak(context, text);
    }

    public void stopSpeaking() {
        // Does nothing when no synthesizer exists yet or playback has already ended.
        if(this.synthesizer != null && this.synthesizer.isSpeaking()) {
            this.synthesizer.stopSpeaking();
        }

    }

    public void startWakeup(Context context, WakeuperListener listener) {
        Log.d("wake", "key == " + this.appKey);
        if(TextUtils.isEmpty(this.appKey)) {
            this.appKey = this.readManifestMetaData(context, "speech_key_android");
        }

        this.wakeupListener = listener;
        SpeechUtility.createUtility(context, this.appKey);
        // A null InitListener means initialisation results are not observed.
        VoiceWakeuper mIvw = VoiceWakeuper.createWakeuper(context, (InitListener)null);
        this.startWakeupListening(context, mIvw, this.appKey);
    }

    public void stopWakeup(Context context) {
        if(TextUtils.isEmpty(this.appKey)) {
            this.appKey = this.readManifestMetaData(context, "speech_key_android");
        }

        SpeechUtility.createUtility(context, this.appKey);
        // Stops whichever wakeuper createWakeuper returns, since no reference from startWakeup is
        // kept.
        VoiceWakeuper.createWakeuper(context, (InitListener)null).stopListening();
    }

    private void speak(Context context, String text) {
        // The synthesizer is created once and reused. Its voice, speed, volume and pitch are set
        // again before each utterance. The empty SynthesizerListener means progress and completion
        // are not reported anywhere.
        if(this.synthesizer == null) {
            this.synthesizer = SpeechSynthesizer.createSynthesizer(context, (InitListener)null);
        }

        if(this.synthesizer != null) {
            this.synthesizer.setParameter("voice_name", "xiaoyan");
            this.synthesizer.setParameter("speed", "50");
            this.synthesizer.setParameter("volume", "50");
            this.synthesizer.setParameter("pitch", "50");
            this.synthesizer.startSpeaking(text, new SynthesizerListener() {
                public void onSpeakBegin() {
                }

                public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {
                }

                public void onCompleted(SpeechError arg0) {
                }

                public void onSpeakPaused() {
                }

                public void onSpeakProgress(int arg0, int arg1, int arg2) {
                }

                public void onSpeakResumed() {
                }

                public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
                }
            });
        }

    }

    private void startWakeupListening(Context context, VoiceWakeuper mIvw, String appId) {
        // An empty key means no listening starts, and wakeupListener is never called.
        if(!TextUtils.isEmpty(appId)) {
            mIvw.setParameter("engine_type", "cloud");
            mIvw.setParameter("ivw_threshold", "0:30");
            mIvw.setParameter("sst", "wakeup");
            mIvw.setParameter("keep_alive", "1");
            mIvw.setParameter("ivw_net_mode", "0");
            // The wake-word resource is an asset file named after the app id.
            mIvw.setParameter("ivw_res_path", this.resolveIvwResourcePath(context, appId));
            mIvw.startListening(this.wakeupListener);
        }

    }

    private String resolveIvwResourcePath(Context context, String appId) {
        if(TextUtils.isEmpty(appId)) {
            return "";
        } else {
            StringBuffer param = new StringBuffer();
            String tempAppId = appId;
            // Strips the "appid=" prefix, e.g. "appid=abc" gives tempAppId "abc" and the asset
            // path "ivw/abc.jet".
            if(appId.contains("appid=")) {
                String[] appNames = appId.split("=");
                tempAppId = appNames[1];
            }

            String path = "ivw/" + tempAppId + ".jet";
            param.append("ivw_res_path=" + ResourceUtil.generateResourcePath(context, RESOURCE_TYPE.assets, path));
            param.append(",engine_start=ivw");
            return ResourceUtil.generateResourcePath(context, RESOURCE_TYPE.assets, path);
        }
    }

    private String readManifestMetaData(Context context, String dataName) {
        PackageManager packageManager = context.getPackageManager();

        Object results = null;
        try {
            // 128 is PackageManager.GET_META_DATA, which is needed for metaData to be filled in.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 128);
            if(applicationInfo != null && applicationInfo.metaData != null) {
                results = applicationInfo.metaData.get(dataName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SummerActivity", "Could not read the name in the manifest file.");
        }

        // A missing package or a missing key both return "". That leaves appKey empty, so the
        // lookup repeats on the next start call.
        if(results == null) {
            Log.d("SummerActivity", "The name \'" + dataName + "\' is not defined in the manifest file\'s meta data.");
            return "";
        } else {
            return results.toString();
        }
    }
}
