/*
 * Shows this week's direct and group messages from specially followed contacts, loaded on a pool
 * thread, merged without removing duplicates, sorted by the base comparator and passed to the
 * callback. When nothing is found, the container with an underlined link becomes the empty view.
 * Tapping the link opens the web page whose address comes from the provider's getFollowEmptyUrl.
 */
package com.galnovex.sns.im.activity.fragment.grade;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.IMHelper;

import java.util.List;

/**
 * 特别关注
 */
public class GradeMessageSpecialFragment extends GradeMessageBaseFragment implements View.OnClickListener {

    @Override
    protected void setEmptyView(ViewGroup group) {
        TextView tv_link = (TextView) contaienr.findViewById(R.id.link);
        // Paint.setFlags replaces the paint's whole flag set with the underline flag rather than
        // adding to it.
        tv_link.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_link.setOnClickListener(this);
        listView.setEmptyView(contaienr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_grade_special_message;
    }

    @Override
    protected void findView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.special_listView);
        contaienr = (ViewGroup) rootView.findViewById(R.id.special_container);
    }

    @Override
    public void loadData(final YYIMCallBack<List<YYMessage>> yyimCallBack) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<String> speicaContacts = IMHelper.getSpecialMembers();
                List<YYMessage> groupMessages = IMHelper.getSpecialChatMessageInWeek(speicaContacts);
                // Group messages are appended after the direct ones, and sort then sets the final
                // order.
                groupMessages.addAll(IMHelper.getSpecialChatGroupMessageInWeek(speicaContacts));
                sort(groupMessages);
                if (yyimCallBack != null) {
                    yyimCallBack.onSuccess(groupMessages);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the link view is given this listener, in setEmptyView.
        if (v.getId() == R.id.link) {
            YYIMUIProviderHandler
                    .getInstance()
                    .getEsnPageProvider()
                    .viewEsnWebPage(getFragmentActivity(),
                            YYIMUIProviderHandler.getInstance().getEsnApieProvider().getFollowEmptyUrl(), 0, 0);
        }
    }
}
