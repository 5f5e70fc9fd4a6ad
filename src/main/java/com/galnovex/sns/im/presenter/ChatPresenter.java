/*
 * Presenter for a chat screen that keeps per-screen state and reports results through the view. It
 * fetches the IM app list once and caches the apps whose appid is "1002" or "1046". It tracks a
 * set of video ids being downloaded, the message being replied to, and the group-owner and banned
 * flags. The banned flag is computed on a pool thread and later gates onOpenHonourUrl. That method
 * fetches a code and then builds a GET URL for the view.
 */
package com.galnovex.sns.im.presenter;

import android.text.TextUtils;

import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;
import com.galnovex.netlibrary.HttpManager2;
import com.galnovex.sns.im.contract.ChatContract;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.manager.muc.ChatGroupHandler;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.esn.ImAppRespBean;
import com.galnovex.sns.im.entity.esn.YYEsnTokenResult;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.JUMPHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ChatPresenter implements ChatContract.IPresenter {

    private ChatContract.IView mView;
    /**
     * Becomes true only after a successful fetch with non-null data; from then on getImAppList
     * answers from the cache.
     */
    private boolean mHasGetImAppList;
    private ImAppRespBean mMeetingApp;
    private ImAppRespBean mTaskApp;
    /**
     * Used as a concurrent set of ids: the value stored is always this presenter, and only the
     * keys are checked.
     */
    private final ConcurrentHashMap<Integer, ChatPresenter> mDownloadVideoMap = new ConcurrentHashMap<>();
    private YYMessage mReplyYYMessage;//回复的消息
    private boolean isGroupOwner;//是否为群主
    /**
     * Written only by checkBannedState's background task. Until that finishes it stays false, so
     * isBanned and onOpenHonourUrl treat the chat as not banned.
     */
    private boolean isBanned;//禁言
    public ChatPresenter(ChatContract.IView view) {
        mView = view;
    }

    @Override
    public void getImAppList(String qzId) {
        if(mHasGetImAppList) {
            // The cached path notifies the view at once, with no network call.
            mView.onGetImAppList();
        } else {
            ESNApiHandler.getInstacne().getImAppList(qzId, true, new ExecCallback<BaseListResBean<ImAppRespBean>>() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onResult(int status, BaseListResBean<ImAppRespBean> result) {
                    // On a failed status or null data, no field changes and the view is not
                    // notified; the flag stays false, so the next call fetches again.
                    if(ResultUtil.checkStatusAndResponse(ESNBaseApplication.getContext(), status, result, true)) {
                        if(result.getData() != null) {
                            // Null entries are skipped and other appids are ignored; a later entry
                            // with the same appid replaces an earlier one.
                            for(ImAppRespBean app : result.getData()) {
                                if(app == null) {
                                    continue;
                                }

                                if(TextUtils.equals(app.getAppid(), "1002")) {
                                    mMeetingApp = app;
                                } else if(TextUtils.equals(app.getAppid(), "1046")) {
                                    mTaskApp = app;
                                }
                            }

                            // Set even when neither app was found, so "not shown" is cached just
                            // like "shown".
                            mHasGetImAppList = true;
                            mView.onGetImAppList();
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean isShowMeetingApp() {
        return mMeetingApp != null;
    }

    @Override
    public boolean isShowTaskApp() {
        return mTaskApp != null;
    }

    @Override
    public boolean hasGetImAppList() {
        return mHasGetImAppList;
    }

    @Override
    public ImAppRespBean getMeetingApp() {
        return mMeetingApp;
    }

    @Override
    public ImAppRespBean getTaskApp() {
        return mTaskApp;
    }

    @Override
    public void addDownloadVideo(Integer id) {
        mDownloadVideoMap.put(id, this);
    }

    @Override
    public void clearDownloadVideos() {
        mDownloadVideoMap.clear();
    }

    @Override
    public boolean containsDownloadVideo(Integer id) {
        return mDownloadVideoMap.containsKey(id);
    }

    @Override
    public void removeDownloadVideo(Integer id) {
        mDownloadVideoMap.remove(id);
    }

    @Override
    public void setReplyYYMessage(YYMessage message) {
        mReplyYYMessage = message;
    }

    @Override
    public YYMessage getReplyYYMessage() {
        return mReplyYYMessage;
    }

    @Override
    public boolean isGroupOwner() {
        if(mView == null) return false;
        // Recomputed from ChatGroupHandler for the view's current chat id on every call; the field
        // only holds the latest answer.
        isGroupOwner = ChatGroupHandler.getInstance().isGroupOwner(mView.getCurrentChatId());
        return isGroupOwner;
    }

    @Override
    public void checkBannedState() {
        if(mView == null) return;
        // The lookup runs on the shared pool, and onGetBannedState is called on that pool thread,
        // not on the caller's thread.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                isBanned = ChatGroupHandler.getInstance().isBanned(mView.getCurrentChatId());
                mView.onGetBannedState(isBanned);
            }
        });
    }

    @Override
    public boolean isBanned() {
        return isBanned;
    }

    @Override
    public void onOpenHonourUrl(final String url, final String chatType, final String spaceId, final String chatId) {
        // An empty url skips the code request and gives the view null straight away.
        if(TextUtils.isEmpty(url)) {
            mView.openHonourUrl(null);
        } else {
            ESNApiHandler.getInstacne().getCode(spaceId, new  YYIMCallBack<YYEsnTokenResult>() {
                @Override
                public void onSuccess(YYEsnTokenResult object) {
                    // A missing result, data object or code all lead to the same null URL.
                    if(object == null || object.getData() == null || object.getData().getCode()==null) {
                        mView.openHonourUrl(null);
                    } else {
                        if(isBanned) {
                            // A banned chat gets the banned notice instead of a URL, even though
                            // the code was fetched.
                            mView.bannedWhenSend();
                        } else {
                            String chatGroupName = "";
                            // The group name is looked up only for a non-empty chatId. If the
                            // group is unknown the name is empty, and the one-argument
                            // URLEncoder.encode is applied to it.
                            if(!TextUtils.isEmpty(chatId)){
                                YYChatGroup chatGroup = YYIMChatManager.getInstance().getChatGroupById(chatId);
                                chatGroupName = URLEncoder.encode(chatGroup != null?chatGroup.getName():"");
                            }
                            HashMap<String, String> params = new HashMap<>();
                            // Example: chatType "groupchat" gives "1"; any other value, including
                            // null, gives "2".
                            params.put("type", TextUtils.equals("groupchat",
                                chatType) ? "1" : "2");
                            params.put("code", object.getData().getCode());
                            // qzId is added only when JUMPHelper.getQzid(chatId) is positive and
                            // spaceId is non-empty; otherwise the key is left out.
                            if(JUMPHelper.getQzid(chatId) > 0
                                && !TextUtils.isEmpty(spaceId)) {
                                params.put("qzId", spaceId);
                            }
                            params.put("toId", chatId);
                            params.put("chatGroupName", chatGroupName);

                            // With url "u", the type, code, toId and chatGroupName entries (plus
                            // qzId when added) are merged into a GET URL by
                            // HttpManager2.buildGetUrl.
                            mView.openHonourUrl(HttpManager2.buildGetUrl(url, params));
                        }
                    }
                }

                @Override
                public void onProgress(int progress, String message) {

                }

                @Override
                public void onError(int status, String message) {
                    // Any error from the code request ends like the empty-url case: the view
                    // receives null.
                    mView.openHonourUrl(null);
                }
            });
        }
    }
}
