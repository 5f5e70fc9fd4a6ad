/*
 * Builds the combined list for the "all" tab on a pool thread. It gathers this week's group
 * messages that mention the user and this week's group messages from specially followed contacts,
 * and drops from the second list the entries already in the first. It then appends this week's
 * direct messages from those contacts, sorts with the base comparator and passes the result to the
 * callback. The container found in findView is shown unchanged as the list's empty view.
 */
package com.galnovex.sns.im.activity.fragment.grade;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.IMHelper;

import java.util.List;

/**
 * 全部消息
 */
public class GradeMessageAllFragment extends GradeMessageBaseFragment {

    @Override
    protected void setEmptyView(ViewGroup group) {
        // The group argument is ignored and the container field set in findView is used instead,
        // so findView must already have run.
        listView.setEmptyView(contaienr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_grade_all_message;
    }

    @Override
    protected void findView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.all_listView);
        contaienr = (ViewGroup) rootView.findViewById(R.id.all_container);
    }

    @Override
    public void loadData(final YYIMCallBack<List<YYMessage>> yyimCallBack) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<String> speicaContacts = IMHelper.getSpecialMembers();
                //既有@我 又有特别关心的消息
                List<YYMessage> groupMessages = IMHelper.getAtMeChatGroupMessageInWeek();
                List<YYMessage> specialGroupMessages = IMHelper.getSpecialChatGroupMessageInWeek(speicaContacts);
                // For each mention message, at most one special-group message with the same id is
                // removed. The break right after remove stops the for-each from stepping over the
                // changed list. Example: mention ids {a,b} and special ids {b,c} leave special as
                // {c}, so the combined group part is {a,b,c}.
                for (YYMessage groupMessage : groupMessages) {
                    if (groupMessage != null) {
                        for (YYMessage specialGroupMessage : specialGroupMessages) {
                            if (specialGroupMessage != null && groupMessage.get_id().equals(specialGroupMessage.get_id())) {
                                specialGroupMessages.remove(specialGroupMessage);
                                break;
                            }
                        }
                    }
                }
                groupMessages.addAll(specialGroupMessages);
                // Direct messages are appended without any id check against the group messages.
                groupMessages.addAll(IMHelper.getSpecialChatMessageInWeek(speicaContacts));
                sort(groupMessages);
                if (yyimCallBack != null) {
                    yyimCallBack.onSuccess(groupMessages);
                }
            }
        });
    }
}
