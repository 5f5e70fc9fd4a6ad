/*
 * Lets the user redeem a recharge card through a picture captcha. On creation a captcha image
 * keyed by a fresh random uuid is loaded. Submitting sends the card password, the typed code and
 * that same uuid to the talk check-card interface. The uuid and params fields are shared by
 * refreshVerifyCode and submitRecharge, so a submit is always paired with the most recently
 * requested image. The response handler either calls showFragment(1) on a hosting
 * TalkRechargeActivity and posts a PushEvent, or shows the server's message, clears the code and
 * loads a new captcha.
 */
package com.selrivo.youpu.app.talk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.events.PushEvent;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkRechargeFragment extends Fragment {
	
	private EditText cardInput;
	private EditText codeInput;
	
	private TextView pwdWrongView;
	private ImageView codeImage;
	
	private TalkRechargeActivity rechargeActivity;
	/**
	 * Each request builds a new map here, so entries from an earlier request are never reused.
	 */
	private Map<String, String> params;
	/**
	 * Identifies the captcha currently displayed; it is replaced on every refreshVerifyCode call
	 * and sent back with the submit alongside the typed code.
	 */
	private String uuid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_talk_recharge, container, false);
		initViews(view);
		// The first captcha is requested immediately, so uuid is already set before the user can
		// submit.
		refreshVerifyCode();
		return view;
	}
	
	private void initViews(View view) {
		cardInput = (EditText) view.findViewById(R.id.talk_recharge_card);
		codeInput = (EditText) view.findViewById(R.id.talk_recharge_code);
		codeImage = (ImageView) view.findViewById(R.id.talk_recharge_code_img);
		TextView codeChangeView = (TextView) view.findViewById(R.id.talk_recharge_code_change);
		pwdWrongView = (TextView) view.findViewById(R.id.talk_recharge_pwd_wrong);

		Button activeBtn = (Button) view.findViewById(R.id.talk_active_btn);
		NavBar navBar= (NavBar) view.findViewById(R.id.nav_bar);
		
		navBar.setOnClickListener(clickListener);
		activeBtn.setOnClickListener(clickListener);
		codeChangeView.setOnClickListener(clickListener);
	}
	
	/**
	 * Shared by the nav bar, the activate button and the change-code link; onValidClick dispatches
	 * on the clicked view's id.
	 */
	private AntiFastClickListener clickListener = new AntiFastClickListener() {
		
		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			case R.id.nav_left_bt:
				getActivity().finish();
				Util.hideInputMethod(getActivity());
				break;
			case R.id.talk_recharge_code_change:
				refreshVerifyCode();
				break;
			case R.id.talk_active_btn:
				submitRecharge();
				break;
			default:
				break;
			}
		}
	};
	
	private void submitRecharge() {
		// Any earlier server error is cleared before validating again, so an early return below
		// leaves the field blank.
		pwdWrongView.setText("");
		// With no captcha requested there is nothing to pair the code with, so the submit silently
		// does nothing.
		if(TextUtils.isEmpty(uuid)) {
			return;
		}
		if(TextUtils.isEmpty(cardInput.getText().toString())) {
			ToastUtil.showToast(getActivity(), "请输入嘟嘟卡密码");
			return;
		}
		if(TextUtils.isEmpty(codeInput.getText().toString())) {
			ToastUtil.showToast(getActivity(), "请输入图形验证码");
			return;
		}
		params = new HashMap<String, String>();
		params.put("cardPwd", cardInput.getText().toString());
		params.put("verifyCode", codeInput.getText().toString());
		params.put("uuid", uuid);
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.TALK, ESNConstants.RequestInterface.INVOKE_TALK_CHECK_CARD_NUM,  params, taskListener);
	}
	
	MAsyncTask.OnTaskListener taskListener = new MAsyncTask.OnTaskListener() {
		
		@Override
		public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
		}

		@Override
		public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String responseContent) {
			try {
				switch (requestInterface) {
				case INVOKE_TALK_CHECK_CARD_NUM:
					JSONObject object = new JSONObject(responseContent);
					if("0".equals(object.optString("error_code"))) {
						// Only a TalkRechargeActivity host can switch fragments; under any other
						// host, or when detached (getActivity() is null), this step is skipped but
						// the PushEvent below is still posted.
						if(getActivity() != null && getActivity() instanceof TalkRechargeActivity) {
							rechargeActivity = (TalkRechargeActivity) getActivity();
							rechargeActivity.showFragment(1);
							Util.hideInputMethod(getActivity());
						}
						// TalkRestActivity and TalkUserInfoActivity reload their balance data when
						// they receive this event.
						EventBus.getDefault().post(new PushEvent());
					} else {
						// Only these two codes show the server's error_description under the card
						// field; any other failure code clears it.
						if("400000".equals(object.optString("error_code")) || "400001".equals(object.optString("error_code"))) {
							pwdWrongView.setText(object.optString("error_description"));
						} else {
							pwdWrongView.setText("");
						}
						// On any failure the typed code is cleared and a new captcha with a new
						// uuid is loaded before the next attempt.
						codeInput.setText("");
						refreshVerifyCode();
					}
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(getActivity(), R.string.interface_error);
				codeInput.setText("");
				refreshVerifyCode();
			}
		}
	};
	
	/**
	 * Builds the captcha URL from the talk category, the get-verify-code interface and a new uuid,
	 * passes it through EncryptUtil.sortUrlWithKT, and lets ImageLoader fetch it straight into
	 * codeImage, so no MAsyncTask callback is involved.
	 */
	private void refreshVerifyCode() {
		params = new HashMap<String, String>();
		uuid = UUID.randomUUID().toString();
		params.put("uuid", uuid);
		String imgUrl = MAsyncTask.createInvokeUrlNoQz(ESNConstants.InvokeRequestCategory.TALK, ESNConstants.RequestInterface.INVOKE_TALK_GET_VERIFY_CODE,  params);
		ImageLoader.getInstance().displayImage(EncryptUtil.sortUrlWithKT(imgUrl, true), codeImage, ImageLoaderUtil.getSimpleNoLoadingDisplayImageOptions());
	}
}
