/*
 * Shows the company space name returned by a user-verify-info request and lets the user send a
 * remind-admin request. init wires the views and starts loadVerifyInfo. Both requests go through
 * MAsyncTask.invokeApi with this activity as the callback, and onPostExecute dispatches on the
 * request interface. The companyInfo field is filled by a successful load and read by remindAdmin.
 */
package com.selrivo.youpu;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.CompanyInfo;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;
import java.util.Map;

public class UserVerifyActivity extends MFragmentActivity2 {

    private TextView companyNameView;
    /**
     * Null until the verify-info load succeeds; until then remindAdmin sends no companyId.
     */
    private CompanyInfo companyInfo;
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_verify);
        View parentView = findViewById(R.id.nav_bar);
        parentView.setOnClickListener(clickListener);
        companyNameView = (TextView) findViewById(R.id.tv_company_name);
        TextView remindTv = (TextView) findViewById(R.id.tv_remind_admin);
        // Renders the reminder text with its second part in a colored font.
        remindTv.setText(Html.fromHtml("或<font color=\"#007ddc\">提醒空间管理员</>"));
        remindTv.setOnClickListener(clickListener);
        loadVerifyInfo();
    }

    /**
     * Clicks arrive as onValidClick and are routed by view id; ids not listed are ignored.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(final View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    UserVerifyActivity.this.onBackPressed();
                    break;
                case R.id.tv_remind_admin:
                    remindAdmin();
                    break;
            }
        }
    };

    private void remindAdmin() {
        Map<String, String> taskParams = new HashMap<>();
        // The user id is turned into a string by concatenation, since the request takes only
        // string parameters.
        taskParams.put("muid", UserInfoManager.getInstance().getMuserId() + "");
        // If the company load has not succeeded yet, the reminder goes out with only the user id.
        if(companyInfo != null){
            taskParams.put("companyId", companyInfo.getCompanyId()+"");
        }
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_REMIND_ADMIN, taskParams, this);
    }

    private void loadVerifyInfo(){
        Map<String, String> taskParams = new HashMap<>();
        taskParams.put("muid", UserInfoManager.getInstance().getMuserId() + "");
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_GET_USER_VERIFY_INFO, taskParams, this);
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface, String result) {
        // This literal result ends handling with no message to the user, for either request.
        if (result.equals("API METHOD ERROR")) {
            return;
        }
        switch (requestInterface) {
            case INVOKE_GET_USER_VERIFY_INFO:
                Jmodel<CompanyInfo> jmodel = GsonUtils.getJmodel(result, CompanyInfo.class);
                // An error_code of "0" means success; any other code is shown through the
                // tip-level error helper.
                if ("0".equals(jmodel.getError_code())) {
                    companyInfo = jmodel.getData();
                    // Wraps the name in quotes and appends the space suffix, so a company named
                    // Acme shows as "Acme"空间.
                    companyNameView.setText("\""+companyInfo.getCompanyName()+"\"空间");
                }else {
                    HttpResultUtil.showErrorByTipLevel(this, jmodel);
                }
                break;
            case INVOKE_REMIND_ADMIN:
                // The reply is parsed with the CompanyInfo type, but only its error code is used;
                // success shows the has-remind toast.
                Jmodel<CompanyInfo> remindJmodel = GsonUtils.getJmodel(result, CompanyInfo.class);
                if ("0".equals(remindJmodel.getError_code())) {
                    ToastUtil.showToast(this,getResources().getString(R.string.has_remind));
                } else {
                    HttpResultUtil.showErrorByTipLevel(this, remindJmodel);
                }
                break;
        }
    }

}
