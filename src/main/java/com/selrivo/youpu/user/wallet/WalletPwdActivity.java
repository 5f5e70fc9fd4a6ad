/*
 * Runs a six-digit pay-password flow over three ViewAnimator pages, each with its own keypad: old
 * (0), new (1) and confirm (2). In change mode (2), a complete old password goes to the server,
 * and the code it returns is kept in verifyCode before page 1 opens. Create (1) and forget (3)
 * start on page 1, and forget takes its code from the intent. A new password unlike the old one
 * leads to confirmation, and a match arms the button, which submits code and password, fetching a
 * code first in create mode. A rejected submit returns change and create to page 1 and closes
 * forget.
 */
package com.selrivo.youpu.user.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.selrivo.youpu.R;
import com.selrivo.youpu.view.PwdEditText;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改钱包密码页面
 * 
 */
public class WalletPwdActivity extends MFragmentActivity2 {

    /**
     * The displayed child index decides which input receives keypad digits and deletes.
     */
    private ViewAnimator flipper;

    private PwdEditText oldInput;

    private PwdEditText newInput;

    private PwdEditText confirmInput;

    // 1: 创建，2: 修改，3: 忘记
    private int fromMode;

    /**
     * Last complete old password sent for checking; a new password equal to it is refused, and a
     * retry after a rejected submit resends it. It stays null outside change mode.
     */
    private String currentPwd;

    /**
     * New password awaiting confirmation, set when page 2 opens and cleared after a rejected
     * submit.
     */
    private String firstPwd;

    private String confirmedPwd;

    private int currentPage;

    /**
     * Code sent with the final submit. It comes from the old-password check in change mode, the
     * intent in forget mode, or a separate request in create mode.
     */
    private String verifyCode = null;

    private Map<String, String> params;

    /**
     * Set after a rejected submit so that, in change mode, the next submit first checks the old
     * password again to get a code.
     */
    private boolean resendPending = false;

    /**
     * True only while page 2 holds six digits equal to firstPwd; the confirm button does nothing
     * otherwise.
     */
    private boolean confirmReady = false;

    private Button confirmBtn;

    /**
     * Only forget mode reads "code". Example: WalletManageActivity passes mode 2 with request code
     * 1 for change and mode 1 with request code 3 for create.
     */
    public static void launch(Activity context, int fromMode, String code, int requestCode) {
        Intent i = new Intent(context, WalletPwdActivity.class);
        i.putExtra("from", fromMode);
        i.putExtra("code", code);
        context.startActivityForResult(i, requestCode);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wallet_pwd);

        flipper = (ViewAnimator) findViewById(R.id.wallet_viewFlipper);
        // A missing extra defaults to create mode.
        fromMode = getIntent().getIntExtra("from", 1);
        // Page 0 is skipped because these modes check no old password.
        if (fromMode == 1 || fromMode == 3){
            // 忘记密码，创建密码一样
            flipper.setDisplayedChild(1);
        }

        // All three pages are wired whatever the mode, so keypad, back handling and watchers work
        // on any page shown later.
        View mOldLayout = flipper.getChildAt(0);
        oldInput = (PwdEditText) mOldLayout.findViewById(R.id.wallet_pwd);
        TextView oldNotify = (TextView) mOldLayout.findViewById(R.id.wallet_pwd_notify);
        NavBar oldBar = (NavBar) mOldLayout.findViewById(R.id.nav_bar);

        View mNewLayout = flipper.getChildAt(1);
        newInput = (PwdEditText) mNewLayout.findViewById(R.id.wallet_pwd);
        TextView newNotify = (TextView) mNewLayout.findViewById(R.id.wallet_pwd_notify);
        NavBar newBar = (NavBar) mNewLayout.findViewById(R.id.nav_bar);

        View mConfirmLayout = flipper.getChildAt(2);
        confirmInput = (PwdEditText) mConfirmLayout.findViewById(R.id.wallet_pwd);
        TextView confirmNotify = (TextView) mConfirmLayout.findViewById(R.id.wallet_pwd_notify);
        NavBar confirmBar = (NavBar) mConfirmLayout.findViewById(R.id.nav_bar);

        confirmBtn = (Button) mConfirmLayout.findViewById(R.id.wallet_pwd_btn);

        // Every page has its own keypad, but keypadListener picks the target input from the
        // displayed page, not from the pressed key.
        inflateNumberPanel(mOldLayout);
        inflateNumberPanel(mNewLayout);
        inflateNumberPanel(mConfirmLayout);

        confirmBtn.setOnClickListener(keypadListener);
        oldBar.setOnClickListener(keypadListener);
        newBar.setOnClickListener(keypadListener);
        confirmBar.setOnClickListener(keypadListener);

        oldNotify.setText(getResources().getString(R.string.input_old_pwd));
        newNotify.setText(getResources().getString(R.string.input_new_pwd));
        confirmNotify.setText(getResources().getString(R.string.input_confirm_pwd));

        if (fromMode == 1) {
            oldBar.setTitle(getResources().getString(R.string.create_pwd));
            newBar.setTitle(getResources().getString(R.string.create_pwd));
            confirmBar.setTitle(getResources().getString(R.string.create_pwd));

        } else if (fromMode == 3) {
            oldBar.setTitle(getResources().getString(R.string.forget_pwd));
            newBar.setTitle(getResources().getString(R.string.forget_pwd));
            confirmBar.setTitle(getResources().getString(R.string.forget_pwd));
            // Change mode gets its code from the old-password check, and create mode requests one
            // on submit.
            verifyCode = getIntent().getStringExtra("code");
        } else {
            oldBar.setTitle(getResources().getString(R.string.change_pwd));
            newBar.setTitle(getResources().getString(R.string.change_pwd));
            confirmBar.setTitle(getResources().getString(R.string.change_pwd));
        }


        /**
         * 输入老的密码
         */
        oldInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: the sixth digit makes "123456", which is stored and sent for checking;
                // shorter or empty text, as after clearText, does nothing.
                String pwd = s.toString().trim();
                if (!TextUtils.isEmpty(pwd) && pwd.length() == 6) {
                    currentPwd = pwd;
                    requestModifyCode(pwd);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        newInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires for the clearText call below, whose empty text fails the length
                // check.
                final String newPwd = s.toString().trim();
                if (!TextUtils.isEmpty(newPwd) && newPwd.length() == 6) {
                    // In create and forget modes currentPwd is null, so any new password passes
                    // this test.
                    if(!TextUtils.equals(currentPwd,newPwd )){
                        // The page switch runs 100 ms later with the captured value, by which time
                        // the field has already been cleared below.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showConfirmStep(newPwd);
                            }
                        },100);
                    }else{
                        ToastUtil.showToast(WalletPwdActivity.this,getString(R.string.pwd_should_not_same));
                    }
                    // Cleared in both cases, so page 1 is always blank when shown again.
                    clearText(newInput);
                }
            }
        });

        confirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String confirmPwd = s.toString().trim();
                if (!TextUtils.isEmpty(confirmPwd) && confirmPwd.length() == 6) {
                    // A match only arms the button and keeps the value; nothing is sent until the
                    // button is pressed.
                    if (TextUtils.equals(firstPwd, confirmPwd)) {
                        confirmBtn.setSelected(true);
                        confirmReady = true;
                        confirmedPwd = confirmPwd;
                    } else {
                        // On a mismatch both entries are discarded and page 1 comes back; clearing
                        // confirmInput re-enters this watcher, whose else branch resets
                        // confirmReady.
                        clearText(confirmInput);
                        clearText(newInput);
                        ToastUtil.showToast(WalletPwdActivity.this,getString(R.string.pwd_not_same));
                        confirmBtn.setSelected(false);
                        confirmBtn.setVisibility(View.GONE);
                        flipper.showPrevious();
                    }
                } else {
                    // Any edit that breaks the six-digit match, such as a delete, disarms the
                    // button.
                    confirmBtn.setSelected(false);
                    confirmReady = false;
                }
            }
        });
    }

    /**
     * 添加键盘监听
     */
    private void inflateNumberPanel(View parent) {
        // A ViewStub inflates only once, which happens here per page; every child of every table
        // row then gets keypadListener.
        View numPanel = ((ViewStub) parent.findViewById(R.id.wallet_pwd_input_number)).inflate();
        TableLayout mNumPad = (TableLayout) numPanel.findViewById(R.id.number_panel);
        int numRows = mNumPad.getChildCount();
        for (int i = 0; i < numRows; i++) {
            TableRow numRow = (TableRow) mNumPad.getChildAt(i);

            for (int j = 0; j < numRow.getChildCount(); j++) {
                View vi = numRow.getChildAt(j);
                vi.setOnClickListener(keypadListener);
            }

        }
    }

    private AntiFastClickListener keypadListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View view) {

            switch (view.getId()) {
            /**
             * 返回按钮
             */
            case R.id.nav_left_bt:
                onBackPressed();
                break;
                /**
                 * 删除键
                 */
                case R.id.delete:
                    currentPage = flipper.getDisplayedChild();
                    if (currentPage == 0) {
                        deleteDigit(oldInput);
                    } else if (currentPage == 1) {
                        deleteDigit(newInput);
                    } else if (currentPage == 2) {
                        deleteDigit(confirmInput);
                    }
                    break;
                case R.id.wallet_pwd_btn:
                    // Create mode first requests a code, whose reply calls submitOrRetry, so both
                    // paths end in submitModify or a repeat old-password check.
                    if (confirmReady) {
                        if (fromMode == 1) {
                            requestVerifyCode();
                        }
                        else {
                            submitOrRetry();
                        }
                    }
                    break;
                default:
                    // Any other Button acts as a digit key through its label; other views without
                    // a matching id do nothing.
                    if (view instanceof Button) {
                        final String digit = ((Button) view).getText().toString();
                        currentPage = flipper.getDisplayedChild();
                        if (!TextUtils.isEmpty(digit)) {
                            if (currentPage == 0) {
                                appendDigit(digit, oldInput);
                            } else if (currentPage == 1) {
                                appendDigit(digit, newInput);
                            } else if (currentPage == 2) {
                                appendDigit(digit, confirmInput);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * setText re-fires that input's TextWatcher, which is where a sixth digit starts the next
     * step.
     */
    private void appendDigit(String digit, TextView input) {
        String currentStr = input.getText().toString();
        input.setText(currentStr + digit);
        input.invalidate();
    }

    private void deleteDigit(PwdEditText input) {
        String currentStr = input.getText().toString();
        if (!TextUtils.isEmpty(currentStr)) {
            // Example: "1234" becomes "123"; the empty check keeps substring from getting an end
            // of -1.
            input.setText(input.getText().toString().substring(0, input.length() - 1));
            input.invalidate();
        }
    }

    /**
     * 申请修改密码code
     *
     * @param newPwd 待验证的旧密码
     */
    private void requestModifyCode(String newPwd) {

        // The reply reaches onPostExecute as INVOKE_WALLET_PASSWORD_GET_MODIFY_CODE.
        params = new HashMap<>();
        params.put("payWord", newPwd);

        // 验证旧密码
        MAsyncTask.invokeApi(InvokeRequestCategory.PAYWORD,
                RequestInterface.INVOKE_WALLET_PASSWORD_GET_MODIFY_CODE,
                params, this);
    }

    /**
     * 显示确认新密码阶段
     */
    private void showConfirmStep(String pwd) {

        // The button is shown unselected; the confirm watcher selects it on a match.
        firstPwd = pwd.toString();
        confirmBtn.setVisibility(View.VISIBLE);
        confirmBtn.setSelected(false);

        flipper.showNext();
    }

    /**
     * 申请验证码
     */
    private void requestVerifyCode() {
        MAsyncTask.invokeApi(InvokeRequestCategory.PAYWORD,
                RequestInterface.INVOKE_WALLET_PASSWORD_GET_CODE,
                null, this);
    }

    /**
     * 输入错误时再输一次
     */
    private void submitOrRetry() {
        // Only change mode repeats the old-password check after a rejection; that reply arrives
        // while page 2 is shown, so onModifyCodeReceived submits at once.
        if (resendPending && fromMode == 2) {
            requestModifyCode(currentPwd);
        } else {
            submitModify();
        }
    }

    /**
     * 提交修改密码请求
     */
    private void submitModify() {
        // Without a code nothing is sent.
        if (!TextUtils.isEmpty(verifyCode)) {
            params = new HashMap<>();
            params.put("code", verifyCode);
            params.put("payWord", confirmedPwd);
            MAsyncTask.invokeApi(InvokeRequestCategory.PAYWORD,
                    RequestInterface.INVOKE_WALLET_PASSWORD_MODIFY,
                    params, this);
        }
    }

    @Override
    public void onPreExecute(TaskMessage msg, RequestInterface requestInterface) {
        super.onPreExecute(msg, requestInterface);
    }

    @Override
    public void onPostExecute(TaskMessage msg, RequestInterface requestInterface,
            String definiteResult) {
        super.onPostExecute(msg, requestInterface, definiteResult);

        try {
            // Each branch treats error_code "0" as success; a parse error or a missing data field
            // is caught below and only printed.
            switch (requestInterface) {
            /**
             * 申请修改密码code
             */
            case INVOKE_WALLET_PASSWORD_GET_MODIFY_CODE:
                JSONObject modifyObj = new JSONObject(definiteResult);
                if ("0".equals(modifyObj.optString("error_code"))) {
                    onModifyCodeReceived(modifyObj.getString("data"));

                } else {
                    ToastUtil.showToast(this, modifyObj.optString("error_description"));
                    // A rejected old password empties page 0 so it can be typed again.
                    clearText(oldInput);
                }

                break;


            /**
             * 申请验证码
             */
            case INVOKE_WALLET_PASSWORD_GET_CODE:
                JSONObject obj = new JSONObject(definiteResult);
                if ("0".equals(obj.optString("error_code"))) {
                    onVerifyCodeReceived(obj.getString("data"));

                } else {
                    ToastUtil.showToast(this, obj.optString("error_description"));
                }

                break;

            case INVOKE_WALLET_PASSWORD_MODIFY:
                JSONObject obj1 = new JSONObject(definiteResult);
                if ("0".equals(obj1.optString("error_code"))) {
                    Util.hideInputMethod(WalletPwdActivity.this);
                    if (fromMode == 1) {
                        ToastUtil.showToast(this, getString(R.string.pwd_setting_success));
                    } else {
                        ToastUtil.showToast(this, getString(R.string.pwd_change_success));
                    }
                    // RESULT_OK makes WalletManageActivity close in turn.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast(this, new JSONObject(definiteResult).optString("error_description"));

                    // 输入错误时再输一次
                    if (fromMode == 3) {
                        finish();
                    }else {
                        // Change and create restart at page 1 with the armed state cleared.
                        firstPwd = null;
                        confirmReady = false;
                        resendPending = true;
                        clearText(confirmInput);
                        clearText(newInput);
                        flipper.showPrevious();
                    }

                }
                break;
            default:
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On page 0 this is the first check: the code is stored and page 1 opens. On a later page it
     * is a repeat check from submitOrRetry, so the password is submitted with the new code at
     * once.
     */
    private void onModifyCodeReceived(String code) {
        // 申请验证码第一次
        verifyCode = code;
        clearText(oldInput);
        if (flipper.getDisplayedChild() == 0) {
            flipper.showNext();
        } else {
            // 重新申请，第二次之类
            submitModify();
        }
    }


    /**
     * Only create mode requests this code, and resendPending counts only in change mode, so this
     * always ends in submitModify.
     */
    private void onVerifyCodeReceived(String code) {
        verifyCode = code;
        submitOrRetry();
    }

    @Override
    public void onBackPressed() {

        int currentChild = flipper.getDisplayedChild();
        // The first page of each mode closes the screen: page 0 for change, page 1 for create and
        // forget.
        if (currentChild == 0 || ((fromMode == 1 || fromMode == 3) && currentChild == 1)) {
            finish();
            return;
        }

        // Every input is emptied before stepping back one page, so a page entered again starts
        // blank; in change mode, leaving page 1 means the old password must be typed again.
        clearText(oldInput);
        clearText(newInput);
        clearText(confirmInput);
        flipper.showPrevious();


    }

    /**
     * setText fires the view's TextWatcher, so each watcher must ignore empty text.
     */
    private void clearText(TextView v) {
        v.setText("");
        v.invalidate();
    }

}
