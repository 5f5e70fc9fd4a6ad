/*
 * Binds a mailbox account by checking the user's name and password against a mail server whose
 * settings come from the backend. onCreate uses the cached domain when one is stored along with a
 * saved password; otherwise requestEmailServiceData fetches the configuration, and parseResult
 * stores the server addresses, ports, SSL flags and mail type in EmailSharedPreferences, then may
 * fill in and submit saved credentials. bindEmail checks the fields and builds the full address,
 * and loginEmail runs HttpUtil.login on a pool thread. The outcome comes back through the handle
 * Handler, which clears session state on failure and on success saves the credentials and closes.
 */
package com.galnovex.email;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.NewOnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.AESUtil;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.galnovex.email.bean.MailApp;
import com.galnovex.email.bean.MailInfo;
import com.galnovex.email.db.MailDBHelper;
import com.galnovex.email.utils.EmailSharedPreferences;
import com.galnovex.email.utils.HttpUtil;
import com.galnovex.email.utils.StringUtils;
import com.galnovex.email.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱绑定界面
 */
@SuppressLint("HandlerLeak")
public class BindMailActivity extends SecondTitleActivity implements OnClickListener {
	public EditText etEmailUserName;// 邮件账号输入框
	public EditText etEmailPassword;// 邮件账户密码输入框
	public Button btnBind;// 登录按钮
	private TextView tvEmailName;// 邮件名称

	private EmailSharedPreferences sharedPrefs;
	private int loginType;
	/**
	 * Intent extra name; parseResult reads a missing extra as true, so auto-login from
	 * server-stored credentials is on unless the caller passes false.
	 */
	public static String MAIL_AUTO_LOGIN = "autoLogin";//自动登录
	/**
	 * Key given to AESUtil both to decode the server's cryptography field in parseResult and to
	 * encode it in uploadUserInfo, so both paths must use the same value.
	 */
	private String MAIL_USER_INFO_KEY = "AES_KEY_16_CHARS";//用户信息加密key
	/**
	 * JSON keys of the credential object: uploadUserInfo writes them and parseResult reads them
	 * back after decoding, so the two layouts must match.
	 */
	private String MAIL_NAME ="mailName";//账号key
	private String MAIL_PASSWORD="mailPassword";//密码key
	/**
	 * Trimmed values captured by the no-argument bindEmail; the handler saves them on success and
	 * uploadUserInfo sends them, and the two-argument overload on its own does not update them.
	 */
	private String email,password;//邮件账号、密码
	/**
	 * Set only by a tap on the bind button; auto-login leaves it false, so credentials that came
	 * from the server are not uploaded again.
	 */
	private boolean isUpload = false;//是否上传邮箱账号信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_bind);
		initView();

		mTitle.setText("邮箱绑定");
		tvEmailName = (TextView) findViewById(R.id.mail_name);
		etEmailUserName = (EditText) findViewById(R.id.mail_account);
		etEmailPassword = (EditText) findViewById(R.id.mail_password);
		btnBind = (Button) findViewById(R.id.bind_button);
		findViewById(R.id.key_open).setOnClickListener(this);
		findViewById(R.id.key_close).setOnClickListener(this);
		btnBind.setOnClickListener(this);

		sharedPrefs = EmailSharedPreferences.getSharedPrefs(this);
		
		// The cached path needs both a domain saved by an earlier parseResult and a stored
		// password; otherwise the configuration is fetched behind a progress dialog, and any
		// failure code shows its message and closes the screen.
		if(!TextUtils.isEmpty(sharedPrefs.getEmailDomainName()) &&
				MailDBHelper.getInstance().getEmailUserInfo() != null && 
				!TextUtils.isEmpty(MailDBHelper.getInstance().getEmailUserInfo().getPassword())){//本地缓存有邮箱后缀名及密码
			
			configuraEmailInfo();//配置邮箱的登录信息
			
		} else {
			//请求邮箱登录信息
			showProgressDialog("");
			requestEmailServiceData(new ResultCallback<String>() {
				@Override
				public void onResult(int resultCode, String result) {
					removeProgressDialog();
					// requestEmailServiceData passes 1 only when the response's error field reads
					// "false"; every other outcome arrives as 4 with a message ready to show.
					if(resultCode == 1){
						parseResult(result);
					} else {
						ToastUtils.showLong(BindMailActivity.this, result);
						finish();
					}
				}
			});
		}
	}
	
	/**
	 * 解析请求邮箱登录信息返回的结果
	 */
	private void parseResult(String result) {
		try {
			JSONObject respJson = new JSONObject(result);
			JSONObject jsonData = respJson.getJSONObject("data");
			String domainName = jsonData.optString("domain_name");//邮箱后缀名称
			
			if(TextUtils.isEmpty(domainName)){//未配置邮箱
				ToastUtils.showLong(BindMailActivity.this, getResources().getString(R.string.mail_not_configure));
				finish();
				return;
			}
			
			// getString throws for a missing key, and parseInt below throws for a non-numeric port
			// or type; both land in the catch, which shows a toast and closes the screen.
			String receiveServer = jsonData.getString("receive_address");//接收服务器地址
			String receivePort = jsonData.getString("receive_port");//接收服务器端口
			String sendServer = jsonData.getString("send_address");//发送服务器地址
			String sendPort = jsonData.getString("send_port");//发送服务器端口
			
			String emailType = jsonData.getString("mail_type");
			if (emailType == null) {
				emailType = "1";
			}
			sharedPrefs.putEmailType(Integer.parseInt(emailType));
			// Any value other than exactly "0" turns SSL on, so "1" and "true" both give true.
			boolean sendSSL = "0".equals(jsonData.getString("send_is_ssl"))?false:true;
			boolean receiveSSL =  "0".equals(jsonData.getString("receive_is_ssl"))?false:true;
			
			//把请求到的数据暂存于SharedPreferences中
			sharedPrefs.putEmailDomainName(domainName);
			sharedPrefs.putEmailReceiveAddress(receiveServer);
			sharedPrefs.putEmailSendAddress(sendServer);
			sharedPrefs.putEmailReceivePort(Integer.parseInt(receivePort));
			sharedPrefs.putEmailSendPort(Integer.parseInt(sendPort));	
			sharedPrefs.putEmailSendIsSSL(sendSSL);
			sharedPrefs.putEmailReceiveIsSSL(receiveSSL);
			
			// The domain is stored before this call because configuraEmailInfo reads it back from
			// the preferences to show "@domain".
			configuraEmailInfo();
			
			//使用用户的邮箱信息自动登录邮箱
			String autoLoginInfo = jsonData.optString("cryptography");
			if(!TextUtils.isEmpty(autoLoginInfo) && getIntent().getBooleanExtra(MAIL_AUTO_LOGIN, true)){
				// The decoded text is expected to be the JSON object that uploadUserInfo builds;
				// an empty result skips auto-login, and JSON that cannot be parsed falls into the
				// catch and closes the screen.
				autoLoginInfo = AESUtil.aesDecode(MAIL_USER_INFO_KEY, autoLoginInfo);
				if(!TextUtils.isEmpty(autoLoginInfo)){
					JSONObject jsonInfo = new JSONObject(autoLoginInfo);
					String name = jsonInfo.optString(MAIL_NAME);
					String password = jsonInfo.optString(MAIL_PASSWORD);
					if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)){
						etEmailUserName.setText(name);
						etEmailPassword.setText(password);
						// Goes through the same checks and login path as a manual tap, reading the
						// values just put into the fields.
						bindEmail();
					}
				}
			}
		} catch (Exception e) {
			ToastUtil.showShortToast(BindMailActivity.this, "请求邮箱配置信息失败！");
			e.printStackTrace();
			finish();
		}
	}
	
	
	/**
	 * 配置邮箱的登录信息
	 */
	private void configuraEmailInfo() {
		tvEmailName.setText("@" + sharedPrefs.getEmailDomainName());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// While key_close is visible the password is hidden: tapping it shows plain text and swaps
		// in key_open, and key_open does the reverse.
		if (id == R.id.key_close) {
			findViewById(R.id.key_open).setVisibility(View.VISIBLE);
			findViewById(R.id.key_close).setVisibility(View.GONE);
			etEmailPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			// Puts the caret back at the end of the text after the transformation method changes.
			etEmailPassword.setSelection(etEmailPassword.getText().length());

		} else if (id == R.id.key_open) {
			findViewById(R.id.key_open).setVisibility(View.GONE);
			findViewById(R.id.key_close).setVisibility(View.VISIBLE);
			etEmailPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			etEmailPassword.setSelection(etEmailPassword.getText().length());

		} else if (id == R.id.bind_button) {
			bindEmail();
			// Set after bindEmail has started the login; the outcome comes back through handle on
			// this main thread, so the flag is already in place when the handler reads it.
			isUpload = true;//需要保存用户的邮箱信息
		}
	}
	
	/**
	 * 请求邮箱信息
	 */
	private void requestEmailServiceData(final ResultCallback<String> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", String.valueOf(UserInfoManager.getInstance().getAccessToken()));
		params.put("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId()));
		
		MAsyncTask.doPost(new NewRequestModel(null,
				InvokeRequestCategory.EMAIL_CONFIGURE,
				RequestInterface.INVOKE_EMAIL_CONFIGURE, params),
				new NewOnTaskListener<String>() {

					@Override
					public void onPreExecute(TaskMessage requestMsg, RequestInterface invoke) {
					}

					@Override
					public void onPostExecute(TaskMessage requestMsg, RequestInterface invoke, String result) {
						try {
							JSONObject respJson = new JSONObject(result);
							// The error field is compared as text, so only a value reading "false"
							// counts as success (code 1); otherwise error_description becomes the
							// message with code 4, and a body that is not JSON gets a fixed
							// message, also with code 4.
							if ("false".equals(respJson.getString("error"))) {
								callback.onResult(1, result);
							} else {
								String errorDsc = respJson.getString("error_description");
								callback.onResult(4, errorDsc);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							callback.onResult(4, "请求邮箱配置信息失败！");
						}
					}
		});
	}

	/**
	 * 绑定邮箱
	 */
	private void bindEmail() {
		email = etEmailUserName.getText().toString().trim();
		password = etEmailPassword.getText().toString().trim();

		// The address is checked first; an empty field shows a toast, and then no login starts and
		// no progress dialog appears.
		if (StringUtils.isNullOrEmpty(email)) {
			ToastUtils.showShort(this, "请填写邮箱");
		} else if (StringUtils.isNullOrEmpty(password)) {
			ToastUtils.showShort(this, "请填写密码");
		} else {
			bindEmail(email, password);
		}
	}

	public void bindEmail(String userName, String userPassword) {
		showProgressDialog("验证账号...");

		String fromAddress = userName + "@" + sharedPrefs.getEmailDomainName();
		sharedPrefs.putEmailFromAddress(fromAddress);
		// Case 0 in the handler clears MailApp.info, so a retry after a failed login builds a new
		// one here.
		if (MailApp.info == null) {
			MailApp.info = new MailInfo(ESNBaseApplication.getContext());
		}
		loginEmail(fromAddress, userPassword);

	}

	/**
	 * Receives the outcome of HttpUtil.login: what 0 means a rejected account or password, 1 a
	 * server configuration error and 2 success; every message first dismisses the progress dialog
	 * that bindEmail showed.
	 */
	Handler handle = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			removeProgressDialog();
			switch (msg.what) {
			case 0: {
				ToastUtils.showShort(BindMailActivity.this, "账号或密码错误，请重新输入!");
				// Drops the cached mail info and the sessions so the next attempt starts from a
				// fresh state.
				MailApp.info = null;
				try {
					MailApp.session = null;
					MailApp.pop3Session = null;
					MailApp.store = null;
					MailApp.mailListStore = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case 1: {
				ToastUtils.showShort(BindMailActivity.this, "邮箱配置错误，请联系管理员!");
			}
				break;
			case 2: {
				if(isUpload){
					// The upload is fired before the local save and its result is not awaited.
					uploadUserInfo();
				}
				
				MailDBHelper.getInstance().saveOrUpdateUserInfo(email, password);// 保存用户信息并记录登陆成功
				setResult(0);
				finish();
			}
				break;
			default:
				break;
			}
		}
	};

	private void uploadUserInfo() {
		try {
			JSONObject jsonBody = new JSONObject();
			jsonBody.put(MAIL_NAME, email);
			jsonBody.put(MAIL_PASSWORD, password);
			
			HashMap<String, String> params = new HashMap<String, String>();
			// The credentials are sent only in AES-encoded form under the shared key, in the
			// layout parseResult decodes for auto-login; the null listener means the response is
			// ignored, and any exception is only printed.
			params.put("cryptography", AESUtil.aesEncode(MAIL_USER_INFO_KEY, jsonBody.toString()));
			params.put("type", "1");
			params.put("principalSpace", "1");
			MAsyncTask.invokeApi(InvokeRequestCategory.CRYPTOGRAPHY,
					RequestInterface.SAVE, params, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loginEmail(final String username, final String password) {
		// Mail type that parseResult saved from mail_type, read on the main thread before the work
		// is handed to the pool.
		loginType = sharedPrefs.getEmailType();
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The network login runs on a pool thread, and its result comes back only through
				// handle.
				HttpUtil.login(username, password,loginType, handle);
			}
		});
	}
}
