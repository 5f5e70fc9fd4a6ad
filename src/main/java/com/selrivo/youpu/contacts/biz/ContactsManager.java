/*
 * Wraps the contacts, subscription-account, department, group and avatar endpoints of the server
 * behind callback-style request methods. Every method builds a string parameter map, sends it
 * through either MAsyncTask (listeners receive a raw string or a parser-built bean) or HttpManager
 * (with a request policy), and hands the outcome to the caller's callback, usually as an integer
 * status code plus a parsed bean. The instance methods share a single ContactsManager from
 * getInstance, a lock-guarded merge into AvatarPlusImgCache, and a per-user map of common-phone
 * permission. The static methods, such as the department paging family, need no instance.
 */
package com.selrivo.youpu.contacts.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.constant.UrlConfig;
import com.selrivo.youpu.contacts.vo.CommonTelRespBean;
import com.selrivo.youpu.contacts.vo.CommonTelSwitchRespBean;
import com.selrivo.youpu.contacts.vo.DeptList3RespBean;
import com.selrivo.youpu.contacts.vo.MemberCardRespBean;
import com.selrivo.youpu.contacts.vo.MemberInfoInQzRespBean;
import com.selrivo.youpu.contacts.vo.MemeberIdsRespBean;
import com.selrivo.youpu.contacts.vo.OrgSpaceRespBean;
import com.selrivo.youpu.contacts.vo.PubSpaceListRespBean;
import com.selrivo.youpu.contacts.vo.QzHaveTeamRespBean;
import com.selrivo.youpu.contacts.vo.QzPermissionRespBean;
import com.selrivo.youpu.contacts.vo.RecentContactsRespBean;
import com.selrivo.youpu.contacts.vo.ShowCommonTelQzsRespBean;
import com.selrivo.youpu.contacts.vo.SubordinateRespBean;
import com.selrivo.youpu.contacts.vo.UserListByKeywordRespBean;
import com.selrivo.youpu.vo.GroupAdmin;
import com.selrivo.youpu.vo.QzContactMember;
import com.selrivo.youpu.vo.SubscribeBean;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.data.ContactsMember;
import com.galnovex.chaoke.base.esn.data.ContactsUpdateData;
import com.galnovex.chaoke.base.esn.data.DeptData;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.IRequestCallback;
import com.galnovex.chaoke.base.esn.interfaces.IntExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.NewOnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.OnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.AvatarPlusImgCache;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;
import com.galnovex.chaoke.base.esn.vo.BaseObjResBean;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.chaoke.base.esn.vo.ContactsSearchData;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Labels;
import com.galnovex.chaoke.base.esn.vo.LatelyUser;
import com.galnovex.chaoke.base.esn.vo.MemberInfoRespBean;
import com.galnovex.chaoke.base.esn.vo.http.AbsRequestModel;
import com.galnovex.chaoke.base.esn.vo.http.CallBackDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.netlibrary.HttpParam;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton gateway holding only two pieces of mutable state: the common-phone permission map and
 * the lock around the avatar cache merge. All other methods are stateless and build a fresh
 * parameter map on every call.
 */
public class ContactsManager {

    /**
     * Private so that instances come only from getInstance. The static request methods are called
     * on the class directly.
     */
    private ContactsManager() {

    }

    /**
     * Lazily created by getInstance and never reset afterwards, so every caller in the process
     * shares this object and its mCommonTelMap.
     */
    private static ContactsManager sInstance;

    /**
     * Within this class it is read only by getHashKey, where it becomes the numeric suffix of the
     * preference key that stores a list hash.
     */
    public static final int DEFAULT_PAGE_SIZE = 30;

    public static final int ROOT_ORG_ID = -10000;

    /**
     * Parameter name used by getMemberCardFor50 to send the space id of the card being viewed.
     */
    public static final String SHOW_QZ_ID = "show_qz_id";

    /**
     * Parameter name used by getMemberInfoInQzFor50 to send the id of the member whose info box is
     * requested.
     */
    public static final String OTHER_MEMBER_ID = "other_member_id";

    /**
     * Serialises the merge in requestMembersAvatars so that two overlapping avatar responses
     * cannot write into AvatarPlusImgCache at once.
     */
    private ReentrantLock cachelock = new ReentrantLock();

    public static final String TAG = ContactsManager.class.getSimpleName();

    /**
     * @return
     * @category 单例实现
     */
    public static ContactsManager getInstance() {
        // Fast path without locking once the instance exists.
        if (sInstance != null) {
            return sInstance;
        } else {
            // Two threads can both see null above. Re-checking inside the class lock ensures only
            // the first one constructs the instance and the second returns that same object.
            synchronized (ContactsManager.class) {
                if (sInstance != null) {
                    return sInstance;
                }
                sInstance = new ContactsManager();
                return sInstance;
            }
        }
    }


    /**
     * 构建HashKey
     *
     * @return
     */
    public String getHashKey() {
        // Builds a key that is unique per current space and page size. For example, with getQzId()
        // returning 1234 the steps give "hash_" + "1234" + "_30", which is "hash_1234_30".
        // requestDailyMemberList stores the server's list hash under this key.
        StringBuilder hashSb = new StringBuilder();
        hashSb.append("hash_");
        hashSb.append(Integer.toString(UserInfoManager.getInstance()
                .getQzId()));
        hashSb.append("_" + DEFAULT_PAGE_SIZE);

        return hashSb.toString();
    }

    /**
     * 公众号订阅/取消订阅
     *
     * @param pubId
     * @param isSubscrib
     * @param callback
     */
    public void requestSubscribNum(String pubId, boolean isSubscrib,
                                   final RequestCallback<BaseRespBean> callback) {
        // Subscribes the current user to a public account, or removes the subscription. The
        // callback must be non-null because every listener step calls it without a check.
        Map<String, String> params = new HashMap<String, String>();
        params.put(
                "member_id",
                String.valueOf(UserInfoManager.getInstance()
                        .getMuserId()));
        params.put("pub_id", pubId);

        // The boolean picks the endpoint, not a parameter: true sends the subscribe interface,
        // false the remove-subscribe interface. Both receive the same member_id and pub_id.
        String userUrl = AbsRequestModel.createUrl(UrlConfig.pubAccountUrl,
                isSubscrib ? ESNConstants.RequestInterface.INVOKE_USER_SUBSCRIBE
                        : ESNConstants.RequestInterface.INVOKE_USER_REMOVE_SUBSCRIBE);
        NewRequestModel model = new NewRequestModel(userUrl, params);

        NewOnTaskListener l = new NewOnTaskListener() {
            @Override
            public void onPreExecute(TaskMessage message,
                                     RequestInterface requestInterface) {
                // Fires before the POST goes out, so the caller can show progress before any
                // result arrives.
                callback.onStart();
            }

            @Override
            public void onPostExecute(TaskMessage message,
                                      RequestInterface requestInterface, Object bean) {
                // The task hands back an Object built by the parser created below, so the cast to
                // BaseRespBean matches the parser's target class.
                onSubscribeResult(message, requestInterface, (BaseRespBean) bean);
            }

            public void onSubscribeResult(TaskMessage message,
                                          RequestInterface requestInterface, BaseRespBean bean) {
                // Always reports status 1. Whether the server accepted the change has to be read
                // from the bean itself.
                callback.onResult(1, bean);
            }
        };

        // The parser turns the response into a BaseRespBean before onPostExecute runs. The request
        // is sent as POST, unlike the GET list queries that follow.
        CallBackDataParser parser = new CallBackDataParser(BaseRespBean.class);
        MAsyncTask.doPost(model, parser, l);
    }

    /**
     * 公众号搜索
     *
     * @param key
     * @param qzId
     * @param pageNum
     * @param callback
     */
    public void searchPubListByPage(String key, int qzId, int pageNum,
                                    final RequestCallback<BaseListResBean<SubscribeBean>> callback) {
        // Searches or pages public accounts for the current user, sent as a GET with a parser for
        // a generic list bean. The callback must be non-null.
        Map<String, String> params = new HashMap<String, String>();
        params.put(
                "member_id",
                String.valueOf(UserInfoManager.getInstance()
                        .getMuserId()));
        // A space filter is sent only when there is no keyword. For example, key "abc" sends
        // qp_name=abc and no qz_id, while an empty key sends qz_id plus an empty qp_name.
        if (TextUtils.isEmpty(key)) {
            params.put("qz_id", String.valueOf(qzId));
        }
        params.put("page_no", String.valueOf(pageNum));
        // qp_name is always present, so the server gets an empty string rather than a missing
        // field when the key is null or empty.
        params.put("qp_name", TextUtils.isEmpty(key) ? "" : key);

        String userUrl = AbsRequestModel.createUrl(UrlConfig.pubAccountUrl,
                ESNConstants.RequestInterface.INVOKE_USER_SEARCH_PUB_LIST);
        NewRequestModel model = new NewRequestModel(userUrl, params);

        NewOnTaskListener l = new NewOnTaskListener() {
            @Override
            public void onPreExecute(TaskMessage message,
                                     RequestInterface requestInterface) {
                callback.onStart();
            }

            @Override
            public void onPostExecute(TaskMessage message,
                                      RequestInterface requestInterface,
                                      Object arg5) {
                // The cast is unchecked and relies on the parser below building a
                // BaseListResBean<SubscribeBean>.
                onPageResult(message, requestInterface, (BaseListResBean<SubscribeBean>) arg5);
            }

            public void onPageResult(TaskMessage message,
                                     RequestInterface requestInterface,
                                     BaseListResBean<SubscribeBean> bean) {
                callback.onResult(1, bean);
            }
        };

        // The anonymous TypeToken subclass keeps the full generic type
        // BaseListResBean<SubscribeBean> at runtime. A plain class literal would lose the
        // SubscribeBean element type.
        CallBackDataParser parser = new CallBackDataParser(
                new TypeToken<BaseListResBean<SubscribeBean>>() {
                }.getType());
        MAsyncTask.doGet(model, parser, l);
    }

    /**
     * @param key
     * @param qzId
     * @param pageNum
     * @param httpCallback
     */
    public void requestOperateListByPageByHttp(String key, int qzId, int pageNum, IHttpCallback httpCallback) {
        // Variant of the public-account search that goes through HttpManager and passes the raw
        // IHttpCallback straight through, so the caller parses the response itself.
        Map<String, String> params = new HashMap<>();
        params.put("member_id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
        params.put("page_no", String.valueOf(pageNum));
        // Ids of zero or below are sent as an empty qz_id instead of being left out. For example,
        // qzId 0 gives qz_id="" and qzId 57 gives qz_id="57".
        if (qzId > 0) {
            params.put("qz_id", String.valueOf(qzId));
        } else {
            params.put("qz_id", "");
        }
        params.put("qp_name", TextUtils.isEmpty(key) ? "" : key);
        HttpParam param = new HttpParam(UrlConsts.URL_SEARCHSUBSCRIBLIST, params, null);
        HttpManager.doGetAsync(param, httpCallback);
    }

    /**
     * @param key
     * @param qzId
     * @param pageNum
     * @param pageSize
     * @param httpCallback
     */
    public void requestPubListByPageByHttp(String key, int qzId, int pageNum, int pageSize, IHttpCallback httpCallback) {
        // Same parameter rules as requestOperateListByPageByHttp plus an explicit page_size, sent
        // to the subscription-list endpoint.
        Map<String, String> params = new HashMap<>();
        params.put("member_id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
        params.put("page_no", String.valueOf(pageNum));
        params.put("page_size", String.valueOf(pageSize));
        if (qzId > 0) {
            params.put("qz_id", String.valueOf(qzId));
        } else {
            params.put("qz_id", "");
        }
        params.put("qp_name", TextUtils.isEmpty(key) ? "" : key);
        // Logs the requested space id under the class's simple name to help trace which space was
        // paged.
        Log.i(getClass().getSimpleName(), "qzId=" + qzId);
        HttpParam param = new HttpParam(UrlConsts.URL_SUBSCRIBLIST, params, null);
        HttpManager.doGetAsync(param, httpCallback);
    }

    /**
     * 判断是否是群组管理员和创建者
     *
     * @param key
     * @param callback
     */
    public void checkIsGroupAdmin(String key, final RequestCallback<BaseObjResBean<GroupAdmin>> callback) {
        // With no callback there is nobody to tell, so no request is sent at all.
        if (callback == null) {
            return;
        }
        // Asks whether the current user administers or created group gid, within the space
        // currently selected in UserInfoManager.
        Map<String, String> params = new HashMap<String, String>();
        params.put(
                "member_id",
                String.valueOf(UserInfoManager.getInstance()
                        .getMuserId()));
        params.put("gid", key);
        params.put("qz_id", String.valueOf(
                UserInfoManager.getInstance().getQzId()));

        NewRequestModel model = new NewRequestModel(null,
                ESNConstants.RequestInterface.INVOKE_GROUP_CHECK_GROUP_ADMIN, params);

        NewOnTaskListener l = new NewOnTaskListener() {
            @Override
            public void onPreExecute(TaskMessage message,
                                     RequestInterface requestInterface) {

            }

            @Override
            public void onPostExecute(TaskMessage message,
                                      RequestInterface requestInterface,
                                      Object arg5) {
                onGroupAdminResult(message, requestInterface, (BaseObjResBean<GroupAdmin>) arg5);
            }

            // onPreExecute is empty, so the caller only hears back once, through this result with
            // status 1.
            public void onGroupAdminResult(TaskMessage message,
                                           RequestInterface requestInterface,
                                           BaseObjResBean<GroupAdmin> bean) {
                callback.onResult(1, bean);
            }
        };

        CallBackDataParser parser = new CallBackDataParser(
                new TypeToken<BaseObjResBean<GroupAdmin>>() {
                }.getType());
        MAsyncTask.doGet(model, parser, l);
    }

    /**
     * 获取标签列表
     *
     * @param key
     * @param maxId
     * @param callback
     */
    public void requestQzTagsList(String key, String maxId, final RequestCallback<BaseObjResBean<Labels>> callback) {
        // Returns early on a null callback, as checkIsGroupAdmin does, before any request is
        // built.
        if (callback == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();

        // keywords is added only when non-empty, so an unfiltered tag list is requested by leaving
        // the field out.
        if (!TextUtils.isEmpty(key)) {
            params.put("keywords", key);
        }
        // max_id is passed through as given and serves as the paging cursor for the tag list.
        params.put("max_id" , maxId);
        // The space comes from the logged-in context, not from a parameter, so tags always belong
        // to the space currently selected.
        params.put("qz_id", String.valueOf(
                UserInfoManager.getInstance().getQzId()));

        NewRequestModel model = new NewRequestModel(null,
                ESNConstants.RequestInterface.REST_USER_GET_QZ_TAGS_LIST, params);

        NewOnTaskListener l = new NewOnTaskListener() {
            @Override
            public void onPreExecute(TaskMessage message,
                                     RequestInterface requestInterface) {

            }

            @Override
            public void onPostExecute(TaskMessage message,
                                      RequestInterface requestInterface,
                                      Object arg5) {
                onTagsResult(message, requestInterface, (BaseObjResBean<Labels>) arg5);
            }

            public void onTagsResult(TaskMessage message,
                                           RequestInterface requestInterface,
                                           BaseObjResBean<Labels> bean) {
                callback.onResult(1, bean);
            }
        };

        CallBackDataParser parser = new CallBackDataParser(
                new TypeToken<BaseObjResBean<Labels>>() {
                }.getType());
        MAsyncTask.doGet(model, parser, l);
    }

    /**
     * 检查根空间是否有子部门
     *
     * @param qzId
     * @param callback
     */
    public void checkSubDeptFlag(final int qzId, final IntExecCallback callback) {
        // Reports whether the root of space qzId has sub-departments, as one of the RootSubOrgFlag
        // values. A cached answer is used when available; otherwise one department is fetched to
        // find out.
        if (callback == null) {
            return;
        }
        // The flag is cached per space in ContactsCacheManager. Only HAS_SUB and NO_SUB are ever
        // stored by this method, so a failed check is retried on the next call.
        int rootSubDeptFlag = ContactsCacheManager.getInstance()
                .getRootSubOrgFlag(qzId);
        if (rootSubDeptFlag == RootSubOrgFlag.UNKNOWN) {
            // onPreExecute fires only on the network path. A cached answer skips straight to
            // onResult.
            callback.onPreExecute();
            // Parent "0", page 0, count 1 and breadcrumbs 0: a single row is enough to tell an
            // empty department list from a non-empty one.
            requestDeptByPage(qzId, String.valueOf(0),
                    0, 1, 0, new ResultCallback<DeptList3RespBean>() {

                        @Override
                        public void onResult(int errorCode, DeptList3RespBean bean) {
                            handleDeptList(errorCode, bean);
                        }

                        public void handleDeptList(int errorCode,
                                                   DeptList3RespBean bean) {
                            // The do/while(false) lets the null checks below break out to the
                            // NO_SUB fallback at the end, while the fully parsed cases return from
                            // inside the loop.
                            do {
                                boolean isOk = (errorCode == 1);
                                // A failed request reports UNKNOWN, still with status 1, and
                                // caches nothing.
                                if (!isOk) {
                                    // 请求失败时状态仍未知
                                    callback.onResult(1, RootSubOrgFlag.UNKNOWN);
                                    return;
                                }
                                // A missing bean or data section also falls through to NO_SUB.
                                // Unlike the empty-list case, this outcome is not cached.
                                if (bean == null) {
                                    break;
                                }
                                DeptList3RespBean.DataBean data = bean.getData();
                                if (data == null) {
                                    break;
                                }
                                List<DeptList3RespBean.DataBean.DeptBean> deptList = data.getDeptList();
                                // An empty or null department list is cached and reported as
                                // NO_SUB. Any returned row is cached and reported as HAS_SUB.
                                if (deptList == null || deptList.size() <= 0) {
                                    ContactsCacheManager.getInstance().setRootSubOrgFlag(qzId, RootSubOrgFlag.NO_SUB);
                                    callback.onResult(1, RootSubOrgFlag.NO_SUB);
                                } else {
                                    ContactsCacheManager.getInstance().setRootSubOrgFlag(qzId, RootSubOrgFlag.HAS_SUB);
                                    callback.onResult(1, RootSubOrgFlag.HAS_SUB);
                                }
                                return;
                            } while (false);
                            // Reached only through the breaks above, when the response could not
                            // be read down to its data section.
                            callback.onResult(1, RootSubOrgFlag.NO_SUB);
                        }
                    });
        } else {
            // The cached flag (HAS_SUB or NO_SUB) is returned immediately with status 1, without a
            // request.
            callback.onResult(1, rootSubDeptFlag);
        }
    }

    /**
     * Tri-state result of checkSubDeptFlag. UNKNOWN (0) is also the value ContactsCacheManager
     * reports for a space that has not been checked yet.
     */
    public static class RootSubOrgFlag {
        public static final int UNKNOWN = 0;

        public static final int HAS_SUB = 1;

        public static final int NO_SUB = 2;
    }

    /**
     * 群聊中的好友
     *
     * @param gid
     * @param key
     * @param keyword
     * @param count
     * @param qzId
     * @param callback
     */
    public static void requestGroupMemberList(String gid, String key, String keyword, String count,
                                              int qzId, final ResultCallback<String> callback) {
        // Static request for the members of group gid. The response is handed back unparsed as the
        // raw string with status 1.
        Map<String, String> params = new HashMap<String, String>();
        params.put("gid", gid);
        params.put("key", key);
        // keyword is optional and left out when empty. key and count are always sent, even if
        // null.
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        params.put("count", count);
        params.put("qz_id", String.valueOf(qzId));

        // Uses the GROUP request category. MAsyncTask.doPost is called without a parser, which is
        // why onPostExecute receives a String.
        NewRequestModel model = new NewRequestModel(null,
                ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_USER_GET_GROUP_MEMBER_LIST,
                params);

        NewOnTaskListener l = new NewOnTaskListener() {
            @Override
            public void onPreExecute(TaskMessage message,
                                     RequestInterface requestInterface) {

            }

            @Override
            public void onPostExecute(TaskMessage message,
                                      RequestInterface requestInterface,
                                      Object result) {
                onMemberListResult(message, requestInterface, (String) result);
            }

            public void onMemberListResult(TaskMessage message,
                                           RequestInterface requestInterface, String result) {
                callback.onResult(1, result);
            }
        };
        MAsyncTask.doPost(model, l);
    }

    /**
     * 获取正在请求订阅的列表
     *
     * @param qzId
     * @param pageNum
     * @param callback
     */
    public static void requestSubscribListByPage(int qzId, int pageNum,
                                                 final RequestCallback<BaseListResBean<SubscribeBean>> callback) {
        // Lists pending subscription requests for a space page by page. The current user's member
        // id is always attached.
        Map<String, String> params = new HashMap<String, String>();
        params.put(
                "member_id",
                String.valueOf(UserInfoManager.getInstance()
                        .getMuserId()));
        params.put("page_no", String.valueOf(pageNum));
        params.put("qz_id", String.valueOf(qzId));

        // Like the other public-account calls, it builds the URL from UrlConfig.pubAccountUrl plus
        // the interface, rather than passing a category.
        String userUrl = AbsRequestModel.createUrl(UrlConfig.pubAccountUrl,
                ESNConstants.RequestInterface.INVOKE_USER_REQUEST_SUBSCRIB_LIST);
        NewRequestModel model = new NewRequestModel(userUrl, params);

        NewOnTaskListener l = new NewOnTaskListener() {
            @Override
            public void onPreExecute(TaskMessage message,
                                     RequestInterface requestInterface) {

            }

            @Override
            public void onPostExecute(TaskMessage message,
                                      RequestInterface requestInterface,
                                      Object arg5) {
                onSubscribeListResult(message, requestInterface, (BaseListResBean<SubscribeBean>) arg5);
            }

            public void onSubscribeListResult(TaskMessage message,
                                              RequestInterface requestInterface,
                                              BaseListResBean<SubscribeBean> bean) {
                callback.onResult(1, bean);
            }
        };

        CallBackDataParser parser = new CallBackDataParser(
                new TypeToken<BaseListResBean<SubscribeBean>>() {
                }.getType());
        MAsyncTask.doGet(model, parser, l);
    }

    /**
     * 获取群的聊天列表
     *
     * @param gid
     * @param maxKey
     * @param qzId
     * @param callback
     */
    public static void requestGroupUpdateList(String gid, String maxKey, int qzId, final ResultCallback<String> callback) {
        // Fetches a group's update list from max_key onwards. The raw JSON string is returned with
        // status 1 for the caller to parse.
        Map<String, String> params = new HashMap<String, String>();
        params.put("gid", gid);
        params.put("max_key", maxKey);
        params.put("qz_id", String.valueOf(qzId));

        NewRequestModel model = new NewRequestModel(null,
                ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_USER_GET_GROUP_UPDATE_LIST,
                params);

        NewOnTaskListener l = new NewOnTaskListener() {
            @Override
            public void onPreExecute(TaskMessage message,
                                     RequestInterface requestInterface) {

            }

            @Override
            public void onPostExecute(TaskMessage message,
                                      RequestInterface requestInterface,
                                      Object result) {
                onUpdateListResult(message, requestInterface, (String) result);
            }

            public void onUpdateListResult(TaskMessage message,
                                           RequestInterface requestInterface, String result) {
                callback.onResult(1, result);
            }
        };
        MAsyncTask.doPost(model, l);
    }

    /**
     * 获取常用电话列表
     *
     * @param qzId
     * @param type_id
     * @param callback
     */
    public static void requestCommonTelList(int qzId, int type_id, final ResultCallback<CommonTelRespBean> callback) {
        // Loads the common phone list of a space, optionally limited to one type. Every outcome is
        // posted to the main thread through YouPuApplication's handler.
        if (callback == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // Type ids of zero or below mean "no type filter", so type_id is left out entirely.
        if (type_id > 0) {
            params.put("type_id", String.valueOf(type_id));
        }
        params.put("qz_id", String.valueOf(qzId));
        HttpParam httpParam = new HttpParam(UrlConsts.GET_COMMON_USED_PHONE_LIST, params, null);
        httpParam.b(true);
        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.CACHE_AND_NET, new IHttpNewCallback() {
            @Override
            public void onStartRequest() {

            }

            @Override
            public void onSuccess(HttpResult result) {
                // A null result is reported as status 4 with a null bean, separately from network
                // errors.
                if (result == null) {
                    YouPuApplication.getMainHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            callback.onResult(4, null);
                        }
                    });
                    return;
                }
                // Parsing happens on the callback thread. Only the finished bean is handed to the
                // main thread, so the UI thread does no JSON work.
                final CommonTelRespBean resBean = GsonUtils.toObject(result.getResult(), CommonTelRespBean.class);
                YouPuApplication.getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onResult(1, resBean);
                    }
                });
            }

            @Override
            public void onError(HttpExceptionResult result) {
                // When there is no exception to read a code from, a generic status 5 is reported.
                if (result == null || result.getException() == null) {
                    YouPuApplication.getMainHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            callback.onResult(5, null);
                        }
                    });
                    return;
                }
                final HttpException ex = result.getException();
                YouPuApplication.getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        // The library's error code is mapped to this app's status codes through
                        // HttpManager.convertErrorCode before reaching the caller.
                        callback.onResult(HttpManager.convertErrorCode(ex.getErrorCode()), null);
                    }
                });
            }
        });

    }

    /**
     * 获取显示常用电话的空间列表
     *
     * @param callback
     */
    public static void requestShowCommomPhoneQzs(final ResultCallback<List<ShowCommonTelQzsRespBean>> callback) {
        // Loads the spaces in which common phones are shown. Unlike most methods here, it
        // tolerates a null callback, still sending the request and skipping the notifications.
        HttpParam param = new HttpParam(UrlConsts.GET_SHOW_COMMON_TEL_QZ_LIST, null, null);

        HttpManager.doPostAsync(param, new IHttpCallback() {

            @Override
            public void onSuccess(String arg0, Object arg1) {
                // getJmodel reads the envelope and the list typed by the TypeToken in one pass.
                Jmodel _model = GsonUtils.getJmodel(arg0, new TypeToken<List<ShowCommonTelQzsRespBean>>() {
                }.getType());
                // Success requires the envelope's error_code to be the string "0". A missing
                // envelope or any other code is reported as status 0 with null data.
                if (_model == null || !"0".equals(_model.getError_code())) {
                    if (callback != null) {
                        ESNBaseApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(0, null);
                            }
                        });
                    }
                    return;
                }
                // Unchecked cast; it relies on getJmodel having built the list from the TypeToken
                // above.
                final List<ShowCommonTelQzsRespBean> data = (List<ShowCommonTelQzsRespBean>) _model.getData();

                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(1, data);
                        }
                    });
                }
            }

            // Network failures are posted to the main thread with a converted error code, just
            // like the success path.
            @Override
            public void onError(final HttpException ex, Object arg1) {
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(HttpManager.convertErrorCode(ex.getErrorCode()), null);
                        }
                    });
                }
            }
        });
    }

    /**
     * 部门数据分页请求接口
     *
     * @param qzId         根空间id
     * @param breadcrumbs
     * @param listener
     * @return
     */
    private static MAsyncTask requestDeptByPage(int qzId, String parentId, int page,
                                                int count, int breadcrumbs, OnTaskListener listener) {
        // Convenience overload used by checkSubDeptFlag. It sends no keyword and asks for
        // DeptType.ALL.
        return requestDeptByPage(qzId, parentId, page, count, null, breadcrumbs,
                DeptType.ALL, listener);
    }

    /**
     * 部门数据分页请求接口
     *
     * @param qzId         根空间id
     * @param breadcrumbs
     * @param deptType
     * @param listener
     * @return
     */
    public static MAsyncTask requestDeptByPage(int qzId, String parentId, int page,
                                               int count, String keyword, int breadcrumbs,
                                               int deptType, OnTaskListener listener) {
        // Returns the started task so callers can keep a handle to it. With a null listener
        // nothing is sent and null is returned.
        MAsyncTask task = null;
        if (listener != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("qz_id", String.valueOf(qzId));
            params.put("parent_id", parentId);
            params.put("page", String.valueOf(page));
            params.put("count", String.valueOf(count));
            // keyword narrows the list only when non-empty. parent_id, page, count, breadcrumbs
            // and dept_type are always sent.
            if (!TextUtils.isEmpty(keyword)) {
                params.put("keyword", keyword);
            }
            params.put("breadcrumbs", String.valueOf(breadcrumbs));
            params.put("dept_type", String.valueOf(deptType));

            // Sent through invokeApi under the DEPT category. The listener receives the raw
            // response string.
            task = MAsyncTask.invokeApi(null, ESNConstants.InvokeRequestCategory.DEPT, ESNConstants.RequestInterface.INVOKE_DEPT_GET_DEPT_LIST3, params, listener);

        }
        return task;
    }

    /**
     * 部门数据分页请求接口
     *
     * @param qzId         根空间id
     * @param breadcrumbs
     * @param callback
     */
    public static void requestDeptByPage(int qzId, String parentId, int page,
                                         int count, int breadcrumbs, final ResultCallback<DeptList3RespBean> callback) {
        // Callback-style wrapper that parses each response into DeptList3RespBean. A null callback
        // sends nothing.
        if (callback == null) {
            return;
        }
        requestDeptByPage(qzId, parentId, page, count, breadcrumbs,
                new OnTaskListener() {

                    @Override
                    public void onPreExecute(TaskMessage message,
                                             RequestInterface requestInterface) {

                    }

                    @Override
                    public void onPostExecute(TaskMessage message,
                                              RequestInterface requestInterface, String response) {
                        // Always reports status 1. A response that does not parse reaches the
                        // callback as a null bean, which checkSubDeptFlag handles.
                        DeptList3RespBean resBean = GsonUtils.toObject(
                                response, DeptList3RespBean.class);
                        callback.onResult(1, resBean);
                    }
                });
    }

    /**
     * 是否显示常用电话开关
     *
     * @param qzId
     * @param callback
     */
    public static void requestCommonTelSwitch(int qzId, final ResultCallback<CommonTelSwitchRespBean> callback) {
        // Asks whether common phones should be shown in space qzId. The response is parsed with
        // Gson and returned with status 1.
        if (callback == null) {
            return;
        }
        RequestInterface api = ESNConstants.RequestInterface.INVOKE_USER_GET_SHOW_COMMON_USED_PHONE;
        Map<String, String> params = new HashMap<String, String>();
        params.put("qz_id", String.valueOf(qzId));

        OnTaskListener l = new OnTaskListener() {

            @Override
            public void onPreExecute(TaskMessage message, RequestInterface requestInterface) {

            }

            @Override
            public void onPostExecute(TaskMessage message, RequestInterface requestInterface, String response) {
                CommonTelSwitchRespBean bean = GsonUtils.toObject(response, CommonTelSwitchRespBean.class);
                callback.onResult(1, bean);
            }
        };
        // Uses the invokeApi overload without a leading null argument, unlike
        // requestContactsByPage and the department query.
        MAsyncTask.invokeApi(
                ESNConstants.InvokeRequestCategory.USER, api, params,
                l);

    }

    /**
     * Caches the common-phone permission per user-in-space key, as 1 for show and 2 for hide.
     * Every access synchronises on the map itself.
     */
    private final Map<String, Integer> mCommonTelMap = new HashMap<String, Integer>();

    /**
     * Answers from the cache first, then refreshes from the network. When a value is cached, the
     * callback can therefore be called twice: once at once with the cached value, and again after
     * the refresh.
     */
    public void getCommonTelPermission(final ResultCallback<Integer> callback) {
        if (callback == null) {
            return;
        }

        // The lock covers only the lookup. The network request below is started outside it, so
        // other threads are not blocked while it runs.
        synchronized (mCommonTelMap) {
            if (mCommonTelMap.containsKey(UserInfoManager.getInstance().getUserInQzKey())) {
                callback.onResult(1, mCommonTelMap.get(UserInfoManager.getInstance().getUserInQzKey()));
            }

        }
        requestCommonTelSwitch(UserInfoManager.getInstance().getQzId(), new ResultCallback<CommonTelSwitchRespBean>() {
            @Override
            public void onResult(int errorCode, CommonTelSwitchRespBean bean) {
                handleSwitch(errorCode, bean);
            }

            public void handleSwitch(int errorCode, CommonTelSwitchRespBean bean) {
                // ResultUtil.checkStatusAndResponse decides whether the status and bean count as
                // success. Its first argument is passed as null here.
                boolean isOk = ResultUtil.checkStatusAndResponse(null, errorCode,
                        bean, true);
                if (isOk) {
                    CommonTelSwitchRespBean.DataBean data = bean.getData();
                    // A successful response without a data section is reported as status 4 with
                    // permission 0, and nothing is cached.
                    if (data == null) {
                        callback.onResult(4, 0);
                        return;
                    }
                    // An isShow of 1 maps to permission 1. Any other value maps to 2. For example,
                    // isShow 0 gives 2.
                    boolean flag = data.getIsShow() == 1 ? true : false;
                    int permission = flag ? 1 : 2;
                    // The key is read again at this point, so a space switch during the request
                    // stores the value under the new user-in-space key.
                    synchronized (mCommonTelMap) {
                        mCommonTelMap.put(UserInfoManager.getInstance().getUserInQzKey(), permission);
                    }
                    callback.onResult(1, permission);
                }
            }
        });
    }

    /**
     * 获取下属列表
     *
     * @param qzId     根空间id
     * @param memberId 员工id
     * @param page     页码
     * @param count    每页条数
     * @param callback
     */
    public void requestSubordinateList(int qzId, int memberId, int page, int count,
                                       final ResultCallback<SubordinateRespBean> callback) {
        // Pages the subordinates of memberId in space qzId. A null callback sends nothing, and
        // parsed results come back with status 1.
        if (callback == null) {
            return;
        }
        RequestInterface api = ESNConstants.RequestInterface.INVOKE_USER_GET_HIS_SUBORDINATE_LIST;
        Map<String, String> params = new HashMap<String, String>();
        params.put("qz_id", String.valueOf(qzId));
        params.put("member_id", String.valueOf(memberId));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));

        OnTaskListener l = new OnTaskListener() {

            @Override
            public void onPreExecute(TaskMessage message, RequestInterface requestInterface) {

            }

            @Override
            public void onPostExecute(TaskMessage message, RequestInterface requestInterface, String response) {
                SubordinateRespBean bean = GsonUtils.toObject(response, SubordinateRespBean.class);
                callback.onResult(1, bean);
            }
        };
        MAsyncTask.invokeApi(
                ESNConstants.InvokeRequestCategory.USER, api, params,
                l);
    }

    /**
     * 是否查看通讯录
     *
     * @param memberId 成员id
     */
    public boolean canViewContacts(int memberId) {
        // Viewing yourself is always allowed. For anyone else, the current role decides.
        if (memberId != UserInfoManager.getInstance().getMuserId()) {

            // A role string of exactly "2" denies access to other members. Any other role value,
            // including null, allows it.
            if ("2".equals(UserInfoManager.getInstance().getQzUserRole())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 通讯录首页分类分页查询
     *
     * @param page        页码
     * @param count       每页条数
     * @param requestType 分类类型
     * @param qzId        空间id
     * @param typeId      类型id，-1时按0传
     * @param keywords    关键字搜索
     * @param callback
     */
    public void requestContactsByPage(int page, int count, int requestType, int qzId,
                                      int typeId, String keywords, final ResultCallback<String> callback) {
        // Pages the contacts home list by category. The response string is passed through unparsed
        // with status 1, and a null callback sends nothing.
        RequestInterface api = ESNConstants.RequestInterface.INVOKE_GET_USER_LIST_IN_QZ_NEW;
        if (callback == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        params.put("request_type", String.valueOf(requestType));
        params.put("qz_id", String.valueOf(qzId));
        // A typeId of -1 is sent as "0", and all other values are sent unchanged. For example, -1
        // gives type_id=0 and 7 gives type_id=7.
        params.put("type_id", typeId == -1 ? "0" : String.valueOf(typeId));

        if (!TextUtils.isEmpty(keywords)) {
            params.put("keywords", keywords);
        }
        OnTaskListener l = new OnTaskListener() {

            @Override
            public void onPreExecute(TaskMessage message, RequestInterface requestInterface) {

            }

            @Override
            public void onPostExecute(TaskMessage message, RequestInterface requestInterface, String response) {
                callback.onResult(1, response);
            }
        };
        MAsyncTask.invokeApi(null, ESNConstants.InvokeRequestCategory.USER, api,
                params, l);
    }

    /**
     * 最近联系人/常用联系人
     *
     * @param hash
     * @param isEmail  是否是邮件
     * @param callback 回调
     */
    public void requestDailyMemberList(String hash, boolean isEmail, final ResultCallback<List<LatelyUser>> callback) {
        // Loads recent or frequent contacts. Whenever the server answers with error_code "0", the
        // hash it returns is saved to shared preferences for the next call.
        RequestInterface api = ESNConstants.RequestInterface.INVOKE_USER_GET_DAILY_MEMBER_LIST;
        // A Hashtable throws on null values, so hash must be non-null here.
        Map<String, String> params = new Hashtable<String, String>();
        // content_type=1 asks for the email variant. Without it the field is omitted.
        if (isEmail) {
            params.put("content_type", String.valueOf(1));
        }
        params.put("hash", hash);
        OnTaskListener l = new OnTaskListener() {

            @Override
            public void onPreExecute(TaskMessage message, RequestInterface requestInterface) {

            }

            @Override
            public void onPostExecute(TaskMessage message, RequestInterface requestInterface, String response) {
                Jmodel _model = GsonUtils.getJmodel(response, new TypeToken<List<LatelyUser>>() {
                }.getType());

                if (_model != null && "0".equals(_model.getError_code())) {
                    // The email and contact hashes live in separate preference files ("email_hash"
                    // and "contact_hash"), both under the same getHashKey() key. That key changes
                    // with the current space.
                    if (isEmail) {
                        SharedPreferences sp = YouPuApplication.getContext()
                                .getSharedPreferences("email_hash", Context.MODE_PRIVATE);
                        Editor editor = sp.edit();
                        editor.putString(getHashKey(), _model.getHash());
                        // commit writes synchronously on the callback thread before the data is
                        // handed on, so the stored hash is already saved when the caller sees the
                        // list.
                        editor.commit();
                    } else {
                        SharedPreferences sp = YouPuApplication.getContext()
                                .getSharedPreferences("contact_hash", Context.MODE_PRIVATE);
                        Editor editor = sp.edit();
                        editor.putString(getHashKey(), _model.getHash());
                        editor.commit();
                    }

                    List<LatelyUser> data = (List<LatelyUser>) _model.getData();
                    callback.onResult(1, data);
                } else {
                    // Any envelope that fails to parse or carries a non-zero code is reported as
                    // status 0 with a null list, and the stored hash is left untouched.
                    callback.onResult(0, null);
                }
            }
        };
        MAsyncTask.invokeApi(null, ESNConstants.InvokeRequestCategory.USER, api, params, l);
    }

    /**
     * Convenience form that searches with request type 0, space 0 and type 0, then parses the
     * string response into a list of ContactsMember.
     */
    public void requestContactsByPage(int page, int count, String keywords, final ResultCallback<List<ContactsMember>> callback) {
        requestContactsByPage(page, count, 0, 0, 0, keywords, new ResultCallback<String>() {
            @Override
            public void onResult(int errorCode, String response) {
                handleContacts(errorCode, response);
            }

            public void handleContacts(int errorcode, String response) {
                BaseListResBean<ContactsMember> bean = GsonUtils.toObject(response, new TypeToken<BaseListResBean<ContactsMember>>() {
                }.getType());
                // The inner call always passes status 1, which is forwarded as is. A response that
                // fails to parse yields a null list rather than an error code.
                callback.onResult(errorcode, bean == null ? null : bean.getData());
            }
        });
    }

    /**
     * POSTs to UrlConsts.MAX_THRESHOLD_COUNT and returns the envelope's data as a QzContactMember.
     * Any network error becomes status 5.
     */
    public void requestServerTime(final ResultCallback<QzContactMember> callback) {
        HttpParam param = new HttpParam(UrlConsts.MAX_THRESHOLD_COUNT, null, null);
        param.c(false);
        HttpManager.doPostAsync(param, new IHttpCallback() {

            @Override
            public void onSuccess(String arg0, Object arg1) {
                Jmodel _jmodel = GsonUtils.getJmodel(arg0, QzContactMember.class);
                // A missing envelope still reports status 1, with null data.
                callback.onResult(1, _jmodel == null ? null : (QzContactMember) _jmodel.getData());
            }

            @Override
            public void onError(HttpException ex, Object arg1) {
                callback.onResult(5, null);
            }
        });
    }

    /**
     * Fetches full member records starting from startId. Success gives status 1 with the list, or
     * null if the envelope cannot be read, and any error gives status 5.
     */
    public void requestAllContacts(int startId, String maxThresholdTime, final ResultCallback<List<ContactsMember>> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("start_id", String.valueOf(startId));
        HttpParam param = new HttpParam(UrlConsts.ALL_MEMBER_INFOS_FOR_50_CACHE, params, null);
        param.c(false);
        HttpManager.doPostAsync(param, new IHttpCallback() {

            @Override
            public void onSuccess(String arg0, Object arg1) {
                Jmodel _jmodel = GsonUtils.getJmodel(arg0, new TypeToken<List<ContactsMember>>() {
                }.getType());
                callback.onResult(1, _jmodel == null ? null : (List<ContactsMember>) _jmodel.getData());
            }

            @Override
            public void onError(HttpException ex, Object arg1) {
                callback.onResult(5, null);
            }
        });
    }

    /**
     * Fetches members changed since updateTime, one page at a time. The data section is parsed as
     * a ContactsUpdateData.
     */
    public void requestUpdateContacts(String updateTime, String maxThresholdTime, int page, final ResultCallback<ContactsUpdateData> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("update_time", updateTime);
        params.put("page", String.valueOf(page));

        HttpParam param = new HttpParam(UrlConsts.UPDATED_MEMBER_INFOS_FOR_50_CACHE, params, null);
        param.c(false);
        HttpManager.doPostAsync(param, new IHttpCallback() {

            @Override
            public void onSuccess(String arg0, Object arg1) {
                Jmodel _jmodel = GsonUtils.getJmodel(arg0, ContactsUpdateData.class);
                callback.onResult(1, _jmodel == null ? null :
                        (ContactsUpdateData) _jmodel.getData());

            }

            @Override
            public void onError(HttpException ex, Object arg1) {
                callback.onResult(5, null);
            }
        });
    }

    /**
     * Sends force_finish=1 and ignores both success and failure, so the caller gets no
     * confirmation.
     */
    public void forceClearCacheCallback() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("force_finish", String.valueOf(1));
        HttpParam param = new HttpParam(UrlConsts.FORCE_CLEAR_CACHE, params, null);
        param.c(false);
        HttpManager.doPostAsync(param, new IHttpCallback() {

            @Override
            public void onSuccess(String arg0, Object arg1) {

            }

            @Override
            public void onError(HttpException ex, Object arg1) {

            }
        });
    }

    /**
     * 获取跨空间列表
     *
     * @param callback 返回结果
     */
    public void requestOrgSpaceList(final IRequestCallback<BaseListResBean<OrgSpaceRespBean>> callback) {
        // Lists the spaces the user belongs to. An empty parameter map is sent, and the
        // cache-and-network policy is used.
        Map<String, String> params = new HashMap<String, String>();
        HttpParam param = new HttpParam(UrlConsts.GET_MY_QZ_LIST_FOR_50, params, null);
        param.b(true);
        HttpManager.doPostAsync(param, HttpManager.RequestPolicy.CACHE_AND_NET, new IHttpNewCallback() {
            @Override
            public void onStartRequest() {
                // The ResultUtil.notify* helpers map start, empty, parsed and error outcomes onto
                // the IRequestCallback. Parsing and branching on codes stay out of this method.
                ResultUtil.notifyRequestStart(callback);
            }

            @Override
            public void onSuccess(HttpResult result) {
                if (result == null) {
                    ResultUtil.notifyEmptyRequest(callback);
                    return;
                }
                BaseListResBean<OrgSpaceRespBean> bean = GsonUtils.toObject(result.getResult(),
                        new TypeToken<BaseListResBean<OrgSpaceRespBean>>() {
                        }.getType());
                // The fromCache flag is passed along so the caller can tell a cached list from a
                // fresh one.
                ResultUtil.notifyRequestResult(bean, result.isFromCache(), callback);
            }

            @Override
            public void onError(HttpExceptionResult result) {
                ResultUtil.notifyRequestHttpError(result, callback);
            }
        });
    }

    /**
     * 常用联系人
     *
     * @param requestPolicy 请求策略
     * @param callback      返回结果
     */
    public void getRecentMembers(HttpManager.RequestPolicy requestPolicy,
                                 final ExecCallback<BaseListResBean<RecentContactsRespBean>> callback) {
        // Loads frequent contacts under whatever request policy the caller chooses. The outcome is
        // reported through the ExecCallback forms of the ResultUtil helpers.
        Map<String, String> params = new HashMap<String, String>();
        HttpParam httpParam = new HttpParam(UrlConsts.GET_RECENT_MEMBERS_FOR_50, params, null);
        httpParam.b(true);
        HttpManager.doPostAsync(httpParam, requestPolicy, new IHttpNewCallback() {
            @Override
            public void onStartRequest() {
                ResultUtil.notifyPreExecute(callback);
            }

            @Override
            public void onSuccess(HttpResult result) {
                if (result == null) {
                    ResultUtil.notifyEmptyResult(callback);
                    return;
                }
                BaseListResBean<RecentContactsRespBean> bean = GsonUtils.toObject(result.getResult(),
                        new TypeToken<BaseListResBean<RecentContactsRespBean>>() {
                        }.getType());
                ResultUtil.notifyResult(bean, callback);
            }

            @Override
            public void onError(HttpExceptionResult result) {
                ResultUtil.notifyHttpError(result, callback);
            }
        });
    }

    /**
     * 成员名片
     *
     * @param memberId     成员id
     * @param crossSpaceId 空间id
     * @param callback     返回结果
     */
    public void getMemberCardFor50(int memberId, int crossSpaceId, final ExecCallback<BaseObjResBean<MemberCardRespBean>> callback) {
        // Loads a member's card, always from the network. memberId and crossSpaceId are sent as
        // member_id and show_qz_id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", String.valueOf(memberId));
        params.put(SHOW_QZ_ID, String.valueOf(crossSpaceId));
        HttpParam httpParam = new HttpParam(UrlConsts.URL_MEMBER_CARD_FOR_50, params, null);
        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {
            @Override
            public void onStartRequest() {
                ResultUtil.notifyPreExecute(callback);
            }

            @Override
            public void onSuccess(HttpResult result) {
                if (result == null) {
                    ResultUtil.notifyEmptyResult(callback);
                    return;
                }
                BaseObjResBean<MemberCardRespBean> bean = GsonUtils.toObject(result.getResult(),
                        new TypeToken<BaseObjResBean<MemberCardRespBean>>() {
                        }.getType());
                ResultUtil.notifyResult(bean, callback);
            }

            @Override
            public void onError(HttpExceptionResult result) {
                ResultUtil.notifyHttpError(result, callback);
            }
        });
    }

    /**
     * 名片框 信息
     *
     * @param crossSpaceId
     * @param otherMemberId
     * @param callback
     */
    public void getMemberInfoInQzFor50(int crossSpaceId, int otherMemberId,
                                       final ExecCallback<BaseObjResBean<MemberInfoInQzRespBean>> callback) {
        // Loads the info box for otherMemberId, seen from space crossSpaceId. The space is sent
        // under the camel-case name crossSpaceId and the member under other_member_id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("crossSpaceId", String.valueOf(crossSpaceId));
        params.put(OTHER_MEMBER_ID, String.valueOf(otherMemberId));
        HttpParam httpParam = new HttpParam(UrlConsts.URL_MEMBER_INFO_IN_QZ_FOR_50, params, null);
        httpParam.c(false);
        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {
            @Override
            public void onStartRequest() {
                ResultUtil.notifyPreExecute(callback);
            }

            @Override
            public void onSuccess(HttpResult result) {
                if (result == null) {
                    ResultUtil.notifyEmptyResult(callback);
                    return;
                }
                BaseObjResBean<MemberInfoInQzRespBean> bean = GsonUtils.toObject(result.getResult(),
                        new TypeToken<BaseObjResBean<MemberInfoInQzRespBean>>() {
                        }.getType());
                ResultUtil.notifyResult(bean, callback);
            }

            @Override
            public void onError(HttpExceptionResult result) {
                ResultUtil.notifyHttpError(result, callback);
            }
        });
    }

    /**
     * 跨空间搜索
     *
     * @param keywords        搜索关键字
     * @param crossSpaceId    空间id
     * @param contactFlagStat 联系人查询开关
     * @param callback        回调结果
     */
    public void searchContacts(String keywords, int crossSpaceId, int contactFlagStat,
                               final ExecCallback<BaseObjResBean<ContactsSearchData>> callback) {
        // Searches within a space. Only the contact part can be switched by the caller; teams and
        // departments are always included.
        Map<String, String> params = new HashMap<String, String>();
        params.put("crossSpaceId", String.valueOf(crossSpaceId));
        params.put("keywords", keywords);
        params.put("contact_flag", String.valueOf(contactFlagStat));
        // Both flags are fixed at SearchFlag.YES (1).
        params.put("team_flag", String.valueOf(SearchFlag.YES));
        params.put("depart_flag", String.valueOf(SearchFlag.YES));
        HttpParam httpParam = new HttpParam(UrlConsts.CROSS_SPACE_SEARCH, params, null);
        httpParam.c(false);
        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {
            @Override
            public void onStartRequest() {
                ResultUtil.notifyPreExecute(callback);
            }

            @Override
            public void onSuccess(HttpResult result) {
                if (result == null) {
                    ResultUtil.notifyEmptyResult(callback);
                    return;
                }
                BaseObjResBean<ContactsSearchData> bean = GsonUtils.toObject(result.getResult(),
                        new TypeToken<BaseObjResBean<ContactsSearchData>>() {
                        }.getType());
                ResultUtil.notifyResult(bean, callback);
            }

            @Override
            public void onError(HttpExceptionResult result) {
                ResultUtil.notifyHttpError(result, callback);
            }
        });
    }

    /**
     * 获取跨空间的部门列表
     *
     * @param crossSpaceId
     * @param keywords
     * @param page
     * @param count
     * @param callback
     */
    public void searchDeptListFor50(int crossSpaceId, String keywords, int page, int count,
                                    final ExecCallback<BaseListResBean<DeptData>> callback) {
        // Pages departments matching keywords inside one space, always from the network.
        Map<String, String> params = new HashMap<String, String>();
        params.put("crossSpaceId", String.valueOf(crossSpaceId));
        params.put("keywords", keywords);
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        HttpParam httpParam = new HttpParam(UrlConsts.SEARCH_CROSS_DEPT_LIST_FOR_50, params, null);
        httpParam.c(false);
        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {
            @Override
            public void onStartRequest() {
                ResultUtil.notifyPreExecute(callback);
            }

            @Override
            public void onSuccess(HttpResult result) {
                if (result == null) {
                    ResultUtil.notifyEmptyResult(callback);
                    return;
                }
                BaseListResBean<DeptData> bean = GsonUtils.toObject(result.getResult(),
                        new TypeToken<BaseListResBean<DeptData>>() {
                        }.getType());
                ResultUtil.notifyResult(bean, callback);
            }

            @Override
            public void onError(HttpExceptionResult result) {
                ResultUtil.notifyHttpError(result, callback);
            }
        });
    }

    /**
     * 批量获取用户信息
     *
     * @param memberIds
     * @param callback
     */
    public void batchGetMemberInfos(String memberIds, final ExecCallback<BaseListResBean<MemberInfoRespBean>> callback) {
        // memberIds is passed through unchanged as member_ids. Its format is whatever the caller
        // joined together.
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_ids", memberIds);
        HttpParam httpParam = new HttpParam(UrlConsts.BATCH_GET_MEMBER_INFOS, params, null);
        httpParam.c(false);
        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {
            @Override
            public void onStartRequest() {
                ResultUtil.notifyPreExecute(callback);
            }

            @Override
            public void onSuccess(HttpResult result) {
                if (result == null) {
                    ResultUtil.notifyEmptyResult(callback);
                    return;
                }
                BaseListResBean<MemberInfoRespBean> bean = GsonUtils.toObject(result.getResult(),
                        new TypeToken<BaseListResBean<MemberInfoRespBean>>() {
                        }.getType());
                ResultUtil.notifyResult(bean, callback);
            }

            @Override
            public void onError(HttpExceptionResult result) {
                ResultUtil.notifyHttpError(result, callback);
            }
        });
    }


    /**
     * 获取所有公众号和空间
     *
     * @param callback
     */
    public void getPubSpaceList(final ExecCallback<PubSpaceListRespBean> callback) {
        // Loads every public account and space of the current member under the cache-or-network
        // policy.
        Map<String, String> params = new HashMap<String, String>();
        params.put("memId", String.valueOf(
                UserInfoManager.getInstance().getMuserId()));
        HttpParam httpParam = new HttpParam(UrlConsts.URL_PUB_SPACE_LIST, params, null);
        httpParam.c(false);
        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.CACHE_OR_NET, new IHttpNewCallback() {
            @Override
            public void onStartRequest() {
                ResultUtil.notifyPreExecute(callback);
            }

            @Override
            public void onSuccess(HttpResult result) {
                if (result == null) {
                    ResultUtil.notifyEmptyResult(callback);
                    return;
                }
                // The parsed bean goes to the callback with status 1, even when parsing yields
                // null. Unlike its siblings, this method does not go through
                // ResultUtil.notifyResult.
                final PubSpaceListRespBean bean = GsonUtils.toObject(result.getResult(),
                        new TypeToken<PubSpaceListRespBean>() {
                        }.getType());

                // The result is posted to the main thread through ESNBaseApplication's handler,
                // whereas the start and error paths go through ResultUtil.
                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(1, bean);

                    }
                });


            }

            @Override
            public void onError(HttpExceptionResult result) {
                ResultUtil.notifyHttpError(result, callback);
            }
        });
    }

    /**
     * 获取我的有显示群组的空间
     *
     * @param callback
     */
    public void getMyQzsOfShowGroups(final ExecCallback<BaseListResBean<QzHaveTeamRespBean>> callback) {
        // Lists the user's spaces that have groups shown, using the cache-or-network policy and no
        // parameters.
        Map<String, String> params = new HashMap<String, String>();
        HttpParam httpParam = new HttpParam(UrlConsts.GET_MY_QZS_OF_SHOW_GROUPS, params, null);
        httpParam.c(false);
        httpParam.b(true);
        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.CACHE_OR_NET, new IHttpNewCallback() {
            @Override
            public void onStartRequest() {
                ResultUtil.notifyPreExecute(callback);
            }

            @Override
            public void onSuccess(HttpResult result) {
                if (result == null) {
                    ResultUtil.notifyEmptyResult(callback);
                    return;
                }
                BaseListResBean<QzHaveTeamRespBean> bean = GsonUtils.toObject(result.getResult(),
                        new TypeToken<BaseListResBean<QzHaveTeamRespBean>>() {
                        }.getType());
                ResultUtil.notifyResult(bean, callback);
            }

            @Override
            public void onError(HttpExceptionResult result) {
                ResultUtil.notifyHttpError(result, callback);
            }
        });
    }

    /**
     * 批量获取用户空间权限
     *
     * @param qzIds    空间的hash列表
     * @param callback 回调
     */
    public void batchCheckQzPermission(String qzIds, final ExecCallback<BaseListResBean<QzPermissionRespBean>> callback) {
        // Checks permissions for several spaces at once. The callbacks run directly on the thread
        // that delivers the response, without being posted to the main handler.
        Map<String, String> params = new HashMap<String, String>();
        // A null qzIds is sent as an empty qzhash rather than being left out.
        params.put("qzhash", qzIds == null ? "" : qzIds);
        HttpParam httpParam = new HttpParam(UrlConsts.BATCH_CHECK_QZ_PERMISSION, params, null);
        httpParam.c(false);
        HttpManager.doPostAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {
            @Override
            public void onStartRequest() {
            }

            @Override
            public void onSuccess(HttpResult result) {
                if (result == null) {
                    // A null result gives status 4, a missing exception gives 5, and other
                    // failures give the converted code. These are the same codes
                    // requestCommonTelList uses.
                    callback.onResult(4, null);
                    return;
                }
                BaseListResBean<QzPermissionRespBean> resBean = GsonUtils.toObject(result.getResult(),
                        new TypeToken<BaseListResBean<QzPermissionRespBean>>() {
                        }.getType());
                callback.onResult(1, resBean);
            }

            @Override
            public void onError(HttpExceptionResult result) {
                if (result == null || result.getException() == null) {
                    callback.onResult(5, null);
                    return;
                }
                final HttpException ex = result.getException();
                callback.onResult(HttpManager.convertErrorCode(ex.getErrorCode()), null);
            }
        });

    }

    /**
     * 跨空间的用户id
     */
    public void getMemberIdsFor52(int page, int crossSpaceId, int size, final ExecCallback<BaseObjResBean<MemeberIdsRespBean>> callback) {
        // Pages member ids of a space, size per page, always from the network. The callback is
        // invoked directly, with the same 4, 5 and converted-code scheme as
        // batchCheckQzPermission.
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("crossSpaceId", String.valueOf(crossSpaceId));
        params.put("size", String.valueOf(size));
        HttpParam httpParam = new HttpParam(UrlConsts.GET_MEMBER_IDS_FOR_52_CACHE, params, null);
        httpParam.c(false);
        HttpManager.doPostAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {
            @Override
            public void onStartRequest() {


            }

            @Override
            public void onSuccess(HttpResult result) {
                if (result == null) {
                    callback.onResult(4, null);
                    return;
                }
                BaseObjResBean<MemeberIdsRespBean> resBean = GsonUtils.toObject(result.getResult(),
                        new TypeToken<BaseObjResBean<MemeberIdsRespBean>>() {
                        }.getType());
                callback.onResult(1, resBean);
            }

            @Override
            public void onError(HttpExceptionResult result) {
                if (result == null || result.getException() == null) {
                    callback.onResult(5, null);
                    return;
                }
                final HttpException ex = result.getException();
                callback.onResult(HttpManager.convertErrorCode(ex.getErrorCode()), null);
            }
        });
    }

    /**
     * 通过关键字获取联系人
     *
     * @param keywords 关键字
     * @param page     页码
     * @param count    每页数量
     * @param isEmail  是否是邮件
     * @param callback 回调
     */
    public void getUserListByKeyword(String keywords, int page, int count, final boolean isEmail,
                                     final ExecCallback<BaseListResBean<UserListByKeywordRespBean>> callback) {
        // Searches users by keyword. isEmail is passed into every ResultUtil notification, so one
        // callback type can serve the email flow and the contacts flow.
        Map<String, String> params = new HashMap<String, String>();
        params.put("keywords", keywords);
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        HttpParam httpParam = new HttpParam(UrlConsts.GET_USER_LIST_BY_KEYWORDS, params, null);
        httpParam.c(false);
        HttpManager.doPostAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {
            @Override
            public void onStartRequest() {
                ResultUtil.notifyPreExecute(isEmail, callback);
            }

            @Override
            public void onSuccess(HttpResult result) {
                if (result == null) {
                    ResultUtil.notifyEmptyResult(isEmail, callback);
                    return;
                }
                BaseListResBean<UserListByKeywordRespBean> resBean = GsonUtils.toObject(result.getResult(),
                        new TypeToken<BaseListResBean<UserListByKeywordRespBean>>() {
                        }.getType());
                ResultUtil.notifyResult(resBean, isEmail, callback);
            }

            @Override
            public void onError(HttpExceptionResult result) {
                ResultUtil.notifyHttpError(result, isEmail, callback);
            }
        });
    }

    /**
     * First stage of loading avatars. It fetches one string-to-string map for space qzId and then
     * passes it to requestMembersAvatars to be merged with a second map.
     */
    public void requestAvatarPlusImgs(final int qzId) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("access_token", String.valueOf(
                UserInfoManager.getInstance().getAccessToken()));
        params.put("qz_id", String.valueOf(qzId));
        HttpParam httpParam = new HttpParam(UrlConsts.GET_AVATAR_PLUSIMGS, params, null);
        httpParam.c(false);
        httpParam.b(true);
        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.CACHE_AND_NET, new IHttpNewCallback() {
            @Override
            public void onStartRequest() {


            }

            @Override
            public void onSuccess(HttpResult result) {
                if (result == null) {

                    return;
                }
                String jsonString = result.getResult();
                if (TextUtils.isEmpty(jsonString)) {
                    return;
                }
                // fastjson is used here instead of Gson. error_code is checked for null before
                // unboxing, because unboxing a missing Integer would throw a NullPointerException.
                JSONObject resultObject = JSONObject.parseObject(jsonString);
                if (resultObject == null || resultObject.getInteger("error_code") == null) {
                    return;
                }
                int errorCode = resultObject.getInteger("error_code");
                JSONObject dataJson = resultObject.getJSONObject("data");
                // Only error_code 0 continues. The cache is cleared first, even if data turns out
                // to be missing, so on error_code 0 with no data the cache is left empty.
                if (errorCode == 0) {
                    AvatarPlusImgCache.getInstance().clearAll();

                    if (dataJson != null) {
                        // The data object is re-serialised and parsed as Map<String, String>, so
                        // each value is taken as a string.
                        Map<String, String> avatarsMaps = JSON.parseObject(dataJson.toJSONString(), new TypeReference<Map<String, String>>() {
                        });
                        if (avatarsMaps != null) {
                            // The second request starts only after a usable first map exists.
                            // Without this map the merge below would have nothing to combine.
                            requestMembersAvatars(avatarsMaps, qzId);
                        }
                    }
                }
            }

            @Override
            public void onError(HttpExceptionResult result) {

            }
        });
    }

    /**
     * Second stage, started from requestAvatarPlusImgs. It fetches a second map and merges it with
     * the first one into AvatarPlusImgCache under cachelock.
     */
    public void requestMembersAvatars(final Map<String, String> avatars, final int qzId) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("access_token", String.valueOf(
                UserInfoManager.getInstance().getAccessToken()));
        params.put("qz_id", String.valueOf(qzId));
        HttpParam httpParam = new HttpParam(UrlConsts.GET_MEMBERSIMGAVATARS, params, null);
        httpParam.c(false);
        httpParam.b(true);
        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.CACHE_AND_NET, new IHttpNewCallback() {
            @Override
            public void onStartRequest() {


            }

            @Override
            public void onSuccess(HttpResult result) {
                if (result == null) {

                    return;
                }
                String jsonString = result.getResult();
                if (TextUtils.isEmpty(jsonString)) {
                    return;
                }
                JSONObject resultObject = JSONObject.parseObject(jsonString);
                if (resultObject == null || resultObject.getInteger("error_code") == null) {
                    return;
                }
                int errorCode = resultObject.getInteger("error_code");
                JSONObject dataJson = resultObject.getJSONObject("data");
                // Like the first stage, it clears the cache on error_code 0 before merging, so the
                // cache is rebuilt from the two maps of this round.
                if (errorCode == 0) {
                    AvatarPlusImgCache.getInstance().clearAll();

                    if (dataJson != null) {
                        Map<String, String> avatarsMaps = JSON.parseObject(dataJson.toJSONString(), new TypeReference<Map<String, String>>() {
                        });
                        if (avatarsMaps != null) {
                            //合并两个数据
                            try {
                                // lockInterruptibly lets a waiting thread give up when
                                // interrupted. In that case the merge is skipped and the stack
                                // trace printed.
                                cachelock.lockInterruptibly();
                                AvatarPlusImgCache.getInstance().mapsMerger(avatars, avatarsMaps);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                // An interrupted lockInterruptibly never acquired the lock, and
                                // calling unlock without holding it throws
                                // IllegalMonitorStateException. The check therefore unlocks only
                                // on the path that really locked.
                                if (cachelock.isHeldByCurrentThread()) {
                                    cachelock.unlock();
                                }
                            }

                        }
                    }
                }
            }

            @Override
            public void onError(HttpExceptionResult result) {

            }
        });
    }

    /**
     * Subscription outcome codes: OK is 0 and FAILED is 1.
     */
    public static class PubStatus {
        /**
         * 订阅成功
         */
        public static final int OK = 0;
        /**
         * 订阅失败
         */
        public static final int FAILED = 1;


    }

    /**
     * Values for on/off search switches. searchContacts sends YES (1) for the team and department
     * flags.
     */
    public static class SearchFlag {
        public static final int NO = 0;
        public static final int YES = 1;
    }

    /**
     * 用户列表请求类型
     */
    public static class UserListRequestType {
        // 同事列表
        public static final int TEAM = 1;
        // 解散
        public static final int DISS = 2;
        // 关注
        public static final int FOLLOW = 3;
        // 组织架构
        public static final int ORG = 4;
        // 标签
        public static final int LABEL = 5;
    }

    /**
     * 部门类型 0：全量列表 1：普通部门 2：空间
     */
    public static class DeptType {
        /**
         * Values sent as dept_type by requestDeptByPage. The short overload always uses ALL (0).
         */
        public static final int ALL = 0;
        public static final int DEPT = 1;
        public static final int ORG = 2;
    }

    /**
     * Values for whether entries without a department are included: ALL is 0 and NO_DEPT is 1.
     */
    public static class NoDeptType {
        public static final int ALL = 0;
        public static final int NO_DEPT = 1;
    }


    /**
     * Visibility values: NOT_SHOW is 0 and SHOW is 1.
     */
    public static class DeptShowType {
        // 不显示
        public static final int NOT_SHOW = 0;
        // 显示
        public static final int SHOW = 1;
    }

}
