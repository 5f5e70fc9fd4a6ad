/*
 * Drives phone-or-email verification for registering or SMS login. It sends a code after the user
 * confirms a dialog, and it keeps the returned session id and a registered flag. A one-second
 * countdown locks resending until it ends. The Next button is enabled only when the account text
 * is a mobile number or email and the code has at least four characters. Next then either logs in
 * through the login presenter for a registered account, or verifies the code and opens the
 * user-info screen. All server replies come back through onPostExecute.
 */
package com.selrivo.youpu.reg;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.selrivo.youpu.LoginPresenter;
import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.reg.countrycode.CountryCodeActivity;
import com.selrivo.youpu.vo.MsgResult;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.util.UtlsTools;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 登录注册界面
 */
public class RegActivity extends MFragmentActivity implements TextWatcher, MAsyncTask.NewOnTaskListener {
    public static String EXTRA_REG_TYPE = "reg_type";//注册方式
    public static int REG_TYPE_REGISTER = 0;//注册
    public static int REG_TYPE_SMS_LOGIN = 1;//短信登录

    //话机号码
    private EditText phoneEdit;
    /**
     * Last account text seen by afterTextChanged; updateNextButton validates this copy rather than
     * re-reading the field.
     */
    private String phone;
    /**
     * Social-login identity read from the launch intent; it is passed to the login presenter and
     * forwarded to UserInfoActivity.
     */
    private String socialOpenId;
    private String socialPlatform;
    private String socialName;
    /**
     * Either REG_TYPE_REGISTER (the default when the extra is absent) or REG_TYPE_SMS_LOGIN; it is
     * forwarded to UserInfoActivity.
     */
    private int regType;

    /**
     * Seconds left before a code can be resent: 0 before any send, positive while counting, -1
     * after the countdown ends; onBackPressed asks for confirmation only while it is positive.
     */
    private int countdownSeconds;
    // 注册协议
    private TextView agreeDealView;
    // 下一步
    private Button nextButton;
    private String requestId;
    private CustomDialog dialog;
    private NavBar navBar;
    private EditText msgCodeEdit;
    private TextView sendCodeView;
    //验证码：        0 可发送 1 发送中
    private int codeState = 0;
    /**
     * Session id from a successful send-code reply; it is required by both verifyCode and
     * loginWithCode, and is blanked on a failed send or after a successful verification.
     */
    private String sessionId;
    /**
     * True once the code field holds four or more characters.
     */
    private boolean msgCodeValid;
    /**
     * Set from the send-code reply; it picks login instead of code verification when Next is
     * pressed.
     */
    private boolean mobileRegistered;
    /**
     * Shared handler for the resend, Next, back and country-code views; AntiFastClickListener
     * filters rapid repeated clicks before onValidClick runs.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.tv_msg_code://重新发送验证码
                    // codeState is 1 from a successful send until the countdown ends, so taps in
                    // that window do nothing.
                    if (codeState == 1) {
                        return;
                    }
                    String text2 = phoneEdit.getText().toString();
                    if (Util.isMobileNum(text2) || Util.isEmail(text2)) {
                        //校验手机号码,清除账号信息
                        UserInfoManager.getInstance().clearLoginInfo();
                        UserInfoManager.getInstance().clear();
                        showSendCodeDialog();

                    } else {
                        ToastUtil.showToast(RegActivity.this, getString(R.string.please_input_right_number));
                    }
                    break;

                // 下一步
                case R.id.btn_next:
                    // The account is checked again here because the button state may lag behind
                    // the latest edit.
                    Util.hideInputMethod(RegActivity.this);
                    String phone = phoneEdit.getText().toString();
                    if (Util.isMobileNum(phone) || Util.isEmail(phone)) {
                        // 已注册则直接登录，否则校验验证码
                        if (mobileRegistered) {
                            loginWithCode();
                        } else {
                            verifyCode();
                        }
                    } else {
                        ToastUtil.showToast(RegActivity.this, getString(R.string.please_input_right_number));
                    }
                    break;

                case R.id.nav_left_bt:
                    RegActivity.this.onBackPressed();
                    break;

                // Request code 0 is matched in onActivityResult, where the chosen country is
                // saved.
                case R.id.country_code:
                    Intent it = new Intent(RegActivity.this, CountryCodeActivity.class);
                    RegActivity.this.startActivityForResult(it, 0);

                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(savedInstanceState);
    }

    /**
     * Reads the launch extras, binds the views and click listeners, and starts with Next disabled
     * at half opacity until both inputs are valid.
     */
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reg);
        socialOpenId = getIntent().getStringExtra("social_openid");
        socialPlatform = getIntent().getStringExtra("social_platform");
        socialName = getIntent().getStringExtra("social_name");
        regType = getIntent().getIntExtra(EXTRA_REG_TYPE, REG_TYPE_REGISTER);
        // A fresh random id is created each time the screen is built.
        requestId = UUID.randomUUID().toString();
        navBar = (NavBar) findViewById(R.id.nav_bar);
        phoneEdit = (EditText) findViewById(R.id.phone);
        agreeDealView = (TextView) findViewById(R.id.agree_deal);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setAlpha(0.5f);
        msgCodeEdit = (EditText) findViewById(R.id.et_msg_code);
        sendCodeView = (TextView) findViewById(R.id.tv_msg_code);
        // The agreement view must already hold its layout text, because buildAgreementText reads
        // it to place the spans; LinkMovementMethod is what makes the clickable span respond to
        // taps.
        agreeDealView.setText(buildAgreementText());
        agreeDealView.setMovementMethod(LinkMovementMethod.getInstance());
        agreeDealView.setHighlightColor(getResources().getColor(android.R.color.transparent));

        phoneEdit.addTextChangedListener(this);
        agreeDealView.setOnClickListener(clickListener);
        findViewById(R.id.nav_bar).setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        sendCodeView.setOnClickListener(clickListener);
        findViewById(R.id.country_code).setOnClickListener(clickListener);
        nextButton.setEnabled(false);
        if (regType == REG_TYPE_SMS_LOGIN) {
            navBar.setTitle(R.string.sms_login);
        }
        msgCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked here, so "1234" enables Next while "123" keeps it
                // disabled; the server decides whether the code is correct.
                msgCodeValid = msgCodeEdit.getText().toString().length() >= 4;
                updateNextButton();
            }
        });
        codeState = 0;

    }

    // 注册协议的文本
    private SpannableStringBuilder buildAgreementText() {
        // Colours part of the agreement sentence and makes its tail a link that opens the
        // agreement page, using fixed character offsets into the text currently shown.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAgreement();
            }
        };
        String content = agreeDealView.getText().toString();
        ForegroundColorSpan enFormat = new ForegroundColorSpan(
                Util.getMColor(getResources(), R.color.black_text_color));
        ForegroundColorSpan zhFormat = new ForegroundColorSpan(
                Util.getMColor(getResources(), R.color.black_text_color));
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        // For the English sentence, 13 to 24 is "Next button", and 53 to the end runs from the
        // space before the quoted agreement title to the end of the line.
        if (content.equals("Clicking the Next button, that means you agree to the \"U-Space Service Agreement\"")) {
            ssb.setSpan(enFormat, 13, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(zhFormat, 53, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ClickableLinkSpan(clickListener), 53, content.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // For any other text, fixed offsets 2 to 5 are coloured and index 14 to the end
            // becomes the link; changing the wording of the string resource means updating these
            // offsets.
            ssb.setSpan(enFormat, 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(zhFormat, 14, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ClickableLinkSpan(clickListener), 14, content.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Caches the account text and re-evaluates Next on every edit of the phone/email field.
        phone = phoneEdit.getText().toString();
        updateNextButton();
    }

    /**
     * Logs in a registered account with the typed code and the stored sessionId. Success closes
     * this screen, and errors are shown by tip level.
     */
    private void loginWithCode() {
        final LoginPresenter presenter = new LoginPresenter(new LoginPresenter.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                finish();
            }

            @Override
            public void showLoading(int i) {
                showProgressDialog(i);
            }

            @Override
            public void hideLoading() {
                dismissProgressDialog();
            }

            @Override
            public void onLoginError(Jmodel jmodel) {
                HttpResultUtil.showErrorByTipLevel(RegActivity.this, jmodel);
            }
        });
        presenter.setSocialInfo(socialOpenId, socialPlatform, socialName);
        // Continues only when this returns false; otherwise the network dialog is shown instead.
        if (!UtlsTools.showNetworkDisableDialog(RegActivity.this)) {             //判断是否开启网络
            // The login runs in the permission callback whatever the granted and denied lists
            // contain, so it proceeds even if the phone-state permission is refused.
            PermissionManager.getInstance().requestPhoneStatePerm(this, 1001, new PermissionManager.PermissionCallback() {
                @Override
                public void permissionResult(int requestCode, @NonNull List<String> granted, @NonNull List<String> deniedList) {
                    presenter.login(phone, msgCodeEdit.getText().toString(), sessionId);
                }
            });
        }
    }

    /**
     * A link span that forwards taps to the given listener and draws in the normal text colour
     * with no underline, so the link blends into the sentence.
     */
    private class ClickableLinkSpan extends ClickableSpan implements View.OnClickListener {

        private final View.OnClickListener listener;

        public ClickableLinkSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Util.getMColor(getResources(), R.color.black_text_color));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
            listener.onClick(v);
        }

    }

    private void updateNextButton() {
        // Next needs both a valid mobile number or email and a code of at least four characters.
        boolean enable = (Util.isMobileNum(phone) || Util.isEmail(phone)) & msgCodeValid;
        nextButton.setEnabled(enable);
        nextButton.setAlpha(enable ? 1.0f : 0.5f);
    }

    @Override
    protected void onDestroy() {
        // Stops pending countdown ticks so the runnable does not update views after the activity
        // is gone.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }

    private void verifyCode() {
        // Sends the typed code with the stored sessionId for a server check; "type" 1 matches the
        // value used when requesting the code.
        Map<String, String> maps25 = new HashMap<>();
        maps25.put("type", "1");
        maps25.put("code", msgCodeEdit.getText().toString());
        maps25.put("sessid", sessionId);
        ESNConstants.RequestInterface requestInterface;
        // Phones go to the phone-verify endpoint under "phone"; anything else is treated as email.
        if (Util.isMobileNum(phoneEdit.getText().toString())) {
            maps25.put("phone", phoneEdit.getText().toString());
            requestInterface = ESNConstants.RequestInterface.INVOKE_VERIFY_PHONE_CODE;
        } else {
            maps25.put("email", phoneEdit.getText().toString());
            requestInterface = ESNConstants.RequestInterface.INVOKE_VERIFY_EMAIL_CODE;
        }
        MAsyncTask.doPost(new NewRequestModel(null, ESNConstants.InvokeRequestCategory.NLUSER, requestInterface, maps25, 2),
                new CommonDataParser(), this);
    }

    /**
     * 发送验证码
     */
    private void showSendCodeDialog() {
        String content;
        // The dialog text template depends on whether the account is a phone number or an email;
        // the account is formatted into it.
        if (Util.isMobileNum(phoneEdit.getText().toString())) {
            content = getString(R.string.send_msg_content);
        } else {
            content = getString(R.string.send_email_content);
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.send_msg_hint));
        builder.setMessage(String.format(content, phoneEdit.getText().toString()));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                RegActivity.this.dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Which send method runs is decided from the field text at the moment OK
                        // is tapped.
                        RegActivity.this.dialog.dismiss();
                        if (Util.isMobileNum(phoneEdit.getText().toString())) {
                            sendPhoneCode();
                        } else {
                            sendEmailCode();
                        }

                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    private void sendPhoneCode() {
        // Requests an SMS code, sending the current time in milliseconds with the value
        // EncryptUtil derives from it, plus the device id; the reply is parsed into MsgResult.
        dialog.dismiss();
        showProgressDialog(getString(R.string.sms_now));
        Map<String, String> maps = new HashMap<>();
        maps.put("phone", phoneEdit.getText().toString());
        maps.put("type", "1");
        // The same timestamp string is sent as "es_time" and used as the input for "es", so the
        // two are computed from one value.
        String curTime = String.valueOf(System.currentTimeMillis());
        maps.put("es_time", curTime);
        maps.put("es", EncryptUtil.getMsgCodeEncry(curTime));
        maps.put("device_id", Util.getDeviceId(ESNBaseApplication.getContext()));
        MAsyncTask.doPost(new NewRequestModel(null, ESNConstants.InvokeRequestCategory.NLUSER,
                ESNConstants.RequestInterface.INVOKE_REQUEST_PHONE_VERIFY_CODE, maps, 2), new CommonDataParser(MsgResult.class), this);

    }

    private void sendEmailCode() {
        dialog.dismiss();
        showProgressDialog(getString(R.string.send_email_now));
        Map<String, String> maps = new HashMap<>();
        maps.put("email", phoneEdit.getText().toString());
        maps.put("type", "1");
        String curTime = String.valueOf(System.currentTimeMillis());
        maps.put("es_time", curTime);
        maps.put("es", EncryptUtil.getMsgCodeEncry(curTime));
        maps.put("device_id", Util.getDeviceId(ESNBaseApplication.getContext()));
        MAsyncTask.doPost(new NewRequestModel(null, ESNConstants.RequestInterface.INVOKE_REQUEST_EMAIL_VERIFY_CODE, maps, 2), new CommonDataParser(MsgResult.class), this);

    }

    /**
     * Posts to the thread that creates the activity, so countdown ticks update views on the UI
     * thread.
     */
    private Handler handler = new Handler();
    private Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            // Example: startCountdown(60) shows 60, and the first run shows 59 at once. Each run
            // then re-posts itself one second later and decrements, until the run that finds 1
            // resets the view.
            if (countdownSeconds > 1) {
                handler.postDelayed(this, 1000);
                countdownSeconds--;
                sendCodeView.setText(String.format(getString(R.string.verify_code_resend), countdownSeconds));
            } else {
                // Setting -1 marks the countdown as finished, so onBackPressed no longer asks for
                // confirmation.
                countdownSeconds = -1;
                handler.removeCallbacks(countdownRunnable);
                // The stored wait marker is set to -1, codeState is reset and the label returns to
                // its default, re-enabling resend.
                SharedPreferencesUtil.saveString(RegActivity.this, "startWaitTime", "-1");
                sendCodeView.setText(R.string.get_verify_code);
                codeState = 0;
            }

        }
    };

    /**
     * 注册协议页面
     */
    private void openAgreement() {
        // Opens the agreement URL in the in-app browser with its own title and the app's
        // navigation-bar colour.
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.putExtra("url", ESNConstants.REG_AGREEMENT_HTML);
        intent.putExtra("nav_title", getString(R.string.reg_agreement));
        intent.putExtra("nav_bg", getResources().getColor(R.color.nav_bg));
        startActivity(intent);
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {

    }


    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, Object data) {
        // The progress dialog is dismissed for every reply, including ones that follow no shown
        // progress dialog.
        dismissProgressDialog();
        try {
            switch (requestInterface) {
                case INVOKE_REQUEST_PHONE_VERIFY_CODE:
                case INVOKE_REQUEST_EMAIL_VERIFY_CODE:
                    if (data instanceof Jmodel) {
                        Jmodel jmodel = (Jmodel) data;
                        // An error code of "0" means success; the payload is then a MsgResult
                        // carrying the session id and the registered flag.
                        if ("0".equals(jmodel.getError_code())) {
                            MsgResult msgResult = (MsgResult) jmodel.getData();
                            sessionId = msgResult.getSessid();
                            // A Mobile_registed value of "1" makes Next log in instead of
                            // verifying.
                            mobileRegistered = "1".equals(msgResult.getMobile_registed());
                            codeState = 1;
                            // codeState becomes 1 only after a successful send, so resend stays
                            // locked until the 60-second countdown ends.
                            startCountdown(60);
                        } else {
                            // A failed or unparseable send blanks sessionId, so a later verify or
                            // login carries no stale session.
                            sessionId = "";
                            HttpResultUtil.showErrorByTipLevel(this, jmodel);
                        }
                    } else {
                        sessionId = "";
                    }
                    break;
                case INVOKE_VERIFY_PHONE_CODE:
                case INVOKE_VERIFY_EMAIL_CODE:
                    if (data instanceof Jmodel) {
                        Jmodel jmodel = (Jmodel) data;
                        if ("0".equals(jmodel.getError_code())) {
                            // A verified code opens the user-info step with the social identity,
                            // session id, account text and reg type.
                            Intent i = new Intent(this, UserInfoActivity.class);
                            i.putExtra("social_openid", socialOpenId);
                            i.putExtra("social_platform", socialPlatform);
                            i.putExtra("social_name", socialName);
                            i.putExtra("extra_sessid", sessionId);
                            i.putExtra("phone_num", phoneEdit.getText().toString());
                            i.putExtra(EXTRA_REG_TYPE, regType);
                            startActivity(i);
                            // The session is blanked once handed over, so pressing Next again
                            // sends an empty sessid.
                            sessionId = "";
                        } else {
                            HttpResultUtil.showErrorByTipLevel(this, jmodel);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // Any exception from the casts or the reply handling is printed and ignored, leaving
            // the screen unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Starts the resend countdown at startTime seconds; zero or a negative value resets the resend
     * state at once instead.
     */
    private void startCountdown(int startTime) {
        countdownSeconds = startTime;
        if (startTime > 0) {
            sendCodeView.setText(String.format(getString(R.string.verify_code_resend), startTime));
            handler.post(countdownRunnable);
        } else {
            SharedPreferencesUtil.saveString(RegActivity.this, "startWaitTime", "-1");
            codeState = 0;
            sendCodeView.setText(R.string.get_verify_code);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the country picker started from the country-code view.
        switch (requestCode) {
            case 0:
                // Only result code 0 with data is handled; the bundle's code and name are saved to
                // preferences for use at login.
                if (resultCode == 0 && data != null) {
                    Bundle bu = data.getBundleExtra("bundle");
                    if (bu != null) {
                        String countryName = bu.getString("countryName");
                        //登录时，所属地标识
                        SharedPreferencesUtil.saveString(this, "countryCode", bu.getString("countryCode"));
                        SharedPreferencesUtil.saveString(this, "countryName", countryName);
                    }
                }
                break;
            // Request code 1 resets the navigation title to the registration title.
            case 1:
                navBar.setTitle(getString(R.string.reg_title));
                break;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // While a countdown is running, back shows a confirmation dialog whose OK button finishes
        // the activity.
        if (countdownSeconds > 0) {
            DialogUtil.showTimeTaskDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }
}
