package com.selrivo.youpu.cache2;

import android.text.TextUtils;

import com.selrivo.youpu.YouPuApplication;
import com.galnovex.chaoke.base.esn.data.ContactsMember;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.inject.ContactsInjectManager;
import com.galnovex.chaoke.base.esn.interfaces.CommonResultCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.vo.BaseJob;

import java.util.List;

/**
 * Names the range of a feed or job posted outside any group (gid <= 0): the author's department
 * from the local contacts, else the company name, as the vote screens do. The lookup runs off the
 * UI thread; the name is stored into the item with setGname and the callback runs on the main
 * thread.
 */
public class GroupNameResolver {
    private static final GroupNameResolver INSTANCE = new GroupNameResolver();

    public static GroupNameResolver getInstance() {
        return INSTANCE;
    }

    public void resolveGroupName(final BaseJob job, final CommonResultCallback callback) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                job.setGname(lookUpName(job.getMuid()));
                post(callback);
            }
        });
    }

    public void resolveGroupName(final FeedData feed, final CommonResultCallback callback) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                feed.setGname(lookUpName(feed.getMuid()));
                post(callback);
            }
        });
    }

    private String lookUpName(int memberId) {
        List<ContactsMember> list = ContactsInjectManager.getInstance().queryById(String.valueOf(memberId));
        if (list != null && list.size() > 0) {
            String dept = list.get(0).getDeptName();
            if (!TextUtils.isEmpty(dept) && !"null".equals(dept)) {
                return dept;
            }
        }
        return UserInfoManager.getInstance().getQzName();
    }

    private void post(final CommonResultCallback callback) {
        if (callback == null) {
            return;
        }
        YouPuApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }
}
