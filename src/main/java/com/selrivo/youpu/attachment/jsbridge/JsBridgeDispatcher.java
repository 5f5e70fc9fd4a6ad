/*
 * Routes each call that a web page makes through the JS bridge to native code. dispatch reads the
 * "function" field of the message and either builds a JsBridgeHandler for it or, for a few
 * functions, acts directly. It may reject asynchronous handlers based on the page's style type,
 * and otherwise hands the whole message to the chosen handler. The handler is kept in a shared
 * singleton, so later activity results, busy checks and destroy reach the handler of the most
 * recent call. Each new dispatch replaces it, so one handler is tracked at a time.
 */
package com.selrivo.youpu.attachment.jsbridge;

import android.content.Intent;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.handlers.AccessDataHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.AccessTokenHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.AddMailHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.AnnounceDetailHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.AuthCodeHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.BindDiscussionHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.BindPhoneBridge;
import com.selrivo.youpu.attachment.jsbridge.handlers.CheckingHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.ChatOpenHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.ChooseFileBridge;
import com.selrivo.youpu.attachment.jsbridge.handlers.CityPickerBridge;
import com.selrivo.youpu.attachment.jsbridge.handlers.ClipboardHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.ContactsSelectBridge;
import com.selrivo.youpu.attachment.jsbridge.handlers.CreateScheduleHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.CryptoHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.DeptSelectBridge;
import com.selrivo.youpu.attachment.jsbridge.handlers.DeviceInfoHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.DialogHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.DocFileHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.FeedOperateBridge;
import com.selrivo.youpu.attachment.jsbridge.handlers.FeedOperateHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.FeedOperateHandler2;
import com.selrivo.youpu.attachment.jsbridge.handlers.FileSelectHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.FinishActivityHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.GroupSelectBridge;
import com.selrivo.youpu.attachment.jsbridge.handlers.HideNavBarHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.ImageViewHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.JoinMeetingHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.JsAuthorityCheckHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.LeaveMeetingHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.LiveInviteHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.LiveSettingHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.LocationHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.LoginInfoHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.MapChooseHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.MediaPickerHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.NavBarHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.NavBarHandler2;
import com.selrivo.youpu.attachment.jsbridge.handlers.OpenAppHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.OpenAppHandler2;
import com.selrivo.youpu.attachment.jsbridge.handlers.OpenAppMarketHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.OpenNativeUrlHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.OpenPluginHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.PedometerHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.PedometerHandler2;
import com.selrivo.youpu.attachment.jsbridge.handlers.QunzuChatHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.RedPacketTransferHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.RefreshResultHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.RemoveOverlayBridge;
import com.selrivo.youpu.attachment.jsbridge.handlers.RnPageHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.SaveImageHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.ScanQrCodeHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.ScanStyleHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.ScheduleDetailHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.ScreenshotHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.SelectContactHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.SelectDialogHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.ShareHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.ShareMessageHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.SignShortcutHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.TalkUserBridge;
import com.selrivo.youpu.attachment.jsbridge.handlers.TalkUsersBridge;
import com.selrivo.youpu.attachment.jsbridge.handlers.TaskCommentHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.TaskEditHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.TaskLogHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.TaskUserHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.ThirdIdContactsSelectBridge;
import com.selrivo.youpu.attachment.jsbridge.handlers.ThirdTokenHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.TimePickerBridge;
import com.selrivo.youpu.attachment.jsbridge.handlers.UserInfoHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.UserInfoHandler2;
import com.selrivo.youpu.attachment.jsbridge.handlers.UserInfoHandler3;
import com.selrivo.youpu.attachment.jsbridge.handlers.VideoPlayerHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.VoiceRecognizeHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.VoiceRecordBridge;
import com.selrivo.youpu.attachment.jsbridge.handlers.WebBrowserHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.WpsFileHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.WpsInstalledHandler;
import com.selrivo.youpu.attachment.jsbridge.handlers.XiaoyouAiChatHandler;
import com.selrivo.youpu.zhumu.MeetingUtils;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.ralnebex.redpacketui.RedPackageManager;

import org.json.JSONObject;

/**
 * getInstance hands out one shared dispatcher until destroy clears it, so all callers that use it
 * share the tracked handler and video player.
 */
public class JsBridgeDispatcher {
    /**
     * Created lazily in getInstance and cleared by destroy, which makes the next getInstance build
     * a fresh dispatcher.
     */
    private static  JsBridgeDispatcher instance;
    private boolean initialized = false;
    /**
     * Handler of the most recent dispatch. It is reset to null at the start of every dispatch, so
     * functions handled inline or unknown leave nothing for onActivityResult, isBusy or destroy to
     * reach.
     */
    private JsBridgeHandler currentHandler = null;
    /**
     * Holds the caller-supplied name of the latest dispatch; the switch itself does not use it.
     */
    private String handlerName = "";

    /**
     * Last player built for showVideoPlayer. Because it is kept apart from currentHandler, onPause
     * still reaches it after later dispatches replace currentHandler.
     */
    private VideoPlayerHandler videoPlayer;

    /**
     * Private, so instances come only from getInstance.
     */
    private JsBridgeDispatcher() {
    }

    /**
     * 获取原生方法调用接口单例类
     * @return JsBridgeDispatcher实例
     */
    public static JsBridgeDispatcher getInstance(){
        // The first call, or the first call after destroy has cleared instance, builds a new
        // dispatcher.
        if(instance == null){
            instance = new JsBridgeDispatcher();
        }
        return instance;
    }

    /**
     * The case is chosen from the message's "function" field, not from name; name is only stored
     * and passed to the permission check. For example, {"function":"someUnknownCall"} falls into
     * default, replies with error_code -1000 and returns with currentHandler still null.
     */
    public void dispatch(String name, WebBrowserFragment webView, JSONObject wvbData, WVJBWebViewClient.WVJBResponseCallback responseCallback) {
        // Clearing first means that even a function handled inline drops the handler of the
        // previous call.
        currentHandler = null;
        handlerName = name;
        // optJSONObject gives null when "parameters" is absent; in this method only the
        // authMeeting case reads it.
        JSONObject parameters = wvbData.optJSONObject("parameters");
        // A message without a "function" key matches no case and lands in default.
        final String function = wvbData.optString("function");
        // Without a host activity the call is dropped before any handler is chosen, and no
        // response is sent. currentHandler has already been cleared by then.
        if(webView.getActivity() == null) {
            return;
        }
        // Each case either builds a handler around responseCallback for the steps after the
        // switch, or acts directly and leaves currentHandler null, which skips those steps.
        switch(function){
            case "openAPP":
                /**
                 * 启动应用调用
                 */
                currentHandler = new OpenAppHandler(responseCallback);
                break;
            case "selectContacts":
                // selectContacts and selectContactsAll map to two different bridge classes.
                currentHandler = new ThirdIdContactsSelectBridge(responseCallback);
                break;
            case "selectContactsAll":
                currentHandler = new ContactsSelectBridge(responseCallback);
                break;
            case "selectDate":
                /**
                 * 选择时间
                 */
                currentHandler = new TimePickerBridge(responseCallback);
                break;
            case "selectList":
                currentHandler = new SelectDialogHandler(responseCallback);
                break;
            // The function name is matched exactly as spelled here; any other spelling reaches
            // default.
            case "callUer":
                currentHandler = new TalkUserBridge(responseCallback);
                break;
            case "callUsers":
                currentHandler = new TalkUsersBridge(responseCallback);
                break;
            case "selectCity":
                currentHandler = new CityPickerBridge(responseCallback);
                break;
            case "selectMap":
                currentHandler = new MapChooseHandler(responseCallback);
                break;
            case "selectAttachment":
                currentHandler = new MediaPickerHandler(responseCallback);
                break;
            case "closePage":
                /*
                 * 关闭当前页面
                 */
                webView.getActivity().finish();
                break;
            case "hiddenMenu":
                currentHandler = new HideNavBarHandler(responseCallback);
                break;
            case "share":
                /**
                 * 分享功能实现
                 */
                currentHandler = new ShareHandler(responseCallback);
                break;
            case "bindPhone":
                currentHandler = new BindPhoneBridge(responseCallback);
                break;
            case "viewImage":
                /**
                 * 查看原图
                 */
                currentHandler = new ImageViewHandler(responseCallback);
                break;
            case "feedReply":
                // feedReply, createFeed and commonReply each map to a different feed class:
                // FeedOperateHandler2, FeedOperateHandler and FeedOperateBridge.
                currentHandler = new FeedOperateHandler2(responseCallback);
                break;
            case "selectGroup":
                currentHandler = new GroupSelectBridge(responseCallback);
                break;
            case "navRightItemList":
                currentHandler = new NavBarHandler(responseCallback);
                break;
            case "configNavBar":
                /**
                 * 配置navbar
                 */
                currentHandler = new NavBarHandler2(responseCallback);
                break;
            case "sendMemail":
                /**
                 * 发邮件
                 */
                currentHandler = new AddMailHandler(responseCallback);
                break;
            case "sendMessage":
                /**
                 * 发送消息
                 */
                currentHandler = new BindDiscussionHandler(responseCallback);
                break;
            case "processAt":
                /**
                 * @人员选择
                 */
                currentHandler = new SelectContactHandler(responseCallback);
                break;
            case "viewUser":
                currentHandler = new UserInfoHandler2(responseCallback);
                break;
            case "viewTaskLog":
                currentHandler = new TaskLogHandler(responseCallback);
                break;
            case "viewTaskUser":
                currentHandler = new TaskUserHandler(responseCallback);
                break;
            case "createOredit":
                currentHandler = new TaskEditHandler(responseCallback);
                break;
            case "taskComment":
                currentHandler = new TaskCommentHandler(responseCallback);
                break;
            case "createFeed":
                /**
                 * 新鲜事发布
                 */
                currentHandler = new FeedOperateHandler(responseCallback);
                break;
            case "copyText":
                /**
                 * 复制文本
                 */
                currentHandler = new ClipboardHandler(responseCallback);
                break;
            case "openChatWindow":
                currentHandler = new ChatOpenHandler(responseCallback);
                break;
            case "previewFile":
                // DocFileHandler receives the function name, so the same class serves previewFile,
                // fileBrowser, showDocFiles and uploadDocFile and tells them apart itself.
                currentHandler = new DocFileHandler(responseCallback, function);
                break;
            case "chooseDocFiles":
                currentHandler = new ChooseFileBridge(responseCallback);
                break;
            case "selectDepartmentForVerify":
                currentHandler = new DeptSelectBridge(responseCallback);
                break;
            case "openWindow":
                /**
                 * 打开新网页
                 */
                currentHandler = new WebBrowserHandler(responseCallback);
                break;
            case "viewOrDeleteImage":
                currentHandler = new FileSelectHandler(responseCallback);
                break;
            case "scanQRCode":
                /**
                 * 二维码扫描
                 */
                currentHandler = new ScanQrCodeHandler(responseCallback);
                break;
            case "scanQRCodeBasedConfigurable":
                currentHandler = new ScanStyleHandler(responseCallback);
                break;
            case "getLocation":
                /**
                 * 获取当前位置信息
                 */
                currentHandler = new LocationHandler(responseCallback);
                break;
            case "getShaking":
                /*
                 *摇晃检测
                 */
                currentHandler = new CheckingHandler(responseCallback);
                break;
            case "vibrate":
                /*
                 *震动
                 */
                Util.Vibrate(webView.getActivity(), 500L);
                break;
            case "getStepCount":
                /**
                 * 计步支持
                 */
                currentHandler = new PedometerHandler(responseCallback);
                break;
            case "sportAuthority":
                /**
                 * 计步授权接口
                 */
                currentHandler = new PedometerHandler2(responseCallback);
                break;
            case "isAlreadyInstallWPS":
                // WpsInstalledHandler is the only handler built with the fragment itself as well
                // as the callback.
                currentHandler = new WpsInstalledHandler(webView, responseCallback);
                break;
            case "editFileWithWPS":
                currentHandler = new WpsFileHandler(responseCallback);
                break;
            case "fileBrowser":
                currentHandler = new DocFileHandler(responseCallback, function);
                break;
            case "getScreenshot":
                /*
                 * 生成截屏
                 * */
                currentHandler = new ScreenshotHandler(responseCallback);
                break;
            case "saveImageToAlbum":
                currentHandler = new SaveImageHandler(responseCallback);
                break;
            case "launchMeeting":
                currentHandler = new LeaveMeetingHandler(responseCallback);
                break;
            case "joinMeeting":
                currentHandler = new JoinMeetingHandler(responseCallback);
                break;
            case "authMeeting":
                // Handled inline: it reads loginAccount and accountType from parameters. When
                // MeetingUtils reports the user ready, it replies with a Jmodel wrapping the
                // meeting info, serialized by GsonUtils. currentHandler stays null, so the async
                // check and handle are skipped.
                MeetingUtils.getInstance().setLoginAndFetch(parameters.optString("loginAccount"), parameters.optString("accountType"), new MeetingUtils.MeetingAction() {
                    @Override
                    public void onUserReady() {
                        Jmodel model = new Jmodel();
                        model.setData(MeetingUtils.getInstance().getMeetingInfo());
                        responseCallback.callback(GsonUtils.toJson(model));
                    }
                });

                break;
            case "inviteMeeting":
                currentHandler = new LiveInviteHandler(responseCallback);
                break;
            case "accessData":
                currentHandler = new AccessDataHandler(responseCallback);
                break;
            case "sendSceneMessage":
                currentHandler = new QunzuChatHandler(responseCallback);
                break;
            case "redpacketResult":
                currentHandler = new FinishActivityHandler(responseCallback);
                break;

            // These five functions share one DialogHandler class, which receives the function name
            // to pick its behaviour.
            case "alert":
            case "confirm":
            case "prompt":
            case "showPreloader":
            case "hidePreloader":
                currentHandler = new DialogHandler(responseCallback, function);
                break;
            case "toast":
                // toast takes the same DialogHandler path as the cases above, just through its own
                // case label.
                currentHandler = new DialogHandler(responseCallback, function);
                break;
            case "getWifiInfo":
            case "getUUID":
            case "checkInstalledApps":
            case "launchApp":
            case "getDeviceUUID":
            case "getNetworkType":
            case "getDeviceInfo":
                // All seven device queries above go to one DeviceInfoHandler, which branches on
                // the function name passed in.
                currentHandler = new DeviceInfoHandler(responseCallback, function);
                break;
            case "getAppInfo":
                currentHandler = new UserInfoHandler3(responseCallback);
                break;
            case "getThirdToken":
                currentHandler = new ThirdTokenHandler(responseCallback);
                break;
            case "getToken":
                currentHandler = new AccessTokenHandler(responseCallback);
                break;
            case "generateSignShortcut":
                // SignShortcutHandler also receives the function name, although only this one case
                // creates it.
                currentHandler = new SignShortcutHandler(responseCallback, function);
                break;
            case "reward":
                currentHandler = new RedPacketTransferHandler(responseCallback);
                break;
            case "announceDetail":
                currentHandler = new AnnounceDetailHandler(responseCallback);
                break;
            case "showDocFiles":
            case "uploadDocFile":
                currentHandler = new DocFileHandler(responseCallback, function);
                break;
            case "getUserInfo":
                currentHandler = new UserInfoHandler(responseCallback);
                break;
            case "getUserInformation":
                currentHandler = new LoginInfoHandler(responseCallback);
                break;
            case "encrypt":
            case "decrypt":
                // encrypt and decrypt share CryptoHandler; the function name passed in selects the
                // direction.
                currentHandler = new CryptoHandler(responseCallback, function);
                break;
            case "permissionVerify":
                // Unlike every other handler here, the permission check gets the dispatch name
                // rather than the function name.
                currentHandler = new JsAuthorityCheckHandler(name, responseCallback);
                break;
            case  "commonReply":
                currentHandler = new FeedOperateBridge(responseCallback);
                break;
            case "onRefresh":
                currentHandler = new RefreshResultHandler(responseCallback);
                break;
            case "openChange":
                // Acts inline with the fragment's context; no handler is built and no response is
                // sent.
                RedPackageManager.getIncetance().openChange(webView.getContext());
                break;
            case "showVideoPlayer":
                // Also stored in videoPlayer, so that onPause can reach this player after later
                // dispatches replace currentHandler.
                videoPlayer = new VideoPlayerHandler(responseCallback);
                currentHandler = videoPlayer;
                break;
            case "audioRecord":
                currentHandler = new VoiceRecordBridge(responseCallback);
                break;
            case "closeVideoPlayer":
                currentHandler = new RemoveOverlayBridge(responseCallback);
                break;
            case "selectMemberFromImGroup":
            case "selectMemberFromImGroupNew":
            case "sendHonourRedPacketMessage":
            case "previewImImage":
            case "shareLightAppMessage":
            case "sendHonourRainMessage":
            case "sendHonourPublicPacketMessage":
            case "sendHonourSharePacketMessage":
                // Eight IM and red-packet functions share ShareMessageHandler, which branches on
                // the function name.
                currentHandler = new ShareMessageHandler(responseCallback, function);
                break;
            case "openPushFlow":
                currentHandler = new LiveSettingHandler(responseCallback);
                break;
            case "getAppCode":
                currentHandler = new AuthCodeHandler(responseCallback);
                break;
            case "openSummerApp":
                currentHandler = new OpenNativeUrlHandler(responseCallback);
                break;
            case "openRNApp":
                currentHandler = new RnPageHandler(responseCallback);
                break;
            case "openAppWithParams":
                currentHandler = new OpenAppHandler2(responseCallback);
                break;
            case "openPluginWithParams":
                currentHandler = new OpenPluginHandler(responseCallback);
                break;
            case "openAppMarket":
                currentHandler = new OpenAppMarketHandler(responseCallback);
                break;
            case "hideMainActivityNavBar":
            case "showMainActivityNavBar":
                // Accepted but ignored: no handler is built and no response is sent, unlike
                // unknown functions, which get -1000.
                break;
            case "createSchedule":
                currentHandler = new CreateScheduleHandler(responseCallback);
                break;
            case "speechToText":
                currentHandler = new VoiceRecognizeHandler(responseCallback);
                break;
            case "openXiaoYou":
                currentHandler = new XiaoyouAiChatHandler(responseCallback);
                break;
            case "openScheduleDetail":
                currentHandler = new ScheduleDetailHandler(responseCallback);
                break;
            default:
                // Unknown function: replies with error code -1000 only if a callback exists, then
                // returns with currentHandler still null.
                Jmodel model = new Jmodel();
                model.setError_code("-1000");
                if (responseCallback != null) {
                    responseCallback.callback(model.toJson());
                }
                return;
        }

        // Only handlers whose isAsync returns true are checked against the page style. The base
        // class default is false, so handlers that do not override it always go straight to
        // handle.
        if(currentHandler != null && currentHandler.isAsync()){
            final Jmodel res = new Jmodel();
            // 按页面展示样式决定是否拒绝此调用
            switch (webView.getStyleType()){
                case 0:
                    res.setError_code("-200");
                    if (responseCallback != null) {
                        responseCallback.callback(res.toJson());
                    }
                    return;
                case 2:
                    res.setError_code("-100");
                    if (responseCallback != null) {
                        responseCallback.callback(res.toJson());
                    }
                    return;
                // Any other style type, for example 1, falls through and the handler runs.
                default:
                    break;
            }
        }

        if(currentHandler != null) {
            // The handler receives the whole bridge message, not just parameters, and reads the
            // fields it needs itself.
            currentHandler.handle(webView, wvbData);
        }
    }

    /**
     * Activity回调事件由此处向下传递
     * @param requestCode Activity的请求码
     * @param resultCode Activity回调码
     * @param data 回传数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Forwards only to the handler of the latest dispatch. If a later call replaced or cleared
        // currentHandler, the result goes to the newer handler or nowhere.
        if(currentHandler != null){
            currentHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 向handler下发暂停消息
     */
    public void onPause(){
        // Only the stored video player is paused; the current handler's own onPause is not called
        // from here.
        if(videoPlayer != null){
            videoPlayer.onPause();
        }
    }

    /**
     * 销毁js接口调用实例
     */
    public void destroy() {
        // Everything happens only while a handler is current; with currentHandler null, destroy
        // does nothing and the singleton instance survives.
        if(currentHandler != null){
            // execute2 runs before the callback is detached, so the handler still holds its
            // callback while it executes.
            currentHandler.execute2();
            // Detaches the response callback, so the handler no longer holds a reference to the
            // page's callback.
            currentHandler.callback = null;
            currentHandler = null;
            // The next getInstance builds a fresh dispatcher, and the old videoPlayer reference
            // stays with the discarded instance.
            instance = null; //TODO 非线程安全
        }
    }

    /**
     *
     * @return 是否有正在执行的调用
     */
    public boolean isBusy(){
        // True only while the latest handler reports isBlocking. It is false when no handler is
        // current, including after inline or unknown functions.
        return currentHandler != null ? currentHandler.isBlocking() : false;
    }
}
