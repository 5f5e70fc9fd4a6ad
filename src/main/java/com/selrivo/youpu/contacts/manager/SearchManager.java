/*
 * Turns contact search results from two local stores into display objects and keeps a short
 * per-user history of search keywords. queryCommonUsers and queryLocalMembers each map database
 * rows onto UserData-style objects, and containsReplace lets a caller drop local hits that are
 * already in another result list. The history is stored in SharedPreferences as one comma-joined
 * string under a key built from the current circle and user ids. saveToHistory reads it through
 * getHistorySearch, reorders and caps it, then writes it back, while clearHistory overwrites it.
 */
package com.selrivo.youpu.contacts.manager;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.contacts.db.ContactsMemberDb;
import com.galnovex.chaoke.base.esn.data.ContactsMember;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.data.UserDataSingleAvatar;
import com.galnovex.chaoke.base.esn.db.ContactsDb;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.vo.CommonUser;

import java.util.ArrayList;
import java.util.List;

public class SearchManager {
    private static final String TAG = SearchManager.class.getSimpleName();
    /**
     * Static but reassigned by every constructor call, so all instances use the key of the user
     * who was current at the latest getInstance call.
     */
    private static String SP_LOCAL_SEARCH_HISTORY;

    /**
     * Upper bound on stored keywords, enforced both when reading and when saving.
     */
    private static final int MAX_SIZE = 5;

    private SearchManager()
    {
        SP_LOCAL_SEARCH_HISTORY = getSPLocalSearchHistory();
    }

    public static SearchManager getInstance()
    {
        // No caching: each call builds a new instance, which also recomputes the history key.
        return new SearchManager();
    }

    public List<UserData> queryCommonUsers(String keyword, int limit)
    {
        List<UserData> users = new ArrayList<>();
        List<CommonUser> commonUsers = ContactsDb.queryCommonUserByKey(keyword, limit);
        // A null query result is passed on as null rather than as an empty list, so callers must
        // check for it.
        if (commonUsers == null)
        {
            users = null;
        }
        else
        {
            for (CommonUser commonUser:commonUsers)
            {
                UserData userData = new UserData();
                userData.setMuid(commonUser.getMember_id());
                userData.setName(commonUser.getName());
                userData.setAvatars(commonUser.getAvatar());
                userData.setDeptId(commonUser.getDeptId());
                userData.setDeptName(commonUser.getDeptName());
                userData.setOrgName(commonUser.getOrgName());
                userData.setEnterpriseId(commonUser.getEnterpriseId());
                userData.setQzId(commonUser.getQzID());
                userData.setMobilePhone(commonUser.getMobile());
                userData.setEmail(commonUser.getEmail());

                users.add(userData);
            }
        }
        return users;
    }

    public List<UserDataSingleAvatar> queryLocalMembers(String keyword, int instanceID, int qzID, int limit)
    {
        // When local search is unavailable, an empty list is returned rather than null.
        if (!ContactsLocalHelper.getInstance().canLocalSearch())
        {
            return new ArrayList<>();
        }

        List<ContactsMember> tempMembers = ContactsMemberDb.getInstance().queryByKey(keyword, instanceID, qzID, limit,0);
        List<UserDataSingleAvatar> localMembers;
        if (tempMembers == null)
        {
            localMembers = new ArrayList<>();
        }
        else
        {
            localMembers = new ArrayList<>();
            for (ContactsMember member : tempMembers) {
                UserDataSingleAvatar userData = new UserDataSingleAvatar();
                // An id string that does not parse falls back to 0 via StringUtil.parseInt, and
                // the department and instance ids below do the same.
                userData.setMuid(StringUtil.parseInt(member.getMemberId(), 0));
                userData.setName(member.getName());
                userData.setAvatars(member.getAvatar());
                userData.setDeptId(StringUtil.parseInt(member.getDeptId(), 0));
                userData.setDeptName(member.getDeptName());
                userData.setOrgName(member.getOrgName());
                userData.setEnterpriseId(StringUtil.parseInt(member.getInstanceId(), 0));
                userData.setQzId(member.getQzID());
                userData.setEmail(member.getEmail());
                // The work phone takes priority; the mobile number is used only when the work
                // phone is empty.
                userData.setMobilePhone(TextUtils.isEmpty(member.getWorkPhone())?member.getMobile():member.getWorkPhone());
                localMembers.add(userData);
            }
        }
        return localMembers;
    }

    /**
     * 从dataSource中去除processedSource中已存在的对象
     *
     * @param dataSource
     * @param processedSource
     */
    public void containsReplace(List<UserDataSingleAvatar> dataSource, List<UserData> processedSource) {
        // If either list is null or empty there is nothing to filter, so both lists are left
        // untouched.
        if (dataSource == null || processedSource == null || dataSource.size() == 0 || processedSource.size() == 0)
            return;

        // Walking both lists from the end lets entries be removed without skipping the next index.
        // Null entries are removed from both lists, so processedSource can be modified too.
        // Example: dataSource muids [3, 7, 9] and processedSource [7] leave dataSource as [3, 9].
        for (int i = dataSource.size() - 1; i >= 0; i--) {
            UserData data = dataSource.get(i);
            if (data == null) {
                dataSource.remove(i);
                continue;
            }
            for (int j = processedSource.size() - 1; j >= 0; j--) {
                UserData processedData = processedSource.get(j);
                if (processedData == null) {
                    processedSource.remove(j);
                    continue;
                }
                if (data.getMuid() == processedData.getMuid()) {
                    dataSource.remove(i);
                    // One match is enough to drop the entry, so the inner scan stops here.
                    break;
                }
            }
        }
    }

    @NonNull
    public List<String> getHistorySearch()
    {
        // The null default and an empty stored value both give an empty list, and empty pieces
        // such as the middle of "a,,b" are skipped.
        String searchHistory = SharedPreferencesUtil.getString(YouPuApplication.getContext(), SP_LOCAL_SEARCH_HISTORY, null);
        List<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(searchHistory)) {
            // A keyword saved with a comma in it comes back as separate entries; only the first
            // MAX_SIZE are kept, so the list stays within the cap.
            String[] datas = searchHistory.split(",");
            for (String data : datas)
            {
                if (!TextUtils.isEmpty(data) && result.size() < MAX_SIZE)
                {
                    result.add(data);
                }
            }
        }

        return result;

    }

    private String getSPLocalSearchHistory() {

        StringBuilder spName = new StringBuilder();

        // Scoping the key by circle and user keeps histories apart; for example, circle 12 and
        // user 345 give sp_local_search_history_12_345.
        spName.append("sp_local_search_history_")
                .append(UserInfoManager.getInstance().getQzId())
                .append("_")
                .append(UserInfoManager.getInstance().getMuserId());

        return spName.toString();

    }

    public void clearHistory()
    {
        // Stores an empty string rather than removing the key; getHistorySearch treats it as no
        // history.
        SharedPreferencesUtil.saveString(YouPuApplication.getContext(),SP_LOCAL_SEARCH_HISTORY,"");
    }



    public void saveToHistory(String keyword)
    {
        if (!TextUtils.isEmpty(keyword))
        {
            List<String> searchHistorys = getHistorySearch();


            // A repeated keyword is moved to the front instead of being stored twice. With [a, b,
            // c, d, e], saving c gives [c, a, b, d, e] and saving f gives [f, a, b, c, d].
            if (searchHistorys.contains(keyword))
            {
                searchHistorys.remove(keyword);
            }

            searchHistorys.add(0,keyword);

            // The list held at most MAX_SIZE entries before the single insert, so removing the one
            // entry at index MAX_SIZE restores the cap.
            if (searchHistorys.size() > MAX_SIZE)
            {
                searchHistorys.remove(MAX_SIZE);
            }


            // Joined with commas, the format getHistorySearch splits on.
            StringBuilder history = new StringBuilder();

            for (int i = 0; i < searchHistorys.size(); i++) {
                if (i != 0)
                {
                    history.append(",");
                }

                history.append(searchHistorys.get(i));
            }

            SharedPreferencesUtil.saveString(YouPuApplication.getContext(),SP_LOCAL_SEARCH_HISTORY,history.toString());

        }
    }

}
