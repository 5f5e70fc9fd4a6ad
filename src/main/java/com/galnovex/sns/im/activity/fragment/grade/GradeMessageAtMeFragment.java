/*
 * Loads only this week's group messages that mention the user, on a pool thread, sorts them with
 * the base comparator and passes them to the callback. When that list is empty, the container's
 * text reads as having no mentions and the container becomes the list's empty view.
 */
package com.galnovex.sns.im.activity.fragment.grade;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.IMHelper;

import java.util.List;

/**
 * @我的消息 fragment
 */
public class GradeMessageAtMeFragment extends GradeMessageBaseFragment {

    @Override
    protected void setEmptyView(ViewGroup group) {
        // Looks up the text inside the container field rather than the argument, which the base
        // passes as null. The base calls this only after a load returns nothing.
        TextView tv_text = (TextView) contaienr.findViewById(R.id.empty_text);
        tv_text.setText(getString(R.string.im_no_message_at_me));
        listView.setEmptyView(contaienr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_grade_at_message;
    }

    @Override
    protected void findView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.at_listView);
        contaienr = (ViewGroup) rootView.findViewById(R.id.at_container);
    }

    @Override
    public void loadData(final YYIMCallBack<List<YYMessage>> yyimCallBack) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<YYMessage> groupMessages = IMHelper.getAtMeChatGroupMessageInWeek();
                sort(groupMessages);
                if (yyimCallBack != null) {
                    yyimCallBack.onSuccess(groupMessages);
                }
            }
        });
    }
}
