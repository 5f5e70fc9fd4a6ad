/*
 * Shows the wallet balance and a nav-bar menu that leads to wallet management. init asks
 * MAsyncTask for INVOKE_WALLET_GETREMAIN. When error_code is "0", onPostExecute reads data.CNY and
 * showBalance formats it; other codes show error_description in a toast. The nav right button
 * opens an ActionSheet with one option, which starts WalletManageActivity for result with request
 * code 1. The nav left button finishes the activity.
 */
package com.selrivo.youpu.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.user.wallet.WalletManageActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.ActionSheet;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:我的钱包
 */
public class MyWalletActivity extends MFragmentActivity2 implements ActionSheet.ActionSheetListener{

    private TextView balanceView;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_wallet);

        balanceView = (TextView) findViewById(R.id.wallet_total_money);
        NavBar navBar = (NavBar) findViewById(R.id.wallet_nav_bar);
        // The click listener tells nav_right_bt from nav_left_bt by view id; other ids fall
        // through with no effect.
        navBar.setOnClickListener(clickListener);
        requestBalance();
    }

    /**
     * 请求余额
     */
    private void requestBalance(){
        // No parameters are sent, and the reply is handled in onPostExecute.
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.WALLET, ESNConstants.RequestInterface.INVOKE_WALLET_GETREMAIN, null, this);
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
        super.onPreExecute(taskMessage, requestInterface);
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String result) {
        super.onPostExecute(taskMessage, requestInterface, result);
        // The progress dialog is dismissed before parsing, so it closes even when the reply is not
        // valid JSON.
        dismissProgressDialog();
        try {
            // A reply that is not JSON goes to the catch below: the trace is printed and nothing
            // is shown.
            JSONObject jsonObject = new JSONObject(result);
            switch (requestInterface){
                case INVOKE_WALLET_GETREMAIN:
                    if ("0".equals(jsonObject.optString("error_code"))){
                        JSONObject data = jsonObject.optJSONObject("data");
                        String cny = data.optString("CNY");
                        showBalance(cny);
                    }else {
                        ToastUtil.showToast(this,jsonObject.optString("error_description"));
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
     * The value is parsed as an integer and divided by 100 as a float, e.g. "12345" gives 123.45f,
     * which Util.formatAmount turns to text shown after a yuan sign in fake bold. An empty value
     * leaves the view unchanged, and a non-integer string makes parseInt throw.
     */
    private void showBalance(String cny){
        if (!TextUtils.isEmpty(cny)){
            cny = Util.formatAmount(Integer.parseInt(cny) / 100.f);
            balanceView.setText("￥"+cny);
            balanceView.getPaint().setFakeBoldText(true);
        }
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()){
                case R.id.nav_right_bt:
                    List<String> otherButtons = new ArrayList<>();
                    otherButtons.add(getResources().getString(R.string.wallet_pay_manage));

                    // The sheet has one other button, so onOtherButtonClick only ever receives
                    // index 0.
                    ActionSheet.createBuilder(MyWalletActivity.this, getSupportFragmentManager())
                            .setCancelButtonTitle(getResources().getString(R.string.cancel))
                            .setOtherButtonTitles(otherButtons.toArray(new String[0]))
                            .setCancelableOnTouchOutside(true).setListener(MyWalletActivity.this).show();
                    break;
                case R.id.nav_left_bt:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        // The sheet is dismissed the same way whether or not it was cancelled.
        actionSheet.dismiss();
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The index is not checked, because the sheet offers only the wallet-management option.
        Intent intent = new Intent(this, WalletManageActivity.class);
        startActivityForResult(intent, 1);

    }
}
