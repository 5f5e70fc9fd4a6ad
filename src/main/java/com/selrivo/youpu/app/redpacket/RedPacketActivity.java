/*
 * Entry screen for red packets, with a link to the packet list and two buttons that open the
 * packing screen with mode 1 or mode 0. The create_chat extra defaults to true and starts that
 * screen directly. When it is false, the link is hidden and the packing screen is started for a
 * result instead. A result that is not cancelled is then passed back to this screen's caller.
 */
package com.selrivo.youpu.app.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListenerProxy;

public class RedPacketActivity extends MFragmentActivity2 implements
		View.OnClickListener {
	private boolean createChat;
	private AntiFastClickListenerProxy clickListener;
	private TextView numView;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_app_red_packet);
		createChat = getIntent().getBooleanExtra("create_chat", true);
		// All three clickable views share this one proxy, which wraps this activity's onClick.
		clickListener = new AntiFastClickListenerProxy(this);
		View txClaimView = findViewById(R.id.tv_red_packet_claim);
		txClaimView.setOnClickListener(clickListener);
		if (!createChat) {
			// INVISIBLE hides the link but keeps its space in the layout.
			txClaimView.setVisibility(View.INVISIBLE);
		}
		numView = (TextView) findViewById(R.id.tv_red_packet_num);
		View btLuck = findViewById(R.id.bt_red_packet_luck);
		btLuck.setOnClickListener(clickListener);
		View btNormal = findViewById(R.id.bt_red_packet_normal);
		btNormal.setOnClickListener(clickListener);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_red_packet_claim:
			startActivity(new Intent(this, RedPacketListActivity.class));
			break;
		case R.id.bt_red_packet_luck:
			intent = new Intent(this, RedPacketPackActivity.class).putExtra(
					"mode", 1);
			if (createChat) {
				startActivity(intent);
			} else {
				intent.putExtra("create_chat", false);
				// Request code 0 is not checked in onActivityResult, so any result that is not
				// cancelled is forwarded.
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.bt_red_packet_normal:
			intent = new Intent(this, RedPacketPackActivity.class).putExtra(
					"mode", 0);
			if (createChat) {
				startActivity(intent);
			} else {
				intent.putExtra("create_chat", false);
				startActivityForResult(intent, 0);
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results that were not cancelled are passed on to this
		// activity's caller, together with their data, and this screen closes.
		if (resultCode != RESULT_CANCELED) {
			setResult(resultCode, data);
			finish();
		}
	}
}
