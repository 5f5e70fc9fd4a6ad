/*
 * Decides at creation whether a stored session can be reused and either forwards straight to
 * MainActivity or shows the login form. A session is reused only if the islogin flag is set, the
 * stored login info is valid, the right credentials or open ID are saved, and the last login was
 * under seven days ago. Password login runs through LoginRequests.loginUnified with an inline
 * listener. Device-ID, third-party-token and social OAuth logins, plus the bind and user-info
 * follow-ups, report to this activity's own onPreExecute/onPostExecute. A successful login
 * branches on the qz flag: 0 stores state and requests user info, 1 opens
 * VerifyCompanyListActivity, 2 opens CreateOrJoinCompanyActivity. The user-info response clears
 * caches and calls goToMain, while loginTask and userInfoLoaded decide what a dismissed progress
 * dialog or onDestroy cancels.
 */
package com.selrivo.youpu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLayoutChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;
import com.selrivo.youpu.app.AppDataManager;
import com.selrivo.youpu.cache2.ImIntegrationManager;
import com.selrivo.youpu.cache2.LoginRequests;
import com.selrivo.youpu.cache2.LoginPrefs;
import com.selrivo.youpu.check.LifecycleHooks;
import com.selrivo.youpu.login.BindSocialOauthActivity;
import com.selrivo.youpu.reg.CreateOrJoinCompanyActivity;
import com.selrivo.youpu.reg.RegActivity;
import com.selrivo.youpu.reg.VerifyCompanyListActivity;
import com.selrivo.youpu.user.VerifyProtectionMsgActivity;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.SettingsCompat;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.events.AppUpdateEvent;
import com.galnovex.chaoke.base.esn.listener.AntiDialogFastClickListener;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.log.EsnLogger;
import com.galnovex.chaoke.base.esn.manager.BaseDataManager;
import com.galnovex.chaoke.base.esn.manager.DatabaseManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.NewOnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.OnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.AESUtil;
import com.galnovex.chaoke.base.esn.util.AssetsUtils;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.DESUtil;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.NetWorkUtils;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.PermissionManager.PermissionCallback;
import com.galnovex.chaoke.base.esn.util.PhoneNameUtil;
import com.galnovex.chaoke.base.esn.util.SocialShare;
import com.galnovex.chaoke.base.esn.util.StatUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.util.UtlsTools;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.vo.AccountProtectInfo;
import com.galnovex.chaoke.base.esn.vo.ExtraTokenBean;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.LoginInfo;
import com.galnovex.chaoke.base.esn.vo.LoginInfoList;
import com.galnovex.chaoke.base.esn.vo.NCUserInfo;
import com.galnovex.email.bean.MailApp;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MFragmentActivity implements TextWatcher,
		OnFocusChangeListener, OnLayoutChangeListener, OnTaskListener {
	/**
	 * Intent extra key; goToMain forwards it to MainActivity as true only when the launching
	 * intent set it and the username has not changed in the field.
	 */
	public static String clearGesturePwdKey = "clear_gesture_pwd";
	/**
	 * Extra key under which goToMain passes loggedIn to MainActivity; it is true on both the
	 * auto-login path and after finishUserInfoLoad.
	 */
	public static String statusJustAutoLoginKey = "status_just_auto_login";
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them after first
	 * offering every result to the social SSO handler.
	 */
	private final int bindSocialRequestCode = 2;
	private final int selectCompanyRequestCode = 3;
	private final int verifyProtectionRequestCode = 4;
	/**
	 * usernameEdit and passwordEdit stay null when checkAutoLogin takes the auto-login path, since
	 * initViews is then never called.
	 */
	private EditText passwordEdit, usernameEdit;
	private View qqLoginView, weixinLoginView;
	private ImageView avatarView;
	private ImageView visibleToggle;
	private View mainLayout, loginBottom;
	private Button loginButton;
	private View deleteUsernameView, deletePasswordView;
	/**
	 * Last stored or entered credentials; onActivityResult reuses them to repeat the password
	 * login after company selection or account protection.
	 */
	private String username, password;

	/**
	 * Single listener shared by every clickable view; initClickListener builds it and onValidClick
	 * dispatches on the view ID.
	 */
	private AntiFastClickListener clickListener;
	/**
	 * Holds the update dialog or an error dialog; showUpdateDialog and checkAppUpdate check it
	 * before showing another, and finish dismisses it.
	 */
	private Dialog dialog;

	public String tag = LoginActivity.class.getSimpleName();
	/**
	 * Current request; dismissing the progress dialog or destroying the activity cancels it, and a
	 * new click on the login button cancels the previous one.
	 */
	private MAsyncTask loginTask;
	/**
	 * userInfoLoaded stops dismiss listeners from restoring the form once user info is in;
	 * bindPending makes handleQzFlag bind a social account instead of proceeding.
	 */
	private boolean userInfoLoaded, loggedIn, bindPending;
	/**
	 * Created lazily by whichever of startOauth, fetchSocialUserInfo or onActivityResult runs
	 * first.
	 */
	private SocialShare socialShare;
	/**
	 * Filled from the bind screen's result and consumed by handleQzFlag on the next successful
	 * password login.
	 */
	private String socialPlatform, socialName, socialOpenId;
	private UserData userData;
	/**
	 * Assigned in checkAutoLogin, which onCreate calls before anything else, so onNewIntent and
	 * the handlers can read it without a null check.
	 */
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		EsnLogger.i(tag, "startLogin");
		checkAutoLogin();
		// Runs on both paths, even when checkAutoLogin has already finished the activity through
		// goToMain.
		handleUpdateEvent(getIntent());
	}

	/**
	 * Reads the stored login type, credentials and open ID, then chooses between auto login and
	 * showing the form.
	 */
	private void checkAutoLogin() {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// 登录方式，esn（默认）或三方
		String loginType = preferences.getString("key_login_type",
				"esn");
		username = preferences.getString("key_login_username",
				null);
		password = preferences.getString("key_login_password",
				null);
		// The stored password is decoded with the username as input; both are null when nothing
		// was saved, and the TextUtils checks below then reject them.
		password = DESUtil.deCode(username, password);
		String openId = preferences.getString(
				"key_login_open_id", null);
		LifecycleHooks.beforeLoginCheck(this);
		boolean isLogin = preferences.getBoolean("islogin",
				false);
		long loginTime = UserInfoManager.getInstance().getLoginTime();
		// The seven-day window is 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int.
		// The type "esn" needs both username and password non-empty; any other type needs only the
		// open ID. Example: a login stored 8 days ago fails the time test and the form is shown.
		if (isLogin
				&& UserInfoManager.getInstance().isLoginInfoValid()
				&& (loginType.equals("esn") ? !TextUtils.isEmpty(username)
						&& !TextUtils.isEmpty(password) : !TextUtils
						.isEmpty(openId))
				&& System.currentTimeMillis() - loginTime <= 1000 * 60 * 60 * 24 * 7) {
			// Set before goToMain so MainActivity receives true under statusJustAutoLoginKey.
			loggedIn = true;
			EsnLogger.i(tag, "multiLoginSuccess");
			goToMain();
		} else {
			// Views are built before loadUserAvatar because it reads usernameEdit and avatarView.
			// The EventBus subscription exists only on this path.
			initViews();
			loadUserAvatar();
			showLoginForm();
			StatUtil.onLogin(this);
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A non-empty clear_stack extra reopens VerifyCompanyListActivity with CLEAR_TOP. The
		// value clear_stack_to_default_qz goes to main; goToMain still reads the creating intent
		// because setIntent is not called here.
		String token = intent.getStringExtra("clear_stack");
		String postion = intent
				.getStringExtra("clear_stack_to_create");
		if (!TextUtils.isEmpty(token)) {
			Intent verifyCompanyIntent = new Intent(this,
					VerifyCompanyListActivity.class);
			verifyCompanyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			verifyCompanyIntent
					.putExtra("clear_stack", "clear_stack");
			startActivity(verifyCompanyIntent);
		}
		if ("clear_stack_to_default_qz".equals(postion)) {
			goToMain();
		}

		// 刷新用户名
		username = preferences.getString("key_login_username",
				null);
		// Setting the text fires afterTextChanged; a null stored username empties the field and
		// therefore also clears the password.
		if (usernameEdit != null) {
			usernameEdit.setText(username);
		}
		handleUpdateEvent(intent);
	}

	@Override
	protected void onResume() {
		// Every resume of the login screen unregisters the device push tokens and logs out an
		// authenticated IM session.
		super.onResume();
		ImIntegrationManager.getInstance().unregisterDeviceToken();
		ImIntegrationManager.getInstance().unregisterMiPush();
		// 退出已登录的 IM 帐号
		if (JUMPManager.getInstance().isAuthenticated()) {
			YYIMChatManager.getInstance().logout();
		}
	}

	/**
	 * Both fields are prefilled before their watchers are attached, so the prefill does not
	 * trigger afterTextChanged and does not clear the password.
	 */
	private void initViews() {
		initClickListener();
		avatarView = (ImageView) findViewById(R.id.iv_user);
		loginButton = (Button) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(clickListener);
		usernameEdit = (EditText) findViewById(R.id.username);
		passwordEdit = (EditText) findViewById(R.id.password);
		usernameEdit.setText(username);
		passwordEdit.setText(password);
		loginBottom = findViewById(R.id.login_bottom);
		mainLayout = findViewById(R.id.ll_main);
		usernameEdit.addTextChangedListener(this);
		usernameEdit.setOnFocusChangeListener(this);
		// This watcher only toggles the password clear button; the username field uses the
		// activity's own afterTextChanged.
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					deletePasswordView.setVisibility(View.GONE);
				} else {
					deletePasswordView.setVisibility(View.VISIBLE);
				}
			}
		});
		passwordEdit.setOnFocusChangeListener(this);
		visibleToggle = (ImageView) findViewById(R.id.iv_visible);
		visibleToggle.setOnClickListener(clickListener);
		// gray_light marks the hidden-password state, matching the else branch of the iv_visible
		// click.
		visibleToggle.setColorFilter(ContextCompat.getColor(this,
				R.color.gray_light));
		deleteUsernameView = findViewById(R.id.iv_delete1);
		deleteUsernameView.setOnClickListener(clickListener);
		deletePasswordView = findViewById(R.id.iv_delete2);
		deletePasswordView.setOnClickListener(clickListener);
		if ("16".equals("1") || "64".equals("1")) {
			findViewById(R.id.sign_up).setVisibility(View.GONE);
			// 隐藏三方登录
			findViewById(R.id.oauth_login_content_rl)
					.setVisibility(View.GONE);
		}
		LifecycleHooks.afterViewsInit(this);
		findViewById(R.id.find_pwd).setOnClickListener(clickListener);
		findViewById(R.id.sms_login).setOnClickListener(clickListener);
		findViewById(R.id.sign_up).setOnClickListener(clickListener);
		qqLoginView = findViewById(R.id.login_oauth_qq_tv);
		qqLoginView.setOnClickListener(clickListener);
		weixinLoginView = findViewById(R.id.login_oauth_weinxin_tv);
		weixinLoginView.setOnClickListener(clickListener);
	}

	private void showLoginForm() {
		findViewById(R.id.content_lt).setVisibility(View.VISIBLE);
	}

	/**
	 * Reads an AppUpdateEvent stored as updateEvent on a pool thread. Type 10010 starts an update
	 * check; types -101, 4011 and 10001 erase the saved password and show the event message. View
	 * changes are posted back with runOnUiThread.
	 */
	private void handleUpdateEvent(final Intent intent) {
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (intent == null || intent.getExtras() == null) {
					return;
				}
				final AppUpdateEvent event = (AppUpdateEvent) intent.getExtras()
						.getSerializable("updateEvent");
				if (event != null
						&& event.getType() == 10010) {
					checkAppUpdate();
				} else if (event != null
						&& (event.getType() == -101
								|| event.getType() == 4011 || event
								.getType() == 10001)) {
					// An empty key_login_password makes checkAutoLogin's non-empty test fail, so
					// the next start shows the form.
					PreferenceManager
							.getDefaultSharedPreferences(
									ESNBaseApplication.getContext()).edit()
							.putString("key_login_password", "")
							.apply();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							((EditText) findViewById(R.id.password))
									.setText("");
							if (!TextUtils.isEmpty(event.getMsg())) {
								DialogUtil.showDialog(context, null,
										event.getMsg(), null, true);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Builds the shared click listener. The login branch checks the fields and locks the button;
	 * the OAuth branches first check that the client app is installed.
	 */
	private void initClickListener() {
		clickListener = new AntiFastClickListener() {

			@Override
			public void onValidClick(View v) {
				switch (v.getId()) {
				case R.id.sign_up:
					openRegister(RegActivity.REG_TYPE_REGISTER);
					break;
				case R.id.iv_delete1:
					usernameEdit.setText("");
					deleteUsernameView.setVisibility(View.GONE);
					break;
				case R.id.iv_delete2:
					passwordEdit.setText("");
					deletePasswordView.setVisibility(View.GONE);
					break;
				case R.id.iv_visible:
					// Only the exact TEXT|PASSWORD type counts as hidden; any other input type is
					// switched back to hidden. Example: plain TYPE_CLASS_TEXT becomes
					// TEXT|PASSWORD with the gray_light filter.
					if (passwordEdit.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD
									| InputType.TYPE_CLASS_TEXT)) {
						passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
						visibleToggle.setColorFilter(ContextCompat.getColor(LoginActivity.this,
													R.color.gray_light_2));
					} else {
						passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
										| InputType.TYPE_CLASS_TEXT);
						visibleToggle.setColorFilter(ContextCompat.getColor(LoginActivity.this,
										R.color.gray_light));
					}
					break;
				case R.id.login_btn:
					// Cancels a still-running request before the new field values are read.
					if (loginTask != null) {
						loginTask.cancel(true);
					}
					username = usernameEdit.getText().toString();
					password = passwordEdit.getText().toString();
					if (username.length() == 0) {
						Toast.makeText(LoginActivity.this,
								getString(R.string.login_username_alert),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (password.length() == 0) {
						Toast.makeText(LoginActivity.this,
								getString(R.string.login_password_alert),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// The button stays unclickable until a failure path, a branch that leaves the
					// screen, or the user-info response sets it clickable again.
					loginButton.setClickable(false);
					// Position 0 is the first attempt. onActivityResult passes the chosen row plus
					// one, so picking row 0 on the company screen sends position 1.
					loginWithCredentials(username, password, 0);
					break;
				case R.id.sms_login:
					openRegister(RegActivity.REG_TYPE_SMS_LOGIN);
					break;
				case R.id.find_pwd:
					openForgetPassword();
					break;
				case R.id.login_oauth_qq_tv:
					// 三方授权登录
					if (Util.isQQAvailable(LoginActivity.this)) {
						startOauth(SHARE_MEDIA.QQ);
					} else {
						ToastUtil.showToast(LoginActivity.this,
								R.string.login_not_install_qq);
					}
					break;
				case R.id.login_oauth_weinxin_tv:
					if (Util.isWXAvilible(LoginActivity.this)) {
						startOauth(SHARE_MEDIA.WEIXIN);
					} else {
						ToastUtil.showToast(LoginActivity.this,
								R.string.login_not_install_wx);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Without connectivity it shows the settings dialog and unlocks the button. Otherwise it
	 * requests the phone-state permission with code 1001 and starts loginUnified from the
	 * callback, whatever the granted and denied lists contain.
	 */
	private void loginWithCredentials(final String username,
			final String password, final int position) {
		if (!NetWorkUtils.isConnectivity(this)) {
			showNoNetworkDialog();
			if (loginButton != null) {
				loginButton.setClickable(true);
			}
			return;
		}
		PermissionManager.getInstance().requestPhoneStatePerm(this,
				1001,
				new PermissionCallback() {

					@Override
					public void permissionResult(int requestCode,
							@NonNull List<String> permissionGranted,
							@NonNull List<String> permissionDenied) {
						loginTask = LoginRequests.loginUnified(username,
								password, position,
								new NewOnTaskListener() {

									@Override
									public void onPreExecute(
											TaskMessage taskMessage,
											RequestInterface request) {
										switch (request) {
										case ACTION_LOGIN:
											// Dismissing the progress dialog cancels and clears
											// loginTask; unless user info has already loaded, it
											// also restores the form and the button.
											showProgressDialog(R.string.logining);
											setOnDismissListener(new DialogInterface.OnDismissListener() {

												@Override
												public void onDismiss(
														DialogInterface dialog) {
													if (loginTask != null) {
														loginTask.cancel(true);
														loginTask = null;
													}
													if (!userInfoLoaded) {
														showLoginForm();
														if (loginButton != null) {
															loginButton
																	.setClickable(true);
														}
													}
												}
											});
											break;

										default:
											break;
										}
									}

									@Override
									public void onPostExecute(
											TaskMessage taskMessage,
											RequestInterface request,
											Object result) {
										// A null request is treated as an update payload and
										// handed to showUpdateDialog.
										if (null == request) {
											showUpdateDialog(result.toString());
											if (loginButton != null) {
												loginButton.setClickable(true);
											}
											return;
										}
										switch (request) {
										case ACTION_LOGIN:
											try {
												// 解析数据
												Jmodel<LoginInfoList> loginGroup = GsonUtils
														.getJmodel(
																result.toString(),
																LoginInfoList.class);
												if (loginGroup != null) {
													LoginInfoList loginInfo = loginGroup
															.getData();
													// Success needs error_code "0" and a non-null data
													// object; any other code goes to handleErrorResponse
													// with the form restored.
													if ("0".equals(loginGroup
															.getError_code())
															&& loginInfo != null) {
														ArrayList<String> select = loginInfo
																.getSelect();
														AccountProtectInfo protectInfo = loginInfo
																.getAccountProtected();
														// 判断是否需要账户保护
														if (protectInfo != null) {
															dismissProgressDialog();
															UserInfoManager
																	.getInstance()
																	.getLoginInfo()
																	.setSn(protectInfo
																			.getSn());
															UserInfoManager
																	.getInstance()
																	.getLoginInfo()
																	.setMobile(
																			protectInfo
																					.getMobile());
															showProtectionDialog(
																	getString(R.string.verify_safety_tip),
																	protectInfo
																			.getAccess_token());
															if (loginButton != null) {
																loginButton
																		.setClickable(true);
															}
														} else {
															// 选择企业
															if (select != null
																	&& select
																			.size() > 1
																	&& taskMessage.what == 0) {
																Intent selectCompIntent = new Intent(
																		context,
																		LoginSelectCompActivity.class);
																selectCompIntent
																		.putExtra(
																				"selectList",
																				select);
																startActivityForResult(
																		selectCompIntent,
																		selectCompanyRequestCode);
																dismissProgressDialog();
																if (loginButton != null) {
																	loginButton
																			.setClickable(true);
																}
																return;
															}
															// 获取转化后的对象
															LoginInfo login = loginInfo
																	.getUser();
															NCUserInfo nc = loginInfo
																	.getNc();
															// The NC password is AES-encoded with nc.AES_KEY
															// before it is stored. Without NC data the stored NC
															// info is cleared, so none from an earlier login
															// remains.
															if (nc != null) {
																nc.setPassword(AESUtil
																		.aesEncode(
																				nc.AES_KEY,
																				password));
																LoginPrefs
																		.getInstance()
																		.saveNcUserInfo(
																				nc);
															} else {
																LoginPrefs
																		.getInstance()
																		.clearNcUserInfo();
															}
															if (login != null) {
																// Login name and password are taken from the Bundle
																// in taskMessage.obj rather than from the fields,
																// and are stored as the esn login before the login
																// info is set.
																Bundle extra = (Bundle) taskMessage.obj;
																String loginName = extra
																		.getString("username");
																String loginPwd = extra
																		.getString("password");
																login.setLoginName(loginName);
																LoginPrefs
																		.getInstance()
																		.saveEsnLogin(
																				loginName,
																				loginPwd);
																UserInfoManager
																		.getInstance()
																		.setLoginInfo(
																				login,
																				false);
																// 检查更新
																AppDataManager
																		.getInstance()
																		.checkResUpdate();
																// 更新yht_access_token
																BaseDataManager
																		.getInstance()
																		.putExtraToken(
																				new ExtraTokenBean.ExtraToken(
																						login.getYhtAccessToken(),
																						login.getTenantId()));
																LoginPrefs
																		.getInstance()
																		.saveLoginInfo(
																				login);
																// Routing by qz flag happens only after everything
																// above is stored; case 0 of handleQzFlag then
																// starts the user-info request.
																handleQzFlag(login);
															} else {
																if (loginButton != null) {
																	loginButton
																			.setClickable(true);
																}
															}
														}
													} else {
														dismissProgressDialog();
														handleErrorResponse(loginGroup);
														showLoginForm();
														if (loginButton != null) {
															loginButton
																	.setClickable(true);
														}
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
												dismissProgressDialog();
												showLoginForm();
												ToastUtil
														.showToast(
																LoginActivity.this,
																getString(R.string.login_fail));
												if (loginButton != null) {
													loginButton
															.setClickable(true);
												}
											}

											break;

										default:
											break;
										}
									}
								});
					}
				});
	}

	/**
	 * A qzId of 0 overrides whatever flag the server sent with 2. Example: qzId 0 with flag 0
	 * opens CreateOrJoinCompanyActivity instead of storing islogin.
	 */
	private void handleQzFlag(LoginInfo login) {
		// 没有企业 ID 时按未加入企业处理
		if (login.getQzId() == 0) {
			login.setQzFlag(2);
		}
		switch (login.getQzFlag()) {
		case 0:
			// 保存
			SharedPreferences.Editor editor = preferences.edit();
			if (login.getLoginName() != null) {
				editor.putString(
						login.getLoginName().toLowerCase()
								+ "avatar",
						login.getAvatar());
			}
			editor.putBoolean("islogin", true);
			editor.apply();
			// A social account handed back by the bind screen is bound once the user has logged in.
			if (bindPending) {
				bindPending = false;
				bindSocialOauth(socialOpenId, socialPlatform, socialName);
			} else {
				proceedAfterLogin();
			}
			break;
		case 1:
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, VerifyCompanyListActivity.class);
			startActivity(intent);
			if (loginButton != null) {
				loginButton.setClickable(true);
			}
			break;
		// The username and password fields passed here are the values read from the form when the
		// login button was clicked.
		case 2:
			Intent noVerifyIntent = new Intent();
			String token = login.getAccessToken();
			noVerifyIntent.setClass(LoginActivity.this,
					CreateOrJoinCompanyActivity.class);
			noVerifyIntent.putExtra("typeFrom",
					"fromLogin");
			noVerifyIntent.putExtra("token", token);
			noVerifyIntent.putExtra("userName", username);
			noVerifyIntent.putExtra("password", password);
			startActivity(noVerifyIntent);
			if (loginButton != null) {
				loginButton.setClickable(true);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The type extra selects between the registration and SMS-login modes of RegActivity.
	 */
	private void openRegister(int type) {
		Intent intent = new Intent(this, RegActivity.class);
		intent.putExtra(RegActivity.EXTRA_REG_TYPE, type);
		startActivity(intent);
	}

	private void openForgetPassword() {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, ForgetPwdActivity.class);
		startActivity(intent);
	}

	/**
	 * Only the third-party-token and device-ID logins show a progress dialog here. Its dismissal
	 * cancels loginTask without clearing it and restores the form unless user info has loaded.
	 */
	@Override
	public void onPreExecute(TaskMessage taskMessage, RequestInterface request) {
		if (request != null) {
			switch (request) {
			case ACTION_LOGIN_WITH_3RDTOKEN:
			case ACTION_LOGIN_WITH_DEVICE_ID:
				showProgressDialog(R.string.logining);
				setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (loginTask != null) {
							loginTask.cancel(true);
						}
						if (!userInfoLoaded) {
							showLoginForm();
						}
					}
				});
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Receives every request started with this activity as listener: the three non-password
	 * logins, social binding, user info and user icon.
	 */
	@Override
	public void onPostExecute(TaskMessage msg, RequestInterface request,
			String result) {
		if (null == request) {
			showUpdateDialog(result);
			if (loginButton != null) {
				loginButton.setClickable(true);
			}
			return;
		}
		try {
			switch (request) {
			// 登录
			case ACTION_LOGIN_WITH_3RDTOKEN:
			case ACTION_LOGIN_WITH_DEVICE_ID:
			case ACTION_LOGIN_WITH_SOCIAL_OAUTH:
				try {
					MLog.i("tabgg", request.toString());
					// 解析数据
					Jmodel<LoginInfo> loginGroup = GsonUtils.getJmodel(result,
							LoginInfo.class);
					// A null loginGroup throws inside the inner try and ends in the fail toast
					// through the inner catch.
					if ("0".equals(loginGroup.getError_code())) {
						LoginInfo loginInfo = loginGroup.getData();
						// 是否进行账号保护验证
						boolean verifyCode = "1".equals(loginInfo
								.getNeedVerifyCode());

						Bundle extra = (Bundle) msg.obj;
						String loginName = extra
								.getString("username");
						String loginPwd = extra
								.getString("password");
						loginInfo.setLoginName(loginName);
						// Device-ID and third-party-token logins are saved as username and
						// password; a social login is saved as platform plus open ID from the task
						// bundle.
						if (request == RequestInterface.ACTION_LOGIN_WITH_DEVICE_ID
								|| request == RequestInterface.ACTION_LOGIN_WITH_3RDTOKEN) {
							LoginPrefs.getInstance().saveEsnLogin(loginName,
									loginPwd);
						} else {
							String social_type = extra
									.getString("social_platform");
							String social_openid = extra
									.getString("social_openid");
							LoginPrefs.getInstance().saveOpenIdLogin(
									social_type, social_openid);
						}
						String avatarUrl = loginInfo.getAvatar();
						UserInfoManager.getInstance().setLoginInfo(loginInfo,
								false);
						LoginPrefs.getInstance().saveLoginInfo(loginInfo);
						// Unlike handleQzFlag, the server's flag is used as sent, with no qzId
						// check.
						switch (loginInfo.getQzFlag()) {
						case 0:
							// 保存
							SharedPreferences.Editor editor = preferences
									.edit();
							if (loginInfo.getLoginName() != null) {
								editor.putString(loginInfo.getLoginName()
										.toLowerCase()
										+ "avatar",
										avatarUrl);
							}
							if (!verifyCode) {
								editor.putBoolean("islogin",
										true);
							}
							editor.apply();

							if (verifyCode) {
								showProtectionDialog(
										getString(R.string.verify_safety_tip),
										"");
							} else {
								// need_bind reads as false when the bundle lacks it; when true,
								// binding replaces the direct user-info request, and a successful
								// bind requests user info afterwards.
								if (extra.getBoolean("need_bind")) {
									bindSocialOauth(
											extra.getString("social_openid"),
											extra.getString("social_platform"),
											extra.getString("social_name"));
								} else {
									proceedAfterLogin();
								}

							}
							break;
						case 1:
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this,
									VerifyCompanyListActivity.class);
							startActivity(intent);
							break;
						case 2:
							Intent noVerifyIntent = new Intent();
							String token = loginInfo.getAccessToken();
							noVerifyIntent.setClass(this,
									CreateOrJoinCompanyActivity.class);
							noVerifyIntent
									.putExtra(
											"typeFrom",
											"fromLogin");
							noVerifyIntent.putExtra("token", token);
							noVerifyIntent.putExtra("userName", loginName);
							noVerifyIntent.putExtra("password", loginPwd);
							startActivity(noVerifyIntent);
							break;
						default:
							break;
						}
					} else {
						// Error 9007 on a social login opens BindSocialOauthActivity with the same
						// bundle; its result is handled under bindSocialRequestCode.
						if (request == RequestInterface.ACTION_LOGIN_WITH_SOCIAL_OAUTH
								&& loginGroup.getError_code().equals(
										"9007")) {
							Bundle extra = (Bundle) msg.obj;
							Intent bindIntent = new Intent(this,
									BindSocialOauthActivity.class);
							bindIntent.putExtras(extra);
							bindIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(bindIntent,
									bindSocialRequestCode);
							return;
						}
						dismissProgressDialog();
						showLoginForm();
						handleErrorResponse(loginGroup);
					}
				} catch (Exception e) {
					e.printStackTrace();
					dismissProgressDialog();
					showLoginForm();
					ToastUtil.showToast(LoginActivity.this,
							getString(R.string.login_fail));
				}
				break;
			// A successful bind continues to the user-info request; a failure only shows the error
			// and leaves the form as it is.
			case ACTION_BIND_WITH_SOCIAL_OAUTH:
				Jmodel<LoginInfo> loginGroup = GsonUtils.getJmodel(result,
						LoginInfo.class);
				if ("0".equals(loginGroup.getError_code())) {
					proceedAfterLogin();
					return;
				} else {
					handleErrorResponse(loginGroup);
				}
				break;
			case INVOKE_USER_GET_USER_INFO_IN_QZ:
				// Set first so the dismiss listeners, which test this flag, do not restore the
				// form while goToMain finishes the activity.
				userInfoLoaded = true;
				// 每次登陆刷新数据库
				DatabaseManager.clearInstance();
				// 清空邮箱账号数据
				MailApp.clearCache(ESNBaseApplication.getInstance(), true, true);
				FeedInfo.clear();
				userData = UserData.newInstance(result);
				finishUserInfoLoad();
				if (loginButton != null) {
					loginButton.setClickable(true);
				}
				break;
			case ACTION_GET_USER_ICON:
				// A missing errcode reads as -1 and is ignored. The icon URL is stored under the
				// trimmed, lowercased field text plus "avatar"; for example the field " User1 "
				// gives the key "user1avatar".
				JSONObject obj = new JSONObject(result);
				int errcode = obj.optInt("errcode", -1);
				if (errcode == 0) {
					JSONObject paramJsonObject = obj.optJSONObject("data");
					String iconUrl = paramJsonObject.optString("iconUrl");
					String loginName = usernameEdit.getText().toString()
							.trim().toLowerCase();
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(loginName
							+ "avatar",
							iconUrl);
					editor.apply();
					// 头像
					loadUserAvatar();
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dismissProgressDialog();
			showLoginForm();
			ToastUtil.showToast(LoginActivity.this,
					getString(R.string.login_fail));
			if (loginButton != null) {
				loginButton.setClickable(true);
			}
		}
	}

	/**
	 * 显示升级提示
	 */
	private void showUpdateDialog(String result) {
		// Parses vercode, url and updesc. Any parse failure, including a vercode without "-", is
		// swallowed and no dialog appears.
		try {
			JSONObject o = new JSONObject(result);
			// Takes the part after the first dash; for example "x-2.0" gives "2.0", and no dialog
			// appears if that equals the installed version name.
			String vercode = o.optString("vercode").split("-")[1];
			if (AssetsUtils.isCheckUpdate(this) == 1
					|| vercode.equals(Util.getVersionName(this))) {
				return;
			}
			final String url = o.optString("url");
			String updesc = o.optString("updesc");
			// Only one dialog at a time; if the update or error dialog is already showing, nothing
			// is built.
			if (dialog != null && dialog.isShowing()) {
				return;
			}
			if (AssetsUtils.isCheckUpdate(ESNBaseApplication.getInstance()) == 1) {
				return;
			}
			// The dialog has only a positive button and cannot be closed by an outside touch; the
			// button opens the update URL through a chooser.
			dialog = new CustomDialog.Builder(this)
					.setTitle(getString(R.string.app_update))
					.setMessage(updesc).setGrivty(Gravity.LEFT)
					.setPositiveButton(R.string.update, new AntiDialogFastClickListener() {
						@Override
						public void onValidClick(DialogInterface dialog,
								int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							startActivity(Intent.createChooser(intent,
									"Open Browser"));
						}
					}).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared continuation for password login, social login and a successful bind; each ends in the
	 * user-info request.
	 */
	private void proceedAfterLogin() {
		requestUserInfo();
	}

	/**
	 * The avatar key comes from the current field text, so typing a different name switches the
	 * picture on the next focus change; no stored value gives a null URL.
	 */
	private void loadUserAvatar() {
		String url = preferences.getString(usernameEdit.getText().toString()
				.trim().toLowerCase()
				+ "avatar", null);
		ImageLoaderUtil
				.displayUserIcon(LoginActivity.this, avatarView, url,
						R.drawable.logo_new,
						R.dimen.attachment_image_width);
	}

	/**
	 * qzid and member id come from UserInfoManager, filled by setLoginInfo during the login
	 * response. The task is kept in loginTask so a dismissal or onDestroy can cancel it.
	 */
	private void requestUserInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("qzid",
				String.valueOf(UserInfoManager.getInstance().getQzId()));
		params.put("id",
				String.valueOf(UserInfoManager.getInstance().getMuserId()));
		params.put("idtype", "id");
		loginTask = MAsyncTask.invokeApi(
				InvokeRequestCategory.USER,
				RequestInterface.INVOKE_USER_GET_USER_INFO_IN_QZ,
				params, this);
	}

	/**
	 * updateLoginTime restarts the seven-day window checked by checkAutoLogin.
	 */
	private void finishUserInfoLoad() {
		UserInfoManager.getInstance().updateLoginTime();
		UserInfoManager.getInstance().updateLoginInfo();
		UserInfoManager.getInstance().setUserInfo(userData);
		loggedIn = true;
		EsnLogger.i(tag, "loginSuccess");
		goToMain();
	}

	/**
	 * Forwards the data URI of the creating intent. The gesture-password clear flag survives only
	 * if the creating intent set it and the form was never built or its field still equals
	 * username.
	 */
	private void goToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setData(getIntent().getData());
		intent.putExtra(statusJustAutoLoginKey, loggedIn);
		boolean clearGesPwd;
		clearGesPwd = getIntent().getBooleanExtra(clearGesturePwdKey, false);
		// Example: stored name "a", the user edits the field to "b", then logs in socially;
		// username is still "a", so the flag becomes false.
		clearGesPwd = clearGesPwd
				&& (usernameEdit == null || TextUtils.equals(username, usernameEdit.getText().toString()));
		intent.putExtra(clearGesturePwdKey, clearGesPwd);
		startActivity(intent);
		finish();
	}

	/**
	 * Binds the social account to the member who just logged in, using the current access token.
	 * The task is not kept in loginTask, so dismissal and onDestroy do not cancel it.
	 */
	private void bindSocialOauth(String openid, String type, String nickname) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token",
				UserInfoManager.getInstance().getAccessToken()));
		params.add(new BasicNameValuePair("member_id", String
				.valueOf(UserInfoManager.getInstance().getMuserId())));
		params.add(new BasicNameValuePair("social_open_id",
				openid));
		params.add(new BasicNameValuePair("social_type",
				type));
		params.add(new BasicNameValuePair("social_name",
				nickname));
		MAsyncTask.mutilsInvokeApi(
				InvokeRequestCategory.LOGIN,
				RequestInterface.ACTION_BIND_WITH_SOCIAL_OAUTH,
				this,
				params.toArray(new NameValuePair[0]));
	}

	/**
	 * Asks for the phone-state permission with code 1 and sends the social login from the callback
	 * whatever the grant results.
	 */
	private void loginWithSocialOauth(final String openid, final String nickname,
			final String imgurl, final String type) {
		PermissionManager.getInstance().requestPhoneStatePerm(this,
				1,
				new PermissionCallback() {

					@Override
					public void permissionResult(int requestCode,
							@NonNull List<String> permissionGranted,
							@NonNull List<String> permissionDenied) {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("client_id",
								"YOUR_CLIENT_ID"));
						params.add(new BasicNameValuePair("client_secret",
								"YOUR_CLIENT_SECRET"));
						params.add(new BasicNameValuePair("device_id", Util
								.getDeviceId(LoginActivity.this)));
						params.add(new BasicNameValuePair("device_model",
								Build.MODEL));
						params.add(new BasicNameValuePair("device_name",
								PhoneNameUtil.getZHName(Build.MANUFACTURER)));
						params.add(new BasicNameValuePair(
								"social_open_id", openid));
						params.add(new BasicNameValuePair(
								"social_type", type));
						// The bundle travels in TaskMessage(0, extra) and returns as msg.obj in
						// onPostExecute, where it supplies the saved open-ID login, the bind
						// extras and the bind-screen extras.
						Bundle extra = new Bundle();
						extra.putString("social_openid",
								openid);
						extra.putString("social_platform",
								type);
						extra.putString("social_name",
								nickname);
						extra.putString(
								"social_headimagurl", imgurl);
						loginTask = MAsyncTask.mutilsInvokeApi(
								new TaskMessage(0, extra),
								InvokeRequestCategory.LOGIN,
								RequestInterface.ACTION_LOGIN_WITH_SOCIAL_OAUTH,
								LoginActivity.this,
								params.toArray(new NameValuePair[0]));
					}
				});
	}

	// -----------------三方授权登录-------------------
	private void startOauth(final SHARE_MEDIA lgoinType) {
		if (socialShare == null) {
			socialShare = new SocialShare(this);
		}
		socialShare.doOauthVerify(this, lgoinType, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				setOauthButtonsEnabled(false);
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				ToastUtil.showToast(LoginActivity.this, R.string.login_fail);
				setOauthButtonsEnabled(true);
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				setOauthButtonsEnabled(true);
				String uid = value.getString("uid");
				String openId = value.getString("openid");
				if (!TextUtils.isEmpty(uid)) {
					fetchSocialUserInfo(openId, platform);
				} else {
					Toast.makeText(LoginActivity.this, "授权失败...",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				setOauthButtonsEnabled(true);
			}
		});
	}

	/**
	 * Only status 200 continues. The WEIXIN branch uses unionid as the open ID, and the QQ branch
	 * reads screen_name and profile_image_url; other platforms do nothing.
	 */
	private void fetchSocialUserInfo(final String openId,
			final SHARE_MEDIA socialType) {
		if (null == socialShare) {
			socialShare = new SocialShare(this);
		}
		socialShare.getUserInfo(this, socialType, new SocializeListeners.UMDataListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				if (status == 200) {
					MLog.i("oauth_login", info.toString());
					switch (socialType) {
					case WEIXIN:
						loginWithSocialOauth((String) info.get("unionid"),
								(String) info.get("nickname"),
								(String) info.get("headimagurl"),
								socialType.toString());
						break;
					case QQ:
						loginWithSocialOauth("YOUR_QQ_OPEN_ID",
								(String) info.get("screen_name"),
								(String) info.get("profile_image_url"),
								socialType.toString());
						break;
					default:
						break;
					}
				} else {
					Toast.makeText(LoginActivity.this, "获取用户信息失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Relies on initViews having run; the OAuth flow is started only from the form's buttons.
	 */
	private void setOauthButtonsEnabled(boolean enabled) {
		qqLoginView.setClickable(enabled);
		weixinLoginView.setClickable(enabled);
	}

	/**
	 * Closes the update or error dialog and the progress dialog before finishing, so none stays
	 * attached to the finishing activity.
	 */
	@Override
	public void finish() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dismissProgressDialog();
		super.finish();
	}

	@Override
	protected void onPause() {
		Util.hideInputMethod(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters even on the auto-login path, where no subscription was made, then cancels
		// any pending request.
		EventBus.getDefault().unregister(this);
		if (loginTask != null) {
			loginTask.cancel(true);
			loginTask = null;
		}
		super.onDestroy();
	}

	/**
	 * EventBus delivers this on the main thread; only type 10010 is acted on.
	 */
	public void onEventMainThread(AppUpdateEvent event) {
		if (event.getType() == 10010) {
			checkAppUpdate();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Clearing the username also clears the password and hides the username clear button; any text
	 * shows the button.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (TextUtils.isEmpty(usernameEdit.getText().toString())) {
			passwordEdit.setText("");
			deleteUsernameView.setVisibility(View.GONE);
		} else {
			deleteUsernameView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * On focus gain only the focused field's clear button can show. The avatar reloads on every
	 * focus change, gain or loss, so leaving the username field shows the avatar for the typed
	 * name.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			switch (v.getId()) {
			case R.id.username:
				deletePasswordView.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(usernameEdit.getText().toString())) {
					deleteUsernameView.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.password:
				deleteUsernameView.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
					deletePasswordView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
		loadUserAvatar();
	}

	// 检查更新
	public void checkAppUpdate() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", UserInfoManager.getInstance()
				.getAccessToken());
		params.put("vercode", ESNConstants.VERCODE);
		if (dialog == null || !dialog.isShowing()) {
			MAsyncTask.update(this, params);
		}
	}

	/**
	 * A non-empty token sets qzId to -1 and passes the token to the verify screen. Touching
	 * outside cancels the dialog, and cancelling dismisses the progress dialog.
	 */
	private void showProtectionDialog(String message, final String token) {
		Dialog verifyDialog = new CustomDialog.Builder(this)
				.setMessage(message)
				.setGrivty(Gravity.CENTER)
				.setPositiveButton(R.string.ok,
						new AntiDialogFastClickListener() {
							@Override
							public void onValidClick(DialogInterface dialog,
									int which) {
								Intent verifyIntent = new Intent(
										LoginActivity.this,
										VerifyProtectionMsgActivity.class);
								if (!TextUtils.isEmpty(token)) {
									UserInfoManager.getInstance().setQzId(-1);
									verifyIntent.putExtra(
											"access_token", token);
								}
								startActivityForResult(verifyIntent,
										verifyProtectionRequestCode);
							}
						}).create();
		verifyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dismissProgressDialog();
			}
		});
		verifyDialog.setCanceledOnTouchOutside(true);
		verifyDialog.show();
	}

	/**
	 * The settings button opens system settings through SettingsCompat with the application
	 * context; cancel just closes the dialog.
	 */
	private void showNoNetworkDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.longin_no_network)
				.setMessage(R.string.login_network_msg)
				.setPositiveButton(R.string.setting,
						new AntiDialogFastClickListener() {
							@Override
							public void onValidClick(DialogInterface dialog,
									int which) {
								SettingsCompat.startSettings(YouPuApplication
										.getContext());
							}
						})
				.setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * Code "-1" shows a toast, and 9008 shows a dialog whose button opens password recovery.
	 * Otherwise tip_level 2 is a toast, 1 is a dialog and -1 is a generic failure toast; any other
	 * level shows nothing.
	 */
	private void handleErrorResponse(Jmodel<?> response) {
		if ("-1".equals(response.getError_code())) {
			ToastUtil.showToast(this, response.getError_description());
		} else if (String.valueOf(9008)
				.equals(response.getError_code())) {
			dialog = DialogUtil.showCustomDialog(this, null,
					response.getError_description(),
					new AntiDialogFastClickListener() {
						@Override
						public void onValidClick(DialogInterface dialog,
								int which) {
							openForgetPassword();
						}
					}, true);
		} else {
			switch (response.getTip_level()) {
			case 2:
				ToastUtil.showToast(LoginActivity.this,
						response.getError_description());
				break;
			case 1:
				dialog = DialogUtil.showDialog(LoginActivity.this, null,
						response.getError_description(), null, true);
				break;
			case -1:
				ToastUtil.showToast(LoginActivity.this,
						getString(R.string.tip_level_fail));
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (socialShare == null) {
			socialShare = new SocialShare(this);
		}
		// Every result is offered to the social SSO handler first, so OAuth authorization can
		// complete before the activity's own request codes are checked.
		UMSsoHandler ssoHandler = socialShare.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		switch (requestCode) {
		case bindSocialRequestCode:
			if (resultCode != RESULT_CANCELED) {
				if (data != null) {
					// Only the bind details are recorded here; the bind itself runs after the next
					// successful password login reaches case 0 of handleQzFlag.
					bindPending = true;
					socialName = data
							.getStringExtra("social_name");
					socialOpenId = data
							.getStringExtra("social_openid");
					socialPlatform = data
							.getStringExtra("social_platform");
				}
			}
			break;
		// 企业账号登录
		case selectCompanyRequestCode:
			if (resultCode != RESULT_CANCELED) {
				int position = data.getIntExtra("position", 0);
				// Example: choosing the third company (position 2) repeats the login with position
				// 3.
				loginWithCredentials(username, password, position + 1);
			}
			break;
		// 账户保护
		case verifyProtectionRequestCode:
			if (resultCode != RESULT_CANCELED) {
				loginWithCredentials(username, password, 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout
				.getLayoutParams();
		RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) avatarView
				.getLayoutParams();
		// The threshold is one third of the height from UtlsTools.gethigh; for example 1920 gives
		// 640. The bottom shrinking from 1800 to 1000 (800 > 640) takes the first branch.
		int threshHold = UtlsTools.gethigh(this) / 3;
		// Zero bottoms, as on a first layout pass, match neither branch; only the layout params
		// already in place are reapplied.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > threshHold) {
			loginBottom.setVisibility(View.GONE);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			params.bottomMargin = (int) getResources().getDimension(
					R.dimen.margin_vertical);
			logoParams.bottomMargin = (int) getResources().getDimension(
					R.dimen.margin_vertical);
		} else if (oldBottom != 0 && bottom != 0
				&& (bottom - oldBottom) > threshHold) {
			loginBottom.setVisibility(View.VISIBLE);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.bottomMargin = 0;
			logoParams.bottomMargin = (int) getResources().getDimension(
					R.dimen.margin_login);
		}
		mainLayout.setLayoutParams(params);
		avatarView.setLayoutParams(logoParams);
	}

	/**
	 * Back returns RESULT_OK with is_login false, so a caller that started this for a result can
	 * tell no login happened.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("is_login", false);
		setResult(RESULT_OK, intent);
		finish();
	}
}
