/*
 * Singleton client for the wall space REST service: each public request method turns its input
 * into a JSON body carrying a token, looks up an endpoint through WSConfigUtil, and posts it
 * through postWSRequest, which hands the raw response string or an error text to a
 * YYWSResultListener. The token lives in a volatile field; getToken(false) blocks while it asks
 * YYIMSessionManager for a new one, and getToken(true) returns whatever is cached, so init must
 * have run and finished its fetch before requests carry a real token. File uploads run on a cached
 * thread pool through FileUploadThread, which retries once after a token refresh when nothing
 * uploaded and the code is 401. destroy shuts the pool and drops the singleton so the next
 * getInstance builds a fresh manager.
 */
package com.galnovex.sns.im.wallspace;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.FileUploadResult;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.http.utils.builder.PostStringBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.provider.ITokenProvider;
import com.galnovex.sns.im.util.net.FileUploadTask;
import com.galnovex.sns.im.wallspace.wsconfig.WSConfigUtil;
import com.galnovex.sns.im.wallspace.wsconfig.WSJsonUtil;
import com.galnovex.sns.im.wallspace.wsconfig.WSSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jump.util.StringUtils;

/**
 * @Description: 空间管理类，初始化，显示功能入口
 */
public class WallSpaceManager {
    public static final String TAG = WallSpaceManager.class.getName();
    /**
     * Created eagerly when the class loads; the constructor takes the app context from YYIMChat at
     * that moment and loads WSSettings.
     */
    private static WallSpaceManager instance = new WallSpaceManager();
    /**
     * Cached pool, so each queued upload may get its own thread; shut down by destroy.
     */
    private ExecutorService sendThreadPool = null;    //异步消息处理线程池
    /**
     * Filled by registerListener and set to null by destroy.
     */
    private List<WSUpdateListener> updateListener = null;
    /**
     * Volatile because the session manager's callback may write it on another thread while request
     * methods read it through getToken(true); an empty string means no token is held.
     */
    private volatile String token = "";        //空间的token
    /**
     * Current user id set by init; empty until then, and it is the id added to member and admin
     * lists, passed to uploads and used in join or quit requests.
     */
    private String userId = "";
    private Context context = null;

    public static final int DEFAULT_SEARCH_PAGESIZE = 10;

    private WallSpaceManager() {
        sendThreadPool = Executors.newCachedThreadPool();
        updateListener = new ArrayList<WSUpdateListener>();
        context = YYIMChat.getInstance().getAppContext();
        initConfig(context);
    }

    /**
     * Synchronized on the class, the same lock destroy takes, so after destroy nulls the instance
     * a later call builds a new manager instead of returning the destroyed one.
     */
    public synchronized static WallSpaceManager getInstance() {
        if (instance == null) {
            instance = new WallSpaceManager();
        }

        return instance;
    }

    /**
     * 初始化空间配置
     */
    private void initConfig(Context context) {
        // Settings errors are only logged so the manager is still constructed.
        try {
            WSSettings.getInstance().initConfig(context);
        } catch (Exception e) {
            YYIMLogger.e(TAG, "init Config Exception in wallspace:" + e + e.toString());
        }
    }

    public void init(String userID) {
        YYIMLogger.i(TAG, "wall space manager init userID:" + userID);
        userId = userID;
        // The blocking token fetch runs on its own thread so init returns at once; requests sent
        // before it finishes carry the empty cached token.
        new Thread() {
            @Override
            public void run() {
                getToken(false);
                // getToken(true) only reads the cached value here, so this logs whether the fetch
                // above left a token.
                YYIMLogger.i(TAG, "wall space token obtained: " + !TextUtils.isEmpty(getToken(true)));

            }
        }.start();
    }

    /**
     * 设置自定义图片选择界面入口
     */
    public void setCustomImageChooseActivity(Class<? extends Activity> cls) {
        WSSettings.getInstance().setAlbumActivityClass(cls);
    }

    /**
     * 设置文件选择界面入口
     *
     * @param cls 自定义界面入口
     */
    public void setCustomFileChooseActivity(Class<? extends Activity> cls) {
        WSSettings.getInstance().setFilechooseActivityClass(cls);
    }

    /**
     * 设置自定义的wallspace连接的地址，格式不是http/https时仅记录错误日志
     *
     * @param url 带协议的完整地址
     */
    public void setCustomWallspaceUrl(String url) {
        if (TextUtils.isEmpty(url) || !StringUtils.isHttpOrHttps(url)) {
            YYIMLogger.e(TAG, "the input http/https url format is not correct");
        }
        WSSettings.getInstance().setWallspaceUrl(url);
    }

    /**
     * 获得上下文
     *
     * @return 上下文
     */
    public Context getAppContext() {
        return context;
    }

    /**
     * 获得空间访问的令牌
     * 手动获取，因为token有失效性，因此如果失效，需要手动调用token进行更新
     *
     * @param isRefresh 为true时直接返回当前令牌，为false时重新获取令牌
     * @return 空间访问的令牌
     */
    public String getToken(boolean isRefresh) {
        String tempToken = "";
        // A true flag never waits or locks; it just copies the cached value.
        if (isRefresh) {
            tempToken = token;
        } else synchronized (this) {
            // Clearing first makes the loop below wait for a new value, and readers calling
            // getToken(true) meanwhile get an empty token.
            token = "";
            // Repeats whole request rounds until a token arrives; only an interrupt flag set when
            // this check runs ends it early, and then the empty token is returned.
            while (TextUtils.isEmpty(token) && !Thread.interrupted()) {
                // The callback may fire later on another thread; only onSuccess acts, so an error
                // leaves the token empty and the wait below runs out before the next round.
                YYIMSessionManager.getInstance().getToken(true, new YYIMCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        token = (String) o;
                    }

                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
                // Each round polls once a second for at most 30 seconds before asking again.
                int retrycount = 30;
                while (TextUtils.isEmpty(token) && retrycount > 0) {
                    retrycount -= 1;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
            // Read after the wait, so this is the token the callback stored, or empty if the loop
            // ended on an interrupt.
            tempToken = token;
        }
        return tempToken;
    }

    private String getCurrentUserId() {
        return userId;
    }

    /**
     * Parses the caller's JSON and adds the cached token only if the body has no token key, so a
     * caller-supplied token, even an empty one, is sent as given.
     */
    private JSONObject jsonReviseToObject(String content) {
        JSONObject object = JSON.parseObject(content);
        if (!object.containsKey("token")) {
            object.put("token", getToken(true));
        }
        return object;
    }

    /**
     * 直接使用json串创建空间接口
     *
     * @param json     创建空间的json请求串
     * @param listener 空间创建结果回调的监听
     */
    public void createWallSpace(String json, YYWSResultListener listener) {
        // This and the other JSON-string methods below send the caller's body, with the token
        // filled in, asynchronously to the endpoint that WSConfigUtil names.
        sendSpaceRestRequest(WSConfigUtil.getSpaceCreateServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 直接使用json串修改空间接口
     *
     * @param json     修改空间的json请求串
     * @param listener 空间修改结果回调的监听
     */
    public void modifyWallSpace(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getSpaceModifyServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 直接使用json串删除空间
     *
     * @param json     删除空间的json请求串
     * @param listener 结果回调的监听
     */
    public void deleteWallSpace(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getSpaceDeleteServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 直接使用json串获取用户的空间列表
     *
     * @param json     获取空间列表的json请求串
     * @param listener 结果回调的监听
     */
    public void getMyWallSpaceList(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getMySpaceListServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 直接使用json串获取用户的空间信息
     *
     * @param json     查询空间的json请求串
     * @param listener 结果回调的监听
     */
    public void getWallSpaceByKey(String json, YYWSResultListener listener) {
        // The search endpoint is looked up with an empty keyword here, whereas
        // searchWallSpaceByKeyword passes its query text.
        sendSpaceRestRequest(WSConfigUtil.getWallSpaceSearchServer(""), jsonReviseToObject(json), listener);
    }

    /**
     * 直接使用json串加入空间
     *
     * @param json     加入空间的json请求串
     * @param listener 结果回调的监听
     */
    public void joinWallSpace(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getSpaceJoinServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 使用json串申请加入空间
     *
     * @param json     申请加入空间的json请求串
     * @param listener 结果回调的监听
     */
    public void applyInWallSpace(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getSpaceApplyInServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 使用json串申离开空间
     *
     * @param json     离开空间的json请求串
     * @param listener 结果回调的监听
     */
    public void quitWallSpace(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getSpaceQuitServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 群管理员删除群成员json串
     *
     * @param json 删除群成员的json串
     */
    public void removeSbFromSpace(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getRemoveSbFromSpaceServer(), jsonReviseToObject(json), listener);
    }


    /**
     * 群管理员添加群成员json串
     *
     * @param json 添加群成员的json串
     */
    public void addSbInSpace(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getAddSbInSpaceServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 批量获取指定用户已加入的空间，该接口可用于及时更新空间信息
     *
     * @param json 批量获取指定用户已加入的空间json串
     */
    public void getJoinedSpaces(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getSpaceListBySbServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 查询某个空间的成员列表
     *
     * @param json 查询某个空间的成员列表json串
     */
    public void getSpaceMembers(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getMembersInSpaceServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 获取@用户的回复列表
     *
     * @param json 获取@用户的回复列表json串
     */
    public void getPostsRelatedToMe(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getRelatedPostsServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 删除回复
     *
     * @param json 删除回复的json串
     */
    public void deleteReply(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getReplyDeleteServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 直接使用json串删除动态的接口
     *
     * @param json 删除动态的json请求串
     */
    public void deletePost(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getDeletePostServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 直接使用json串修改动态的接口
     *
     * @param json 修改动态的json请求串
     */
    public void modifyPost(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getModifyPostServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 同意指定的申请人的申请（管理员操作 ）
     *
     * @param json 需要同意的申请列表json串
     */
    public void batchAgreeApplies(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getBatchAgreeApplyServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 拒绝指定的申请人的申请（管理员操作 ）
     *
     * @param json 需要拒绝的申请列表json串
     */
    public void batchDenyApplies(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getBatchDenyApplyServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 查询针对某空间的管理员未处理的申请
     *
     * @param json 查询条件json串
     */
    public void searchUnSolvedAppliesInSpace(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getUnSolvedAppliesServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 查询某管理员所处理的申请
     *
     * @param json 查询条件json串
     */
    public void getAppliesByAdmin(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getAppliesByAdminServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 直接使用json串获取消息列表
     *
     * @param json 获取消息列表请求串
     */
    public void getNotifyList(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getNotifyListServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 直接使用json串获取单条的动态信息
     *
     * @param json 获取单条的动态信息的请求串
     */
    public void getSingleDynamic(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getSingleDynamicServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 指定用户批量加群
     *
     * @param json 批量加群的json串
     */
    public void batchPullInSpace(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getBatchInviteServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 查询申请状态
     *
     * @param json 查询申请状态的json串
     */
    public void checkApplyStatus(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getCheckApplyServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 创建空间接口
     *
     * @param spaceName    创建的空间名
     * @param introduction 创建的空间的简介
     * @param singles      创建的空间的成员列表,当前用户会被加入成员列表
     * @param postRight    发表权限
     * @param listener     空间创建结果回调的监听
     */
    public void createWallSpace(String spaceName, String introduction, List<String> singles, int postRight, YYWSResultListener listener) {
        // Passing null admins makes the overload below name the current user as the only admin.
        createWallSpace(spaceName, introduction, singles, null, postRight, listener);
    }

    /**
     * 创建空间接口
     *
     * @param spaceName    创建的空间名
     * @param introduction 创建的空间的简介
     * @param singles      创建的空间的成员列表
     * @param postRight    发表权限
     * @param listener     空间创建结果回调的监听
     */
    public void createWallSpace(String spaceName, String introduction, List<String> singles, List<String> admins, int postRight, YYWSResultListener listener) {
        // Adds the current user to the caller's list in place when missing; a null list becomes a
        // new list holding only that user. For example singles [a, b] with user u becomes [a, b,
        // u].
        List<String> userIdList = singles;
        if (singles != null && !singles.contains(getCurrentUserId())) {
            singles.add(getCurrentUserId());
        } else {
            if (singles == null) {
                userIdList = new ArrayList<String>();
                userIdList.add(getCurrentUserId());
                singles = userIdList;
            }
        }

        // Null admins become [current user]; a supplied admin list is sent unchanged, even without
        // the current user.
        List<String> adminsList = admins;
        if (admins == null) {
            adminsList = new ArrayList<String>();
            adminsList.add(getCurrentUserId());
        }
        // Uses the cached token without refreshing it.
        createWallSpace(getToken(true), spaceName, introduction, singles, adminsList, postRight, listener);
    }

    public void createWallSpace(String curToken, String spaceName, String introduction, List<String> singles, List<String> admins, int postRight, YYWSResultListener listener) {
        String cleanToken = curToken;
        // The body is built by WSJsonUtil from the token passed in; no fallback to the cached
        // token happens here.
        JSONObject creationJson = WSJsonUtil.getWSCreationJson(cleanToken, spaceName, introduction, singles, admins, postRight);
        sendSpaceRestRequest(WSConfigUtil.getSpaceCreateServer(), creationJson, listener);
    }

    /**
     * 空间内添加文本回复接口
     */
    public void addTextReply(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getReplyAddServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 空间內加赞回复接口
     */
    public void addPraiseReply(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getPraiseReplyServer(), jsonReviseToObject(json), listener);
    }


    /**
     * 空间內取消赞回复接口
     */
    public void cancelPraiseReply(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getPraiseCancelServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 查询赞数量接口
     */
    public void getPraiseNum(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getPraiseCountServer(), jsonReviseToObject(json), listener);
    }


    /**
     * 获取动态列表接口
     */
    public void getPostList(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getPostListServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 查询某条动态的文字回复数接口
     */
    public void getTextReplyNum(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getReplyTextCountServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 获取空间列表接口
     */
    public void getWallSpaceList(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getWallSpaceListServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 同步发布动态接口
     */
    public void publishPostSync(String json, YYWSResultListener listener) {
        // Runs the POST on the calling thread and calls the listener before returning, so this
        // call blocks for the whole request.
        sendSyncRestRequest(WSConfigUtil.getPostPublishServer(), jsonReviseToObject(json), listener);
    }

    /**
     * 异步发布动态接口
     */
    public void publishPostAsync(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getPostPublishServer(), jsonReviseToObject(json), listener);
    }

    public void searchUser(String json, YYWSResultListener listener) {
        sendSpaceRestRequest(WSConfigUtil.getQueryUserInfoServer(), jsonReviseToObject(json), listener);
    }

    private void sendSyncRestRequest(String requestUrl, JSONObject content, YYWSResultListener listener) {
        postWSRequest(requestUrl, true, content.toJSONString(), listener);
    }

    /**
     * Asynchronous path; the listener is called later from the HTTP client's callback.
     */
    private void sendSpaceRestRequest(String requestUrl, JSONObject content, YYWSResultListener listener) {
        postWSRequest(requestUrl, false, content.toJSONString(), listener);
    }

    /**
     * Blocks while fetching a new token, then overwrites the token only in bodies that already
     * carry one, and posts again the same way as before.
     */
    private void updateTokenAndReSend(String requestUrl, boolean sync, String content, YYWSResultListener listener) {
        String newToken = getToken(false);
        // Parses the already serialised body again so only the token value changes.
        JSONObject jsonObj = JSON.parseObject(content);
        if (jsonObj.containsKey("token")) {
            jsonObj.put("token", newToken);
        }

        postWSRequest(requestUrl, sync, jsonObj.toJSONString(), listener);
    }

    /**
     * Failures are logged and reported to the listener's onError. On success the listener receives
     * the raw response string.
     */
    private void postWSRequest(String requestUrl, boolean sync, String content, final YYWSResultListener resultListener) {
        final BaseBuilder postBuilder = YYHttpClient.postString()
                .content(content)
                .mediaType(PostStringBuilder.JSON_MEDIA_TYPE)
                .url(requestUrl);

        // Both the synchronous and the asynchronous paths report through this one callback, which
        // logs and forwards an error text or the raw response.
        StringCallback callback = new StringCallback() {
            @Override
            public void onError(Request request , Throwable e) {
                // The Throwable's text is folded into the message the listener receives.
                YYIMLogger.e(TAG, e);
                resultListener.onError("request failure:" + e);
            }

            @Override
            public void onSuccess(final String response) {
                YYIMLogger.i(TAG, "receieve request  response" + response.toString());
                resultListener.onResult(response.toString());
            }
        };
        if (sync) {
            try {
                // Everything inside the try, including the listener's own onResult, is caught, so
                // an exception thrown by the listener is passed back to it as onError with a null
                // request.
                callback.onSuccess(callback.parseNetworkResponse(postBuilder.build().execute()));
            } catch (Exception e) {
                callback.onError(null, e);
            }
        } else {
            // The HTTP client runs the request and invokes the callback itself; this method
            // returns at once.
            postBuilder.build().execute(callback);
        }
    }

    /**
     * 修改空间接口
     */
    public void modifyWallSpace(String spaceId, String spaceName, String introduction, List<String> singles, List<String> admins, int postRight, YYWSResultListener listener) {
        // Builds the body with the cached token; no refresh happens here.
        JSONObject modifyJson = WSJsonUtil.getWSModifyJson(getToken(true), spaceId, spaceName, introduction, singles, admins, postRight);
        sendSpaceRestRequest(WSConfigUtil.getSpaceModifyServer(), modifyJson, listener);
    }


    /**
     * 获取用户空间列表
     */
    public void getMyWallSpaceList(String userId, int startIndex, int pageSize, YYWSResultListener listener) {
        JSONObject queryJson = WSJsonUtil.getUserSpaceListJson(getToken(true), userId, startIndex, pageSize);
        sendSpaceRestRequest(WSConfigUtil.getMySpaceListServer(), queryJson, listener);
    }

    /**
     * 获取所有的群的简单信息
     */
    @Deprecated
    public void getAllSpaceList(YYWSResultListener listener) {
        // Sends an empty JSON object, so no token is included.
        sendSpaceRestRequest(WSConfigUtil.getAllSpaceListServer(), new JSONObject(), listener);
    }

    /**
     * 根据id获取一个群的信息，当前未实现
     */
    public void getOneSpaceById(String spaceId, YYWSResultListener listener) {

    }

    /**
     * 搜索空间，根据空间名称
     */
    public void searchWallSpaceByKeyword(String queryInfo, YYWSResultListener listener) {
        // Starts at index 0 with DEFAULT_SEARCH_PAGESIZE, which is 10.
        searchWallSpaceByKeyword(queryInfo, 0, DEFAULT_SEARCH_PAGESIZE, listener);
    }

    /**
     * 搜索空间，根据空间名称.一般是用于翻页搜索
     */
    public void searchWallSpaceByKeyword(String queryInfo, int startIndex, int pageSize, YYWSResultListener listener) {
        JSONObject queryJson = WSJsonUtil.getSpaceListByNameJson(getToken(true), queryInfo, startIndex, pageSize);
        // The keyword goes both into the body and into the endpoint lookup.
        sendSpaceRestRequest(WSConfigUtil.getWallSpaceSearchServer(queryInfo), queryJson, listener);
    }

    /**
     * 加入群
     *
     * @param spaceId  用户要加入的群的id
     */
    public void joinInWallSpace(String spaceId, YYWSResultListener listener) {
        // Joins as the user id set by init.
        JSONObject queryJson = WSJsonUtil.getWSJoinJson(getToken(true), getCurrentUserId(), spaceId);
        sendSpaceRestRequest(WSConfigUtil.getSpaceJoinServer(), queryJson, listener);
    }

    /**
     * 退出空间
     *
     * @param spaceName 要退出的空间
     */
    public void quitWallSpacebyName(String spaceName, YYWSResultListener listener) {
        JSONObject queryJson = WSJsonUtil.getWSQuitJson(getToken(true), getCurrentUserId(), spaceName);
        sendSpaceRestRequest(WSConfigUtil.getSpaceQuitServer(), queryJson, listener);
    }

    /**
     * 上传文件接口
     */
    public void uploadFile(File[] files, int fileType, YYWSResultListener listener) {
        // Both branches pass the same defaults; what differs by type is decided later in
        // FileUploadThread from fileType alone.
        if (fileType == 1) {
            uploadFile(files, fileType, getCurrentUserId(), null, 1, 0, 0, 0, 0, listener);
        } else {
            uploadFile(files, fileType, getCurrentUserId(), null, 1, 0, 0, 0, 0, listener);
        }
    }

    /**
     * 上传文件接口
     */
    public void uploadFile(File[] files, final int fileType, final String userId, final String remark, final int original, final int playTime, final long fileSize, final int imageHeight, final int imageWidth, YYWSResultListener listener) {
        // 执行发送
        sendThreadPool.execute(new FileUploadThread(files, fileType, listener));
    }

    public void processNewPost() {
    }

    public void processNewPraise() {
    }

    public void processNewReply(String replyId) {
    }

    /**
     * Null listeners are rejected with a log; duplicates are kept, as the list does not check for
     * them.
     */
    public void registerListener(WSUpdateListener listener) {
        if (listener == null) {
            YYIMLogger.e(TAG, "the listener to register can't be null");
            return;
        }
        updateListener.add(listener);
    }

    public ITokenProvider getWsTokenProvider() {
        return YYIMProviderHandler.getInstance().getTokenProvider();
    }

    /**
     * shutdown lets queued uploads finish but refuses new ones, so uploadFile on this instance
     * afterwards is rejected by the pool.
     */
    public void destroy() {
        if (sendThreadPool != null) {
            sendThreadPool.shutdown();
        }
        updateListener = null;
        context = null;
        // Clears the singleton only if it is still this object, under the same lock as
        // getInstance, so a newer manager is not dropped.
        synchronized (WallSpaceManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * Inner class, so it reads the manager's current user id and refreshes its token; one instance
     * handles one upload request.
     */
    class FileUploadThread implements Runnable {
        private File[] file;
        private int type;
        private final YYWSResultListener resultListener;

        public FileUploadThread(File[] file, int type, YYWSResultListener listener) {
            this.file = file;
            this.type = type;
            this.resultListener = listener;
        }

        @Override
        public void run() {

            Map<String, Object> params = new HashMap<String, Object>();
            // Type 1 uploads as mediaType 1 with original set to 1; type 2 and any other value
            // upload as mediaType 2.
            switch (type) {
                case 1:
                    params.put("original", 1); //默认发送原图
                    params.put("mediaType", 1);
                    break;
                case 2:
                    params.put("mediaType", 2);
                    break;
                default:
                    params.put("mediaType", 2);
                    break;
            }

            FileUploadResult result = upload(file, getCurrentUserId(), params);
            // Any uploaded file counts as success: with 3 files of which 2 upload, the listener
            // gets onSuccess with two paths and the part-success message.
            if (!isEmpty(result.getDownloadPath())) {
                resultListener.onSuccess(result);
                return;
            }

            //上传失败
            //401时刷新令牌后重新上传
            if (result.getResultCode() == 401) {
                // Reached only when no file uploaded and the last failing file reported 401; a
                // single retry follows the token refresh.
                updateTokenAndReUpload(file, params);
            } else {
                resultListener.onError("upload failure , error code:" + result.getResultCode());
            }
        }

        private boolean isEmpty(List<?> list) {
            // Null and empty path lists both count as no upload.
            return list == null || list.size() <= 0;
        }

        /**
         * Blocks this pool thread until a new token is held, then uploads every file again once,
         * with no further retry.
         */
        private void updateTokenAndReUpload(File[] file, Map<String, Object> params) {
            getToken(false);
            //再传一次
            FileUploadResult result = upload(file, getCurrentUserId(), params);
            if (!isEmpty(result.getDownloadPath())) {
                resultListener.onSuccess(result);
            } else {
                resultListener.onError("reupload failure , error code:" + result.getResultCode());
            }
        }

        /**
         * One FileUploadTask serves every file in turn; each success appends its download path and
         * each failure overwrites the result code, so the last failure's code wins.
         */
        private FileUploadResult upload(File[] files, String curUserid, Map<String, Object> params) {
            FileUploadResult uploadResult = new FileUploadResult();
            FileUploadTask uploadTask = new FileUploadTask();
            for (File eachFile : files) {
                // The task gets the file's own name, the current user id and the shared media
                // parameters.
                if (uploadTask.upload(eachFile, eachFile.getName(), curUserid, params)) {
                    uploadResult.add(uploadTask.getDownLoadPath());
                } else {
                    uploadResult.setResultCode(uploadTask.getCode());
                }
            }

            // Result code is 200 only when every file has a path. An empty array also gives 0 == 0
            // and code 200, but with no paths run reports it as an error with code 200.
            if (files.length == uploadResult.getDownloadPath().size()) {
                uploadResult.setResultCode(200); //全部上传成功
            } else if (!isEmpty(uploadResult.getDownloadPath()) && files.length > uploadResult.getDownloadPath().size()) {
                // Set only when some but not all files uploaded; the result code then stays that
                // of the last failure.
                uploadResult.setErrorMessage("part success, not all files upload success");
            }
            // 全部上传失败时保留最后一次失败的错误码，不设置额外的错误信息

            return uploadResult;
        }
    }
}
