/*
 * Shows the signed-in user's account settings: email and phone binding state and the account
 * protection state. It first displays the user data cached in UserInfoManager, then requests the
 * account info. The single taskListener handles both the account-info and the user-info responses.
 * Request codes link child screens to refreshes: a successful result from email or phone binding
 * reloads the user info from the server, and a successful result from the protection screen (code
 * 2) re-reads the cached user data and reloads the account info. For third-party integrated
 * accounts, the email and phone rows show a hint instead of opening the binding screens, and their
 * arrows are hidden.
 */
package com.selrivo.youpu.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.bind.BindEmailActivity;
import com.selrivo.youpu.bind.BindPhoneActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UserAccountActivity extends MFragmentActivity2 {

    private TextView emailText;
    private TextView phoneText;
    private TextView protectionStateText;

    private ImageView nextEmailIcon;
    private ImageView nextPhoneIcon;

    /**
     * Read from the cache at init and replaced when the user-info response arrives. The email and
     * phone click handlers read their current binding state and values from it.
     */
    private UserData userData;
    /**
     * Stays null until a successful account-info response arrives.
     */
    private AccountInfo accountInfo;
    /**
     * Read once in init. It decides both the arrow visibility and whether the email and phone rows
     * open binding screens.
     */
    private boolean isIntegrated3rd;
    /**
     * Code 0 is used for phone binding and code 1 for email binding. onActivityResult handles both
     * the same way, and the protection screen uses the literal 2.
     */
    private final int defaultRequestCode = 0;
    private final int secondRequestCode = 1;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_account);
        emailText = (TextView) findViewById(R.id.tv_email);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        protectionStateText = (TextView) findViewById(R.id.tv_protection_state);
        findViewById(R.id.rl_account_protection).setOnClickListener(navClickListener);
        findViewById(R.id.ll_email).setOnClickListener(navClickListener);
        findViewById(R.id.ll_phone).setOnClickListener(navClickListener);
        findViewById(R.id.ll_password).setOnClickListener(navClickListener);
        nextEmailIcon = (ImageView) findViewById(R.id.iv_next_email);
        nextPhoneIcon = (ImageView) findViewById(R.id.iv_next_phone);

        userData = UserInfoManager.getInstance().getUserInfo();
        isIntegrated3rd = UserInfoManager.getInstance().isOnIntegrated3rd();
        // The cached data is shown immediately, while the protection state fills in only once the
        // asynchronous account-info response arrives.
        showUserData(userData);
        loadAccountInfo();
    }

    private void showUserData(UserData userData) {
        // When the cache holds no user data the fields are left untouched.
        if (userData != null) {
            emailText.setText(describeEmail(userData));
            phoneText.setText(describePhone(userData));
            // INVISIBLE hides the arrows but keeps their layout space, unlike GONE.
            if (isIntegrated3rd) {
                nextEmailIcon.setVisibility(View.INVISIBLE);
                nextPhoneIcon.setVisibility(View.INVISIBLE);
            } else {
                nextEmailIcon.setVisibility(View.VISIBLE);
                nextPhoneIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and any other non-OK results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case defaultRequestCode:
        case secondRequestCode:
            // A binding screen may have changed the email or phone, so the user record is fetched
            // again rather than read from the cache.
            loadUserInfoInQz();
            break;
        // Matches the request code passed to AccountProtectionActivity.start below.
        case 2:
            showUserData(UserInfoManager.getInstance().getUserInfo());
            loadAccountInfo();
            break;
        default:
            break;
        }
    }

    private AntiFastClickListener navClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View view) {
            switch (view.getId()) {
            case R.id.rl_account_protection:
                // Before the account info has loaded, "0" is passed as the state. Going by the
                // display logic below, any state other than "1" counts as closed.
                if (accountInfo != null) {
                    AccountProtectionActivity.start(UserAccountActivity.this, 2, accountInfo.getProtection_state());
                } else {
                    AccountProtectionActivity.start(UserAccountActivity.this, 2, "0");

                }
                break;
            case R.id.ll_email:
                if (isIntegrated3rd) {
                    Toast.makeText(UserAccountActivity.this, getString(R.string.account_set_phone_hint), Toast.LENGTH_SHORT).show();
                } else {
                    // Uses secondRequestCode, so a successful result triggers loadUserInfoInQz.
                    BindEmailActivity.start(UserAccountActivity.this, userData.isEmailBind(), userData.getEmail(), secondRequestCode);

                }
                break;
            case R.id.ll_phone:
                if (isIntegrated3rd) {
                    Toast.makeText(UserAccountActivity.this, getString(R.string.account_set_phone_hint), Toast.LENGTH_SHORT).show();
                } else {
                    // Uses defaultRequestCode, which leads to the same reload as email binding.
                    BindPhoneActivity.startForResult(UserAccountActivity.this, userData.isPhoneBind(), userData
                            .getMobilePhone(), "user_info", true, defaultRequestCode);
                }
                break;
            case R.id.ll_password:
                // Started without a request code, so nothing on this screen is refreshed when it
                // returns.
                UserPasswordActivity.start(UserAccountActivity.this);
                break;
            case R.id.nav_left_bt:
            case R.id.nav_left_tv:
                UserAccountActivity.this.onBackPressed();
                break;
            default:
                break;
            }
        }
    };

    private void loadAccountInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Sends an empty parameter map, and the response is dispatched to taskListener.
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER,
                ESNConstants.RequestInterface.INVOKE_USER_GET_ACCOUNT_INFO, params, taskListener);
    }

    private void loadUserInfoInQz() {
        Map<String, String> params = new HashMap<String, String>();
        // Requests the signed-in user's own record, identified by the manager's qz id and user id.
        params.put("qzid", String.valueOf(UserInfoManager.getInstance().getQzId()));
        params.put("id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
        params.put("idtype", "id");
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER,
                ESNConstants.RequestInterface.INVOKE_USER_GET_USER_INFO_IN_QZ, params, taskListener);
    }

    /**
     * Shared by both requests and dispatches on mInterface. onPreExecute does nothing, so no
     * progress dialog is opened here.
     */
    MAsyncTask.OnTaskListener taskListener = new MAsyncTask.OnTaskListener() {
        @Override
        public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface mInterface) {

        }

        @Override
        public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface mInterface,
                String result) {
            try {
                switch (mInterface) {
                case INVOKE_USER_GET_USER_INFO_IN_QZ:
                    // Parses the raw result, which can throw the JSONException caught below. On
                    // success the new data is stored in UserInfoManager so later reads of the
                    // cache see it, and then it is redrawn.
                    userData = UserData.newInstance(result);
                    UserInfoManager.getInstance().setUserInfo(userData);
                    showUserData(userData);
                    break;
                case INVOKE_USER_GET_ACCOUNT_INFO:
                    Jmodel jmodel = GsonUtils.getJmodel(result, AccountInfo.class);
                    // With a non-zero error code, accountInfo and the protection text keep their
                    // previous values.
                    if ("0".equals(jmodel.getError_code())) {
                        accountInfo = (AccountInfo) jmodel.getData();
                        // Only the exact string "1" shows as open. Anything else, including null,
                        // shows as closed.
                        if ("1".equals(accountInfo.getProtection_state())) {
                            protectionStateText.setText(getString(R.string.open_protection));
                        } else {
                            protectionStateText.setText(getString(R.string.close_protection));
                        }
                    }
                    break;
                default:
                    break;
                }
            } catch (JSONException e) {
                // On a parse failure a progress dialog is dismissed and a save-failed toast is
                // shown through the application context.
                dismissProgressDialog();
                Toast.makeText(YouPuApplication.getContext(), getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Three outcomes. An empty email gives the not-bound hint. A non-empty email whose bind flag
     * is false gives the not-verified hint. Otherwise the address itself is returned.
     */
    private String describeEmail(UserData userData) {
        if (TextUtils.isEmpty(userData.getEmail())) {
            return getString(R.string.not_bind_hint);
        } else {
            if (!userData.isEmailBind()) {
                return getString(R.string.not_verify_hint);
            } else {
                return userData.getEmail();
            }
        }
    }

    /**
     * Same three-way rule as describeEmail, applied to the mobile number and the phone bind flag.
     */
    private String describePhone(UserData userData) {
        if (TextUtils.isEmpty(userData.getMobilePhone())) {
            return getString(R.string.not_bind_hint);
        } else {
            if (!userData.isPhoneBind()) {
                return getString(R.string.not_verify_hint);
            } else {
                return userData.getMobilePhone();
            }
        }
    }
}
