/*
 * Runs a press-to-talk voice panel as a state machine over STATE, driven by touches on the talk
 * button and by the cancel and send buttons. Touches and clicks change the state and notify a
 * VoiceClickListener, and updateUI then shows or hides the child views to match that state. The
 * host moves the panel into RECORD with setState and pushes timer text and playback progress in
 * through the setters. Child views are looked up in onFinishInflate, so no other method may run
 * before it.
 */
package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;

/**
 * 上部面板（录音，控制播放，滑动删除...）
 */
public class VoicePanelView extends LinearLayout implements View.OnTouchListener {
    public enum STATE {
        RECORD, RECORD_PAUSE, PLAY, PAUSE, IDLE
    }

    /**
     * Current panel mode; it is changed both by touch handling here and by the host through
     * setState.
     */
    private STATE state = STATE.IDLE;
    private VoiceClickListener listener;
    private View ll_operation, soundWave;
    private ImageView ib_press_talk, iv_cancle_send, iv_pre_listen;
    private Button btn_cancle, btn_send;
    private TextView tv_record_tip, tvRecordTimer;
    /**
     * Set on each ACTION_UP to record whether the finger was lifted over the cancel icon or the
     * pre-listen icon.
     */
    private boolean cancle = false;
    private boolean stop = false;
    private RoundProgressBar progress;

    public VoicePanelView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.ckp_layout_voice_panel, this, true);
        // Inflating from code does not trigger onFinishInflate for this view, so it is called by
        // hand to bind the children; mAntiFastClickListener is already set, because field
        // initializers run before this body.
        onFinishInflate();
    }

    public VoicePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Here the view comes from XML, so the inflater calls onFinishInflate itself once it is
        // done.
        LayoutInflater.from(context).inflate(R.layout.ckp_layout_voice_panel, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tvRecordTimer = (TextView) findViewById(R.id.tv_record_timer);
        tv_record_tip = (TextView) findViewById(R.id.tv_record_tip);
        ib_press_talk = (ImageView) findViewById(R.id.ib_press_talk);
        progress = (RoundProgressBar) findViewById(R.id.playProgress);
        soundWave = findViewById(R.id.iv_play_sound_wave);

        iv_pre_listen = (ImageView) findViewById(R.id.iv_pre_listen);
        iv_cancle_send = (ImageView) findViewById(R.id.iv_cancle_send);

        ll_operation = findViewById(R.id.ll_operation);
        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        btn_send = (Button) findViewById(R.id.btn_send);

        ib_press_talk.setOnTouchListener(this);

        btn_cancle.setOnClickListener(mAntiFastClickListener);
        btn_send.setOnClickListener(mAntiFastClickListener);
        // Applies the look for the starting IDLE state.
        updateUI();
    }

    public void setClickListener(VoiceClickListener listener) {
        this.listener = listener;
    }

    /**
     * 触摸监听
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A press only starts the permission check; this method never moves IDLE to RECORD, so
            // that step has to come through setState.
            if (state == STATE.IDLE && listener != null) {
                listener.onRecordPermissionCheck();
            }
            updateUI();
            break;
        case MotionEvent.ACTION_MOVE:
            // Cancel and pre-listen are GONE except in RECORD, so these branches can fire only
            // while recording; they run on every move event over an icon.
            if (inRangeOfView(iv_cancle_send, event)) {
                iv_cancle_send.setImageResource(R.drawable.ckp_cancle_send_down);
                if (listener != null) {
                    listener.onRecordPause();
                    listener.onShowTime(false);
                    state = STATE.RECORD_PAUSE;
                }
            } else if (inRangeOfView(iv_pre_listen, event)) {
                iv_pre_listen.setImageResource(R.drawable.ckp_pre_listen_down);
                if (listener != null) {
                    listener.onRecordPause();
                    listener.onShowTime(false);
                    state = STATE.RECORD_PAUSE;
                }

            } else {
                iv_pre_listen.setImageResource(R.drawable.ckp_pre_listen);
                iv_cancle_send.setImageResource(R.drawable.ckp_cancle_send);
                if (listener != null) {
                    listener.onShowTime(true);
                    // Sliding back off both icons resumes a paused recording through onRecordUp.
                    if (state == STATE.RECORD_PAUSE) {
                        listener.onRecordUp();
                        state = STATE.RECORD;
                    }
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            cancle = inRangeOfView(iv_cancle_send, event);
            stop = inRangeOfView(iv_pre_listen, event);
            if (inRangeOfView(iv_cancle_send, event)) {
                if (listener != null) {
                    listener.onCancleSend();
                    state = STATE.IDLE;
                }
            } else if (inRangeOfView(iv_pre_listen, event)) {
                if (listener != null) {
                    listener.onStopRecord();
                    state = STATE.PAUSE;
                }
            } else if (inRangeOfView(ib_press_talk, event)) {
                // When the finger is released on the talk button, the button toggles playback:
                // PAUSE goes to PLAY and PLAY goes to PAUSE.
                if (state == STATE.PAUSE) {
                    if (listener != null) {
                        state = STATE.PLAY;
                        listener.onPlayVoice(v);
                    }
                } else if (state == STATE.PLAY) {
                    if (listener != null) {
                        listener.onPauseVoice(v);
                        state = STATE.PAUSE;
                    }
                }
            }

            if (listener != null) {
                // Any release not over cancel or pre-listen that leaves the state outside PLAY and
                // PAUSE sends at once, an IDLE state included; for example, releasing while in
                // RECORD calls onNoListenSendVoice and returns to IDLE.
                if (!cancle && !stop && state != STATE.PLAY && state != STATE.PAUSE) {
                    state = STATE.IDLE;
                    listener.onNoListenSendVoice(); // 自动发送 无预览
                }
            }
            updateUI();
            break;

        default:
            break;
        }

        // Consuming every event keeps MOVE and UP arriving for this gesture.
        return true;
    }

    private void updateUI() {
        // RECORD_PAUSE has no case, so in that state the views keep the look from the last update.
        switch (state) {
        case RECORD:
            tvRecordTimer.setText("");
            if (listener != null) {
                listener.onShowTime(true);
            }
            tvRecordTimer.setVisibility(View.VISIBLE);
            tv_record_tip.setText(R.string.record_start_alert);
            soundWave.setVisibility(View.VISIBLE);
            iv_pre_listen.setVisibility(View.VISIBLE);
            iv_cancle_send.setVisibility(View.VISIBLE);
            ll_operation.setVisibility(View.INVISIBLE);
            ib_press_talk.setImageResource(R.drawable.press_to_talk);
            progress.setVisibility(View.GONE);
            break;
        case IDLE:
            tv_record_tip.setText(R.string.press_to_talk);
            tvRecordTimer.setVisibility(View.INVISIBLE);
            ll_operation.setVisibility(View.INVISIBLE);
            soundWave.setVisibility(View.GONE);
            iv_pre_listen.setVisibility(View.GONE);
            iv_cancle_send.setVisibility(View.GONE);
            ib_press_talk.setImageResource(R.drawable.press_to_talk);
            progress.setVisibility(View.GONE);
            // Resets the icons to their normal images in case the last move left them showing
            // their pressed images.
            iv_pre_listen.setImageResource(R.drawable.ckp_pre_listen);
            iv_cancle_send.setImageResource(R.drawable.ckp_cancle_send);
            break;
        case PLAY:
            ib_press_talk.setImageResource(R.drawable.ckp_voice_playing);
            ll_operation.setVisibility(View.VISIBLE);
            soundWave.setVisibility(View.GONE);
            iv_pre_listen.setVisibility(View.GONE);
            iv_cancle_send.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            break;
        case PAUSE:
            tv_record_tip.setText(R.string.record_listen);
            ib_press_talk.setImageResource(R.drawable.ckp_voice_play);
            ll_operation.setVisibility(View.VISIBLE);
            soundWave.setVisibility(View.GONE);
            iv_pre_listen.setVisibility(View.GONE);
            iv_cancle_send.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            iv_pre_listen.setImageResource(R.drawable.ckp_pre_listen);
            iv_cancle_send.setImageResource(R.drawable.ckp_cancle_send);
            break;
        }
    }

    /**
     * @return 触点是否在该view内
     */
    private boolean inRangeOfView(View view, MotionEvent event) {
        boolean inRange = false;
        // A GONE view never matches; an INVISIBLE view still does.
        if (view.getVisibility() != View.GONE) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            // Compares screen-relative raw coordinates with inclusive edges; a view at (100,200)
            // sized 50×40 matches x 100 to 150 and y 200 to 240.
            if (event.getRawX() >= x && event.getRawX() <= (x + view.getWidth()) && event.getRawY() >= y
                    && event.getRawY() <= (y + view.getHeight())) {
                inRange = true;
            }
        }
        return inRange;
    }

    public interface VoiceClickListener {
        public void onSendVoice(View v);

        public void onPlayVoice(View v);

        public void onPauseVoice(View v);

        public void onNoListenSendVoice();

        public void onCancleSend();

        public void onStopRecord();

        public void onRecord();

        public void onRecordPause();

        public void onRecordUp();

        public void onRecordPermissionCheck();

        public void onShowTime(boolean is);
    }

    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {

            // Both buttons sit in ll_operation, which only PLAY and PAUSE show; each returns the
            // panel to IDLE, but only when a listener is set.
            int id = v.getId();
            if (id == R.id.btn_cancle) {
                if (listener != null) {
                    listener.onCancleSend();
                    state = STATE.IDLE;
                    updateUI();
                }
            } else if (id == R.id.btn_send) {
                if (listener != null) {
                    listener.onSendVoice(v);
                    state = STATE.IDLE;
                    updateUI();
                }
            }
        }
    };

    public void scaleAnimRun(View view) {

        // Shrinks the view from full size to half size around a pivot at 70% of its width and
        // height.
        ScaleAnimation am = new ScaleAnimation(1, 0.5f, 1f, .5f, Animation.RELATIVE_TO_SELF, .7f, Animation.RELATIVE_TO_SELF,
                .7f);
        am.setDuration(400);
        // With fillAfter false, the view returns to full size once the 400 ms run ends.
        am.setFillAfter(false);

        view.setAnimation(am);
        am.startNow();
    }

    public ImageView getPlayBtn() {
        return ib_press_talk;
    }

    public Button getSendBtn() {
        return btn_send;
    }

    @SuppressWarnings("deprecation")
    public void setTime(String time) {
        tvRecordTimer.setText(time);
    }

    public void setTextColor(int color) {
        tvRecordTimer.setTextColor(color);
    }

    public void updateProgress(int progressVALUE) {
        progress.setProgress(progressVALUE);
    }

    public RoundProgressBar getProgressBar() {
        return progress;
    }

    /**
     * Entry point for host-driven changes such as starting RECORD; the matching views are redrawn
     * at once.
     */
    public void setState(STATE state) {
        this.state = state;
        updateUI();
    }
}
