/*
 * Bridges a script runtime to the EMM SDK: each public entry point reads named parameters from a
 * UMEventArgs, builds a JSON request, and calls MAMSDK with a YYUDACallback. Most replies come
 * back as a fresh UMEventArgs that carries the caller's "callback_object" and goes to
 * RTHelper.execCallBack. The install, upgrade, remove and open paths instead cast that object to
 * IUAPServiceCallback and call it directly. State is shared through the user id stored in
 * EMMSDKConfig, which registration writes and most later calls read, and through AppXDBUtils app
 * stores, searched by user id with a fallback to the empty-id store. An "emmVersion" of exactly
 * "2.7" selects the legacy SDK calls; any other value, including a missing one, takes the 3.0
 * path.
 */
package com.galnovex.uap.um.runtime;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galnovex.emm.config.EMMSDKConfig;
import com.galnovex.emm.data.YYUDACallback;
import com.galnovex.emm.data.YYUDALoca;
import com.galnovex.emm.util.ToastUtils;
import com.galnovex.uap.emm.core.AppCenterManager;
import com.galnovex.uap.emm.core.MAMSDK;
import com.galnovex.uap.emm.core.appcenter.database.AppDataInfo;
import com.galnovex.uap.emm.core.appcenter.database.xAppTables.EmmAppInfo;
import com.galnovex.uap.emm.core.appcenter.util.AppHelper;
import com.galnovex.uap.emm.core.appcenter.util.AppXDBUtils;
import com.galnovex.uap.emm.core.appcenter.util.CommonUtils;
import com.galnovex.uap.um.base.UMEventArgs;
import com.draveto.summer.OpenSummerActivity;
import com.draveto.summer.core.IUAPServiceCallback;
import com.draveto.summer.core2.SuperSummerFragment;
import com.draveto.summer.manager.SummerWindowManager;

import java.util.List;

import me.yokeyword.fragmentation.Fragmentation;
import me.yokeyword.fragmentation.SupportActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * emm
 */
public class UMEMMService {

	/**
	 * Returned verbatim by getPluginVersion; it is independent of the "emmVersion" argument that
	 * other methods branch on.
	 */
	private static final String PLUGIN_VERSION = "3.0";

	/**
	 * Error replies pair this key set to "error" with STATUSCODE holding the SDK or server
	 * message, so the script side tells failure from success by the presence of "_status".
	 */
	private static final String _STATUS = "_status";
	public static final String STATUSCODE = "statuscode";

	public static final String SP_REGISTER_NAME = "register_emm";
	public static final String IS_REGISTER_KEY = "isRegister";

	// @desc:获取插件版本
	public static void getPluginVersion(final UMEventArgs args) {
		// Answers synchronously with no SDK call; "callback_object" is copied so the runtime can
		// route the reply to the waiting script function.
		UMEventArgs result = new UMEventArgs(args.getUMActivity());
		result.put("callback_object", args.get("callback_object"));
		result.put("result", PLUGIN_VERSION);
		RTHelper.execCallBack(result);
	}

	public static void login(UMEventArgs args) {

		// Missing credentials default to "", and the access token travels as a separate argument
		// rather than inside this JSON.
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("user", args.getString("username", ""));
			jsonObject.put("pwd", args.getString("password", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MAMSDK.registerEMM(args.getUMActivity(), "none", jsonObject,
				args.getString("accesstoken"), new YYUDACallback() {

					// Unlike registerDevice, the reply is forwarded whole without inspecting
					// data.code and without storing a user id, so callers must read the server
					// code themselves.
					@Override
					public void onResult(JSONObject json) {

						UMEventArgs result = new UMEventArgs(args.getUMActivity());
						result.put("callback_object", args.get("callback_object"));
						result.put("result", json);
						RTHelper.execCallBack(result);
					}

					@Override
					public void onError(String error) {

						// The SDK's error text goes into "statuscode" unchanged; no "message" key
						// is set on this path.
						UMEventArgs result = new UMEventArgs(args.getUMActivity());
						result.put("callback_object", args.get("callback_object"));
						result.put(_STATUS, "error");
						result.put(STATUSCODE, error);
						RTHelper.execCallBack(result);
					}
				});

	}

	// @desc:获取应用列表
	public static void getApps(UMEventArgs args) {

		// Both ids come from EMMSDKConfig, so this request carries whatever user id the last
		// successful registerDevice or upgradeSilentSignal stored.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", EMMSDKConfig.getUserId(args.getUMActivity()));
			jsonObject.put("deviceid", EMMSDKConfig.getDeviceId(args.getUMActivity()));
			jsonObject.put("os", "android");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// The surrounding try exists because this SDK method declares JSONException; a thrown
			// one is only printed, and no callback is sent in that case.
			MAMSDK.getAppLisEMM(args.getUMActivity(), "none", jsonObject, new YYUDACallback() {

				@Override
				public void onResult(JSONObject json) {

					UMEventArgs result = new UMEventArgs(args.getUMActivity());
					result.put("callback_object", args.get("callback_object"));
					// optJSONArray yields null when "apps" is absent or not an array, so the
					// script may receive a null "apps" value on a success reply.
					JSONArray jsonArray = json.optJSONArray("apps");
					result.put("apps", jsonArray);
					RTHelper.execCallBack(result);
				}

				@Override
				public void onError(String error) {

					UMEventArgs result = new UMEventArgs(args.getUMActivity());
					result.put("callback_object", args.get("callback_object"));
					result.put(_STATUS, "error");
					result.put(STATUSCODE, error);
					RTHelper.execCallBack(result);

				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// @desc:写入emm配置
	public static void writeConfig(UMEventArgs args) {

		String emmversion = args.getString("emmVersion");
		String emmurl = "";
		if ("2.7".equals(emmversion)) {
			String m_ip = args.getString("host", "");
			String m_port = args.getString("port", "");

			emmurl = "http://" + m_ip + ":" + m_port;
		} else {// 3.0版本
			String m_ip = args.getString("host", "");
			String m_port = args.getString("port", "");
			String m_context = args.getString("server", "");
			if(m_ip.startsWith("http")){
				emmurl = m_ip + ":" + m_port;
			}else{
				emmurl = "http://" + m_ip + ":" + m_port;
			}
		}
		MAMSDK.setEMMUrl(args.getUMActivity(), emmurl);
		// xUtils is initialised with the application on every config write, after the URL has been
		// handed to MAMSDK.
		x.Ext.init(args.getUMActivity().getApplication());
	}

	// @desc:获取自动查找
	// @params:companyid
	public static void autofind(UMEventArgs args) {
		// The company id defaults to "" here, unlike registerDevice, where the same argument
		// defaults to "iuap".
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("companyId", args.getString("companyId", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MAMSDK.aotuFind(args.getUMActivity(), "none", jsonObject, new YYUDACallback() {

			@Override
			public void onResult(JSONObject json) {

				UMEventArgs result = new UMEventArgs(args.getUMActivity());
				result.put("callback_object", args.get("callback_object"));
				result.put("result", json);
				RTHelper.execCallBack(result);
			}

			@Override
			public void onError(String error) {

				UMEventArgs result = new UMEventArgs(args.getUMActivity());
				result.put("callback_object", args.get("callback_object"));
				result.put(_STATUS, "error");
				result.put(STATUSCODE, error);
				RTHelper.execCallBack(result);
			}

		});
	}

	/**
	 * @description:注册EMM
	 */
	public static void registerDevice(UMEventArgs args) {
		// Same request shape as login, plus "enterpriseID", which falls back to "iuap" when
		// "companyId" is absent.
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("user", args.getString("username", ""));
			jsonObject.put("pwd", args.getString("password", ""));
			jsonObject.put("enterpriseID", args.getString("companyId", "iuap"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MAMSDK.registerEMM(args.getUMActivity(), "none", jsonObject,
				args.getString("accesstoken"), new YYUDACallback() {

					@Override
					public void onResult(JSONObject response) {
						// A null response, or one without a "data" object, returns silently, so
						// the script callback is never invoked in these two cases.
						if (null == response) {
							return;
						}

						JSONObject m_json = response.optJSONObject("data");
						if (null == m_json) {
							return;
						}

						// optInt also converts a numeric string and yields 0 when the key is
						// missing, so {"code":1} and {"code":"1"} both succeed, while a missing
						// code fails.
						int m_code = m_json.optInt("code");
						if (m_code == 1) {// 注册成功

							// Stores the submitted username as the current user; later calls such
							// as getApps, feedback and openWebApp read it back from EMMSDKConfig.
							EMMSDKConfig.setUserId(args.getUMActivity(),
									args.getString("username", ""));
							UMEventArgs result = new UMEventArgs(args.getUMActivity());
							result.put("callback_object", args.get("callback_object"));
							result.put("result", response);
							RTHelper.execCallBack(result);
						} else {
							UMEventArgs result = new UMEventArgs(args.getUMActivity());
							result.put("callback_object", args.get("callback_object"));
							result.put(_STATUS, "error");
							// The server's "msg" is duplicated under "statuscode" and "message" so
							// both reading styles on the script side find it.
							result.put(STATUSCODE, m_json.optString("msg"));
							result.put("message", m_json.optString("msg"));
							RTHelper.execCallBack(result);
						}
					}

					@Override
					public void onError(String response) {

						UMEventArgs result = new UMEventArgs(args.getUMActivity());
						result.put("callback_object", args.get("callback_object"));
						result.put(_STATUS, "error");
						result.put(STATUSCODE, response);
						result.put("message", response);
						RTHelper.execCallBack(result);
					}
				});
	}

	/**
	 * @description:获取系统所有应用（根据appid）
	 */
	public static void getSystemAppById(final Context context, final String appid,
			final YYUDACallback callback) {
		// Fetches all system apps and narrows them to one appid through chooseAppCallBackJson; the
		// reply always goes to onResult, whatever the server code was.
		MAMSDK.getSystemApps(context, "none", new YYUDACallback() {

			@Override
			public void onResult(JSONObject response) {
				// The empty object stays in place if chooseAppCallBackJson throws, so the callback
				// then gets {} instead of a partial result.
				JSONObject json = new JSONObject();
				try {
					json = chooseAppCallBackJson(context, response, appid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onResult(json);

			}

			@Override
			public void onError(String response) {
				callback.onError(response);
			}
		});

	}

	/**
	 * @description:获取系统所有应用（根据appid）
	 */
	public static void getSystemAppById(final UMEventArgs args) {
		// Same narrowing as the Context overload, but the appid comes from args and the reply is
		// routed through RTHelper.
		MAMSDK.getSystemApps(args.getUMActivity(), "none", new YYUDACallback() {

			@Override
			public void onResult(JSONObject response) {
				UMEventArgs result = new UMEventArgs(args.getUMActivity());
				result.put("callback_object", args.get("callback_object"));
				JSONObject json = new JSONObject();
				try {
					json = chooseAppCallBackJson(args.getUMActivity(), response, args.getString("appid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				result.put("result", json);
				RTHelper.execCallBack(result);

			}

			@Override
			public void onError(String response) {
				UMEventArgs result = new UMEventArgs(args.getUMActivity());
				result.put("callback_object", args.get("callback_object"));
				result.put(_STATUS, "error");
				result.put(STATUSCODE, response);
				RTHelper.execCallBack(result);
			}
		});

	}

	/**
	 * @description:获取系统所有应用(全部应用)
	 */
	public static void getSystemApps(final UMEventArgs args) {

		MAMSDK.getSystemApps(args.getUMActivity(), "none", new YYUDACallback() {

			@Override
			public void onResult(JSONObject response) {

				// Same gating as registerDevice: missing response or data gives no callback, and
				// only data.code equal to 1 is a success.
				if (null == response) {
					return;
				}

				JSONObject m_json = response.optJSONObject("data");
				if (null == m_json) {
					return;
				}

				int m_code = m_json.optInt("code");
				if (m_code == 1) {// 获取系统应用成功

					UMEventArgs result = new UMEventArgs(args.getUMActivity());
					result.put("callback_object", args.get("callback_object"));
					try {
						// The annotation mutates the response in place, adding "installed" and
						// "isupdate" to each app; its return value is ignored because the same
						// object is put below. If it throws partway, the reply still goes out with
						// only the earlier apps annotated.
						sysAppCallBackJson(args.getUMActivity(), response);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					result.put("result", response);
					RTHelper.execCallBack(result);

				} else {
					UMEventArgs result = new UMEventArgs(args.getUMActivity());
					result.put("callback_object", args.get("callback_object"));
					result.put(_STATUS, "error");
					result.put(STATUSCODE, m_json.optString("msg"));
					result.put("message", m_json.optString("msg"));
					RTHelper.execCallBack(result);
				}

			}

			@Override
			public void onError(String response) {

				UMEventArgs result = new UMEventArgs(args.getUMActivity());
				result.put("callback_object", args.get("callback_object"));
				result.put(_STATUS, "error");
				result.put(STATUSCODE, response);
				RTHelper.execCallBack(result);
			}
		});

	}

	/**
	 * @description:获取DA自定义应用的二级目录
	 */
	public static void getUserCommonApps(final UMEventArgs args) {

		// Exception is caught broadly here, so a failure while reading config still sends the
		// request with whatever keys were already set.
		JSONObject params = new JSONObject();
		try {
			params.put("userid", EMMSDKConfig.getUserId(args.getUMActivity()));
			params.put("deviceid", EMMSDKConfig.getDeviceId(args.getUMActivity()));
			params.put("os", "android");
			params.put("categoryname", args.getString("categoryname"));

		} catch (Exception e) {
			e.printStackTrace();
		}


		MAMSDK.getUserCommonApps(args.getUMActivity(), "none", params, new YYUDACallback() {

			@Override
			public void onResult(JSONObject response) {

				if (null == response) {
					return;
				}

				JSONObject m_json = response.optJSONObject("data");
				if (null == m_json) {
					return;
				}

				int m_code = m_json.optInt("code");
				if (m_code == 1) {// 获取系统应用成功
					
					UMEventArgs result = new UMEventArgs(args.getUMActivity());
					result.put("callback_object", args.get("callback_object"));
					try {
						// userAppCallBackJson expects data.appdata to be an object holding one
						// flat "apps" array, unlike the array of groups in the system-app
						// response.
						userAppCallBackJson(args.getUMActivity(), response);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					result.put("result", response);
					RTHelper.execCallBack(result);

				} else {
					UMEventArgs result = new UMEventArgs(args.getUMActivity());
					result.put("callback_object", args.get("callback_object"));
					result.put(_STATUS, "error");
					result.put(STATUSCODE, m_json.optString("msg"));
					result.put("message", m_json.optString("msg"));
					RTHelper.execCallBack(result);
				}
			}

			@Override
			public void onError(String response) {

				UMEventArgs result = new UMEventArgs(args.getUMActivity());
				result.put("callback_object", args.get("callback_object"));
				result.put(_STATUS, "error");
				result.put(STATUSCODE, response);
				RTHelper.execCallBack(result);
			}
		});

	}

	/**
	 * @description:获取系统推荐应用
	 */
	public static void getRecommendedApps(final UMEventArgs args) {

		// Builds the same request fields as getUserCommonApps; only the SDK endpoint differs.
		JSONObject params = new JSONObject();
		try {
			params.put("userid", EMMSDKConfig.getUserId(args.getUMActivity()));
			params.put("deviceid", EMMSDKConfig.getDeviceId(args.getUMActivity()));
			params.put("os", "android");
			params.put("categoryname", args.getString("categoryname"));

		} catch (Exception e) {
			e.printStackTrace();
		}


		// The reply is annotated by userAppCallBackJson, so the recommended-apps response must
		// have the same flat data.appdata.apps shape.
		MAMSDK.getRecommendedApps(args.getUMActivity(), "none", params, new YYUDACallback() {

			@Override
			public void onResult(JSONObject response) {

				if (null == response) {
					return;
				}

				JSONObject m_json = response.optJSONObject("data");
				if (null == m_json) {
					return;
				}

				int m_code = m_json.optInt("code");
				if (m_code == 1) {// 获取系统应用成功

					UMEventArgs result = new UMEventArgs(args.getUMActivity());
					result.put("callback_object", args.get("callback_object"));
					try {
						userAppCallBackJson(args.getUMActivity(), response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					result.put("result", response);
					RTHelper.execCallBack(result);

				} else {
					UMEventArgs result = new UMEventArgs(args.getUMActivity());
					result.put("callback_object", args.get("callback_object"));
					result.put(_STATUS, "error");
					result.put(STATUSCODE, m_json.optString("msg"));
					result.put("message", m_json.optString("msg"));
					RTHelper.execCallBack(result);
				}
			}

			@Override
			public void onError(String response) {

				UMEventArgs result = new UMEventArgs(args.getUMActivity());
				result.put("callback_object", args.get("callback_object"));
				result.put(_STATUS, "error");
				result.put(STATUSCODE, response);
				RTHelper.execCallBack(result);
			}
		});

	}

	/**
	 * @description:更新DA自定义应用的二级目录
	 */
	public static void updateUserApps(UMEventArgs args) {
		// When the apps array is null, org.json's put removes the key instead of storing null, so
		// the request then goes out without "apps".
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = args.getJSONArray("apps");
		try {
			jsonObject.put("apps", jsonArray);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			jsonObject.put("userid", EMMSDKConfig.getUserId(args.getUMActivity()));
			jsonObject.put("deviceid", EMMSDKConfig.getDeviceId(args.getUMActivity()));
			jsonObject.put("categoryname", args.getString("categoryname"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The server reply is forwarded unchanged; data.code is not checked on this path.
		MAMSDK.updateUserApps(args.getUMActivity(), "none", jsonObject, new YYUDACallback() {

			@Override
			public void onResult(JSONObject json) {

				UMEventArgs result = new UMEventArgs(args.getUMActivity());
				result.put("callback_object", args.get("callback_object"));
				result.put("result", json);
				RTHelper.execCallBack(result);

			}

			@Override
			public void onError(String error) {

				UMEventArgs result = new UMEventArgs(args.getUMActivity());
				result.put("callback_object", args.get("callback_object"));
				result.put(_STATUS, "error");
				result.put(STATUSCODE, error);
				RTHelper.execCallBack(result);
			}
		});

	}

	/**
	 * @description:获取本地应用列表
	 */
	public static void getLocalApps(UMEventArgs args) {


		// An explicit "userid" argument overrides the stored one; an empty or missing one falls
		// back to EMMSDKConfig.
		String userid = args.getString("userid");
		if (TextUtils.isEmpty(userid)) {
			userid = EMMSDKConfig.getUserId(args.getUMActivity());
		}
		AppXDBUtils appXDBUtils = AppXDBUtils.getInstance(userid);

		// Reads every EmmAppInfo row from that user's local store; a null or empty list produces
		// an empty array result rather than an error.
		List<EmmAppInfo> appInfoList = appXDBUtils.findAll(EmmAppInfo.class);

		JSONArray jsonArray = new JSONArray();
		if (appInfoList != null && appInfoList.size() > 0) {
			for (EmmAppInfo appInfo : appInfoList) {

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("appid", appInfo.getAppid());
					jsonObject.put("version", appInfo.getInstalledVersion());
					jsonArray.put(jsonObject);

				} catch (JSONException e) {
					e.printStackTrace();
					// A JSONException stops the loop and sends one error reply instead of the
					// partial array; the success reply below is then skipped by the return.
					UMEventArgs result = new UMEventArgs(args.getUMActivity());
					result.put("callback_object", args.get("callback_object"));
					result.put(_STATUS, "error");
					result.put(STATUSCODE, "json解析错误");
					RTHelper.execCallBack(result);
					return;
				}
			}
		}

		UMEventArgs result = new UMEventArgs(args.getUMActivity());
		result.put("callback_object", args.get("callback_object"));
		result.put("result", jsonArray);
		RTHelper.execCallBack(result);
	}

	/**
	 * @description:登出
	 */
	public static void logout(final UMEventArgs args) {

		JSONObject jsonObject = new JSONObject();

		// Only the exact string "2.7" selects the legacy logout; null or any other version uses
		// logoutEMM.
		String emmversion = args.getString("emmVersion");
		if (!"2.7".equals(emmversion)) {// 3.0版本登出

			MAMSDK.logoutEMM(args.getUMActivity(), "none", args.getString("accesstoken"),
					new YYUDACallback() {

						@Override
						public void onResult(JSONObject response) {

							UMEventArgs result = new UMEventArgs(args.getUMActivity());
							result.put("callback_object", args.get("callback_object"));
							result.put("result", response);
							RTHelper.execCallBack(result);
						}

						@Override
						public void onError(String response) {

							UMEventArgs result = new UMEventArgs(args.getUMActivity());
							result.put("callback_object", args.get("callback_object"));
							result.put(_STATUS, "error");
							result.put(STATUSCODE, response);
							RTHelper.execCallBack(result);
						}
					});
		} else {// 2.7版本
			MAMSDK.logoutEMMForAncient(args.getUMActivity(), "none",
					args.getString("accesstoken"), new YYUDACallback() {

						@Override
						public void onResult(JSONObject response) {

							// On the legacy path the stored EMM URL and user id are cleared here
							// after a successful logout; the 3.0 path leaves EMMSDKConfig
							// unchanged in this class.
							EMMSDKConfig.setEmmUrl(args.getUMActivity(), "");
							EMMSDKConfig.setUserId(args.getUMActivity(), "");
							UMEventArgs result = new UMEventArgs(args.getUMActivity());
							result.put("callback_object", args.get("callback_object"));
							result.put("result", response);
							RTHelper.execCallBack(result);
						}

						@Override
						public void onError(String response) {

							UMEventArgs result = new UMEventArgs(args.getUMActivity());
							result.put("callback_object", args.get("callback_object"));
							result.put(_STATUS, "error");
							result.put(STATUSCODE, response);
							RTHelper.execCallBack(result);
						}
					});
		}
	}

	/**
	 * @description:获取用户信息
	 */
	public static void getUserInfo(final UMEventArgs args) {
		// No parameters are taken from args; the SDK call relies on its own stored session.
		MAMSDK.getUserInfo(args.getUMActivity(), "none", new YYUDACallback() {

			@Override
			public void onResult(JSONObject response) {

				UMEventArgs result = new UMEventArgs(args.getUMActivity());
				result.put("callback_object", args.get("callback_object"));
				result.put("result", response);
				RTHelper.execCallBack(result);

			}

			@Override
			public void onError(String response) {

				UMEventArgs result = new UMEventArgs(args.getUMActivity());
				result.put("callback_object", args.get("callback_object"));
				result.put(_STATUS, "error");
				result.put(STATUSCODE, response);
				RTHelper.execCallBack(result);
			}
		});

	}

	/**
	 * @description:修改密码
	 */
	public static void modifyPassword(final UMEventArgs args) {
		// "password" carries the old password and "repassword" the new one, both defaulting to "".
		String oldpas = args.getString("password", "");
		String newpas = args.getString("repassword", "");

		MAMSDK.modifyPass(args.getUMActivity(), "none", oldpas, newpas, new YYUDACallback() {

			@Override
			public void onResult(JSONObject jsonObject) {

				UMEventArgs result = new UMEventArgs(args.getUMActivity());
				result.put("callback_object", args.get("callback_object"));
				result.put("result", jsonObject);
				RTHelper.execCallBack(result);
			}

			@Override
			public void onError(String response) {

				UMEventArgs result = new UMEventArgs(args.getUMActivity());
				result.put("callback_object", args.get("callback_object"));
				result.put(_STATUS, "error");
				result.put(STATUSCODE, response);
				RTHelper.execCallBack(result);
			}
		});

	}

	/**
	 * @description:修改头像
	 */
	public static void modifyAvatar(final UMEventArgs args) {
		// A local file path of the image is passed to the SDK; it defaults to "" when absent.
		String imagePath = args.getString("imagepath", "");

		MAMSDK.modifyAvatar(args.getUMActivity(), "none", imagePath, new YYUDACallback() {

			@Override
			public void onResult(JSONObject jsonObject) {

				UMEventArgs result = new UMEventArgs(args.getUMActivity());
				result.put("callback_object", args.get("callback_object"));
				result.put("result", jsonObject);
				RTHelper.execCallBack(result);

			}

			@Override
			public void onError(String response) {

				UMEventArgs result = new UMEventArgs(args.getUMActivity());
				result.put("callback_object", args.get("callback_object"));
				result.put(_STATUS, "error");
				result.put(STATUSCODE, response);
				RTHelper.execCallBack(result);
			}
		});
	}

	/**
	 * @description:查看帮助
	 */
	public static void getDocs(final UMEventArgs args) {

		// The help documents reply is forwarded unchanged under "result".
		MAMSDK.getDoc(args.getUMActivity(), "none", new YYUDACallback() {

			@Override
			public void onResult(JSONObject jsonObject) {

				UMEventArgs result = new UMEventArgs(args.getUMActivity());
				result.put("callback_object", args.get("callback_object"));
				result.put("result", jsonObject);
				RTHelper.execCallBack(result);
			}

			@Override
			public void onError(String response) {

				UMEventArgs result = new UMEventArgs(args.getUMActivity());
				result.put("callback_object", args.get("callback_object"));
				result.put(_STATUS, "error");
				result.put(STATUSCODE, response);
				RTHelper.execCallBack(result);
			}
		});

	}

	/**
	 * @description:问题反馈
	 */
	public static void feedback(final UMEventArgs args) {

		// The reporter is identified by the stored user id, not by an argument, so feedback after
		// logout on the legacy path carries "".
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("detail", args.getString("detail", ""));
			jsonObject.put("usercode", EMMSDKConfig.getUserId(args.getUMActivity()));
			jsonObject.put("contacts", args.getString("contacts", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MAMSDK.feedBack(args.getUMActivity(), "none", jsonObject, new YYUDACallback() {

			@Override
			public void onResult(JSONObject jsonObject) {

				UMEventArgs result = new UMEventArgs(args.getUMActivity());
				result.put("callback_object", args.get("callback_object"));
				result.put("result", jsonObject);
				RTHelper.execCallBack(result);

			}

			@Override
			public void onError(String response) {

				UMEventArgs result = new UMEventArgs(args.getUMActivity());
				result.put("callback_object", args.get("callback_object"));
				result.put(_STATUS, "error");
				result.put(STATUSCODE, response);
				RTHelper.execCallBack(result);
			}
		});
	}

	/**
	 * @desc:开启策略唤醒
	 */
	public static void startStrategy(UMEventArgs args) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", args.getString("userid", ""));
			jsonObject.put("deviceid", EMMSDKConfig.getDeviceId(args.getUMActivity()));
			jsonObject.put("os", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * @desc:停止策略唤醒
	 */
	public static void stopStrategy(UMEventArgs args) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", args.getString("userid", ""));
			jsonObject.put("deviceid", EMMSDKConfig.getDeviceId(args.getUMActivity()));
			jsonObject.put("os", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取本地APP(sdk2.7版本获取app使用)
	 */
	public static void getLocalApp(final UMEventArgs args) {

		// The reply bypasses RTHelper: "callback_object" must implement IUAPServiceCallback, or
		// the cast throws ClassCastException.
		try {
			MAMSDK.getLocalAppList(args.getUMActivity(), new YYUDACallback() {

				@Override
				public void onResult(JSONObject json) {

					((IUAPServiceCallback) args.get("callback_object")).execute(json);

				}

				@Override
				public void onError(String error) {

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @description:安装web应用
	 */
	public static void installWebApp(final UMEventArgs args) {
		// The 3.0 path passes appid, version and download URL; the legacy path passes only the
		// appid. Both report failures through error("0", message).
		String emmversion = args.getString("emmVersion");
		if (!"2.7".equals(emmversion)) {// 3.0版本安装
			try {
				MAMSDK.installWebApp(args.getUMActivity(), args.getString("appid"),
						args.getString("version"), args.getString("downloadURL"), new YYUDACallback() {

							@Override
							public void onResult(JSONObject res) {
								((IUAPServiceCallback) args.get("callback_object")).execute(res);
							}

							public void onError(String res) {
								((IUAPServiceCallback) args.get("callback_object")).error("0", res);
							}
						});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {// 2.7版本安装
			try {
				MAMSDK.installWebAppForAncient(args.getUMActivity(), args.getString("appid"),
						new YYUDACallback() {

							@Override
							public void onResult(JSONObject res) {
								((IUAPServiceCallback) args.get("callback_object")).execute(res);
							}

							public void onError(String res) {
								((IUAPServiceCallback) args.get("callback_object")).error("0", res);
							}
						});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @description:更新web应用
	 */
	public static void upgradeWebApp(final UMEventArgs args) {
		// Has no emmVersion branch and always uses the 3.0 upgradeWebApp call with appid, version
		// and download URL.
		try {
			MAMSDK.upgradeWebApp(args.getUMActivity(), args.getString("appid"),
					args.getString("version"), args.getString("downloadURL"), new YYUDACallback() {

						@Override
						public void onResult(JSONObject res) {
							((IUAPServiceCallback) args.get("callback_object")).execute(res);
						}

						public void onError(String res) {
							((IUAPServiceCallback) args.get("callback_object")).error("0", res);
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @description:更新summer应用(防止降级更新)
	 */
	public static void upgradeSummerApp(final UMEventArgs args) {

		// Refuses downgrades: the local baseline is the larger of the host app's version name and
		// the installed version recorded for this appid, and the server version must be strictly
		// greater. For example, with current "1.2.0", recorded "1.1" and server "1.2", the
		// baseline is 1.2.0; 1.2 equals it, so the call is refused.
		String application_id = args.getString("appid");
		String version = args.getString("version");

		String currentVersion = CommonUtils.getVersionName(args.getUMActivity());
		// Same lookup order used across this class: the current user's store first, then the
		// empty-id store.
		EmmAppInfo xappinfo = AppXDBUtils.getInstance(EMMSDKConfig.getUserId(args.getUMActivity()))
				.find(application_id);
		if (xappinfo == null) {
			xappinfo = AppXDBUtils.getInstance("").find(application_id);
		}
		if (xappinfo != null) {
			String just_update_version = xappinfo.getInstalledVersion();
			// Here the host app's version is newer than the recorded one, so the server version is
			// compared with the host app's version; otherwise it is compared with the recorded
			// version.
			if (compareVersion(currentVersion, just_update_version) > 0) {
				if (compareVersion(version, currentVersion) <= 0) {
					((IUAPServiceCallback) args.get("callback_object"))
							.error("0", "当前版本不低于服务器版本");
					return;
				}
			} else if (compareVersion(version, just_update_version) <= 0) {
				((IUAPServiceCallback) args.get("callback_object"))
						.error("0", "当前版本不低于服务器版本");
				return;
			}
		} else if (compareVersion(version, currentVersion) <= 0) {
			((IUAPServiceCallback) args.get("callback_object"))
					.error("0", "当前版本不低于服务器版本");
			return;
		}

		// The upgrade is performed by installSummerApp, the same call an install would use, once
		// the version guard has passed.
		try {
			MAMSDK.installSummerApp(args.getUMActivity(), application_id, version,
					args.getString("downloadURL"), new YYUDACallback() {

						@Override
						public void onResult(JSONObject res) {
							((IUAPServiceCallback) args.get("callback_object")).execute(res);
						}

						public void onError(String res) {
							((IUAPServiceCallback) args.get("callback_object")).error("0", res);
						}

					});
		} catch (JSONException e) {
			// A JSONException is reported to the caller as an error and not only printed, unlike
			// most other methods here.
			e.printStackTrace();
			((IUAPServiceCallback) args.get("callback_object")).error("0", "json转换异常");
			return;
		}
	}

	/**
	 * @description:静默轻应用使用协议
	 */
	public static void upgradeSilentSignal(final UMEventArgs args) {

		// Registers silently before listing apps; an empty username is replaced by "guest", and
		// the enterprise id defaults to "iuap" as in registerDevice.
		JSONObject jsonObject = new JSONObject();
		final String application_id = args.getString("appid");
		String username = "";

		try {
			username = args.getString("username", "");
			if (TextUtils.isEmpty(username)) {
				username = "guest";
			}
			jsonObject.put("user", username);
			jsonObject.put("pwd", args.getString("password", ""));
			jsonObject.put("enterpriseID", args.getString("companyId", "iuap"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Copied into an effectively final local because username is reassigned above and the
		// anonymous callback must capture it.
		final String finalUser = username;
		MAMSDK.registerEMM(args.getUMActivity(), "none", jsonObject,
				args.getString("accesstoken"), new YYUDACallback() {

					@Override
					public void onResult(JSONObject response) {
						if (null == response) {
							return;
						}

						JSONObject m_json = response.optJSONObject("data");
						if (null == m_json) {
							return;
						}

						// The code is compared as a string here; optString turns an integer 1 into
						// "1", so numeric and string codes both match.
						String m_code = m_json.optString("code");
						if (m_code.equals("1")) {// 注册成功
							// On success the user is stored, and the same args are handed on, so
							// the script callback fires from getSlientAppInfo rather than from
							// here.
							EMMSDKConfig.setUserId(args.getUMActivity(), finalUser);
							// 注册成功是否本地应用安装查找在
							getSlientAppInfo(args);

						} else {
							UMEventArgs result = new UMEventArgs(args.getUMActivity());

							result.put("callback_object", args.get("callback_object"));
							result.put(_STATUS, "error");
							result.put(STATUSCODE, m_json.optString("msg"));
							RTHelper.execCallBack(result);
						}
					}

					@Override
					public void onError(String response) {

						UMEventArgs result = new UMEventArgs(args.getUMActivity());
						result.put("callback_object", args.get("callback_object"));
						result.put(_STATUS, "error");
						result.put(STATUSCODE, response);
						RTHelper.execCallBack(result);
					}
				});

	}

	/**
	 * @description:静默轻应用布局展示
	 */

	public static void getSlientAppInfo(UMEventArgs args) {
		// Lists system apps as getSystemApps does, but annotates them with SummerAppCallBackJson,
		// whose "isupdate" follows compareVersion instead of string inequality.
		MAMSDK.getSystemApps(args.getUMActivity(), "none", new YYUDACallback() {

			@Override
			public void onResult(JSONObject response) {

				if (null == response) {
					return;
				}

				JSONObject m_json = response.optJSONObject("data");
				if (null == m_json) {
					return;
				}

				int m_code = m_json.optInt("code");
				if (m_code == 1) {// 获取系统应用成功

					UMEventArgs result = new UMEventArgs(args.getUMActivity());
					result.put("callback_object", args.get("callback_object"));
					try {
						// This helper takes its parameters in the reverse order (json, context)
						// from the other annotators.
						SummerAppCallBackJson(response, args.getUMActivity());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					result.put("result", response);
					RTHelper.execCallBack(result);

				} else {
					UMEventArgs result = new UMEventArgs(args.getUMActivity());
					result.put("callback_object", args.get("callback_object"));
					result.put(_STATUS, "error");
					result.put(STATUSCODE, m_json.optString("msg"));
					result.put("message", m_json.optString("msg"));
					RTHelper.execCallBack(result);
				}

			}

			@Override
			public void onError(String response) {

				UMEventArgs result = new UMEventArgs(args.getUMActivity());
				result.put("callback_object", args.get("callback_object"));
				result.put(_STATUS, "error");
				result.put(STATUSCODE, response);
				RTHelper.execCallBack(result);
			}
		});

	}

	/**
	 * @description:删除web应用
	 */
	public static void removeWebApp(final UMEventArgs args) {
		// The two paths differ only in the SDK call used; the reply handling is the same.
		String emmversion = args.getString("emmVersion");

		if (!"2.7".equals(emmversion)) {// 3.0版本删除web应用
			try {
				MAMSDK.removeWebApp(args.getUMActivity(), args.getString("appid"), new YYUDACallback() {

					@Override
					public void onResult(JSONObject res) {
						// The reply is written into the incoming args themselves, which already
						// hold "callback_object" and the original parameters, and that object is
						// passed to execCallBack.
						args.put("code", res.optString("code"));
						args.put("message", res.optString("message"));
						RTHelper.execCallBack(args);
					}

					@Override
					public void onError(String res) {
						((IUAPServiceCallback) args.get("callback_object")).error("0", res);
					}

				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {// 2.7版本删除web应用
			try {
				MAMSDK.removeWebAppForAncient(args.getUMActivity(), args.getString("appid"),
						new YYUDACallback() {

							@Override
							public void onResult(JSONObject res) {
								args.put("code", res.optString("code"));
								args.put("message", res.optString("message"));
								RTHelper.execCallBack(args);
							}

							@Override
							public void onError(String res) {
								((IUAPServiceCallback) args.get("callback_object")).error("0", res);
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @description:打开app
	 */
	public static void openWebApp(final UMEventArgs args) {
		// Without a stored user id either path only shows a toast, and no callback reaches the
		// script.
		Activity context = args.getUMActivity();
		String application_id = args.getString("appid");
		String userid = EMMSDKConfig.getUserId(context);
		// 判断是否2.7版本
		String emmversion = args.getString("emmVersion");
		if (!"2.7".equals(emmversion)) {// 3.0
			// These three values are read only on the 3.0 path.
			JSONObject actionBar = args.getJSONObject("actionBar");
			String isClose = args.getString("addBackListener");
			String pageURL = args.getString("homepage");

			if (TextUtils.isEmpty(userid)) {
				ToastUtils.showLong(context, "请先登录");
			} else {
				EmmAppInfo xappinfo = AppXDBUtils.getInstance(userid).find(application_id);
				if (xappinfo == null) {
					xappinfo = AppXDBUtils.getInstance("").find(application_id);
				}
				// A record with a non-empty download URL is opened as a local web app; otherwise
				// the appid is treated as an Android package name.
				if (xappinfo != null && !TextUtils.isEmpty(xappinfo.getDownloadurl())) {
					// An empty install location means the files are absent, so only a toast is
					// shown and no callback is made.
					String appLoca = YYUDALoca.getAppLoca(context, application_id);
					if (TextUtils.isEmpty(appLoca)) {
						ToastUtils.showLong(context, "应用未安装");
					} else {

						JSONObject winParams = new JSONObject();
						try {
							// The window id is derived from the appid; appid "abc" gives
							// "abcroot".
							winParams.put("id", application_id + "root");
							winParams.put("url", pageURL);
							winParams.put("appid", application_id);
							if (actionBar != null) {// type有actionBar时，为xml自定义actionBar，否则为系统默认的actionBar
								winParams.put("type", "actionBar");
								winParams.put("actionBar", actionBar);
							}

							winParams.put("create", false);
							winParams.put("addBackListener", isClose);
							// "isKeep" is passed on as the string "true" when absent, not as a
							// boolean.
							winParams.put("isKeep", args.getString("isKeep", "true"));
							//窗口打开的动画
							String animationstr = args.getString("animation","");
							if(!TextUtils.isEmpty(animationstr)){
								// The animation must be a JSON object string; a parse failure
								// jumps to the catch below, and since this is the last key the
								// window still opens, just without it.
								winParams.put("animation", new JSONObject(animationstr));	
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The context must be a SupportActivity, and the fragment tagged with the
						// last entry of its fragmentsList must be a SuperSummerFragment, or these
						// casts throw.
						SummerWindowManager.openWindow(args.getUMActivity(),
								(SuperSummerFragment) Fragmentation.getFragmentByTag(args.getUMActivity(),
										((SupportActivity) context).fragmentsList.getLast()), winParams,
								null);// 适应当前轻应用运行在不同fragment的情况
						((IUAPServiceCallback) args.get("callback_object")).execute(new JSONObject());
					}
				} else {
					PackageInfo packageInfo = null;
					try {
						// Throws NameNotFoundException when no package has this name, which leads
						// to the error reply below.
						packageInfo = context.getPackageManager().getPackageInfo(application_id, 0);
						Intent resolveIntent = new Intent(Intent.ACTION_MAIN, (Uri) null);
						resolveIntent.setPackage(packageInfo.packageName);

						PackageManager pManager = context.getPackageManager();
						// Queries ACTION_MAIN activities inside that one package and launches the
						// first one returned; if none match, nothing starts, but the success
						// callback still fires.
						List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);

						ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
						if (ri != null) {
							String apppackageName = ri.activityInfo.packageName;
							String className = ri.activityInfo.name;

							Intent intent = new Intent(Intent.ACTION_MAIN);
							ComponentName cn = new ComponentName(apppackageName, className);

							intent.setComponent(cn);
							context.startActivity(intent);
						}
						((IUAPServiceCallback) args.get("callback_object")).execute(new JSONObject());
					} catch (PackageManager.NameNotFoundException e) {
						UMEventArgs result = new UMEventArgs(args.getUMActivity());

						result.put("callback_object", args.get("callback_object"));
						result.put(_STATUS, "error");
						result.put(STATUSCODE, "重新安装");
						RTHelper.execCallBack(result);
					}
				}
			}
		} else {// 2.7版本
			// The legacy path asks AppCenterManager for the app record, then uses systemtype to
			// choose between the web launcher and AppCenterManager.openApp.
			String what_to_do = args.getString("start");
			if (TextUtils.isEmpty(userid)) {
				ToastUtils.showLong(context, "请先登录");
			} else {
				AppDataInfo appinfo = AppCenterManager.getAppDataInfo(context, userid, application_id);
				if (AppHelper.isWebApp(appinfo.systemtype))
					openWebForAncient(context, application_id, appinfo);
				else {
					AppCenterManager.openApp(context, appinfo);
				}
			}
		}
	}

	/**
	 * @description:查询应用安装状态
	 */
	public static Boolean getAppStatusById(final Context context, final String application_id) {
		// Searches the empty-id store first and then the current user's store, the reverse of the
		// other lookups; only a database record is needed, and no install files are checked.
		boolean appStatus = false;
		EmmAppInfo xappinfo = AppXDBUtils.getInstance("").find(application_id);
		if (xappinfo != null) {
			appStatus = true;
		} else {
			xappinfo = AppXDBUtils.getInstance(EMMSDKConfig.getUserId(context)).find(application_id);
			if (xappinfo != null) {
				appStatus = true;
			}

		}

		return appStatus;
	}

	/**
	 * 2.7版本打开 Web应用
	 */
	private static boolean openWebForAncient(Activity context, String application_id,
			AppDataInfo appinfo) {
		// Returns true only when a local app is missing and a toast was shown; the caller in
		// openWebApp ignores this value.
		Intent intent = new Intent(context, OpenSummerActivity.class);
		String appLoca = YYUDALoca.getAppLoca(context, application_id);

		// A weburl starting with "http" is treated as remote content, so no local install path is
		// required or set.
		if (!TextUtils.isEmpty(appinfo.weburl) && appinfo.weburl.startsWith("http")) {
			// 网络资源

		} else {
			if (TextUtils.isEmpty(appLoca)) {
				ToastUtils.showLong(context, "应用未安装");
				return true;
			}
			intent.putExtra("AndroidFilePath", "file://" + appLoca + "/www/");
		}

		// The literal string "null" counts as absent; in that case, or when weburl is empty, the
		// page defaults to www/index.html under the install location.
		if (!TextUtils.isEmpty(appinfo.weburl) && !appinfo.weburl.equals("null")) {
			intent.putExtra("url", appinfo.weburl);
		} else {
			intent.putExtra("url", "file://" + appLoca + "/www/index.html");
		}

		context.startActivity(intent);
		return false;
	}

	/**
	 * 按数字逐段比较版本号
	 */
	private static int compareVersion(String v1, String v2) {
		// Compares dot-separated segments numerically, padding the shorter version with "0";
		// "1.10" vs "1.9" gives 1 (a plain string comparison would give -1), and "1.2" vs "1.2.0"
		// gives 0.
		String[] a = v1.split("\\.");
		String[] b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String p = i < a.length ? a[i].trim() : "0";
			String q = i < b.length ? b[i].trim() : "0";
			int c;
			try {
				// Segments that are not plain integers, or too long for a long, fall back to
				// String.compareTo; for example "2b" vs "2a" gives a positive result.
				long x = Long.parseLong(p);
				long y = Long.parseLong(q);
				c = x < y ? -1 : (x == y ? 0 : 1);
			} catch (NumberFormatException e) {
				c = p.compareTo(q);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * @desc:加载web应用
	 * @param:orderData
	 */
	public static void loadWebApp(Context mContext, JSONObject orderData) {
		// The SDK opens the web app described by orderData, using OpenSummerActivity as the
		// activity to launch.
		MAMSDK.loadWebApp(mContext, orderData, OpenSummerActivity.class);
	}

	/**
	 * @description:获取系统应用json（新）
	 * @throws JSONException
	 */
	public static JSONObject sysAppCallBackJson(Context context, JSONObject sys_json)
			throws JSONException {

		// Expects data.appdata to be an array of groups, each with an "apps" array, and annotates
		// each app object in place.
		if (sys_json != null) {
			Log.d("emmdebug", "sys_json == " + sys_json.toString());
			JSONObject data_json = sys_json.optJSONObject("data");
			JSONArray appdata_JSONArray = data_json.optJSONArray("appdata");

			for (int i = 0; i < appdata_JSONArray.length(); i++) {
				JSONObject appgroup_json = appdata_JSONArray.optJSONObject(i);
				JSONArray apps_json = appgroup_json.optJSONArray("apps");
				for (int j = 0; j < apps_json.length(); j++) {
					// Entries that are not JSON objects are skipped and left unchanged.
					if (apps_json.optJSONObject(j) != null) {
						String application_id = apps_json.optJSONObject(j).optString("appid");
						String new_version = apps_json.optJSONObject(j).optString("version");
						EmmAppInfo xappinfo = AppXDBUtils.getInstance(EMMSDKConfig.getUserId(context))
								.find(application_id);
						if (xappinfo == null) {
							xappinfo = AppXDBUtils.getInstance("").find(application_id);
						}
						if (xappinfo != null) {
							String loca = YYUDALoca.getAppLoca(context, application_id);
							// The install location stored under appid plus user id is preferred,
							// and the plain appid location is used when that one is empty.
							String loca2 = YYUDALoca.getAppLoca(context,
									application_id + EMMSDKConfig.getUserId(context));
							if (TextUtils.isEmpty(loca2)) {
								loca2 = loca;
							}
							// "installed" requires both a database record and an install path
							// containing the current user id.
							if (!TextUtils.isEmpty(loca2)
									&& loca2.contains(EMMSDKConfig.getUserId(context))) {
								String old_version = xappinfo.getInstalledVersion();
								// "isupdate" is set on any difference between the version strings,
								// in either direction; server "1.0" against installed "1.1" still
								// gives true.
								if (!new_version.equals(old_version)) {
									apps_json.optJSONObject(j).put("isupdate", true);
								} else {
									apps_json.optJSONObject(j).put("isupdate", false);
								}
								apps_json.optJSONObject(j).put("installed", true);
							} else {
								apps_json.optJSONObject(j).put("isupdate", false);
								apps_json.optJSONObject(j).put("installed", false);
							}
						} else {
							apps_json.optJSONObject(j).put("isupdate", false);
							apps_json.optJSONObject(j).put("installed", false);
						}
					}
				}
			}
			// The input object itself is returned after mutation, so callers may use either
			// reference.
			Log.d("emmdebug", "sys_json_new == " + sys_json.toString());

			return sys_json;
		} else {

			return sys_json;
		}
	}

	/**
	 * @description:获取系统应用json（新）
	 * @throws JSONException
	 */
	public static JSONObject SummerAppCallBackJson(JSONObject sys_json, Context context)
			throws JSONException {

		// Marks every app object as installed, then sets "isupdate" with the same max-of-two
		// baseline as upgradeSummerApp. As a result, an app flagged here as updatable passes that
		// method's downgrade guard.
		if (sys_json != null) {
			Log.d("slient", "summer_json == " + sys_json.toString());
			JSONObject data_json = sys_json.optJSONObject("data");
			JSONArray appdata_JSONArray = data_json.optJSONArray("appdata");
			for (int i = 0; i < appdata_JSONArray.length(); i++) {
				JSONObject appgroup_json = appdata_JSONArray.optJSONObject(i);
				JSONArray apps_json = appgroup_json.optJSONArray("apps");

				for (int j = 0; j < apps_json.length(); j++) {
					if (apps_json.optJSONObject(j) != null) {
						String application_id = apps_json.optJSONObject(j).optString("appid");
						String new_version = apps_json.optJSONObject(j).optString("version");
						// Evaluated once per app, although it depends only on the context.
						String currentVersion = CommonUtils.getVersionName(context);
						String just_update_version;

						EmmAppInfo xappinfo = AppXDBUtils.getInstance(EMMSDKConfig.getUserId(context))
								.find(application_id);
						if (xappinfo == null) {
							xappinfo = AppXDBUtils.getInstance("").find(application_id);
						}
						apps_json.optJSONObject(j).put("installed", true);
						if (xappinfo != null) {
							just_update_version = xappinfo.getInstalledVersion();
							if (compareVersion(currentVersion, just_update_version) > 0) {
								// Host version newer than the recorded one: an update is offered
								// only if the server version beats the host version; for host
								// "2.0", recorded "1.0" and server "1.5", isupdate is false.
								if (compareVersion(new_version, currentVersion) > 0) {
									apps_json.optJSONObject(j).put("isupdate", true);
								} else {
									apps_json.optJSONObject(j).put("isupdate", false);
								}
							} else {
								if (compareVersion(new_version, just_update_version) > 0) {
									apps_json.optJSONObject(j).put("isupdate", true);
								} else {
									apps_json.optJSONObject(j).put("isupdate", false);
								}
							}
						} else {
							if (compareVersion(new_version, currentVersion) > 0) {
								apps_json.optJSONObject(j).put("isupdate", true);
							} else {
								apps_json.optJSONObject(j).put("isupdate", false);
							}
						}
					}
				}
			}
			Log.d("slient", "summer_json_new == " + sys_json.toString());

			return sys_json;
		} else {

			return sys_json;
		}
	}

	/**
	 * @description:获取选择系统应用的json（新）
	 * @throws JSONException
	 */
	public static JSONObject chooseAppCallBackJson(Context context, JSONObject choose_json,
			String options_appid) throws JSONException {

		// Builds a fresh object holding only the matching app, wrapped in a single group with its
		// appgroupid and appgroupname; data keeps only "msg", so the server code is dropped. With
		// no match the result is {}.
		JSONObject result_json = new JSONObject();
		if (choose_json != null) {
			Log.d("emmdebug", "one_json == " + choose_json.toString());
			JSONObject data_json = choose_json.optJSONObject("data");
			JSONArray appdata_JSONArray = data_json.optJSONArray("appdata");

			for (int i = 0; i < appdata_JSONArray.length(); i++) {
				JSONObject appgroup_json = appdata_JSONArray.optJSONObject(i);
				JSONArray apps_json = appgroup_json.optJSONArray("apps");

				for (int j = 0; j < apps_json.length(); j++) {
					if (apps_json.optJSONObject(j) != null) {
						String application_id = apps_json.optJSONObject(j).optString("appid");

						// The break below leaves only the inner loop, so a later group containing
						// the same appid overwrites "data" and the last match wins.
						if (application_id.equals(options_appid)) {
							String new_version = apps_json.optJSONObject(j).optString("version");

							EmmAppInfo xappinfo = AppXDBUtils
									.getInstance(EMMSDKConfig.getUserId(context)).find(options_appid);
							if (xappinfo == null) {
								xappinfo = AppXDBUtils.getInstance("").find(options_appid);
							}
							// Unlike sysAppCallBackJson, "installed" here depends only on the
							// database record, with no install location check.
							if (xappinfo != null) {
								String old_version = xappinfo.getInstalledVersion();
								if (!new_version.equals(old_version)) {
									apps_json.optJSONObject(j).put("isupdate", true);
								} else {
									apps_json.optJSONObject(j).put("isupdate", false);
								}
								apps_json.optJSONObject(j).put("installed", true);
							} else {
								apps_json.optJSONObject(j).put("isupdate", false);
								apps_json.optJSONObject(j).put("installed", false);
							}

							// The app object placed here is the same instance as in the input, so
							// the input response is annotated too.
							JSONArray one_apps_json = new JSONArray();
							one_apps_json.put(apps_json.optJSONObject(j));

							JSONArray one_appgroup_json = new JSONArray();
							JSONObject one_appgroup = new JSONObject();
							one_appgroup.put("appgroupid", appgroup_json.optString("appgroupid"));
							one_appgroup.put("appgroupname", appgroup_json.optString("appgroupname"));
							one_appgroup.put("apps", one_apps_json);
							one_appgroup_json.put(one_appgroup);

							JSONObject one_data = new JSONObject();
							one_data.put("msg", data_json.optString("msg"));
							one_data.put("appdata", one_appgroup_json);
							result_json.put("data", one_data);
							break;
						}

					}
				}

			}
			Log.d("emmdebug", "one_json_new == " + result_json.toString());

			return result_json;
		} else {

			return result_json;
		}
	}

	/**
	 * @description:获取自定义应用的json（新）
	 * @throws JSONException
	 */
	public static JSONObject userAppCallBackJson(Context context, JSONObject user_json)
			throws JSONException {

		// Handles the flat shape, data.appdata.apps, and applies the same installed and update
		// rules as sysAppCallBackJson, mutating the input in place.
		if (user_json != null) {
			Log.d("emmdebug", "json == " + user_json.toString());
			JSONObject data_json = user_json.optJSONObject("data");
			JSONObject appdata_json = data_json.optJSONObject("appdata");
			JSONArray apps_json = appdata_json.optJSONArray("apps");

			for (int i = 0; i < apps_json.length(); i++) {
				if (apps_json.optJSONObject(i) != null) {
					String application_id = apps_json.optJSONObject(i).optString("appid");
					String new_version = apps_json.optJSONObject(i).optString("version");
					EmmAppInfo xappinfo = AppXDBUtils.getInstance(EMMSDKConfig.getUserId(context))
							.find(application_id);
					if (xappinfo == null) {
						xappinfo = AppXDBUtils.getInstance("").find(application_id);
					}
					if (xappinfo != null) {
						String loca = YYUDALoca.getAppLoca(context, application_id);
						String loca2 = YYUDALoca.getAppLoca(context,
								application_id + EMMSDKConfig.getUserId(context));
						if (TextUtils.isEmpty(loca2)) {
							loca2 = loca;
						}
						// As in sysAppCallBackJson, the install path must contain the current user
						// id for the app to count as installed.
						if (!TextUtils.isEmpty(loca2)
								&& loca2.contains(EMMSDKConfig.getUserId(context))) {
							String old_version = xappinfo.getInstalledVersion();
							// Any string difference marks an update, including a server version
							// lower than the installed one.
							if (!new_version.equals(old_version)) {
								apps_json.optJSONObject(i).put("isupdate", true);
							} else {
								apps_json.optJSONObject(i).put("isupdate", false);
							}
							apps_json.optJSONObject(i).put("installed", true);
						} else {
							apps_json.optJSONObject(i).put("isupdate", false);
							apps_json.optJSONObject(i).put("installed", false);
						}
					} else {
						apps_json.optJSONObject(i).put("isupdate", false);
						apps_json.optJSONObject(i).put("installed", false);
					}
				}
			}
			Log.d("emmdebug", "json_new == " + user_json.toString());

			return user_json;
		} else {

			return user_json;
		}
	}

}
