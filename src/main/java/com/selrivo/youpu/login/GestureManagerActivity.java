package com.selrivo.youpu.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.Consts;
import com.galnovex.chaoke.base.esn.db.GestureInfo;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.view.NavBar;

/**
 * Gesture password settings: turn it on (drawing a new gesture when none is stored) or off, and
 * change it.
 */
public class GestureManagerActivity extends MFragmentActivity {

    private CheckBox switchBox;
    private View modifyRow;

    private final AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    finish();
                    break;
                case R.id.cb_gesture_switch:
                    if (switchBox.isChecked()) {
                        if (GestureInfo.getPassword() == null) {
                            openGesture(Consts.Gesture.SETTING);
                        } else {
                            GestureInfo.setStatus(true);
                        }
                    } else {
                        GestureInfo.setStatus(false);
                    }
                    refresh();
                    break;
                case R.id.tv_gesture_modify:
                    openGesture(Consts.Gesture.MODIFY);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_manager);
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setTitle(R.string.gesture_password);
        navBar.setOnClickListener(clickListener);
        switchBox = (CheckBox) findViewById(R.id.cb_gesture_switch);
        switchBox.setOnClickListener(clickListener);
        modifyRow = findViewById(R.id.tv_gesture_modify);
        modifyRow.setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        boolean on = GestureInfo.getStatus();
        switchBox.setChecked(on);
        modifyRow.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    private void openGesture(int type) {
        Intent intent = new Intent(this, GestureSettingActivity.class);
        intent.putExtra(Consts.Gesture.GESTURE_TYPE, type);
        startActivity(intent);
    }
}
