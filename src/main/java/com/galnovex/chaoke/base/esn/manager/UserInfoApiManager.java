/*
 * Sends the app's member-profile, app-authorization, token and configuration requests as static
 * asynchronous calls and hands each result to a callback the caller supplies. Most methods build a
 * string parameter map and pair it with an endpoint in an HttpParam. They start
 * HttpManager.doGetAsync, parse the reply with GsonUtils inside the HTTP callback, and then post
 * onResult through ESNBaseApplication.getMainHandler(). Success is reported as code 1, and network
 * failures go through HttpManager.convertErrorCode, with 4 or 5 used where a reply or an exception
 * is absent. Current user and qz ids come from UserInfoManager; tokens and user info are kept in
 * BaseDataManager and authorization replies in SharedPreferences, so later calls can skip the
 * network unless forced.
 */
package com.galnovex.chaoke.base.esn.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.vo.AppAuthorizeData;
import com.galnovex.chaoke.base.esn.vo.ExtraTokenBean;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.MemberInQzEntity;
import com.galnovex.chaoke.base.esn.vo.QrcodeConfiguredParams;
import com.galnovex.chaoke.base.esn.vo.Team;
import com.galnovex.chaoke.base.esn.vo.User;
import com.galnovex.chaoke.base.esn.vo.UserCareerList;
import com.galnovex.chaoke.base.esn.vo.UserDetailInfo;
import com.galnovex.chaoke.base.esn.vo.UserEducationList;
import com.galnovex.chaoke.base.esn.vo.YhtUserInfo;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.netlibrary.HttpParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields; every member is static, so each call is independent and any state that lasts
 * between calls lives in UserInfoManager, BaseDataManager or SharedPreferences.
 */
public class UserInfoApiManager {
    public static void initIm(MAsyncTask.NewOnTaskListener listener) {
    }

    /**
     * Unlike the other calls, this one goes through MAsyncTask.doPost with a NewRequestModel
     * instead of HttpManager, so no main-handler posting happens here and the listener receives
     * whatever doPost delivers. The qz id and user id are read from UserInfoManager at call time,
     * so they belong to whichever user is current when the request is made.
     */
    public static void requestUserInfo(MAsyncTask.NewOnTaskListener listener) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("qzid", String.valueOf(UserInfoManager.getInstance().getQzId()));
        requestParams.put("id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
        requestParams.put("idtype", "id");
        NewRequestModel requestModel = new NewRequestModel(null, ESNConstants.InvokeRequestCategory.USER,
                ESNConstants.RequestInterface.INVOKE_USER_GET_USER_INFO_IN_QZ, requestParams);
        MAsyncTask.doPost(requestModel, listener);
    }

    /**
     * 获取他人基本信息
     *
     * @param muserId
     */
    public static void getHisBaseInfo(int muserId, final RequestCallback<Jmodel> requestCallback) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("member_id", String.valueOf(muserId));

        HttpParam httpParam = new HttpParam(UrlConsts.GET_HIS_BASE_MEMBER_INFO, requestParams, null);

        // Passes ONLY_NET, whereas getHisBaseInfoFromNet sends the same member_id request with
        // NET_AND_SAVE_CACHE; the request policy is the only difference between the two methods.
        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpCallback() {
            @Override
            public void onSuccess(String result, Object extra) {
                // Parsing runs inside the HTTP callback, before anything is posted, with User as
                // the payload type of the Jmodel; only the finished object is captured by the
                // Runnable, which is why j is final.
                final Jmodel j = GsonUtils.getJmodel(result, User.class);

                // With a null callback nothing is posted: the request still runs and is parsed,
                // but its result is dropped.
                if (requestCallback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Code 1 is sent whenever onSuccess fires; no field of the parsed
                            // object is checked first, so a null or server-rejected payload still
                            // arrives as code 1.
                            requestCallback.onResult(1, j);
                        }
                    });
                }
            }

            @Override
            public void onError(final HttpException e, Object obj) {
                if (requestCallback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The network exception's code is passed through
                            // HttpManager.convertErrorCode, and the data argument is always null
                            // on this path, so callers must test the code before using the data.
                            requestCallback.onResult(HttpManager.convertErrorCode(e.getErrorCode()), null);
                        }
                    });
                }
            }
        });

    }

    /**
     * 从网络获取他人基本信息
     *
     * @param muserId
     */
    private static void getHisBaseInfoFromNet(int muserId, final RequestCallback<Jmodel> requestCallback) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("member_id", String.valueOf(muserId));

        HttpParam httpParam = new HttpParam(UrlConsts.GET_HIS_BASE_MEMBER_INFO, requestParams, null);

        // Same request and parsing as getHisBaseInfo, but with the NET_AND_SAVE_CACHE policy
        // instead of ONLY_NET.
        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.NET_AND_SAVE_CACHE, new IHttpCallback() {
            @Override
            public void onSuccess(String result, Object extra) {
                final Jmodel j = GsonUtils.getJmodel(result, User.class);

                if (requestCallback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            requestCallback.onResult(1, j);
                        }
                    });
                }
            }

            @Override
            public void onError(final HttpException e, Object obj) {
                if (requestCallback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            requestCallback.onResult(HttpManager.convertErrorCode(e.getErrorCode()), null);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取他人详细信息
     *
     * @param muserId
     */
    public static void getHisDetailInfo(int muserId, final RequestCallback<UserDetailInfo> requestCallback) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("member_id", String.valueOf(muserId));

        HttpParam httpParam = new HttpParam(UrlConsts.GET_HIS_DETAIL_MEMBER_INFO, requestParams, null);

        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpCallback() {
            @Override
            public void onSuccess(String result, Object extra) {
                // Parses straight into UserDetailInfo rather than a Jmodel, so the callback gets
                // the bare object; whatever toObject returns, including null, is reported with
                // code 1.
                final UserDetailInfo userDetailInfo = GsonUtils.toObject(result, UserDetailInfo.class);

                if (requestCallback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            requestCallback.onResult(1, userDetailInfo);
                        }
                    });
                }
            }

            @Override
            public void onError(final HttpException e, Object obj) {
                if (requestCallback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Failure path: converted error code with null data, posted like the
                            // success result.
                            requestCallback.onResult(HttpManager.convertErrorCode(e.getErrorCode()), null);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取他人工作经历
     *
     * @param muserId
     */
    public static void getHisCareerList(int muserId, final RequestCallback<UserCareerList> requestCallback) {
        // onStart is invoked synchronously on the calling thread before the request is queued,
        // unlike getUserFollowGroup, which posts onStart only when the HTTP layer reports
        // onStartRequest.
        if (requestCallback != null) {
            requestCallback.onStart();
        }

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("member_id", String.valueOf(muserId));

        HttpParam httpParam = new HttpParam(UrlConsts.GET_HIS_CAREER_LIST, requestParams, null);

        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpCallback() {
            @Override
            public void onSuccess(String result, Object extra) {
                // The whole reply is mapped onto UserCareerList; as in the other typed calls, no
                // error field is inspected before code 1 is posted.
                final UserCareerList userCareerList = GsonUtils.toObject(result, UserCareerList.class);

                if (requestCallback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            requestCallback.onResult(1, userCareerList);
                        }
                    });
                }
            }

            @Override
            public void onError(final HttpException e, Object obj) {
                if (requestCallback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            requestCallback.onResult(HttpManager.convertErrorCode(e.getErrorCode()), null);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取他人教育经历
     *
     * @param muserId
     */
    public static void getHisEducationList(int muserId, final RequestCallback<UserEducationList> requestCallback) {
        // Same start-then-request pattern as getHisCareerList, so onStart runs on the caller's
        // thread before any network work.
        if (requestCallback != null) {
            requestCallback.onStart();
        }

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("member_id", String.valueOf(muserId));

        HttpParam httpParam = new HttpParam(UrlConsts.GET_HIS_EDUCATION_LIST, requestParams, null);

        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpCallback() {
            @Override
            public void onSuccess(String result, Object extra) {
                // Parsed into UserEducationList in the HTTP callback thread, then only the result
                // object crosses to the handler.
                final UserEducationList userEducationList =
                        GsonUtils.toObject(result, UserEducationList.class);

                if (requestCallback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            requestCallback.onResult(1, userEducationList);
                        }
                    });
                }
            }

            @Override
            public void onError(final HttpException e, Object obj) {
                if (requestCallback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            requestCallback.onResult(HttpManager.convertErrorCode(e.getErrorCode()), null);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取他人群组列表
     *
     * @param esMid
     * @param start
     * @param count
     * @param requestCallback
     */
    public static void getHisGroupList(int esMid, int start, int count, final RequestCallback<Jmodel> requestCallback) {
        // onStart runs on the calling thread before the parameters are even built.
        if (requestCallback != null) {
            requestCallback.onStart();
        }

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("member_id", String.valueOf(esMid));
        // start and count are sent exactly as given, with no range check, so zero or negative
        // values reach the server unchanged.
        requestParams.put("start", String.valueOf(start));
        requestParams.put("count", String.valueOf(count));

        HttpParam httpParam = new HttpParam(UrlConsts.GET_HIS_GROUP_LIST, requestParams, null);

        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpCallback() {
            @Override
            public void onSuccess(String result, Object extra) {
                // The anonymous TypeToken subclass keeps the generic List<Team> type at runtime,
                // which Gson needs to build Team elements; a plain List class would lose the
                // element type.
                final Jmodel j = GsonUtils.getJmodel(result, new TypeToken<List<Team>>() {
                }.getType());

                if (requestCallback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            requestCallback.onResult(1, j);
                        }
                    });
                }
            }

            @Override
            public void onError(final HttpException e, Object obj) {
                if (requestCallback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            requestCallback.onResult(HttpManager.convertErrorCode(e.getErrorCode()), null);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取用户App授权信息
     *
     * @param context
     * @param openappId
     * @param forceRefresh
     * @param callback
     */
    public static void getAppAuthorizeInfo(final Context context, final String openappId, boolean forceRefresh,
            final ResultCallback<AppAuthorizeData> callback) {
        // Fixes qzId to 0 and takes the muser id of the current user, so with muserId 1001 and
        // openappId "crm" the cache key becomes "open_app_info_1001_crm_0".
        getAppAuthorizeInfo(context, openappId, forceRefresh, 0, UserInfoManager.getInstance().getMuserId(), callback);
    }

    /**
     * 获取用户App授权信息
     *
     * @param context
     * @param openappId
     * @param forceRefresh
     * @param qzId
     * @param muserId
     * @param callback
     */
    public static void getAppAuthorizeInfo(final Context context, final String openappId, boolean forceRefresh,
            int qzId, int muserId, final ResultCallback<AppAuthorizeData> callback) {
        // cache key per user, app and qz
        StringBuffer buffer = new StringBuffer("open_app_info");
        // Worked key: muserId 1001, openappId "crm", qzId 7 give "open_app_info_1001_crm_7"; a
        // null openappId is appended by StringBuffer as the text "null", so it still produces a
        // distinct key.
        buffer.append("_");
        buffer.append(muserId);
        buffer.append("_");
        buffer.append(openappId);
        buffer.append("_");
        buffer.append(qzId);
        // This string serves only as the SharedPreferences key, both for the lookup below and for
        // the save after a good reply; the actual endpoint is UrlConsts.GET_APP_POWER.
        final String url = buffer.toString();
        String openAppData = null;
        // Starts as true and is only changed when forceRefresh is false, so a forced refresh never
        // reads the cache and always goes to the network.
        boolean needDoRequest = true;
        if (!forceRefresh) {
            openAppData = SharedPreferencesUtil.getString(context, url, "");
            // A missing entry and a stored empty string both come back empty from the "" default,
            // and both lead to a network request.
            if (!TextUtils.isEmpty(openAppData)) {
                needDoRequest = false;
            } else {
                needDoRequest = true;
            }
        }

        if (needDoRequest) {
            Map<String, String> requestParams = new HashMap<>();
            // The member id goes out as other_member_id and the qz id as qz_id, the same values
            // that formed the cache key, so the cached reply matches this exact triple.
            requestParams.put("openApp_id", openappId);
            requestParams.put("other_member_id", String.valueOf(muserId));
            requestParams.put("qz_id", String.valueOf(qzId));

            HttpParam httpParam = new HttpParam(UrlConsts.GET_APP_POWER, requestParams, null);

            HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {
                @Override
                public void onStartRequest() {
                }

                @Override
                public void onSuccess(final HttpResult result) {
                    // A null HttpResult is reported as code 4 with null data, and the early return
                    // keeps the parse below from touching a null result.
                    if (result == null) {
                        ESNBaseApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResult(4, null);
                                }
                            }
                        });
                        return;
                    }

                    // Parsing happens in the HTTP callback; result.getResult() is also the text
                    // that gets stored, so the cached branch later re-parses exactly the same
                    // JSON.
                    final AppAuthorizeData appAuthorizeData = GsonUtils.toObject(result.getResult(),
                            AppAuthorizeData.class);

                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The cache write happens inside the posted Runnable and only for a
                            // parsed reply whose errorCode is 0, so rejected or unparsable replies
                            // are never stored and a later non-forced call retries the network.
                            if (appAuthorizeData != null && appAuthorizeData.getErrorCode() == 0) {
                                SharedPreferencesUtil.saveString(context, url, result.getResult());
                            }

                            if (callback != null) {
                                // Code 1 is posted even when errorCode is non-zero; in that case
                                // the server's status has to be read from the AppAuthorizeData
                                // itself.
                                callback.onResult(1, appAuthorizeData);
                            }
                        }
                    });
                }

                @Override
                public void onError(final HttpExceptionResult result) {
                    if (callback != null) {
                        ESNBaseApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // A result carrying an exception yields the converted error code;
                                // an absent result or exception falls back to code 5. Both report
                                // null data.
                                if (result != null && result.getException() != null) {
                                    callback.onResult(HttpManager.convertErrorCode(result.getException().getErrorCode()),
                                            null);
                                } else {
                                    callback.onResult(5, null);
                                }
                            }
                        });

                    }
                }
            });
        } else {
            // openAppData is reassigned above, so it is not effectively final; this final copy is
            // what the anonymous Runnable is allowed to capture.
            final String finalOpenAppData = openAppData;
            // The cached JSON is parsed on CommonThreadPoolExecutor rather than the calling
            // thread, and the result is then posted. As a result, both the cache and network paths
            // deliver through the main handler, never synchronously. No errorCode check is needed
            // here because only errorCode 0 replies were ever saved.
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final AppAuthorizeData appAuthorizeData =
                            GsonUtils.toObject(finalOpenAppData, AppAuthorizeData.class);

                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(1, appAuthorizeData);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 获取OpenId和OpenToken
     *
     * @param callback
     */
    public static void getCode(RequestCallback callback) {
        // Delegates with qz_id 0, so the request always carries a qz_id parameter.
        getCode(0, callback);
    }

    /**
     * 获取OpenId和OpenToken
     *
     * @param callback
     */
    public static void getCode(int qz_id, final RequestCallback callback) {
        Map<String, String> requestParams = new HashMap<>();

        requestParams.put("qz_id", String.valueOf(qz_id));

        HttpParam httpParam = new HttpParam(UrlConsts.GET_CODE, requestParams, null);

        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpCallback() {
            @Override
            public void onSuccess(String result, Object extra) {
                // The reply payload is parsed as a flat Map<String, String>, so any non-string
                // JSON values in it depend on Gson's conversion.
                final Jmodel j = GsonUtils.getJmodel(result, new TypeToken<Map<String, String>>() {
                }.getType());

                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(1, j);
                        }
                    });
                }
            }

            @Override
            public void onError(final HttpException e, Object obj) {
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(HttpManager.convertErrorCode(e.getErrorCode()), null);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取APP入口
     *
     * @param powerQzList
     * @param uid
     * @param code
     * @param callback
     */
    public static void getAppInfo(String url, String powerQzList, String uid, String code,
            final RequestCallback callback) {
        // The endpoint is whatever url the caller passes, and the reply is handed back as the raw
        // string with no parsing. The current qz id is sent under the camel-case key qzId, unlike
        // the qz_id used by the other calls.
        Map<String, String> requestParams = new HashMap<>();

        requestParams.put("uid", uid);
        requestParams.put("code", code);
        requestParams.put("power_qz_list", powerQzList);
        requestParams.put("qzId", String.valueOf(UserInfoManager.getInstance().getQzId()));

        HttpParam httpParam = new HttpParam(url, requestParams, null);

        // Uses CACHE_OR_NET, the only policy of that kind in these calls besides the caller-chosen
        // one in getUserFollowGroup.
        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.CACHE_OR_NET, new IHttpCallback() {
            @Override
            public void onSuccess(final String result, Object extra) {
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(1, result);
                        }
                    });
                }
            }

            @Override
            public void onError(final HttpException e, Object obj) {
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(HttpManager.convertErrorCode(e.getErrorCode()), null);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取APP入口
     *
     * @param uid
     * @param code
     * @param callback
     */
    public static void getAppInfo(String url, String uid, String code, final RequestCallback callback) {
        // Same as the other getAppInfo overload except that power_qz_list is not sent at all.
        Map<String, String> requestParams = new HashMap<>();

        requestParams.put("uid", uid);
        requestParams.put("code", code);
        requestParams.put("qzId", String.valueOf(UserInfoManager.getInstance().getQzId()));

        HttpParam httpParam = new HttpParam(url, requestParams, null);

        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.CACHE_OR_NET, new IHttpCallback() {
            @Override
            public void onSuccess(final String result, Object extra) {
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(1, result);
                        }
                    });
                }
            }

            @Override
            public void onError(final HttpException e, Object obj) {
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(HttpManager.convertErrorCode(e.getErrorCode()), null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Ids arrive as strings and are sent without conversion or null checks; the current user is
     * not filled in automatically here.
     */
    public static void getMemberInQz(String memberId, String qzId, final ResultCallback<MemberInQzEntity> callback) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("qz_id", qzId);
        requestParams.put("member_id", memberId);

        HttpParam httpParam = new HttpParam(UrlConsts.GET_MEMBER_IN_QZ, requestParams, null);

        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpCallback() {
            @Override
            public void onSuccess(final String result, Object extra) {
                // Parsed into MemberInQzEntity and reported with code 1 regardless of content.
                final MemberInQzEntity entity = GsonUtils.toObject(result, MemberInQzEntity.class);

                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(1, entity);
                        }
                    });

                }
            }

            @Override
            public void onError(final HttpException e, Object obj) {
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(HttpManager.convertErrorCode(e.getErrorCode()), null);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取用户关注组
     *
     * @param requestPolicy
     * @param getUserNum    当前用户人员编号
     * @param callback
     */
    public static void getUserFollowGroup(HttpManager.RequestPolicy requestPolicy, String getUserNum,
            final RequestCallback<Jmodel> callback) {
        // The caller chooses the request policy, while setForceRefresh(true) is applied to the
        // parameter on every call.
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("getUserNum", getUserNum);
        HttpParam httpParam = new HttpParam(UrlConsts.URL_GET_USER_FOLLOW_GROUP_NEW, requestParams, null);
        httpParam.setForceRefresh(true);

        HttpManager.doGetAsync(httpParam, requestPolicy, new IHttpNewCallback() {
            @Override
            public void onStartRequest() {
                // onStart is posted only when the HTTP layer signals onStartRequest, so it reaches
                // the callback on the handler thread rather than the calling thread.
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(final HttpResult result) {
                if (callback != null) {
                    // Parsing is skipped entirely when there is no callback. getJmodel receives a
                    // null type here, unlike the typed calls elsewhere, so the payload shape is
                    // left to GsonUtils.
                    final Jmodel jmodel = result != null ? GsonUtils.getJmodel(result.getResult(), null) : null;

                    // With a null result, jmodel is also null, so code 4 goes out with null data
                    // and the return stops the code-1 post.
                    if (result == null) {
                        ESNBaseApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(4, jmodel);
                            }
                        });
                        return;
                    }

                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(1, jmodel);
                        }
                    });
                }
            }

            @Override
            public void onError(final HttpExceptionResult result) {
                if (callback != null) {
                    // Chooses the code before posting: the converted exception code when one
                    // exists, otherwise 5, always with null data.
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
            }
        });
    }

    public static void toggleSpcacialFocus(int esnMid, final RequestCallback callback) {
        Map<String, String> requestParams = new HashMap<>();

        // The int parameter is sent under the key esMid; no other parameter is added.
        requestParams.put("esMid", String.valueOf(esnMid));

        HttpParam httpParam = new HttpParam(UrlConsts.TOGGLE_SPCACIAL_FOCUS, requestParams, null);

        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpCallback() {
            @Override
            public void onSuccess(String result, Object extra) {

                // Parsed as Map<String, Object> so the reply's values can be of any JSON type.
                final Jmodel j = GsonUtils.getJmodel(result, new TypeToken<Map<String, Object>>() {
                }.getType());

                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(1, j);
                        }
                    });
                }
            }

            @Override
            public void onError(final HttpException e, Object obj) {
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(HttpManager.convertErrorCode(e.getErrorCode()), null);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取二维码配置的参数信息
     *
     * @param callback
     */
    public static void getQrcodeConfiguredParams(final RequestCallback<QrcodeConfiguredParams.ParamsData> callback) {
        HashMap<String, String> requestParams = new HashMap<>();

        // Sent with an empty parameter map.
        HttpParam httpParam = new HttpParam(UrlConsts.GET_CONFIGURED_PARAMS, requestParams, null);

        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpCallback() {
            @Override
            public void onSuccess(String result, Object extra) {

                final QrcodeConfiguredParams params =
                        GsonUtils.toObject(result, QrcodeConfiguredParams.class);

                // The data is stored in BaseDataManager on the HTTP callback thread, before the
                // post, and only when errorCode is 0.
                if (params != null && params.getErrorCode() == 0) {
                    BaseDataManager.getInstance().setQrcodeConfiguredParams(params.getData());
                }

                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Code 1 is posted even for a null or rejected reply; params.getData()
                            // is passed whenever params exists, whatever its errorCode.
                            callback.onResult(1, params != null ? params.getData() : null);
                        }
                    }
                });

            }

            @Override
            public void onError(final HttpException e, Object obj) {
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(HttpManager.convertErrorCode(e.getErrorCode()), null);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取AccessToken
     *
     * @param forceRefresh
     * @param callback
     */
    public static void getYhtAccessToken(boolean forceRefresh, final ResultCallback<ExtraTokenBean.ExtraToken> callback) {
        // Without forceRefresh, a token already held by BaseDataManager is returned at once.
        if (!forceRefresh) {
            ExtraTokenBean.ExtraToken extraToken = BaseDataManager.getInstance().getExtraToken();
            if (extraToken != null) {
                if (callback != null) {
                    // On this cache hit the callback runs synchronously on the calling thread,
                    // before this method returns, unlike the network path, which posts to the
                    // handler.
                    callback.onResult(1, extraToken);
                }
                return;
            }
        }

        HashMap<String, String> requestParams = new HashMap<>();

        HttpParam httpParam = new HttpParam(UrlConsts.GET_ACCESS_TOKEN, requestParams, null);

        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpCallback() {
            @Override
            public void onSuccess(String result, Object extra) {

                final ExtraTokenBean extraTokenBean = GsonUtils.toObject(result, ExtraTokenBean.class);

                // Only a reply with errorCode 0 refreshes the stored token, so a failed refresh
                // leaves any earlier token in place.
                if (extraTokenBean != null && extraTokenBean.getErrorCode() == 0) {
                    BaseDataManager.getInstance().putExtraToken(extraTokenBean.getData());
                }

                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Code 1 goes out for any parsed reply, even one with a non-zero
                            // errorCode, and the data is null only when the reply could not be
                            // parsed.
                            callback.onResult(1, extraTokenBean != null ? extraTokenBean.getData() : null);
                        }
                    }
                });
            }

            @Override
            public void onError(final HttpException e, Object obj) {
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(HttpManager.convertErrorCode(e.getErrorCode()), null);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取userId和token
     *
     * @param forceRefresh
     * @param callback
     */
    public static void getYhtUserIdAndToken(boolean forceRefresh, final ResultCallback<YhtUserInfo.DataBean> callback) {
        // Mirrors getYhtAccessToken: a held value is returned synchronously on the calling thread
        // and the request is skipped.
        if (!forceRefresh) {
            YhtUserInfo.DataBean yhtUserInfo = BaseDataManager.getInstance().getYhtUserInfo();
            if (yhtUserInfo != null) {
                if (callback != null) {
                    callback.onResult(1, yhtUserInfo);
                }
                return;
            }
        }

        Map<String, String> requestParams = new HashMap<>();
        // The current qz id from UserInfoManager is sent as crossSpaceId.
        requestParams.put("crossSpaceId", String.valueOf(UserInfoManager.getInstance().getQzId()));

        HttpParam httpParam = new HttpParam(UrlConsts.GET_YHT_USERID_AND_TOKEN, requestParams, null);

        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpCallback() {
            @Override
            public void onSuccess(final String result, Object extra) {
                final YhtUserInfo yhtUserInfo = GsonUtils.toObject(result, YhtUserInfo.class);

                // The data is cached only when errorCode is 0. In the other branch code 5 is
                // posted with no data and this method returns.
                if (yhtUserInfo != null && yhtUserInfo.getErrorCode() == 0) {
                    BaseDataManager.getInstance().putYhtUserInfo(yhtUserInfo.getData());
                } else {
                    if (callback != null) {
                        ESNBaseApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(5, null);
                            }
                        });
                    }
                    return;
                }

                // Reached only after the errorCode 0 branch, so yhtUserInfo is non-null here and
                // getData() is the value just stored.
                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Unlike getYhtAccessToken, a non-zero errorCode never reaches this
                            // point; such replies were already reported as code 5.
                            callback.onResult(1, yhtUserInfo.getData());
                        }
                    }
                });
            }

            @Override
            public void onError(final HttpException e, Object obj) {
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Network failures report the converted code with null data, and
                            // BaseDataManager is left unchanged.
                            callback.onResult(HttpManager.convertErrorCode(e.getErrorCode()), null);
                        }
                    });
                }
            }
        });
    }
}
