/*
 * QzAPIManager is a process-wide singleton that sends the app's circle (Quanzi) requests and moves
 * their results into shared state such as UserInfoManager, QzCacheManager, SharedPreferences and
 * EventBus. The circle list is read from the HTTP cache first, and then always refreshed from the
 * network, so a caller can get two results. Switching circles resets the database and contact
 * singletons, runs the QZInjectManager hooks, restarts the job manager, and then starts the
 * customization and banner requests. Callbacks given to these methods are mostly posted to the
 * main handler, with code 1 for a reply and HttpManager.convertErrorCode for transport errors.
 */
package com.galnovex.chaoke.base.esn.manager;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.data.QuanziData;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.db.AppPluginDb;
import com.galnovex.chaoke.base.esn.db.DbInfo;
import com.galnovex.chaoke.base.esn.db.ESNContactsInfo;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.draft.DraftDbHelper;
import com.galnovex.chaoke.base.esn.events.AppMainpageEvent;
import com.galnovex.chaoke.base.esn.events.UpdateAdvertiseEvent;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.inject.QZInjectManager;
import com.galnovex.chaoke.base.esn.interfaces.IRequestCallback;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.JsonUtil;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Quanzi;
import com.galnovex.chaoke.base.esn.vo.ResultData;
import com.galnovex.chaoke.base.esn.vo.SwitchQz;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.netlibrary.HttpParam;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QzAPIManager {
    /**
     * Parameter name for the circle id; it is kept out of the HTTP cache key, together with HASH.
     */
    private static final String QZ_ID = "qz_id";
    /**
     * Parameter that carries the list hash from a cached reply back to the server on the network
     * refresh.
     */
    private static final String HASH = "hash";

    /**
     * Volatile, so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile QzAPIManager qzManager;
    private QzAPIManager(){}
    public static QzAPIManager getInstance() {
        if (qzManager == null) {
            synchronized (QzAPIManager.class) {
                // Checked a second time inside the lock, because another thread may have created
                // the instance after the first check.
                if (qzManager == null)
                    qzManager = new QzAPIManager();
            }
        }
        return qzManager;
    }

    /**
     * 获取圈子信息
     */
    public void getQzList(RequestCallback<Jmodel> callback) {
        // No parameters at first; a hash parameter is added only once a cached reply supplies one.
        final HttpParam httpParam = new HttpParam(UrlConsts.URL_GET_QZ_LIST, null, null);
        // Must run before the cache lookup so that the cache key is the same whether or not hash
        // or qz_id is present.
        setParamsExcludeFromCacheKey(httpParam);
        // The first pass reads only the cache; both onSuccess and onError then go on to
        // getQzListFromNet.
        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_CACHE, new IHttpCallback() {
            @Override
            public void onSuccess(String result, Object extra) {
                String hash = null;
                // An empty body or the literal text "null" counts as no cached data; hash then
                // stays null and the network call is made without it.
                if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                    final Jmodel jmodel = GsonUtils.getJmodel(result,
                            new TypeToken<List<Quanzi>>() {
                            }.getType());
                    // Circle state and the circle cache are updated only when error_code is the
                    // string "0".
                    if (jmodel != null && "0".equals(jmodel.getError_code())) {
                        List<Quanzi> quanziList = (List<Quanzi>) jmodel.getData();
                        UserInfoManager.getInstance().updateCurrentQzName(quanziList);
                        QzCacheManager.getInstance().cacheQzList(quanziList);
                    }
                    // The cached Jmodel is delivered with code 1 even when it is null or its error
                    // code is not "0", so callers must check it themselves.
                    if (callback != null) {
                        ESNBaseApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(1, jmodel);
                            }
                        });
                    }
                    // The hash is taken even from a reply with a non-zero error code, as long as
                    // parsing produced a Jmodel.
                    if (jmodel != null) {
                        hash = jmodel.getHash();
                    }
                }
                // When a hash exists, it replaces the whole parameter map; the exclusion set is
                // applied again so the hash stays out of the cache key, and the network reply is
                // stored under the same entry that was just read.
                if (!TextUtils.isEmpty(hash)) {
                    Map<String, String> map = new HashMap<>();
                    map.put(HASH, hash);
                    httpParam.setParams(map);
                    setParamsExcludeFromCacheKey(httpParam);
                }
                // Runs on every cache hit, so a callback normally gets onResult twice: first with
                // the cached model, then with the network model or an error code.
                getQzListFromNet(httpParam, callback);
            }
            @Override
            public void onError(HttpException httpException, Object extra) {
                // A cache miss becomes onStart instead of a result, so the caller knows that only
                // the network answer will follow.
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart();
                        }
                    });
                }
                getQzListFromNet(httpParam, callback);
            }
        });
    }

    /**
     * Builds a new ignore set each time, holding both HASH and QZ_ID, and hands it to the
     * HttpParam as the keys to leave out of its cache key.
     */
    private void setParamsExcludeFromCacheKey(HttpParam httpParam) {
        Set<String> ignoreKeys = new HashSet<>();
        ignoreKeys.add(HASH);
        ignoreKeys.add(QZ_ID);
        httpParam.setParamKeys(ignoreKeys);
    }

    /**
     * Fetches the list from the network and saves the reply to the cache, which is why the cache
     * key was fixed beforehand; it has the same success handling as the cached path.
     */
    private void getQzListFromNet(HttpParam httpParam, final RequestCallback<Jmodel> callback) {
        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.NET_AND_SAVE_CACHE, new IHttpCallback() {
            @Override
            public void onSuccess(String result, Object extra) {
                final Jmodel jmodel = GsonUtils.getJmodel(result,
                        new TypeToken<List<Quanzi>>() {
                        }.getType());
                // Same rule as the cached path: only error_code "0" updates the current circle
                // name and the circle cache.
                if (jmodel != null && "0".equals(jmodel.getError_code())) {
                    List<Quanzi> quanziList = (List<Quanzi>) jmodel.getData();
                    UserInfoManager.getInstance().updateCurrentQzName(quanziList);
                    QzCacheManager.getInstance().cacheQzList(quanziList);
                }
                // A network reply is also reported as code 1, even when the body does not parse
                // (jmodel is null) or carries a server error code.
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(1, jmodel);
                        }
                    });
                }
            }

            @Override
            public void onError(HttpException httpException, Object extra) {
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Only transport failures reach this point; the library error code is
                            // mapped through HttpManager.convertErrorCode, and no model is passed.
                            callback.onResult(HttpManager.convertErrorCode(httpException.getErrorCode()), null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Convenience overload that always asks the app to jump to the main page after a successful
     * switch.
     */
    public void switchQz(final Quanzi qz, ResultCallback<SwitchQz> callback) {
        switchQz(qz, true, callback);
    }

    /**
     * 切换圈子
     */
    public void switchQz(final Quanzi qz, final boolean isJumpToMain, final ResultCallback<SwitchQz> callback) {
        // qz must not be null; its id is sent as the "qzid" parameter.
        Map<String, String> param = new HashMap<String, String>();
        param.put("qzid", String.valueOf(qz.getQzId()));
        HttpParam httpParam = new HttpParam(UrlConsts.URL_SPACE_SWITCH, param, null);
        // Runs without a progress dialog; callers show their own progress.
        httpParam.setShowDialog(false);
        HttpManager.doGetAsync(httpParam, new IHttpCallback() {
            @Override
            public void onSuccess(String response, Object extra) {
                final SwitchQz switchQz = GsonUtils.toObject(response, SwitchQz.class);
                // Everything below runs only when the reply parses and its errorCode is 0;
                // otherwise the state of the current circle is left unchanged.
                if (switchQz != null && switchQz.getErrorCode() == 0) {
                    // The new circle and user info are saved first, so that the resets and hooks
                    // below work against the new circle.
                    UserInfoManager.getInstance().switchSpaceAndSaveUserInfo(qz, switchQz);

                    //清除草稿
                    DraftDbHelper.clearInstance();
                    //清除联系人数据库
                    ESNContactsInfo.clear();
                    // The database and contact holders of the previous circle are cleared here,
                    // before the inject hooks and the job manager restart that follow.
                    DbInfo.clear();
                    FeedInfo.clear();
                    DatabaseManager.clearInstance();
                    AppDb.clearInstance();
                    AppPluginDb.clearInstance();

                    // The mail hook runs before the cache hook, which receives the new circle id
                    // and the user type returned by the switch reply.
                    QZInjectManager.getInstance().handleMailOnQzSwitched();
                    // 切换圈子的时候 清除 缓存
                    QZInjectManager.getInstance().handleCacheOnQzSwitched(qz.getQzId(),
                            String.valueOf(switchQz.getQz_user_type()));

                    // The job manager is restarted only after the databases have been cleared and
                    // the cache hook has run.
                    JobManagerWrapper.getInstance().getJobManager().start();

                    QZInjectManager.getInstance().handleIMOnQzSwitched();
                    QZInjectManager.getInstance().handleContactOnQzSwitched();

                    // The jump flag is stored on the Quanzi itself, and that same object is posted
                    // on EventBus as the circle-switched event.
                    qz.setJumpToMain(isJumpToMain);
                    EventBus.getDefault().post(qz);

                    // Both follow-up requests are started without waiting; the advertise banner is
                    // requested unless the preference is set to false, and it defaults to true.
                    requestCustomizationInfo();
                    if (SharedPreferencesUtil.getBoolean(ESNBaseApplication.getContext(),
                            ESNConstants.PrefsConfig.PREFS_KEY_IS_REQUEST_ADVERTISE, true)) {
                        requestAdvertiseBanner();
                    }
                }
                // The callback always gets code 1 on a transport success, even when switchQz is
                // null or its errorCode is non-zero, so callers must check the object.
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(1, switchQz);
                        }
                    });
                }
            }

            @Override
            public void onError(HttpException httpException, Object extra) {
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(HttpManager.convertErrorCode(httpException.getErrorCode()), null);
                        }
                    });
                }
            }
        });
    }

    // 获取广告推广图
    private void requestAdvertiseBanner() {
        // Asks for the banner at place id "1", which is the only placement this manager requests.
        HashMap<String, String> map = new HashMap<>();
        map.put("place_id", "1");
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.AD, ESNConstants.RequestInterface.INVOKE_AD_GET_OPERATE_BANNER,
                map, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {

                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface,
                                              String response) {
                        // The raw response is passed on unparsed; UpdateAdvertiseEvent subscribers
                        // parse it, and nothing here checks the error code.
                        EventBus.getDefault().post(new UpdateAdvertiseEvent(response));
                    }
                });
    }

    /**
     * The event being built by the most recent customization reply; it is only written inside the
     * synchronized block of requestCustomizationInfo.
     */
    private AppMainpageEvent appMainpageEvent;

    /**
     * Sends the token and the current circle id, and asks for the boot, nav and main_page sections
     * in one request, separated by commas.
     */
    private void requestCustomizationInfo() {
        Map<String, String> param = new HashMap<>();
        param.put("access_token", String.valueOf(UserInfoManager.getInstance().getAccessToken()));
        param.put("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId()));
        param.put("column", "boot,nav,main_page"); // 将要搜索的字段(boot引导页、main_page首页 或者 nav底部导航，多个逗号隔开)
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.QUANZI,
                ESNConstants.RequestInterface.INVOKE_GET_CUSTOMIZATION_INFO,
                param, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage taskMessage,
                                              ESNConstants.RequestInterface requestInterface, final String response) {
                        // Parsing, the preference write and the event post run on the shared
                        // thread pool, not on the listener's thread.
                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A missing error_code reads as -1, so such a reply is ignored
                                    // like any other failure.
                                    int errorCode = jsonObject.optInt("error_code", -1);
                                    if (errorCode == 0) {
                                        // getJSONObject and getJSONArray throw if data, boot,
                                        // main_page or nav is missing; the catch below then drops
                                        // the reply, and nothing is saved or posted.
                                        JSONObject object = jsonObject.getJSONObject("data");
                                        JSONObject bootObject = object.getJSONObject("boot");
                                        JSONObject mainPageObject = object.getJSONObject("main_page");
                                        JSONArray navArray = object.getJSONArray("nav");
                                        // The lock keeps the build, save and post steps of one
                                        // reply together, so a reply running at the same time
                                        // cannot swap the shared field before disposeAppMainpage
                                        // uses it.
                                        synchronized (QzAPIManager.this) {
                                            appMainpageEvent = new AppMainpageEvent();
                                            appMainpageEvent.setBootObject(bootObject);
                                            // The bottom bar JSON is saved per circle; for
                                            // example, circle id 42 is stored under
                                            // "app_customization_bottom_bar_42".
                                            SharedPreferencesUtil.saveString(ESNBaseApplication.getContext(),
                                                    "app_customization_bottom_bar_" + UserInfoManager.getInstance().getQzId(), navArray.toString());
                                            appMainpageEvent.setNavArray(navArray);
                                            disposeAppMainpage(mainPageObject);
                                            EventBus.getDefault().post(appMainpageEvent);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Fills the current appMainpageEvent from the main_page object, so it must only be called
     * after the field is set and while holding the lock; missing keys give type 0, an empty name
     * or url, and isSystype 0.
     */
    private void disposeAppMainpage(JSONObject mainpageObject) {
        int type = mainpageObject.optInt("type", 0);
        // The name is trimmed, so a name made only of spaces becomes an empty string.
        String name = mainpageObject.optString("name", "").trim();
        String url = mainpageObject.optString("url", "");
        int isSystype = mainpageObject.optInt("isSystype", 0);
        appMainpageEvent.setName(name);
        appMainpageEvent.setType(type);
        appMainpageEvent.setUrl(url);
        appMainpageEvent.setIsSystype(isSystype);
    }

    /**
     * The caller chooses the cache policy, and forceRefresh is set on every call.
     */
    public void getQzListOld(final HttpManager.RequestPolicy requestPolicy, final IRequestCallback<BaseListResBean<QuanziData>> callback) {
        HttpParam httpParam = new HttpParam(UrlConsts.URL_GET_QZ_LIST_OLD, null, null);
        httpParam.setForceRefresh(true);
        HttpManager.doGetAsync(httpParam, requestPolicy, new IHttpNewCallback() {
            @Override
            public void onSuccess(final HttpResult httpResult) {
                if (callback != null) {
                    if (httpResult != null) {
                        final BaseListResBean<QuanziData> result = GsonUtils.toObject(httpResult.getResult(),
                                new TypeToken<BaseListResBean<QuanziData>>() {
                                }.getType());
                        ESNBaseApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // A parsed reply is reported as code 1 together with the result's
                                // isFromCache flag, so callers can tell cached data from network
                                // data.
                                callback.onResult(new ResultData<BaseListResBean<QuanziData>>(1, result, httpResult.isFromCache()));
                            }
                        });
                    } else {
                        ESNBaseApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // A null HttpResult is reported as code 4 with no data.
                                callback.onResult(new ResultData<BaseListResBean<QuanziData>>(4, null, false));
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(final HttpExceptionResult httpExceptionResult) {
                if (callback != null) {
                    // An error that carries no exception cannot be mapped by convertErrorCode, so
                    // it is reported as code 5.
                    if (httpExceptionResult == null || httpExceptionResult.getException() == null) {
                        ESNBaseApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(new ResultData<BaseListResBean<QuanziData>>(5, null, false));
                            }
                        });
                    } else {
                        ESNBaseApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Otherwise the library error code is converted the same way as in
                                // the other request methods.
                                callback.onResult(new ResultData<BaseListResBean<QuanziData>>(HttpManager.convertErrorCode(
                                        httpExceptionResult.getException().getErrorCode()), null, false));
                            }
                        });
                    }
                }
            }

            @Override
            public void onStartRequest() {
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart();
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取当前圈子信息
     */
    public void getQzInfoWithSwitch(final IHttpCallback callback) {
        // Posts with no extra parameters; the current circle is taken from the request context
        // rather than from an argument.
        MAsyncTask.doPost(new NewRequestModel(null,
                ESNConstants.InvokeRequestCategory.QUANZI,
                ESNConstants.RequestInterface.INVOKE_GET_QZ_INFO_WITH_SWITCH,
                null), new MAsyncTask.NewOnTaskListener() {

            @Override
            public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
            }

            @Override
            public void onPostExecute(MAsyncTask.TaskMessage taskMessage,
                                      ESNConstants.RequestInterface requestInterface, Object result) {
                // In this method the callback is called directly on the listener's thread, not
                // posted to the main handler.
                String response = result.toString();
                JSONObject jsonObject = JsonUtil.getJsonObject(response);
                try {
                    if (jsonObject != null) {
                        // error_code is compared as a string; optString gives an empty string when
                        // the key is missing, so a missing code goes to the error branch.
                        if (jsonObject.optString("error_code").equals("0")) {
                            // onSuccess runs before the login info is updated, so a callback that
                            // reads UserInfoManager at this point still sees the old values.
                            callback.onSuccess(response, null);
                            // A missing data object makes getJSONObject throw; the catch below
                            // swallows it after onSuccess has already been called.
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            if (dataObject != null) {
                                // Each value is read with an opt method, so a missing key sets an
                                // empty string or 0 instead of failing.
                                UserInfoManager.getInstance().getLoginInfo().setQz_state(dataObject.optString("qz_state"));
                                UserInfoManager.getInstance().getLoginInfo().setQzFlag(dataObject.optInt("qzFlag"));
                                UserInfoManager.getInstance().getLoginInfo().setQz_instance_id(dataObject.optInt("instanceId"));
                                // qzQcShow is stored as a boolean; only the value 1 gives true.
                                UserInfoManager.getInstance().getLoginInfo().setQzQcShow(dataObject.optInt("qzQcShow") == 1);
                                UserInfoManager.getInstance().getLoginInfo().setQz_user_type(dataObject.optString("qz_user_type"));
                                UserInfoManager.getInstance().getLoginInfo().setIsOnIntegrated(dataObject.optInt("isOnIntegrated"));
                                UserInfoManager.getInstance().getLoginInfo().setIsJoinIntegratedQz(dataObject.optInt("isJoinIntegratedQz"));
                                UserInfoManager.getInstance().getLoginInfo().setIsOnCloudAccount(dataObject.optInt("isOnCloudAccount"));
                                UserInfoManager.getInstance().getLoginInfo().setIsOnFeedType(dataObject.optInt("isOnFeedType"));
                                UserInfoManager.getInstance().getLoginInfo().setDiworkType(dataObject.optInt("diworkType"));
                                // Saves the updated login info once, after all fields have been
                                // copied in.
                                UserInfoManager.getInstance().updateLoginInfo();
                            }
                        } else {
                            // A server error calls onError with no exception or extra, and shows
                            // the server's error_description as a short toast.
                            callback.onError(null, null);
                            ToastUtil.showShortToast(ESNBaseApplication.getContext(), jsonObject.optString("error_description"));
                        }
                    } else {
                        // A body that is not JSON (JsonUtil returns null) is also reported as
                        // onError with no details.
                        callback.onError(null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取相同圈子
     */
    public void getSameQzIds(int mem1Id, int mem2Id, ResultCallback<List<QuanziData>> callback) {
        // The two member ids are sent together with qz_id "0".
        Map<String, String> params = new HashMap<>();
        params.put("member_id1", String.valueOf(mem1Id));
        params.put("member_id2", String.valueOf(mem2Id));
        params.put("qz_id", "0");
        HttpParam param = new HttpParam(UrlConsts.GET_SAME_QZ_INFOS, params, null);
        HttpManager.doPostAsync(param, new IHttpCallback() {
            @Override
            public void onSuccess(String response, Object extra) {
                Jmodel jmodel = GsonUtils.getJmodel(response, new TypeToken<List<QuanziData>>() {
                }.getType());
                // A reply whose error_code is not "0", or that does not parse, calls the callback
                // nowhere, so the caller gets no result at all.
                if (jmodel != null && "0".equals(jmodel.getError_code())) {
                    final List<QuanziData> quanziDatas = (List<QuanziData>) jmodel.getData();
                    if (callback != null) {
                        ESNBaseApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The list is delivered with code 1 on the main handler.
                                callback.onResult(1, quanziDatas);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(HttpException exception, Object errorExtra) {
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Transport errors are reported with the converted error code and a
                            // null list.
                            callback.onResult(HttpManager.convertErrorCode(exception.getErrorCode()), null);
                        }
                    });
                }
            }
        });
    }


}
