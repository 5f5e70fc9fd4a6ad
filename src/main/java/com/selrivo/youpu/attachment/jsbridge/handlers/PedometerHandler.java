/*
 * Returns the user's recent step records to the page. handle starts the pedometer and reads the
 * days parameter on a background thread. It then posts a Jmodel to responseHandler with a what
 * code for the outcome: 1 for unparseable parameters, 2 for days of zero or less, and 3 for step
 * data. responseHandler sends the Jmodel as JSON through the callback.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.pedometer.SportManager;
import com.selrivo.youpu.pedometer.StepRecords;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import org.json.JSONException;
import org.json.JSONObject;

public class PedometerHandler extends JsBridgeHandler {


	public PedometerHandler(
            WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

	/**
	 * The handler is built with no Looper argument, so it binds to the Looper of the thread that
	 * constructs this object. Its messages therefore run on that thread, not on the worker. Cases
	 * 1 and 2 both send the error Jmodel unchanged.
	 */
	Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Jmodel response = (Jmodel) msg.obj;
			switch (msg.what) {
			case 1:
				//没有参数
				callback.callback(GsonUtils.toJson(response));
				break;
			case 2:
				callback.callback(GsonUtils.toJson(response));
				break;
			case 3:
				String result = GsonUtils.toJson(response);
				MLog.i("PedometerBridge","result="+result);
				// The step reply is sent only when its JSON text is non-empty.
				if(result!=null && !TextUtils.isEmpty(result)){
					callback.callback(result);
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
    public void execute2() {

    }

	@Override
	public void handle(final WebBrowserFragment fragment, final	JSONObject data) {

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SportManager.getInstance().startPedometer();
				Jmodel jmodel = new Jmodel();
				int days = 0;
				try {
					// parameters is read as a string and parsed again. A missing value gives "",
					// which throws here and takes the what-1 error path.
					days = new JSONObject(data.optString("parameters")).optInt("days");
				} catch (JSONException e1) {
					e1.printStackTrace();
					jmodel.setError_code(String.valueOf(4));
					Message msg = new Message();
					msg.obj = jmodel;
					msg.what = 1;
					responseHandler.sendMessage(msg);
					return;
				}
				// A days value of 0 comes both from a missing days key and from an explicit 0;
				// both get error_code 4 with what 2.
				if(days <= 0){
					jmodel.setError_code(String.valueOf(4));
					Message msg = new Message();
					msg.obj = jmodel;
					msg.what = 2;
					responseHandler.sendMessage(msg);
				}else{
					// The step records are stored in data as a JSON string, so the reply carries
					// JSON text nested inside JSON.
					jmodel.setData(GsonUtils.toJson(StepRecords.getRecentSteps(days)));
					Message msg = new Message();
					msg.obj = jmodel;
					msg.what = 3;
					responseHandler.sendMessage(msg);
				}
				
			}
		}).start();
	}

}
