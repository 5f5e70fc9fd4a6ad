/*
 * Runs password recovery by phone (type 1) or email (type 2): the user asks for a verification
 * code, then sends the code with the account to get to the password-change screen. The type comes
 * from the launching intent and picks the validators, request interfaces and preference keys used.
 * After a code is sent, a countdown timer blocks resending for 60 seconds. Its remaining seconds,
 * the wall-clock time and the account are written to shared preferences on pause, state save,
 * destroy or finish, and read back on resume, so the wait carries across the activity being
 * recreated. Server replies come in through onPostExecute and go to handleResponse, which stores
 * the returned sessid or opens ModifyPasswordActivity.
 */
package com.selrivo.youpu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.selrivo.youpu.countdown.CountdownTimer;
import com.selrivo.youpu.vo.MsgResult;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;

import java.util.HashMap;
import java.util.Map;

public class FindPwdActivity extends MFragmentActivity implements MAsyncTask.NewOnTaskListener {

	/**
	 * Combined by updateNextButton; accountValid is recomputed only when the code field gains
	 * focus or a button is clicked, not while the account is typed.
	 */
	private boolean									accountValid;
	private boolean									codeValid;
	private EditText								accountInput;
	private EditText								codeInput;
	private TextView								codeTextView;
	private Button									nextButton;
	/**
	 * Obtained through CountdownTimer.getInstance(); its listener is replaced with this activity's
	 * countdownListener in onCreate.
	 */
	private CountdownTimer							verifyCodeTimer;
	private CustomDialog							confirmDialog;
	/**
	 * Guards saveCountdownState so the state is written once per pause cycle; refreshCountdown
	 * clears it on every resume.
	 */
	private boolean									waitTimeSaved;

	private TextView		emailSentHint;
	/**
	 * These keys are static and onResume rewrites them to mode-specific names, so the initial
	 * values apply only until the first resume, and countdownListener.onFinish writes to whichever
	 * key was set last.
	 */
	public static String							startWaitTimeKey		= "find_pwd_start_wait_time";
	public static String							systemClockKey			= "find_pwd_system_clock";
	private static String							lastUserNameKey			= "last_user_name";
	/**
	 * The sessid returned when a code is sent; it is kept in preferences under sessidKey_phone or
	 * sessidKey_email, reloaded on resume, sent with the verify request and passed on to
	 * ModifyPasswordActivity.
	 */
	private			String						phoneSessid;
	private			String						emailSessid;
	private static final String						sessidKey_phone			="find_pwd_phone_sessid";
	private static final String						sessidKey_email			="find_pwd_email_sessid";
	private			int							findPwdType;						// 为1时通过手机找回密码；为2时通过邮箱找回密码
	private AntiFastClickListener clickListener;

	/**
	 * onTick puts the remaining seconds into the resend label; onFinish stores "-1" so
	 * refreshCountdown sees no wait to restore.
	 */
	CountdownTimer.CountdownListener countdownListener = new CountdownTimer.CountdownListener() {

		@Override
		public void onTick(int secondsUntilFinished) {
			codeTextView.setText(String.format(getString(R.string.verify_code_resend), secondsUntilFinished));
		}

		@Override
		public void onFinish() {
			SharedPreferencesUtil.saveString(ESNBaseApplication.getContext(), startWaitTimeKey, "-1");
			codeTextView.setText(getString(R.string.get_verify_code));
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_user_pwd);
		findPwdType = getIntent().getIntExtra("extra_find_pwd_type", 0);
		verifyCodeTimer = CountdownTimer.getInstance();
		// Binds the timer's callbacks to this activity's views; saveCountdownState cancels the
		// timer before the activity goes away.
		verifyCodeTimer.setListener(countdownListener);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keys and the saved sessid must be chosen before refreshCountdown reads them, which
		// is why this runs ahead of that call.
		if (findPwdType == 1) {
			startWaitTimeKey = "find_pwd_start_wait_time_by_phone";
			systemClockKey = "find_pwd_system_clock_by_phone";
			lastUserNameKey = "last_user_name_phone";
			phoneSessid = SharedPreferencesUtil.getString(this, sessidKey_phone, null);
		}else{
			startWaitTimeKey = "find_pwd_start_wait_time_by_email";
			systemClockKey = "find_pwd_system_clock_by_email";
			lastUserNameKey = "last_user_name_email";
			emailSessid = SharedPreferencesUtil.getString(this, sessidKey_email, null);
		}
		refreshCountdown();
	}

	// 判断倒计时是否在重建Act前就已经运行
	private void refreshCountdown() {
		// Clears the guard so the next pause, state save or destroy saves the countdown again.
		waitTimeSaved = false;
		int startWaitTime = Integer.parseInt(SharedPreferencesUtil.getString(this, startWaitTimeKey, "-1"));
		long systemClock = Long.parseLong(SharedPreferencesUtil.getString(this, systemClockKey, "-1"));
		int iWaitTime = (int) ((System.currentTimeMillis() - systemClock) / 1000L);

		if (startWaitTime != -1 && systemClock != -1 && iWaitTime < startWaitTime) {
			accountInput.setText(SharedPreferencesUtil.getString(this, lastUserNameKey, ""));
			verifyCodeTimer.start(startWaitTime - iWaitTime);
		}else if (codeTextView != null && startWaitTime != -1 && systemClock != -1){
			codeTextView.setText(getString(R.string.get_verify_code));
		}
		if (findPwdType == 2){
			// In email mode the "email sent" hint shows only while a resend wait is running.
			emailSentHint.setVisibility(verifyCodeTimer.isRunning() ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void initViews() {
		// The click listener is created first because the nav bar and both buttons are bound to it
		// below.
		initClickListener();
		NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
		ImageView phone = (ImageView) findViewById(R.id.iv_phone);
		accountInput = (EditText) findViewById(R.id.et_phone);
		emailSentHint = (TextView) findViewById(R.id.tv_sended_email);
		if (2 == findPwdType) {
			navBar.setTitle(getString(R.string.find_pwd_by_email));
			phone.setImageResource(R.drawable.login_email);
			accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			String emailHint = getString(R.string.email_input_hint);
			accountInput.setHint(emailHint);
		}
		codeInput = (EditText) findViewById(R.id.et_code);
		codeTextView = (TextView) findViewById(R.id.tv_code);
		nextButton = (Button) findViewById(R.id.btn_next);
		// Both flags start false, so the next button starts disabled at half opacity.
		updateNextButton();
		navBar.setOnClickListener(clickListener);
		codeTextView.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String account = accountInput.getText().toString();
					if (findPwdType == 1) {
						accountValid = Util.isMobileNum(account);
					}else{
						accountValid = Util.isEmail(account);
					}
					updateNextButton();
				}
			}
		});
		codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any text of four or more characters counts as a code; length is the only check
				// made here.
				codeValid = s.toString().length() >= 4;
				updateNextButton();
			}
		});
	}

	private void updateNextButton() {
		// Both operands are plain booleans, so the non-short-circuit & gives the same result as
		// &&.
		boolean enabled = accountValid & codeValid;
		nextButton.setEnabled(enabled);
		nextButton.setAlpha(enabled ? 1 : .5f);
	}

	private void initClickListener(){
		clickListener = new AntiFastClickListener() {

			@Override
			protected void onValidClick(View v) {
				switch (v.getId()) {
				case R.id.nav_left_bt:
					onBackPressed();

					break;
				// A new code can be requested only when no countdown is running, and the user
				// confirms the target account in a dialog before anything is sent.
				case R.id.tv_code:
					if (!verifyCodeTimer.isRunning()) {
						validateAccount();
						updateNextButton();
						if (accountValid) {
							showConfirmDialog();
						} else {
							if (!accountValid) {
								if (findPwdType == 1) {
									ToastUtil.showToast(FindPwdActivity.this, FindPwdActivity.this.getString(R.string.please_input_right_phone_num));
								}else{
									ToastUtil.showToast(FindPwdActivity.this, FindPwdActivity.this.getString(R.string.please_input_right_email));
								}
							}

						}

					}
					break;
				case R.id.btn_next:
					// The account is checked again here because it may have been edited since the
					// code field last gained focus.
					validateAccount();
					if (findPwdType == 1) {
						if (!accountValid) {
							ToastUtil.showToast(FindPwdActivity.this, FindPwdActivity.this.getString(R.string.please_input_right_phone_num));
						} else {
							verifyPhoneCode();
						}
					}else{
						if (!accountValid) {
							ToastUtil.showToast(FindPwdActivity.this, FindPwdActivity.this.getString(R.string.please_input_right_email));
						} else {
							verifyEmailCode();
						}
					}

					break;
				default:
					break;
				}
			}
		};
	}

	private void validateAccount() {
		String account = accountInput.getText().toString();
		if (findPwdType == 1){
			accountValid = Util.isMobileNum(account);
		}else{
			accountValid = Util.isEmail(account);
		}
	}

	private void verifyEmailCode() {
		// The sessid is the value from the last email code request, or from preferences; it is
		// null if neither has supplied one.
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", accountInput.getText().toString());
		params.put("code", codeInput.getText().toString());
		params.put("sessid", emailSessid);
		NewRequestModel model = new NewRequestModel(null, ESNConstants.InvokeRequestCategory.NLUSER, ESNConstants.RequestInterface.INVOKE_VERIFY_EMAIL_CODE, params, 2);
		MAsyncTask.doPost(model, new CommonDataParser(), this);
	}

	// 判断用户手机验证码是否正确
	private void verifyPhoneCode() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", accountInput.getText().toString());
		// Uses the same "type" value as sendPhoneCode, so the code is checked against the kind of
		// request that produced it.
		params.put("type", "3");
		params.put("code", codeInput.getText().toString());
		params.put("sessid", phoneSessid);
		NewRequestModel model = new NewRequestModel(null, ESNConstants.InvokeRequestCategory.NLUSER, ESNConstants.RequestInterface.INVOKE_VERIFY_PHONE_CODE, params, 2);
		MAsyncTask.doPost(model, new CommonDataParser(), this);

	}

	private void showConfirmDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(getString(R.string.send_msg_hint));
		// Captured when the dialog is built, so the code goes to the account shown in the message
		// even if the field changes while it is open.
		final String account = accountInput.getText().toString();
		String message = getString(R.string.send_msg_content);
		if (findPwdType != 1){
			message = getString(R.string.send_email_content);
		}
		builder.setMessage(String.format(message, account));
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				confirmDialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				confirmDialog.dismiss();
				if (findPwdType == 1) {
					sendPhoneCode(account);
				}else{
					sendEmailCode(account);
				}
			}
		});
		confirmDialog = builder.create();
		confirmDialog.show();
	}

	/**
	 * 发送邮件
	 */
	private void sendEmailCode(String email) {
		// Hidden while the request is pending; it is shown again only when handleResponse gets a
		// successful reply.
		emailSentHint.setVisibility(View.INVISIBLE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		// The "es" value is derived by EncryptUtil from this same timestamp string, so es_time and
		// es must come from one requestTime.
		String requestTime = String.valueOf(System.currentTimeMillis());
		params.put("es_time", requestTime);
		params.put("es", EncryptUtil.getMsgCodeEncry(requestTime));
		String deviceId = Util.getDeviceId(ESNBaseApplication.getContext());
		params.put("device_id", deviceId);

		// Unlike the phone request, this model is built without a request category argument.
		NewRequestModel model = new NewRequestModel(null, ESNConstants.RequestInterface.INVOKE_REQUEST_EMAIL_VERIFY_CODE, params, 2);
		MAsyncTask.doPost(model, new CommonDataParser(MsgResult.class), this);
	}

	private void sendPhoneCode(String phone) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("type", "3");
		String requestTime = String.valueOf(System.currentTimeMillis());
		params.put("es_time", requestTime);
		params.put("es", EncryptUtil.getMsgCodeEncry(requestTime));
		String deviceId = Util.getDeviceId(ESNBaseApplication.getContext());
		params.put("device_id", deviceId);
		NewRequestModel model = new NewRequestModel(null, ESNConstants.InvokeRequestCategory.NLUSER, ESNConstants.RequestInterface.INVOKE_REQUEST_PHONE_VERIFY_CODE, params, 2);
		MAsyncTask.doPost(model, new CommonDataParser(MsgResult.class), this);
	}

	// 保存倒计时数据
	private void saveCountdownState() {
		waitTimeSaved = true;
		if (verifyCodeTimer.isRunning()) {
			SharedPreferencesUtil.saveString(this, startWaitTimeKey, "" + verifyCodeTimer.getRemaining());
			SharedPreferencesUtil.saveString(this, systemClockKey, "" + System.currentTimeMillis());
			SharedPreferencesUtil.saveString(this, lastUserNameKey, accountInput.getText().toString());
		}else{
			SharedPreferencesUtil.saveString(this, startWaitTimeKey, "-1");
		}
		verifyCodeTimer.cancel();
	}

	@Override
	public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface reqInterface, Object result) {
		handleResponse(msg, reqInterface, (Jmodel) result);
	}

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface reqInterface) {
	}

	/**
	 * A non-"0" error code is shown through HttpResultUtil; otherwise each request interface gets
	 * its success step. Any exception, for example a cast failure on the data, is printed and the
	 * screen stays as it is.
	 */
	public void handleResponse(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface reqInterface, Jmodel jmodel) {
		try {
			if (!"0".equals(jmodel.getError_code())) {
				// 错误码提示
				HttpResultUtil.showErrorByTipLevel(this, jmodel);
			} else {
				// 成功后的回掉
				switch (reqInterface) {
				case INVOKE_REQUEST_PHONE_VERIFY_CODE:
					phoneSessid = ((MsgResult) jmodel.getData()).getSessid();
					SharedPreferencesUtil.saveString(this, sessidKey_phone, phoneSessid);
					// Sending a code starts the 60-second resend wait.
					verifyCodeTimer.start(60);

					break;
				case INVOKE_VERIFY_PHONE_CODE:
					Intent intent = new Intent(this, ModifyPasswordActivity.class);
					// The sessid stored from the code request is handed to the password-change
					// screen together with the account.
					intent.putExtra("extra_sessid", phoneSessid);
					intent.putExtra("find_pwd_phone_num", accountInput.getText().toString());
					startActivity(intent);
					break;
				case INVOKE_REQUEST_EMAIL_VERIFY_CODE:
					emailSessid = ((MsgResult) jmodel.getData()).getSessid();
					SharedPreferencesUtil.saveString(this, sessidKey_email, emailSessid);
					verifyCodeTimer.start(60);
					emailSentHint.setVisibility(View.VISIBLE);

					break;
				case INVOKE_VERIFY_EMAIL_CODE:
					Intent intent1 = new Intent(this, ModifyPasswordActivity.class);
					intent1.putExtra("extra_sessid", emailSessid);
					intent1.putExtra("find_pwd_email", accountInput.getText().toString());
					startActivity(intent1);
					break;
				default:
					break;
				}
			}

		} catch ( Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		// The state is saved before the listener is dropped, so a running countdown is still
		// stored.
		if (!waitTimeSaved) {
			saveCountdownState();
		}
		countdownListener = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (!waitTimeSaved) {
			saveCountdownState();
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (!waitTimeSaved) {
			saveCountdownState();
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// While a resend wait is running, leaving needs confirmation through DialogUtil; otherwise
		// the activity finishes at once.
		if(verifyCodeTimer!=null && verifyCodeTimer.isRunning()) {

			DialogUtil.showTimeTaskDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FindPwdActivity.this.finishWithCheck();
				}
			});

		}else{
			FindPwdActivity.this.finishWithCheck();
		}

	}

	private void finishWithCheck() {
		// The countdown is saved before finishing so the wait and the account are restored when
		// the screen is opened again.
		if (!waitTimeSaved) {
			saveCountdownState();
		}
		Util.hideInputMethod(this);
		finish();
	}
}
