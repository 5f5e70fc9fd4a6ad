/*
 * Shows a full-width bottom-anchored window where the user enters a four-digit SMS code for the
 * number passed in the "phone_num" extra. Digits from the NumberPanel fill four cells in order,
 * and a watcher on the fourth cell posts the joined code to NLUser/verifyCode. Success opens
 * UserInfoActivity. A resend button posts NLUser/requestVerifyCode and is disabled during a
 * per-second countdown driven by a Handler. The remaining seconds and an elapsed-realtime stamp go
 * to SharedPreferences on save and destroy, so restoreCountdown can resume the wait when the
 * screen is created again.
 */
package com.selrivo.youpu.reg;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.NumberPanel;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 类名称：MsgVerifyActivity
 * 类描述：短信验证码输入模块
 */
public class MsgVerifyActivity extends MFragmentActivity implements TextWatcher, MAsyncTask.OnTaskListener,
        NumberPanel.NumberClickListener {

    /**
     * Number read from the "phone_num" extra; it is sent with both requests and shown in the
     * detail text.
     */
    private String phone;
    private NumberPanel numberPanel;
    /**
     * The four single-character cells whose texts, joined in order, form the code: onNumberClicked
     * fills them left to right and clearLastDigit empties them right to left.
     */
    private TextView pwdView1;
    private TextView pwdView2;
    private TextView pwdView3;
    private TextView pwdView4;
    
    private TextView resendView;
    /**
     * False from the moment a verify request starts, and set back to true only when verification
     * fails, so the digits cannot be edited while an answer is pending or after success.
     */
    private boolean canDelete = true;
    /**
     * Seconds the resend wait starts from; restoreCountdown resets it to 60 and then lowers it
     * from the stored values.
     */
    private int waitSeconds = 60;

    /**
     * Back returns RESULT_OK and closes the screen. Resend posts a code request with type "1" and
     * codeNum "4"; its reply is handled in onPostExecute, where only success restarts the
     * countdown.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View view) {
            switch (view.getId()) {
                // 返回
                case R.id.back:
                    setResult(RESULT_OK);
                    finish();
                    break;
                // 重新发送
                case R.id.resend_msg:
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("phone", phone));
                    params.add(new BasicNameValuePair("type", "1"));
                    params.add(new BasicNameValuePair("codeNum", "4"));
                    MAsyncTask.doPost(ESNConstants.RequestInterface.INVOKE_REQUEST_PHONE_VERIFY_CODE, ESNConstants.URL_INVOKE + "NLUser/requestVerifyCode",
                            MsgVerifyActivity.this, params);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Window settings applied after the content is set: bottom gravity, no decor padding and
        // match-parent width make the screen a full-width sheet along the bottom.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Runs on every creation; with nothing stored it starts a fresh 60-second wait, so resend
        // is disabled as soon as the screen opens.
        restoreCountdown();
    }

    protected void initViews() {
        setContentView(R.layout.activity_msg_verify);
        phone = getIntent().getStringExtra("phone_num");
        TextView verifyDetail = (TextView) findViewById(R.id.verify_detail);
        numberPanel = (NumberPanel) findViewById(R.id.panel);
        numberPanel.setNumberClickListener(this);
        pwdView1 = (TextView) findViewById(R.id.et_pwd1);
        pwdView2 = (TextView) findViewById(R.id.et_pwd2);
        pwdView3 = (TextView) findViewById(R.id.et_pwd3);
        pwdView4 = (TextView) findViewById(R.id.et_pwd4);
        verifyDetail.setText(String.format(getString(R.string.verify_code_text3), phone));
        resendView = (TextView) findViewById(R.id.resend_msg);
        // Only the fourth cell is watched, because cells fill in order and the fourth changes only
        // when the last digit is entered or removed.
        pwdView4.addTextChangedListener(this);
        findViewById(R.id.back).setOnClickListener(clickListener);
        resendView.setOnClickListener(clickListener);
    }

    // 打开完善信息页面
    private void openUserInfo() {
        Intent i = new Intent(this, UserInfoActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: cells "1","2","3","4" join to "1234", length 4, which triggers the post; after
        // a delete or the dialog reset the code is shorter or empty and nothing is sent.
        String code = "" + pwdView1.getText() + pwdView2.getText() + pwdView3.getText() + pwdView4.getText();
        if (!TextUtils.isEmpty(code)) {
            if (code.length() == 4) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("phone", phone));
                params.add(new BasicNameValuePair("type", "1"));
                params.add(new BasicNameValuePair("code", code));
                MAsyncTask.doPost(ESNConstants.RequestInterface.INVOKE_REG_VERIFY_VERIFICATION_CODE, ESNConstants.URL_INVOKE + "NLUser/verifyCode",
                        this, params);
            }
        }
    }

    /**
     * Locks deletion as soon as verification begins, before any reply arrives.
     */
    @Override
    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface interfaceType) {
        switch (interfaceType) {
            case INVOKE_REG_VERIFY_VERIFICATION_CODE:
                canDelete = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface interfaceType, String result) {
        // The data part is parsed untyped because only error_code is read; "0" counts as success
        // for both requests.
        Jmodel<Object> jmodel = GsonUtils.getJmodel(result, new TypeToken<Object>() {
        }.getType());
        switch (interfaceType) {
            case INVOKE_REG_VERIFY_VERIFICATION_CODE:
                // On success, canDelete stays false and openUserInfo finishes this activity. On
                // failure, deletion is unlocked and the dialog clears the cells.
                if ("0".equals(jmodel.getError_code())) {
                    canDelete = false;
                    openUserInfo();
                    HttpResultUtil.showErrorByTipLevel(this,jmodel);
                } else {
                    canDelete = true;
                    showErrorDialog();
                }
                break;
            case INVOKE_REQUEST_PHONE_VERIFY_CODE:
                // A successful resend restarts the wait through restoreCountdown, which starts
                // again from 60 when no stored values remain.
                if ("0".equals(jmodel.getError_code())) {
                    restoreCountdown();
                }
                
                // The tip is shown for every resend reply, whether it succeeded or failed.
                HttpResultUtil.showErrorByTipLevel(this, jmodel);
                break;
            default:
                break;
        }
    }

    /**
     * The OK button empties all four cells. Clearing the fourth cell fires afterTextChanged with
     * an empty code, so no verify request is sent.
     */
    private void showErrorDialog() {
    	new CustomDialog.Builder(this)
    	.setDialogLocation(Gravity.CENTER)
    	.setMessage(getString(R.string.verify_code_error))
    	.setGrivty(Gravity.CENTER).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    			// 清除PWD
    			pwdView1.setText("");
    			pwdView2.setText("");
    			pwdView3.setText("");
    			pwdView4.setText("");
    		}
    	}).create().show();
    }
    
    /**
     * The remaining count is saved before the pending tick is removed, so the Runnable no longer
     * touches views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveCountdownState();
        handler.removeCallbacks(countdownTask);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveCountdownState();
    }
    
    /**
     * Saves only while a countdown label is shown, meaning the text differs from resend_msg. Both
     * values are stored as strings: the current countdown and elapsedRealtime at save time.
     */
    private void saveCountdownState() {
        if(!resendView.getText().toString().equals(getResources().getString(R.string.resend_msg))){
            /**
             * 此处保存了2个值，一个是当前重发验证码需要倒数的秒数，一个是当前保存的时间戳。
             * 计算:此刻要倒数的秒数 = 之前保存的秒数 - （当前时间戳 -  之前保存的时间戳） /1000
             */
            SharedPreferencesUtil.saveString(MsgVerifyActivity.this, "startWaitTime", countdown+"");
            SharedPreferencesUtil.saveString(MsgVerifyActivity.this, "systemClock", SystemClock.elapsedRealtime()+"");
        }
    }

    /**
     * The value goes into the first empty cell. When all four are filled, the click is ignored.
     */
    @Override
    public void onNumberClicked(String value) {
        TextView currentView = null;
        if (TextUtils.isEmpty(pwdView1.getText())) {
            currentView = pwdView1;
        } else if (TextUtils.isEmpty(pwdView2.getText())) {
            currentView = pwdView2;
        } else if (TextUtils.isEmpty(pwdView3.getText())) {
            currentView = pwdView3;
        } else if (TextUtils.isEmpty(pwdView4.getText())) {
            currentView = pwdView4;
        }
        if (currentView != null) {
            currentView.setText(value);
            numberPanel.invalidate();
            numberPanel.requestLayout();
        }
    }

    /**
     * Deletes are ignored while canDelete is false.
     */
    @Override
    public void onDeleteClicked() {
        if (canDelete)
            clearLastDigit();
    }

    /**
     * Scans from the fourth cell back to the first and empties the first non-empty one. Emptying
     * the fourth leaves three digits, so the watcher sends nothing.
     */
    private void clearLastDigit() {
        TextView currentView = null;
        if (!TextUtils.isEmpty(pwdView4.getText())) {
            currentView = pwdView4;
        } else if (!TextUtils.isEmpty(pwdView3.getText())) {
            currentView = pwdView3;
        } else if (!TextUtils.isEmpty(pwdView2.getText())) {
            currentView = pwdView2;
        } else if (!TextUtils.isEmpty(pwdView1.getText())) {
            currentView = pwdView1;
        }
        if (currentView != null) {
            currentView.setText("");
            numberPanel.invalidate();
            numberPanel.requestLayout();
        }
    }
    
    /**
     * Created during activity construction on the main thread, so countdownTask runs on the UI
     * thread and may update resendView.
     */
    private Handler handler =  new Handler();
    /**
     * Seconds currently counted down; each tick above 1 lowers it by one.
     */
    private int countdown;
    /**
     * Example starting at 3: the immediate first run shows 2, one second later 1, and one second
     * after that the stored values are cleared and the clickable resend label returns.
     */
    private Runnable countdownTask = new Runnable(){
        
        @Override
        public void run(){
            if (countdown > 1) {
                handler.postDelayed(this, 1000);
                countdown--;
                resendView.setText(String.format(getString(R.string.verify_code_resend), countdown));
            } else {
                handler.removeCallbacks(countdownTask);
                SharedPreferencesUtil.saveString(MsgVerifyActivity.this, "startWaitTime", "");
                SharedPreferencesUtil.saveString(MsgVerifyActivity.this, "systemClock", "");
                resendView.setText(R.string.resend_msg);
                resendView.setClickable(true);
            }
        }
    };
    
    private void restoreCountdown(){
        
        // Both values are read as strings with "" as the default, which means nothing is stored.
        String startWaitTime = SharedPreferencesUtil.getString(MsgVerifyActivity.this, "startWaitTime","");
        String systemClock = SharedPreferencesUtil.getString(MsgVerifyActivity.this, "systemClock","");
        waitSeconds = 60;
        // Both values must be non-empty; otherwise waitSeconds stays at the full 60.
        if(!TextUtils.isEmpty(startWaitTime) && !TextUtils.isEmpty(systemClock)){
            if(!startWaitTime.equals(getResources().getString(R.string.resend_msg))){

                long lastStamp = Long.parseLong(systemClock);
                long nowStamp = SystemClock.elapsedRealtime();
                // Elapsed time in whole seconds on the elapsed-realtime clock, e.g. saved at
                // 100000 ms and read at 112500 ms gives 12, so 45 saved seconds leaves 33.
                int howlong = (int)((nowStamp - lastStamp) / 1000);
                // Keeps only the digit characters of the stored value before parsing, e.g. "45"
                // stays "45".
                String lastWaitTime = extractDigits(startWaitTime);
                int lastInt = Integer.parseInt(lastWaitTime);

                waitSeconds = lastInt - howlong;
                // Negative remainders, or a clock that went back (reboot), give 0, which takes the
                // else branch below.
                if(waitSeconds < 1 || nowStamp < lastStamp){
                    waitSeconds = 0;
                }
            }
        }
        
        // A positive wait disables resend, shows the count and posts the first tick at once.
        // Otherwise the stored values are cleared and resend is enabled.
        if(waitSeconds > 0){
            resendView.setText(String.format(getString(R.string.verify_code_resend), waitSeconds));
            resendView.setClickable(false);
            countdown = waitSeconds;
            handler.post(countdownTask);
        } else {
            SharedPreferencesUtil.saveString(MsgVerifyActivity.this, "startWaitTime", "");
            SharedPreferencesUtil.saveString(MsgVerifyActivity.this, "systemClock", "");
            resendView.setClickable(true);
            resendView.setText(R.string.resend_msg);
        }

    }
    
    /**
     * Copies the characters '0' to '9' in their order, e.g. "a4b5" gives "45" and an empty source
     * gives "".
     */
    private String extractDigits(String src){
        String numString = "";
        for(int i = 0; i < src.length(); i++){
            if(src.charAt(i) >= '0' && src.charAt(i) <= '9'){
                numString += src.charAt(i);
            }
        }
        
        return numString;
    }

}
