/*
 * Lets a user set a new password after a phone or email recovery step, taking phone, email and
 * session id from the intent. The submit button is enabled only while the text has 6 to 20
 * characters and contains no '<' or '>'. Submitting posts the password, session id and whichever
 * of phone and email are present to the modify-password interface, and the reply arrives in
 * onPostExecute. Success shows a toast and opens LoginActivity; an error is shown through
 * HttpResultUtil. Leaving through the nav bar or the system back key first asks for confirmation.
 */
package com.selrivo.youpu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiDialogFastClickListener;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 修改密码页面
 */
public class ModifyPasswordActivity extends MFragmentActivity implements MAsyncTask.NewOnTaskListener {

    private String phone;
    private String email;

    private EditText passwordEdit;//密码输入框
    private ImageView showHideIcon;//显示隐藏图标
    private Button commitButton;//提交按钮

    private String password;
    /**
     * Sent as "sessid" even when the extra is missing, in which case the map holds null for it.
     */
    private String sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        phone = getIntent().getStringExtra("find_pwd_phone_num");
        email = getIntent().getStringExtra("find_pwd_email");

        sessionId = getIntent().getStringExtra("extra_sessid");
        initViews();
    }

    private void initViews() {

        //设置标题
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        // clickListener only acts on the ids it switches on; for the nav bar that id is
        // R.id.nav_left_bt.
        navBar.setOnClickListener(clickListener);
        // Only email recovery changes the title; the phone flow keeps the layout's own title.
        if (!TextUtils.isEmpty(email)) {
            navBar.setTitle(getString(R.string.find_pwd_by_email));
        }

        passwordEdit = (EditText) findViewById(R.id.et_password);
        showHideIcon = (ImageView) findViewById(R.id.iv_pwd_show_hide);

        showHideIcon.setOnClickListener(clickListener);
        // Starts unselected to match the masked text. From here on, the icon's selected state is
        // the only record of whether the password is shown.
        showHideIcon.setSelected(false);

        commitButton = (Button) findViewById(R.id.btn_commit);
        // Stays disabled until the watcher below sees a valid password.
        setCommitEnabled(false);
        commitButton.setOnClickListener(clickListener);
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // For example, "abc12" (5 chars) keeps submit disabled, "abc123" enables it, and
                // "abc<123" fails the pattern. Length counts UTF-16 chars, and an empty string
                // matches the pattern but fails the length check.
                if (str.length() >= 6 && str.length() <= 20 && Pattern.matches("[^<>]*", str)) {
                    //同时满足条件，才能够支持输入
                    setCommitEnabled(true);
                } else {
                    setCommitEnabled(false);
                }
            }
        });
    }

    //设置提交按钮是否可用
    private void setCommitEnabled(boolean enabled) {
        commitButton.setEnabled(enabled);
        // Half alpha gives a visual cue for the disabled state in addition to setEnabled.
        commitButton.setAlpha(enabled ? 1.0F : 0.5F);
    }

    private void submitPassword() {
        password = passwordEdit.getText().toString();

        Map<String, String> params = new HashMap<String, String>();
        // Only non-empty values are sent. If both phone and email are given, both go in; if
        // neither is given, only password and sessid are sent.
        if (!TextUtils.isEmpty(phone)) {
            params.put("phone", phone);
        }

        if (!TextUtils.isEmpty(email)) {
            params.put("email", email);
        }

        params.put("password", password);
        params.put("sessid", sessionId);

        NewRequestModel requestModel = new NewRequestModel(null, ESNConstants.InvokeRequestCategory.NLUSER,
        		ESNConstants.RequestInterface.INVOKE_MODIFY_PWD, params, 2);
        MAsyncTask.doPost(requestModel,
                new CommonDataParser(), this);
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface ri) {

    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface ri, Object result) {
        // Any exception, such as a result that is not a Jmodel, is only logged, and the screen
        // stays as it was.
        try {
            switch (ri) {
                case INVOKE_MODIFY_PWD:
                    Jmodel model = (Jmodel) result;
                    // Only the string "0" counts as success; a null or any other code goes to
                    // showError.
                    if ("0".equals(model.getError_code())) {
                        ToastUtil.showToast(this, R.string.modify_success);
                        // LoginActivity is started without finishing this activity, so this screen
                        // stays on the back stack.
                        startActivity(new Intent(this, LoginActivity.class));
                    } else {
                        showError(model);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showError(Jmodel jmodel) {
        HttpResultUtil.showErrorByTipLevel(this, jmodel);
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.iv_pwd_show_hide:
                    // Toggling the icon flips the mode. Selected shows plain text through
                    // HideReturnsTransformationMethod, and unselected masks the text again.
                    showHideIcon.setSelected(!showHideIcon.isSelected());
                    if (showHideIcon.isSelected()) {
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    break;
                case R.id.btn_commit:
                    submitPassword();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.modify_failure1); //设置对话框的提示信息
        // The nav bar back button and the system back key both arrive here, so both show this
        // dialog.
        builder.setPositiveButton("确定", new AntiDialogFastClickListener() {

            @Override
            public void onValidClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Calls the superclass directly, because this class's own onBackPressed would only
                // show the dialog again.
                ModifyPasswordActivity.super.onBackPressed();
            }
        });

        builder.setNegativeButton("取消", new AntiDialogFastClickListener() {

            @Override
            public void onValidClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
