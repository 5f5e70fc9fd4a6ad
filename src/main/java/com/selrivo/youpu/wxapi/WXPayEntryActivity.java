/*
 * Receives WeChat payment results and checks successful ones with the app server. onCreate and
 * onNewIntent pass each incoming intent to the WeChat API, which calls onResp back on this
 * activity. onResp reads the "payment_id" preference: if a real id is stored, it sends a pay-check
 * request through MAsyncTask, and onPostExecute later records the outcome under "has_pay_success".
 * Both callbacks share these two preference keys with other code. "payment_id" is reset to "-1"
 * after every response, so each stored id triggers at most one check.
 */
package com.selrivo.youpu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 微信支付回调
 *
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, MAsyncTask.OnTaskListener {

    /**
     * Set in onCreate. onNewIntent relies on it already existing, which holds because onCreate
     * always runs first.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, ESNUrlConstants.WX_APP_ID);
        
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return this newest result
        // rather than the launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        // On success with a saved payment id the activity stays open. It finishes in onPostExecute
        // once the server check answers; every other response finishes it at once.
        if (resp.errCode == 0) {// 支付成功
        	Map< String, String > map = new HashMap< String, String > () ;
        	String payment = SharedPreferencesUtil.getString(this, "payment_id", "-1") ;
        	// "-1" is both the default and the reset value, so it means no payment is waiting to
        	// be checked.
        	if(!"-1".equals(payment)) {
        		map.put("payment_id", payment) ;
        		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.PAY, ESNConstants.RequestInterface.INVOKET_CHECK_PAY_RESULT, map, this) ;
        	} else {
        		finish() ;
        	}
        	
        } else if (resp.errCode == -1) {// 微支付错误
        	ToastUtil.showToast(this, getResources().getString(R.string.app_red_packet_pay_error)) ;
        	finish() ;
        } else if (resp.errCode == -2) {// 微支付取消
        	ToastUtil.showToast(this, "取消支付") ;
        	finish() ;
        } else {
        	ToastUtil.showToast(this, getResources().getString(R.string.app_red_packet_pay_error)) ;
        	finish() ;
        }
        // Runs after every branch, including the one that starts the check; the request map
        // already holds its own copy of the id, so clearing it here is safe.
        SharedPreferencesUtil.saveString(this, "payment_id", "-1") ;
    }

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface api) {
		
	}

	@Override
	public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface api,
			String result) {
		switch (api) {
		case INVOKET_CHECK_PAY_RESULT:
			Jmodel model = GsonUtils.getJmodel(result, JSONObject.class) ;
			// Server code "0" confirms the payment and sets the flag true; every other code stores
			// false.
			if("0".equals(model.getError_code())) {
            	ToastUtil.showToast(WXPayEntryActivity.this, "支付成功") ;
            	SharedPreferencesUtil.saveBoolean(WXPayEntryActivity.this, "has_pay_success", true);
			} else if("16010".equals(model.getError_code()) || "16011".equals(model.getError_code()) || "16012".equals(model.getError_code())) {
				ToastUtil.showToast(WXPayEntryActivity.this, model.getError_description()) ;
				SharedPreferencesUtil.saveBoolean(WXPayEntryActivity.this, "has_pay_success", false) ;
			} else {
				SharedPreferencesUtil.saveBoolean(WXPayEntryActivity.this, "has_pay_success", false);
			}
			// Every outcome of the pay check closes the activity. Results for any other request
			// fall through to default and leave it open.
			finish() ;
			break;
		default:
			break;
		}
	}
}
