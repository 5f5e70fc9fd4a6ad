/*
 * Wraps the group-related server calls of the chat module: verifying a group name, uploading a
 * logo, creating a group and reading or editing its details, inviting, sharing, managing members
 * and admins, and answering invites and join requests. Each request method builds a string
 * parameter map and sends it through MAsyncTask, YYHttpClient or HttpManager, parses the reply
 * into a Jmodel, and reports back through the caller's callback. Most handlers follow one
 * contract: onSuccess fires only when error_code is "0", and then onCallback receives the Jmodel
 * either way, so a success produces both calls in that order. The member-list methods also write
 * the server lists into the local contact and group-member tables and reread one page from there.
 * The eight-argument setGroupInfo chains name verification, logo upload and the info update in
 * that order.
 */
package com.galnovex.sns.im.manager.group;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.ESNContactsInfo;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.vo.BaseObjResBean;
import com.galnovex.chaoke.base.esn.vo.FileInfo;
import com.galnovex.chaoke.base.esn.vo.Group;
import com.galnovex.chaoke.base.esn.vo.HasPower;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.netlibrary.HttpParam;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.manager.RestHandler;
import com.galnovex.sns.im.db.GroupMemberInfo;
import com.galnovex.sns.im.entity.GroupMemberList;
import com.galnovex.sns.im.entity.InnerGroupList;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.manager.esn.YYResultCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jump.util.StringUtils;

public class GroupRestHandler extends RestHandler{

    /**
     * Used only by the debug log in addGroupMember.
     */
    private static final String TAG = GroupRestHandler.class.getSimpleName();

    /**
     * Asks the server whether a group name is unique inside a circle. The URL is built by hand
     * here instead of going through MAsyncTask, and the request uses YYHttpClient directly. The
     * reply is parsed with an untyped TypeToken<Object> because only the error code matters. The
     * composite setGroupInfo depends on two things: onSuccess is its signal to go on, and
     * onCallback lets it surface non-zero codes.
     */
    void verifyGroupName(final String groupName, final int qzId, final YYResultCallBack callback) {

        // With no format arguments, String.format returns the URL_INVOKE text as given. The
        // category and interface values are then appended with a slash between them, giving base +
        // category + "/" + interface.
        final String verifyUrl = String.format(ESNConstants.URL_INVOKE);
        StringBuilder builder = new StringBuilder();
        builder.append(verifyUrl).append(ESNConstants.InvokeRequestCategory.GROUP.getValue());
        builder.append("/").append(ESNConstants.RequestInterface.INVOKE_USER_VERIFY_UNIQUE.getValue());
        BaseBuilder mBuilder = YYHttpClient.get().url(builder.toString());
        HashMap<String, String> params = new HashMap();
        // The token is read from UserInfoManager at call time, so the request carries whatever
        // login is current when verification starts.
        params.put("access_token", UserInfoManager.getInstance().getAccessToken());
        params.put("qz_id", String.valueOf(qzId));
        params.put("vercode", ESNConstants.VERCODE);
        params.put("name", groupName);
        // The fixed type value "2" is sent on every verification. Callers have no way to change
        // it.
        params.put("type", "2");

        // The builder receives the result of EncryptUtil.sortTreeMapWithKT rather than the map
        // itself. Every parameter must therefore be put before this line.
        mBuilder.params(EncryptUtil.sortTreeMapWithKT(params));

        mBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable e) {
            }

            @Override
            public void onSuccess(String result) {
                Jmodel jmodel = GsonUtils.getJmodel(result, new TypeToken<Object>() {}.getType());
                // The order below is the shared contract. On "0", onSuccess("") runs first and
                // onCallback follows. Any other code skips onSuccess and goes straight to
                // onCallback.
                if ("0".equals(jmodel.getError_code())) {
                    if (callback != null) {
                        callback.onSuccess("");
                    }
                }
                if (callback != null) {
                    callback.onCallback(jmodel);
                }
            }
        }, true);
    }

    /**
     * Uploads one local file and hands the server's FileInfo to the callback. If filePath is null
     * or empty, no request is made and the callback is never called. The composite setGroupInfo
     * uses the returned path as the group logo.
     */
    void uploadFile(final String filePath, final YYResultCallBack<FileInfo> callback) {

        if (!TextUtils.isEmpty(filePath)) {
            List<NameValuePair> listParam = new ArrayList<>();
            // The local path travels as a name/value pair under file_upload, which mutilsInvokeApi
            // receives as its parameter list.
            listParam.add(new BasicNameValuePair("file_upload", filePath));
            MAsyncTask.mutilsInvokeApi(null, ESNConstants.URL_INVOKE, ESNConstants.InvokeRequestCategory.FILESYS,
                    ESNConstants.RequestInterface.ACTION_ONLY_UPLOAD_FILE,
                    new MAsyncTask.OnTaskListener() {
                        @Override
                        public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface requestInterface) {
                            if (callback != null) {
                                callback.onPreExecute();
                            }
                        }

                        @Override
                        public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace, String result) {
                            // The reply is parsed straight into FileInfo.class. The cast below
                            // relies on the data field having that type when the code is "0".
                            Jmodel jmodel = GsonUtils.getJmodel(result, FileInfo.class);
                            if ("0".equals(jmodel.getError_code())) {
                                FileInfo fileInfo = (FileInfo) jmodel.getData();
                                if (callback != null) {
                                    callback.onSuccess(fileInfo);
                                }
                            }
                            if (callback != null) {
                                callback.onCallback(jmodel);
                            }
                        }
                    }, listParam);
        }
    }

    /**
     * 获取群组详情
     * @param groupId
     * @param qzId
     * @param callback
     */
    void getGroupInfo(int groupId, int qzId, final YYResultCallBack<Group> callback) {

        // Sends gid and qz_id unconditionally, so a zero id is sent as "0". The optional setters
        // below behave differently and drop zeros. The onPreExecute hook is empty, so callers
        // never receive onPreExecute for this request.
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", String.valueOf(groupId));
        params.put("qz_id", String.valueOf(qzId));

        MAsyncTask.invokeApi(null, ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_USER_GET_GROUP_INFO_IN_QZ3, params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface requestInterface) {
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace, String result) {
                        // An anonymous TypeToken subclass captures the generic Group type so the
                        // data field is parsed as a Group and not as a map.
                        Jmodel jmodel = GsonUtils.getJmodel(result, new TypeToken<Group>() {}.getType());
                        if ("0".equals(jmodel.getError_code())) {
                            Group group = (Group) jmodel.getData();
                            if (callback != null) {
                                callback.onSuccess(group);
                            }
                        }
                        if (callback != null) {
                            callback.onCallback(jmodel);
                        }
                    }
                });
    }

    /**
     * 设置群组详情
     *
     * @param groupId
     * @param qzId
     * @param groupName
     * @param isPublic
     * @param logoPath
     * @param desc
     * @param callback
     */
    void setGroupInfo(int groupId, int qzId, String groupName, int isPublic, final String logoPath, String desc,
                      final YYResultCallBack<Group> callback) {

        // Each argument is optional. A 0 id, an isPublic of -1 and empty strings are left out of
        // the request. For example, setGroupInfo(12, 0, "", 1, "", "hi") sends only gid=12, pub=1
        // and description=hi. Passing 0 for isPublic still sends pub=0, because only -1 means
        // "unchanged".
        HashMap<String, String> params = new HashMap<>();
        if (groupId != 0) {
            params.put("gid", String.valueOf(groupId));
        }
        if (qzId != 0) {
            params.put("qz_id", String.valueOf(qzId));
        }
        if (!TextUtils.isEmpty(groupName)) {
            params.put("group_name", groupName);
        }
        if (isPublic != -1) {
            params.put("pub", String.valueOf(isPublic));
        }
        if (!TextUtils.isEmpty(logoPath)) {
            params.put("group_logo", logoPath);
        }
        if (!TextUtils.isEmpty(desc)) {
            params.put("description", desc);
        }

        // Passes null as the first argument, which takes the same invokeApi overload that
        // getGroupInfo uses.
        MAsyncTask.invokeApi(null, ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_USER_SET_GROUP_INFO, params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace) {
                        if (callback != null) {
                            callback.onPreExecute();
                        }
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace, String result) {
                        Jmodel jmodel = GsonUtils.getJmodel(result, new TypeToken<Group>() {}.getType());
                        if ("0".equals(jmodel.getError_code())) {
                            Group group = (Group) jmodel.getData();
                            // A "0" reply without a Group is turned into an error. Tip level 2 and
                            // a generic error text are set, onCallback fires once, and the early
                            // return skips both onSuccess and the second onCallback below.
                            if (group == null) {
                                jmodel.setTip_level(2);
                                jmodel.setError_description("请求出错");
                                if (callback != null) {
                                    callback.onCallback(jmodel);
                                }
                                return;
                            }
                            if (callback != null) {
                                callback.onSuccess(group);
                            }
                        }
                        if (callback != null) {
                            callback.onCallback(jmodel);
                        }
                    }
                });
    }

    /**
     * 创建群
     *
     * @param qzId
     * @param groupName
     * @param isPublic
     * @param filePath
     * @param memberIds
     * @param callback
     */
    public void createGroup(int qzId, String groupName, int isPublic, String filePath, String memberIds,
                      final YYResultCallBack<Group> callback) {

        // Builds a create request with the same optional-field rules as setGroupInfo, plus
        // member_ids taken verbatim. For example, createGroup(5, "Team", -1, "", "3,8", cb) sends
        // qz_id=5, group_name=Team and member_ids=3,8 with no pub or group_logo. The request is
        // posted through MAsyncTask.doPost with a NewRequestModel instead of invokeApi.
        HashMap<String, String> params = new HashMap<>();
        if (qzId != 0) {
            params.put("qz_id", String.valueOf(qzId));
        }
        if (!TextUtils.isEmpty(groupName)) {
            params.put("group_name", groupName);
        }
        if (isPublic != -1) {
            params.put("pub", String.valueOf(isPublic));
        }
        if (!TextUtils.isEmpty(filePath)) {
            // group_logo holds whatever string the caller passes. Unlike the composite
            // setGroupInfo, this method does not upload a local file first.
            params.put("group_logo", filePath);
        }
        if (!TextUtils.isEmpty(memberIds)) {
            params.put("member_ids", memberIds);
        }

        MAsyncTask.doPost(new NewRequestModel(null, ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_USER_CREATE_GROUP_ADD_MIDS, params), new MAsyncTask.NewOnTaskListener<String>() {
            @Override
            public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace) {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace, String result) {
                Jmodel jmodel = GsonUtils.getJmodel(result, new TypeToken<Group>() {}.getType());
                if ("0".equals(jmodel.getError_code())) {
                    Group group = (Group) jmodel.getData();
                    // A success code with empty data is reported like a failure, mirroring
                    // setGroupInfo. The callback gets a single onCallback with tip level 2, and
                    // onSuccess does not run.
                    if (group == null) {
                        jmodel.setTip_level(2);
                        jmodel.setError_description("请求出错");
                        if (callback != null) {
                            callback.onCallback(jmodel);
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onSuccess(group);
                    }
                }
                if (callback != null) {
                    callback.onCallback(jmodel);
                }
            }
        });
    }

    /**
     * 设置头像，群名需要先验重，然后上传头像，最后设置群组资料
     *
     * @param groupId
     * @param qzId
     * @param isVerify
     * @param groupName
     * @param isPublic
     * @param filePath
     * @param desc
     * @param callback
     */
    void setGroupInfo(final int groupId,final int qzId, final boolean isVerify, final String groupName, final int isPublic,
                      final String filePath, final String desc, final YYResultCallBack<Group> callback) {

        // Runs up to three requests in sequence: verify the name, upload the logo, then save the
        // info. Each step continues from the previous step's onSuccess. A failure at any step
        // stops the chain and passes that step's Jmodel to the outer callback. The outer
        // onPreExecute is only raised by the final info request, because the verify and upload
        // steps use empty onPreExecute hooks.
        if (isVerify) {
            verifyGroupName(groupName, qzId, new YYResultCallBack() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onSuccess(Object object) {
                    // Re-enters this method with isVerify false. Verification therefore runs at
                    // most once, and the logo step comes next.
                    setGroupInfo(groupId, qzId, false, groupName, isPublic, filePath, desc, callback);
                }

                @Override
                public void onCallback(Jmodel jmodel) {
                    // Only failures are forwarded. The verify step also calls onCallback with code
                    // "0" after onSuccess, and passing that on would give the outer callback a
                    // result before the info update has finished.
                    if (callback != null && !"0".equals(jmodel.getError_code())) {
                        callback.onCallback(jmodel);
                    }
                }
            });
        } else {
            // With a logo path, the file is uploaded first and the server path from FileInfo
            // replaces the local path. The name is passed on, so the info request after an
            // upload carries group_name, pub, group_logo and description.
            if (!TextUtils.isEmpty(filePath)) {
                uploadFile(filePath, new YYResultCallBack<FileInfo>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onSuccess(FileInfo obj) {
                        // Replaces the local path with the path returned by the upload, so the
                        // stored logo points to the server copy.
                        setGroupInfo(groupId, qzId, groupName, isPublic, obj.getPath(), desc, callback);
                    }

                    @Override
                    public void onCallback(Jmodel jmodel) {
                        // Same filter as the verify step: a "0" upload reply is not forwarded,
                        // since the chain continues from onSuccess.
                        if (callback != null && !"0".equals(jmodel.getError_code())) {
                            callback.onCallback(jmodel);
                        }
                    }
                });
            } else {
                // An empty logo path is dropped by the four-argument setGroupInfo, so the existing
                // logo stays unchanged.
                setGroupInfo(groupId, qzId, groupName, isPublic, "", desc, callback);
            }
        }
    }

    /**
     * 获取邀请权限
     * @param callback
     */
    void getInvitePermission(final YYResultCallBack<HasPower> callback) {

        // Sends the current user's admin flag as "1" or "0", read from UserInfoManager at call
        // time.
        Map<String, String> params = new HashMap();
        params.put("isAdmin", "" + (UserInfoManager.getInstance().isAdmin() ? 1 : 0));

        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.SMSINVITE,
                ESNConstants.RequestInterface.INVOKE_SMSINVITE_HAS_INVITE_PERMISSION, params,
                new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage task,
                                             ESNConstants.RequestInterface requestInterface) {
                        if (callback != null) {
                            callback.onPreExecute();
                        }
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage task,
                                              ESNConstants.RequestInterface namespace, String result) {
                        // Parsed straight into HasPower.class, and the data is cast to HasPower
                        // only on a "0" reply.
                        Jmodel jmodel = GsonUtils.getJmodel(result, HasPower.class);
                        if ("0".equals(jmodel.getError_code())) {
                            HasPower hasPower = (HasPower) jmodel.getData();
                            if (callback != null) {
                                callback.onSuccess(hasPower);
                            }
                        }
                        if (callback != null) {
                            callback.onCallback(jmodel);
                        }
                    }
                });
    }

    /**
     * 获取群邀请链接
     *
     * @param callback
     * @param groupId
     */
    void getGroupInviteUrl(int groupId, final YYResultCallBack<String> callback) {

        // The key spellings here, qzid and memberid, differ from the qz_id and member_id used by
        // the group endpoints. Both values come from the logged-in user, not from the caller.
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", String.valueOf(groupId));
        params.put("qzid", String.valueOf(UserInfoManager.getInstance().getQzId()));
        params.put("memberid", String.valueOf(UserInfoManager.getInstance().getMuserId()));

        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.QRCODE,
                ESNConstants.RequestInterface.INVOKE_QRCODE_GROUP_INVITE_URL, params,
                new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace) {
                        if (callback != null) {
                            callback.onPreExecute();
                        }
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace, String result) {
                        // A null type means the Jmodel is used only for its error code. The url is
                        // then read from the raw JSON text.
                        Jmodel jmodel = GsonUtils.getJmodel(result, null);
                        if ("0".equals(jmodel.getError_code())) {
                            try {
                                JSONObject jsonObj = new JSONObject(result);
                                JSONObject dataObj = jsonObj.optJSONObject("data");
                                // optString returns an empty string when data has no url. In that
                                // case the callback receives "" as a successful result.
                                String url = dataObj.optString("url");
                                if (callback != null) {
                                    callback.onSuccess(url);
                                }
                            } catch (JSONException e) {
                            }
                        }
                        if (callback != null) {
                            callback.onCallback(jmodel);
                        }
                    }
                });
    }

    /**
     * 群组分享给好友
     *
     * @param fid
     * @param ftype
     * @param fromId
     * @param share
     * @param callback
     */
    void shareGroupToContact(int fid, int ftype, int fromId, String share, final YYResultCallBack callback) {

        // Sends the target id and type, the sharer id and the share text as given. fromType is
        // always the fixed value "40".
        Map<String, String> map = new HashMap<>();
        map.put("fid", String.valueOf(fid));
        map.put("ftype", String.valueOf(ftype));
        map.put("fromType", "40");
        map.put("fromId", String.valueOf(fromId));
        map.put("share", share);

        // This request goes through the IM category, not the GROUP category used by the membership
        // calls.
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.IM,
                ESNConstants.RequestInterface.ACTION_INVOKE_GROUP_SHARE, map, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace) {
                        if (callback != null) {
                            callback.onPreExecute();
                        }
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace, String result) {
                        Jmodel jmodel = GsonUtils.getJmodel(result, null);
                        if ("0".equals(jmodel.getError_code())) {
                            if (callback != null) {
                                callback.onSuccess("");
                            }
                        }
                        if (callback != null) {
                            callback.onCallback(jmodel);
                        }
                    }
                });
    }

    /**
     * 获取群组部分成员列表
     *
     * @param groupId
     * @param callback
     */
    void getGroupMemberPartList(int groupId, final RequestCallback<Jmodel> callback) {

        // Shows a partial member list in two stages. A cached reply is delivered first if one
        // exists, then the list is always requested from the network. The callback can therefore
        // receive onResult twice for one call: once for the cache and once for the network.
        Map<String, String> params = new HashMap<>();
        params.put("gid", String.valueOf(groupId));

        final HttpParam httpParam = new HttpParam(UrlConsts.GET_GROUP_FRONT_SECTION_MEMBERS,
                params, null);
        // ONLY_CACHE reads the stored reply for this URL and these parameters without going to the
        // network.
        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_CACHE, new IHttpCallback(){
            @Override
            public void onSuccess(final String result, Object object) {
                String hash = null;
                // An empty cache entry or the literal text "null" counts as no cache. In that case
                // nothing is delivered, and the network call still follows.
                if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
                    final Jmodel jmodel = GsonUtils.getJmodel(result, new TypeToken<GroupMemberList>() {}.getType());
                    if (callback != null) {
                        // The result is delivered on the main thread. The member lists are rebuilt
                        // inside the posted runnable, just before onResult.
                        ESNBaseApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if ("0".equals(jmodel.getError_code())) {
                                    GroupMemberList groupMemberList = (GroupMemberList) jmodel.getData();
                                    buildGroupMemberList(groupMemberList, result);
                                    jmodel.setData(groupMemberList);
                                }
                                // Result code 1 is used for every delivered Jmodel, whatever its
                                // error_code. The caller has to inspect the Jmodel to tell success
                                // from failure.
                                callback.onResult(1, jmodel);
                            }
                        });
                    }
                    // Stored so the network request can send it back. For example, a cached reply
                    // with hash "abc" causes the next request to include hash=abc.
                    hash = jmodel.getHash();
                }
                if (!TextUtils.isEmpty(hash)) {
                    // Adds hash to the parameters held by httpParam and passes a key set
                    // containing only hash to setParamKeys.
                    httpParam.getParams().put("hash", hash);
                    Set<String> paramKey = new HashSet<String>();
                    paramKey.add("hash");
                    httpParam.setParamKeys(paramKey);
                }
                // The network request always follows the cache read, whether or not a hash was
                // found.
                getGroupMemberPartListFromNet(httpParam, callback);
            }

            @Override
            public void onError(HttpException exception, Object object) {
                // On a cache miss, the caller gets onStart on the main thread in place of a cached
                // result, and then the network request runs.
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart();
                        }
                    });
                }
                getGroupMemberPartListFromNet(httpParam, callback);
            }
        });
    }

    /**
     * Fetches the partial member list from the network. NET_AND_SAVE_CACHE stores the reply so the
     * next ONLY_CACHE read in getGroupMemberPartList can show it immediately.
     */
    private void getGroupMemberPartListFromNet(HttpParam httpParam, final RequestCallback<Jmodel> callback) {

        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.NET_AND_SAVE_CACHE, new IHttpCallback(){
            @Override
            public void onSuccess(final String result, Object object) {
                final Jmodel jmodel = GsonUtils.getJmodel(result, new TypeToken<GroupMemberList>() {}.getType());
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The Jmodel is rebuilt only on "0", but it is delivered with code 1
                            // in every case, matching the cache path.
                            if ("0".equals(jmodel.getError_code())) {
                                GroupMemberList groupMemberList = (GroupMemberList) jmodel.getData();
                                buildGroupMemberList(groupMemberList, result);
                                jmodel.setData(groupMemberList);
                            }
                            callback.onResult(1, jmodel);
                        }
                    });
                }
            }

            @Override
            public void onError(final HttpException exception, Object object) {
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // A transport failure is reported as the converted HttpManager error
                            // code with null data, so the callback must handle a null Jmodel.
                            callback.onResult(HttpManager.convertErrorCode(exception.getErrorCode()), null);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取群组成员列表
     *
     * @param groupId
     * @param page
     * @param pageSize
     * @param callback
     */
    void getGroupMemberList(final int groupId, final int page, final int pageSize, final YYResultCallBack<GroupMemberList> callback) {

        // Requests the whole member list in one call: key 0 and count Integer.MAX_VALUE, which is
        // 2147483647. Paging happens only on the local read afterwards. Because page and pageSize
        // are not sent to the server, every call downloads every member.
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", String.valueOf(groupId));
        params.put("key", String.valueOf(0));
        params.put("count", String.valueOf(Integer.MAX_VALUE));

        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_USER_GET_GROUP_MEMBER_LIST, params,
                new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace) {
                        if (callback != null) {
                            callback.onPreExecute();
                        }
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace, final String result) {
                        // Parsing and database writes run on CommonThreadPoolExecutor. Only the
                        // callback calls are posted back to the main handler.
                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                Jmodel jmodel = GsonUtils.getJmodel(result, new TypeToken<GroupMemberList>() {}.getType());
                                if ("0".equals(jmodel.getError_code())) {
                                    final GroupMemberList groupMemberList = (GroupMemberList) jmodel.getData();
                                    // Replaces the Gson-built admin and member lists with UserData
                                    // objects created from the raw JSON arrays. The two getters
                                    // below therefore return those rebuilt lists.
                                    buildGroupMemberList(groupMemberList, result);
                                    List<UserData> admins = groupMemberList.getAdmins();
                                    List<UserData> members = groupMemberList.getMembers();
                                    // Contacts are updated before the group-member table, so the
                                    // page read below can join members to current user data.
                                    ESNContactsInfo.addOrUpdateUsers(admins);
                                    ESNContactsInfo.addOrUpdateUsers(members);
                                    // Stores the full server list under this group id. The paged
                                    // read that follows depends on this write having completed.
                                    GroupMemberInfo.batchInsert(String.valueOf(groupId), admins, members);

                                    // 从数据库重新读取当前页的成员
                                    GroupMemberList groupMemberListFromDb = getGroupMemberListFromDbByPage(groupId, page, pageSize);
                                    // The returned object keeps the server's other fields, but its
                                    // admin and member lists are swapped for the requested
                                    // database page. If the database count is 0, the read returns
                                    // null and the full server lists stay in place.
                                    if (groupMemberListFromDb != null) {
                                        groupMemberList.setAdmins(groupMemberListFromDb.getAdmins());
                                        groupMemberList.setMembers(groupMemberListFromDb.getMembers());
                                    }

                                    // onSuccess is posted before onCallback. The main handler runs
                                    // posted runnables in order, so the caller sees onSuccess
                                    // first.
                                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onSuccess(groupMemberList);
                                            }
                                        }
                                    });
                                }

                                // Posted for every reply, including failures, so onCallback is the
                                // one call a caller can always expect after a reply arrives.
                                ESNBaseApplication.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onCallback(jmodel);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /**
     * 获取更新的群组成员信息
     *
     * @param groupId
     * @param page
     * @param pageSize
     * @param callback
     */
    void getGroupUpdateList(final int groupId, final int page, final int pageSize, final YYResultCallBack<GroupMemberList> callback) {

        // Asks only for changes since the highest key stored locally for this group. A group with
        // no local rows depends on the value queryMaxKey returns for it.
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", String.valueOf(groupId));
        // max_key is read synchronously from the database on the calling thread, before the
        // request is sent.
        params.put("max_key", String.valueOf(GroupMemberInfo.queryMaxKey(String.valueOf(groupId))));

        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_USER_GET_GROUP_UPDATE_LIST, params,
                new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace) {
                        if (callback != null) {
                            callback.onPreExecute();
                        }
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace, final String result) {
                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                Jmodel jmodel = GsonUtils.getJmodel(result, new TypeToken<GroupMemberList>() {}.getType());
                                if ("0".equals(jmodel.getError_code())) {
                                    final GroupMemberList groupMemberList = (GroupMemberList) jmodel.getData();
                                    buildGroupMemberList(groupMemberList, result);
                                    List<UserData> admins = groupMemberList.getAdmins();
                                    List<UserData> members = groupMemberList.getMembers();
                                    List<Integer> delList = groupMemberList.getDelList();
                                    // The member table is touched only when the reply has
                                    // additions, updates or deletions. For example, one deleted id
                                    // and no new users still runs updateGroupMember.
                                    if (admins.size() > 0 || members.size() > 0 || delList.size() > 0) {
                                        GroupMemberInfo.updateGroupMember(String.valueOf(groupId), admins, members, delList);
                                    }
                                    // The contact rows are refreshed whether or not the group
                                    // table changed. With empty lists, this just passes empty
                                    // lists through.
                                    ESNContactsInfo.addOrUpdateUsers(admins);
                                    ESNContactsInfo.addOrUpdateUsers(members);
                                    // The same page rule as getGroupMemberList applies. The caller
                                    // receives the page as stored after the update, not only the
                                    // changed users.
                                    GroupMemberList groupMemberListFromDb = getGroupMemberListFromDbByPage(groupId, page, pageSize);
                                    if (groupMemberListFromDb != null) {
                                        groupMemberList.setAdmins(groupMemberListFromDb.getAdmins());
                                        groupMemberList.setMembers(groupMemberListFromDb.getMembers());
                                    }

                                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onSuccess(groupMemberList);
                                            }
                                        }
                                    });
                                }

                                ESNBaseApplication.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onCallback(jmodel);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /**
     * 添加群组管理
     *
     * @param groupId
     * @param qzId
     * @param memberIds
     * @param callback
     */
    void addGroupAdmin(int groupId, int qzId, String memberIds, final YYResultCallBack<Jmodel> callback) {

        // Sends the member id list as given. On "0", the callback's onSuccess receives the Jmodel
        // itself rather than parsed data.
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", String.valueOf(groupId));
        params.put("member_ids", memberIds);
        params.put("qz_id", String.valueOf(qzId));

        MAsyncTask.invokeApi(null, ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_USER_ADD_GROUP_ADMIN, params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace) {
                        if (callback != null) {
                            callback.onPreExecute();
                        }
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace, String result) {
                        // A null parse type means nothing is read beyond the error code and
                        // message fields.
                        Jmodel jmodel = GsonUtils.getJmodel(result, null);
                        if ("0".equals(jmodel.getError_code())) {
                            if (callback != null) {
                                callback.onSuccess(jmodel);
                            }
                        }
                        if (callback != null) {
                            callback.onCallback(jmodel);
                        }
                    }
                });
    }

    /**
     * 添加群组成员
     *
     * @param groupId
     * @param qzId
     * @param memberIds
     * @param callback
     */
    void addGroupMember(int groupId, int qzId, String memberIds, final YYResultCallBack callback) {

        // Posts through doPost like createGroup. The reply text is logged at debug level before
        // parsing.
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", String.valueOf(groupId));
        params.put("member_ids", memberIds);
        params.put("qz_id", String.valueOf(qzId));

        MAsyncTask.doPost(new NewRequestModel(null, ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_USER_ADD_GROUP_MEMBER, params), new MAsyncTask.NewOnTaskListener<String>() {
            @Override
            public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace) {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace, String result) {
                MLog.d(TAG, String.format("addGroupMember onPostExecute, result=%s", result));
                // On "0", onSuccess receives an empty string and onCallback then receives the
                // Jmodel.
                Jmodel jmodel = GsonUtils.getJmodel(result, null);
                if ("0".equals(jmodel.getError_code())) {
                    if (callback != null) {
                        callback.onSuccess("");
                    }
                }
                if (callback != null) {
                    callback.onCallback(jmodel);
                }
            }
        });
    }

    /**
     * 删除群组成员
     *
     * @param groupId
     * @param memberId
     * @param callback
     */
    void delGroupMember(int groupId, int memberId, final YYResultCallBack<Jmodel> callback) {

        // Removes a single member and sends no qz_id, unlike delGroupMembers, which sends the
        // circle id.
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", String.valueOf(groupId));
        params.put("member_id", String.valueOf(memberId));

        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_USER_DEL_GROUP_MEMBER, params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace) {
                        if (callback != null) {
                            callback.onPreExecute();
                        }
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace, String result) {
                        Jmodel jmodel = GsonUtils.getJmodel(result, null);
                        if ("0".equals(jmodel.getError_code())) {
                            if (callback != null) {
                                callback.onSuccess(jmodel);
                            }
                        }
                        if (callback != null) {
                            callback.onCallback(jmodel);
                        }
                    }
                });
    }

    /**
     * 删除群组成员（多个）
     *
     * @param groupId
     * @param qzId
     * @param userIds
     * @param callback
     */
    void delGroupMembers(int groupId, int qzId, String userIds, final YYResultCallBack<Jmodel> callback) {

        // Several users are removed in one request. The id list goes under the key userIds,
        // exactly as the caller formats it.
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", String.valueOf(groupId));
        params.put("userIds", userIds);
        params.put("qz_id", String.valueOf(qzId));

        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_USER_DEL_GROUP_MEMBERS, params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace) {
                        if (callback != null) {
                            callback.onPreExecute();
                        }
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace, String result) {
                        Jmodel jmodel = GsonUtils.getJmodel(result, null);
                        if ("0".equals(jmodel.getError_code())) {
                            if (callback != null) {
                                callback.onSuccess(jmodel);
                            }
                        }
                        if (callback != null) {
                            callback.onCallback(jmodel);
                        }
                    }
                });
    }

    /**
     * 退出群
     *
     * @param groupId
     * @param qzId
     * @param callback
     */
    void quitGroup(final int groupId, int qzId, final YYResultCallBack callback) {

        // After a successful quit, the local member rows for the group are cleared.
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", String.valueOf(groupId));
        params.put("qz_id", String.valueOf(qzId));

        MAsyncTask.invokeApi(null, ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_USER_EXIT_GROUP, params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace) {
                        if (callback != null) {
                            callback.onPreExecute();
                        }
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace, String result) {
                        Jmodel jmodel = GsonUtils.getJmodel(result, null);
                        if ("0".equals(jmodel.getError_code())) {
                            // The local rows are removed before the callback runs, so a screen
                            // that reloads in onSuccess finds the group empty.
                            GroupMemberInfo.deleteGroup(Integer.valueOf(groupId));
                            if (callback != null) {
                                callback.onSuccess("");
                            }
                        } else {
                            // Unlike most handlers here, onCallback is reached only on failure. A
                            // successful quit produces onSuccess alone.
                            if (callback != null) {
                                callback.onCallback(jmodel);
                            }
                        }
                    }
                });
    }

    /**
     * 转让群
     *
     * @param groupId
     * @param qzId
     * @param memberId
     * @param callback
     */
    void transferGroup(final int groupId, int qzId, int memberId, final YYResultCallBack callback) {

        // Hands the group to another member. The onPreExecute hook is empty, so callers never
        // receive onPreExecute for this request.
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", String.valueOf(groupId));
        params.put("member_id", String.valueOf(memberId));
        params.put("qz_id", String.valueOf(qzId));

        MAsyncTask.invokeApi(null, ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_USER_TRANSFER_GROUP, params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace) {
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace, String result) {
                        Jmodel jmodel = GsonUtils.getJmodel(result, null);
                        if ("0".equals(jmodel.getError_code())) {
                            // On success the local member rows for the group are deleted, the same
                            // step quitGroup and dismissGroup take. Later member reads will then
                            // find no rows until the list is fetched again.
                            GroupMemberInfo.deleteGroup(groupId);
                            if (callback != null) {
                                callback.onSuccess("");
                            }
                        }
                        if (callback != null) {
                            callback.onCallback(jmodel);
                        }
                    }
                });
    }

    /**
     * 解散群
     *
     * @param groupId
     * @param qzId
     * @param callback
     */
    void dismissGroup(final int groupId, int qzId, final YYResultCallBack callback) {

        // Dissolves the group. Its local member rows are deleted only after the server returns
        // "0".
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", String.valueOf(groupId));
        params.put("qz_id", String.valueOf(qzId));

        MAsyncTask.invokeApi(null, ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_USER_DISMISS_GROUP, params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace) {
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace, String result) {
                        Jmodel jmodel = GsonUtils.getJmodel(result, null);
                        if ("0".equals(jmodel.getError_code())) {
                            // Runs before onSuccess so the local table is already empty when the
                            // caller reacts.
                            GroupMemberInfo.deleteGroup(groupId);
                            if (callback != null) {
                                callback.onSuccess("");
                            }
                        }
                        if (callback != null) {
                            callback.onCallback(jmodel);
                        }
                    }
                });
    }

    /**
     * 申请加入群组
     *
     * @param groupId
     * @param memberId
     * @param qzId
     * @param callback
     */
    void applyJoinGroup(int groupId, int memberId, int qzId, final YYResultCallBack<Integer> callback) {

        // Sends a join request for memberId. On "0", the callback receives the integer state read
        // from the reply.
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", String.valueOf(groupId));
        params.put("member_id", String.valueOf(memberId));
        params.put("qz_id", String.valueOf(qzId));

        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_USE_GROUP_APPLY_JOIN, params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace) {
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace, String result) {
                        Jmodel jmodel = GsonUtils.getJmodel(result, null);
                        if ("0".equals(jmodel.getError_code())) {
                            try {
                                JSONObject jsonObj = new JSONObject(result);
                                JSONObject dataObj = jsonObj.optJSONObject("data");
                                // optInt returns 0 when data has no state field, and 0 is then
                                // passed to onSuccess like any other state.
                                int state = dataObj.optInt("state");
                                if (callback != null) {
                                    callback.onSuccess(state);
                                }
                            } catch (JSONException e) {
                            }
                        }
                        if (callback != null) {
                            callback.onCallback(jmodel);
                        }
                    }
                });
    }

    /**
     * 接受群邀请
     *
     * @param pid
     * @param groupId
     * @param qzId
     * @param callback
     */
    void acceptGroupInvite(final String pid, int groupId, int qzId, final YYResultCallBack callback) {

        // Accepts an invite and marks the invite message identified by pid. The message update
        // also runs for the listed non-zero codes, so an invite the server rejects with one of
        // those codes still leaves the pending state.
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", String.valueOf(groupId));
        params.put("qz_id", String.valueOf(qzId));

        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_USER_ACCEPT_GROUP_INVITE, params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace) {
                        if (callback != null) {
                            callback.onPreExecute();
                        }
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace, String result) {
                        Jmodel jmodel = GsonUtils.getJmodel(result, null);
                        // The same six codes are listed in all four invite and apply handlers. Any
                        // change to the set has to be repeated in each of them.
                        if ("0".equals(jmodel.getError_code()) || "26009".equals(jmodel.getError_code())
                                || "26010".equals(jmodel.getError_code()) || "26011".equals(jmodel.getError_code())
                                || "26012".equals(jmodel.getError_code()) || "28001".equals(jmodel.getError_code())) {
                            ContentValues contentValues = new ContentValues();
                            // The accept path stores pending state 1, and refuseGroupInvite stores
                            // 2 for the same message column.
                            contentValues.put("esn_pending_state", Integer.valueOf(1));
                            YYIMChatDBUtil.updateMessage(pid, contentValues);
                            // Listeners are notified after the row update, so a reload triggered
                            // by the notification reads the new state.
                            YYIMDBNotifier.getInstance().notifyMessageSinglePendingStateChange();
                        }
                        // Success for the caller is narrower than the message update: only "0"
                        // calls onSuccess, while the other listed codes reach only onCallback.
                        if ("0".equals(jmodel.getError_code())) {
                            if (callback != null) {
                                callback.onSuccess("");
                            }
                        }
                        if (callback != null) {
                            callback.onCallback(jmodel);
                        }
                    }
                });
    }

    /**
     * 拒绝群邀请
     *
     * @param pid
     * @param groupId
     * @param qzId
     * @param callback
     */
    void refuseGroupInvite(final String pid, int groupId, int qzId, final YYResultCallBack callback) {

        // Refuses an invite. It mirrors acceptGroupInvite step by step except for the state
        // written.
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", String.valueOf(groupId));
        params.put("qz_id", String.valueOf(qzId));

        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_USER_REFUSE_GROUP_INVITE, params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace) {
                        if (callback != null) {
                            callback.onPreExecute();
                        }
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace, String result) {
                        Jmodel jmodel = GsonUtils.getJmodel(result, null);
                        if ("0".equals(jmodel.getError_code()) || "26009".equals(jmodel.getError_code())
                                || "26010".equals(jmodel.getError_code()) || "26011".equals(jmodel.getError_code())
                                || "26012".equals(jmodel.getError_code()) || "28001".equals(jmodel.getError_code())) {
                            ContentValues contentValues = new ContentValues();
                            // State 2 is written for a refusal. It takes the same set of codes as
                            // the accept path.
                            contentValues.put("esn_pending_state", Integer.valueOf(2));
                            YYIMChatDBUtil.updateMessage(pid, contentValues);
                            YYIMDBNotifier.getInstance().notifyMessageSinglePendingStateChange();
                        }
                        if ("0".equals(jmodel.getError_code())) {
                            if (callback != null) {
                                callback.onSuccess("");
                            }
                        }
                        if (callback != null) {
                            callback.onCallback(jmodel);
                        }
                    }
                });
    }

    /**
     * 接受群申请
     *
     * @param groupId
     * @param qzId
     * @param memberId
     * @param callback
     */
    void acceptGroupApply(int groupId, int qzId, int memberId, final YYResultCallBack callback) {

        // Accepts a member's join request. No local message is updated here.
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", String.valueOf(groupId));
        params.put("member_id", String.valueOf(memberId));
        params.put("qz_id", String.valueOf(qzId));

        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_USER_ACCEPT_GROUP_APPLY, params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace) {
                        if (callback != null) {
                            callback.onPreExecute();
                        }
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace, String result) {
                        Jmodel jmodel = GsonUtils.getJmodel(result, null);
                        // Unlike the invite handlers, each listed code, not only "0", calls
                        // onSuccess, and onCallback then follows for all replies.
                        if ("0".equals(jmodel.getError_code()) || "26009".equals(jmodel.getError_code())
                                || "26010".equals(jmodel.getError_code()) || "26011".equals(jmodel.getError_code())
                                || "26012".equals(jmodel.getError_code()) || "28001".equals(jmodel.getError_code())) {
                            if (callback != null) {
                                callback.onSuccess("");
                            }
                        }
                        if (callback != null) {
                            callback.onCallback(jmodel);
                        }
                    }
                });
    }

    /**
     * 拒绝群申请
     *
     * @param groupId
     * @param qzId
     * @param memberId
     * @param callback
     */
    void refuseGroupApply(int groupId, int qzId, int memberId, final YYResultCallBack callback) {

        // Refuses a join request. The code handling matches acceptGroupApply: any listed code
        // counts as success.
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", String.valueOf(groupId));
        params.put("member_id", String.valueOf(memberId));
        params.put("qz_id", String.valueOf(qzId));

        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_USER_REFUSE_GROUP_APPLY, params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace) {
                        if (callback != null) {
                            callback.onPreExecute();
                        }
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface namespace, String result) {
                        Jmodel jmodel = GsonUtils.getJmodel(result, null);
                        // The same six-code success set as acceptGroupApply. Both are followed by
                        // an unconditional onCallback.
                        if ("0".equals(jmodel.getError_code()) || "26009".equals(jmodel.getError_code())
                                || "26010".equals(jmodel.getError_code()) || "26011".equals(jmodel.getError_code())
                                || "26012".equals(jmodel.getError_code()) || "28001".equals(jmodel.getError_code())) {
                            if (callback != null) {
                                callback.onSuccess("");
                            }
                        }
                        if (callback != null) {
                            callback.onCallback(jmodel);
                        }
                    }
                });
    }

    /**
     * 判断群组类型为内部或一般群
     * @param memberIds
     * @param callback
     */
    public void getInOrOrdinary(final String memberIds, final ExecCallback<BaseObjResBean<InnerGroupList>> callback) {

        // Asks the server whether the given members form an internal or an ordinary group. The
        // result is delivered through ResultUtil rather than YYResultCallBack.
        Map<String, String> params = new HashMap<>();
        // String.valueOf on a null memberIds produces the text "null", which is then sent as the
        // parameter value.
        params.put("member_ids", String.valueOf(memberIds));

        // The endpoint constant is passed both as the URL and as the third HttpParam argument.
        HttpParam  httpParam = new HttpParam(UrlConsts.GET_INORORDINARY_LISTS, params, UrlConsts.GET_INORORDINARY_LISTS);
        HttpManager.doPostAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback(){
            @Override
            public void onSuccess(HttpResult result) {
                // A null HttpResult is reported as an empty result. The cast to ResultCallback
                // relies on the caller's ExecCallback also being a ResultCallback.
                if (null == result) {
                    ResultUtil.notifyEmptyResult((ResultCallback) callback);
                    return;
                }
                // The raw reply is parsed into BaseObjResBean<InnerGroupList> and passed to
                // notifyResult, which decides how the caller is notified.
                ResultUtil.notifyResult((BaseObjResBean) GsonUtils.toObject(result.getResult(), new TypeToken<BaseObjResBean<InnerGroupList>>(){}.getType()), callback);
            }

            @Override
            public void onError(HttpExceptionResult result) {
                ResultUtil.notifyHttpError(result, callback);
            }

            @Override
            public void onStartRequest() {
                // Raised by HttpManager before the request starts, so the caller's pre-execute
                // hook runs through ResultUtil.
                ResultUtil.notifyPreExecute(callback);
            }
        });
    }

    /**
     * 从本地数据库获取该群成员的列表
     *
     * @param groupId
     * @return
     */
    GroupMemberList getGroupMemberListFromDb(int groupId) {

        // Returns every stored member of the group, or null when the stored count is 0 or less.
        // Callers must handle null, which is also what a group that was never fetched yields.
        GroupMemberList groupMemberList = null;
        int totalNum = GroupMemberInfo.queryMemberCount(String.valueOf(groupId));
        if (totalNum > 0) {
            // Page 0 with size Integer.MAX_VALUE and an empty filter string asks for all rows in
            // one query.
            groupMemberList = GroupMemberInfo.queryGroupMemberList(groupId,
                    0, Integer.MAX_VALUE, "");
        }
        return groupMemberList;
    }

    /**
     * 分页
     *
     * @param groupId
     * @param page
     * @param pageSize
     * @return
     */
    GroupMemberList getGroupMemberListFromDbByPage(int groupId, int page, int pageSize) {

        // Reads one page of stored members, or returns null when the group has no rows. The
        // member-list handlers keep the server lists when this returns null.
        GroupMemberList groupMemberList = null;
        int totalNum = GroupMemberInfo.queryMemberCount(String.valueOf(groupId));
        if (totalNum > 0) {
            // page and pageSize are passed through unchanged. The empty string is the same filter
            // argument the full read uses.
            groupMemberList = GroupMemberInfo.queryGroupMemberList(groupId, page, pageSize, "");
        }
        return groupMemberList;
    }

    /**
     * Rebuilds both lists from the raw reply text instead of using what Gson produced. Each entry
     * of data.adminList and data.memberList is turned into a UserData through
     * UserData.newInstance.
     */
    private void buildGroupMemberList(GroupMemberList groupMemberList, String result) {

        try {
            JSONObject jsonObj = new JSONObject(result);
            JSONObject dataObj = jsonObj.optJSONObject("data");
            JSONArray adminArray = dataObj.optJSONArray("adminList");
            JSONArray memberArray = dataObj.optJSONArray("memberList");
            List<UserData> admins = new ArrayList<>();
            List<UserData> members = new ArrayList<>();
            // Entries keep their order from the reply, so admin 0 in the JSON becomes
            // admins.get(0).
            for (int i = 0; i < adminArray.length(); i++) {
                JSONObject userObj = adminArray.getJSONObject(i);
                admins.add(UserData.newInstance(userObj));
            }
            for (int i = 0; i < memberArray.length(); i++) {
                JSONObject userObj = memberArray.getJSONObject(i);
                members.add(UserData.newInstance(userObj));
            }
            // Both setters are reached only after both loops finish. A JSONException partway
            // through leaves the lists exactly as Gson built them.
            groupMemberList.setAdmins(admins);
            groupMemberList.setMembers(members);
        } catch (JSONException e) {
            //ignore
        }
    }
}
