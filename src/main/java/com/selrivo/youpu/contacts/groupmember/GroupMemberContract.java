/*
 * Pairs the group-member screen with its presenter: the view supplies an Activity, asks to add
 * special-follow members and is told when adding finishes.
 */
package com.selrivo.youpu.contacts.groupmember;

import android.app.Activity;

import com.galnovex.chaoke.base.esn.base.BaseIPresenter;
import com.galnovex.chaoke.base.esn.base.BaseIView;

/**
 * 群成员页面契约
 */
public interface GroupMemberContract {
    interface Presenter extends BaseIPresenter {
        //添加特殊关注的成员.
        void addSpecialFollowMember();
    }

    interface View extends BaseIView<Presenter> {
        Activity getActivity();

        //添加特殊关注成员结束
        void onAddSpecialFollowMemberEnd();
    }
}
