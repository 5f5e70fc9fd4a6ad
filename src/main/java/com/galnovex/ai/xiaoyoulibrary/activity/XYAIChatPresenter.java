/*
 * Runs a chat screen with an AI bot: it binds the activity's views, switches between typed and
 * voice input, and sends typed or recognized text through YYIMChatManager together with chatParams
 * (tenant, app code and, once known, location). Replies and echoes of sent messages come back only
 * as MESSAGE_ADD broadcasts, which handleMessage puts into the RecyclerView adapter; bot replies
 * are also spoken aloud. init() must run before the other methods, since it looks up views,
 * registers the receiver and creates the adapter they use. isListening links recognition, the
 * toggle button and the wave animation, and connectionState decides how a sent message is shown.
 */
package com.galnovex.ai.xiaoyoulibrary.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.galnovex.ai.xiaoyoulibrary.ResourceIds.AnimIds;
import com.galnovex.ai.xiaoyoulibrary.ResourceIds.ChatIds;
import com.galnovex.ai.xiaoyoulibrary.ResourceIds.ChatLayouts;
import com.galnovex.ai.xiaoyoulibrary.adapter.ChatMessageAdapter;
import com.galnovex.ai.xiaoyoulibrary.helper.ChatMessageUtils;
import com.galnovex.ai.xiaoyoulibrary.helper.ChatParamsProvider;
import com.galnovex.ai.xiaoyoulibrary.helper.KeyboardHeightWatcher;
import com.galnovex.ai.xiaoyoulibrary.helper.LocationHelper;
import com.galnovex.ai.xiaoyoulibrary.helper.ToastUtil2;
import com.galnovex.ai.xiaoyoulibrary.permission.PermissionCallback2;
import com.galnovex.ai.xiaoyoulibrary.permission.PermissionsUtil;
import com.galnovex.ai.xiaoyoulibrary.speech.JsonResultParser;
import com.galnovex.ai.xiaoyoulibrary.speech.SpeechManager;
import com.galnovex.ai.xiaoyoulibrary.ui.SpacingItemDecoration;
import com.galnovex.ai.xiaoyoulibrary.voiceview.VoiceView;
import com.galnovex.ai.xiaoyoulibrary.wakeup.WakeupHelper;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.util.CommonConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;

/**
 * Implements the adapter's resend hook, so the adapter's resend requests go to resend() below.
 */
public class XYAIChatPresenter implements ChatMessageAdapter.ResendListener {

    /**
     * Host for every view lookup and the target of all clicks; bindListeners passes it to
     * setOnClickListener, so the activity must implement View.OnClickListener and route clicks to
     * onViewClick.
     */
    private final XYAIChatActivityNew activity;
    private RecyclerView recyclerView;
    private ChatMessageAdapter chatAdapter;
    private List<YYMessage> messages;

    // view
    private LinearLayout quickTagLayout;
    private RelativeLayout topBarLayout;
    private RelativeLayout speechBottomLayout;
    private RelativeLayout inputBottomLayout;
    // 输入模式下切换到语音的按钮
    private RelativeLayout toSpeechLayout;
    // 语音模式下的键盘按钮
    private RelativeLayout toInputLayout;

    // 帮助按钮
    private RelativeLayout toHelpLayout;
    private RelativeLayout speechingLayout;
    private RelativeLayout backLayout;
    private RelativeLayout settingLayout;
    private ImageView speechIcon;
    private ImageView speechWave1;
    private ImageView speechWave2;
    private ImageView speechWave3;
    private ImageView speechMainIcon;

    private TextView titleText;
    private EditText inputEdit;
    private LinearLayout labelsLayout;
    private VoiceView voiceView;
    /**
     * Text from the "autoSend" intent extra; init sends it once, copies it into the input box and
     * sets autoSent to true.
     */
    private String autoSendText;
    private boolean autoSent;

    /**
     * Status line for speech recognition, driven only through showDialogText.
     */
    private TextView dialogText;

    private Animation speechWaveAnim1;
    private Animation speechWaveAnim2;
    private Animation speechWaveAnim3;

    /**
     * Latest fix from requestLocation's listener; stays null until the first update, and while
     * null sendMessage adds no coordinates.
     */
    private Location lastLocation;
    /**
     * Created anew in onBeginOfSpeech and filled by onResult until the last fragment arrives.
     */
    private StringBuffer resultBuffer = null;

    private boolean active = true;
    private boolean isInputMode;
    /**
     * True from a successful start of recognition until stopSpeechRecognition; the animation
     * handler and the speaking-button toggle both check it.
     */
    private boolean isListening;


    /**
     * Staggers three pulse animations: message 1 starts the first wave and queues messages 2 and 3
     * at 600 ms and 1200 ms, so with an early stop at 700 ms wave 2 has already started but wave 3
     * is skipped. Each step rechecks isListening, so messages still queued after a stop do
     * nothing. The no-argument Handler is bound to the looper of the thread that builds the
     * presenter.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    if (isListening) {
                        sendEmptyMessageDelayed(2, 600);
                        sendEmptyMessageDelayed(3, 1200);
                        speechWave1.startAnimation(speechWaveAnim1);
                    }
                    break;
                case 2:
                    if (isListening) {
                        speechWave2.startAnimation(speechWaveAnim2);
                    }
                    break;
                case 3:
                    if (isListening) {
                        speechWave3.startAnimation(speechWaveAnim3);
                    }
                    break;
            }
        }
    };

    private ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * One receiver instance serves all nine actions registered in registerReceivers, so a single
     * unregisterReceiver call in unregister() removes it for all of them.
     */
    private ConnectionReceiver connectionReceiver = new ConnectionReceiver();

    /**
     * Recognition callbacks: begin resets the buffer and shows a listening prompt, end switches
     * the prompt to a recognizing message, results collect into resultBuffer, and the last result
     * or an error stops recognition.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            Log.v("startSpeechRecorder", "当前正在说话，音量大小：" + i);
            Log.v("startSpeechRecorder", "返回音频数据：" + bytes.length);

            // Caps the level passed to the voice view at 20; a reported level of 27 is drawn as
            // 20, while 12 is passed through unchanged.
            if (i > 20) {
                i = 20;
            }

            voiceView.setVoice(i);
        }

        @Override
        public void onBeginOfSpeech() {
            // A fresh buffer for each utterance, so text from the previous one is never sent
            // again.
            resultBuffer = new StringBuffer();
            Log.v("startSpeechRecorder", "开始说话");
            showDialogText("正在聆听，请讲话~", true, false);
        }

        @Override
        public void onEndOfSpeech() {
            Log.v("startSpeechRecorder", " End 结束说话");
            // nochange=true only swaps the text and leaves visibility as onBeginOfSpeech set it.
            showDialogText("正在识别，请稍后~", false, true);
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            Log.v("startSpeechRecorder", recognizerResult.getResultString());

            // Fragments are appended in arrival order; only the combined text is sent once isLast
            // is true.
            resultBuffer.append(JsonResultParser.parseResult(recognizerResult.getResultString()));
            if (isLast) {
                Log.d("startSpeechRecorder", "内容：" + resultBuffer.toString());
                // Recognition is stopped and the prompt hidden before sending; an empty result is
                // dropped rather than sent.
                stopSpeechRecognition();
                showDialogText("", false, false);
                if (!TextUtils.isEmpty(resultBuffer.toString())) {
                    sendMessage(resultBuffer.toString());
                }
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            Log.v("startSpeechRecorder", " error" + speechError.toString());
            // Order matters: stopSpeechRecognition hides the prompt, so the "no speech heard"
            // prompt must be shown after it or it would vanish at once.
            stopSpeechRecognition();
            showDialogText("您好像没有说话哦~", true, false);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle msg) {
        }
    };

    /**
     * The only permission checked before recognition starts.
     */
    private String[] permissions = {
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Used both as the target bot in sendIntelligentMessage and as the extra key under which
     * MESSAGE_ADD broadcasts carry a message.
     */
    public String getBotId(){
        return "xiaoyou_ai_bot_pre";
    }

    public String getChatType(){
        return "chat";
    }

    public ChatMessageAdapter getAdapter(){
        return chatAdapter;
    }

    /**
     * 0 disconnected, 1 connected, 2 connecting, 3 logged in on another device; it starts at 1, so
     * sends before any connection broadcast count as connected.
     */
    private int connectionState = 1;

    private JSONObject chatParams;
    /**
     * Creates no views or adapter; those come from init(). The keyboard watcher calls
     * scrollToBottom, which uses chatAdapter and recyclerView, so it relies on init() having run.
     * Tenant and app code from the "xiaoyou_params" JSON extra overwrite the provider's values.
     */
    public XYAIChatPresenter(XYAIChatActivityNew activity){
        this.activity = activity;

        KeyboardHeightWatcher.watch(activity, new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                scrollToBottom();
            }

            @Override
            public void onKeyboardHidden(int height) {

            }
        });

        chatParams = ChatParamsProvider.getInstance(activity).getParams();
        if(activity.getIntent() != null){
            String params = activity.getIntent().getStringExtra("xiaoyou_params");
            if( !TextUtils.isEmpty(params)){
                try{
                    JSONObject object = new JSONObject(params);
                    if(object != null){
                        // optString yields an empty string for a missing key, so a params JSON
                        // without tenantid still overwrites the provider's tenantid with "".
                        chatParams.put("tenantid", object.optString("tenantid"));
                        chatParams.put("appcode", object.optString("appcode"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Jumps straight to the last item, then queues a second step on the UI thread from a helper
     * thread; when that step runs and the list can still scroll down, a smooth scroll completes
     * the move. An empty list does nothing.
     */
    private void scrollToBottom(){
        if(chatAdapter.getItemCount() > 0){
            recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (recyclerView.canScrollVertically(1)) {
                                recyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Three modes: nochange replaces only the text; otherwise show=true sets the text and makes it
     * visible, and show=false hides it and ignores the text.
     */
    private void showDialogText(String text, boolean show, boolean nochange) {
        if (nochange) {
            dialogText.setText(text);
        } else {
            if (show) {
                dialogText.setText(text);
                dialogText.setVisibility(View.VISIBLE);
            } else {
                dialogText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Routes clicks by view id; the speaking button toggles recognition on isListening, and back
     * first ends any open bot task and then closes the activity.
     */
    public void onViewClick(View view){
        int id = view.getId();

        if (id == ChatIds.rl_to_speech) {
            scrollToBottom();
            switchToSpeech();
        } else if (id == ChatIds.rl_to_input) {
            switchToInput();
        } else if (id == ChatIds.rl_to_help) {
            activity.startActivity(new Intent(activity, XYAIHelpActivity.class));
        } else if (id == ChatIds.rl_speeching) {
            if (isListening) {
                stopSpeechRecognition();
            } else {
                startSpeechRecognition();
            }
        } else if (id == ChatIds.rl_back) {
            endIntelligentTask();
            activity.finish();

        } else if (id == ChatIds.rl_setting) {
            Intent settingIntent = new Intent(activity, XYAIChatSettingActivity.class);
            activity.startActivity(settingIntent);
        }
    }

    /**
     * Looks only at the last message in the adapter and ends the server-side task when its parsed
     * payload has confirm "false", code "400000" or inContext 1. Missing keys give "" and 0, which
     * match none of these, so no call is made. An empty or null list returns at once.
     */
    public void endIntelligentTask(){
        if(chatAdapter.getMessages() == null || chatAdapter.getMessages().size() == 0){
            return;
        }

        JSONObject extendObject = ChatMessageUtils.parseIntelligentResponse(chatAdapter.getMessages().get(chatAdapter.getMessages().size() - 1).getChatContent().getExtend());

        if(extendObject != null){
            String confirm = extendObject.optString("confirm");
            String code = extendObject.optString("code");
            int inContext = extendObject.optInt("inContext",0);

            if( confirm.equals("false") || code.equals("400000") || inContext == 1 ){

                String tenantid = chatParams.optString("tenantid");
                String appcode = chatParams.optString("appcode");

                // Both callback overrides only delegate to the superclass, so the outcome of the
                // finish request is not acted on here.
                YYIMChatManager.getInstance().finishIntelligentTask( tenantid, appcode,new YYIMSimpleCallBack(){

                    @Override
                    public void onSuccess(Object obj) {
                        super.onSuccess(obj);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        super.onError(code, desc);
                    }
                });
            }
        }
    }

    // 发送欢迎语
    private void sendWelcomeMessage() {
        // Builds {"intelligentResponse": {"text": ..., "originquestion": "welcome"}}, the same
        // wrapper key handleMessage reads through parseIntelligentResponse, hands it to
        // ChatMessageUtils with the flag "true", and speaks the greeting.
        JSONObject directiveWrapper = new JSONObject();
        JSONObject intentWrapper = new JSONObject();
        try {
            directiveWrapper.put("text", "Hi，我是小友，请问有什么可以帮到您？或者您可以这样问我");
            directiveWrapper.put("originquestion", "welcome");
            intentWrapper.put("intelligentResponse", directiveWrapper);
            ChatMessageUtils.sendWelcomeMessage((Context)activity, "xiaoyou_ai_bot_pre", intentWrapper.toString(), "true");
            speakText(directiveWrapper.optString("text"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Welcome variant that init picks when appcode matches the string it checks; it differs in
     * text, originquestion "yrc_welcome" and the final "false" argument.
     */
    private void sendDiworkWelcome(){
        JSONObject directiveWrapper = new JSONObject();
        JSONObject intentWrapper = new JSONObject();
        try {
            directiveWrapper.put("text", "Hi，我是小友，请问有什么可以帮到您？");
            directiveWrapper.put("originquestion", "yrc_welcome");
            intentWrapper.put("intelligentResponse", directiveWrapper);
            ChatMessageUtils.sendWelcomeMessage((Context) activity, "xiaoyou_ai_bot_pre", intentWrapper.toString(), "false" );
            speakText(directiveWrapper.optString("text"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void startWakeup(){
        WakeupHelper.wakeup(activity);
    }

    /**
     * Stops any speech in progress before releasing the speech manager's resources.
     */
    public void stopVoice(){
        SpeechManager.getInstance().stopSpeaking();
        SpeechManager.getInstance().release();
    }

    /**
     * Only onLocationChanged has effect: it stores the newest fix for sendMessage to attach;
     * status and provider changes are ignored.
     */
    public void requestLocation(){
        LocationHelper.requestLocation(activity, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                lastLocation = location;
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        });
    }

    public void onResume(){
    }

    /**
     * Removes the receiver for every action at once; Android throws IllegalArgumentException for a
     * receiver that is not registered, so this must follow init() and run once.
     */
    public void unregister(){
        activity.unregisterReceiver(connectionReceiver);

    }

    /**
     * Order matters: views must exist before listeners bind to them, and the receiver and adapter
     * must be ready before any send, because the echoed message arrives as a MESSAGE_ADD broadcast
     * that writes to chatAdapter. An auto-send message is sent before the welcome message.
     */
    public void init() {
        findViews();
        bindListeners();
        registerReceivers();
        initRecycler();

        autoSendText = activity.getIntent().getStringExtra("autoSend");
        if (!TextUtils.isEmpty(autoSendText)) {
            sendMessage(autoSendText);
            autoSent = true;
            inputEdit.setText(autoSendText);
            // Leaves the cursor after the auto-sent text.
            inputEdit.setSelection(inputEdit.getText().length());
        }

        // optString returns "" when appcode is missing, which falls through to the default
        // welcome.
        if( chatParams.optString("appcode").equals("diworkfaq") ){
            sendDiworkWelcome();
        }else{
            sendWelcomeMessage();
        }

    }

    private void initRecycler(){
        recyclerView = (RecyclerView) activity.findViewById(ChatIds.xiaoyou_list);
        // Hides the keyboard on any touch of the list; returning false leaves the touch to the
        // RecyclerView, so scrolling still works.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(activity, inputEdit);
                return false;
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        messages = new ArrayList<>();
        // The adapter gets the activity class's static result listener and reports resends back to
        // this presenter.
        chatAdapter = new ChatMessageAdapter(activity, XYAIChatActivityNew.activityResultListener);
        chatAdapter.setResendListener(this);
        recyclerView.setAdapter(chatAdapter);
        // 25 dp is converted to pixels for the device before being used as item spacing.
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtil.dip2px(25.0F)));
    }

    /**
     * Adds nothing to the list itself: the sent message appears only when its MESSAGE_ADD
     * broadcast reaches handleMessage. The callbacks only log.
     */
    protected void sendMessage(String msgContent) {

        // Coordinates stay in chatParams once put, and each later send overwrites them with the
        // newest fix.
        if(lastLocation != null){
            try {
                chatParams.put("latitude",lastLocation.getLatitude());
                chatParams.put("longitude",lastLocation.getLongitude());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        YYIMChatManager.getInstance().sendIntelligentMessage(getBotId(), msgContent, getChatType(), chatParams, new YYIMCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    Log.d("success", "success");
                }
            }

            @Override
            public void onProgress(int process, String desc) {

            }

            @Override
            public void onError(int code, String desc) {
                if (!TextUtils.isEmpty(desc)) {
                    Log.d("error", desc);
                }
            }
        });

    }

    /**
     * Message and connection events from the IM layer all go to the same receiver, which tells
     * them apart by action.
     */
    private void registerReceivers() {
        activity.registerReceiver(connectionReceiver, new IntentFilter(YYIMDBNotifier.MESSAGE_UPDATE));
        activity.registerReceiver(connectionReceiver, new IntentFilter(YYIMDBNotifier.MESSAGE_ADD));
        activity.registerReceiver(connectionReceiver, new IntentFilter(YYIMDBNotifier.USER_CHANGE));
        activity.registerReceiver(connectionReceiver, new IntentFilter(YYIMDBNotifier.CHAT_GROUP_CHANGE));
        activity.registerReceiver(connectionReceiver, new IntentFilter(CommonConstants.JUMP_DISCONNECT));
        activity.registerReceiver(connectionReceiver, new IntentFilter(CommonConstants.JUMP_CONNECTED));
        activity.registerReceiver(connectionReceiver, new IntentFilter(CommonConstants.JUMP_WILL_CONNECT));
        activity.registerReceiver(connectionReceiver, new IntentFilter(CommonConstants.JUMP_AUTHED));
        activity.registerReceiver(connectionReceiver, new IntentFilter(CommonConstants.CONNECTION_CONFLICT));
    }

    /**
     * A null tag returns at once. Otherwise the layout is cleared and one chip built from "title";
     * tapping it stops speech and broadcasts the whole tag JSON under the "exr" extra. The 10-unit
     * margins are raw pixels.
     */
    private void showQuickTags(final JSONObject quickTag) {
        if (null == quickTag) {
            return;
        }
        quickTagLayout.removeAllViews();
        String title0 = quickTag.optString("title");
        String text0 = quickTag.optString("text");

        String[] titles = new String[]{title0};
        for (int i = 0 ; i < titles.length; i++) {
            TextView tagView = (TextView) View.inflate(activity, ChatLayouts.xy_ai_quick_tag, null);
            tagView.setText(titles[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 10;
            params.rightMargin = 10;
            quickTagLayout.addView(tagView, params);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpeechManager.getInstance().stopSpeaking();
                    Intent quickTagIntent = new Intent("Related——operation");
                    quickTagIntent.putExtra("exr", quickTag.toString());
                    activity.sendBroadcast(quickTagIntent);
                }
            });
        }
    }

    /**
     * Looks up every view by id and loads the three wave animations. The final showQuickTags(null)
     * call returns without changing the layout.
     */
    private void findViews() {
        quickTagLayout = (LinearLayout) activity.findViewById(ChatIds.ll_input_quick);
        speechBottomLayout = (RelativeLayout) activity.findViewById(ChatIds.rl_bottom_speech_root);
        inputBottomLayout = (RelativeLayout) activity.findViewById(ChatIds.rl_bottom_input_root);
        inputEdit = (EditText) activity.findViewById(ChatIds.et_speech_text);
        speechingLayout = (RelativeLayout) activity.findViewById(ChatIds.rl_speeching);
        backLayout = (RelativeLayout) activity.findViewById(ChatIds.rl_back);
        settingLayout = (RelativeLayout) activity.findViewById(ChatIds.rl_setting);
        topBarLayout = (RelativeLayout) activity.findViewById(ChatIds.rl_topbar);
        toInputLayout = (RelativeLayout) activity.findViewById(ChatIds.rl_to_input);
        toHelpLayout = (RelativeLayout) activity.findViewById(ChatIds.rl_to_help);
        toSpeechLayout = (RelativeLayout) activity.findViewById(ChatIds.rl_to_speech);
        voiceView = (VoiceView) activity.findViewById(ChatIds.sine_wave);
        labelsLayout = (LinearLayout) activity.findViewById(ChatIds.ll_labels);

        speechIcon = (ImageView) activity.findViewById(ChatIds.iv_speech);
        titleText = (TextView) activity.findViewById(ChatIds.xiaoyou_title);

        speechWave1 = (ImageView) activity.findViewById(ChatIds.iv_speeching1);
        speechWave2 = (ImageView) activity.findViewById(ChatIds.iv_speeching2);
        speechWave3 = (ImageView) activity.findViewById(ChatIds.iv_speeching3);
        speechMainIcon = (ImageView) activity.findViewById(ChatIds.iv_speeching_main);

        speechWaveAnim1 = AnimationUtils.loadAnimation(activity, AnimIds.alpha_enlarge1);
        speechWaveAnim2 = AnimationUtils.loadAnimation(activity, AnimIds.alpha_enlarge2);
        speechWaveAnim3 = AnimationUtils.loadAnimation(activity, AnimIds.alpha_enlarge3);

        dialogText = (TextView) activity.findViewById(ChatIds.xy_chat_dialog_text);

        showQuickTags(null);
    }

    /**
     * Wires clicks to the activity and makes the keyboard's action key a send key.
     */
    private void bindListeners() {

        toInputLayout.setOnClickListener(activity);
        toHelpLayout.setOnClickListener(activity);
        toSpeechLayout.setOnClickListener(activity);
        speechingLayout.setOnClickListener(activity);
        inputEdit.setOnClickListener(activity);
        backLayout.setOnClickListener(activity);
        settingLayout.setOnClickListener(activity);

        inputEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME send or done action, or an Enter key press; for Enter only
                // ACTION_DOWN counts, so the matching ACTION_UP does not send the same text a
                // second time.
                boolean isSend = (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction()));

                if (isSend) {
                    // Blank input is ignored and the box is cleared only after a send.
                    if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
                        sendMessage(inputEdit.getText().toString());
                        inputEdit.setText("");
                    }
                }

                // Returning false reports the action as unhandled, leaving the system's default
                // behaviour for it in place.
                return false;
            }
        });

    }

    /**
     * Clears isListening first so wave steps still queued in animHandler do nothing, then stops
     * the recognizer, the voice view and all three animations, restores the mic icon and hides the
     * prompt.
     */
    private void stopSpeechRecognition() {
        isListening = false;
        SpeechManager.getInstance().stopListening2();
        voiceView.stop();
        speechWave1.clearAnimation();
        speechWave2.clearAnimation();
        speechWave3.clearAnimation();
        speechIcon.setVisibility(View.VISIBLE);
        voiceView.setVisibility(View.GONE);
        showDialogText("", false, false);
    }

    /**
     * With RECORD_AUDIO already granted, listening starts at once; otherwise the same start
     * sequence runs in onGranted, and a denial only shows a toast. Any speech output is stopped
     * before recognition starts, and message 1 starts the staggered wave animation.
     */
    private void startSpeechRecognition() {

        if (PermissionsUtil.hasPermission(activity, permissions)) {
            isListening = true;
            WakeupHelper.wakeup(activity);
            SpeechManager.getInstance().stopSpeaking();
            SpeechManager.getInstance().startRecognition(activity, "3000", "1000", recognizerListener);
            speechIcon.setVisibility(View.GONE);
            voiceView.setVisibility(View.VISIBLE);
            voiceView.start();
            animHandler.sendEmptyMessage(1);
        } else {
            PermissionsUtil.requestPermission(activity, new PermissionCallback2() {
                @Override
                public void onGranted(@NonNull String[] permissionList) {
                    isListening = true;
                    WakeupHelper.wakeup(activity);
                    SpeechManager.getInstance().stopSpeaking();
                    SpeechManager.getInstance().startRecognition(activity, "3000", "1000", recognizerListener);
                    speechIcon.setVisibility(View.GONE);
                    voiceView.setVisibility(View.VISIBLE);
                    voiceView.start();
                    animHandler.sendEmptyMessage(1);
                }

                @Override
                public void onDenied(@NonNull String[] permissionList) {
                    ToastUtil2.showToast(activity, "缺少录音权限,无法开启语音录入！");
                }
            }, permissions);
        }
    }

    /**
     * Shows the text bar, hides the whole speech panel and its waves, and stops recognition, which
     * also handles the case where it is not running.
     */
    private void switchToInput() {
        isInputMode = true;
        inputBottomLayout.setVisibility(View.VISIBLE);
        speechBottomLayout.setVisibility(View.GONE);
        speechingLayout.setVisibility(View.GONE);
        speechWave1.setVisibility(View.GONE);
        speechWave2.setVisibility(View.GONE);
        speechWave3.setVisibility(View.GONE);
        speechMainIcon.setVisibility(View.GONE);

        stopSpeechRecognition();
    }

    /**
     * Stops current speech every time, then speaks only when the "xy_speech_key" preference is 1,
     * its default; with a stored 0 the old speech still stops but nothing new is spoken.
     */
    private void speakText(String text) {
        SpeechManager.getInstance().stopSpeaking();
        int key = YYIMPreferenceConfig.getInstance().getInt("xy_speech_key", 1);
        if (1 == key) {
            SpeechManager.getInstance().startSpeaking(activity, text);
        }
    }

    /**
     * Entering voice mode starts listening at once, so the recognizer starts when the user
     * switches, not on a later tap.
     */
    private void switchToSpeech() {
        isInputMode = false;
        inputBottomLayout.setVisibility(View.GONE);
        speechBottomLayout.setVisibility(View.VISIBLE);
        speechingLayout.setVisibility(View.VISIBLE);
        speechWave1.setVisibility(View.VISIBLE);
        speechWave2.setVisibility(View.VISIBLE);
        speechWave3.setVisibility(View.VISIBLE);
        speechMainIcon.setVisibility(View.VISIBLE);

        startSpeechRecognition();

        // 隐藏键盘
        hideKeyboard(activity, inputEdit);
    }


    /**
     * Any failure, such as the service lookup failing, is caught and logged, so hiding the
     * keyboard never breaks the caller.
     */
    private void hideKeyboard(Context context, EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only message additions and the four connection actions have effect; update, user, group and
     * authed actions are received but do nothing.
     */
    private class ConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (YYIMDBNotifier.MESSAGE_UPDATE.equals(intent.getAction())) {

            } else if (YYIMDBNotifier.MESSAGE_ADD.equals(intent.getAction())) {
                if (!TextUtils.isEmpty(getBotId())) {
                    // Only a message stored under this bot's id is read; a missing extra gives
                    // null and the broadcast is ignored.
                    YYMessage message = (YYMessage) intent.getSerializableExtra(getBotId());
                    if (message != null) {
                        handleMessage(1, message);
                    }
                }
            } else if (YYIMDBNotifier.USER_CHANGE.equals(intent.getAction())) {

            } else if (YYIMDBNotifier.CHAT_GROUP_CHANGE.equals(intent.getAction())) {

            } else if (CommonConstants.JUMP_DISCONNECT.equals(intent.getAction())) {

                // Disconnect, connected, connecting and conflict broadcasts map to states 0, 1, 2
                // and 3.
                setConnectionState(0);
            } else if (CommonConstants.JUMP_AUTHED.equals(intent.getAction())) {

            } else if (CommonConstants.JUMP_CONNECTED.equals(intent.getAction())) {

                setConnectionState(1);
            } else if (CommonConstants.JUMP_WILL_CONNECT.equals(intent.getAction())) {

                setConnectionState(2);
            } else if (CommonConstants.CONNECTION_CONFLICT.equals(intent.getAction())) {
                setConnectionState(3);

            }
        }
    }

    /**
     * Stores the state and shows it as a suffix on the title; an unknown value is still stored but
     * leaves the title as it was.
     */
    private void setConnectionState(int state) {
        connectionState = state;
        switch (state) {
            case 0:
                titleText.setText("小友(未连接)");
                break;
            case 1:
                titleText.setText("小友");
                break;
            case 2:
                titleText.setText("小友(连接中...)");
                break;
            case 3:
                titleText.setText("小友(其他设备登录)");
                break;

            default:
                break;
        }

    }

    /**
     * runOnUiThread runs the block at once when called on the UI thread and posts it otherwise, so
     * the adapter is only changed on the UI thread. Action 1 handles one message, action 2
     * replaces the whole list.
     */
    private void handleMessage(final int action, final Object data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (action) {
                    case 1:
                        final YYMessage message = (YYMessage) data;
                        if (message.getDirection() == YYMessage.DIRECTION_SEND) {
                            // While not connected, the sent message is marked with status 1 and
                            // shown without a pending tip.
                            if (connectionState != 1) {

                                message.setStatus(1);
                                chatAdapter.addMessageAndAttach(message, recyclerView);
                                return;
                            }


                            // 追加消息
                            chatAdapter.addMessageAndAttach(message, recyclerView);

                            // When connected, the sent message is followed by a local tip whose
                            // payload sets customMessage to true, so the reply handling below can
                            // find and remove it.
                            JSONObject xy_message_000000 = new JSONObject();
                            JSONObject msgObj = new JSONObject();
                            try {
                                xy_message_000000.put("originquestion", "00000");
                                xy_message_000000.put("customMessage", true);
                                xy_message_000000.put("text", "正在和服务器通信，请稍后...");
                                msgObj.put("intelligentResponse", xy_message_000000);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            YYMessage msg000000 = createTipMessage( msgObj.toString() );

                            // 追加自定义tip消息
                            chatAdapter.addMessageAndAttach(msg000000, recyclerView);

                        } else {
                            // 接受到消息
                            JSONObject message_originquestion = ChatMessageUtils.parseIntelligentResponse(message.getChatContent().getExtend());
                            // A received message without a parsable intelligentResponse payload is
                            // neither spoken nor added.
                            if( message_originquestion != null) {

                                String originquestion = message_originquestion.optString("originquestion");
                                String text = message_originquestion.optString("text");

                                // Spoken only when both originquestion and text are present.
                                if( !TextUtils.isEmpty(originquestion) && !TextUtils.isEmpty(text) ){
                                    speakText(text);
                                }

                                // 移除之前追加自定义消息
                                YYMessage customMessage = chatAdapter.getMessages().get(chatAdapter.getMessages().size() - 1);
                                // Replaces the waiting tip: with the list [question, tip], a reply
                                // arrives and the list becomes [question, reply]. A last item that
                                // is a real received message is kept.
                                if (customMessage.getDirection() == YYMessage.DIRECTION_RECEIVE) {
                                    JSONObject extendObj = ChatMessageUtils.parseIntelligentResponse(customMessage.getChatContent().getExtend());
                                    if(extendObj != null && extendObj.optBoolean( "customMessage", false )) {
                                        chatAdapter.removeMessage(chatAdapter.getMessages().size() - 1);
                                    }
                                }
                                // 追加消息
                                chatAdapter.addMessageAndAttach(message, recyclerView);
                            }
                        }
                        break;
                    case 2:
                        final List<YYMessage> messageList = (List<YYMessage>) data;
                        // The given list replaces the adapter's contents; a pending tip is then
                        // added only when the last message is a sent one whose status is not 1.
                        chatAdapter.setMessages(messageList);
                        YYMessage lastMessage = messageList.get(messageList.size() - 1);
                        if( lastMessage.getDirection() == YYMessage.DIRECTION_SEND ){
                            if (lastMessage.getDirection() == YYMessage.DIRECTION_SEND) {
                                if( lastMessage.getStatus() != 1 ) {

                                    // 追加自定义tip消息
                                    YYMessage msg = createTipMessage("正在和服务器通信，请稍后...");
                                    chatAdapter.addMessageAndAttach(msg, recyclerView);
                                }
                            }
                        }
                        break;
                }

            }
        });
    }

    /**
     * 提醒
     *
     * @param message
     * @return YYMessage
     */
    private YYMessage createTipMessage(String message) {
        // Builds a local received-direction text message from the bot id whose extend holds the
        // given string; its date and its pid both come from the current time.
        YYMessage msg1 = new YYMessage();
        msg1.setChat_type( "chat" );
        msg1.setDate(System.currentTimeMillis());
        msg1.setSpecific_status(0);
        msg1.setStatus(0);
        msg1.setType(YYMessage.CONTENT_TEXT);
        msg1.setRes_status(0);
        msg1.setDirection(YYMessage.DIRECTION_RECEIVE);

        msg1.setFromId("xiaoyou_ai_bot_pre");
        msg1.getChatContent().setExtend(message);
        msg1.setPid(System.currentTimeMillis() + "");
        return msg1;
    }

    @Override
    public void resend(int msgId, YYIMCallBack callBack){
        // Passes the resend and the caller's callback straight to the chat manager.
        YYIMChatManager.getInstance().resendMessage(msgId, callBack);
    }
}
