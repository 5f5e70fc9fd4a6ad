/*
 * Fetches the workspace app list, plugins, banners, QR codes, OAuth data and app details from the
 * server, and checks for, downloads, verifies and applies resource patches. The app list passes
 * from a background pool thread through a cache-then-network GET into UnifyAppManager, with the
 * local AppDb and a saved language string deciding whether stale rows are dropped first. The
 * plugin request reads AppPluginDb and a saved hash before handing off to MAsyncTask. Most other
 * fetch methods build a request and return at once, and results reach the caller's listener or
 * callback. The patch flow runs checkResUpdate, then downloadPatch, then an MD5 check and
 * PatchManager.applyPatch, sending each failure stage to reportPatchError.
 */
package com.selrivo.youpu.app;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.galderel.http.download.DownLoadData;
import com.galderel.http.download.DownloadManager;
import com.galderel.http.download.DownloadRunnable;
import com.galderel.http.download.listener.DownloadCallback;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.patch.PatchManager;
import com.selrivo.youpu.vo.AppInfo;
import com.selrivo.youpu.vo.AppPluginBean;
import com.selrivo.youpu.vo.Banner;
import com.selrivo.youpu.vo.ImAppDate;
import com.selrivo.youpu.vo.UploadAppReq;
import com.selrivo.youpu.vo.UploadAppRes;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.vo.App;
import com.galnovex.chaoke.base.esn.db.AppPluginDb;
import com.galnovex.chaoke.base.esn.db.CommonDb;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpManager.RequestPolicy;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.log.EsnLogger;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.NewOnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.OnTaskListener;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.DeviceInfoUtils;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.LanguageUtil;
import com.galnovex.chaoke.base.esn.util.MD5Util2;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.SystemUtil;
import com.galnovex.chaoke.base.esn.vo.AppPlugin;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.ResPatch;
import com.galnovex.chaoke.base.esn.vo.ResPatchError;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.galnovex.netlibrary.HttpParam;
import com.galnovex.netlibrary.HttpParam.PostParamType;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared object per process, so the duplicate-request guard and the last fetched app list are
 * seen by every caller.
 */
public class AppDataManager {

	private static final String TAG = AppDataManager.class.getSimpleName();
	private static AppDataManager instance;

	/**
	 * Creates the instance lazily on the first call and returns that same object on every later
	 * call.
	 */
	public static AppDataManager getInstance() {
		if (instance == null) {
			instance = new AppDataManager();
		}

		return instance;
	}

	/**
	 * Last app list parsed from a response whose error code was "0", or taken while the local
	 * store was empty; onError hands it back to UnifyAppManager.
	 */
	List<AppInfo> appInfos;

	/** 用于标识请求是否来自缓存 */
	boolean fromCache = true;

	/**
	 * Returns at once and does its work on a pool thread; the result reaches UnifyAppManager
	 * rather than the caller.
	 */
	public void fetchAppList() {
		final String url = UrlConsts.URL_GET_APP_GETLIST1;
		/** 拦截连续两次重复请求，两次请求时间间隔在0.5s内 */
		// A request for another company (qz) is no repeat, so a switch never loses its app list.
		int qzId = UserInfoManager.getInstance().getQzId();
		// lastRequestTime starts at 0, so the first call always passes. Example: a call at 1000 ms
		// for qz 7, then one at 1300 ms for qz 7, drops the second; at 1300 ms for qz 8 it goes
		// ahead.
		if(System.currentTimeMillis()-lastRequestTime<500 && qzId == lastRequestQzId){
			MLog.d(TAG,"拦截了一次请求");
			return ;
		}
		// Both values are set before the request is sent, so a call that later fails still blocks
		// a repeat within 500 ms.
		lastRequestTime = System.currentTimeMillis();
		lastRequestQzId = qzId;
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final HttpParam param = new HttpParam(url, null, null);
				String languageFromSp = SharedPreferencesUtil.getString(YouPuApplication.getContext(), "sp_language_app", "");
				// The language used for the stored rows is saved only in onSuccess, so after a
				// language change, or before any successful fetch, the local apps are wiped and
				// loaded again.
				if (!LanguageUtil.getLanguageString().equals(languageFromSp) || TextUtils.isEmpty(languageFromSp)) {
					AppDb.getInstance().deleteApps();
				}
				// Read after the possible delete, so localCount is 0 whenever the language
				// changed.
				final List<App> appInfos = AppDb.getInstance().getAppsFromLocal();

				final int localCount = appInfos.size();

				// An empty local store turns the HTTP cache off, so the CACHE_AND_NET policy
				// cannot fill the list from a cached response that no longer matches the database.
				if (appInfos == null || localCount == 0) {
					param.setUseCache(false);
				} else {
					param.setUseCache(true);
				}
				HttpManager.doGetAsync(param, RequestPolicy.CACHE_AND_NET, new IHttpNewCallback() {

					@Override
					public void onSuccess(HttpResult result) {
						SharedPreferencesUtil.saveString(YouPuApplication.getContext(), "sp_language_app", LanguageUtil.getLanguageString());
						if (result == null) {
							MLog.e(TAG, "获取应用结果为空");
						} else {
							// The result can come from the cache; the shared fromCache flag
							// records which, and the check below depends on it.
							if (result.isFromCache()) {
								fromCache = true;
							} else {
								fromCache = false;
							}
							/** 获取列表 */
							final Jmodel<List<AppInfo>> jmodel = GsonUtils.getJmodel(result.getResult(), new TypeToken<List<AppInfo>>() {}.getType());
							// Here appInfos is the local database list, not the field. An error
							// code other than "0" shows a tip only when local rows exist; with an
							// empty store, the parsed data is kept even on an error code.
							if (!"0".equals(jmodel.getError_code()) && (appInfos == null || appInfos.size() > 0)) {
								// The tip touches the UI, so it is posted to the main thread
								// instead of running on the callback thread.
								YouPuApplication.getMainHandler().post(new Runnable() {
									@Override
									public void run() {
										/** 说明有错误 */
										HttpResultUtil.showErrorByTipLevel(YouPuApplication.getContext(), jmodel);
									}
								});
							} else {
								AppDataManager.this.appInfos = jmodel.getData();
								/** 两种情况要重新加，一是来自接口数据，二是来自缓存但是数据库没有数据 */
								if (!fromCache || localCount == 0) {
									UnifyAppManager.getInstance().handleAppInfo(AppDataManager.this.appInfos, true);
								}
							}

						}

					}

					@Override
					public void onStartRequest() {

					}

					@Override
					public void onError(HttpExceptionResult result) {
						// A failed request counts as not cached, so the next cached success in the
						// same callback chain is judged afresh.
						fromCache = false;
						if (result != null && result.getException() != null) {
							MLog.i(TAG, "error code is " + result.getException().getErrorCode());
						}
						/** 请求错误走这一步 */
						if (AppDataManager.this.appInfos != null) {
							UnifyAppManager.getInstance().handleAppInfo(AppDataManager.this.appInfos, false);
						}

					}
				});
			}
		});
	}

	/**
	 * The request runs on a pool thread, and the response, parsed as AppPluginBean, goes straight
	 * to the caller's listener; this method stores no hash or language itself.
	 */
	public void fetchAppPlugins(final NewOnTaskListener onTaskListener) {
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("display", "1");
				boolean isLanguageChanged = false;
				String languageString = LanguageUtil.getLanguageString();
				String languageFromSp = SharedPreferencesUtil.getString(YouPuApplication.getContext(), "sp_language_app_plugin", "");
				// A missing stored language counts as a change, so the first run always wipes and
				// asks for the full list.
				if (TextUtils.isEmpty(languageFromSp) || !languageString.equals(languageFromSp)) {
					isLanguageChanged = true;
				}

				if (isLanguageChanged) {
					AppPluginDb.getInstance().deleteAppsPlugins();
				}

				final List<AppPlugin> appinfos = AppPluginDb.getInstance().getAppPluginsFromLocal();
				// An empty hash asks for every plugin. Otherwise the hash saved under a key built
				// from the prefix, the qz id, "_" and the user id is sent, so each user in each
				// company keeps its own hash.
				if (appinfos == null || appinfos.size() == 0 || isLanguageChanged) {
					/** 如果本地没有扩展应用，或者语言有变化，请求所有数据 */
					params.put("hash", "");
				} else {
					/** 如果有数据，则根据hash请求数据 */
					String lastHash = SharedPreferencesUtil.getString(YouPuApplication.getContext(),ESNConstants.PrefsConfig.PREFS_KEY_HASH_APP_PLUGHIN+UserInfoManager.getInstance().getQzId()+"_"+UserInfoManager.getInstance().getMuserId(), "");
					params.put("hash", lastHash);
				}
				NewRequestModel requestModel = new NewRequestModel(null, ESNConstants.InvokeRequestCategory.APP, ESNConstants.RequestInterface.INVOKE_APP_GET_MOBILE_PLUGIN_LIST, params, 2);
				CommonDataParser dataParser = new CommonDataParser(new TypeToken<AppPluginBean>() {}.getType());
				MAsyncTask.doGet(requestModel, dataParser, onTaskListener);
			}
		});
	}

	/**
	 * Sends only the current access token; the listener gets the raw invokeApi result.
	 */
	public void fetchQrCode(OnTaskListener onTaskListener) {

		/** 只需传入当前用户的access token */
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", UserInfoManager.getInstance().getAccessToken());
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.QRCODE, ESNConstants.RequestInterface.INVOKE_QRCODE_GETCODE, params, onTaskListener);
	}

	/**
	 * The plugin id is sent as given, with no check for null or empty.
	 */
	public void fetchPluginOauth(OnTaskListener onTaskListener, String pluginId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", UserInfoManager.getInstance().getAccessToken());
		params.put("plugin_id", pluginId);
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.APP, ESNConstants.RequestInterface.INVOKE_GET_PLUGIN_OAUTH, params, onTaskListener);
	}

	/** 获取轮播图 */
	public void fetchBanners(NewOnTaskListener listener) {
		// Sent as a POST with no parameters; the response is parsed as a list of Banner.
		NewRequestModel requestModel = new NewRequestModel(null, ESNConstants.InvokeRequestCategory.APP, ESNConstants.RequestInterface.INVOE_GET_BANNER, null, 3);
		CommonDataParser dataParser = new CommonDataParser(new TypeToken<List<Banner>>() {}.getType());
		MAsyncTask.doPost(requestModel, dataParser, listener);
	}

	public void fetchAdH5(NewOnTaskListener listener) {
		// The response is parsed as a plain Object, so the listener must read its shape itself.
		NewRequestModel requestModel = new NewRequestModel(null, ESNConstants.InvokeRequestCategory.AD, ESNConstants.RequestInterface.INVOE_GET_AD_H5, null, 2);
		CommonDataParser dataParser = new CommonDataParser(new TypeToken<Object>() {}.getType());
		MAsyncTask.doPost(requestModel, dataParser, listener);
	}

	/**
	 * 上传当前应用排序
	 * 
	 * @param onTaskListener
	 * @param oldApps
	 */
	public void uploadAppOrder(NewOnTaskListener onTaskListener, List<UploadAppReq> oldApps) {
		Map<String, String> params = new HashMap<String, String>();
		// The order held by UnifyAppManager is compared with the caller's older snapshot, and
		// nothing happens when either one is null.
		List<UploadAppReq> currentApps = UnifyAppManager.getInstance().getAppsToUpload();
		if (oldApps != null && oldApps.size() >= 0 && currentApps != null && currentApps.size() >= 0) {
			String tempStr = GsonUtils.toJson(currentApps);
			String oldStr = GsonUtils.toJson(oldApps);
			// Both lists are compared as JSON strings, so an unchanged order sends no request and
			// the listener is never called.
			if (tempStr.equals(oldStr)) {
				return;
			}
			// The uploaded flag, keyed by user id then qz id, is written with commit, a
			// synchronous write, before the request starts, so it is set even when the upload
			// later fails.
			UnifyAppManager.getInstance().getSharedPreferences2().edit().putBoolean("UPLOADED_APP" + UserInfoManager.getInstance().getMuserId() + "_" + UserInfoManager.getInstance().getQzId(), true).commit();
			params.put("apply", tempStr);
			NewRequestModel requestModel = new NewRequestModel(null, ESNConstants.InvokeRequestCategory.APP, ESNConstants.RequestInterface.INVOKE_APP_UPLOAD_APP_ORDER, params, 2);
			CommonDataParser dataParser = new CommonDataParser(new TypeToken<UploadAppRes>() {}.getType());
			MAsyncTask.doPost(requestModel, dataParser, onTaskListener);
		}
	}

	/**
	 * Time in ms and company id of the last app-list request that passed the duplicate guard in
	 * fetchAppList.
	 */
	private long lastRequestTime;
	private int lastRequestQzId;
	/** 获取oauth */
	public void appOauth(String appId, String crossSpaceId, String oauthExtendInfo, String idType, final ExecCallback<String> callback) {
		// With a null callback no request is made at all, since every outcome is delivered only
		// through it.
		if (callback != null) {
			String url = UrlConsts.URL_APPOAUTH;
			Map<String, String> params = new HashMap<String, String>();
			if (!TextUtils.isEmpty(idType)) {
				params.put("idType", idType);
			}

			// oauth_extendInfo is always sent, as an empty string when missing; idType and
			// crossSpaceId are sent only when non-empty.
			if (!TextUtils.isEmpty(oauthExtendInfo)) {
				params.put("oauth_extendInfo", oauthExtendInfo);
			} else {
				params.put("oauth_extendInfo", "");
			}

			if (!TextUtils.isEmpty(crossSpaceId)) {
				params.put("crossSpaceId", crossSpaceId);
			}
			params.put("app_id", appId);

			HttpParam param = new HttpParam(url, params, null);
			// Each outcome is posted to the main handler, so the callback always runs on the UI
			// thread whatever thread HttpManager uses.
			HttpManager.doPostAsync(param, RequestPolicy.ONLY_NET, new IHttpNewCallback() {

				@Override
				public void onSuccess(final HttpResult result) {
					// A null result gives code 4 with no data; a non-null one gives code 1 with
					// the raw response body.
					if (result == null) {
						ESNBaseApplication.getMainHandler().post(new Runnable() {
							@Override
							public void run() {
								callback.onResult(4, null);
							}
						});
					} else {

						ESNBaseApplication.getMainHandler().post(new Runnable() {
							@Override
							public void run() {
								callback.onResult(1, result.getResult());
							}
						});
					}
				}

				@Override
				public void onStartRequest() {
					ESNBaseApplication.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							callback.onPreExecute();
						}
					});
				}

				@Override
				public void onError(final HttpExceptionResult result) {
					// Errors with an exception pass through HttpManager.convertErrorCode; errors
					// without one give code 5.
					if (result != null && result.getException() != null) {
						ESNBaseApplication.getMainHandler().post(new Runnable() {
							@Override
							public void run() {
								callback.onResult(HttpManager.convertErrorCode(result.getException().getErrorCode()), null);
							}
						});
					} else {
						ESNBaseApplication.getMainHandler().post(new Runnable() {
							@Override
							public void run() {
								callback.onResult(5, null);
							}
						});
					}

				}
			});
		}
	}

	/** 获取应用明细 */
	public void fetchAppById(NewOnTaskListener onTaskListener, String appId, String crossSpaceId) {
		// crossSpaceId is put even when null or empty, unlike in appOauth.
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", appId);
		params.put("crossSpaceId", crossSpaceId);
		NewRequestModel requestModel = new NewRequestModel(null, ESNConstants.InvokeRequestCategory.APP, ESNConstants.RequestInterface.INVOKE_APP_GET_ROW_BY_ID, params, 2);
		CommonDataParser dataParser = new CommonDataParser(new TypeToken<ImAppDate>() {}.getType());
		MAsyncTask.doPost(requestModel, dataParser, onTaskListener);
	}

	/** 获取插件明细 */
	public void fetchPluginById(NewOnTaskListener onTaskListener, String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		NewRequestModel requestModel = new NewRequestModel(null, ESNConstants.InvokeRequestCategory.APP, ESNConstants.RequestInterface.INVOKE_APP_PLUGIN_GET_ROW_BY_ID, params, 2);
		CommonDataParser dataParser = new CommonDataParser(new TypeToken<AppPlugin>() {}.getType());
		MAsyncTask.doPost(requestModel, dataParser, onTaskListener);
	}

	/**
	 * Passes straight to MAsyncTask with the given URL and parameters.
	 */
	public void doGet(String url, HashMap<String, String> params, OnTaskListener onTaskListener) {
		MAsyncTask.doGet(url, params, onTaskListener);
	}

	/**
	 * Runs on the calling thread up to the async call; results are written only to CommonDb
	 * through UnifyAppManager and nothing reaches a caller.
	 */
	public void fetchCommonApps() {
		String url = UrlConsts.URL_GET_COMMON_APP_GETLIST1;
		final HttpParam param = new HttpParam(url, null, null);
		// The cache is always used here, unlike fetchAppList, which turns it off when its local
		// store is empty.
		param.setUseCache(true);
		HttpManager.doGetAsync(param, RequestPolicy.CACHE_AND_NET, new IHttpNewCallback() {

			@Override
			public void onSuccess(final HttpResult result) {
				if (result == null) {
					MLog.e(TAG, "获取公共结果为空");
				} else {
					/** 获取公共应用列表 */
					Jmodel<List<ImAppDate>> jmodel = GsonUtils.getJmodel(result.getResult(), new TypeToken<List<ImAppDate>>() {}.getType());
					// Stored IM apps are deleted and replaced only when the response holds at
					// least one entry, so an empty or failed parse keeps the old rows.
					if (jmodel.getData() != null && jmodel.getData().size() > 0) {
						CommonDb.getInstance().deleteImApps();
						UnifyAppManager.getInstance().saveImApps(jmodel.getData());
					}
				}

			}

			@Override
			public void onStartRequest() {

			}

			@Override
			public void onError(HttpExceptionResult result) {
				if (result != null && result.getException() != null) {
					MLog.i(TAG, "error code is " + result.getException().getErrorCode());
				}
			}
		});
	}

	/***
	 * 检查是否有资源更新包
	 */
	@SuppressWarnings("deprecation")
	public void checkResUpdate() {
		// The URL carries the resource category and the patch version now applied, so the server
		// can answer whether a newer patch exists.
		final String url = String.format(UrlConsts.GET_RESOURCE_UPDATE_PATCH, ESNUrlConstants.RESOURCE_UPDATE_CATEGORY, PatchManager.getVersion());
		EsnLogger.d(TAG, "检查更新 checkResUpdate url=" + url);

		HttpParam httpParam = new HttpParam(url, null, null);
		HttpManager.doGetAsync(httpParam, RequestPolicy.ONLY_NET, new IHttpNewCallback() {
			@Override
			public void onSuccess(HttpResult result) {
				if (result == null) {
					return;
				}
				ResPatch patch = GsonUtils.toObject(result.getResult(), ResPatch.class);
				EsnLogger.d(TAG, "检查更新 onSuccess=" + (patch != null ? patch.toString() : "patch为空"));
				MLog.i(TAG, "检查更新:" + patch);
				// Only a parsed patch marked as an update starts a download; null results and
				// parse failures end quietly.
				if (patch == null || !patch.isUpdate()) {
					return;
				}

				downloadPatch(patch);
			}

			@Override
			public void onStartRequest() {
			}

			@Override
			public void onError(HttpExceptionResult result) {
				if (result != null && result.getException() != null) {
					MLog.i(TAG, "error code is " + result.getException().getErrorCode());
					EsnLogger.d(TAG, "检查更新 onError=" + result.getException().getErrorCode());
				}

			}
		});
	}

	/**
	 * Downloads into the file given by PatchManager.newPatchFile, checks the MD5, then copies the
	 * verified file to the patch zip path and applies it.
	 */
	private void downloadPatch(final ResPatch patch) {
		final String checkMd5 = patch.getPatchMd5();
		final File newPatchFile = PatchManager.newPatchFile();
		final File zipFile = PatchManager.getPatchZipFile();

		DownLoadData downLoadData = new DownLoadData(newPatchFile.getName(), 0L, 0L, patch.getPatchUrl(), DateUtil.getTimeStamp(new Date()), 0, 1, 3, checkMd5);
		downLoadData.setIsPause(false);

		final DownloadCallback callback = new DownloadCallback() {
			@Override
			public void onDownloadFailed(DownloadRunnable runnable, int errCode, String obj) {
				// Download failures are reported with the stage text and the patch URL so the
				// server can tell them apart from MD5 failures.
				reportPatchError("ZIP包下载失败", obj, patch.getPatchUrl());
				EsnLogger.d(TAG, "ZIP包下载失败=" + obj + patch.getPatchUrl());

			}

			@Override
			public void onDownloadSucc(DownloadRunnable runnable, final File outFile) {
				final String MD5 = patch.getPatchMd5();
				EsnLogger.d(TAG, "ZIP包下载成功 outFile=" + outFile.toString());
				if (outFile != null) {
					// Hashing, copying and applying run on a pool thread instead of the download
					// callback thread.
					CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
						@Override
						public void run() {

							try {
								// A missing path or a path that is not a regular file is reported
								// under the MD5 stage and ends the run before any hash is taken.
								if (!outFile.exists()) {
									EsnLogger.d(TAG, "ZIP包下载成功 outFile " + outFile.getAbsolutePath() + "is not exist");
									Log.e("md5", "outFile " + outFile.getAbsolutePath() + "is not exist");
									reportPatchError("校验MD5", "outFile is " + outFile.getAbsolutePath() + " is not exist", patch.getPatchUrl());
									return;
								}

								if (!outFile.isFile()) {
									EsnLogger.d(TAG, "outFile is " + outFile.getAbsolutePath() + "is not file");
									Log.e("md5", "outFile is " + outFile.getAbsolutePath() + "is not file");
									reportPatchError("校验MD5", "outFile is " + outFile.getAbsolutePath() + " is not file", patch.getPatchUrl());
									return;
								}

								String lastMD5 = MD5Util2.getFileMD5(outFile);
								Log.d("md5", "端上MD5是 " + lastMD5 + " and 服务器MD5是 " + MD5);
								EsnLogger.d(TAG, "端上MD5是 " + lastMD5 + " and 服务器MD5是 " + MD5);
								// The server hash is the receiver of equals, so a null local hash
								// falls into the mismatch branch and is reported rather than
								// applied.
								if (MD5.equals(lastMD5)) {
									// The copy comes before applyPatch, so PatchManager sees the
									// verified zip at its usual path; an IOException from the copy
									// skips applying and is reported.
									FileUtil.copyFile(outFile, zipFile);
									MLog.i(TAG, "下载完毕。。。");
									PatchManager.applyPatch(patch);
								} else {
									reportPatchError("校验MD5", "端上MD5是 " + lastMD5 + " and 服务器MD5是 " + MD5, patch.getPatchUrl());
									EsnLogger.d(TAG, "端上MD5是 " + lastMD5 + " and 服务器MD5是 " + MD5);
								}
								// The downloaded temp file is deleted after both a match and a
								// mismatch, and again on IOException.
								newPatchFile.delete();
							} catch (IOException e) {
								EsnLogger.d(TAG, "ZIP包处理失败=" + e.getMessage());
								reportPatchError("校验MD5", String.valueOf(e.getMessage()), patch.getPatchUrl());
								newPatchFile.delete();
							}
						}
					});
				}
			}
		};
		DownloadManager dm = DownloadManager.getInstance(ESNBaseApplication.getContext());
		// The same MD5 goes to the download manager and into DownLoadData, and the same callback
		// handles both the failure and success paths above.
		dm.startDownload(3, newPatchFile, checkMd5, downLoadData.getUrl(), null, callback, null, downLoadData);
	}

	/**
	 * Public so other code can report failures too; the stage text tells the server which step
	 * failed.
	 */
	public void reportPatchError(String stage, String message, String url) {
		ResPatchError patchError = new ResPatchError();
		patchError.setCategory(ESNUrlConstants.RESOURCE_UPDATE_CATEGORY);
		patchError.setStage(stage);
		patchError.setMessage(message);
		patchError.setTimestamp(System.currentTimeMillis());
		patchError.setUrl(url);
		// The old patch version, app version code, device name and OS version let the server group
		// failures by client.
		patchError.setVersionOld(PatchManager.getVersion());
		patchError.setAppVersion(ESNConstants.VERCODE);
		patchError.setDeviceType(DeviceInfoUtils.getProductName());
		patchError.setSystemVersion(SystemUtil.getOsVersion());
		String params = GsonUtils.toJson(patchError);
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		
		// The access token travels in the query string, while the body is the JSON-serialised
		// error with a JSON content type.
		String request = UrlConsts.RESOURCE_UPDATE_FAILED + "?access_token=" + UserInfoManager.getInstance().getAccessToken();
		HttpParam httpParam = new HttpParam(request, headers, PostParamType.JSON, params, null);
		
		// Sent only to the network; the reply is ignored and a failure is only logged, so
		// reporting never retries and never reaches the caller.
		HttpManager.doPostAsync(httpParam, RequestPolicy.ONLY_NET, new IHttpNewCallback() {
			
			@Override
			public void onSuccess(HttpResult result) {
			}
			
			@Override
			public void onStartRequest() {
			}
			
			@Override
			public void onError(HttpExceptionResult result) {
				if (result != null && result.getException() != null) {
					MLog.i(TAG, "error code is " + result.getException().getErrorCode());
				}
			}
		});
	}

}
