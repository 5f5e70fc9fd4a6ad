/*
 * Shows a pull-to-refresh list of schedule messages, loaded 20 at a time. The user can answer one
 * message, or switch into a selection mode and accept several at once. Every request goes through
 * MAsyncTask.invokeApi with this activity as the callback, and onPostExecute branches on the
 * request interface. List pages fill the adapter and move the maxId cursor, replies remove rows
 * and adjust the title count, and the count request sets totalCount. The TaskMessage's what
 * carries either a row offset (0 for a fresh first page) or the reply type, so the callback knows
 * which case it is handling. selectedPosition, selectedMessages and selectMode are shared between
 * the row callbacks, the confirm dialog and the reply handler.
 */
package com.selrivo.youpu.app.schedule2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CalenderUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.ScheduleMessage;
import com.galnovex.chaoke.base.esn.vo.ScheduleMessageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 处理日程消息，可逐条接受、拒绝或批量接受
 */
public class ScheduleMessageActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, ScheduleMessageAdapter.ScheduleMessageListener {

    private ScheduleMessageAdapter adapter;
    private PullToRefreshListView listView;
    private NavBar navBar;
    private EmptyView emptyView;
    /**
     * Copied from the list response's is_have; 1 means pull-up may request another page, any other
     * value just closes the footer spinner.
     */
    private int hasMore;
    /**
     * Adapter index of the row whose reply button was tapped; it is read again in invite and after
     * the reply succeeds, so it must stay unchanged between the two.
     */
    private int selectedPosition;
    /**
     * Number shown in the title through the schedule_dispose format; it is also handed back to the
     * caller on back press.
     */
    private int totalCount;

    // 批量选择模式，0 = 平常模式 1 = 批量选择模式
    private int selectMode;
    /**
     * Messages picked in selection mode, matched everywhere by sid; it is copied before the
     * calendar callback because it is cleared right after a batch reply.
     */
    private ArrayList<ScheduleMessage> selectedMessages = new ArrayList<>();
    /**
     * Sid of the last message of the latest page, sent as the paging cursor only for follow-up
     * pages; "-1" marks a reset after a batch reply or a reload.
     */
    private String maxId = "-1";

    /**
     * Builds the list with both pull directions enabled, then fires the first-page and count
     * requests, whose replies may arrive in either order.
     */
    @Override
    protected void init(Bundle bundle) {
        setContentView(R.layout.activity_schedule_dispose);

        navBar = (NavBar) findViewById(R.id.nav_bar);
        emptyView = (EmptyView) findViewById(R.id.empty);
        listView = (PullToRefreshListView) findViewById(R.id.schedule_message_listView);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getRefreshableView().setOnItemClickListener(this);

        adapter = new ScheduleMessageAdapter(this, R.layout.schedule_message_item);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);

        loadMessages(0);
        loadMessageCount();

        navBar.setOnClickListener(clickListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            // The adapter index is one less than the list position because of the header row the
            // pull-to-refresh list adds.
            ScheduleMessage msg = (ScheduleMessage) adapter.getItem(position - 1);
            if (msg != null) {
                openDetail(msg);
            }
        }
    }

    private void openDetail(ScheduleMessage message) {
        NewScheduleDetailActivity.startWithGroup(this, message.getSid(), "","",0);
    }

    /**
     * 获取消息总数，用于显示当前消息还剩多少条
     */
    private void loadMessageCount() {
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.NEW_SCHEDULE, ESNConstants.RequestInterface.INVOKE_SCHEDULE_GET_MESSAGE_COUNT, null,
                this);
    }

    /**
     * The type is passed to invite only on the positive button; cancelling leaves the selection
     * and the mode as they were.
     */
    private void showConfirmDialog(String message, final int type) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                invite(type);
                navBar.setRightText(getString(R.string.schedule_agree_all));
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Type 2 sends the sids of all selected messages to the multi interface with type "1". Any
     * other type sends the sid of the row at selectedPosition with the type unchanged. The type
     * also travels in the TaskMessage for the reply handler.
     */
    private void invite(int type) {
        ESNConstants.RequestInterface interfaceName = ESNConstants.RequestInterface.INVOKE_SCHEDULE_INVITE_SINGLE;
        Map<String, String> params = new HashMap<String, String>();
        if (adapter != null) {

            if (type == 2) {
                String ids = "";
                for (int i = 0; i < selectedMessages.size(); i++) {
                    ids += selectedMessages.get(i).getSid() + ",";
                }

                // Drops the trailing comma, e.g. sids 7 and 9 build "7,9," and send "7,9"; the nav
                // button only asks for type 2 when at least one message is selected.
                params.put("scheduleIds", ids.substring(0, ids.length() - 1));
                interfaceName = ESNConstants.RequestInterface.INVOKE_SCHEDULE_INVITE_MULTI;
                params.put("type", "1");
            } else {
                ScheduleMessage msg = (ScheduleMessage) adapter.getItem(selectedPosition);
                params.put("scheduleId", String.valueOf(msg.getSid()));
                params.put("type", String.valueOf(type));
            }
            MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(type, null), ESNConstants.InvokeRequestCategory.NEW_SCHEDULE, interfaceName, params,
                    this);
        }
    }

    /**
     * what 0 asks for the first page without a cursor, and any positive value adds maxId so the
     * server continues after the last loaded sid.
     */
    private void loadMessages(int what) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("count", "20");
        if (what > 0) {
            params.put("maxId", maxId);
        }
        MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(what, null), ESNConstants.InvokeRequestCategory.NEW_SCHEDULE, ESNConstants.RequestInterface.INVOKE_SCHEDULE_GET_MESSAGE_LIST, params, this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMessages(0);
        loadMessageCount();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (hasMore == 1) {
            // The current row count is the offset, so a positive value makes the result append;
            // with an empty adapter it is 0 and the page replaces the list instead.
            loadMessages(adapter.getCount());
        } else {
            // No further page exists, so the footer spinner is just closed after half a second.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 500);
        }
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage what, ESNConstants.RequestInterface anInterface) {
        super.onPreExecute(what, anInterface);
    }

    @Override
    public void onPostExecute(final MAsyncTask.TaskMessage what, ESNConstants.RequestInterface anInterface, String result) {

        // Any exception, such as a malformed response, is only printed, leaving the screen as it
        // was.
        try {
            switch (anInterface) {
                case INVOKE_SCHEDULE_GET_MESSAGE_LIST:
                    // The refresh spinner closes for every list response, including error
                    // responses.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 500);

                    Jmodel jmodel = GsonUtils.getJmodel(result, ScheduleMessageData.class);
                    if ("0".equals(jmodel.getError_code())) {
                        ScheduleMessageData data = (ScheduleMessageData) jmodel.getData();
                        hasMore = data.getIs_have();
                        if (data.getList() != null && data.getList().size() > 0) {
                            // An empty page leaves the cursor where it was.
                            maxId = String.valueOf(data.getList().get(data.getList().size() - 1).getSid());
                        }
                        updateList(data.getList(), what.what);
                    } else {
                        batchError(jmodel);
                    }
                    break;
                case INVOKE_SCHEDULE_INVITE_SINGLE:
                case INVOKE_SCHEDULE_INVITE_MULTI:

                    jmodel = GsonUtils.getJmodel(result, Object.class);
                    if ("0".equals(jmodel.getError_code())) {

                        // The accepted message and a copy of the selection are captured now
                        // because the permission callback may run after the selection is cleared
                        // and rows are removed below.
                        final ScheduleMessage acceptedMessage = what.what == 1 ? (ScheduleMessage) adapter.getItem(selectedPosition) : null;
                        final ArrayList<ScheduleMessage> acceptedMessages = new ArrayList<>(selectedMessages);
                        // Syncs to the phone calendar only when the sync preference is on, which
                        // it is when never set; request code 11 is used for the calendar
                        // permission request.
                        if (SharedPreferencesUtil.getBoolean(this, NewScheduleActivity.syncPhoneKey, true)){
                            PermissionManager.getInstance().requestCalendarStatus(this, 11, new PermissionManager.PermissionCallback() {
                                @Override
                                public void permissionResult(int requestCode, @NonNull List<String> grantedPermissions, @NonNull List<String> deniedPermissions) {
                                    // Type 1 inserts the single accepted message and type 2 the
                                    // copied batch; other reply types add nothing to the calendar.
                                    if (what.what == 1) {
                                        CalenderUtil.insertSchedule(acceptedMessage);
                                    } else if (what.what == 2) {
                                        CalenderUtil.insertSchedule(acceptedMessages);
                                    }
                                }
                            });
                        }

                        // A batch removes each selected row by sid, then resets paging, clears the
                        // selection, reloads the first page and the count, and returns the adapter
                        // to normal mode.
                        if (what.what == 2) {
                            for (ScheduleMessage sd : selectedMessages) {
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    if (((ScheduleMessage) adapter.getItem(i)).getSid() == sd.getSid()) {
                                        adapter.deleteItem(i);
                                        break;
                                    }
                                }
                            }
                            hasMore = 1;
                            maxId = "-1";
                            selectedMessages.clear();
                            loadMessages(0);
                            loadMessageCount();
                            selectMode = 0;
                            adapter.setMode(selectMode);

                        } else {
                            // When the last item is answered and no further page exists, the empty
                            // view is shown and the title drops to 0, instead of deleting the row.
                            if (adapter.getCount() == 1 && hasMore != 1) {
                                emptyView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                totalCount = 0;
                                navBar.setTitle(String.format(getString(R.string.schedule_dispose), totalCount));
                                navBar.setRightMode(NavBar.RightMode.DISABLED);
                            } else {
                                // Removes the answered row and lowers the title count by one
                                // without asking the server again.
                                adapter.deleteItem(selectedPosition);
                                totalCount--;
                                navBar.setTitle(String.format(getString(R.string.schedule_dispose), totalCount));
                            }
                        }

                        // The server's description text is shown as the success message.
                        ToastUtil.showToast(this, jmodel.getError_description());

                    } else {
                        batchError(jmodel);
                    }
                    break;
                case INVOKE_SCHEDULE_GET_MESSAGE_COUNT:
                    jmodel = GsonUtils.getJmodel(result, JsonObject.class);

                    if ("0".equals(jmodel.getError_code())) {
                        // Total is read from the raw JSON "data" object; without that object the
                        // title keeps its value, and a missing "total" yields 0.
                        JSONObject jsonObject = new JSONObject(result).optJSONObject("data");
                        if (jsonObject != null) {
                            totalCount = jsonObject.optInt("total");
                            navBar.setTitle(String.format(getString(R.string.schedule_dispose), totalCount));
                        }
                    } else {
                        batchError(jmodel);
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty first page shows the empty view and disables the right button. An empty later page
     * falls through and appends nothing. Otherwise the page replaces the list when what is 0 and
     * is appended when it is positive.
     */
    private void updateList(ArrayList<ScheduleMessage> list, int what) {
        if (what == 0 && (list == null || list.size() == 0)) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            navBar.setRightMode(NavBar.RightMode.DISABLED);

        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // In selection mode the right button keeps its confirm text, so it is only reset in
            // normal mode.
            if (selectMode == 0) {
                navBar.setRightMode(NavBar.RightMode.TEXT);
                navBar.setRightText(getString(R.string.schedule_agree_all));
            }
            // Marks messages in the new page whose sid is already selected, so ticks survive
            // reloads and paging.
            if (selectedMessages != null && selectedMessages.size() > 0 && list != null && list.size() > 0) {
                for (ScheduleMessage sm : selectedMessages) {
                    for (ScheduleMessage msg : list) {
                        if (msg.getSid() == sm.getSid()) {
                            msg.setSelected(true);
                            break;
                        }
                    }
                }
            }
            if (what == 0) {
                adapter.setData(list);
            } else {
                adapter.addData(list);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 discards the list and paging state and reloads both the first page and
        // the count; other codes only reach the superclass.
        if (requestCode == 0) {
            if (adapter != null) {
                adapter.clear();
            }
            hasMore = 1;
            maxId = "-1";
            loadMessages(0);
            loadMessageCount();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (adapter != null) {
            Intent data = new Intent();
            // The caller receives the remaining count under "schedule_message_count".
            data.putExtra("schedule_message_count", totalCount);
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    @Override
    public void onReply(int position, int type) {
        selectedPosition = position;
        // Type 1 asks for acceptance; any other type is worded as a rejection.
        String message = type == 1 ? "确认接受此消息吗？" : "确认拒绝此消息吗？";
        showConfirmDialog(message, type);
    }

    @Override
    public void onItemSelected(ScheduleMessage scheduleMessage) {
        // Reads the message's current flag. false removes the first entry with the same sid, and
        // true appends the message.
        if (!scheduleMessage.isSelected()) {

            for (int i = 0; i < selectedMessages.size(); i++) {
                if (selectedMessages.get(i).getSid() == scheduleMessage.getSid()) {
                    selectedMessages.remove(i);
                    break;
                }
            }

        } else {
            selectedMessages.add(scheduleMessage);
        }
        // Once a row is toggled, the right button reads as confirm, so tapping it submits the
        // selection.
        navBar.setRightText(getString(R.string.ok));
    }

    AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.nav_right_tv:

                    // In normal mode the right button enters selection mode. In selection mode it
                    // leaves again with nothing selected, or asks to confirm a batch reply (type
                    // 2) for one or more messages.
                    if (selectMode == 0) {
                        navBar.setRightText(getString(R.string.ok));
                        selectMode = 1;
                        adapter.setMode(selectMode);
                    } else {
                        if (selectedMessages.size() == 0) {
                            selectMode = 0;
                            adapter.setMode(selectMode);
                            navBar.setRightText(getString(R.string.schedule_agree_all));
                        } else if (selectedMessages.size() == 1) {
                            showConfirmDialog("确认接受此消息吗？", 2);
                        } else {
                            showConfirmDialog("确认全部接受这些消息吗？", 2);
                        }
                    }
                    break;
            }
        }
    };
}
