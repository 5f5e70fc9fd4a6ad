/*
 * Hosts the wallet password menu. Choosing change or forget records the choice in the static
 * pwdAction and then fetches the pay-tool list. The reply handler takes the first tool of type 3
 * and uses its bind and pay-word status to open one of four screens for a result: the password
 * screen, the SMS screen, password creation or phone binding. onActivityResult continues the
 * chain: a bind result reopens change or SMS according to pwdAction, or opens creation. An OK from
 * the password, SMS or creation screen ends this menu with RESULT_OK, and a cancelled result stops
 * the chain.
 */
package com.selrivo.youpu.user.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.selrivo.youpu.bind.BindPhoneActivity;
import com.selrivo.youpu.vo.PayType;
import com.selrivo.youpu.vo.WalletInfo;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 钱包设置中心
 *
 */
public class WalletManageActivity extends MFragmentActivity2 {
	
    /**
     * Static, so it is still set when onActivityResult runs after the bind screen returns; 1
     * routes to the change screen and 2 to the SMS screen.
     */
    public static int pwdAction = 1;// 操作：1 修改，2 忘记

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wallet_manage);
        
		LinearLayout changePwd = (LinearLayout) findViewById(R.id.wallet_change_pwd);
		LinearLayout forgetPwd = (LinearLayout) findViewById(R.id.wallet_forget_pwd);

        findViewById(R.id.nav_bar).setOnClickListener(clickListener);
        changePwd.setOnClickListener(clickListener);
        forgetPwd.setOnClickListener(clickListener);
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
            /**
             * 返回按钮
             */
            case R.id.nav_left_bt:
                onBackPressed();
                break;
                // Each row sets pwdAction before the request, because both the reply handler and
                // later result handling branch on it.
                case R.id.wallet_change_pwd:
                    pwdAction = 1;
                    requestPayTools();
                    break;
                case R.id.wallet_forget_pwd:
                    pwdAction = 2;
                    requestPayTools();
                    break;
            }
        }
    };

    /**
     * Sends no parameters; the reply comes back to onPostExecute as INVOKE_GET_PAY_TOOL_LIST
     * because this activity is passed as the callback.
     */
    public void requestPayTools() {
        // 获取paytool list
        MAsyncTask.invokeApi(InvokeRequestCategory.PAY, RequestInterface.INVOKE_GET_PAY_TOOL_LIST,
                null, this);
    }

    private void openSmsActivity() {
        Intent in = new Intent(this, WalletSMSActivity.class);
        // Request code 2 makes an OK from the SMS screen close this activity in onActivityResult.
        startActivityForResult(in, 2);
    }

    @Override
    public void onPreExecute(TaskMessage msg, RequestInterface requestInterface) {
        super.onPreExecute(msg, requestInterface);
    }

    @Override
    public void onPostExecute(TaskMessage msg, RequestInterface requestInterface,
            String definiteResult) {
        super.onPostExecute(msg, requestInterface, definiteResult);
        switch (requestInterface) {
            case INVOKE_GET_PAY_TOOL_LIST:
                Type type = new TypeToken<List<PayType>>() {
                }.getType();
                // error_code "0" means success and yields the PayType list; any other code shows
                // the server's error_description as a toast and opens nothing.
                Jmodel entity = GsonUtils.getJmodel(definiteResult, type);
                String code = entity.getError_code();
                if ("0".equals(code)) {
                    ArrayList<PayType> dataList = (ArrayList<PayType>) entity.getData();
                    handlePayToolList(dataList);
                } else {
                    ToastUtil.showToast(this, entity.getError_description());
                }
                break;

            default:
                break;
        }
    }

    /**
     * 根据钱包的绑定及交易密码状态打开对应页面
     * 
     * @param dataList
     */
    private void handlePayToolList(ArrayList<PayType> dataList) {
        // A null or empty list opens nothing and leaves the menu as it is.
        if (dataList == null || dataList.size() <= 0) {

            return;
        }
        // Only the first entry with pay type 3 is used, since every branch below returns; a list
        // without type 3 opens nothing.
        for (int i = 0; i < dataList.size(); i++) {
            int payType = dataList.get(i).getPayType();
            if (payType == 3) {

                WalletInfo wallet = dataList.get(i).getData();
                // Bound with any non-zero status goes to change (code 1) or SMS. Bound with status
                // 0 goes to create. Unbound with status 1, 0 or 2 goes to binding with code 5, 4
                // or 5. Any other unbound status opens nothing.
                if (wallet.has_Bind() && wallet.payWordStatus() != 0) {// 绑定过手机号，且设置过交易密码
                    // Example: change chosen (pwdAction 1) on a bound wallet with status 1 opens
                    // the password screen in mode 2 with request code 1.
                    if (pwdAction == 1) {
                        WalletPwdActivity.launch(this, 2, null, 1);
                    } else if (pwdAction == 2) {
                        openSmsActivity();
                    }
                    return;
                } else if (wallet.has_Bind() && wallet.payWordStatus() == 0) {// 绑定过手机号，且没有设置交易密码
                    openCreatePwd();

                    return;
                } else if (!wallet.has_Bind() && wallet.payWordStatus() == 1) { // 没有绑定过手机号，且交易密码已设置
                    openBindPhone(5);

                    return;
                } else if (!wallet.has_Bind() && wallet.payWordStatus() == 0) { // 没有绑定过手机号，且交易密码未设置
                    openBindPhone(4);

                    return;
                } else if (!wallet.has_Bind() && wallet.payWordStatus() == 2) {// 没有绑定过手机号，交易密码状态为2
                    openBindPhone(5);

                    return;
                }
                return;
            }
        }
    }

    /**
     * Only the request code differs between calls; 4 or 5 tells onActivityResult which step
     * follows binding.
     */
    private void openBindPhone(int requestCode) {
        BindPhoneActivity.startForResult(this, false, "", "pay_bind", true, requestCode);
    }

    /**
     * Mode 1 is creation on the password screen; request code 3 makes its OK result close this
     * activity.
     */
    private void openCreatePwd() {
        WalletPwdActivity.launch(this, 1, null, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child, such as one closed by back, stops the chain and leaves this menu
        // open.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Codes 1, 2 and 3 are the change, SMS and create screens; their success finishes the
        // password flow, so this menu reports RESULT_OK to its own caller.
        if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 2) {
            if (pwdAction == 1) {
                WalletPwdActivity.launch(this, 2,
                        null, 1);
            } else if (pwdAction == 2) {
                openSmsActivity();
            }
        } else if (requestCode == 5) {
            // Code 5 follows binding a wallet whose status was 1 or 2, so the flow resumes like
            // the bound-with-password case: change or SMS according to pwdAction.
            if (pwdAction == 1) {
                WalletPwdActivity.launch(this,
                        2, null, 1);
            } else if (pwdAction == 2) {
                openSmsActivity();
            }
        } else if (requestCode == 4) {
            // Code 4 follows binding a wallet with no pay word, so creation comes next.
            openCreatePwd();
        }
    }
}
