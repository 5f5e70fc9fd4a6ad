/*
 * Shared base for the message tabs. initView lets the subclass bind listView and the container,
 * attaches the adapter, runs the first load and registers for MESSAGE_CHANGE broadcasts, each of
 * which reloads. Subclasses run loadData off the main thread. load moves the result onto the UI
 * thread, calls setEmptyView when the list is empty, and replaces the adapter's list. A row click
 * opens the chat for that message.
 */
package com.galnovex.sns.im.activity.fragment.grade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.adapter.grade.GradeMessageAdapter;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.YYMessage;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class GradeMessageBaseFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    protected abstract void findView(View rootView);

    public abstract void loadData(YYIMCallBack<List<YYMessage>> yyimCallBack);

    /**
     * Both fields must be assigned by the subclass's findView, because initView uses listView
     * right after calling it.
     */
    protected ViewGroup contaienr;
    protected ListView listView;
    private GradeMessageAdapter adapter;

    /**
     * Registered on the activity in initView and unregistered from the same activity in onDestroy.
     */
    private MessageReceiver receiver = new MessageReceiver();

    @Override
    protected void initView(LayoutInflater inflater, View rootView) {
        findView(rootView);
        adapter = new GradeMessageAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        load();
        getFragmentActivity().registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.MESSAGE_CHANGE));
    }

    protected void setEmptyView(ViewGroup contaienr) {

    }

    /**
     * 排序
     *
     * @param list
     */
    protected void sort(List<YYMessage> list) {
        Collections.sort(list, new Comparator<YYMessage>() {
            @Override
            public int compare(YYMessage lhs, YYMessage rhs) {
                // Messages with status 0 sort ahead of all others, and within each group newer
                // dates come first. When lhs is 0 and rhs is not, mark stays -1. Example: A
                // (status 0, date 5) and B (status 1, date 9) give A before B. Two status-1
                // messages dated 3 and 7 give 7 before 3.
                int mark = -1;
                if (lhs.getStatus() == 0) {
                    if (rhs.getStatus() == 0) {
                        mark = rhs.getDate().compareTo(lhs.getDate());
                    }
                } else {
                    if (rhs.getStatus() == 0) {
                        mark = 1;
                    } else {
                        mark = rhs.getDate().compareTo(lhs.getDate());
                    }
                }
                return mark;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getFragmentActivity().unregisterReceiver(receiver);
    }

    private void load() {
        loadData(new YYIMSimpleCallBack<List<YYMessage>>() {
            @Override
            public void onSuccess(final List<YYMessage> object) {
                super.onSuccess(object);
                // onSuccess arrives on the loader's pool thread. If the fragment is no longer
                // attached, the result is dropped.
                if (getFragmentActivity() != null) {
                    getFragmentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (object == null || object.size() == 0) {
                                // Passes null, because subclasses read their own container field.
                                setEmptyView(null);
                            }
                            // The list is replaced even when it is null or empty, so old rows are
                            // cleared.
                            adapter.setList(object);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is used directly as an index into the adapter's list.
        YYMessage session = adapter.getList().get(position);

        // Chats of type "chat" pass -1 as the date argument; other types pass the message's date.
        ChatActivity.start(getFragmentActivity(),session.getChatGroupId(),session.getChat_type(), TextUtils.equals(session.getChat_type(), "chat") ? -1 : session
                        .getDate(),
                1);
    }

    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    }
}
