/*
 * Declares the view and presenter pair for a chat screen. The presenter loads the IM app list for
 * a chat and exposes the task and meeting apps from it. It also tracks which video file ids are
 * downloading, holds the message being replied to and checks the group's banned-from-speaking
 * state. The view receives callbacks when the app list arrives, when the banned state is known or
 * a send is blocked, and when an honour URL should be opened.
 */
package com.galnovex.sns.im.contract;

import com.galnovex.chaoke.base.esn.base.BaseIPresenter;
import com.galnovex.chaoke.base.esn.base.BaseIView;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.esn.ImAppRespBean;

public class ChatContract {
    public interface IView extends BaseIView<IPresenter> {
        String getCurrentChatId();
        void onGetImAppList();
        void onGetBannedState(boolean isBanned);
        void bannedWhenSend();
        void openHonourUrl(String url);
    }
    public interface IPresenter extends BaseIPresenter {
        void getImAppList(String currentChatId);
        ImAppRespBean getTaskApp();
        ImAppRespBean getMeetingApp();
        boolean isShowTaskApp();
        boolean isShowMeetingApp();
        boolean hasGetImAppList();
        void addDownloadVideo(Integer fileId);
        void removeDownloadVideo(Integer fileId);
        void clearDownloadVideos();
        boolean containsDownloadVideo(Integer fileId);
        YYMessage getReplyYYMessage();
        void setReplyYYMessage(YYMessage message);
        /**
         * 打开荣誉
         */
        void onOpenHonourUrl(String honourId, String imgUrl, String senderName, String honourName);
        /**
         * 群组成员，检查群禁言状态
         */
        void checkBannedState();
        boolean isBanned();
        boolean isGroupOwner();
    }
}
