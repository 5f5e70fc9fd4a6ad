package com.selrivo.youpu.login;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrivo.youpu.LoginActivity;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.Consts;
import com.galnovex.chaoke.base.esn.db.GestureInfo;
import com.galnovex.chaoke.base.esn.util.ToastUtil;

/**
 * The gesture password screen. Consts.Gesture.GESTURE_TYPE selects the job: SETTING draws a new
 * gesture twice and saves it, MODIFY checks the old gesture first, VERIFY checks the gesture
 * before the app may be used again. A gesture is the order of the touched points of the 3x3 grid
 * (at least four). Five wrong gestures, or "forgot", log the user out; after the next login the
 * gesture is cleared (LoginActivity.clearGesturePwdKey).
 */
public class GestureSettingActivity extends MFragmentActivity {

    static final int MIN_POINTS = 4;
    static final int MAX_FAILS = 5;

    private int type;
    /** MODIFY: whether the old gesture has been checked. */
    private boolean oldChecked;
    /** SETTING: the first drawing, waiting for its confirmation. */
    private String firstGesture;
    private int fails;

    private TextView tipText;
    private ViewGroup grid;
    private final StringBuilder drawing = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_setting);
        tipText = (TextView) findViewById(R.id.tv_gesture_tip);
        grid = (ViewGroup) findViewById(R.id.gesture_grid);
        grid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onGridTouch(event);
            }
        });
        View forget = findViewById(R.id.tv_gesture_forget);
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetGesture();
            }
        });
        readType(getIntent());
        forget.setVisibility(type == Consts.Gesture.SETTING ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readType(intent);
    }

    private void readType(Intent intent) {
        type = intent.getIntExtra(Consts.Gesture.GESTURE_TYPE, Consts.Gesture.SETTING);
        oldChecked = false;
        firstGesture = null;
        fails = 0;
        showTip(type == Consts.Gesture.SETTING ? R.string.gesture_draw_new : R.string.gesture_draw_old);
    }

    private boolean onGridTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawing.setLength(0);
                resetDots();
                // fall through: the first point counts
            case MotionEvent.ACTION_MOVE:
                Rect hit = new Rect();
                for (int i = 0; i < grid.getChildCount(); i++) {
                    View dot = grid.getChildAt(i);
                    dot.getHitRect(hit);
                    if (hit.contains((int) event.getX(), (int) event.getY()) && drawing.indexOf(String.valueOf(i)) < 0) {
                        drawing.append(i);
                        dot.setSelected(true);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                onGestureDrawn(drawing.toString());
                resetDots();
                return true;
            default:
                return true;
        }
    }

    private void resetDots() {
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).setSelected(false);
        }
    }

    /**
     * One finished drawing; public so that it can be driven without touch events.
     */
    public void onGestureDrawn(String gesture) {
        if (gesture.length() < MIN_POINTS) {
            showTip(R.string.gesture_too_short);
            return;
        }
        boolean mustCheckOld = type == Consts.Gesture.VERIFY || (type == Consts.Gesture.MODIFY && !oldChecked);
        if (mustCheckOld) {
            if (gesture.equals(GestureInfo.getPassword())) {
                if (type == Consts.Gesture.VERIFY) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    oldChecked = true;
                    showTip(R.string.gesture_draw_new);
                }
            } else if (++fails >= MAX_FAILS) {
                ToastUtil.showToast(this, getString(R.string.gesture_too_many_fails));
                forgetGesture();
            } else {
                tipText.setText(String.format(getString(R.string.gesture_wrong), MAX_FAILS - fails));
            }
            return;
        }
        if (firstGesture == null) {
            firstGesture = gesture;
            showTip(R.string.gesture_draw_again);
        } else if (firstGesture.equals(gesture)) {
            GestureInfo.insertOrUpdate(gesture);
            ToastUtil.showToast(this, getString(R.string.gesture_saved));
            setResult(RESULT_OK);
            finish();
        } else {
            firstGesture = null;
            showTip(R.string.gesture_not_same);
        }
    }

    private void showTip(int resId) {
        tipText.setText(resId);
    }

    /**
     * Logs out: the user logs in again with his password, and the gesture is cleared after that
     * login.
     */
    private void forgetGesture() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("islogin", false).apply();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(LoginActivity.clearGesturePwdKey, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // A gesture that guards the app can't be skipped with Back.
        if (type == Consts.Gesture.VERIFY) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
}
