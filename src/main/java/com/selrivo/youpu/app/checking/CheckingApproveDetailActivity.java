/*
 * Shows the attendance entries under one record id for one person. Pending entries can be checked
 * and then agreed to or refused; already-approved entries are display-only. setupViews reads the
 * ROCAL_ID, TYPE and NAME extras into fields and creates the adapter, and loadData then sends the
 * request that matches the type. Tapping a row opens AddCheckingDetailActivity. Both a successful
 * approval here and a RESULT_OK from that screen reload the list and set RESULT_OK, so the list
 * screen that launched this one refreshes too.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.adapter.SignUserAdapter2;
import com.selrivo.youpu.app.checking.bean.CheckinUserInfo;
import com.selrivo.youpu.app.checking.bean.SignUser;
import com.selrivo.youpu.app.checking.http.ApiClient;
import com.selrivo.youpu.app.checking.http.TaskCallback;
import com.selrivo.youpu.app.checking.http.request.RequestGetApprovedRecord;
import com.selrivo.youpu.app.checking.http.request.RequestGetRocal;
import com.selrivo.youpu.app.checking.http.request.RequestUpdatePerRocal;
import com.selrivo.youpu.app.checking.http.response.ResponseGetApprovedRecord;
import com.selrivo.youpu.app.checking.http.response.ResponseGetRocal;
import com.selrivo.youpu.app.checking.http.response.ResponseUpdatePerRocal;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.email.utils.ToastUtils;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Reuses the list screen's layout and hides its tab radio group.
 */
@ContentView(R.layout.activity_checking_approve)
public class CheckingApproveDetailActivity extends CheckingBaseActivity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, SignUserAdapter2.OnCheckedCountListener {

    @ViewInject(R.id.rl_radio_group)
    private RelativeLayout radioGroupLayout;

    @ViewInject(R.id.lv_list)
    private ListView listView;

    @ViewInject(R.id.cb_all_select)
    private CheckBox selectAllCheckBox;

    @ViewInject(R.id.tv_select_count)
    private TextView selectCountView;

    @ViewInject(R.id.rl_bottombar)
    private RelativeLayout bottomBar;

    @ViewInject(R.id.not_data)
    private LinearLayout notDataView;

    //每项记录数据
    private SignUserAdapter2 adapter;
    /**
     * Rows backing the list; onItemClick indexes it directly by position.
     */
    private List<SignUser> signUsers;
    /**
     * Sent unchanged as the month field of every update request; it starts empty.
     */
    private String month = "";

    //记录id
    private static String rocalId = "";
    //类型，1.待审批  2.已审批记录
    private static int currentListType = 1;

    /**
     * Static; onActivityResult reads it through this.requestCode, which resolves to this same
     * static field.
     */
    private static int requestCode = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // setupViews must run first, because it creates the adapter and reads the rocal id that
        // loadData uses.
        setupViews();
        loadData();
    }

    //初始化数据
    private void loadData() {
        // With a null or empty rocal id, no request is sent and the list stays empty.
        if (!StringUtils.isNullOrEmpty(rocalId)) {
            signUsers = new ArrayList<SignUser>();
            // Registering again on every call is harmless, because loadData also runs after each
            // successful approval.
            adapter.setOnCheckedCountListener(this);
            if (currentListType == 1) {
                loadRocalDetail();
            } else if (currentListType == 2) {
                loadApprovedRecord();
            }
        }
    }

    protected void setupViews() {
        initTitleBar();
        radioGroupLayout.setVisibility(View.GONE);
        // TYPE defaults to 1 (pending) when the extra is absent.
        currentListType = getIntent().getIntExtra("TYPE", 1);
        String name = getIntent().getStringExtra("NAME");
        // The title, and the bar hiding for approved records, both happen only when a name was
        // passed.
        if (!StringUtils.isNullOrEmpty(name)) {
            if (currentListType == 1) {
                setTitle2(name + "的待审考勤");
            } else {
                setTitle2(name + "的已审考勤");
                bottomBar.setVisibility(View.GONE);
            }
        }
        listView.setEmptyView(notDataView);
        selectAllCheckBox.setOnCheckedChangeListener(this);
        listView.setOnItemClickListener(this);
        // The rocal id is static, so it keeps the last value read by any instance.
        rocalId = getIntent().getStringExtra("ROCAL_ID");
        adapter = new SignUserAdapter2(this);
        listView.setAdapter(adapter);
    }

    /**
     * Requests the entries of rocalId with isall set to 1, and rocalCallback fills the list. It is
     * also called from onActivityResult to refresh.
     */
    public void loadRocalDetail() {
        showProgressDialog("");
        RequestGetRocal request = new RequestGetRocal();
        request.setUid(CheckinUserInfo.getUid());
        request.setVersion(Util.getVersionName(this));
        request.setIsall(1);
        request.setRocalid(rocalId);
        ApiClient.getInstance().requestGetRocal(request, rocalCallback);
    }

    //获取已审批记录
    private void loadApprovedRecord() {
        // Loads entries already approved under rocalId; approvedRecordCallback handles the reply.
        showProgressDialog("");
        RequestGetApprovedRecord requestData = new RequestGetApprovedRecord();
        requestData.setUid(CheckinUserInfo.getUid());
        requestData.setVersion(Util.getVersionName(this));
        requestData.setRocalid(rocalId);
        ApiClient.getInstance().requestApprovedRecord(requestData, approvedRecordCallback);
    }


    @Override
    public void onCheckedCountChanged(int sum) {
        selectCountView.setText("已选(" + sum + ")");
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            adapter.selectAll();
        } else {
            adapter.deselectAll();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // No header is added on this screen, so i maps straight to signUsers.
        Intent intent = new Intent(this, AddCheckingDetailActivity.class);
        // Stamps the record id onto the tapped entry before it travels as an extra, so the next
        // screen has it.
        signUsers.get(i).setRocalid(rocalId);
        intent.putExtra("RESULT_USER_AT_ENTITY", signUsers.get(i));
        intent.putExtra("TYPE", currentListType);
        startActivityForResult(intent, requestCode);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.btn_agree, R.id.btn_refuse})
    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.btn_refuse:
                // The selection is checked before either dialog opens; the dialog re-checks it on
                // confirm.
                if (adapter.getCheckedUsers().size() > 0) {
                    showRefuseDialog();
                } else {
                    ToastUtils.showShort(CheckingApproveDetailActivity.this, "请选择考勤记录！");
                }
                break;
            case R.id.btn_agree:
                if (adapter.getCheckedUsers().size() > 0) {
                    showAgreeDialog();
                } else {
                    ToastUtils.showShort(CheckingApproveDetailActivity.this, "请选择考勤记录！");
                }
                break;
        }
    }

    /**
     * Sends a batch update of absence ids with all set to false. The approval code is 0 to agree
     * and 1 to refuse, and month is sent as given.
     */
    private void updateAbsents(Vector<String> absents, int approoval, String month) {
        showProgressDialog("");
        RequestUpdatePerRocal request = new RequestUpdatePerRocal();
        request.setUid(CheckinUserInfo.getUid());
        request.setVersion(Util.getVersionName(this));
        request.setAll(false);
        request.setAbsents(absents);
        request.setApproval(approoval);
        request.setMonth(month);
        ApiClient.getInstance().requestUpdatePerRocal(request, updateCallback);
    }

    private void showRefuseDialog() {
        CustomDialog dialog = showConfirmDialog("拒绝之后不可撤销,确定拒绝补考勤？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Vector<String> ids = getSelectedAbsentIds();
                if (ids == null || ids.size() <= 0) {
                    return;
                }
                updateAbsents(ids, 1, month);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    private void showAgreeDialog() {
        CustomDialog dialog = showConfirmDialog("同意之后不可撤销，确定同意补考勤？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Vector<String> ids = getSelectedAbsentIds();
                if (ids == null || ids.size() <= 0) {
                    return;
                }
                updateAbsents(ids, 0, month);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    private CustomDialog showConfirmDialog(String msg, DialogInterface.OnClickListener yListener, DialogInterface.OnClickListener cancleListener) {
        return new CustomDialog.Builder(this)
                .setTitle(getResources().getString(R.string.mail_prompt))
                .setMessage(msg)
                .setPositiveButton("确定", yListener)
                .setNegativeButton("取消", cancleListener)
                .create();
    }

    /**
     * Maps each checked user, in the order the adapter returns them, to its absence id.
     */
    private Vector<String> getSelectedAbsentIds() {
        Vector<String> ids = new Vector<>();
        List<SignUser> users = adapter.getCheckedUsers();
        for (SignUser user : users) {
            ids.add(user.getAbsentID());
        }
        return ids;
    }


    //****************响应结果*********************
    private TaskCallback<ResponseGetRocal> rocalCallback = new TaskCallback<ResponseGetRocal>() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute(ResponseGetRocal response) {
            dismissProgressDialog();
            if (response != null && response.isResponseOK()) {
                if (response.flag == 0) {
                    // Mode value 2 is used for pending entries. An empty or null result still
                    // resets the adapter, with an empty list, so stale rows disappear and the bar
                    // hides.
                    signUsers = response.getSignUsers();
                    if (signUsers != null && signUsers.size() > 0) {
                        adapter.setUsers(signUsers, 2);
                        bottomBar.setVisibility(View.VISIBLE);
                    } else {
                        signUsers = new ArrayList<SignUser>();
                        adapter.setUsers(signUsers, 2);
                        bottomBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    private TaskCallback<ResponseGetApprovedRecord> approvedRecordCallback = new TaskCallback<ResponseGetApprovedRecord>() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute(ResponseGetApprovedRecord response) {
            dismissProgressDialog();
            if (response != null && response.isResponseOK()) {
                if (response.flag == 0) {
                    signUsers = response.getSignUsers();
                    if (signUsers != null && signUsers.size() > 0) {
                        // Mode value 3 is used for approved entries. An empty result leaves the
                        // adapter unchanged.
                        adapter.setUsers(signUsers, 3);
                    }
                }
            }
        }
    };

    private TaskCallback<ResponseUpdatePerRocal> updateCallback = new TaskCallback<ResponseUpdatePerRocal>() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute(ResponseUpdatePerRocal response) {
            dismissProgressDialog();
            if (response != null && response.isResponseOK()) {
                // Success needs flag 0 and a result message exactly equal to "成功".
                if (response.flag == 0 && response.getResMessage().equals("成功")) {
                    ToastUtil.showShort(CheckingApproveDetailActivity.this, "审批成功!");
                    loadData();
                    // Marks the result so the list screen reloads once this screen finishes.
                    setResult(RESULT_OK);
                } else {
                    ToastUtil.showShort(CheckingApproveDetailActivity.this, response.getMessage());
                }
            } else {
                ToastUtil.showShort(CheckingApproveDetailActivity.this, getResources().getString(R.string.net_disconnect));
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==this.requestCode && resultCode == RESULT_OK) {
            // Passes the child's RESULT_OK upward, then reloads the current type.
            setResult(RESULT_OK);
            if(currentListType == 1 ) {
                loadRocalDetail();
            } else if(currentListType == 2) {
                loadApprovedRecord();
            }
        }
    }
}
