/*
 * Shows one application's details, loaded by company_id through INVOKE_GET_NOTIFY_DETAIL, and lets
 * the viewer accept or refuse it. The reply fills the name, verification info, phone, status,
 * auditor and time rows. The accept and refuse buttons appear only while audit_state is 0. Accept
 * and refuse go through ESNApiHandler with companyId and memberId, and on success clear showButton
 * and reload the detail. Back returns position and showButton to the caller with RESULT_OK.
 */
package com.selrivo.youpu.reg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.SimpleRelativeLayout;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.QzApplyInfo;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.manager.esn.YYResultCallBack;

import java.util.HashMap;

/**
 * 类名称：QzApplyDetail
 * 类描述：申请详情
 * 
 */
public class QzApplyDetail extends MFragmentActivity2 {
    /**
     * Read from the "company_id" extra, -1 when absent; it is sent as object_id for the detail
     * request and passed with memberId to accept and refuse.
     */
    private int companyId;
    private TextView nameView;
    private TextView detailView;
    private TextView phoneView;
    private SimpleRelativeLayout statusLayout;
    private SimpleRelativeLayout auditPersonLayout;
    private SimpleRelativeLayout applyTimeLayout;
    private SimpleRelativeLayout auditTimeLayout;
    private View buttonsLayout;
    private int memberId;
    /**
     * Read from the intent and returned unchanged in the back result.
     */
    private int position;
    /**
     * True until an accept or refuse succeeds; it is returned to the caller on back.
     */
    private boolean showButton = true;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_apply_detail);
        nameView = (TextView) findViewById(R.id.apply_name);
        detailView = (TextView) findViewById(R.id.apply_detail);
        phoneView = (TextView) findViewById(R.id.apply_phone);
        NavBar navbar = (NavBar)findViewById(R.id.nav_bar);
        statusLayout = (SimpleRelativeLayout) findViewById(R.id.tv_status);
        auditPersonLayout = (SimpleRelativeLayout) findViewById(R.id.tv_audit_person);
        applyTimeLayout = (SimpleRelativeLayout) findViewById(R.id.tv_apply_time);
        auditTimeLayout = (SimpleRelativeLayout) findViewById(R.id.tv_audit_time);
        buttonsLayout = findViewById(R.id.ll_btn);
        findViewById(R.id.btn_apply_accept).setOnClickListener(clickListener);
        findViewById(R.id.btn_apply_refuse).setOnClickListener(clickListener);
        // The extras are read before loadDetail, which needs companyId.
        companyId = getIntent().getIntExtra("company_id", -1);
        memberId = getIntent().getIntExtra("member_id", -1);
        position = getIntent().getIntExtra("position", -1);
        navbar.setOnClickListener(clickListener);
        loadDetail();
    }

    /**
     * Name, verification info and phone rows are hidden when their value is empty. The status row
     * takes its text and color from getAuditStateColors.
     */
    private void showApplyInfo(QzApplyInfo applyInfo) {
        if(!TextUtils.isEmpty(applyInfo.getName())){
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(applyInfo.getName());
        }else{
            nameView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(applyInfo.getVerify_info())){
            detailView.setVisibility(View.VISIBLE);
            detailView.setText(applyInfo.getVerify_info());
        }else{
            detailView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(applyInfo.getPhone())){
            phoneView.setVisibility(View.VISIBLE);
            // The phone is shown after the phone label and two spaces.
            phoneView.setText(getString(R.string.phone)+"  "+applyInfo.getPhone());
        }else{
            phoneView.setVisibility(View.GONE);
        }
        // Index 0 is a string resource and index 1 a color resource; for an unmapped state both
        // are 0.
        statusLayout.setRightTextWithColor(getAuditStateColors(applyInfo.getAudit_state())[0], getAuditStateColors(applyInfo.getAudit_state())[1]);
        auditPersonLayout.setRightTextWithColor(applyInfo.getAudit_admin(), R.color.color_black);
        applyTimeLayout.setRightTextWithColor(applyInfo.getApply_time(), R.color.color_black);
        auditTimeLayout.setRightTextWithColor(applyInfo.getAudit_time(), R.color.color_black);
        buttonsLayout.setVisibility(applyInfo.getAudit_state() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The result is set before super.onBackPressed finishes the activity, so the caller receives
     * position and showButton.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("showButton", showButton);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
    
    /**
     * Passes this activity as the listener, so the reply arrives in onPostExecute under
     * INVOKE_GET_NOTIFY_DETAIL.
     */
    private void loadDetail() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("object_id", String.valueOf(companyId));
        MAsyncTask.invokeApi(null, ESNConstants.InvokeRequestCategory.USER,
                ESNConstants.RequestInterface.INVOKE_GET_NOTIFY_DETAIL, params, this);
    }

    /**
     * Nav-left ids go through onBackPressed so the result is set. Accept and refuse ids go to
     * their API calls.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                case R.id.nav_left_tv:
                    onBackPressed();
                    break;
                case R.id.btn_apply_accept:
                    acceptApply();
                    break;
                case R.id.btn_apply_refuse:
                    refuseApply();
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Failures show a tip through onCallback. Success shows a toast, clears showButton and
     * reloads, so the view shows the new audit state and hides the buttons unless the state is
     * still 0.
     */
    private void acceptApply() {
        ESNApiHandler.getInstacne().acceptSpaceApply(companyId, memberId, new YYResultCallBack() {

            @Override
            public void onCallback(Jmodel jmodel) {
                HttpResultUtil.showErrorByTipLevel(context, jmodel);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(Object result) {
                ToastUtil.showToast(context, getResources().getString(R.string.im_agree_success));
                showButton = false;
                loadDetail();
            }
        });
    }
    
    /**
     * Same flow as acceptApply with the refuse call and a fixed success toast.
     */
    private void refuseApply() {
        ESNApiHandler.getInstacne().refuseSpaceApply(companyId, memberId, new YYResultCallBack() {

            @Override
            public void onCallback(Jmodel jmodel) {
                HttpResultUtil.showErrorByTipLevel(context, jmodel);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(Object result) {
                ToastUtil.showToast(context, "拒绝成功");
                showButton = false;
                loadDetail();
            }
        });
    }

    /**
     * Each handled type parses the reply, and on error_code "0" updates the view or reloads. After
     * the switch, any parsed reply is passed to showErrorByTipLevel; unhandled types leave jmodel
     * null, so no tip is shown.
     */
    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface interfaceType,
            String result) {
        super.onPostExecute(taskMessage, interfaceType, result);
        Jmodel<QzApplyInfo> jmodel = null;
        switch (interfaceType) {
            case INVOKE_GET_NOTIFY_DETAIL:
                jmodel = GsonUtils.getJmodel(result, new TypeToken<QzApplyInfo>() {
                }.getType());
                if ("0".equals(jmodel.getError_code())) {
                    showApplyInfo(jmodel.getData());
                }
                break;
            case INVOKE_USER_ACCEPT_SPACE_APPLY:
                jmodel = GsonUtils.getJmodel(result, new TypeToken<QzApplyInfo>() {
                }.getType());
                if ("0".equals(jmodel.getError_code())) {
                    ToastUtil.showToast(this, getResources().getString(R.string.im_agree_success));
                    showButton = false;
                    loadDetail();
                }
                break;
            case INVOKE_USER_REFUSE_SPACE_APPLY:
                jmodel = GsonUtils.getJmodel(result, new TypeToken<QzApplyInfo>() {
                }.getType());
                if ("0".equals(jmodel.getError_code())) {
                    ToastUtil.showToast(this, "拒绝成功");
                    showButton = false;
                    loadDetail();
                }
                break;
            default:
                break;
        }
        if(jmodel!=null){
            HttpResultUtil.showErrorByTipLevel(this, jmodel);
        }
    }
    
    /**
     * Maps an audit state to a pair of string and color resources for states 0, 1, 4 and 5, e.g. 4
     * gives the refuse text in red. Any other value leaves both entries 0.
     */
    private int[] getAuditStateColors(int auditState){
        int[] colors = new int[2];
        switch (auditState) {
            case 0:
                colors[0] = R.string.qz_apply_audite;
                colors[1] = R.color.color_black;
                break;
            case 1:
                colors[0] = R.string.qz_apply_accept;
                colors[1] = R.color.notice_green;
                break;
            case 4:
                colors[0] = R.string.qz_apply_refuse;
                colors[1] = R.color.red_color;
                break;
            case 5:
                colors[0] = R.string.qz_apply_cancel;
                colors[1] = R.color.color_black;
                break;
            default:
                break;
        }
       return colors; 
    }

}
