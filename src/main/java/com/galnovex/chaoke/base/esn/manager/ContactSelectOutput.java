/*
 * Result of a contact selection: the latest page of users and whether more remain, which starts
 * true. Instances come only from newOutput, which also keeps the newest one in a static field.
 */
package com.galnovex.chaoke.base.esn.manager;

import com.galnovex.chaoke.base.esn.data.SelectBean;
import com.galnovex.chaoke.base.esn.data.SubjectData;
import com.galnovex.chaoke.base.esn.data.UserData;

import java.util.List;

import org.json.JSONException;

/**
 * 选人输出
 *
 */
public class ContactSelectOutput {

    private static ContactSelectOutput output;

    // 用户
    public SelectBean user;

    public boolean hasMore = true;

    private ContactSelectOutput() {
    }

    static ContactSelectOutput newOutput() {
        output = new ContactSelectOutput();
        return output;
    }

    /**
     * Converts subject records into user beans via their string form.
     */
    public SelectBean parseSubToSelctUser(List<SubjectData> l)  {
        SelectBean userList = new SelectBean();
        try {
            for (SubjectData subjectData : l) {
                UserData usersData = UserData.newInstance(subjectData.toString());
                SelectBean.UserBean user = new SelectBean.UserBean();

                // A negative numeric id falls back to the user's name as the id.
                user.setId((usersData.getId() < 0) ? usersData.getName()
                        : String.valueOf(usersData.getId()));
                user.setName(usersData.getName());
                user.setAvatar(usersData.getAvatar());
                userList.getMemeberlist().add(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            // On a JSONException, the users converted before the failure are still returned.
            return userList;
        }

    }
}
