/*
 * Drives the group-creation screen: it creates either a plain IM group from the picked members or
 * an internal group through GroupHandler, and it fetches the internal group list or the first
 * group entry. It also builds a composite avatar and a default name from the member list that
 * GroupCreateSelectPresenter keeps in a static field, so both presenters read and change the same
 * selection. Results go back through IView, and the creation callbacks post their UI work to the
 * main thread before they touch the view or finish the activity.
 */
package com.galnovex.sns.im.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.vo.BaseObjResBean;
import com.galnovex.chaoke.base.esn.vo.Group;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.InnerGroupList;
import com.galnovex.sns.im.entity.avatar.IGroupUser;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.manager.esn.YYResultCallBack;
import com.galnovex.sns.im.manager.group.GroupHandler;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class GroupCreatePresenter {

    /**
     * Screen contract. The presenter calls it for progress dialogs, for the avatar target and
     * size, and to hand back the member list and group data.
     */
    public interface IView{

        void setData(List<ISelectUser> data);
        void onNoMember();
        int getAvatarSize();
        ImageView getAvatarImageView();
        void showProgressDialog(String msg);
        void dismissProgressDialog();

        void onGetGroupType(InnerGroupList.QzListBean qzListBean);
        Activity getActivity();
        void onGetInternalGroupList(List<InnerGroupList.QzListBean> qzListBeens);
    }

    private IView mView;

    private ContactsSelectHelper mContactsSelectHelper;

    /**
     * The view is held for the presenter's whole life, and every method reads its activity or
     * avatar settings from it when called.
     */
    public GroupCreatePresenter(IView view){
        mView = view;
    }

    private AvatarManager mAvatarManager;

    /**
     * Needs at least two entries in userList, and one or none only reports onNoMember. In dealer
     * space the group carries an ext tag "jgroup_" + qzId + "_" + a random UUID, so each call gets
     * a distinct tag. Otherwise ext stays an empty string.
     */
    public void createNormalGroup(final String userName, List<ISelectUser> userList){
        final Activity activity = mView.getActivity();

        // With no activity there is nothing to show progress on or finish, so the call ends with
        // no callback to the view.
        if(activity == null)return;

        if(userList == null || userList.size() <= 1){
            mView.onNoMember();
            return;
        }

        String ext = "";
        if(UserInfoManager.getInstance().isDealerSpace()){
            ext = "jgroup_" + UserInfoManager.getInstance().getQzId()+"_"+ UUID.randomUUID();
        }

        List<String> memberIds = new ArrayList<>();
        for (ISelectUser user : userList) {
            memberIds.add(user.getId());
        }

        mView.showProgressDialog(ESNBaseApplication.getContext().getString(R.string.im_creating_team));

        // The IM callbacks are marshalled with runOnUiThread before they touch the dialog or start
        // activities.
        YYIMChatManager.getInstance().createChatGroupAndInvite(ext, userName, memberIds, new YYIMCallBack() {
            @Override
            public void onSuccess(final Object args) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The success argument is cast to String and used as the chat id. The chat
                        // is opened before this screen is finished, so the user lands in the new
                        // group.
                        ChatActivity.start(activity, (String) args, "groupchat");
                        mView.dismissProgressDialog();
                        activity.finish();
                    }
                });
            }

            // Progress updates are ignored, and the dialog stays up until success or error.
            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, final String s) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error text from the IM layer is shown as is, and the screen stays
                        // open so the user can retry.
                        ToastUtil.showShort(activity, s);
                        mView.dismissProgressDialog();
                    }
                });
            }
        });
    }

    /**
     * Unlike createNormalGroup, this does not check the member count. The progress dialog appears
     * only when GroupHandler calls onPreExecute.
     */
    public void createInternalGroup(final int qzid, final String userName, int typeId, String type, String itemIds) {

        final Activity activity = mView.getActivity();
         if(activity == null)return;

        GroupHandler.getInstance().createGroup(qzid, userName, typeId, type, itemIds, new YYResultCallBack<com.galnovex.chaoke.base.esn.vo.Group>() {
            @Override
            public void onCallback(Jmodel jmodel) {
                // This runs on whatever thread delivers onCallback, without the main-handler post
                // used by the other callbacks.
                mView.dismissProgressDialog();
                HttpResultUtil.showErrorByTipLevel(activity, jmodel);
            }

            @Override
            public void onPreExecute() {
                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mView.showProgressDialog(ESNBaseApplication.getContext().getString(R.string.im_creating_team));
                    }
                });
            }

            @Override
            public void onSuccess(final com.galnovex.chaoke.base.esn.vo.Group group) {
                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mView.dismissProgressDialog();
                        // The chat id is built from the returned gid, parsed with safeParseInt,
                        // together with the qzid passed in. The same qzid must therefore be passed
                        // to both this call and the id builder.
                        ChatActivity.start(activity,
                                JUMPHelper.buildImGroupIdWithQz(JUMPHelper.safeParseInt(group.getGid()), qzid),
                                "groupchat");
                        activity.finish();
                    }
                });
            }
        });

    }

    /**
     * Reports one group entry to the view. It passes null when the status check fails, when the
     * data is null, when the user is not in a group, or when the list is null or empty. Otherwise
     * it passes the first non-null entry in list order.
     */
    public void getInOrOrdinary(String type){
        GroupHandler.getInstance().getInOrOrdinary(type, new ExecCallback<BaseObjResBean<InnerGroupList>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResult(int status, BaseObjResBean<InnerGroupList> response) {
                if(!ResultUtil.checkStatusAndResponse(ESNBaseApplication
                        .getContext(), status, response, true)){
                    mView.onGetGroupType(null);
                    return;
                }
                if(response.getData()==null){
                    mView.onGetGroupType(null);
                    return;
                }
                if(!response.getData().isIsInGroup()){
                    mView.onGetGroupType(null);
                    return;
                }
                List<InnerGroupList.QzListBean> list = response.getData().getQzList();

                if(list!=null&&list.size()>0){
                    InnerGroupList.QzListBean bean;

                    // Null entries are skipped, so with [null, X, Y] the view receives X.
                    Iterator<InnerGroupList.QzListBean> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        bean = iterator.next();
                        if(bean!=null){
                            mView.onGetGroupType(bean);
                            return;
                        }
                    }

                }else{
                    mView.onGetGroupType(null);
                }
            }
        });
    }

    /**
     * The AvatarManager is created on the first call, with a radius taken from the view's current
     * avatar size. Later calls reuse it even if that size changes. The group source reads the
     * shared selection each time it is asked, so the avatar follows the current selection. When
     * useAvatarView is false, the avatar loads into a new ImageView that the view never holds.
     */
    public void loadAvatar(boolean useAvatarView){
        if (mAvatarManager == null) {
            mAvatarManager = new AvatarBuild(ESNBaseApplication.getContext())
                    .setAvatarRadius(mView.getAvatarSize()).build();
        }
        mAvatarManager.loadMucAvatar(new IGroupUser(){

            @Override
            public int getSize() {
                // A null selection counts as zero members.
                List<ISelectUser> selectUserList = GroupCreateSelectPresenter.getSelectUserList();
                if(selectUserList == null){
                    return 0;
                }
                return selectUserList.size();
            }

            @Override
            public List<IUser> getUsers() {

                List<ISelectUser> selectUserList = GroupCreateSelectPresenter.getSelectUserList();

                // This returns null, not an empty list, when the selection is null or empty. Null
                // entries are dropped, so getSize can exceed the number of users returned.
                List<IUser> users = null;
                if(selectUserList!=null && selectUserList.size()>0){
                    users = new ArrayList<>();
                    for (final ISelectUser u : selectUserList) {

                        if(u!=null){

                            users.add(new IUser(){
                                @Override
                                public String getName() {
                                    return u.getName();
                                }

                                @Override
                                public String getId() {
                                    return u.getId();
                                }

                                @Override
                                public String getIcon() {
                                    return u.getAvatar();
                                }
                            });

                        }

                    }
                }
                return users;
            }

            // The composite group itself has an empty name and icon and the fixed id "0". Only its
            // member list feeds the avatar.
            @Override
            public String getName() {
                return "";
            }

            @Override
            public String getId() {
                return "0";
            }

            @Override
            public String getIcon() {
                return "";
            }
        }, useAvatarView ? mView.getAvatarImageView() : new ImageView(mView.getActivity().getApplicationContext()),
                false);
    }

    /**
     * Joins up to four member names with "、". A member is skipped when its name equals the current
     * user's name. For [Me, A, B, C, D, E] this yields "A、B、C、D" plus a trailing separator, which
     * is passed to StringUtil.trim with that separator. A null selection returns null.
     */
    public String getDefaultName(){
        List<ISelectUser> selectUserList = GroupCreateSelectPresenter.getSelectUserList();

        if(selectUserList != null){
            StringBuilder builder = new StringBuilder();
            int count = 0;
            ISelectUser user;
            for (int i = 0; i<selectUserList.size();i++) {
                user = selectUserList.get(i);
                if(user != null){
                    // The comparison is by name, not id, so another member who shares the current
                    // user's name is also left out.
                    if(!TextUtils.equals(UserInfoManager.getInstance().getUserName(), user.getName())){
                        builder.append(user.getName()).append("、");
                        count ++;
                        // The count rises only for appended names, so null entries and the current
                        // user do not use up the four slots.
                        if(count >= 4){
                            break;
                        }
                    }
                }
            }

            return StringUtil.trim(builder.toString(), "、");
        }
        return null;
    }

    /**
     * The shared selection is passed to the picker as the starting state. The picked users are
     * merged into it, and the whole shared list is pushed back to the view.
     */
    public void startSelectUser(){
        if(mContactsSelectHelper == null){
            mContactsSelectHelper = new ContactsSelectHelper();
        }

        mContactsSelectHelper.startSelectUser(GroupCreateSelectPresenter.getSelectUserList(),
                ESNBaseApplication.getContext().getString(R.string.select_contact),
                null, mView.getActivity(), false, 0, new ICallback<List<ISelectUser>>() {
                    @Override
                    public void onResult(List<ISelectUser> selectUserList) {
                        GroupCreateSelectPresenter.mergeSelectUser(selectUserList);
                        mView.setData(GroupCreateSelectPresenter.getSelectUserList());
                    }
                });
    }

    /**
     * Only the picker helper is released here. The shared static selection is kept, unlike
     * GroupCreateSelectPresenter.clear, which nulls it.
     */
    public void clear(){
        if(mContactsSelectHelper != null){
            mContactsSelectHelper.clear();
        }
    }

    /**
     * Uses the same request and failure checks as getInOrOrdinary, but hands the whole list to the
     * view, including a null or empty one.
     */
    public void getInternalGroupList(String type){

        GroupHandler.getInstance().getInOrOrdinary(type, new ExecCallback<BaseObjResBean<InnerGroupList>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResult(int status, BaseObjResBean<InnerGroupList> response) {
                if(!ResultUtil.checkStatusAndResponse(ESNBaseApplication
                        .getContext(), status, response, true)){
                    mView.onGetInternalGroupList(null);
                    return;
                }
                if(response.getData()==null){
                    mView.onGetInternalGroupList(null);
                    return;
                }
                if(!response.getData().isIsInGroup()){
                    mView.onGetInternalGroupList(null);
                    return;
                }

                mView.onGetInternalGroupList(response.getData().getQzList());
            }
        });

    }
}
