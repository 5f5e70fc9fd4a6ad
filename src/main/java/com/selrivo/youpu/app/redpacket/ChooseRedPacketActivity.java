/*
 * Screen for choosing which kind of red packet to send, then sending it. Each choice opens
 * PrepareRedPacketActivity with a packet type under request code 8198. When that screen returns OK
 * with data, onActivityResult builds a send request from the returned result_type and result_id
 * plus a red_packet_id read from shared preferences, invokes the send API, and resets the stored
 * id to -1. The reply comes back through onPostExecute, which shows a success toast when
 * error_code is "0" and the server's error description otherwise.
 */
package com.selrivo.youpu.app.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseRedPacketActivity extends MFragmentActivity2 {

	/**
	 * Shared by the nav bar and both choice views; the clicked view's id selects the action.
	 */
	private AntiFastClickListener clickListener = new AntiFastClickListener() {
		
		@Override
		public void onValidClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.send_lucky_redPacket://发拼手气红包
				intent = new Intent(ChooseRedPacketActivity.this, 
						PrepareRedPacketActivity.class);
				// Type 2 is the lucky packet and type 1 the normal one; both use request code
				// 8198, the only code onActivityResult accepts.
				intent.putExtra("redPacket_type", 2);
				startActivityForResult(intent, 8198);
				break;
			case R.id.send_normal_redPacket://发普通红包
				intent = new Intent(ChooseRedPacketActivity.this, 
						PrepareRedPacketActivity.class);
				intent.putExtra("redPacket_type", 1);
				startActivityForResult(intent, 8198);
				break;
			case R.id.nav_left_bt:
				onBackPressed();
				break;
				//跳转我的红包列表
			case R.id.nav_right_tv:
				intent = new Intent(ChooseRedPacketActivity.this,
						RedPacketListActivity.class);
				startActivity(intent);
				break;
			}
		}
	}; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_send_red_packet);
		NavBar navBar = (NavBar) findViewById(R.id.redPacket_nav_bar);
		navBar.setAllTextColor(
				Util.getMColor(getResources(), R.color.color_white));
		navBar.setOnClickListener(clickListener);
		
		TextView sendLuckyRedPacket = (TextView) findViewById(R.id.send_lucky_redPacket);
		TextView sendNormalRedPacket = (TextView) findViewById(R.id.send_normal_redPacket);
		sendLuckyRedPacket.setOnClickListener(clickListener);
		sendNormalRedPacket.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Drops cancelled results, results for other request codes, and results that carry no
		// Intent.
		if (resultCode != RESULT_OK || requestCode != 8198
				|| null == data)
			return;
		
		int type = data.getIntExtra("result_type", 0);
		String id = data.getStringExtra("result_id");
		
		// -1 is the default when nothing was stored, and it is sent as the text "-1".
		int red_packet_id = SharedPreferencesUtil.getInt(
				this, "red_packet_id", -1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("ftype", "" + type);
		params.put("fid", id);
		params.put("id", "" + red_packet_id);
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.REDPACKET, 
				ESNConstants.RequestInterface.INVOKE_RED_PACKET_SEND_PACKET,
				params, this);
		// Resets the stored id once the request is issued, so a later result does not pick up the
		// same id.
		SharedPreferencesUtil.saveInt(
				this, "red_packet_id", -1);
	}
	
	@Override
	public void onPreExecute(MAsyncTask.TaskMessage msg,
			ESNConstants.RequestInterface requestInterface) {
		super.onPreExecute(msg, requestInterface);
	}
	
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage msg,
			ESNConstants.RequestInterface requestInterface, String result) {
		super.onPostExecute(msg, requestInterface, result);
		dismissProgressDialog();
		
		JSONObject resultObj;
		switch (requestInterface) {
		case INVOKE_RED_PACKET_SEND_PACKET:
			try {
				// A reply that is not valid JSON is only logged, so the user sees no toast.
				resultObj = new JSONObject(result);
				if ("0".equals(resultObj.optString("error_code"))) {
					ToastUtil.showToast(this, "发红包成功");
				} else {
					ToastUtil.showToast(this, resultObj.optString("error_description"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		}
	}
}
