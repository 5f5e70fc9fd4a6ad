/*
 * Abstract base for activities that require a valid login. Without one, it opens the login screen
 * and finishes without calling the subclass's init. It reads qz_id from the intent and gives the
 * nav bar a default back handler. It tracks whether the app is in front through the preference
 * "key_login_is_app_active". When the whole app goes to the background, onStop sets that flag to
 * false and, if a gesture password is set, starts a 5-minute timer that marks the gesture as timed
 * out. The next onResume that sees the flag false runs the return-to-front work, cancels this
 * instance's timer and opens gesture verification if the timeout was marked.
 */
package com.galnovex.chaoke.base.esn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.db.GestureInfo;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.ScheduleLocalManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.VoicePlayView;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.Timer;
import java.util.TimerTask;

public abstract class MFragmentActivity2 extends MFragmentActivity implements MAsyncTask.OnTaskListener {
    /**
     * Taken from the intent extra "qz_id", falling back to the user's current id, and refreshed in
     * onNewIntent.
     */
    protected int qz_id;
    /**
     * Static, so one listener is shared by every activity derived from this class.
     */
    private static OnFrontLisenner onFrontLisenner;
    /**
     * 5 × 60 × 1000 = 300000 ms, the time in the background before gesture verification is
     * required.
     */
    private int STORE_TIME = 5 * 60 * 1000;
    /**
     * Created on a pool thread in onStop and cancelled in the resume path of the same instance.
     */
    private Timer timer;
    private boolean visible;
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            if (v.getId() == R.id.nav_left_bt) {

                onBackPressed();

            } else if (v.getId() == R.id.nav_left_tv) {
                onBackPressed();
            }
        }
    };

    public static void setOnFrontLisenner(OnFrontLisenner onFrontLisenner) {
        MFragmentActivity2.onFrontLisenner = onFrontLisenner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because init is skipped when login is invalid, subclasses' init can rely on valid login
        // info.
        if (!UserInfoManager.getInstance().isLoginInfoValid()) {

            RedirectHelper.startLogin(this, true);
            finish();

        } else {
            qz_id = getExtraQzId();
            init(savedInstanceState);
            NavBar nav_bar = (NavBar) findViewById(R.id.nav_bar);
            // The default back handler is set only if init left the nav bar without a listener, so
            // a subclass's own listener is kept.
            if (nav_bar != null && nav_bar.getOnClickListener() == null) {
                nav_bar.setOnClickListener(mAntiFastClickListener);
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because getExtraQzId reads getIntent().
        setIntent(intent);
        qz_id = getExtraQzId();
    }

    public int getExtraQzId() {
        return getIntent().getIntExtra("qz_id", UserInfoManager.getInstance().getQzId());
    }

    protected abstract void init(Bundle savedInstanceState);

    protected void onStart() {
        super.onStart();
    }

    /**
     * The id must name a TextView in the current layout.
     */
    public void setText(int id, CharSequence text) {
        TextView textView = (TextView) findViewById(id);
        textView.setText(text);
    }

    /**
     * 错误处理
     *
     * @param jModel
     */
    protected void batchError(Jmodel jModel) {
        HttpResultUtil.showErrorByTipLevel(this, jModel);
    }

    @Override
    public void onPostExecute(final MAsyncTask.TaskMessage message,
                              ESNConstants.RequestInterface cmdValue, String result) {
    }

    @Override
    public void onPreExecute(final MAsyncTask.TaskMessage message,
                             ESNConstants.RequestInterface cmdValue) {

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Any playing voice stops whenever an activity leaves the foreground.
        VoicePlayView.VoiceControl.getInstance().stopVoice();
        visible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        SharedPreferences sharePrefer = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Defaults to false, so a resume with no stored value is treated as a return to the front.
        boolean isAppActive = sharePrefer.getBoolean("key_login_is_app_active", false);

        if (isAppActive == false) {
            //application切换到后台后又回到了前台
            if (onFrontLisenner != null) {
                onFrontLisenner.onFront(this);
            }

            ScheduleLocalManager.getInstance().init();//开启初始化最新的备忘录

            DispatchManager.getInstance().dispatchEvent(DispatchAction.MAIN, this, null, new IJumpCallBack() {
                @Override
                public void onJump(Intent intent) {

                }
            });
            // Set to true so later resumes of other activities skip this block until the app goes
            // to the background again.
            sharePrefer.edit().putBoolean("key_login_is_app_active", true).apply();
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    if (GestureInfo.getStatus()) {
                        //有设置手势密码
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }

                        // The flag is reset before verification opens, so one timeout triggers
                        // only one verification.
                        if (sharePrefer.getBoolean("key_login_is_gesture_time_out", false)) {
                            //手势密码超时，需要重新验证
                            sharePrefer.edit().putBoolean("key_login_is_gesture_time_out", false).apply();
                            RedirectHelper.startGestureVerify(context, 2);
                        }
                    }
                }
            });

        }


    }

    @Override
    protected void onStop() {

        super.onStop();
        // Runs only when the whole app has left the foreground, not when moving between its own
        // activities.
        if (!Util.isAppOnForeground(this)) {
            //app 进入后台后运行的代码
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    if (GestureInfo.getStatus()) {
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Written only if the 5 minutes pass; an earlier resume cancels
                                // the timer, so no flag is set.
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_login_is_gesture_time_out", true).apply();
                            }
                        }, STORE_TIME);
                    }
                }
            });

            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_login_is_app_active", false).apply();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public interface OnFrontLisenner {
        void onFront(Activity activity);
    }

    /**
     * On API 21 and above, the bars become fully transparent and the layout extends behind them.
     * On API 19 and 20, the translucent flags are used instead.
     */
    protected void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
}
