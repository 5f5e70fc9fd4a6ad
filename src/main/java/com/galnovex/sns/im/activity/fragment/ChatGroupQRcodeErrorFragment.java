/*
 * Picks the error text for a failed QR scan from the result code held by the host activity. That
 * activity must be a ChatGroupQRcodeActivity, or the cast fails.
 */
package com.galnovex.sns.im.activity.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChatGroupQRcodeActivity;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.entity.IQRCodeListener;
import com.galnovex.sns.im.zxing.entity.YYQrcode;

/**
 * 二维码错误码
 */

public class ChatGroupQRcodeErrorFragment extends BaseFragment implements IQRCodeListener {

	private TextView errorMsg;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_qrcode_error;
	}

	@Override
	protected void initView(LayoutInflater inflater, View rootView) {
		errorMsg = (TextView) rootView.findViewById(R.id.error_text);
		// Four codes each map to their own string resource. Any other code falls through to the
		// generic im_qrcode_error text.
		int retcode = ((ChatGroupQRcodeActivity)getFragmentActivity()).getQrcodeErrorMsg();
		if (retcode == 3211) {
			errorMsg.setText(getString(R.string.im_qrcode_owner_already_exit));
		} else if (retcode == 3110) {
			//二维码过期
			errorMsg.setText(getString(R.string.im_qrcode_experation));
		}else if(retcode == 3210){
			//二维码群不存在
			errorMsg.setText(getString(R.string.im_qrcode_chatgroup_dont_exit));
		}else if(retcode == 3212){
			//累计群个数超过最大临界值
			errorMsg.setText(R.string.im_qrcode_group_touch_max);
		}else {
			errorMsg.setText(getString(R.string.im_qrcode_error));
		}
	}

	@Override
	public YYQrcode getYyQrcode() {
		return null;
	}
}
