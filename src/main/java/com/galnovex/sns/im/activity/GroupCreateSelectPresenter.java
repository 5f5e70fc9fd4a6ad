/*
 * Starts contact picking for a new conversation and keeps the chosen members in a static list that
 * GroupCreatePresenter reads. The list is seeded with the current user when empty, so after
 * picking it holds that entry plus the others. A merged result with exactly one other member opens
 * a one-to-one chat, and a larger one opens CreateGroupActivity. The static list outlives
 * presenter instances until clear sets it to null.
 */
package com.galnovex.sns.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.sns.im.R;

import java.util.ArrayList;
import java.util.List;

public class GroupCreateSelectPresenter {

    public interface IView{
        void onNoMember();
        Activity getActivity();
    }

    private IView mView;

    private ContactsSelectHelper mContactsSelectHelper;

    /**
     * This is null until initSelectList or setSelectUserList runs, and clear resets it to null.
     */
    private static List<ISelectUser> selectUserList;

    public GroupCreateSelectPresenter(IView view){
        mView = view;
    }

    public void startSelectUser(){
        final Activity activity = mView.getActivity();

        if(activity == null)return;

        // Seeding first makes the picker start with the current user in the list.
        initSelectList();

        if(mContactsSelectHelper == null){
            mContactsSelectHelper = new ContactsSelectHelper();
        }
        mContactsSelectHelper.startSelectUser(selectUserList,
                activity.getString(R.string.select_contact),
                null, activity, true, 0, new ICallback<List<ISelectUser>>() {
                    @Override
                    public void onResult(List<ISelectUser> selectUserList) {
                        GroupCreateSelectPresenter.mergeSelectUser(selectUserList);
                        createChatGroup();
                    }
                });
    }

    /**
     * Adds the current-user entry only when the list is empty. A list set from outside with
     * members is left unseeded. The entry's getters read UserInfoManager on every call, not once
     * at creation.
     */
    private static void initSelectList(){
        if(selectUserList == null){
            selectUserList = new ArrayList<>();
        }
        if(selectUserList.size() == 0){
            selectUserList.add(new ISelectUser(){

                @Override
                public String getId() {
                    return ""+UserInfoManager.getInstance().getMuserId();
                }

                @Override
                public String getName() {
                    return UserInfoManager.getInstance().getUserName();
                }

                @Override
                public String getAvatar() {
                    return UserInfoManager.getInstance().getAvatar();
                }

                @Override
                public MType getType() {
                    return MType.USER;
                }

            });
        }
    }

    public static void setSelectUserList(List<ISelectUser> selectList){
        selectUserList = selectList;
    }

    public static List<ISelectUser> getSelectUserList(){
        return selectUserList;
    }

    /**
     * Drops from the incoming list any entry whose id and type match an existing entry, then
     * appends what remains. The caller's list is changed in place. For example, existing [me(1),
     * A(2)] and incoming [A(2), B(3)] leave incoming as [B] and the list as [me, A, B]. The break
     * after remove stops the loop over the list it just changed. Each existing entry removes at
     * most one match, so a duplicate in the incoming list survives.
     */
    public static void mergeSelectUser(List<ISelectUser> selectList){
        initSelectList();
        if(selectList != null){
            for (ISelectUser old : selectUserList) {
                if(old != null){
                    for (ISelectUser news : selectList) {
                        if(news != null){
                            if(TextUtils.equals(old.getId(), news.getId())){
                                if(old.getType() == news.getType()){
                                    selectList.remove(news);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            selectUserList.addAll(selectList);
        }
    }

    /**
     * Removes every existing entry whose id equals any id in the given list. Type is ignored here,
     * unlike in mergeSelectUser, so this can also remove the seeded current user. A null or empty
     * list changes nothing.
     */
    public static void removeSelectUser(List<ISelectUser> selectList){
        if(selectList == null || selectList.size() <= 0){
            return;
        }
        initSelectList();

        List<ISelectUser> delList = new ArrayList<>();
        if(selectUserList != null && selectUserList.size() > 0){
            for(ISelectUser old : selectUserList){
                for(ISelectUser del : selectList){
                    if(old.getId().equals(del.getId())){
                        delList.add(old);
                    }
                }
            }

            if(delList.size() > 0){
                selectUserList.removeAll(delList);
            }
        }
    }

    private void createChatGroup(){
        final Activity activity = mView.getActivity();

        if(activity == null)return;

        // One entry or none means only the current user, or nobody, was picked.
        if(selectUserList == null || selectUserList.size() <= 1){
            mView.onNoMember();
        }else{

            // The first entry is the current user; a single other member opens a one-to-one chat
            if(selectUserList.size() == 2){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ChatActivity.start(activity, selectUserList.get(1).getId(), "chat");
                    }
                });

            }else{
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, CreateGroupActivity.class);
                        activity.startActivity(intent);
                    }
                });

            }
        }
    }



    /**
     * Nulling the static list makes the next startSelectUser reseed it with only the current user.
     */
    public void clear(){
        if(mContactsSelectHelper != null){
            mContactsSelectHelper.clear();
        }
        selectUserList = null;
    }
}
