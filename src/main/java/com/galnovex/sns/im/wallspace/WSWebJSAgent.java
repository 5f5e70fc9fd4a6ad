/*
 * Bridges JavaScript in a WebView to WallSpaceManager. Most @JavascriptInterface methods pass
 * their string through filterJIDAndReplace, forward it to the manager with an anonymous
 * YYWSResultListener, and answer the page from onResult via runJsFunction, which loads a
 * "javascript:window.JSFN.<callback>(<result>)" URL on the UI thread. One static instance is kept
 * per WebView; getInstance(activity, webView) must run before init(userId), which stores the id
 * used for placeholder substitution and registers the update listener. Publishing with files takes
 * two steps: postPathListToJs records the paths the user picked, and publishPost uploads only
 * paths from that record and then publishes the post with the returned download paths while an
 * optional progress dialog shows.
 */
package com.galnovex.sns.im.wallspace;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.sns.im.entity.FileUploadResult;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.common.JSONTool;
import com.galnovex.sns.im.wallspace.entity.ReceivedResult;
import com.galnovex.sns.im.wallspace.provider.IProgressDialogProvider;
import com.galnovex.sns.im.wallspace.wsconfig.WSJsonUtil;
import com.galnovex.sns.im.wallspace.wsconfig.WSSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * webview交互桥接类
 * 回调都通过调用{@link #runJsFunction(String, String)}进行
*/
public class WSWebJSAgent {
    private static final String TAG = WSWebJSAgent.class.getName();

    /**
     * Placeholder token that filterJIDAndReplace swaps for userId. The page can send it instead of
     * the real id.
     */
    private static final String JIDMODESTRING = "_wallspaceJID_";

    /**
     * Shared instance. getInstance replaces it when a different WebView is passed, and destroy
     * clears it.
     */
    private static WSWebJSAgent instance = null;

    private WebView webView;

    /**
     * The WebView the current instance was built for. getInstance compares it by reference to
     * decide whether to rebuild.
     */
    private WebView lastWebView;

    private Activity activity;

    /**
     * Handed to WallSpaceManager in init, so pushed updates become JS callbacks.
     */
    private UpdateListenerImpl notifyListener = new UpdateListenerImpl();

    private ProgressDialog progressDialog;

    /**
     * Stays null until init runs. Each new instance from getInstance starts without it.
     */
    private String userId;

    private Dialog cusDialog;

    /**
     * When set, it is shown and cancelled in place of the default ProgressDialog.
     */
    private IProgressDialogProvider customProDialog;

    /**
     * Defaults to false, so no dialog appears during uploads unless a provider is set or this is
     * enabled.
     */
    private boolean useDefaultProgressDialog = false;

    /**
     * Concurrent set because postPathListToJs is called from app code, while publishPost runs on
     * the WebView's JavaScript bridge thread. It lives as long as this instance.
     */
    private final Set<String> chosenFilePaths =
            Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private WSWebJSAgent(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Synchronized so concurrent callers get one instance. Example: the first call with WebView A
     * creates an instance, a repeat call with A returns it, and a call with WebView B builds a
     * fresh instance. That fresh instance has no userId and an empty chosen-path set, so init must
     * be called again.
     */
    public synchronized static WSWebJSAgent getInstance(Activity activity,
            WebView webView) {
        if (instance == null) {
            instance = new WSWebJSAgent(activity, webView);
            instance.lastWebView = webView;
        } else {
            if (instance.lastWebView != webView) {
                instance = new WSWebJSAgent(activity, webView);
                instance.lastWebView = webView;
            }
        }
        return instance;
    }

    /**
     * Returns null before the two-argument getInstance has run, or after destroy.
     */
    public static WSWebJSAgent getInstance() {
        return instance;
    }

    /**
     * Exceptions from the manager are logged and swallowed, so the call still returns. It returns
     * the static instance, not necessarily this object.
     */
    public WSWebJSAgent init(final String userId) {
        try {
            this.userId = userId;
            WallSpaceManager.getInstance().init(userId);
            WallSpaceManager.getInstance().registerListener(notifyListener);
        } catch (Exception e) {
            YYIMLogger.e(TAG, e.toString() + e);
        }
        return instance;
    }

    /**
     * 创建空间
     * @param spaces 空间参数
     */
    @JavascriptInterface
    public void createWallSpace(String spaces) {
        // The filtered text is what gets sent. It may be empty if the markup check rejected the
        // input.
        spaces = filterJIDAndReplace(spaces);
        // Only onResult reaches the page. onSuccess and onError are empty, so an error produces no
        // JS callback.
        WallSpaceManager.getInstance().createWallSpace(spaces, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("createSpaceCallback", result);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 删除空间
     * @param param 请求参数;格式如下{"userId":"001@im.example","spaceId":"9e2f567d-ac7d-4977-9a6e-9c29de16b181"}
     */
    @JavascriptInterface
    public void deleteWallSpace(String param) {
        param = filterJIDAndReplace(param);
        // The reply reaches the page as window.JSFN.deleteSpaceCallback.
        WallSpaceManager.getInstance().deleteWallSpace(param, new YYWSResultListener() {
            @Override
            public void onResult(String result) {
                runJsFunction("deleteSpaceCallback", result);
            }

            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 修改空间信息
     * @param spaces 空间参数
     */
    @JavascriptInterface
    public void modifyWallSpace(String spaces) {
        spaces = filterJIDAndReplace(spaces);
        WallSpaceManager.getInstance().modifyWallSpace(spaces, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("modifyWallSpaceCallback", result);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 获取当前用户的空间列表
     */
    @Deprecated
    @JavascriptInterface
    public void getMyWallSpace() {
        // The string is not filtered. The result is delivered to a page function literally named
        // functionName.
        WallSpaceManager.getInstance().getAllSpaceList(new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                YYIMLogger.i("TT", result);
                runJsFunction("functionName", result);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 获取所有空间列表
     */
    @JavascriptInterface
    public void getWallSpaceList(String param) {
        param = filterJIDAndReplace(param);
        // Placeholder substitution matters for list queries whose JSON carries the caller's id as
        // the token.
        WallSpaceManager.getInstance().getWallSpaceList(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("listSpacesCallback", result);
                YYIMLogger.i("getWallSpaceList", result);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 通过关键字查找空间
     * @param keyword 搜索关键字
     */
    @JavascriptInterface
    public void searchWallSpaceByKey(String keyword) {
        keyword = filterJIDAndReplace(keyword);
        // The keyword goes through the same JSON check as the other calls. A bare keyword fails
        // parsing, which is only logged, and is still sent.
        WallSpaceManager.getInstance().getWallSpaceByKey(keyword, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("spaceSearchCallback", result);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 加入空间
     */
    @JavascriptInterface
    public void joinWallSpace(String param) {
        param = filterJIDAndReplace(param);
        // Joining answers through joinSpaceCallback. applyInWallSpace below uses a separate
        // applyInSpaceCallback, so the page can tell direct joins from applications.
        WallSpaceManager.getInstance().joinWallSpace(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("joinSpaceCallback", result);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 申请加入空间
     */
    @JavascriptInterface
    public void applyInWallSpace(String param) {
        param = filterJIDAndReplace(param);
        WallSpaceManager.getInstance().applyInWallSpace(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("applyInSpaceCallback", result);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 退出空间
     */
    @JavascriptInterface
    public void quitWallSpace(String param) {
        param = filterJIDAndReplace(param);
        WallSpaceManager.getInstance().quitWallSpace(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("quitSpaceCallback", result);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     *从空间中移除人
     */
    @JavascriptInterface
    public void removeSbFromSpace(String param) {
        param = filterJIDAndReplace(param);
        // The onResult body is empty, so the page gets no callback for a removal.
        WallSpaceManager.getInstance().removeSbFromSpace(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {

            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 添加人到空间
     */
    @JavascriptInterface
    public void addSbInSpace(String param) {
        param = filterJIDAndReplace(param);
        // The result is both sent to the page and logged.
        WallSpaceManager.getInstance().addSbInSpace(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("addSbInCallback", result);
                YYIMLogger.i(TAG + "addSbInSpace:", result);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 当前用户已加入的空间
     */
    @JavascriptInterface
    public void getJoinedSpaces(String param) {
        param = filterJIDAndReplace(param);
        WallSpaceManager.getInstance().getJoinedSpaces(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("mySpacesCallback", result);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 获取空间内人员
     */
    @JavascriptInterface
    public void getSpaceMembers(String param) {
        param = filterJIDAndReplace(param);
        WallSpaceManager.getInstance().getSpaceMembers(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("getSpaceMembersCallback", result);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 返回
     */
    @JavascriptInterface
    public void backButtonPressed() {
        // Posted to the WebView because bridge methods run off the UI thread, while WebView
        // navigation must happen on it.
        webView.post(new Runnable()
        {
            public void run()
            {
                // Goes back if there is history. Otherwise it finishes the activity. If webView
                // was cleared before the runnable ran, it does neither.
                if ((webView != null) && (webView.canGoBack()))
                {
                    webView.goBack();
                } else {
                    // close for the activity
                    if (webView != null) {
                        activity.finish();
                    }
                }
            }
        });
    }

    /**
     * 评论
     */
    @JavascriptInterface
    public void addTextReply(String json) {
        // Logs the raw text before placeholder substitution and filtering.
        YYIMLogger.e(TAG, "reply:" + json);
        json = filterJIDAndReplace(json);
        // An empty string here means the markup check rejected the input, so nothing is sent and
        // no callback fires.
        if ("".equals(json)) {
            return;
        }
        WallSpaceManager.getInstance().addTextReply(json, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("replyCallback", result);
                YYIMLogger.i(TAG + ".addTextReply", result);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 获取回复数
     */
    @JavascriptInterface
    public void getReplyCount(String param) {
        param = filterJIDAndReplace(param);
        // The request uses the manager's getTextReplyNum, and the answer goes to
        // getReplyCountCallback.
        WallSpaceManager.getInstance().getTextReplyNum(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("getReplyCountCallback", result);
                YYIMLogger.i(TAG + ".getTextReplyCount", result);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 添加赞
     */
    @JavascriptInterface
    public void addPraiseReply(String param) {
        param = filterJIDAndReplace(param);
        // Adding and cancelling a like both go through the manager. Only this method has a named
        // page callback.
        WallSpaceManager.getInstance().addPraiseReply(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("praiseCallback", result);
                YYIMLogger.i(TAG + ".addPraiseReply", result);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 获取赞数量
     */
    @JavascriptInterface
    public void getPraiseCount(String param) {
        param = filterJIDAndReplace(param);
        // The request uses the manager's getPraiseNum, and the answer goes to
        // getPraiseCountCallback.
        WallSpaceManager.getInstance().getPraiseNum(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("getPraiseCountCallback", result);
                YYIMLogger.i("getPraiseCount", result);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 获取文布列表
     */
    @JavascriptInterface
    public void getPostList(String param) {
        param = filterJIDAndReplace(param);
        // The result is delivered as postRefreshCallback, so the page treats every list fetch as a
        // refresh.
        WallSpaceManager.getInstance().getPostList(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("postRefreshCallback", result);
                YYIMLogger.i(TAG + ".getPostList", result);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Maps a post docType to the upload mediaType. 1 maps to 1, and any other value, for example 2
     * or 3, maps to 2.
     */
    private int transToMediaType(int docType) {
        int mediaType = 2;
        switch (docType) {
            case 1: {
                mediaType = 1;
                break;
            }
        }
        return mediaType;
    }

    /**
     * Shows the dialog, uploads the files, and only after a successful upload publishes the post.
     * The dialog is closed when the publish returns a result. If the upload or the publish fails,
     * it is closed with a toast.
     */
    protected void uploadFileWithContent(final JSONObject content,
                                         final File[] files, final int mediaType) {
        showDialog();
        WallSpaceManager.getInstance().uploadFile(files, mediaType, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
                // Only a FileUploadResult carries download paths. Other results do not continue to
                // publishing.
                if (result instanceof FileUploadResult) {
                    List<String> downloadPath = ((FileUploadResult)result).getDownloadPath();
                    // The download paths go into contentObj, which had its "files" key removed in
                    // publishPost. The published body therefore lists attachIds instead of local
                    // paths.
                    content.put("attachIds", downloadPath);
                    // Runs synchronously inside the upload callback, so publishing starts only
                    // after the upload has finished.
                    WallSpaceManager.getInstance().publishPostSync(content.toJSONString(), new YYWSResultListener() {
                        @Override
                        public void onSuccess(ReceivedResult result) {
                        }

                        @Override
                        public void onResult(String result) {
                            runJsFunction("publishPostCallback", result);
                            cancelDialog(null);
                        }

                        @Override
                        public void onError(String error) {
                            YYIMLogger.e(TAG, "publish error:" + error);
                            // A null message closes the dialog silently. A non-empty one also
                            // shows a toast.
                            cancelDialog("文件发送失败");
                        }
                    });
                }
            }

            @Override
            public void onResult(String result) {
            }

            @Override
            public void onError(String error) {
                YYIMLogger.e(TAG, "upload error:" + error);
                cancelDialog("文件发送失败");
            }
        });
    }

    /**
     * True only for a non-null, non-empty list.
     */
    private static boolean hasItem(List<Object> list) {
        if (list != null) {
            if (!list.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 发布文布
     * textOnly 的时候走异步，带文件的时候，走同步
     */
    @JavascriptInterface
    public void publishPost(String content) {
        // Chooses between a text-only asynchronous publish and an upload followed by a synchronous
        // publish, depending on the "files" field.
        content = filterJIDAndReplace(content);
        // If parsing yields null, the method returns without any callback.
        final JSONObject contentObj = JSONObject.parseObject(content);
        if (contentObj == null) {
            return;
        }
        Object files = contentObj.get("files");
        // The files value is compared as text. A missing key, "", or "[]" all count as no files.
        String filePath = files == null ? null : files.toString();
        // Removing the key affects only contentObj, which the upload branch publishes. The
        // text-only branch sends the original content string.
        contentObj.remove("files");
        if ("".equals(filePath) || "[]".equals(filePath) || filePath == null) {
            // text only
            WallSpaceManager.getInstance().publishPostAsync(content, new YYWSResultListener() {
                @Override
                public void onSuccess(ReceivedResult result) {
                }

                @Override
                public void onResult(String result) {
                    runJsFunction("publishPostCallback", result);
                    YYIMLogger.i(TAG + ".publishPost", result + Thread.currentThread().getName());
                }

                @Override
                public void onError(String error) {

                }
            });
        } else {
            // 需要上传文件
            final JSONObject post = contentObj.getJSONObject("post");
            // Defaults to 2 when "post" or its docType is missing. That default leads to mediaType
            // 2.
            int docType = 2;
            if (post != null && post.containsKey("docType")) {
                docType = post.getIntValue("docType");
            }
            final int mediaType = transToMediaType(docType);

            // Each listed path must be in chosenFilePaths, matched by exact string. Example: files
            // ["/a.jpg","/b.jpg"] with only /a.jpg picked uploads one file and logs /b.jpg. If
            // none match, nothing is uploaded and no callback fires.
            List<Object> fileList = JSONTool.transformJSONStr2List(filePath);
            if (fileList != null) {
                if (hasItem(fileList)) {
                    List<File> chosenFiles = new ArrayList<File>();
                    for (Object item : fileList) {
                        String path = String.valueOf(item);
                        if (chosenFilePaths.contains(path)) {
                            chosenFiles.add(new File(path));
                        } else {
                            YYIMLogger.e(TAG, "file was not chosen by the user: " + path);
                        }
                    }
                    if (!chosenFiles.isEmpty()) {
                        // Converted to an array because the manager's uploadFile takes File[].
                        File[] filePathes = chosenFiles.toArray(new File[chosenFiles.size()]);
                        uploadFileWithContent(contentObj, filePathes, mediaType);
                    }
                }
            }
        }
    }

    /**
     * 搜索人物
     */
    @JavascriptInterface
    public void searchUser(String param) {
        param = filterJIDAndReplace(param);
        // The result goes to searchUserCallback. The log tag reads getUsersInfo.
        WallSpaceManager.getInstance().searchUser(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("searchUserCallback", result);
                YYIMLogger.i(TAG + ".getUsersInfo", result);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 取消赞
     */
    @JavascriptInterface
    public void cancelPraiseReply(String param) {
        param = filterJIDAndReplace(param);
        WallSpaceManager.getInstance().cancelPraiseReply(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("", result);
                YYIMLogger.i(TAG + ".cancelPraiseReply", result);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 提醒我的信息列表
     */
    @JavascriptInterface
    public void getPostsRelatedToMe(String param) {
        param = filterJIDAndReplace(param);
        // The answer arrives as postRelatedCallback.
        WallSpaceManager.getInstance().getPostsRelatedToMe(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("postRelatedCallback", result);
                YYIMLogger.i(TAG + "getPostsRelatedToMe:", result);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 获取通知消息列表
     */
    @JavascriptInterface
    public void getNotifyList(String param) {
        param = filterJIDAndReplace(param);
        // The answer arrives as getNotifyListCallback.
        WallSpaceManager.getInstance().getNotifyList(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("getNotifyListCallback", result);
                YYIMLogger.i(TAG + "notify list result:", result);
            }

            @Override
            public void onError(String error) {

            }
        });

    }

    /**
     * 删除评论
     */
    @JavascriptInterface
    public void deleteReply(String param) {
        param = filterJIDAndReplace(param);
        // The answer arrives as replyDeleteCallback.
        WallSpaceManager.getInstance().deleteReply(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("replyDeleteCallback", result);
                YYIMLogger.i(TAG + ".delete reply  result:", result);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 删除文布
     */
    @JavascriptInterface
    public void deletePost(String postId) {
        // postId is passed as given. It skips filterJIDAndReplace, so there is no placeholder
        // substitution and no markup check.
        WallSpaceManager.getInstance().deletePost(postId, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("deletePostCallback", result);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 修改文布
     */
    @JavascriptInterface
    public void modifyPost(String json) {
        json = filterJIDAndReplace(json);
        // As with addTextReply, an empty string after filtering stops the request before it
        // reaches the manager.
        if ("".equals(json)) {
            return;
        }
        WallSpaceManager.getInstance().modifyPost(json, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("modifyPostCallback", result);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 批量同意申请
     */
    @JavascriptInterface
    public void batchAgreeApplies(String param) {
        param = filterJIDAndReplace(param);
        // The batch agree and batch deny calls mirror each other. Each answers through its own
        // callback.
        WallSpaceManager.getInstance().batchAgreeApplies(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("batchAgreeAppliesCallback", result);
                YYIMLogger.i(TAG + "batchAgreeApplies:", result);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 批量拒绝申请
     */
    @JavascriptInterface
    public void batchDenyApplies(String param) {
        param = filterJIDAndReplace(param);
        WallSpaceManager.getInstance().batchDenyApplies(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("batchDenyAppliesCallback", result);
                YYIMLogger.i(TAG + "batchDenyApplies:", result);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 查找未处理的申请
     */
    @JavascriptInterface
    public void searchUnSolvedAppliesInSpace(String param) {
        param = filterJIDAndReplace(param);
        // The answer arrives as searchUnSolvedAppliesCallback.
        WallSpaceManager.getInstance().searchUnSolvedAppliesInSpace(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("searchUnSolvedAppliesCallback", result);
                YYIMLogger.i(TAG + "searchUnSolvedApply", result);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 获取申请
     */
    @JavascriptInterface
    public void getAppliesByAdmin(String param) {
        param = filterJIDAndReplace(param);
        // The answer arrives as getAppliesByAdminCallback.
        WallSpaceManager.getInstance().getAppliesByAdmin(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("getAppliesByAdminCallback", result);
                YYIMLogger.i(TAG + "getAppliesByAdmin:", result);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 获取单个文布
     */
    @JavascriptInterface
    public void getSingleDynamic(String param) {
        param = filterJIDAndReplace(param);
        // The answer arrives as getSingleDynamicCallback.
        WallSpaceManager.getInstance().getSingleDynamic(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("getSingleDynamicCallback", result);
                YYIMLogger.i(TAG + "getSingleDynamic:", result);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 将人批量拉入空间
     */
    @JavascriptInterface
    public void batchPullInSpace(String param) {
        param = filterJIDAndReplace(param);
        // The answer arrives as batchPullInSpaceCallback.
        WallSpaceManager.getInstance().batchPullInSpace(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("batchPullInSpaceCallback", result);
                YYIMLogger.i(TAG + "batchPullInSpace:", result);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 查看是是否已经申请了
     */
    @JavascriptInterface
    public void checkApplyStatus(String param) {
        param = filterJIDAndReplace(param);
        // The answer arrives as checkApplyStatusCallback.
        WallSpaceManager.getInstance().checkApplyStatus(param, new YYWSResultListener() {
            @Override
            public void onSuccess(ReceivedResult result) {
            }

            @Override
            public void onResult(String result) {
                runJsFunction("checkApplyStatusCallback", result);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * result is placed into the URL unchanged as a JavaScript expression, so it must be valid JS
     * such as JSON or a quoted string. Example: replyCallback with {"code":200} loads
     * javascript:window.JSFN.replyCallback({"code":200}), and an empty result calls the function
     * with no argument.
     */
    public void runJsFunction(final String callbackName, final String result) {
        final String jsCallStr = "javascript:window.JSFN."+callbackName+"("+result+")";
        // After destroy the activity is null, so late manager results are dropped instead of
        // posted.
        if ( activity != null ) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Checked again inside the runnable because destroy may clear webView between
                    // posting and running.
                    if (webView != null) {
                        webView.loadUrl(jsCallStr);
                    }
                }
            });
        }
    }

    /**
     * Opens the configured album activity with request code 0. The caller's activity handles the
     * result, and it is expected to report picks through postPathListToJs.
     */
    @JavascriptInterface
    public void startPhotoActivity() {
        Class albumClass = null;
        try {
            albumClass = WSSettings.getInstance().getAlbumActivityClass();
            Intent intent = new Intent(activity.getApplicationContext(), albumClass);
            activity.startActivityForResult(intent, 0);
        } catch (Exception e) {
            // A null class is logged separately, because the Intent is still built with it and the
            // start fails.
            if ( albumClass == null ) {
                YYIMLogger.e(TAG, "photo album gallery activity class is null, please set your own photo activity, " + e );
            }
            YYIMLogger.e(TAG, "activity  of WSWebAgent may be not init correctly, " + e);
        }
    }

    /**
     * Same flow as startPhotoActivity, but only NullPointerException is caught here.
     */
    @JavascriptInterface
    public void startFileChooseActivity() {
        Class filechooseClass = null;
        try {
            filechooseClass = WSSettings.getInstance().getFilechooseActivityClass();
            Intent intent = new Intent(activity.getApplicationContext(), filechooseClass);
            activity.startActivityForResult(intent, 0);
        } catch (NullPointerException e) {
            if ( filechooseClass == null ) {
                YYIMLogger.e(TAG, "file choose  activity class is null, please set your own filechoose activity, " + e );
            }
            YYIMLogger.e(TAG, "activity of WSWebAgent may be not init correctly, " + e );
        }
    }

    public String getFileListJsonString(List<Object> list) {
        return WSJsonUtil.getFileListJson(list);
    }

    /**
     * Records each non-null path by its toString before telling the page. Only recorded paths are
     * later accepted by publishPost.
     */
    public void postPathListToJs(List<Object> pathList) {
        if (pathList != null) {
            for (Object item : pathList) {
                if (item != null) {
                    chosenFilePaths.add(item.toString());
                }
            }
        }
        final String pathListJson = getFileListJsonString(pathList);
        // The page receives the list as JSON through fileChooseCallback.
        runJsFunction("fileChooseCallback", pathListJson);
    }

    public Context getAppContext() {
        return WallSpaceManager.getInstance().getAppContext();
    }

    /**
     * Runs three steps. It substitutes the placeholder with userId, checks the text as JSON, and
     * then blanks the whole string if it looks like script markup.
     */
    private String filterJIDAndReplace(String originStr) {
        if (originStr.contains(JIDMODESTRING)) {
            // replaceAll treats userId as a regex replacement string, so a "$" or "\" in it would
            // be read specially.
            originStr = originStr.replaceAll(JIDMODESTRING, userId);
        }
        try {
            // This check only logs. Text that is neither a JSON object nor an array is still
            // returned.
            JSON.parseObject(originStr);
        } catch (Exception e) {
            YYIMLogger.i(TAG, "The input string is not a json Object format ,but maybe a JsonArray" + e );
            try {
                JSON.parseArray(originStr);
            } catch (Exception e1) {
                YYIMLogger.e(TAG, originStr + "the request format of json body is illegal, please check the construction of json" + e1);
            }
        }
        //xss过滤
        if(( originStr.matches("(?s)(.)*(<script)(.)*(>|(/>))(.)*") ) ||
                originStr.matches("(?s)(.)*(<)(.)*(javascript:)(.)*(>)(.)*(<)(.)*")) {
            // Example: "hi <script>x</script>" matches the first pattern. "<a
            // href='javascript:f()'>x</a>" matches the second, which needs "<", "javascript:",
            // ">", and a later "<". (?s) lets the dots cross newlines. Either match empties the
            // string.
            YYIMLogger.e(TAG, "prevent xss attach!");
            Toast.makeText(activity, "输入文字格式不合法", Toast.LENGTH_SHORT).show();
            originStr = "";
        }
        return originStr;
    }

    @JavascriptInterface
    public void getJID() {
        // Wraps the id in single quotes so the page receives a JS string literal. For example,
        // userId 001 becomes getJIDCallback('001').
        runJsFunction("getJIDCallback", "\'" + userId + "\'");
    }

    /**
     * Turns manager push notifications into page callbacks with no arguments. onNewReply receives
     * postId but does not pass it on.
     */
    @Deprecated
    private class UpdateListenerImpl implements WSUpdateListener {
        @Override
        public void onNewPost() {
            runJsFunction("newPostCallback", "");
        }

        @Override
        public void onNewPraise() {
            runJsFunction("newPraiseCallback", "");
        }

        @Override
        public void onNewReply(String postId) {
            runJsFunction("newReplyCallback", "");
        }
    };

    /**
     * 释放资源
     */
    public void destroy() {
        // Once activity is null, runJsFunction and the dialog helpers do nothing, and
        // getInstance() returns null until the two-argument getInstance runs again.
        activity = null;
        webView = null;
        notifyListener = null;
        lastWebView = null;
        instance = null;
    }

    /**
     * Created on first use and reused afterwards. It needs a non-null activity at creation.
     */
    private ProgressDialog getProgressDialog() {
        if ( progressDialog != null ) {
            return progressDialog;
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("努力传送中...");
        return progressDialog;
    }

    /**
     * Prefers the custom provider. It uses the default dialog only if enabled, and otherwise shows
     * nothing.
     */
    private void showDialog() {
        if ( activity != null ) {
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    if (customProDialog != null) {
                        customProDialog.showDialog();
                    } else if(useDefaultProgressDialog) {
                        getProgressDialog().show();
                    }
                }
            });
        }
    }

    /**
     * Pass null after success. A non-empty message is shown as a toast before the dialog closes.
     */
    private void cancelDialog(final String cancelMsg) {
        if ( activity != null ) {
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    // Checks activity again because destroy may have cleared it before this
                    // runnable ran.
                    if (cancelMsg != null && !"".equals(cancelMsg) && activity != null) {
                        Toast.makeText(activity, cancelMsg, Toast.LENGTH_SHORT).show();
                    }
                    if (customProDialog != null) {
                        customProDialog.cancelDialog();
                    } else if ( useDefaultProgressDialog ) {
                        getProgressDialog().cancel();
                    }
                }
            });
        }
    }

    /**
     * Must be set before publishPost, because showDialog reads it when the upload starts.
     */
    public void setCustomProgressDialog(IProgressDialogProvider provider) {
        this.customProDialog = provider;
    }

    /**
     * Only has an effect when no custom provider is set.
     */
    public void useDefaultProgressDialog(boolean isUse) {
        this.useDefaultProgressDialog = isUse;
    }
}
