/*
 * Lets the user turn account protection on or off with a switch, asking for confirmation first and
 * then sending the change to the server. protectionOn holds the state the server last confirmed,
 * and the switch can run ahead of it while a dialog or request is pending. The failure and cancel
 * paths put the switch back to protectionOn, and skipCheckChange stops that programmatic change
 * from opening another dialog. Turning protection on needs a bound phone; without one the dialog
 * offers to open BindPhoneActivity, and a successful binding reloads the user info. A confirmed
 * change goes through a phone-state permission request, then the server call, and finally
 * onPreExecute and onPostExecute update the progress dialog, state, switch and toast.
 */
package com.selrivo.youpu.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.bind.BindPhoneActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.PhoneNameUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号保护Activity
 *
 */
public class AccountProtectionActivity extends MFragmentActivity2 implements CompoundButton.OnCheckedChangeListener {

    /**
     * Handles the back buttons and the open/close control. The control uses the same three-way
     * decision as onCheckedChanged: off with a bound phone asks to confirm opening, off without a
     * bound phone offers binding, and on asks to confirm closing.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                case R.id.nav_left_tv://返回
                    onBackPressed();
                    break;
                case R.id.iv_close_open:
                    if (!protectionOn) {
                        if (UserInfoManager.getInstance().getUserInfo().isPhoneBind()) {
                            showConfirmDialog(AccountProtectionActivity.this.getString(R.string.confirm_open_account_protection), true);
                        } else {
                            showConfirmDialog(AccountProtectionActivity.this.getString(R.string.cannot_open_account_protection), false);
                        }
                    } else {
                        showConfirmDialog(AccountProtectionActivity.this.getString(R.string.confirm_close_account_protection), true);
                    }

                    break;

            }
        }
    };

    private TextView tipsView;
    private Switch protectionSwitch;
    private boolean protectionOn;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_protection);
        tipsView = (TextView) findViewById(R.id.acocount_protection);

        tipsView.setText(getResources().getString(R.string.account_protection_tips1));

        // Only the exact extra "1" means on; null or any other string starts the screen with
        // protection off.
        protectionOn = "1".equals(getIntent().getStringExtra(EXTRA_PROTECTION_STATE));
        protectionSwitch = (Switch) findViewById(R.id.account_protect_switch);
        protectionSwitch.setChecked(protectionOn);
        // The listener is attached after setChecked so that showing the initial state does not
        // open a confirmation dialog.
        protectionSwitch.setOnCheckedChangeListener(this);

    }

    /**
     * Set just before the code itself moves the switch, so the next onCheckedChanged call is
     * swallowed instead of being read as a user toggle; onCheckedChanged clears it again.
     */
    boolean skipCheckChange;

    /**
     * Puts the switch back to the confirmed state. The flag is set only when the switch actually
     * differs, because setChecked with an unchanged value fires no callback and would leave the
     * flag pending.
     */
    private void revertSwitch() {
        if (protectionSwitch.isChecked() != protectionOn) {
            skipCheckChange = true;
            protectionSwitch.setChecked(protectionOn);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (skipCheckChange) {
            skipCheckChange = false;
            return;
        }
        // Decides from protectionOn rather than isChecked: the switch has already moved, so
        // protectionOn still shows which direction the user is asking for.
        if (!protectionOn) {
            if (UserInfoManager.getInstance().getUserInfo().isPhoneBind()) {
                showConfirmDialog(AccountProtectionActivity.this.getString(R.string.confirm_open_account_protection), true);
            } else {
                showConfirmDialog(AccountProtectionActivity.this.getString(R.string.cannot_open_account_protection), false);
            }
        } else {
            showConfirmDialog(AccountProtectionActivity.this.getString(R.string.confirm_close_account_protection), true);
        }
    }

    /**
     * With showOkCancel true the positive button performs the toggle; with false it becomes a
     * go-to-binding button. The cancel button, tapping outside and the back key all return the
     * switch to protectionOn, so a declined dialog leaves no unconfirmed state on screen.
     */
    private void showConfirmDialog(String msg, boolean showOkCancel) {

        CustomDialog.Builder builder = new CustomDialog.Builder(this)
                .setMessage(msg).setGrivty(Gravity.CENTER)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        skipCheckChange = true;
                        protectionSwitch.setChecked(protectionOn);
                    }

                });

        if (showOkCancel) {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    toggleProtection();
                }
            });
        } else {
            builder.setPositiveButton(R.string.goto_bind, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The switch is restored before leaving, since protection stays off until a
                    // phone is bound and the change is confirmed again.
                    revertSwitch();
                    // 跳转到绑定手机界面
                    BindPhoneActivity.startForResult(AccountProtectionActivity.this, false,
                            UserInfoManager.getInstance().getUserInfo().getMobilePhone(),
                            "user_info", true,
                            REQUEST_BIND_PHONE);
                }
            });
        }

        CustomDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                revertSwitch();
            }
        });
        dialog.show();

    }

    private static final String EXTRA_PROTECTION_STATE = "extra_protection_state";
    /**
     * Request code for BindPhoneActivity; onActivityResult matches on it to reload the user info.
     */
    private static final int REQUEST_BIND_PHONE = 0;

    /**
     * Opens the screen for a result; pass "1" as isEnableProtection when protection is currently
     * on.
     */
    public static void start(Activity activity, int requestCode, String isEnableProtection) {
        Intent starter = new Intent(activity, AccountProtectionActivity.class);
        starter.putExtra(EXTRA_PROTECTION_STATE, isEnableProtection);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed binding leaves the cached user info as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_BIND_PHONE:
                    MAsyncTask.requestUserInfo(this);
                    break;
            }
        }
    }

    private void toggleProtection() {

        final AccountProtectionActivity activity = this;
        // 1001 is the request code handed to PermissionManager. The callback builds and sends the
        // request without looking at the granted or denied lists.
        PermissionManager.getInstance().requestPhoneStatePerm(this, 1001, new PermissionManager.PermissionCallback() {
            @Override
            public void permissionResult(int requestCode, @NonNull List<String> granted, @NonNull List<String> denieds) {
                Map<String, String> params = new HashMap<>();
                params.put("member_id", "" + UserInfoManager.getInstance().getMuserId());
                params.put("device_id", Util.getDeviceId(activity));
                // Sends the opposite of the confirmed state: while protectionOn is true the type
                // is 0, so 0 asks for off and 1 asks for on.
                params.put("type", String.valueOf(protectionOn ? 0 : 1));
                params.put("device_model", android.os.Build.MODEL);
                params.put("device_name", PhoneNameUtil.getZHName(Build.MANUFACTURER));
                MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_OPEN_OR_CLOSE_PROTECTION, params, activity);
            }
        });
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface request) {
        switch (request) {
            case INVOKE_USER_OPEN_OR_CLOSE_PROTECTION:
                // protectionOn has not flipped yet, so true here means the request is closing
                // protection.
                if (protectionOn) {
                    showProgressDialog(getString(R.string.account_protection_closing));
                } else {
                    showProgressDialog(getString(R.string.account_protection_opening));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is reported on every back press, whether or not the state changed.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface request, String result) {
        try {
            switch (request) {
                case INVOKE_USER_OPEN_OR_CLOSE_PROTECTION:
                    dismissProgressDialog();
                    Jmodel jModel = GsonUtils.getJmodel(result, Object.class);
                    // Error code "0" is success: protectionOn flips and the switch is set to
                    // match. When the change began at the switch, the switch already shows that
                    // state, so no callback fires.
                    if ("0".equals(jModel.getError_code())) {
                        protectionOn = !protectionOn ? true : false;
                        protectionSwitch.setChecked(protectionOn);
                        if (protectionOn) {
                            ToastUtil.showToast(this, getString(R.string.has_protection));
                        } else {
                            ToastUtil.showToast(this, getString(R.string.has_not_protection));
                        }
                    } else if ("8032".equals(jModel.getError_code())) {
                        showConfirmDialog(AccountProtectionActivity.this.getString(R.string.cannot_open_account_protection), false);
                    } else {
                        // Any other error code keeps the old state and lets HttpResultUtil show
                        // the server's message.
                        revertSwitch();
                        HttpResultUtil.showErrorByTipLevel(this, jModel);
                    }
                    break;
                case INVOKE_USER_GET_USER_INFO_IN_QZ:
                    // Replaces the cached user info with the refreshed data, which the isPhoneBind
                    // checks read.
                    UserData changedUserData = UserData.newInstance(result);
                    UserInfoManager.getInstance().setUserInfo(changedUserData);
                    break;
            }
        } catch (Exception e) {
            // Any exception, such as a result that cannot be parsed, restores the switch and shows
            // a generic interface error.
            revertSwitch();
            ToastUtil.showToast(this, getString(R.string.interface_error));
        }

    }

}
