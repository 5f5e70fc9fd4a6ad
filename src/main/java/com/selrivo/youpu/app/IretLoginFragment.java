package com.selrivo.youpu.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.base.BaseStatFragment;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;

/**
 * 邮箱私钥已在本机且密码已验证时的扫码登录确认页：显示邮箱帐号，点击登录后由 QrcodeMailLoginActivity 完成扫码登录
 */
public class IretLoginFragment extends BaseStatFragment implements View.OnClickListener {

	private View rootView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.fragment_qrcode_mail_login, container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UserData userData = UserInfoManager.getInstance().getUserInfo();
		if (null != userData) {
			((TextView) rootView.findViewById(R.id.tv_mail)).setText(userData.getEmail());
		}
		Button loginButton = (Button) rootView.findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_login && null != getActivity()) {
			((QrcodeMailLoginActivity) getActivity()).startLogin();
		}
	}
}
