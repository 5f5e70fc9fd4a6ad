/*
 * Password change screen. The nav bar's right text validates the three fields and posts the old
 * and new password to the modifyPassword endpoint, and taskListener turns the JSON reply into a
 * toast. Checks run in order, each stopping with its own toast: every field non-empty, the new
 * password equal to the confirmation after trimming, then the new password against the allowed
 * pattern. A reply with error_code 0 shows success and leaves through onBackPressed; any other
 * reply shows its error_description and keeps the screen open.
 */
package com.selrivo.youpu.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPasswordActivity extends MFragmentActivity2 {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, UserPasswordActivity.class);
        activity.startActivity(intent);
    }
    
    private EditText               oldPasswordEdit;
    private EditText               newPasswordEdit;
    private EditText               confirmPasswordEdit;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.user_password);

        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(clickListener);
        navBar.setRightText(true, getResources().getColor(R.color.color_fa4f52));
        oldPasswordEdit = (EditText) findViewById(R.id.old_password_et);
        newPasswordEdit = (EditText) findViewById(R.id.new_password_et);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_et);
    }
    /**
     * Receives the doPost request made below. The progress dialog opened in onPreExecute is
     * dismissed before parsing, so it closes even when the reply is not valid JSON.
     */
    MAsyncTask.OnTaskListener taskListener = new MAsyncTask.OnTaskListener() {

        @Override
        public void onPreExecute(MAsyncTask.TaskMessage taskMsg, ESNConstants.RequestInterface request) {
            showProgressDialog(R.string.user_modify_pwd);
        }

        @Override
        public void onPostExecute(MAsyncTask.TaskMessage taskMsg, ESNConstants.RequestInterface request, String result) {
            dismissProgressDialog();
            try {
                JSONObject sJson = new JSONObject(result);
                // optInt defaults to -1, so a reply without error_code counts as a failure.
                if (sJson.optInt("error_code", -1) == 0) {
                    ToastUtil.showToast(UserPasswordActivity.this, getString(R.string.modify_success));
                    onBackPressed();
                } else {
                    ToastUtil.showToast(UserPasswordActivity.this, sJson.optString("error_description"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    
    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
            case R.id.nav_left_bt:
                onBackPressed();
                break;
            case R.id.nav_right_tv:
                // Checks the raw text, so a field holding only spaces passes here; for the new
                // password the trimmed value then fails the length rule below.
                if (TextUtils.isEmpty(oldPasswordEdit.getText()) || TextUtils.isEmpty(newPasswordEdit.getText())
                        || TextUtils.isEmpty(confirmPasswordEdit.getText())) {
                    Toast.makeText(UserPasswordActivity.this, getString(R.string.input_not_null), Toast.LENGTH_SHORT).show();
                    return;
                }

                String newPwdString = newPasswordEdit.getText().toString().trim();
                String confirmPwdString = confirmPasswordEdit.getText().toString().trim();

                if (!newPwdString.equals(confirmPwdString)) {
                    Toast.makeText(UserPasswordActivity.this, getString(R.string.pwd_not_same), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // Pattern.matches tests the whole string: 6 to 20 characters, none of them '<',
                // '>' or in the CJK range U+4E00 to U+9FA5. "abc123" passes, "abc12" is too short
                // and "abc<123" is rejected.
                String regrex = "[^<>\u4e00-\u9fa5]{6,20}";
                if (!Pattern.matches(regrex, newPwdString)) {
                    Toast.makeText(UserPasswordActivity.this, getString(R.string.input_error_pwd_hint),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                List param = new ArrayList<>();
                // Both values are sent as typed, without the trim used for the checks above.
                param.add(new BasicNameValuePair("oldpwd", oldPasswordEdit.getText().toString()));
                param.add(new BasicNameValuePair("newpwd", newPasswordEdit.getText().toString()));
                MAsyncTask.doPost(ESNUrlConstants.URL_INVOKE_PREFIX + "/rest/user/modifyPassword",
                        taskListener, param);
                break;
            default:
                break;
            }
        }
    };
}
