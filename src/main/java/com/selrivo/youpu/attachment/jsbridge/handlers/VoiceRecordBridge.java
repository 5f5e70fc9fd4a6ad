/*
 * Records a voice clip for a page and returns it as Base64. handle shows the fragment's
 * voice_panel view and wires it to a VoicePanelListener that posts numbered messages to a
 * VoiceRecordHandler. The handler drives the a_2 recorder, the panel state, and the IS_PAUSE and
 * IS_CANCLE flags, which it shares with the outer class. When a finished file is long enough,
 * sendVoiceFile hides the panel and sends its bytes through the callback as a Jmodel.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.uraroji.garage.android.lame.a_2;
import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.VoicePanelListener;
import com.galnovex.chaoke.base.esn.task.SendMsgThread;
import com.galnovex.chaoke.base.esn.util.Base64Utils;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.VoicePanelView;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VoiceRecordBridge extends JsBridgeHandler {
    /**
     * Found in handle; both the handler and sendVoiceFile use it, so handle must run before any
     * message arrives.
     */
    private VoicePanelView voicePanel;

    private VoicePanelListener voicePanelListener;

    private Handler messageHandler;

    /**
     * True while a recording is held in the pause state. In case 9 it decides whether the file is
     * tagged on the buttons for play and send or judged at once, and while it is set, resetState
     * leaves the panel state alone.
     */
    private boolean IS_PAUSE = false;

    /**
     * Set by case 23 so that the file case 9 next receives is deleted instead of sent; cases 17,
     * 32 and 33 clear it.
     */
    private boolean IS_CANCLE = false;

    /**
     * Maps a file's name, not its full path, to the listener's time count when case 9 saw it; case
     * 32 reads this back to judge length.
     */
    private HashMap<String, Integer> fileDurations = new HashMap<String, Integer>();

    public VoiceRecordBridge(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment helper, JSONObject parameters) {
        voicePanel = (VoicePanelView) helper.getView().findViewById(R.id.voice_panel);
        messageHandler = new VoiceRecordHandler(helper);
        voicePanelListener = new VoicePanelListener(voicePanel, helper.getActivity(), messageHandler);
        voicePanel.setClickListener(voicePanelListener);
        voicePanel.setVisibility(View.VISIBLE);
    }

    public class VoiceRecordHandler extends Handler {

        /**
         * Weak so that a queued message does not keep a closed fragment alive; handleMessage drops
         * messages once the fragment is gone.
         */
        WeakReference<WebBrowserFragment> hostRef;

        /**
         * Only one SendMsgThread is kept, because case 19 stops the previous one before starting a
         * new one.
         */
        SendMsgThread binder;

        /**
         * Time in milliseconds of the previous case 16 message. It starts at 0, so the first
         * request always passes the gap check.
         */
        long start;

        a_2 recorder;

        /**
         * Path of the current .mp3 file, created in case 16 and given to the listener's timer in
         * case 0.
         */
        private String recordPath = null;

        public VoiceRecordHandler(WebBrowserFragment helper) {
            this.hostRef = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            WebBrowserFragment host = hostRef.get();
            WebBrowserActivity activity = host == null ? null : (WebBrowserActivity) host.getActivity();
            // Messages that arrive after the fragment or its activity is gone are dropped before
            // any state changes.
            if (activity == null) {
                return;
            }
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 0:
                    voicePanelListener.startTimer(activity,recordPath);
                    break;
                case 1:
                    this.removeMessages(18);
                    break;
                case 4:
                    resetState();
                    ToastUtil.showToast(activity, R.string.record_no_permission);
                    voicePanel.setState(VoicePanelView.STATE.IDLE);
                    break;
                case 9:
                    activity.dismissProgressDialog();
                    resetState();
                    String path = (String) msg.obj;
                    File file1 = new File(path);
                    fileDurations.put(file1.getName(), voicePanelListener.getTime());
                    // In pause mode, the path and time are tagged on the play and send buttons for
                    // later use. Otherwise the file is deleted after a cancel, or checked for
                    // length and sent.
                    if (IS_PAUSE) {
                        View playBtn = voicePanel.getPlayBtn();
                        View sendBtn = voicePanel.getSendBtn();
                        if (playBtn != null) {
                            playBtn.setTag(R.id.voice_path, path);
                            playBtn.setTag(R.id.voice_time, voicePanelListener.getTime());
                        }
                        if (sendBtn != null) {
                            sendBtn.setTag(R.id.voice_path, path);
                            sendBtn.setTag(R.id.voice_time, voicePanelListener.getTime());
                        }
                    } else {
                        if (IS_CANCLE) {
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                        } else {
                            int len = Util.getMusicLength(activity, path);
                            // Both the listener's count and the measured file length must pass.
                            // For example, a count of 2 with a file of 900 ms is still rejected as
                            // too short.
                            if (voicePanelListener.getTime() < 1 || len <= 1000) {
                                ToastUtil.showToast(activity, R.string.record_short_tip);
                                voicePanel.setState(VoicePanelView.STATE.IDLE);
                            } else {
                                sendVoiceFile(path);
                            }
                        }
                    }
                    break;
                case 16:
                    removeMessages(16);
                    // Integer division means the gap must reach 2000 ms: 1999 ms gives 1, which is
                    // not above 1, so the request is refused with a toast.
                    if ((System.currentTimeMillis() - start) / 1000 > 1) {
                        if (recorder != null) {
                            recorder.stop();
                            recorder = null;
                        }
                        // Each recording gets a new file named by Util.createFileName under the
                        // reserved DIRECTORY_ALARMS storage path.
                        recordPath = StorageUtil.getReservedStoragePath(Environment.DIRECTORY_ALARMS) + File.separator + Util.createFileName(16) + ".mp3";
                        recorder = new a_2(recordPath, 8000);
                        recorder.setHandle(this);
                        recorder.start();
                    } else {
                        ToastUtil.showToast(activity, R.string.record_later);
                        resetState();
                    }
                    // start is updated even when the request is refused, so repeated quick taps
                    // keep pushing the allowed time back.
                    start = System.currentTimeMillis();
                    break;
                case 17:
                    IS_PAUSE = false;
                    IS_CANCLE = false;
                    // Stopping also clears the listener's runnable and any queued 16, so a delayed
                    // start cannot begin after this.
                    this.removeCallbacks(voicePanelListener.runnable);
                    voicePanelListener.runnable = null;
                    this.removeMessages(16);
                    if (recorder != null) {
                        recorder.stop();
                    }
                    break;
                case 18:
                    // Case 18 reposts itself every 300 ms until case 1 removes it.
                    this.sendEmptyMessageDelayed(18,300);
                    break;
                case 19:
                    if (binder != null) {
                        binder.stopThread();
                        binder = null;
                    }
                    // An arg2 of 0 selects ACTION_SEND_MSG with false, and any other value selects
                    // ACTION_SEND_FILE_MSG with true; arg1 and the List in obj pass through
                    // unchanged.
                    binder = new SendMsgThread(msg.arg1, msg.arg2 == 0 ? ESNConstants.RequestInterface.ACTION_SEND_MSG
                            : ESNConstants.RequestInterface.ACTION_SEND_FILE_MSG, msg.arg2 == 0 ? false : true,
                            (List) msg.obj, this);
                    binder.start();
                    break;
                case 20:
                    recorder.a(true);
                    break;
                case 21:
                    recorder.a(false);
                    break;
                case 23:
                    this.removeCallbacks(voicePanelListener.runnable);
                    this.removeMessages(16);
                    // The flag makes case 9 delete whatever file it next receives instead of
                    // sending it.
                    IS_CANCLE = true;
                    if (recorder != null) {
                        recorder.stop();
                    }
                    resetState();
                    break;
                case 24:
                    // 在录制界面显示录制时长
                    int time = msg.arg1;
                    int volume = msg.arg2;
                    // arg1 is formatted by the millisecond converter for the time label, and arg2
                    // feeds the panel's progress update.
                    String formatTime = Util.convertMilliSecondToMinute2(time);
                    voicePanel.setTime(formatTime);
                    voicePanel.updateProgress(volume);
                    break;
                case 25:
                    // 录音暂停时更改时长
                    int times = msg.arg1;
                    voicePanel.setTime(Util.convertMilliSecondToMinute2(times));
                    voicePanel.setState(VoicePanelView.STATE.PAUSE);
                    break;
                case 32:
                    IS_PAUSE = false;
                    IS_CANCLE = false;
                    String pa = (String) msg.obj;
                    // An empty path in obj shows the try-later toast. Otherwise the stored
                    // duration and the measured length must both pass the same limits as case 9.
                    if (TextUtils.isEmpty(pa)) {
                        ToastUtil.showToast(activity, R.string.record_later);
                        voicePanel.setState(VoicePanelView.STATE.IDLE);
                    } else {
                        int length = fileDurations.get(new File(pa).getName());
                        int len = Util.getMusicLength(activity, pa);
                        if (length < 1 || len <= 1000) {
                            ToastUtil.showToast(activity, R.string.record_short_tip);
                        } else {
                            sendVoiceFile(pa);
                        }
                    }
                    break;
                case 33:
                    // The listener's time is multiplied by 1000 before the millisecond formatter,
                    // so a count of 5 is shown as 5000 ms. Below 1, the recording is cancelled as
                    // too short.
                    if (voicePanelListener.getTime() >= 1) {
                        // 显示播放,发送时，显示暂停状态
                        voicePanel.setState(VoicePanelView.STATE.PAUSE);
                        int t = voicePanelListener.getTime() * 1000;
                        voicePanel.setTime(Util.convertMilliSecondToMinute2(t));
                        IS_PAUSE = true;
                        IS_CANCLE = false;
                        this.removeCallbacks(voicePanelListener.runnable);
                        this.removeMessages(16);
                        if (recorder != null) {
                            recorder.stop();
                        }
                    } else {
                        ToastUtil.showToast(activity, R.string.record_short_tip);
                        resetState();
                        voicePanelListener.onCancleSend();
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Cancels the listener's timer runnable and sets the panel to IDLE unless a paused
         * recording is being kept.
         */
        public void resetState() {
            this.removeCallbacks(voicePanelListener.runnable);
            voicePanelListener.runnable = null;
            if (!IS_PAUSE) {
                voicePanel.setState(VoicePanelView.STATE.IDLE);
            }
        }
    }


    /**
     * Hides the panel, then reads the whole file into memory and Base64-encodes it under
     * "file_bytes". Any failure while reading becomes error_code -1 instead, and the reply is sent
     * only when a callback exists.
     */
    private void sendVoiceFile(String pa) {
        voicePanel.setVisibility(View.GONE);
        Jmodel emptyResult = new Jmodel();
        try {
            String bytes = Base64Utils.encode(FileUtil.getBytesFromFile(new File(pa)));
            Map<String, String> stringMap = new HashMap<String, String>();
            stringMap.put("file_bytes", bytes);
            emptyResult.setData(stringMap);
        } catch (Exception e) {
            emptyResult.setError_code("-1");
            emptyResult.setError_description("回传录音失败");
        }
        if (callback != null) {
            callback.callback(GsonUtils.toJson(emptyResult));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }

    @Override
    public boolean isBlocking() {
        return super.isBlocking();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
