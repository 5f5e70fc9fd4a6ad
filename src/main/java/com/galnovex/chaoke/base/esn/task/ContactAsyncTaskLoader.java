package com.galnovex.chaoke.base.esn.task;

import android.content.Context;

import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.ContactsDb;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.vo.CommonUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Loads the current space's frequent contacts (stored by ContactsDb) as the users that can be
 * picked.
 */
public class ContactAsyncTaskLoader extends MAsyncTaskLoader<List<UserData>> {

    public ContactAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public List<UserData> loadInBackground() {
        List<UserData> users = new ArrayList<UserData>();
        List<CommonUser> commons = ContactsDb.getInstance().queryForAll(CommonUser.class,
                new String[]{"qz_id"}, new Object[]{UserInfoManager.getInstance().getQzId()});
        for (CommonUser common : commons) {
            try {
                users.add(UserData.newInstance(common.getMember_id() == null ? 0 : common.getMember_id(),
                        common.getMobile(), common.getName(), common.getAvatar()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return users;
    }
}
