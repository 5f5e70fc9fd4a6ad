/*
 * Contract between the group mute settings screen and its presenter. The presenter loads member
 * lists and switch state, commits the mute switch, and supplies member ids for selection. The View
 * receives lists, switch state, progress and errors, and its implementation must cope with being
 * called off the main thread.
 */
package com.galnovex.sns.im.activity.groupbanned;

import android.content.Intent;

import com.galnovex.chaoke.base.esn.base.BaseIPresenter;
import com.galnovex.chaoke.base.esn.base.BaseIView;
import com.galnovex.sns.im.entity.YYChatGroupMember;

import java.util.List;

public interface ChatGroupBannedContract {
    interface View extends BaseIView<Presenter> {
        void updateBannedMembersGv(List<YYChatGroupMember> blackList);

        void updateNotBannedMembersGv(List<YYChatGroupMember> whiteList);


        void closeProgressDialog();

        int getGridViewColumnCount();

        void showProgressDialog(String msg);

        boolean isShowProgressDialog();

        void updateSwBanned(boolean isOpenBanned);

        void startActivityForResultWithUiThread(Intent intent);

        void updateNotBannedView(boolean isOpenBanned);

        void showErrorTips(String totalErrmsg);

    }

    interface Presenter extends BaseIPresenter {
        void initBlacklistNumberData(String mChatGroupId);

        void initWhitelistNumberData(String mChatGroupId);

        /**
         * Each of these four returns the member id list the activity passes to
         * ChooseMemberActivity for the matching add or kick.
         */
        List<String> addBlackListMembers();

        List<String> removeBlackListMembers();

        List<String> removeWhiteListMembers();

        List<String> addWhiteListMembers();

        void initSwBanned(String mChatGroupId);

        /**
         * banned is true after the user confirms turning muting on, and false when the user turns
         * it off.
         */
        void commitSwitchBanned(String mChatGroupId, boolean banned);
    }
}
