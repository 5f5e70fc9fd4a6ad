/*
 * Connects the app's contacts, schedule, favorites, web, mail and space-switching features to the
 * IM SDK by registering provider callbacks. It also configures the SDK, logs it in and binds push
 * tokens according to the device maker. A lazily created singleton holds the shared state: the
 * network listener, the Huawei push client, and flags that record whether a device token has been
 * bound or unbound. initIm runs first: it initialises the SDK, writes server settings, registers
 * message types and providers, and hooks activity starts and network reconnects to loginIm.
 * loginIm registers device tokens and logs in only when a member id and access token exist. Space
 * switching and schedule creation go through the app's async task and HTTP layers and report back
 * through the SDK callback types.
 */
package com.selrivo.youpu.cache2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.selrivo.youpu.ESNPushReceiver;
import com.selrivo.youpu.FrontToFrontActivity;
import com.selrivo.youpu.IMNotifyActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.AppDataManager;
import com.selrivo.youpu.app.ImAppManager;
import com.selrivo.youpu.app.TaskResultListener;
import com.selrivo.youpu.app.UnifyAppManager;
import com.selrivo.youpu.app.announce.AnnounceDetail2Activity;
import com.selrivo.youpu.app.announce.AnnounceReplyActivity;
import com.selrivo.youpu.app.auth.NcJumpHelper;
import com.selrivo.youpu.app.redpacket.RedPacketListActivity;
import com.selrivo.youpu.app.schedule2.NewCreateScheduleActivity;
import com.selrivo.youpu.app.schedule2.NewScheduleActivity;
import com.selrivo.youpu.app.schedule2.NewScheduleDetailActivity;
import com.selrivo.youpu.app.talk.TalkCouponActivity;
import com.selrivo.youpu.app.talk.TalkRecordInfoActivity;
import com.selrivo.youpu.app.task.TaskCommentActivity;
import com.selrivo.youpu.app.vote.VoteDetailActivity;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.constant.UrlConfig;
import com.selrivo.youpu.contacts.ContactsGroupActivity;
import com.selrivo.youpu.contacts.ContactsGroupMemberActivity;
import com.selrivo.youpu.contacts.SubscribeSearchActivity;
import com.selrivo.youpu.contacts.biz.ContactsManager;
import com.selrivo.youpu.contacts.biz.SpecialFollowManager;
import com.selrivo.youpu.contacts.manager.ContactsLocalHelper;
import com.selrivo.youpu.contacts.util.ContactsClickListenerUtil;
import com.selrivo.youpu.fav.FavoriteManager;
import com.selrivo.youpu.fav.entity.YYFavoriteList;
import com.selrivo.youpu.feed.FeedDetailActivity;
import com.selrivo.youpu.feed.FeedOperateActivity;
import com.selrivo.youpu.feed.GroupFeedFragment;
import com.selrivo.youpu.library.LibraryListActivity;
import com.selrivo.youpu.library.view.LibraryFileMainActivity;
import com.selrivo.youpu.reg.CompanyUpgradeGuideActivity;
import com.selrivo.youpu.reg.QzApplyDetail;
import com.selrivo.youpu.rn.RnActivity;
import com.selrivo.youpu.user.UserLogoSlideActivity;
import com.selrivo.youpu.vo.AppData;
import com.selrivo.youpu.vo.ImAppDate;
import com.selrivo.youpu.vo.YYLiveQrcode;
import com.selrivo.youpu.zhumu.MeetingUtils;
import com.galnovex.ai.xiaoyoulibrary.activity.XYAIChatActivityNew;
import com.galnovex.ai.xiaoyoulibrary.plugin.PluginCallback;
import com.galnovex.ai.xiaoyoulibrary.plugin.PluginHost;
import com.galnovex.ai.xiaoyoulibrary.bean.CalendarBean;
import com.galnovex.ai.xiaoyoulibrary.bean.CalendarSelectBean;
import com.galnovex.ai.xiaoyoulibrary.bean.CalendarUserBean;
import com.galnovex.ai.xiaoyoulibrary.helper.ChatParamsProvider;
import com.galnovex.ai.xiaoyoulibrary.speech.SpeechManager;
import com.galnovex.ai.xiaoyoulibrary.speech.callback.SpeechEventListener;
import com.galnovex.bot.CommandDispatcher;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.data.ContactsMember;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.db.AppPluginDb;
import com.galnovex.chaoke.base.esn.db.CommonDb;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.dispatch.BaseProviderHandler;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IBaseProvider;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.dispatch.ProviderCallBack;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.DatabaseManager;
import com.galnovex.chaoke.base.esn.manager.JobManagerWrapper;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.LanguageUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.chaoke.base.esn.vo.ImApp;
import com.galnovex.chaoke.base.esn.vo.NCUserInfo;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.MemberInfoRespBean;
import com.galnovex.chaoke.base.esn.vo.NewScheduleData;
import com.galnovex.chaoke.base.esn.vo.Quanzi;
import com.galnovex.chaoke.base.esn.vo.ScheduleUser;
import com.galnovex.chaoke.micromail.ui.MemailActivity;
import com.galnovex.chaoke.micromail.ui.MemailBoxActivity;
import com.galnovex.chaoke.micromail.ui.ViewMemailActivity;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.activity.SearchActivity;
import com.galnovex.sns.im.activity.fragment.ShareSearchManager;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.IMFollowManger;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.core.manager.IMUserInfoManger;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYMessagePubContent;
import com.galnovex.sns.im.entity.esn.YYEsnTokenResult;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.entity.message.YYMessageAppExtra;
import com.galnovex.sns.im.entity.todocenter.YYTodoItem;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.provider.CusTokenProvider;
import com.galnovex.sns.im.provider.IESNApiProvider;
import com.galnovex.sns.im.provider.IEsnApiProvider;
import com.galnovex.sns.im.provider.IEsnPageProvider;
import com.galnovex.sns.im.provider.IGroupFeedProvider;
import com.galnovex.sns.im.util.CommonConstants;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.SystemTool;
import com.galnovex.sns.im.util.message.MessageResUploadTask;
import com.galnovex.sns.im.util.message.ResHttpCallBack;
import com.galnovex.sns.im.util.message.UrlUtils;
import com.galnovex.sns.im.util.message.YYMessageNotifyListener;
import com.galnovex.sns.im.util.net.INetworkListener;
import com.galnovex.sns.im.util.net.YMNetworkUtil;
import com.galnovex.sns.im.util.net.YYIMNetManager;
import com.galnovex.uap.sns.protocol.util.IDMaker;
import com.galnovex.uap.um.runtime.UMEMMService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM 集成：注册各类 provider、推送 token 与 IM 登录
 */
public class ImIntegrationManager {

    /**
     * Log tag used by the YYIMLogger calls in SDK setup, document upload and push handling.
     */
    private final String tag = ImIntegrationManager.class.getSimpleName();

    /**
     * Created once in the constructor so the same object is handed to YYIMNetManager in initIm;
     * its onConnect is what retries loginIm after the network comes back.
     */
    private INetworkListener networkListener;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * manager to every thread that reads it.
     */
    private volatile static ImIntegrationManager instance;

    /**
     * Built lazily by buildHuaweiClient, and only on devices whose manufacturer reports HUAWEI; it
     * stays null on other devices, which is why unregisterDeviceToken and deleteHuaweiToken test
     * it before use.
     */
    private HuaweiApiClient huaweiClient;

    private ImIntegrationManager() {
        this.networkListener = new NetworkListener();
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * second test inside the lock stops two threads that both saw null from each building a
     * manager.
     */
    public static ImIntegrationManager getInstance() {
        if (instance == null) {
            synchronized (ImIntegrationManager.class) {
                if (instance == null) {
                    instance = new ImIntegrationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the base provider that other modules call for discussion chats, space switching
     * and live QR codes; each method forwards to a helper of this class. yyimLogin is empty here,
     * so IM login only happens through loginIm.
     */
    public void registerBaseProvider2() {
        BaseProviderHandler.getInstance().registerBaseProvider(new IBaseProvider() {


            @Override
            public void yyimLogin() {

            }

            @Override
            public void startDiscussionChat(Context activity, String topic, String discussionId) {
                ContactsClickListenerUtil.goDiscussionChat(activity, topic, discussionId);
            }

            @Override
            public void switchSpace(final int qzId, final ProviderCallBack callBack) {
                // Adapts the SDK's YYIMCallBack to the caller's ProviderCallBack: success data and
                // error code and message pass straight through, progress is dropped, and a null
                // callBack turns the switch into fire-and-forget.
                switchSpace2(qzId, new YYIMCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        if (callBack != null) {
                            callBack.onSucess(data);
                        }
                    }

                    @Override
                    public void onProgress(int progress, String data) {

                    }

                    @Override
                    public void onError(int errcode, String errMsg) {
                        if (callBack != null) {
                            callBack.onError(errcode, errMsg);
                        }
                    }
                });

            }

            @Override
            public void requestLiveQrcode(String liveId, final String codeKey, final YYIMCallBack back) {
                requestLiveQrcode2(liveId, codeKey, back);
            }
        });

    }


    /**
     * Registers the providers that the IM UI calls back into: the API provider (favorites,
     * schedules, space switch, member lookups), the group feed fragment class, the share-search
     * contact source and the page provider that opens app screens. None of these anonymous
     * providers keeps state; each reads the current user or space from UserInfoManager or
     * LoginPrefs when it is called, so results follow whichever user and space are current at that
     * moment.
     */
    public void registerEsnProviders() {


        YYIMUIProviderHandler.getInstance().registerEsnApiProvider(new IEsnApiProvider() {
            @Override
            public void switchSpace(int qzId, YYIMCallBack callback) {
                switchSpace2(qzId, callback);
            }

            @Override
            public void joinMeeting(String meetingNo, String meetingPassword) {
                //执行加入会议
                MeetingUtils.getInstance().joinMeeting(meetingNo, meetingPassword);
            }

            @Override
            public String replaceQYJToken(String url) {
                // The NC user info is read from LoginPrefs at call time and combined with the URL
                // by NcJumpHelper.
                NCUserInfo ncuser = LoginPrefs.getInstance().getNcUserInfo();
                return NcJumpHelper.buildNcUrl(ncuser, url);
            }

            @Override
            public Bundle getWebBrowserBundle(String url) {
                // Uses the same "url" and "extra_nav_hidden" keys as openWebBrowser, so a browser
                // opened from this bundle also has its navigation bar hidden.
                Bundle bd = new Bundle();
                bd.putString("url", url);
                bd.putBoolean("extra_nav_hidden", true);
                return bd;
            }

            @Override
            public void sendPushData(JSONObject data) {
                SummerAppManager.getInstance().startSpringBoard(data);
            }

            @Override
            public void sendRNData(Context context, String moduleName, String params, Bundle bd) {
                RnActivity.launch(context, moduleName, params, bd);
            }

            @Override
            public ImApp getApp(String appId, String qzId) {
                // The null listener is cast to TaskResultListener to select that overload; the
                // caller receives only what fetchImApp returns directly.
                return UnifyAppManager.getInstance().fetchImApp(appId, qzId, (TaskResultListener) null);
            }

            @Override
            public void addFavorite(int fromType, String fromId, int objType, String objId, int favType, String chatJson, YYIMCallBack<BaseRespBean> taskListener) {
                // An empty or null objId is replaced with a fresh IDMaker id, so FavoriteManager
                // always receives a non-empty link id.
                String linkId = objId;
                if (TextUtils.isEmpty(objId)) {
                    linkId = IDMaker.makeId();
                }

                FavoriteManager.getInstance().addFavorite(fromType, fromId, objType, linkId, favType, chatJson, taskListener);
            }

            @Override
            public void addFavorite(List<String> feedIds, YYIMCallBack<BaseRespBean> taskListener) {
                // Each id becomes a synthetic received image message from the current user, and
                // each message becomes a Favorite; an empty list still reaches addFavorites, just
                // with no items.
                List<YYFavoriteList.Favorite> favoriteList = new ArrayList<>();
                for (String value : feedIds) {
                    //objId 为msgId
                    YYMessage msg = new YYMessage();
                    // Only the id is known, so it is stored as the attachment id and the file name
                    // and extension are left blank.
                    YYMessageContent msgContent = new YYMessageContent(YYMessage.CONTENT_IMAGE);
                    msgContent.setAttachId(value);
                    msgContent.setFileExtension("");
                    msgContent.setFileName("");
                    msg.setType(YYMessage.CONTENT_IMAGE);
                    msg.setMessage(YYMessageContent.parseContent(msgContent));
                    msg.setChat_type("chat");
                    msg.setFromId(YYIMSessionManager.getInstance().getUserId());
                    msg.setDirection(YYMessage.DIRECTION_RECEIVE);
                    msg.setFromId(YYIMSessionManager.getInstance().getUserId());
                    // Every item gets a fresh pid that becomes its objId, so the same id listed
                    // twice still produces two favorites with distinct objIds.
                    msg.setPid(IDMaker.makeId());
                    YYFavoriteList.Favorite f = new YYFavoriteList.Favorite();
                    f.setFavMid(msg.getChatGroupId());
                    f.setContent(msg.buildKeyInfo());
                    f.setObjType(String.valueOf(170));

                    f.setObjId(msg.getPid());
                    // Type and extra come from whichever API provider YYIMUIProviderHandler
                    // currently holds; while the provider registered in this method is in place
                    // they resolve to FavoriteManager.toFavType and buildChatJson.
                    f.setFavType(String.valueOf(YYIMUIProviderHandler.getInstance().getEsnApieProvider().getFavoriteType(msg)));
                    f.setExtra(YYIMUIProviderHandler.getInstance().getEsnApieProvider().genMessageExtra(msg));
                    favoriteList.add(f);
                }

                FavoriteManager.getInstance().addFavorites(favoriteList, taskListener);
            }

            @Override
            public int getFavoriteType(YYMessage msgChat) {
                return FavoriteManager.getInstance().toFavType(msgChat);
            }

            @Override
            public String genMessageExtra(YYMessage msgChat) {
                return FavoriteManager.getInstance().buildChatJson(msgChat);
            }

            @Override
            public void batchGetMemberInfos(String queryStr, ExecCallback<BaseListResBean<MemberInfoRespBean>> callback) {
                ContactsManager.getInstance().batchGetMemberInfos(queryStr, callback);
            }

            @Override
            public void createSchedule(final Context context, String topic, long startTime, String[] memberIds, String chatGroupId, final YYIMCallBack callBack) {
                // startTime is divided by 1000 into seconds and the slot is always one hour:
                // 1700000000000 gives start "1700000000" and end "1700003600".
                NewScheduleData nsh = new NewScheduleData();
                nsh.setStart_time("" + startTime / 1000);
                nsh.setEnd_time("" + (startTime / 1000 + 3600));
                nsh.setTitle(topic);
                nsh.setCreate_source(1);
                // A null memberIds leaves the member list unset; empty ids are skipped, and an id
                // that does not parse becomes member 0 through the parseInt default.
                if (memberIds != null) {
                    ArrayList<ScheduleUser> userList = new ArrayList<>();  //添加邀请参加者
                    for (String memberId : memberIds) {
                        if (!TextUtils.isEmpty(memberId)) {
                            ScheduleUser su = new ScheduleUser();
                            su.setMember_id(StringUtil.parseInt(memberId, 0));
                            userList.add(su);
                        }
                    }
                    nsh.setAll_member(userList);
                }
                // The chat id fills exactly one field: ids that isTeamChatGroup accepts set
                // groupId, and every other id sets discussionGroupId.
                if (JUMPHelper.isTeamChatGroup(chatGroupId)) {
                    nsh.setGroupId(chatGroupId);
                } else {
                    nsh.setDiscussionGroupId(chatGroupId);
                }
                // On success the raw response string is forwarded; on any HTTP failure the caller
                // gets -1 with an empty message, and the exception itself is not passed on.
                ScheduleCreator.createSchedule(context, nsh, new IHttpCallback() {
                    @Override
                    public void onSuccess(String json, Object baseModle) {
                        if (callBack != null) {
                            callBack.onSuccess(json);
                        }
                    }

                    @Override
                    public void onError(HttpException e, Object baseModle) {
                        if (callBack != null) {
                            callBack.onError(-1, "");
                        }
                    }
                });
            }

            @Override
            public List<String> getAllSpecialFollow() {
                return SpecialFollowManager.getInstance().getAllSpecialFollowMemberIds();
            }

            @Override
            public String getFollowEmptyUrl() {
                // Returns a fixed address; nothing about the user or space is added to it.
                return "https://activities.example/html/activities/follow/index.html";
            }
        });

        YYIMUIProviderHandler.getInstance().registerGroupFeedProvider(new IGroupFeedProvider() {
            @Override
            public Class getGroupFeedFragment() {
                return GroupFeedFragment.class;
            }
        });

        ShareSearchManager.getInstance().setSearchUserLister(new SearchActivity.SearchUserLister() {
            @Override
            public List<ContactsMember> searchUser(String key, int start, int count) {
                // Searches only the local contacts store; the trailing 0 is passed unchanged here
                // and in requestContactsByPage.
                return ContactsLocalHelper.getInstance().queryByPage(key, start, count, 0);
            }

            @Override
            public void requestContactsByPage(boolean isLastPage, String search, int pageStart, int pageSize, SearchActivity.SearchContactsCallBack callBack) {
                ContactsLocalHelper.getInstance().requestContactsByPage(isLastPage, search, pageStart, pageSize, 0, callBack);
            }

            @Override
            public void openContacts(Context context, String searchText, int reqCode, boolean isContact) {
                // Opens the member picker in search mode, prefilled with searchText. The context
                // is cast to Activity for startActivityForResult, so it must be an Activity, and
                // the result returns to that activity under reqCode.
                Intent intent = new Intent();
                intent.putExtra("extra_search_str", searchText);
                intent.putExtra("type", 12);
                intent.putExtra("extra_target", ContactsGroupMemberActivity.TARGET_TO_CHAT);
                intent.putExtra("model", 0);
                intent.putExtra("extra_search_state", true);
                intent.putExtra("group_name", context.getString(R.string.contacts));
                intent.putExtra("extra_show_user_dept_name", true);
                intent.setClass(context, ContactsGroupMemberActivity.class);
                intent.putExtra("extra_msg", isContact);

                ((Activity) context).startActivityForResult(intent, reqCode);
            }
        });

        YYIMUIProviderHandler.getInstance().registerEsnPageProvider(new IEsnPageProvider() {
            @Override
            public void startFaceToFace(Context context) {
                Intent intent = new Intent(context, FrontToFrontActivity.class);
                intent.putExtra(FrontToFrontActivity.showTypeKey, 0);
                context.startActivity(intent);
            }

            @Override
            public void viewAppPage(Activity context, String app_id, String qz_id) {
                // Uses the same viewAppPage2 path that openAppFromJson reaches once it has an app
                // record.
                viewAppPage2(context, app_id, qz_id);
            }

            @Override
            public void viewDuduInfoPage(Context context, int dudu_id) {
                Intent intent = new Intent(context, TalkRecordInfoActivity.class);
                intent.putExtra("record_id", dudu_id);
                context.startActivity(intent);
            }

            @Override
            public Class viewWebBrowserFragment() {
                return WebBrowserFragment.class;
            }

            @Override
            public void shareToFeed(Context context, String title, String desc, String url, String shareUrl) {
                Intent intent = new Intent(context, FeedOperateActivity.class);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/*");
                intent.putExtra(Intent.EXTRA_TEXT, desc);
                intent.putExtra("share_img_title", title);
                intent.putExtra("share_img_url", url);
                intent.putExtra("share_url", shareUrl);
                context.startActivity(intent);
            }

            @Override
            public void viewLibraryListPage(Activity context, int listType, int libraryType, int qzId, int teamId, String groupTitle) {
                LibraryListActivity.showLibraryInstance(context, 2, listType, libraryType, qzId, teamId, groupTitle);
            }

            @Override
            public void viewLibraryFileUpload(Activity context, int teamId, int folderId, String jsonStr) {
                LibraryFileMainActivity.uploadFile(context, ESNConstants.LIBRARY_TYPE.GROUP, teamId, folderId, jsonStr, 2);
            }

            @Override
            public void openSubscribePage(Context context) {
                SubscribeSearchActivity.startOperateActivity(context);
            }

            @Override
            public void openUserLogoSlidePage(Activity activity, String info, int source) {
                UserLogoSlideActivity.start(activity, info, source);
            }

            @Override
            public void openCreateSchedulePage(Activity context, String topic, long startTime, ArrayList<ScheduleUser> memberList, String chatId, int reqCode) {
                openCreateSchedulePage2(context, topic, startTime, memberList, chatId, reqCode);
            }

            @Override
            public void openEnterpriseUpdatePage(Context context, String memberId, String companyId, String companyName) {
                Intent intent = new Intent(context, CompanyUpgradeGuideActivity.class);
                intent.putExtra("extra_company_id", companyId);
                intent.putExtra("extra_company_name", companyName);
                intent.putExtra("extra_admin_id", memberId);
                context.startActivity(intent);
            }


            @Override
            public void viewEsnWebPage(Context context, String url, int appId, int flowEntryId) {
                // For a negative appId there is no app lookup and no added parameters, so the URL
                // opens unchanged and only the close-button mode is set.
                Intent intent = new Intent(context, WebBrowserActivity.class);
                //appId为 >=0说明该链接是一个插件应用
                AppData appData = null;
                if (appId >= 0) {
                    //根据appId查询本地插件缓存
                    appData = DataCache.getInstance().findApp(UserInfoManager.getInstance().getQzId(), "" + appId);
                    //组装web参数
                    String webParam = (url.indexOf("?") > 0 ? "&" : "?") +
                            "token=" + UserInfoManager.getInstance().getAccessToken() +
                            "&vercode=" + ESNConstants.VERCODE +
                            "&sn=" + UserInfoManager.getInstance().getLoginInfo().getSn() +
                            "&applyId=" + flowEntryId;
                    url = url + webParam;
                    // The full URL, with its added parameters, is replaced by what sortUrlWithKT
                    // returns before it is put in the intent.
                    url = EncryptUtil.sortUrlWithKT(url, true);

                }

                intent.putExtra("url", url);

                // appData is null when appId was negative or DataCache had no matching app, and
                // then the browser keeps default styling. A non-empty nav colour must be a string
                // that Color.parseColor accepts, since that method throws IllegalArgumentException
                // otherwise.
                if (appData != null) {
                    intent.putExtra("nav_title", appData.getTitle());
                    if (!TextUtils.isEmpty(appData.getNavColor())) {
                        intent.putExtra("nav_bg", Color.parseColor(appData.getNavColor()));
                    }

                    // Only navShow "2" hides the right-hand menu; any other value leaves the
                    // default.
                    if ("2".equals(appData.getNavShow())) {
                        intent.putExtra("extra_nav_hidden_menu", true);
                    }

                    intent.putExtra("supportHorizontal",
                            appData.getSupportHorizontal());
                    intent.putExtra("statusBarStyle", appData.getStatusBarStyle());
                }
                intent.putExtra("nav_left_mode", "close");
                context.startActivity(intent);
            }

            @Override
            public void openPubAccountWebView(Context context, String title, String url, YYMessagePubContent pubContent) {
                Intent intent = new Intent(context, WebBrowserActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("nav_title", title);
                intent.putExtra("nav_left_mode", "close");  //左侧关闭按钮
                intent.putExtra("extra_nav_right_click_im_share", true);  //右侧ICON是分享
                intent.putExtra("nav_right_mode", "imShareMode");
                intent.putExtra("SHARE_PUBACCOUNT_ENTITY", pubContent);  //公众号分享实体
                // With FLAG_ACTIVITY_CLEAR_TOP, if a WebBrowserActivity is already in the task,
                // the activities above it are closed instead of another browser being stacked on
                // top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }

            @Override
            public void openPubAccountWebView(Context context, String title, String url, String shareFromId, String shareWho, String shareWhoType, String sharePid, YYMessagePubContent pubContent) {
                // Same as the shorter overload, plus the share-origin fields (from id, who, chat
                // type and pid) that travel with the intent.
                Intent intent = new Intent(context, WebBrowserActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("nav_title", title);
                intent.putExtra("nav_left_mode", "close");  //左侧关闭按钮
                intent.putExtra("extra_nav_right_click_im_share", true);  //右侧ICON是分享
                intent.putExtra("nav_right_mode", "imShareMode");
                intent.putExtra("SHARE_PUBACCOUNT_ENTITY", pubContent);  //公众号分享实体
                intent.putExtra("SHARE_FROM", shareFromId);
                intent.putExtra("SHARE_WHO", shareWho);
                intent.putExtra("SHARE_CHAT_TYPE", shareWhoType);
                intent.putExtra("SHARE_PID", sharePid);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }

            @Override
            public void openBusinessWebView(Context context, String title, String url, YYAppBusinessEntity businessEntity) {
                Intent intent = new Intent(context, WebBrowserActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("nav_title", title);
                intent.putExtra("nav_left_mode", "close");  //左侧关闭按钮
                intent.putExtra("extra_nav_right_click_im_share", true);  //右侧ICON是分享
                intent.putExtra("nav_right_mode", "imShareMode");
                intent.putExtra("SHARE_BUSINESS_ENTITY", businessEntity);  //业务分享实体
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);

                // Once the page is launched, a click and a view event are recorded under the
                // sender's from id when the URL is a cloud live or isEsnLive link. The cloud check
                // is tested first, and other URLs record nothing. businessEntity must be non-null
                // for a live URL because getFrom_id is called on it.
                if (IMHelper.isCloudLive(url)) {
                    DataCollectionManager.getInstance().batchCollectionData("1040", "click", "" + businessEntity.getFrom_id());
                    DataCollectionManager.getInstance().batchCollectionData("1040", "view", "" + businessEntity.getFrom_id());
                } else if (IMHelper.isEsnLive(url)) {
                    DataCollectionManager.getInstance().batchCollectionData("+131", "click", "" + businessEntity.getFrom_id());
                    DataCollectionManager.getInstance().batchCollectionData("+131", "view", "" + businessEntity.getFrom_id());
                }
            }

            @Override
            public void openBusinessWebViewAndNoShareMenu(Context context, String title, String url, YYAppBusinessEntity businessEntity) {
                // Differs from openBusinessWebView only in the right nav mode "close" and the
                // missing IM-share flag, so no share icon is configured; the analytics are
                // identical.
                Intent intent = new Intent(context, WebBrowserActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("nav_title", title);
                intent.putExtra("nav_left_mode", "close");  //左侧关闭按钮
                intent.putExtra("nav_right_mode", "close");
                intent.putExtra("SHARE_BUSINESS_ENTITY", businessEntity);  //业务分享实体
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);


                if (IMHelper.isCloudLive(url)) {
                    DataCollectionManager.getInstance().batchCollectionData("1040", "click", "" + businessEntity.getFrom_id());
                    DataCollectionManager.getInstance().batchCollectionData("1040", "view", "" + businessEntity.getFrom_id());
                } else if (IMHelper.isEsnLive(url)) {
                    DataCollectionManager.getInstance().batchCollectionData("+131", "click", "" + businessEntity.getFrom_id());
                    DataCollectionManager.getInstance().batchCollectionData("+131", "view", "" + businessEntity.getFrom_id());
                }
            }


            @Override
            public void openBusinessWebView(Context context, String title, String url, String shareFromId, String shareWho, String chatType, String shareChatId, YYAppBusinessEntity businessEntity) {
                // The share-origin variant of openBusinessWebView; it sets the same share flags
                // and records the same analytics.
                Intent intent = new Intent(context, WebBrowserActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("nav_title", title);
                intent.putExtra("nav_left_mode", "close");  //左侧关闭按钮
                intent.putExtra("extra_nav_right_click_im_share", true);  //右侧ICON是分享
                intent.putExtra("nav_right_mode", "imShareMode");
                intent.putExtra("SHARE_BUSINESS_ENTITY", businessEntity);  //业务分享实体
                intent.putExtra("SHARE_FROM", shareFromId);
                intent.putExtra("SHARE_WHO", shareWho);
                intent.putExtra("SHARE_CHAT_TYPE", chatType);
                intent.putExtra("SHARE_PID", shareChatId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);

                if (IMHelper.isCloudLive(url)) {
                    DataCollectionManager.getInstance().batchCollectionData("1040", "click", "" + businessEntity.getFrom_id());
                    DataCollectionManager.getInstance().batchCollectionData("1040", "view", "" + businessEntity.getFrom_id());
                } else if (IMHelper.isEsnLive(url)) {
                    DataCollectionManager.getInstance().batchCollectionData("+131", "click", "" + businessEntity.getFrom_id());
                    DataCollectionManager.getInstance().batchCollectionData("+131", "view", "" + businessEntity.getFrom_id());
                }

            }

            @Override
            public void viewVoteDetailPage(Context context, int voteId) {
                Intent intent = new Intent(context, VoteDetailActivity.class);
                intent.putExtra("vote_id", voteId);
                context.startActivity(intent);
            }

            @Override
            public void viewAnnounceDetailPage(Context context, int announceId, int qzId) {
                AnnounceDetail2Activity.start(context, announceId, String.valueOf(qzId));
            }

            @Override
            public void viewAnnounceReplyPage(Context context, int feedType, int notificationId) {
                AnnounceReplyActivity.start(context, String.valueOf(notificationId), feedType);
            }

            @Override
            public void viewScheduleDetailPage(Context context, int scheduleId, int qzId, String chatGroupId, String gId, String fromId) {
                Intent intent = new Intent(context, NewScheduleDetailActivity.class);
                intent.putExtra("schedule_id", scheduleId);
                //fromId 为本人ID
                intent.putExtra("curr_member_id", (TextUtils.isEmpty(fromId)) ? UserInfoManager.getInstance().getMuserId() : StringUtil.parseInt(fromId, UserInfoManager.getInstance().getMuserId()));
                intent.putExtra("type_from", 1);
                // The group extras are set only when gId is given. "group12" puts chatGroupId in
                // schedule_group_id and leaves the discussion extra empty. "dgroup7" does the
                // reverse, because "dgroup" does not start with "group". A null or empty gId sets
                // neither extra.
                if (!TextUtils.isEmpty(gId)) {
                    //上传的群组gId为 group{id} 为团队，dgroup{id} 为讨论组
                    intent.putExtra("schedule_group_id", gId.startsWith("group") ? chatGroupId : "");
                    intent.putExtra("schedule_discussion_id", gId.startsWith("dgroup") ? chatGroupId : "");
                }
                intent.putExtra("qz_id", qzId);
                context.startActivity(intent);
            }

            @Override
            public void viewScheduleMainPage(Context context, int otherMemberId, int qzId) {
                Intent intent = new Intent(context, NewScheduleActivity.class);
                intent.putExtra("other_member_id", otherMemberId);
                intent.putExtra("type_from", "from_notice");
                intent.putExtra("qz_id", qzId);
                context.startActivity(intent);
            }

            @Override
            public void viewFeedDetailPage(Context context, FeedData bean) {
                Intent intent = new Intent(context, FeedDetailActivity.class);
                // Only the feed id is passed on, and bean must be non-null.
                intent.putExtra("feed_id", bean.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }

            @Override
            public void viewMemailDetailPage(Context context, int qzId, int memailId) {
                Intent intent = new Intent(context, ViewMemailActivity.class);
                intent.putExtra("mid", String.valueOf(memailId));
                intent.putExtra("qz_id", qzId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                // Every mail entry point records the same click and view pair right after it
                // starts its screen.
                DataCollectionManager.getInstance().collectionData("-2", "click", "0");
                DataCollectionManager.getInstance().collectionData("-2", "view", "0");
            }

            @Override
            public void viewMemailUnreadListPage(Context context) {
                Intent intentMember = new Intent(context, MemailBoxActivity.class);
                // MB_TYPE 1 here, against 0 in viewMemailBoxPage, is the only difference between
                // these two entry points.
                intentMember.putExtra("MB_TYPE", 1);
                context.startActivity(intentMember);
                DataCollectionManager.getInstance().collectionData("-2", "click", "0");
                DataCollectionManager.getInstance().collectionData("-2", "view", "0");
            }

            @Override
            public void viewMemailBoxPage(Context context) {
                Intent intentMember = new Intent(context, MemailBoxActivity.class);
                intentMember.putExtra("MB_TYPE", 0);
                context.startActivity(intentMember);
                DataCollectionManager.getInstance().collectionData("-2", "click", "0");
                DataCollectionManager.getInstance().collectionData("-2", "view", "0");
            }


            @Override
            public void viewMemailPage(Context context) {
                context.startActivity(new Intent(context, MemailActivity.class));
                DataCollectionManager.getInstance().collectionData("-2", "click", "0");
                DataCollectionManager.getInstance().collectionData("-2", "view", "0");
            }

            @Override
            public void viewQzApplyDetailPage(Context context, int companyId, int applyId) {
                Intent intent = new Intent(context, QzApplyDetail.class);
                intent.putExtra("company_id", companyId);
                intent.putExtra("member_id", applyId);
                context.startActivity(intent);
            }

            @Override
            public void viewUserFollowList(Context context) {
                Intent intent = new Intent();
                intent.setClass(context, ContactsGroupMemberActivity.class);
                intent.putExtra("type", 6);
                // type 6, together with the current user's muid under "id", selects the list that
                // ContactsGroupMemberActivity shows; getUserInfo must be non-null at this point.
                intent.putExtra("id", UserInfoManager.getInstance().getUserInfo().getMuid());
                context.startActivity(intent);
            }

            @Override
            public void viewTalkCoupon(Context context) {
                Intent intent = new Intent(context, TalkCouponActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void viewRedpacketList(Context context) {
                Intent intent = new Intent(context, RedPacketListActivity.class);
                intent.putExtra("extra_can_send_new", true);
                context.startActivity(intent);
            }

            @Override
            public void viewGroupList(Context context) {
                Intent intent = new Intent();
                intent.setClass(context, ContactsGroupActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("model", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }

            @Override
            public void updateFeedInfo(int qzId, String feedType, boolean isFeedOn) {
                // Stores the feed on/off setting for one space and feed type through FeedInfo.
                FeedInfo.updateJobGInfo(qzId, feedType, isFeedOn);
            }


            @Override
            public void viewTaskCommentPage(Context context, int taskId) {
                Intent intent = new Intent(context, TaskCommentActivity.class);
                intent.putExtra("task_id", String.valueOf(taskId));
                context.startActivity(intent);
            }
        });

    }


    private void viewAppPage2(Activity activity, String app_id, String qz_id) {
        // Hands the ids to ImAppManager with no extra data and no callback, so the caller gets no
        // result; the page provider and both openAppFromJson paths end here.
        ImAppManager.getInstance().request(activity, app_id, qz_id, null, null);
    }

    /**
     * Called once from initIm; each call passes a fixed pair of numeric type id and type name
     * straight to YYIMSettings.
     */
    private static void registerMessageTypes() {
        //注册消息类型
        YYIMSettings.getInstance().setMessageTypeId(2, "text");
        YYIMSettings.getInstance().setMessageTypeId(4, "file");
        YYIMSettings.getInstance().setMessageTypeId(8, "imgae");
        YYIMSettings.getInstance().setMessageTypeId(64, "audio");
        YYIMSettings.getInstance().setMessageTypeId(128, "location");
        YYIMSettings.getInstance().setMessageTypeId(10, "video");
        YYIMSettings.getInstance().setMessageTypeId(513, "uculture_honor");
        YYIMSettings.getInstance().setMessageTypeId(514, "uculture_unhonor");
        YYIMSettings.getInstance().setMessageTypeId(515, "uculture_havefun");
        YYIMSettings.getInstance().setMessageTypeId(518, "uculture_vote");
        YYIMSettings.getInstance().setMessageTypeId(516, "uculture_learn");
        YYIMSettings.getInstance().setMessageTypeId(517, "uculture_carshare");
        YYIMSettings.getInstance().setMessageTypeId(519, "uculture_challenge");
        YYIMSettings.getInstance().setMessageTypeId(520, "uculture_meeting");
    }

    /**
     * Sets up the AI assistant: speech recognition, a user id provider, and a PluginHost that
     * turns the assistant's method calls into app actions. Those actions are contact card, chat,
     * call, SMS, opening an app, schedule create, confirm and cancel, contact picking and a web
     * page. Schedule requests either answer the assistant through its PluginCallback at once, or
     * open the schedule editor and answer later in onActivityResult.
     */
    private void initXiaoyouAi() {

        SpeechManager.getInstance().setConfig("YOUR_SPEECH_APP_ID",
                new SpeechEventListener() {
                    @Override
                    public void onResult(String text) {
                        //触发统计唤醒的次数，并记录功能模块
                        DataCollectionManager.getInstance().batchCollectionData("-112", "view", "", "xiaoyou|wakeup");
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onError(String errorDesc) {

                    }
                }
        );

        ChatParamsProvider.getInstance(YouPuApplication.getContext()).setUserIdProvider(new UserIdProvider());

        XYAIChatActivityNew.setActivityResultListener(new PluginHost() {
            // The callback and param of the latest execute call are kept because onActivityResult
            // arrives later without them. Every call with a non-empty method name overwrites both,
            // so only the most recent request can be answered from the editor result.
            private PluginCallback callback;
            private Object obj;

            @Override
            public void execute(Context activity, String methodName,
                                Object param, PluginCallback callback) {
                // An empty method name is ignored and leaves the stored callback alone; a name not
                // listed below is stored but triggers nothing. Every branch except schedule_cancel
                // and yrc_leave checks the param type and does nothing on a mismatch.
                if (!TextUtils.isEmpty(methodName)) {
                    this.callback = callback;
                    obj = param;
                    if (methodName.equals("contacts_card")) {
                        // 名片
                        if (param instanceof JSONObject) {
                            // The memberid goes through safeParseInt, so a missing or non-numeric
                            // value still reaches startUserInfo as a number.
                            RedirectHelper.startUserInfo(activity, JUMPHelper.safeParseInt(((JSONObject) param).optString("memberid")));
                        }
                    } else if (methodName.equals("contacts_chat")) {
                        // 单独聊天
                        if (param instanceof JSONObject) {
                            ChatActivity.start(activity, ((JSONObject) param).optString("memberid"), "chat");
                        }
                    } else if (methodName.equals("contacts_call")) {
                        // call
                        if (param instanceof JSONObject) {
                            SystemTool.call(activity, ((JSONObject) param).optString("phone"));
                        }
                    } else if (methodName.equals("action_send_message")) {
                        // 发短信
                        if (param instanceof JSONObject) {
                            SystemTool.sendMessage(activity, ((JSONObject) param).optString("phone"), ((JSONObject) param).optString("messageContent"));
                        }
                    } else if (methodName.equals("action_open_app")) {
                        // 打开应用界面
                        if (param instanceof JSONObject) {
                            JSONObject json = (JSONObject) param;
                            // Here and in the schedule branches the context is cast to Activity,
                            // so these requests need an Activity context.
                            openAppFromJson((Activity) activity, json);
                        }
                    } else if (methodName.equals("schedule_card")) {
                        if (param instanceof CalendarBean.Attributes) {
                            createScheduleFromCard((Activity) activity,
                                    (CalendarBean.Attributes) param);
                        }
                    } else if ("schedule_confirm_card".equals(methodName)) {
                        if (param instanceof JSONObject) {
                            JSONObject json = (JSONObject) param;
                            // optInt gives 0 for a missing key, so both the schedule id and the
                            // space id must be positive; a card missing either one opens nothing.
                            int sid = json.optInt("fromId");
                            int qzid = json.optInt("qzid");
                            if (sid > 0 && qzid > 0) {
                                // While the page provider from registerEsnProviders is registered,
                                // the null fromId and gId mean the current user and no group
                                // extras.
                                YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewScheduleDetailPage(activity, sid, qzid, null, null, null);
                            }
                        }
                    } else if (methodName.equals("schedule_confirm")) {
                        // 日程确认信息
                        if (param instanceof CalendarBean.Attributes) {
                            CalendarBean.Attributes data = (CalendarBean.Attributes) param;
                            // A card with both topic and time is created straight away by
                            // confirmScheduleCard. If either is missing, the editor opens so the
                            // user can complete it, and the answer comes later through
                            // onActivityResult.
                            if (!TextUtils.isEmpty(data.getTopic()) && !TextUtils.isEmpty(data.getTime())) {
                                confirmScheduleCard(activity, data, callback);
                            } else {
                                createScheduleFromCard((Activity) activity, data);
                            }
                        }
                    } else if (methodName.equals("schedule_cancel")) {
                        // 取消日程
                        JSONObject retJson = new JSONObject();
                        try {
                            retJson.put("code", 1);
                        } catch (Exception e) {
                        }
                        callback.onResult(retJson);
                    } else if (methodName.equals("schedule_select_list_item")) {
                        if (param instanceof CalendarSelectBean) {
                            selectContactUser(activity, (CalendarSelectBean) param, callback);
                        }
                    } else if (methodName.equals("yrc_leave")) {
                        // yrc_leave expects param to be the URL string; it is cast without a type
                        // check.
                        openWebBrowser(activity, (String) param);
                    }
                }
            }

            @Override
            public void onActivityResult(int requestCode, int resutlCode, Intent data) {
                // Request code 1 is the one createScheduleFromCard passes to
                // NewCreateScheduleActivity.start. Only RESULT_OK with a non-null "schedule_data"
                // answers the assistant. obj must still hold the CalendarBean.Attributes from that
                // schedule request, because it is cast without a check.
                if (requestCode == 1 && resutlCode == Activity.RESULT_OK) {
                    if (data != null) {
                        NewScheduleData nsh = (NewScheduleData) data.getSerializableExtra("schedule_data");
                        if (nsh != null) {
                            JSONObject json = new JSONObject();
                            CalendarBean.Attributes at = (CalendarBean.Attributes) obj;
                            at.setTopic(nsh.getTitle());
                            Calendar now = Calendar.getInstance();
                            // The saved start_time string is parsed and used directly as a
                            // millisecond value, then formatted as "yyyy-MM-dd HH:mm:ss" in the
                            // default locale.
                            now.setTimeInMillis(JUMPHelper.safeParseLong(nsh.getStart_time()));
                            SimpleDateFormat dtFmat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            at.setTime(dtFmat.format(now.getTime()));
                            List<CalendarSelectBean> participants = new ArrayList<>();
                            if (nsh.getAll_member() != null) {
                                // Each saved member becomes its own one-person CalendarSelectBean,
                                // so the card lists exactly one participant entry per member.
                                for (ScheduleUser su : nsh.getAll_member()) {
                                    CalendarSelectBean calendarBean = new CalendarSelectBean();
                                    calendarBean.setName(su.getName());
                                    List<CalendarUserBean> userList = new ArrayList<>();
                                    CalendarUserBean userBean = new CalendarUserBean();
                                    userBean.setName(su.getName());
                                    userBean.setMemberid(String.valueOf(su.getMember_id()));
                                    userList.add(userBean);
                                    calendarBean.setInfos(userList);
                                    participants.add(calendarBean);
                                }
                            }
                            at.setParticipates(participants);

                            try {
                                json.put("code", 1);
                                // The answer has the same shape as the one confirmScheduleCard
                                // sends: code 1, the new schedule id as fromId and the current
                                // space as qzid. These are the keys the schedule_confirm_card
                                // branch reads back.
                                json.put("fromId", String.valueOf(nsh.getId()));
                                json.put("qzid", String.valueOf(UserInfoManager.getInstance().getQzId()));
                            } catch (Exception e) {
                            }
                            callback.onResult(json);
                        }

                    }
                }
            }
        });

    }

    /**
     * Opens a URL in WebBrowserActivity with the navigation bar hidden; the yrc_leave plugin
     * request uses it.
     */
    private void openWebBrowser(Context context, String url) {
        Intent intent = new Intent(context, WebBrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("extra_nav_hidden", true);
        context.startActivity(intent);
    }

    /**
     * Opens an app by id. A record already cached in CommonDb is used directly. Otherwise the app
     * is fetched by id and space, converted by toImApp and saved to CommonDb so the next call
     * finds it locally, and then opened. A fetch whose error_code is not "0", or whose data is
     * null, opens nothing. Exceptions thrown while starting either path are caught and dropped.
     */
    private void openAppFromJson(Activity activity, JSONObject json) {
        try {
            String app_id = json.optString("id");
            String qz_id = json.optString("qz_id");
            ImApp imApp = CommonDb.getInstance().query(ImApp.class, "id",
                    app_id);
            if (imApp != null) {
                warnAppNotDownloaded(imApp.getPackagetype(), imApp.getExt_id());

                viewAppPage2(activity, app_id, qz_id);
            } else {
                AppDataManager.getInstance().fetchAppById(
                        new MAsyncTask.NewOnTaskListener<Jmodel>() {
                            @Override
                            public void onPreExecute(
                                    MAsyncTask.TaskMessage taskMessage,
                                    ESNConstants.RequestInterface api) {
                            }

                            @Override
                            public void onPostExecute(
                                    MAsyncTask.TaskMessage taskMessage,
                                    ESNConstants.RequestInterface api,
                                    Jmodel data) {
                                if ("0".equals(data.getError_code())) {
                                    if (data.getData() != null) {
                                        ImAppDate appDate = (ImAppDate) data
                                                .getData();
                                        if (appDate != null) {
                                            ImApp imApp = UnifyAppManager
                                                    .getInstance()
                                                    .toImApp(appDate,
                                                            qz_id);
                                            CommonDb.getInstance()
                                                    .createOrUpdate(
                                                            imApp);
                                            // The download warning is checked on the freshly built
                                            // record before opening, just as on the cached path;
                                            // the app opens whether or not the warning shows.
                                            warnAppNotDownloaded(imApp.getPackagetype(), imApp.getExt_id());
                                            viewAppPage2(activity, app_id,
                                                    qz_id);
                                        }
                                    }
                                }
                            }
                        }, app_id, qz_id);
            }
        } catch (Exception e) {
        }
    }


    private void warnAppNotDownloaded(String packagetype, String ext_id) {
        // Warns only for packagetype "iuap" when the status check for ext_id returns false. The
        // toast is posted to the main handler, so it shows on the UI thread whichever thread calls
        // this.
        if ("iuap".equals(packagetype) && !UMEMMService.getAppStatusById(YouPuApplication.getContext(), ext_id)) {
            ESNBaseApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(ESNBaseApplication.getContext(), "请到工作台下载完成后再打开");
                }
            });
        }

    }

    private void selectContactUser(final Context context,
                                   CalendarSelectBean selectBean, final PluginCallback callback) {

        // One timestamp id goes both to ContactsSelectHelper and, as extra_selector_id, to the
        // selector opened by DispatchManager, so the helper's listener and the selector share one
        // key.
        String selectId = String.valueOf(System.currentTimeMillis());

        Bundle extras = new Bundle();
        extras.putBoolean("extra_selected_del", false);
        // The model and scope values are passed unchanged to the contact selector.
        extras.putInt("model",
                65536);
        extras.putInt("extra_scope",
                0);
        extras.putString("extra_selector_id", selectId);
        extras.putString("extra_search_str", selectBean.getName());

        ContactsSelectHelper helper = new ContactsSelectHelper();
        helper.startSingleSelectUser(selectId,
                String.valueOf(System.currentTimeMillis()), null,
                "intent.action.global_search", new ICallback() {
                    @Override
                    public void onResult(Object object) {
                        handleSelectedUsers((List<ISelectUser>) object);
                    }

                    private void handleSelectedUsers(
                            final List<ISelectUser> users) {
                        // A result is delivered only when context is an Activity, and it runs on
                        // that activity's UI thread. A null or empty selection sends nothing, so
                        // the assistant gets no answer.
                        if (context instanceof Activity) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (users != null && users.size() > 0) {
                                        // Only the first selected user is returned, marked as
                                        // checked and given a fixed department label.
                                        CalendarUserBean bean = new CalendarUserBean();
                                        bean.setMemberid(users.get(0).getId());
                                        bean.setAvatarUrl(users.get(0).getAvatar());
                                        bean.setName(users.get(0).getName());
                                        bean.setChecked(true);
                                        bean.setDepartment("社交协同部门");
                                        callback.onResult(bean);
                                    }
                                }
                            });
                        }
                    }
                });
        DispatchManager.getInstance().dispatchEvent(DispatchAction.SELECT_CONTACTS, context, extras, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                // Whatever intent the dispatcher builds is started from the given context; the
                // selection comes back through the helper's ICallback above, not through this
                // start.
                context.startActivity(intent);
            }
        });
    }

    /**
     * Creates the schedule directly from the card, without the editor. The time is parsed as
     * "yyyy-MM-dd HH:mm:ss" in the default time zone and stored as a one-hour slot in seconds: a
     * parsed 1700000000000 ms gives start "1700000000" and end "1700003600". When parsing fails,
     * both stay empty strings and the request is still sent.
     */
    private void confirmScheduleCard(final Context context,
                                     CalendarBean.Attributes data, final PluginCallback callback) {
        String title = data.getTopic();
        String time = data.getTime();
        SimpleDateFormat dtFmat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startTime = "";
        String endTime = "";
        try {
            startTime = String.valueOf(dtFmat.parse(time).getTime() / 1000);
            endTime = String
                    .valueOf(dtFmat.parse(time).getTime() / 1000 + 3600);
        } catch (Exception e) {
            e.printStackTrace();
        }

        NewScheduleData nsh = new NewScheduleData();
        nsh.setStart_time(startTime);
        nsh.setEnd_time(endTime);
        nsh.setTitle(title);
        nsh.setCreate_source(2);
        List<CalendarSelectBean> selectBean = data.getParticipates();
        // Every non-null user in every participant group is added, checked or not, and a memberid
        // that does not parse becomes 0. createScheduleFromCard instead takes at most one user per
        // group.
        if (selectBean != null && selectBean.size() > 0) {
            ArrayList<ScheduleUser> userList = new ArrayList<>();
            for (CalendarSelectBean bean : selectBean) {
                if (bean != null) {
                    List<CalendarUserBean> infos = bean.getInfos();
                    if (infos != null) {
                        for (CalendarUserBean bean2 : infos) {
                            if (bean2 != null) {
                                ScheduleUser su = new ScheduleUser();
                                su.setMember_id(StringUtil.parseInt(
                                        bean2.getMemberid(), 0));
                                userList.add(su);
                            }
                        }
                    }
                }
            }
            nsh.setAll_member(userList);
        }

        ScheduleCreator.createSchedule(context, nsh,
                new IHttpCallback() {
                    @Override
                    public void onSuccess(String json, Object baseModle) {
                        if (callback != null) {
                            JSONObject retJson = new JSONObject();
                            try {
                                retJson.put("code", 1);
                                // fromId carries the schedule id that ScheduleCreator passes to
                                // onSuccess.
                                retJson.put("fromId", json);
                                retJson.put("qzid",
                                        String.valueOf(UserInfoManager
                                                .getInstance().getQzId()));
                            } catch (Exception e) {
                            }
                            callback.onResult(retJson);
                        }

                    }

                    // On an error the plugin callback gets code 0, so the card stays unconfirmed.
                    @Override
                    public void onError(HttpException e, Object baseModle) {
                        if (callback != null) {
                            JSONObject retJson = new JSONObject();
                            try {
                                retJson.put("code", 0);
                            } catch (Exception ex) {
                            }
                            callback.onResult(retJson);
                        }
                    }
                });
    }

    /**
     * Opens the schedule editor prefilled from the card instead of creating the schedule; the
     * editor's result returns under request code 1 to the PluginHost's onActivityResult. A time
     * that fails to parse leaves startTime at 0, giving start "0" and end "3600".
     */
    private void createScheduleFromCard(Activity context,
                                        CalendarBean.Attributes data) {
        String title = data.getTopic();
        String time = data.getTime();
        SimpleDateFormat dtFmat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long startTime = 0;
        try {
            startTime = dtFmat.parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final NewScheduleData nsh = new NewScheduleData();
        nsh.setTitle(title);
        nsh.setStart_time(String.valueOf(startTime / 1000));
        nsh.setEnd_time(String.valueOf(startTime / 1000 + 3600));
        ArrayList<ScheduleUser> userList = new ArrayList<>();
        List<CalendarSelectBean> participants = data.getParticipates();
        if (participants != null) {
            // Each participant group contributes at most one user: the first checked one, or the
            // only one when the group has exactly one entry. A group with several unchecked users
            // adds nobody, and the break stops after the first match. Each group entry must be
            // non-null.
            for (CalendarSelectBean bean : participants) {
                if (bean.getInfos() != null) {
                    for (CalendarUserBean userBean : bean.getInfos()) {
                        if (userBean.isChecked()
                                || bean.getInfos().size() == 1) {
                            ScheduleUser user = new ScheduleUser();
                            user.setName(userBean.getName());
                            user.setMember_id(JUMPHelper
                                    .safeParseInt(userBean.getMemberid()));
                            user.setAvatar(userBean.getAvatarUrl());
                            userList.add(user);
                            break;
                        }
                    }
                }
            }
        }

        nsh.setAll_member(userList);
        nsh.setCreate_source(2);
        NewCreateScheduleActivity.start(context, nsh,
                1);
        // The same click event is recorded as in openCreateSchedulePage2, so both editor entry
        // points count alike.
        DataCollectionManager.getInstance().batchCollectionData("-3", "click", "");
    }


    /**
     * 会话处新建日程入口
     *
     * @param context
     * @param title        主题
     * @param startTime    开始时间(秒)
     * @param memberIds    参与人
     * @param chatgroupId  当前会话ID
     * @param requestCode  请求码
     */
    public void openCreateSchedulePage2(Activity context, String title, final long startTime, ArrayList<ScheduleUser> memberIds, String chatgroupId,
                                        int requestCode) {
        NewScheduleData nsh = new NewScheduleData();
        nsh.setTitle(title);
        nsh.setStart_time(String.valueOf(startTime));
        // Unlike the API provider's createSchedule, startTime already arrives in seconds, so one
        // hour is added directly: 1700000000 gives end "1700003600". A start of 0 or below gives
        // end "0", and the start is stored as given.
        nsh.setEnd_time((startTime <= 0) ? "0" : String.valueOf(startTime + 60 * 60));
        nsh.setCreate_source(1);
        nsh.setAll_member(memberIds);  //添加邀请参加者
        // As in createSchedule, a team chat group id fills groupId and any other id fills
        // discussionGroupId.
        if (JUMPHelper.isTeamChatGroup(chatgroupId)) {
            nsh.setGroupId(chatgroupId);
        } else {
            nsh.setDiscussionGroupId(chatgroupId);
        }
        NewCreateScheduleActivity.start(context, nsh, requestCode);
        DataCollectionManager.getInstance().batchCollectionData("-3", "click", "");
    }


    public void initIm() {
        // SDK init comes first, and every later call configures the initialised SDK. Server
        // settings are written before the providers and listeners are registered. initIm is meant
        // to run once: a second call would add another lifecycle callback, so loginIm would run
        // twice on each qualifying activity start.
        YYIMChat.getInstance().init(YouPuApplication.getContext());
        registerActivityCallbacks();
        YYIMChat.getInstance().configLogger(7, false, false, false);
        YYIMLogger.d(tag, "init IM Sdk !");
        configImServers();
        initXiaoyouAi();
        registerMessageTypes();
        CommandDispatcher.getInstance().init(YouPuApplication.getInstance());
        // Automatic login is switched off, so the SDK logs in only when loginIm calls login.
        YYIMChat.setAutoLogin(false);
        YYIMProviderHandler.getInstance().registerTokenProvider(new CusTokenProvider());
        // Registered on the core YYIMProviderHandler, separately from the UI-side providers set up
        // in registerEsnProviders.
        YYIMProviderHandler.getInstance().registerEsnApiProvider(new IESNApiProvider() {
            @Override
            public boolean isDebug() {
                return ESNUrlConstants.DEBUG;
            }

            @Override
            public Map<String, String> autoAppendEsnParams(Map<String, String> params) {
                // A null map is replaced with a new one, and defaults are added only for missing
                // keys, so values from the caller win. For example, {"vercode":"9"} keeps "9" and
                // gains appType, language and agent_id "uspace". The result is whatever
                // sortTreeMapWithKT returns, not the map passed in.
                if (params == null) {
                    params = new HashMap<>();
                }
                if (!params.containsKey("vercode")) {
                    params.put("vercode", ESNConstants.VERCODE);
                }
                if (!params.containsKey("appType")) {
                    params.put("appType", ESNUrlConstants.APP_TYPE);
                }
                if (!params.containsKey("language")) {
                    params.put("language", LanguageUtil.getLanguageString());
                }
                if (!params.containsKey("agent_id")) {
                    params.put("agent_id", "uspace");
                }
                return EncryptUtil.sortTreeMapWithKT(params);
            }

            @Override
            public void loadApp(final String url) {
                //load app
                final String app_id = String.valueOf(JUMPHelper.getAppId(url));
                // App and space ids are parsed out of the URL by JUMPHelper. When fetchImApp
                // returns a record, its name, icon and the URL are stored with insertOrUpdateApp;
                // otherwise nothing is stored.
                final String qz_id = String.valueOf(JUMPHelper.getQzid(url));
                ImApp imApp = UnifyAppManager.getInstance().fetchImApp(app_id, qz_id, (TaskResultListener) null);
                if (imApp != null) {
                    YYIMChatDBUtil.insertOrUpdateApp(new YYMessageAppExtra(imApp.getName(), imApp.getIcon(), url));
                }
            }

            @Override
            public String getAccessToken() {
                return UserInfoManager.getInstance().getAccessToken();
            }


            @Override
            public boolean interceptUploadFile(File file, MessageResUploadTask.MediaType type, ResHttpCallBack.ResUploadCallBack cb) {
                // Only document uploads are taken over: they go through uploadDocFile and the
                // method returns true. Every other media type returns false and stays with the
                // SDK. Because uploadDocFile runs its request synchronously, this call blocks
                // until the document upload ends.
                boolean isIntercept = false;
                if (type.equals(MessageResUploadTask.MediaType.doc)) {
                    //文档类型走 ESN 文件上传接口
                    uploadDocFile(file,cb);
                    isIntercept = true;
                }
                return isIntercept;
            }

            @Override
            public int getAppType() {
                // Parses the constant "1", so the app type reported is always 1.
                return JUMPHelper.safeParseInt("1");
            }

            @Override
            public String getVersion() {
                return String.valueOf(ESNConstants.VERCODE);
            }

            @Override
            public String getQzid() {
                return String.valueOf(UserInfoManager.getInstance().getQzId());
            }
        });

        //配置Message事件回调监听器
        YYIMChatManager.getInstance().getYmSettings().setMessageNotifyListener(new YYMessageNotifyListener() {
            @Override
            public String getNotificationTotal(YYMessage msg, int curMsgNum,
                                               int totalMsgNum) {
                // The title, total and message text return null or empty strings and the icons
                // return 0; only the tap intents below are customised.
                return null;
            }

            @Override
            public String getNotificationMessage(YYMessage msg) {
                return "";
            }

            @Override
            public int getNotificationIcon() {
                return 0;
            }

            @Override
            public int getNotificationIconLevel() {
                return 0;
            }

            @Override
            public String getNotificationTitle(YYMessage msg) {
                return null;
            }

            @Override
            public Intent getNotificationResponse(YYMessage msg) {
                Intent notificationIntent = null;
                // With message preview on, a tap opens IMNotifyActivity carrying the message.
                // Otherwise it opens the app's launch intent, which PackageManager returns as null
                // when the package has no launcher activity.
                if (YYIMChatManager.getInstance().getYmSettings().isNewmsgPreview()) {
                    notificationIntent = new Intent(YouPuApplication.getContext(), IMNotifyActivity.class);
                    notificationIntent.putExtra("EXTRA_DATA_MESSAGE", msg);
                } else {
                    String packageName = YouPuApplication.getContext().getPackageName();
                    notificationIntent = YouPuApplication.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
                }
                return notificationIntent;
            }

            @Override
            public Intent getNotificationResponse(YYTodoItem msg) {
                Intent notificationIntent = null;
                // Same rule for to-do items, with the item carried under EXTRA_DATA_TODO.
                if (YYIMChatManager.getInstance().getYmSettings().isNewmsgPreview()) {
                    notificationIntent = new Intent(YouPuApplication.getContext(), IMNotifyActivity.class);
                    notificationIntent.putExtra("EXTRA_DATA_TODO", msg);
                } else {
                    String packageName = YouPuApplication.getContext().getPackageName();
                    notificationIntent = YouPuApplication.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
                }
                return notificationIntent;
            }
        });


        //网络切换
        YYIMNetManager.getInstance().registerHandlerAndRun(networkListener);
        //用户信息
        IMFollowManger.getInstance().init(new IMFollowManger.Injection() {
            @Override
            public boolean isFollowed(String memberId) {
                // Follow state is answered from SpecialFollowManager's list.
                return SpecialFollowManager.getInstance().isFollowed(memberId);
            }
        });

        IMUserInfoManger.getInstance().init(new IMUserInfoManger.Injection() {
            @Override
            public String getAccessToken() {
                return UserInfoManager.getInstance().getAccessToken();
            }

            @Override
            public String getMemberId() {
                // The member id is read from user info at call time, so getUserInfo must be
                // non-null whenever the SDK asks.
                return "" + UserInfoManager.getInstance().getUserInfo().getId();
            }
        });
    }

    /**
     * Uploads a document to the filesys endpoint under the URL set by configImServers, with the
     * user's token and space id. It runs on the calling thread: execute() blocks with a 10-second
     * connect timeout and 30-minute read and write timeouts (30 * 60 * 1000 = 1,800,000 ms). The
     * raw response goes to cb.onSuccess. A network failure, or an exception thrown by
     * cb.onSuccess, reaches cb.onFailure.
     */
    private void uploadDocFile(File file, final ResHttpCallBack.ResUploadCallBack cb){
        StringBuilder sb = new StringBuilder(YYIMSettings.getInstance().getESNUrl()).append("/rest/filesys/uploadFileWithDatabase");

        BaseBuilder requestBuilder = YYHttpClient.post().addFile("file", file.getName(), file).url(sb.toString());
        requestBuilder.addParams("access_token", UserInfoManager.getInstance().getAccessToken());
        requestBuilder.addParams("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId()));
        requestBuilder.addParams("listType",String.valueOf(2));
        // Adds the shared request parameters through the builder, the same step requestLiveQrcode2
        // uses.
        requestBuilder.autoAppendEsnParams();

        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onSuccess(String response) {
                handleResponse(response);
            }

            @Override
            public void onError(Request request, Throwable e) {
                YYIMLogger.d(tag, e);
                if (cb != null)
                    cb.onFailure(request,e);
            }

            public void handleResponse(String response) {
                YYIMLogger.d(response);
                try {
                    // An exception thrown by the caller's onSuccess is caught here and reported as
                    // a failure with a null request.
                    cb.onSuccess(response);
                } catch (Exception e) {
                    YYIMLogger.d(e);
                    if (cb != null)
                        cb.onFailure(null, e);
                }
            }
        };


        try {
            // parseNetworkResponse turns the synchronous response into a string, and onSuccess is
            // then called directly. Any exception from building, executing or parsing goes to
            // onError with a null request.
            String repStr = stringCallback.parseNetworkResponse(requestBuilder.build().readTimeOut(30 * 60 * 1000).writeTimeOut(30 * 60 * 1000).connTimeOut(10 * 1000).execute());
            stringCallback.onSuccess(repStr);
        } catch (Exception e) {
            stringCallback.onError(null, e);
        }

    }


    public void registerPushReceiver() {

        // Registers a new ESNPushReceiver on the application context for upgrade-check,
        // password-change, conflict and multi-client list broadcasts. Each call adds another
        // receiver and none is unregistered here, so it should be called only once.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CommonConstants.JUMP_CHECK_VERSION);    //检查升级
        intentFilter.addAction(CommonConstants.CONNECTION_PASSWORD_UPDATE);
        intentFilter.addAction(CommonConstants.CONNECTION_CONFLICT);
        intentFilter.addAction(CommonConstants.CONNECTION_MULTI_CLIENT_LIST_UPDATE);
        YouPuApplication.getContext().registerReceiver(new ESNPushReceiver(), intentFilter);
    }

    public void registerHuaweiToken() {
        // Asks for the push token only while the client is connected; onConnected calls this, so
        // the test passes on that path. The result handler only logs the token and return code and
        // stores neither.
        if (huaweiClient.isConnected()) {
            HuaweiPush.HuaweiPushApi.getToken(huaweiClient).setResultCallback(new ResultCallback<TokenResult>() {
                @Override
                public void onResult(TokenResult result) {
                    if (result != null) {
                        if (result.getTokenRes() != null) {
                            YYIMLogger.d(tag, "HWToken :" + result.getTokenRes().getToken() + " HWCode :" + result.getTokenRes().getRetCode());
                        }
                    }
                }
            });
        }
    }

    private void deleteHuaweiToken() {
        // Runs on a new thread and deletes the token saved under the "HWToken" preference. With no
        // saved token or no client it only logs a warning, and any exception is logged rather than
        // thrown. unregisterDeviceToken disconnects the client right after starting this thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    String token = YYIMPreferenceConfig.getInstance().getString("HWToken", "");
                    if ((!TextUtils.isEmpty(token)) && huaweiClient != null) {
                        //调用删除token接口，删除前面获取到的 token。
                        YYIMLogger.d(tag, "del HWToken :" + token);
                        HuaweiPush.HuaweiPushApi.deleteToken(huaweiClient, token);
                    } else {
                        Log.w(tag, "delete token's params is invalid.");
                    }
                } catch (Exception e) {
                    Log.e("PushLog", "delete token exception, " + e.toString());
                }
            }
        }.start();
    }

    /**
     * Set only after a successful non-Huawei setDeviceToken, so each registerDeviceToken call
     * retries until one call succeeds and skips afterwards.
     */
    private boolean deviceTokenSet = false;

    public void registerDeviceToken() {
        // Huawei devices bind through the push client, which is built once and connected;
        // onConnected then requests the token. Other makers send an empty token pair to the IM
        // server.
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            buildHuaweiClient();
            if (huaweiClient != null && !huaweiClient.isConnected()) {
                huaweiClient.connect();
            }
        } else {
            if (!deviceTokenSet) {
                YYIMChatManager.getInstance().setDeviceToken("", "", new YYIMCallBack() {
                    @Override
                    public void onSuccess(Object obj) {
                        deviceTokenSet = true;
                    }

                    @Override
                    public void onProgress(int progress, String obj) {

                    }

                    @Override
                    public void onError(int errcode, String errMsg) {
                        // On error there is one immediate retry with no callback, so
                        // deviceTokenSet stays false and the next registerDeviceToken tries again.
                        YYIMChatManager.getInstance().setDeviceToken("", "", null);
                    }
                });
            }

        }
    }

    public void unregisterDeviceToken() {
        try {
            // Only Huawei devices are handled. The IM server's device token is deleted, and then,
            // if the client is connected, token deletion starts and the client disconnects. Other
            // makers do nothing here, and every exception is swallowed.
            if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                YYIMChatManager.getInstance().delDeviceToken(null);
                if (huaweiClient != null && huaweiClient.isConnected()) {
                    deleteHuaweiToken();
                    huaweiClient.disconnect();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 建立华为频道链接
     */
    private void buildHuaweiClient() {
        // The client is built once and reused, and the callbacks below stay attached for its
        // lifetime. A suspended connection reconnects at once, and a failed one falls back to
        // registering an empty device token with the IM server, retrying once on error.
        if (huaweiClient == null) {
            huaweiClient = new HuaweiApiClient.Builder(YouPuApplication.getInstance())
                    .addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected() {
                            //注册token
                            YYIMLogger.d(tag, "WHPush onConnected");
                            registerHuaweiToken();
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            huaweiClient.connect();
                        }


                    }).addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult result) {
                            YYIMLogger.d(tag, "WHPush onConnectionFailed : " + result.getErrorCode());
                            YYIMChatManager.getInstance().setDeviceToken("", "", new YYIMCallBack() {
                                @Override
                                public void onSuccess(Object obj) {
                                }

                                @Override
                                public void onProgress(int progress, String obj) {

                                }

                                @Override
                                public void onError(int errcode, String errMsg) {
                                    YYIMChatManager.getInstance().setDeviceToken("", "", null);
                                }
                            });

                        }
                    })
                    .build();
        }
    }


    /**
     * miTokenSet becomes true after a successful bind and false after a successful unbind.
     * miTokenDeleted records that an unbind succeeded, so non-Xiaomi devices stop sending unbind
     * requests after the first success.
     */
    private boolean miTokenDeleted = false;
    private boolean miTokenSet = false;

    public void registerMiPush() {
        // On Xiaomi devices a missing registration id starts MiPush registration and binds nothing
        // in this call; a later call that finds an id binds it unless it is already bound. On
        // other makers the Xiaomi binding is removed once. loginIm calls this on every qualifying
        // login attempt.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            String regId = MiPushClient.getRegId(ESNBaseApplication.getInstance().getApplicationContext());

            if (TextUtils.isEmpty(regId)) {
                MiPushClient.registerPush(ESNBaseApplication.getInstance().getApplicationContext(), "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
            } else {
                if (!miTokenSet) {
                    this.bindMiDeviceToken(MiPushClient.getRegId(ESNBaseApplication.getInstance().getApplicationContext()));
                }


            }
        } else {
            if (!miTokenDeleted) {
                unbindMiDeviceToken();
            }
        }
    }

    /**
     * Runs only on Xiaomi devices: it unbinds from the IM server, then unregisters MiPush, and
     * drops any exception.
     */
    public void unregisterMiPush() {
        try {
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                this.unbindMiDeviceToken();
                MiPushClient.unregisterPush(ESNBaseApplication.getInstance().getApplicationContext());

            }
        } catch (Exception ex) {
        }
    }


    /**
     * Gets the IM token, then POSTs the registration id and Xiaomi app id to the xiaomi device
     * endpoint, with the token as the Authorization header. getFullUrl receives the path with its
     * %s placeholders still in it. Success sets miTokenSet; an error is only logged, so the next
     * registerMiPush tries again.
     */
    public void bindMiDeviceToken(final String regId) {
        //注册token
        YYIMSessionManager.getInstance().getToken(false, new YYIMSimpleCallBack() {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                String url = IMHelper.getFullUrl("/sysadmin/rest/user/%s/%s/%s/android/xiaomi");
                String accessToken = (String) obj;
                Map<String, String> urlParams = new HashMap<>();
                urlParams.put("regID", regId);
                urlParams.put("xiaomiPushAppId", "YOUR_MI_APP_ID");
                YYHttpClient.post()
                        .addHeader("Authorization", accessToken)
                        .url(UrlUtils.plusExtendUrlParam(url, urlParams))
                        .build().execute(new StringCallback() {
                    @Override
                    public void onSuccess(String obj) {
                        handleResult(obj);

                    }

                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d("setMiDevicetoken", JUMPHelper.getExceptionMsg(e, "setMiDevicetoken error"));
                    }

                    public void handleResult(String result) {
                        miTokenSet = true;
                        YYIMLogger.d("setMiDevicetoken", "setMiDevicetoken success regId : " + regId + " ,  xiaomiPushAppId = YOUR_MI_APP_ID");
                    }
                });
            }
        });
    }

    /**
     * Uses the same endpoint with DELETE and no regID. Success marks the token deleted and clears
     * miTokenSet, so a later registerMiPush on a Xiaomi device would bind again.
     */
    public void unbindMiDeviceToken() {
        //注销token
        YYIMSessionManager.getInstance().getToken(false, new YYIMSimpleCallBack() {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                String url = IMHelper.getFullUrl("/sysadmin/rest/user/%s/%s/%s/android/xiaomi");
                String accessToken = (String) obj;
                YYHttpClient.delete()
                        .addHeader("Authorization", accessToken)
                        .url(url)
                        .build().execute(new StringCallback() {
                    @Override
                    public void onSuccess(String obj) {
                        handleResult(obj);

                    }

                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d("delMiDevicetoken", JUMPHelper.getExceptionMsg(e, "delMiDevicetoken error"));
                    }

                    public void handleResult(String result) {
                        YYIMLogger.d("delMiDevicetoken", "delMiDevicetoken success ");
                        miTokenDeleted = true;
                        miTokenSet = false;
                    }
                });
            }
        });

    }


    public void loginIm() {
        // Proceeds only when the member id is not -1 and the access token is non-empty. Push
        // tokens are registered on every qualifying call, and their flags stop repeated binds. The
        // IM login starts only when JUMPManager reports no authenticated session, and its success
        // and error are ignored.
        if ((UserInfoManager.getInstance().getMuserId() != -1) &&
                !TextUtils.isEmpty(UserInfoManager.getInstance().getAccessToken())) {
            registerDeviceToken();
            registerMiPush();
            if(!JUMPManager.getInstance().isAuthenticated()){
                YYIMChatManager.getInstance().login(String.valueOf(UserInfoManager.getInstance().getMuserId()), new YYIMCallBack() {
                    @Override
                    public void onSuccess(Object obj) {
                    }

                    @Override
                    public void onProgress(int progress, String obj) {

                    }

                    @Override
                    public void onError(int errcode, String errMsg) {
                    }
                });
            }
        }
    }


    /**
     * Only onActivityStarted acts: each start of an MFragmentActivity2 calls loginIm, which skips
     * the login when no user is set or the session is already authenticated.
     */
    private void registerActivityCallbacks() {
        YouPuApplication.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (activity instanceof MFragmentActivity2) {
                    loginIm();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void configImServers() {
        //设置im服务器
        YYIMPreferenceConfig.getInstance().setString("IM_SERVER", "chat-server.example");
        YYIMPreferenceConfig.getInstance().setString("IM_SHORT_SERVER", "shortlink.example");
        YYIMPreferenceConfig.getInstance().setBoolean("IS_SLL_CONNECT", false);
        YYIMPreferenceConfig.getInstance().setString("IM_SERVER_PORT", "5222");
        YYIMPreferenceConfig.getInstance().setString("IM_SHORT_SCHEME", "https");
        YYIMPreferenceConfig.getInstance().setString("UPLOAD_FILE_SERVER", "shortlink.example/sysadmin/rest/resource");
        YYIMPreferenceConfig.getInstance().setString("DOWNLOAD_FILE_SERVER", "shortlink.example/sysadmin/rest/resource");
        YYIMPreferenceConfig.getInstance().setString("GET_TODO_SHORT_URL", UrlConfig.pubAccountHost);
        //公众号分享地址
        YYIMSettings.getInstance().setESNPubaccountUrl("http://pubsite.example");

        YYIMSettings.getInstance().setESNUrl("https://api-gateway.example/");
        YYIMSettings.getInstance().setShortQrcodeUrl(UrlConfig.shortLinkUrl);
    }


    /**
     * Asks the server to move the user to space qzId. On error_code 0 the local state follows: the
     * id is saved, the space-bound database and feed instances are cleared, login-info flags are
     * refreshed from the reply and the role is stored. Then the job manager starts, recent chats
     * are refreshed and a Quanzi event announces the switch. A non-zero or missing error_code
     * (optInt defaults to -1), or a reply that is not JSON, gives the caller -1 with a fixed
     * message.
     */
    private void switchSpace2(final int qzId, final YYIMCallBack callBack) {

        Map<String, String> params = new HashMap<>();
        params.put("qzid", String.valueOf(qzId));
        // The task message carries what = 0 and the target id as obj; onPostExecute checks what
        // and reads obj back, so the space applied is the one requested here.
        MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0, qzId),
                ESNConstants.InvokeRequestCategory.USER,
                ESNConstants.RequestInterface.INVOKE_USER_SWITCH_SPACE,
                params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface api) {
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface api,
                                              String data) {
                        try {
                            JSONObject rootJson = new JSONObject(data);
                            int errorCode = rootJson.optInt("error_code", -1);
                            if (errorCode == 0) {
                                if (task.what == 0) {
                                    int jumpTargetQzId = (int) task.obj;
                                    UserInfoManager.getInstance().setQzId(
                                            jumpTargetQzId);
                                    // The cached database, feed and app instances are dropped only
                                    // after setQzId has stored the new space, so none of the old
                                    // instances carries over.
                                    DatabaseManager.clearInstance();
                                    FeedInfo.clear();
                                    AppDb.clearInstance();
                                    AppPluginDb.clearInstance();
                                    UserInfoManager.getInstance().getLoginInfo()
                                            .setQz_state(rootJson.optString("qz_state"));
                                    UserInfoManager.getInstance().getLoginInfo()
                                            .setPattern(rootJson.optInt("pattern"));
                                    UserInfoManager.getInstance().getLoginInfo()
                                            .setIsOnCloudAccount(rootJson.optInt("isOnCloudAccount"));
                                    UserInfoManager.getInstance().getLoginInfo()
                                            .setIsOnFeedType(rootJson.optInt("isOnFeedType"));
                                    UserInfoManager.getInstance().getLoginInfo()
                                            .setDiworkType(rootJson.optInt("diworkType"));
                                    UserInfoManager.getInstance()
                                            .switchSpaceAndSaveUserInfo(rootJson);

                                    LoginPrefs.getInstance().saveQzRole(jumpTargetQzId, rootJson.optString("qz_user_type"));
                                    // Runs after setQzId, so the info request uses the new space;
                                    // it is the only path that reports success to callBack. The
                                    // steps after it do not wait for its result.
                                    fetchUserInfoInQz(callBack);
                                    JobManagerWrapper.getInstance().getJobManager()
                                            .start();

                                    YYIMDBNotifier.getInstance().notifyRecentChatChange();
                                    //切换空间
                                    Quanzi quanzi = new Quanzi();
                                    quanzi.setQzId(jumpTargetQzId);
                                    quanzi.setJumpToMain(false);
                                    QuanziEventPoster.postQuanzi(quanzi);

                                } else {
                                    if (callBack != null) {
                                        callBack.onError(-1, "切换空间失败");
                                    }

                                }
                            } else {
                                if (callBack != null) {
                                    callBack.onError(-1, "切换空间失败");
                                }
                            }
                        } catch (JSONException e) {
                            if (callBack != null) {
                                callBack.onError(-1, "切换空间失败");
                            }

                        }
                    }
                });
    }


    /**
     * Gets a code for codeKey from ESNApiHandler, then sends a GET to the live QR URL with that
     * code (empty when the result has no data) and liveId as "qrcode". A reply that parses to
     * status 1 passes the raw JSON to back.onSuccess. A null parse, any other status or a failed
     * request gives back.onError with -1, so back must be non-null.
     */
    private void requestLiveQrcode2(final String liveId, String codeKey, final YYIMCallBack back) {
        final String url = UrlConfig.liveQrcodeUrl;
        ESNApiHandler.getInstacne().getCode(codeKey, new YYIMSimpleCallBack() {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                YYEsnTokenResult result = (YYEsnTokenResult) obj;
                BaseBuilder builder = YYHttpClient.get().url(url).addParams("code", result.getData() != null ? result.getData().getCode() : "").addParams("qrcode", liveId);
                builder.autoAppendEsnParams();
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onSuccess(String obj) {
                        handleQrcode(obj);
                    }

                    @Override
                    public void onError(Request request, Throwable e) {
                        back.onError(-1, JUMPHelper.getExceptionMsg(e, ""));
                    }

                    public void handleQrcode(String result) {
                        YYLiveQrcode qrcode = JSON.parseObject(result, YYLiveQrcode.class);
                        if (qrcode != null && qrcode.getStatus() == 1) {
                            back.onSuccess(result);
                        } else {
                            back.onError(-1, "");
                        }
                    }
                });
            }

            @Override
            public void onError(int errcode, String errMsg) {
                super.onError(errcode, errMsg);
                back.onError(-1, errMsg);
            }
        });
    }


    /**
     * Requests the user's info in the now-current space (qzid, own id, idtype "id") but never
     * reads the reply; back.onSuccess(null) fires whenever the task completes, whatever data
     * holds.
     */
    private void fetchUserInfoInQz(final YYIMCallBack back) {
        final Map<String, String> userMap = new HashMap();
        userMap.put("qzid", String.valueOf(UserInfoManager.getInstance().getQzId()));
        userMap.put("id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
        userMap.put("idtype", "id");
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_GET_USER_INFO_IN_QZ, userMap, new MAsyncTask.OnTaskListener() {
            @Override
            public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
            }

            @Override
            public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String data) {
                if (back != null) {
                    back.onSuccess(null);
                }
            }
        });


    }


    /**
     * Every reconnect calls loginIm, which does nothing without a stored user and token;
     * disconnects are ignored.
     */
    private class NetworkListener implements INetworkListener {
        @Override
        public void onConnect(YMNetworkUtil.NetType netType) {
            loginIm();
        }

        @Override
        public void onDisConnect() {

        }
    }

}
