package com.galnovex.sns.im.activity.fragment.todocenter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.listener.AntiItemClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.todo.TodoCenterAdapter;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.core.manager.todocenter.ToDoCenterHandler;
import com.galnovex.sns.im.entity.todocenter.YYTodoHistory;
import com.galnovex.sns.im.entity.todocenter.YYTodoItem;
import com.galnovex.sns.im.manager.todo.NewTodoCenterHandler;
import com.galnovex.sns.im.util.DialogUtil;
import com.galnovex.sns.im.util.IMHelper;

import java.util.ArrayList;
import java.util.List;

public class TodoCenterFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * 每页消息的条数
     */
    public static final int MAX_MESSAGE_PAGE_SIZE = 15;
    /**
     * Argument keys read back by getTab and getDoneStatus, so the fragment must be made through
     * newInstance or those reads find no Bundle.
     */
    public static final String TAB_ID = "TAB_ID";
    public static final String DONE_STATUS = "DONE_STATUS";

    private PullToRefreshListView listView;
    private TodoCenterAdapter adapter;
    private NotifyChangeReveiver reveiver = new NotifyChangeReveiver();


    public static TodoCenterFragment newInstance(String tab, int done_status) {
        TodoCenterFragment fragment = new TodoCenterFragment();
        Bundle args = new Bundle();
        args.putString(TAB_ID, tab);
        args.putInt(DONE_STATUS, done_status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dismisses the progress dialog that a tap on an item schedules before leaving for the
        // detail screen.
        if (getActivity() instanceof MFragmentActivity)
            ((MFragmentActivity) getActivity()).dismissProgressDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_todo_center;
    }

    @Override
    protected void initView(LayoutInflater inflater, View rootView) {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
        adapter = new TodoCenterAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        // PULL_FROM_END means only the pull-up at the bottom fires onRefresh, which always loads
        // more rather than reloading.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        View emptyView = rootView.findViewById(R.id.empty_none_todo_view);
        listView.setEmptyView(emptyView);
        updateTodoData();
        // The receiver goes on the activity and is removed in onDestroy before super runs.
        getActivity().registerReceiver(reveiver, new IntentFilter(YYIMDBNotifier.TODO_CENTER_CHANGE));
    }

    /**
     * 获取 done_status;
     *
     * @return
     */
    private int getDoneStatus() {
        return getArguments().getInt(DONE_STATUS);
    }

    private String getTab() {
        return getArguments().getString(TAB_ID);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(reveiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private List<YYTodoItem> getTodoItems(int start, int page) {
        // Runs on pool threads. start is a row offset and page a row count, so (15, 15) asks for
        // up to 15 rows after the first 15.
        List<YYTodoItem> data = NewTodoCenterHandler.getInstance().getTodoItems(getTab(), getDoneStatus(), start, page);
        for (YYTodoItem todoItem : data) {
            String qzName = IMHelper.getQZname(todoItem.getQzId());
            // Items without a qz name keep no "qzname" value. Otherwise the resource string is
            // formatted with that name.
            if (!TextUtils.isEmpty(qzName)) {
                String des = String.format(YYIMChat.getInstance().getAppContext().getString(R.string.im_qz_from),
                        qzName);
                todoItem.setExtendValue("qzname", des);
            }
        }
        return data;
    }

    private void loadmore() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Using the adapter's count as the offset makes the next page continue right after
                // the rows already shown.
                final List<YYTodoItem> list = getTodoItems(adapter.getCount(), MAX_MESSAGE_PAGE_SIZE);
                // If the fragment has been detached by the time the page is read, nothing is
                // posted.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A non-empty local page is appended, and the code then falls through
                            // to end the refresh below.
                            if (list != null && list.size() > 0) {
                                adapter.appendMessags(list);
                            } else {
                                // With no further local rows but some rows already shown, older
                                // history is requested from the server.
                                boolean canLoadNextPage = adapter.getList() != null & adapter.getList().size() > 0;
                                if (canLoadNextPage) {
                                    //加载下一页的代码
                                    long firstDateTime = adapter.getList().get(adapter.getList().size() - 1).getCreateTime();
                                    // The history argument is not read. On success the page is
                                    // read again from the local store at the current offset.
                                    ToDoCenterHandler.getInstance().getTodoHistoryData(firstDateTime, MAX_MESSAGE_PAGE_SIZE, getDoneStatus(), new YYIMSimpleCallBack<YYTodoHistory>() {
                                        @Override
                                        public void onSuccess(final YYTodoHistory history) {
                                            final List<YYTodoItem> list1 = getTodoItems(adapter.getCount(), MAX_MESSAGE_PAGE_SIZE);
                                            if (getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Runs on the UI thread, where the adapter is
                                                        // changed and the pull indicator is stopped.
                                                        adapter.appendMessags(list1);
                                                        listView.onRefreshComplete();
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onError(int code, String des) {
                                            if (getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // A failed request only stops the pull indicator and
                                                        // leaves the rows as they are.
                                                        listView.onRefreshComplete();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                } else {
                                    // An empty adapter has no row to anchor a request, so the
                                    // refresh just ends.
                                    listView.onRefreshComplete();
                                }
                                // Returns early because the asynchronous branch stops the
                                // indicator itself.
                                return;
                            }
                            listView.onRefreshComplete();
                        } catch (Exception e) {
                            // Any exception while appending still stops the pull indicator so the
                            // list does not stay in its loading state.
                            listView.onRefreshComplete();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadmore();
    }

    private void updateTodoData() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Up to 15 shown rows reload the first page; more rows reload that many from
                // offset 0, so pages added by loadmore survive. Example: 8 rows give (0, 15), and
                // 40 rows give (0, 40).
                final List<YYTodoItem> list = adapter.getCount() <= MAX_MESSAGE_PAGE_SIZE ? getTodoItems(0, MAX_MESSAGE_PAGE_SIZE) : getTodoItems(0, adapter.getCount());
                // Skips the UI update if the fragment was detached while reading.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setList(list);
                    }
                });
            }
        });
    }

    /**
     * 消息改变监听器
     */

    private class NotifyChangeReveiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //广播通知
            String action = intent.getAction();
            // The filter registers only this action, so every delivered broadcast triggers a
            // reload.
            if (action.equals(YYIMDBNotifier.TODO_CENTER_CHANGE)) {
                updateTodoData();
            }
        }
    }

    private AntiItemClickListener itemClickListener = new AntiItemClickListener() {

        @Override
        protected void onValidClick(AdapterView<?> parent, View view, int position, long id) {
            YYTodoItem todoItem = (YYTodoItem) adapter.getItem(position - 1);
            // When a detail screen is opened, a progress dialog is shown after 500 ms and
            // dismissed in onResume.
            if (IMHelper.jumpToTodoDetail(getActivity(), todoItem)) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() instanceof MFragmentActivity)
                            ((MFragmentActivity) getActivity()).showProgressDialog("");
                    }
                }, 500);
            }
            // An unread item (read state 0) is marked read in the adapter and on the item before
            // the read state is sent with the access token, so a second tap does not send it
            // again.
            if (todoItem.getReadState() == 0) {
                adapter.setItemReaded(position - 1);
                todoItem.setReadState(1);
                ToDoCenterHandler.getInstance().sendItemTodoReaded(todoItem, UserInfoManager
                        .getInstance().getAccessToken());
            }
        }
    };
    /**
     * Kept so a dialog still showing can be dismissed before a new one opens.
     */
    private Dialog todoOptDialog;

    /**
     * 提供移除某一项待办的功能
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (todoOptDialog != null && todoOptDialog.isShowing())
                todoOptDialog.dismiss();
            // Uses the list's own adapter with the raw position, unlike the click handler's
            // position - 1.
            final YYTodoItem item = (YYTodoItem) parent.getAdapter().getItem(position);
            // Only open items (done status 0) whose inner type is null or neither "joinGroup" nor
            // "joinSpace" get the menu. Other rows return false.
            if (item != null && item.getDoneStatus() == 0 && (item.getInnerType() == null || (!item.getInnerType().equals("joinGroup") && !item.getInnerType().equals("joinSpace")))) {
                List<String> list = new ArrayList<String>();
                list.add(getString(R.string.im_todo_cancel));
                // The dialog lists one entry, so choosing any row cancels the item by its id with
                // a null callback and closes the dialog.
                todoOptDialog = DialogUtil.getListDialog(getActivity(), list, 1, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        NewTodoCenterHandler.getInstance().cancelTodoItem(String.valueOf(item.getId()), null);
                        todoOptDialog.dismiss();
                    }
                });
                todoOptDialog.show();
                // Returning true consumes the long press, so no click is dispatched for it.
                return true;
            }
            return false;
        }
    };
}
