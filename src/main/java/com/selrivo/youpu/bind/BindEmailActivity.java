/*
 * Hosts the email binding flow. It shows one fragment at a time in content_frame and serves as
 * their BindEmailViewListener, turning their requests into network calls. Sending a verification
 * email and updating the email both go through MAsyncTask with one shared taskListener. Its
 * onPostExecute parses the reply, then moves to the finish fragment or closes with RESULT_OK. A
 * 60-second resend window is kept in the bind_config preferences; startCountdown drives a Timer
 * that posts one message per second to EmailHandler, which forwards it to the visible
 * EmailBindFragment.
 */
package com.selrivo.youpu.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 绑定或更改邮箱
 *
 */
public class BindEmailActivity extends BindBaseActivity implements BaseBindEmailFragment.BindEmailViewListener {
    /**
     * Address of the latest verification request, read when its result arrives and saved by
     * startCountdown when a fresh window begins.
     */
    private String email;
    /**
     * Seconds left in the resend window; it is decremented on the Timer thread and reported
     * through the handler.
     */
    private int countdown;
    private Timer timer;
    /**
     * Heading for the finish screen, set on each send: the bind string for type 1 and the update
     * string otherwise.
     */
    private String title;
    private SharedPreferences shareprefs;
    /**
     * Preferences key prefix made from the member id and qz id joined by an underscore; onCreate
     * builds it before any other use.
     */
    private String key_memberid;

    /**
     * @param isEmailBind 是否已经绑定邮箱
     * @param email       已经输入邮箱or已经绑定邮箱
     */
    public static void start(Context context, boolean isEmailBind, String email, int requestcode) {
        // The context must be an Activity, because it is cast to start for a result; the bundle
        // becomes the first fragment's arguments in showBindFragment.
        Intent intent = new Intent(context, BindEmailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_email_bind", isEmailBind);
        bundle.putString("email_address", email);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, requestcode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_bind);
        key_memberid = UserInfoManager.getInstance().getMuserId() + "_" + UserInfoManager.getInstance().getQzId();
        showBindFragment();
    }

    @Override
    protected void onDestroy() {
        // Stops the ticking, so no more messages are posted once the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private void showBindFragment() {

        Bundle bundle = getIntent().getExtras();
        // Type 4 is BindEmailFragment, which receives the launch extras is_email_bind and
        // email_address unchanged.
        BindBaseFragment fragment = BindBaseFragment.createFragment(4, bundle);
        replaceFragment(fragment);
    }

    @Override
    public void showEditEmail() {
        Bundle bundle = new Bundle();
        bundle.putInt("edit_email_type", 1);
        // Type 5 is EmailBindFragment; edit_email_type is 1 here, 2 in showEditEmailBound and 3 in
        // finishEmailBind.
        BindBaseFragment fragment = BindBaseFragment.createFragment(5, bundle);
        replaceFragment(fragment);

    }

    @Override
    public void showEditEmailBound(String email) {

        shareprefs = this.getSharedPreferences("bind_config", Activity.MODE_PRIVATE);
        // The last sent address is passed on only when one is stored and it differs from the bound
        // one. For example, stored A with bound B passes A, while equal values pass an empty
        // string.
        String lastemail = shareprefs.getString(key_memberid + "last_bind_email", "");
        if (TextUtils.isEmpty(lastemail)) {
            lastemail = "";
        } else if (TextUtils.equals(email, lastemail)) { // 邮箱有变化保存当前邮箱，无变化时设置为空
            lastemail = "";
        }
        Bundle bundle = new Bundle();
        bundle.putInt("edit_email_type", 2);
        bundle.putString("last_email", lastemail);
        bundle.putString("bound_email", email);
        BindBaseFragment fragment = BindBaseFragment.createFragment(5, bundle);
        replaceFragment(fragment);
        // If the last send was under 60 seconds ago, the countdown resumes with the time left: a
        // send 45 seconds ago gives interval 45 and a 15-second countdown. Unlike the address key,
        // this timestamp key has no member prefix.
        Long lasttime = shareprefs.getLong("last_bind_email_time", 0);
        long interval = (System.currentTimeMillis() - lasttime) / 1000;
        if (interval < 60) {
            startCountdown();
        }
    }

    @Override
    public void finishEmailBind() {
        Bundle bundle = new Bundle();
        bundle.putInt("edit_email_type", 3);
        BindBaseFragment fragment = BindBaseFragment.createFragment(5, bundle);
        replaceFragment(fragment);

    }

    @Override
    public void updateEmail(String email) {
        Map<String, String> params = new HashMap<>();
        // Type 2 also rejects the address already on the user's profile, so an unchanged email
        // sends no request.
        if (validateEmail(2, email)) {
            params.put("email", email);
            MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER,
                    ESNConstants.RequestInterface.INVOKE_UPDATE_USER_EMAIL, params, taskListener);
        }
    }

    @Override
    public void showBindEmailStart() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_email_bind", false);
        bundle.putString("email_address", null);
        BindBaseFragment fragment = BindBaseFragment.createFragment(4, bundle);
        replaceFragment(fragment);
    }

    @Override
    public void sendEmailVerify(int emailtype, String email) {
        if (validateEmail(emailtype, email)) {
            if (emailtype == 1) {
                title = getString(R.string.bind_email);
            } else {
                title = getString(R.string.update_email);
                shareprefs = this.getSharedPreferences("bind_config", Activity.MODE_PRIVATE);
                String lastemail = shareprefs.getString(key_memberid + "last_bind_email", "");

                // Only updates (non-1 types) check the window. Inside it, every address, new or
                // the same, is refused with a toast showing the seconds left; a send 20 seconds
                // ago gives countSum 40.
                Long lasttime = shareprefs.getLong("last_bind_email_time", 0);
                long interval = (System.currentTimeMillis() - lasttime) / 1000;
                if (interval < 60) {
                    long countSum = (60 - interval);
                    // 不发送邮件
                    if (TextUtils.equals(email, lastemail)) {
                        ToastUtil.showToast(BindEmailActivity.this, String.format(getString(R.string.resend_email_tip), countSum));
                        return;
                    }
                    else {
                        ToastUtil.showToast(BindEmailActivity.this, String.format(getString(R.string.resend_email_tip), countSum));
                        return;
                    }
                }
            }

            // Stored for the success handler and for startCountdown, which saves it as the last
            // sent address.
            this.email = email;
            // The URL and form pairs (token and email) are built here and posted directly, whereas
            // updateEmail goes through invokeApi.
            String url = ESNConstants.URL_INVOKE + ESNConstants.InvokeRequestCategory.USER.getValue() + "/"
                    + ESNConstants.RequestInterface.SEND_VERIFY_EMAIL.getValue();
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("access_token", UserInfoManager.getInstance().getAccessToken()));
            params.add(new BasicNameValuePair("email", email));
            MAsyncTask.doPost(ESNConstants.RequestInterface.SEND_VERIFY_EMAIL, url, taskListener, params);
        }
    }

    @Override
    public void close() {
        setResult(RESULT_OK);
        finish();
    }

    private void replaceFragment(Fragment fragment) {
        // Hides the soft keyboard from the focused view before the fragment is swapped out.
        if (null != getCurrentFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        // commit only schedules the replacement; the new fragment is attached after this call
        // returns, not during it.
        transaction.commit();
    }

    private boolean validateEmail(int type, String email) {
        boolean result = false;
        // A null or empty address gets its own toast and is not checked for format.
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showToast(this, getString(R.string.email_not_null));
            return result;
        }

        if (!Util.isEmail(email)) {
            ToastUtil.showToast(this, getString(R.string.email_error));
        } else if (type == 2) { // 更改邮箱的时候
            // 更改后的邮箱不能与之前的邮箱相同
            if (TextUtils.equals(email, UserInfoManager.getInstance().getUserInfo().getEmail())) {
                ToastUtil.showToast(this, getString(R.string.email_not_different));
            } else {
                result = true;
            }
        } else { // 绑定邮箱
            result = true;
        }
        return result;
    }

    MAsyncTask.OnTaskListener taskListener = new MAsyncTask.OnTaskListener() {

        @Override
        public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
            switch (requestInterface) {
                case SEND_VERIFY_EMAIL:
                    showProgressDialog(R.string.send_email_toast);// 正在发送
                    break;
                default:
                    showProgressDialog(R.string.processing);// 请稍候
                    break;
            }

        }

        @Override
        public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String result) {
            // The progress dialog is closed before parsing, for every request type.
            dismissProgressDialog();
            Jmodel info = GsonUtils.getJmodel(result, new TypeToken<Object>() {
            }.getType());
            switch (requestInterface) {

                case SEND_VERIFY_EMAIL:
                    // On error code "0", the finish fragment receives the title and address and
                    // the countdown starts. With no open window this begins a fresh 60 seconds and
                    // records the address and time; otherwise the open window resumes.
                    if (info.getError_code().equals("0")) {
                        ToastUtil.showToast(BindEmailActivity.this, getString(R.string.sign_success));
                        Bundle bundle = new Bundle();
                        bundle.putString("send_email_finish_data", title);
                        bundle.putString("email_address", email);
                        BindBaseFragment fragment = BindBaseFragment
                                .createFragment(6, bundle);
                        replaceFragment(fragment);

                        startCountdown();
                    } else {
                        HttpResultUtil.showErrorByTipLevel(BindEmailActivity.this,info);
                    }
                    break;
                case INVOKE_UPDATE_USER_EMAIL:
                    if (info.getError_code().equals("0")) {
                        ToastUtil.showToast(BindEmailActivity.this, getString(R.string.modify_success));
                        setResult(RESULT_OK);
                        finish();
                    }
                    HttpResultUtil.showErrorByTipLevel(BindEmailActivity.this,info);
                    break;
            }

        }

    };
    /**
     * Built while the activity is constructed, so it handles timer messages on that thread's
     * Looper. The static class holds the activity only weakly, so pending messages do not keep it
     * alive.
     */
    private Handler handler = new EmailHandler(this);

    private void startCountdown() {
        shareprefs = this.getSharedPreferences("bind_config", Activity.MODE_PRIVATE);
        Long lasttime = shareprefs.getLong("last_bind_email_time", 0);
        long interval = (System.currentTimeMillis() - lasttime) / 1000;
        if (interval < 60) {
            countdown = (int) (60 - interval);
        } else {
            // A fresh window: 60 seconds, with the address, the time and the member id written
            // through apply, which saves asynchronously.
            countdown = 60;
            SharedPreferences.Editor editor = shareprefs.edit();
            editor.putString(key_memberid + "last_bind_email", email);
            editor.putLong("last_bind_email_time", System.currentTimeMillis());
            editor.putInt("memberid", UserInfoManager.getInstance().getMuserId());
            editor.apply();
        }

        // Only one Timer runs at a time; a restart cancels the previous one.
        if (timer != null) {
            timer.cancel();
        }
        // The task holds its own timer, so a stale task never clears a newer timer from the field.
        final Timer currentTimer = new Timer();
        timer = currentTimer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, first at once and then every second. Starting
                // from 15, it posts what=1 with 14 down to 0, then at -1 posts what=0 and cancels
                // itself.
                countdown--;
                // 停止时间
                if (countdown < 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                    currentTimer.cancel();
                    if (timer == currentTimer) {
                        timer = null;
                    }
                } else { // 继续计时
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = countdown;
                    handler.sendMessage(msg);
                }
            }
        };
        currentTimer.schedule(task, 0, 1000);
    }

    private static class EmailHandler extends Handler {
        WeakReference<BindEmailActivity> activityRef;

        public EmailHandler(BindEmailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BindEmailActivity activity = activityRef.get();
            if (activity == null)
                return;
            // Only an attached EmailBindFragment gets updates; messages arriving while another
            // fragment is shown are dropped.
            if (activity.getCurrentFragment() instanceof EmailBindFragment) {
                EmailBindFragment fragment = (EmailBindFragment) activity.getCurrentFragment();
                if (!fragment.isAdded())
                    return;
                fragment.updateResendState(msg);
            }

        }
    }
}
