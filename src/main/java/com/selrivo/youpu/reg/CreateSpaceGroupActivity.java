/*
 * Checks a typed group name against a pattern, asks the server through MAsyncTask whether the name
 * is taken, and then creates the group through DiworkGroupApi.createGroup. The click listener
 * starts the check. onPostExecute gets the reply and either creates at once or shows a confirm
 * dialog whose continue button creates anyway. The create callback passes the returned group to
 * handleCreateResult, which either stores the new id and reloads user and group info through
 * LoginPresenter, or, for typeFrom "fromHasLogin", refreshes the cached group list and navigates
 * back after a delay.
 */
package com.selrivo.youpu.reg;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selrivo.youpu.LoginPresenter;
import com.selrivo.youpu.R;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.user.UserQzActivity;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.QuanziData;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.IRequestCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.QzAPIManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;
import com.galnovex.chaoke.base.esn.vo.GroupInfoData;
import com.galnovex.chaoke.base.esn.vo.HasCompanyName;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.ResultData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CreateSpaceGroupActivity extends MFragmentActivity implements MAsyncTask.OnTaskListener {

    /**
     * Held as an Object but compared with equals, so only the exact string "fromHasLogin" selects
     * the logged-in branch.
     */
    private Object typeFrom;
    private Button createButton;
    private EditText nameInput;
    private String createFrom;
    private String groupName;
    private MAsyncTask asyncTask;
    private CustomDialog confirmDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeFrom = getIntent().getStringExtra("typeFrom");
        initViews(savedInstanceState);
        readCreateFrom();
    }

    /**
     * 初始化UI布局资源
     */
    protected void initViews(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_company);
        // Assigns the field declared further down; its callbacks drive this activity's progress
        // dialog and close it once login succeeds.
        progressController = new LoginPresenter(new LoginPresenter.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                finish();
            }

            @Override
            public void showLoading(int msg) {
                showProgressDialog(msg);
            }

            @Override
            public void hideLoading() {
                dismissProgressDialog();
            }

            @Override
            public void onLoginError(Jmodel jmodel) {
                HttpResultUtil.showErrorByTipLevel(CreateSpaceGroupActivity.this, jmodel);
            }
        });
        createButton = (Button) findViewById(R.id.btn_create_company);
        nameInput = (EditText) findViewById(R.id.company_name);
        createButton.setOnClickListener(clickListener);
        View navBar = findViewById(R.id.nav_bar);
        navBar.setOnClickListener(clickListener);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled for any non-empty text, even whitespace only; the click handler trims
                // and rejects such names.
                createButton.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });
    }

    private void readCreateFrom() {
        createFrom = getIntent().getStringExtra(ESNConstants.CREATE_FROM);
    }

    /**
     * 按钮监听器
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(final View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.btn_create_company:
                    Util.hideInputMethod(CreateSpaceGroupActivity.this);
                    // The trimmed name is kept in groupName and reused by the verify request, the
                    // create request and setQzName.
                    groupName = nameInput.getText().toString().trim();
                    // Same rule as the company screen: 1 to 20 characters from CJK ideographs,
                    // letters, digits, underscore, parentheses and double quote.
                    if (TextUtils.isEmpty(groupName)
                            || !Pattern.matches("[\\u4e00-\\u9fa5_a-zA-Z0-9\\(\\\")]{1,20}",
                            groupName)) {
                        ToastUtil.showToast(CreateSpaceGroupActivity.this,
                                getResources().getString(R.string.company_name_error));
                    } else {
                        // Verification is asynchronous, so RESULT_OK is set right away, before the
                        // check or the create has finished.
                        verifyGroupName();
                        setResult(RESULT_OK, null);
                    }
                    break;
            }

        }
    };

    private void navigateAfterCreate() {
        // When opened from UserQzActivity, brings that screen back with CLEAR_TOP and mode 2;
        // otherwise returns RESULT_OK and finishes.
        if (TextUtils.equals(createFrom, "UserQzActivity")) {
            Intent intent = new Intent(this, UserQzActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("mode", 2);
            startActivity(intent);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void createAfterCheck() {
        requestCreateGroup();
    }

    /**
     * 请求接口创建工作圈
     */
    private void requestCreateGroup() {
        // Disabled while the request runs and enabled again after a successful result has been
        // handled.
        createButton.setEnabled(false);
        DiworkGroupApi.createGroup(groupName, new ExecCallback() {
            @Override
            public void onPreExecute() {
                showProgressDialog(getString(R.string.create_loadding));
            }

            @Override
            public void onResult(int status, Object result) {
                onCreateResult(status, (GroupInfoData) result);
            }


            public void onCreateResult(int status, GroupInfoData createResult) {
                dismissProgressDialog();
                if (ResultUtil.checkStatusAndResponse(CreateSpaceGroupActivity.this, status, createResult)) {
                    showCustomDialog("创建成功", 800L);
                    // Only the inner group payload is passed on; a null payload is reported as a
                    // failed create.
                    GroupInfoData.GroupInfo groupData = createResult.getData();
                    handleCreateResult(groupData, false);
                    createButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * 接口请求-校验工作圈-调用接口常量：INVOKE_QZ_VERIFY_COMPANY_NAME;
     */
    private void verifyGroupName() {
        // Sent under the key companyName; passing this as listener routes the reply to
        // onPostExecute.
        Map<String, String> param = new HashMap<String, String>();
        param.put("companyName", groupName);
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.QUANZI,
                ESNConstants.RequestInterface.INVOKE_QZ_VERIFY_COMPANY_NAME, param, this);
    }

    @Override
    public void onBackPressed() {
        // Back navigation proceeds only while asyncTask is null.
        if (asyncTask == null) {
            super.onBackPressed();
        }
    }

    private void requestPermission3() {
        // Request code 1001; user and group info load whether the permission was granted or
        // denied.
        PermissionManager.getInstance().requestPhoneStatePerm(this, 1001, new PermissionManager.PermissionCallback() {
            @Override
            public void permissionResult(int Code, @NonNull List<String> granted, @NonNull List<String> denied) {
                progressController.loadUserInfo();
                progressController.loadQzInfo();
            }
        });
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface serviceType, String httpResult) {
        try {
            // Only the name-verify reply is handled; any exception from parsing or casting shows
            // the interface_error toast.
            switch (serviceType) {
                // 校验工作圈名称是否存在
                case INVOKE_QZ_VERIFY_COMPANY_NAME:
                    Jmodel jmodel = GsonUtils.getJmodel(httpResult, HasCompanyName.class);
                    // Error code "0" means the check ran; has_name 1 means the name exists, and
                    // any other value creates straight away.
                    if ("0".equals(jmodel.getError_code())) {
                        int exist = ((HasCompanyName) jmodel.getData()).getHas_name();
                        if (exist == 1) {
                            showDuplicateDialog();
                        } else {
                            createAfterCheck();
                        }
                    } else {
                        showError(jmodel);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, getString(R.string.interface_error));
        }
    }

    /**
     * 处理工作圈创建返回结果
     *
     * @param groupData
     */
    private void handleCreateResult(GroupInfoData.GroupInfo groupData, boolean isFromResume) {
        if (!"fromHasLogin".equals(typeFrom)) {
            // The group id string is parsed and must be above 0; for example "0" gives the failure
            // toast.
            if (groupData != null && Integer.valueOf(groupData.getGroupId()) > 0) {
                UserInfoManager.getInstance().setQzId(Integer.valueOf(groupData.getGroupId()));
                UserInfoManager.getInstance().setQzName(groupName);
                requestPermission3();
            } else {
                ToastUtil.showShortToast(ESNBaseApplication.getContext(), "创建失败");
            }
        } else {
            refreshGroupList();
            if (isFromResume) {
                navigateAfterCreate();
            } else {
                // Waits 1000 ms on a background thread, longer than the 800 ms success dialog,
                // before navigating.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(1000);
                            navigateAfterCreate();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * 显示工作圈存在返回结果的确认对话框
     */
    private void showDuplicateDialog() {
        // The verify reply can arrive after the activity is destroyed, so no dialog is built then.
        if (isDestroyed()) {
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.group_exist_create_or_not));
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; nothing is created.
                confirmDialog.dismiss();
            }
        });
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Continue creates the group even though the name already exists.
                confirmDialog.dismiss();
                requestCreateGroup();
            }
        });
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * 显示接口请求错误信息
     *
     * @param jmodel
     */
    private void showError(Jmodel jmodel) {
        HttpResultUtil.showErrorByTipLevel(this, jmodel);
    }

    @Override
    public boolean isDestroyed() {
        return super.isDestroyed();
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface serviceType) {
        // Only INVOKE_NLUSER_REG_COMPANY shows progress here, so the name-verify request runs with
        // no progress dialog.
        switch (serviceType) {
            // 提交注册
            case INVOKE_NLUSER_REG_COMPANY:
                showProgressDialog(getString(R.string.create_loadding));
                break;
            default:
                break;
        }
    }

    private LoginPresenter progressController;

    private void refreshGroupList() {
        // Fetches from the network and saves to cache; only a result that passes checkResult
        // replaces the stored group list.
        QzAPIManager.getInstance().getQzListOld(HttpManager.RequestPolicy.NET_AND_SAVE_CACHE, new IRequestCallback<BaseListResBean<QuanziData>>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResult(ResultData<BaseListResBean<QuanziData>> classResult) {
                if (ResultUtil.checkResult(ESNBaseApplication.getContext(), classResult, true)) {
                    UserInfoManager.getInstance().setQzList(classResult.getData().getData());
                }
            }
        });
    }
}
