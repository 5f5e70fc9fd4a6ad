/*
 * Shows an approver's attendance-correction entries in two tabs, pending and processed, and lets
 * them agree to or refuse checked pending entries in bulk. onCreate injects the views and wires
 * the listeners, then initData adds a header with the current 26th-to-25th period and loads the
 * pending tab. The radio group switches tabs by clearing the adapter and sending a new ApiClient
 * request. Each result callback replaces signUsers, which row taps and the bulk selection read by
 * position. A successful approval reloads the pending list, and a RESULT_OK from the detail screen
 * reloads whichever tab is current.
 */
package com.selrivo.youpu.app.checking;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.adapter.SignUserAdapter2;
import com.selrivo.youpu.app.checking.bean.CheckinUserInfo;
import com.selrivo.youpu.app.checking.bean.SignUser;
import com.selrivo.youpu.app.checking.http.ApiClient;
import com.selrivo.youpu.app.checking.http.TaskCallback;
import com.selrivo.youpu.app.checking.http.request.RequestGetApprovalPendingList;
import com.selrivo.youpu.app.checking.http.request.RequestGetProcessedList;
import com.selrivo.youpu.app.checking.http.request.RequestUpdateRocal;
import com.selrivo.youpu.app.checking.http.response.ResponseGetApprovalPendingList;
import com.selrivo.youpu.app.checking.http.response.ResponseGetProcessedList;
import com.selrivo.youpu.app.checking.http.response.ResponseUpdateRocal;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.TextViewPlus;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The activity is itself the listener for row taps, the select-all box, the tab radio group and
 * the adapter's checked-count changes.
 */
@ContentView(R.layout.activity_checking_approve)
public class CheckingApproveActivity extends CheckingBaseActivity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, SignUserAdapter2.OnCheckedCountListener {

    /**
     * Right-hand title-bar action; setupViews makes it visible, and its click opens the
     * authorization web page.
     */
    @ViewInject(R.id.right)
    private TextView rightView2;

    @ViewInject(R.id.lv_list)
    private ListView listView;

    /**
     * Holds select-all and the agree/refuse buttons. The pending callback shows it when rows
     * arrive and hides it on an empty list; choosing the processed tab hides it.
     */
    @ViewInject(R.id.rl_bottombar)
    private RelativeLayout bottomBar;

    @ViewInject(R.id.cb_all_select)
    private CheckBox selectAllCheckBox;

    @ViewInject(R.id.tv_select_count)
    private TextView selectCountView;

    @ViewInject(R.id.not_data)
    private LinearLayout notDataView;

    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;

    private SignUserAdapter2 adapter;
    /**
     * Backs the current tab. Positions here must match the adapter's rows, so each callback
     * replaces this list and calls adapter.setUsers together.
     */
    private List<SignUser> signUsers;
    /**
     * Tags the detail-screen launch so onActivityResult can recognise its result.
     */
    private int requestCode = 100;

    /**
     * Static, so the value is shared by every instance of this activity and outlives one instance
     * in the process; initData resets it.
     */
    private static int currentListType = 1; //1.待审批  2.已审批

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before setupViews, which dereferences the injected views.
        x.view().inject(this);
        setupViews();
        initData();
    }

    private void initData() {
        signUsers = new ArrayList<>();
        adapter = new SignUserAdapter2(this);
        // The header shifts every data row down by one position, and onItemClick undoes that
        // shift. On older Android versions a header has to be added before setAdapter.
        listView.addHeaderView(createHeaderView());
        listView.setAdapter(adapter);
        adapter.setOnCheckedCountListener(this);
        // Resets the shared static value, which an earlier instance may have left at 2.
        currentListType = 1;
        loadPendingList();
    }

    private void loadPendingList() {
        showProgressDialog("");
        // Clears the old rows right away, so the previous tab's entries don't stay visible while
        // the request runs.
        adapter.clearUsers();
        RequestGetApprovalPendingList requestData = new RequestGetApprovalPendingList();
        requestData.setUid(CheckinUserInfo.getUid());
        requestData.setVersion(Util.getVersionName(this));
        Vector<String> uids = new Vector<>();
        uids.add(CheckinUserInfo.getUid());
        ApiClient.getInstance().requestApprovalPendingList(requestData, pendingListCallback);
    }

    private void loadProcessedList() {
        showProgressDialog("");
        adapter.clearUsers();
        RequestGetProcessedList requestData = new RequestGetProcessedList();
        requestData.setUid(CheckinUserInfo.getUid());
        requestData.setVersion(Util.getVersionName(this));
        // The record-id filter is set to the current user's uid, the same value as setUid.
        requestData.setRocalid(CheckinUserInfo.getUid());
        ApiClient.getInstance().requestProcessedList(requestData, processedListCallback);
    }

    protected void setupViews() {
        initTitleBar();
        rightView2.setVisibility(View.VISIBLE);
        rightView2.setTextColor(getResources().getColor(R.color.approve_green));
        rightView2.setText("审批授权");
        setTitle2("考勤审批");

        // When the adapter has no rows, the list shows notDataView instead.
        listView.setEmptyView(notDataView);
        listView.setOnItemClickListener(this);
        selectAllCheckBox.setOnCheckedChangeListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Builds the header label for the attendance period that holds today. Each period runs from
     * the 26th of one month to the 25th of the next.
     */
    private String buildMonthTitle() {
        SimpleDateFormat sdf_month = new SimpleDateFormat("MM");
        SimpleDateFormat sdf_day = new SimpleDateFormat("dd");
        // Month and day come from two separate new Date() calls, and each is parsed as an int (for
        // example "03" becomes 3).
        int month = Integer.parseInt(sdf_month.format(new Date()));
        int day = Integer.parseInt(sdf_day.format(new Date()));
        // Period runs from the 26th of one month to the 25th of the next, wrapping around the year
        if (day > 25) {
            // For example, on 27 December month is 12, so 12 % 12 + 1 gives 1 and the label reads
            // 12月26日 to 1月25日.
            return month + "月26日 － " + (month % 12 + 1) + "月25日";
        } else {
            // For example, on 10 January month is 1, the start month wraps to 12, and the label is
            // the same 12月26日 to 1月25日 period.
            return (month == 1 ? 12 : month - 1) + "月26日 － " + month + "月25日";
        }
    }

    /**
     * xUtils binds clicks on these three ids to this method. The right action opens
     * FoundDetailsActivity on a web page whose base URL comes from the system property
     * portal.server.url, falling back to the default, with the user's uid as the query value.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.right, R.id.btn_refuse, R.id.btn_agree})
    private void onBttonClick(View view) {
        switch (view.getId()) {
            case R.id.right:
                Intent intent = new Intent(this, FoundDetailsActivity.class);
                intent.putExtra("url", System.getProperty("portal.server.url", "http://portal.example") + "/OutsideSignInPersonLeader.aspx?UserID=" + CheckinUserInfo.getUid());
                intent.putExtra("title", getString(R.string.sign_mgrpop_approval));
                startActivity(intent);
                break;
            case R.id.btn_refuse:
                showRefuseDialog();
                break;
            case R.id.btn_agree:
                showAgreeDialog();
                break;

        }
    }

    /**
     * Walks the adapter's checked map with keys 0 to size-1 and turns each checked row index into
     * the rocal id at the same index in signUsers. It relies on those keys being row indexes that
     * line up with signUsers.
     */
    private Vector<String> getSelectedRocalIds() {
        Vector<String> approveIds = new Vector<>();
        HashMap<Integer, Boolean> map = adapter.getCheckedStates();
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i)) {
                approveIds.add(signUsers.get(i).getRocalid());
            }
        }
        return approveIds;
    }

    /**
     * Sends one batch update for the given rocal ids with all set to false. Callers pass 0 to
     * agree and 1 to refuse, and updateCallback handles the reply.
     */
    private void updateApproval(Vector<String> ids, int approoval) {
        showProgressDialog("");
        RequestUpdateRocal request = new RequestUpdateRocal();
        request.setUid(CheckinUserInfo.getUid());
        request.setVersion(Util.getVersionName(this));
        request.setAll(false);
        request.setRocalids(ids);
        request.setApproval(approoval);
        ApiClient.getInstance().requestUpdateRocal(request, updateCallback);
    }

    /**
     * On confirm, collects the checked ids and sends approval code 1. An empty selection silently
     * does nothing, and cancel only closes the dialog.
     */
    private void showRefuseDialog() {
        CustomDialog dialog = showConfirmDialog("拒绝之后不可撤销,确定拒绝补考勤？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Vector<String> ids = getSelectedRocalIds();
                if (ids == null || ids.size() <= 0) {
                    return;
                }
                updateApproval(ids, 1);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**
     * Same flow as the refuse dialog, but sends approval code 0.
     */
    private void showAgreeDialog() {
        CustomDialog dialog = showConfirmDialog("同意之后不可撤销，确定同意补考勤？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Vector<String> ids = getSelectedRocalIds();
                if (ids == null || ids.size() <= 0) {
                    return;
                }
                updateApproval(ids, 0);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**
     * Only builds the dialog; each caller shows it.
     */
    private CustomDialog showConfirmDialog(String msg, DialogInterface.OnClickListener yListener, DialogInterface.OnClickListener cancleListener) {
        return new CustomDialog.Builder(this)
                .setTitle(getResources().getString(R.string.mail_prompt))
                .setMessage(msg)
                .setPositiveButton("确定", yListener)
                .setNegativeButton("取消", cancleListener)
                .create();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // For example, tapping the first data row gives i = 1, so position is 0 and
        // signUsers.get(0) is used.
        int position = i - 1;
        // The header view occupies position 0
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(this, CheckingApproveDetailActivity.class);
        // The detail screen reads ROCAL_ID, TYPE and NAME to choose its request and title.
        intent.putExtra("ROCAL_ID", signUsers.get(position).getRocalid());
        intent.putExtra("TYPE", currentListType);
        intent.putExtra("NAME", signUsers.get(position).getName());
        // Started for a result so that changes made on the detail screen can trigger a reload
        // here.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCheckedCountChanged(int sum) {
        selectCountView.setText("已选(" + sum + ")");
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Checking or unchecking the select-all box checks or unchecks every row in the adapter.
        if (b) {
            adapter.selectAll();
        } else {
            adapter.deselectAll();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Only rb_item1 selects the pending tab; any other checked id is treated as the processed
        // tab.
        if (i == R.id.rb_item1) {
            currentListType = 1;
            loadPendingList();
        } else {
            currentListType = 2;
            loadProcessedList();
            // The bar is hidden for processed entries, and the pending callback shows it again
            // once pending rows load.
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a non-data header row: a single TextViewPlus with a 20dp month icon, 15dp left and
     * 6dp vertical margins, and the period label.
     */
    private View createHeaderView() {
        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(getResources().getColor(R.color.checking_bg));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(Util.dip2px(this, 15), Util.dip2px(this, 6), 0, Util.dip2px(this, 6));
        TextViewPlus month = new TextViewPlus(this);
        month.setLayoutParams(lp);
        month.setLeftWidth(Util.dip2px(this, 20));
        month.setLeftHeight(Util.dip2px(this, 20));
        month.setCompoundDrawablePadding(Util.dip2px(this, 7));
        month.setDrawable(0, R.drawable.icon_checking_month);
        month.setTextColor(getResources().getColor(R.color.black_9));
        month.setTextSize(14);
        month.setText(buildMonthTitle());
        layout.addView(month);
        return layout;
    }


    //****************响应结果*********************

    private TaskCallback<ResponseGetApprovalPendingList> pendingListCallback = new TaskCallback<ResponseGetApprovalPendingList>() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute(ResponseGetApprovalPendingList response) {
            // The progress dialog is dismissed first, whatever the outcome.
            dismissProgressDialog();
            if (response != null && response.isResponseOK()) {
                // A flag of 0 means the list is valid; any other flag shows the server's message
                // instead.
                if (response.flag == 0) {
                    // A null or empty list is never passed to the adapter. The adapter was already
                    // cleared in loadPendingList, so the empty view appears and the bar is hidden.
                    signUsers = response.getSignList();
                    if (signUsers != null) {
                        if (signUsers.size() == 0) {
                            bottomBar.setVisibility(View.GONE);
                        } else {
                            // Mode value 1 is what the adapter receives for pending rows.
                            adapter.setUsers(signUsers, 1);
                            bottomBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        bottomBar.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.showShort(CheckingApproveActivity.this, response.getResMessage());
                }
            } else {
                // A null response, or one that is not OK, is reported as a network failure.
                ToastUtil.showShort(CheckingApproveActivity.this, getResources().getString(R.string.net_disconnect));
            }
        }
    };

    //已经处理列表结果回调
    private TaskCallback<ResponseGetProcessedList> processedListCallback = new TaskCallback<ResponseGetProcessedList>() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute(ResponseGetProcessedList response) {
            dismissProgressDialog();
            if (response != null && response.isResponseOK()) {
                if (response.flag == 0) {
                    // Empties the previous list object before the reference is replaced.
                    if (signUsers != null) {
                        signUsers.clear();
                    }
                    signUsers = response.getUserList();
                    if (signUsers != null) {
                        // Mode value 4 is used for processed rows. The bottom bar is left as the
                        // tab switch set it.
                        adapter.setUsers(signUsers, 4);
                    }
                } else {
                    ToastUtil.showShort(CheckingApproveActivity.this, response.getResMessage());
                }
            } else {
                ToastUtil.showShort(CheckingApproveActivity.this, getResources().getString(R.string.net_disconnect));
            }
        }
    };

    private TaskCallback<ResponseUpdateRocal> updateCallback = new TaskCallback<ResponseUpdateRocal>() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute(ResponseUpdateRocal responseUpdateRocal) {
            dismissProgressDialog();
            if (responseUpdateRocal != null && responseUpdateRocal.isResponseOK()) {
                // Success needs flag 0 and a result message exactly equal to "成功"; anything else
                // shows that message.
                if (responseUpdateRocal.flag == 0 && responseUpdateRocal.getResMessage().equals("成功")) {
                    ToastUtil.showShort(CheckingApproveActivity.this, "审批成功!");
                    // Reloads the pending list so the approved or refused entries drop out of it.
                    loadPendingList();
                } else {
                    ToastUtil.showShort(CheckingApproveActivity.this, responseUpdateRocal.getResMessage());
                }
            } else {
                ToastUtil.showShort(CheckingApproveActivity.this, getResources().getString(R.string.net_disconnect));
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the request tagged requestCode reloads the list, and it reloads
        // the tab recorded in currentListType.
        if(requestCode==this.requestCode && resultCode == RESULT_OK) {
            if(currentListType == 1 ) {
                loadPendingList();
            } else if(currentListType == 2) {
                loadProcessedList();
            }
        }
    }
}
