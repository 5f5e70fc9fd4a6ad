/*
 * Lets the user pick members to add as special follows. It reads the current special-follow list
 * from SpecialFollowManager and passes it to a ContactsSelectHelper picker as the initial
 * selection. The picked users are turned into one member-id string and sent as a batch add. The
 * view is told adding has ended only when ResultUtil accepts the response. The picker helper is
 * created on first use and kept for later calls, and clear() releases it.
 */
package com.selrivo.youpu.contacts.groupmember;

import android.app.Activity;
import android.text.TextUtils;

import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.contacts.biz.SpecialFollowManager;
import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.chaoke.base.esn.vo.SpecialFollowRespBean;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberPresenter implements GroupMemberContract.Presenter {
    private GroupMemberContract.View mView;
    /**
     * Created lazily on the first selection and reused afterwards; it stays null until then, so
     * clear() checks it.
     */
    private ContactsSelectHelper mContactsSelectHelper;

    public GroupMemberPresenter(GroupMemberContract.View view) {
        mView = view;
    }

    @Override
    public void addSpecialFollowMember() {
        startSelectUser();
    }

    private void startSelectUser() {
        // Without an Activity the picker cannot be opened, so a null result makes the whole call a
        // no-op.
        Activity activity = mView.getActivity();
        if (activity != null) {
            List<SpecialFollowRespBean> allSpecialFollowList = SpecialFollowManager.getInstance().getAllSpecialFollow();
            List<ISelectUser> selectedMember = new ArrayList<>();
            // A null or empty follow list and null entries are skipped, so the picker then opens
            // with nothing preselected.
            if (allSpecialFollowList != null && allSpecialFollowList.size() > 0) {
                for (SpecialFollowRespBean specialFollowRespBean : allSpecialFollowList) {
                    if (specialFollowRespBean != null) {
                        ISelectUser selectUser = specialFollowRespBean.toSelectUser();
                        selectedMember.add(selectUser);
                    }
                }
            }
            //选择用户
            if (mContactsSelectHelper == null) {
                mContactsSelectHelper = new ContactsSelectHelper();
            }
            mContactsSelectHelper.startSelectUser(selectedMember, activity.getString(R.string.select_contact)
                    , "", activity, false, false, 0, new ICallback() {
                        @Override
                        public void onResult(Object object) {
                            // The picker hands back an untyped object, which is cast to the
                            // selected-user list here.
                            onSelectionResult((List<ISelectUser>) object);
                        }

                        public void onSelectionResult(List<ISelectUser> selectedUsers) {
                            addFollows(selectedUsers);
                        }
                    });
        }
    }

    private void addFollows(List<ISelectUser> selectedUsers) {
        // An empty id string, for example when nothing was picked, sends no request and leaves the
        // view untouched.
        String memberIds = ContactsSelectHelper.getMemberIds(selectedUsers);
        if (!TextUtils.isEmpty(memberIds)) {
            SpecialFollowManager.getInstance().batchAddExpecialFollow(memberIds, true, new ExecCallback() {
                @Override
                public void onResult(int tag, Object object) {
                    onAddResult(tag, (BaseRespBean) object);
                }

                @Override
                public void onPreExecute() {
                }

                public void onAddResult(int code, BaseRespBean responseBean) {
                    // Only a response that ResultUtil accepts ends the flow; otherwise
                    // onAddSpecialFollowMemberEnd is not called.
                    if (ResultUtil.checkStatusAndResponse(YouPuApplication.getContext(), code, responseBean)) {
                        mView.onAddSpecialFollowMemberEnd();
                    }
                }
            });

        }
    }

    public void clear() {
        if (mContactsSelectHelper != null) {
            mContactsSelectHelper.clear();
        }
    }
}
