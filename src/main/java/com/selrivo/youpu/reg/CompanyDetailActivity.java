/*
 * Shows one company or group space, loaded by id, and offers the actions that fit the user's
 * relation to it: applying to join, reminding the admin or withdrawing a pending application, or
 * dismissing, leaving, upgrading and setting it as default. init reads the intent extras, binds
 * the views and sends the info request; the answer comes back through onPostExecute, which stores
 * companyInfo and calls refreshViews. The action methods read companyInfo, so most of them do
 * nothing until that first load succeeds, and one shared clickListener routes every tap to them by
 * view id. The server's allow_action_type picks between dismissing (releaseSpace) and leaving
 * (exitSpace), and between the upgrade guide and the admin list. After a dismiss or exit, the
 * space is either dropped from the user's cached list, or the app switches to another space, or it
 * falls back to create/join or to login.
 */
package com.selrivo.youpu.reg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.LoginActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.user.UserQzActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.data.QuanziData;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.QzAPIManager;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.CompanyInfo;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Quanzi;
import com.galnovex.chaoke.base.esn.vo.SpaceInfo;
import com.galnovex.chaoke.base.esn.vo.SwitchQz;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.netlibrary.HttpParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 企业详情页
 */

public class CompanyDetailActivity extends MFragmentActivity2 {
    //视图相关
    //公司信息
    private TextView companyNameView;
    /**
     * Tag icons, shown or hidden in refreshViews: the group tag for Diwork groups, the company tag
     * for Diwork companies and spaces.
     */
    private ImageView companyTagView;
    private ImageView groupTagView;
    private TextView founderView;
    private TextView regNumView;
    private TextView regTimeView;

    /**
     * Used only to request the company info; if the extra is missing it defaults to 1. Later
     * actions take the id from companyInfo instead.
     */
    private int companyId;//企业id
    /**
     * Together with hasJoined, picks which bottom layout initViews shows. hasJoined also decides
     * whether refreshViews sets up the exit and upgrade buttons.
     */
    private boolean fromVerify;//是否从待审核进入
    private boolean hasJoined;//是否已经是该企业成员

    /**
     * Free text sent as user_info with a join request; the join tap rejects anything longer than
     * 20 characters.
     */
    private EditText userInfoInput;

    /**
     * Held in a field so the dialog's own positive-button listener can dismiss it.
     */
    private CustomDialog messageDialog;
    /**
     * Null until the info request returns error_code "0". It is replaced on every reload,
     * including the one after returning from the upgrade guide.
     */
    private CompanyInfo companyInfo;
    /**
     * Shows the server's errormsg when allow_action_type is 0, that is, when no action is offered.
     */
    private TextView exitSpaceView;
    private NavBar navBar;
    /**
     * These three buttons are shown, hidden and relabelled by refreshViews according to the space
     * kind and allow_action_type.
     */
    private Button upgradeButton;
    private Button exitGroupButton;
    private Button exitDiworkButton;

    @Override
    protected void init(Bundle savedInstanceState) {
        // The layout must be set before initViews can find its views, and the views must be bound
        // before loadCompanyInfo's response reaches refreshViews.
        setContentView(R.layout.activity_company_detail);
        companyId = getIntent().getIntExtra("company_id", 1);
        fromVerify = getIntent().getBooleanExtra("from_verify", false);
        hasJoined = getIntent().getBooleanExtra("has_join", false);
        typeFrom = getIntent().getStringExtra("typeFrom");
        initViews();
        loadCompanyInfo();
    }

    private void loadCompanyInfo() {

        // The id is sent as a decimal string, for example 42 becomes "42".
        List<NameValuePair> paramList = new ArrayList<>();
        paramList.add(new BasicNameValuePair("company_id", companyId + ""));
        // Builds the endpoint from the invoke base URL, the NLUSER category value, a slash and the
        // interface value.
        String url = ESNConstants.URL_INVOKE
                + ESNConstants.InvokeRequestCategory.NLUSER.getValue()
                + "/"
                + ESNConstants.RequestInterface.INVOKE_NLUSER_GET_CAMPANY_INFOBYID_NEW.getValue();
        // The task message is null here because the response needs no context. onPostExecute
        // handles it under INVOKE_NLUSER_GET_CAMPANY_INFOBYID_NEW.
        MAsyncTask.doPost(null, ESNConstants.RequestInterface.INVOKE_NLUSER_GET_CAMPANY_INFOBYID_NEW,
                url, this, paramList);
    }

    private void initViews() {
        companyNameView = (TextView) findViewById(R.id.tv_company_name);
        companyTagView = (ImageView) findViewById(R.id.iv_company_tag);
        groupTagView = (ImageView) findViewById(R.id.iv_group_tag);
        founderView = (TextView) findViewById(R.id.tv_founder);

        regNumView = (TextView) findViewById(R.id.tv_reg_num);
        regTimeView = (TextView) findViewById(R.id.tv_reg_time);
        // The join tap first checks the input length and then opens the confirmation dialog.
        TextView joinView = (TextView) findViewById(R.id.tv_join);
        joinView.setOnClickListener(clickListener);

        userInfoInput = (EditText) findViewById(R.id.et_user_info);

        /**
         * 根据是否已经加入企业判断两种状态的底部
         */
        LinearLayout joinLayout = (LinearLayout) findViewById(R.id.ll_bottom_join);
        // Holds the remind-admin and cancel-application actions for users whose application is
        // still under review.
        LinearLayout verifyLayout = (LinearLayout) findViewById(R.id.ll_bottom_verify);
        TextView remindView = (TextView) findViewById(R.id.tv_remind_admin);
        remindView.setOnClickListener(clickListener);
        TextView cancelVerifyView = (TextView) findViewById(R.id.tv_cancel_verify);
        cancelVerifyView.setOnClickListener(clickListener);

        // The exit and upgrade buttons all share clickListener, which reads allow_action_type to
        // decide what each tap does.
        exitDiworkButton = (Button) findViewById(R.id.bt_exit_diwork_company);
        upgradeButton = (Button) findViewById(R.id.bt_upgrade);
        exitGroupButton = (Button) findViewById(R.id.bt_exit_group);
        exitDiworkButton.setOnClickListener(clickListener);
        upgradeButton.setOnClickListener(clickListener);
        exitGroupButton.setOnClickListener(clickListener);

        exitSpaceView = (TextView) findViewById(R.id.tv_exit_space);

        navBar = (NavBar) findViewById(R.id.nav_bar);
        // The shared clickListener also handles the nav bar's left button (back) and right text
        // (set as default) by their view ids.
        navBar.setOnClickListener(clickListener);
        // Text mode lets refreshViews show either the default label or the set-default label on
        // the right.
        navBar.setRightMode(NavBar.RightMode.TEXT);

        /**
         * fromVerify指示是否从待审核进入，hasJoined指示是否已经是该企业成员
         */
        if (!hasJoined) {
            if (fromVerify) {
                joinLayout.setVisibility(View.GONE);
                verifyLayout.setVisibility(View.VISIBLE);
            } else {
                joinLayout.setVisibility(View.VISIBLE);
                verifyLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK count. Request code 0 is the upgrade guide opened from the
        // upgrade button.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                /**
                 * 从升级指南返回后重新加载企业信息
                 */
                    loadCompanyInfo();
                    break;
                default:
                    break;
            }
        }
    }

    // 设为默认
    private void setAsDefaultSpace() {

        Map<String, String> nMap = new HashMap<>();
        // The server takes the space id as default_qzid.
        nMap.put("default_qzid", String.valueOf(companyInfo.getCompanyId()));
        HttpParam httpParam = new HttpParam(UrlConsts.URL_SET_DEFAULT_QZ, nMap, UrlConsts.URL_SET_DEFAULT_QZ);
        // On error_code "0" the view changes are posted with runOnUiThread, so they run on the
        // main thread whichever thread delivers the callback.
        HttpManager.doGetAsync(httpParam, new IHttpCallback() {
            @Override
            public void onSuccess(String result, Object invokeTag) {

                try {
                    Jmodel tempJmodel = GsonUtils.getJmodel(result, new TypeToken<CompanyInfo>() {
                    }.getType());
                    if ("0".equals(tempJmodel.getError_code())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Marking the local copy as default means a second tap on the
                                // right text sends no request, because the nav_right_tv branch
                                // checks isDefault.
                                companyInfo.setDefault(true);
                                // Gives the same grey label that refreshViews shows for a space
                                // that is already the default.
                                navBar.setRightText("默认");
                                navBar.setRightText(true, getResources().getColor(R.color.color_9e));
                            }
                        });

                    }
                } catch (Exception e) {
                    // A parse failure is only logged; the view stays unchanged.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(HttpException httpException, Object invokeTag) {

            }
        });
    }

    private void releaseSpace() {

        Map<String, String> nMap = new HashMap<>();
        // The dismiss endpoint takes the space id as releaseId.
        nMap.put("releaseId", String.valueOf(companyInfo.getCompanyId()));

        HttpParam httpParam = new HttpParam(UrlConsts.URL_RELEASE_SPACE, nMap, UrlConsts.URL_RELEASE_SPACE);
        HttpManager.doGetAsync(httpParam, new IHttpCallback() {
            @Override
            public void onSuccess(String result, Object invokeTag) {

                try {
                    Jmodel tempJmodel = GsonUtils.getJmodel(result, new TypeToken<CompanyInfo>() {
                    }.getType());
                    if ("0".equals(tempJmodel.getError_code())) {
                        int companyId = companyInfo.getCompanyId();
                        // If the dismissed space is neither the current space nor a parent of it,
                        // only the cached list needs updating. Otherwise the user must first be
                        // switched to another space.
                        if (canExitSpace(companyId)) {
                            List<QuanziData> quanziList =
                                    UserInfoManager.getInstance().getQzList();
                            // An iterator allows removal during the walk; the loop stops at the
                            // first entry whose id matches.
                            Iterator<QuanziData> it = quanziList.iterator();
                            while (it.hasNext()){
                                QuanziData qz= it.next();
                                // QuanziData ids are strings, so each is parsed and unboxed before
                                // comparing; for example "42" matches company id 42.
                                if(Integer.valueOf(qz.getId())==companyInfo.getCompanyId()){
                                    it.remove();
                                    break;
                                }
                            }
                            // Writes the shortened list back to UserInfoManager before returning
                            // RESULT_OK to the caller.
                            UserInfoManager.getInstance().setQzList(quanziList);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            switchQzAndFinish(companyId);
                        }
                    } else {
                        // Any non-zero error_code is shown to the user through HttpResultUtil.
                        HttpResultUtil.showErrorByTipLevel(CompanyDetailActivity.this, tempJmodel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(HttpException httpException, Object invokeTag) {

            }
        });
    }

    private void showJoinConfirmDialog() {
        // Does nothing until the company info has loaded, because the message needs the company
        // name.
        if (companyInfo != null) {

            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(getString(R.string.join_comfirm_title));
            // The company name is placed into the confirmation text.
            builder.setMessage(String.format(getString(R.string.join_comfirm_content), companyInfo.getCompanyName()));
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    joinConfirmDialog.dismiss();
                }
            });
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    joinConfirmDialog.dismiss();
                    // The dialog is dismissed before the join request is sent; joinCompany
                    // re-checks companyInfo.
                    joinCompany();
                }
            });

            joinConfirmDialog = builder.create();
            joinConfirmDialog.show();
        }
    }

    private void exitSpace() {
        if (companyInfo != null) {

            Map<String, String> paramsMap = new HashMap<>();
            // qz_id is the user's current space and exit_id is the one being left; the two can
            // differ.
            paramsMap.put("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId()));
            paramsMap.put("exit_id", String.valueOf(companyInfo.getCompanyId()));

            // The company id rides in the task message and is read back as taskMessage.obj in
            // onPostExecute, so cleanup uses the id that was actually sent.
            MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0,
                            companyInfo.getCompanyId()),
                    ESNConstants.InvokeRequestCategory.USER,
                    ESNConstants.RequestInterface.INVOKE_USER_EXIT_SPACE,
                    paramsMap, this);
        }
    }

    private void remindAdmin() {
        if (companyInfo != null) {

            Map<String, String> paramMap = new HashMap<>();
            // The remind endpoint takes companyId and muid, both as decimal strings.
            paramMap.put("companyId", companyInfo.getCompanyId() + "");
            paramMap.put("muid", UserInfoManager.getInstance().getMuserId() + "");
            MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_REMIND_ADMIN,
                    paramMap, this);
        }
    }

    private void revokeJoin() {
        if (companyInfo != null) {
            //撤销审核
            Map<String, String> paramMap = new HashMap<>();
            // This endpoint names the same ids qzId and member_id.
            paramMap.put("qzId", companyInfo.getCompanyId() + "");
            paramMap.put("member_id", UserInfoManager.getInstance().getMuserId() + "");
            MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.QUANZI,
                    ESNConstants.RequestInterface.INVOKE_QZ_REVOKE_JOIN, paramMap, this);
        }
    }

    private void joinCompany() {
        if (companyInfo != null) {
            //申请是调用接口 joinCompany
            String url = ESNConstants.URL_INVOKE + "NLUser/joinCompany";

            List<NameValuePair> paramList = new ArrayList<>();
            paramList.add(new BasicNameValuePair("companyId", companyInfo.getCompanyId() + ""));

            // This text has already passed the 20-character check made by the join tap.
            paramList.add(new BasicNameValuePair("user_info", userInfoInput.getText().toString()));
            paramList.add(new BasicNameValuePair("token", UserInfoManager.getInstance().getAccessToken()));

            // The response is handled in onPostExecute under ACTION_JOIN_IN_COMPANY.
            MAsyncTask.doPost(ESNConstants.RequestInterface.ACTION_JOIN_IN_COMPANY, url,
                    this, paramList);
        }
    }

    private void showMessageDialog(String title, String message) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                messageDialog.dismiss();
                // The islogin flag in the default shared preferences decides where to go: true
                // opens the space list, false opens login.
                boolean isLogin = PreferenceManager.getDefaultSharedPreferences(CompanyDetailActivity.this).
                        getBoolean("islogin", false);
                if (isLogin) {
                    openQzList();
                } else {
                    openLogin();
                }
            }
        });
        messageDialog = builder.create();
        messageDialog.show();
    }
    private CustomDialog joinConfirmDialog;
    /**
     * A single listener for every clickable view in the screen; it branches on the view id.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.tv_join:
                    // Counts characters of the raw text: 21 characters shows the error toast,
                    // while 20 or fewer opens the confirmation dialog.
                    if (userInfoInput.getText().toString().length() > 20) {
                        ToastUtil.showToast(CompanyDetailActivity.this,
                                getString(R.string.user_info_error));
                    } else {
                        showJoinConfirmDialog();
                    }
                    break;
                case R.id.tv_remind_admin:
                    remindAdmin();
                    break;
                case R.id.tv_cancel_verify:
                    revokeJoin();
                    break;
                case R.id.bt_exit_diwork_company:
                case R.id.bt_exit_group:
                    // Without loaded info there is no allow_action_type to choose from, so the tap
                    // is ignored.
                    if(companyInfo==null){
                        return;
                    }
                    String content="";
                    // Chooses the warning text by action type; any other value leaves it empty.
                    switch (companyInfo.getAllow_action_type()) {
                        case 1://企业管理员：解散企业
                            content=getString(R.string.realease_space_tips);
                            break;
                        case 2:
                            content=getString(R.string.realease_space_tips1);//解散群组
                            break;
                        case 3://退出企业
                            content=getString(R.string.exit_space_tips);
                            break;
                        case 4://退出群组
                            content=getString(R.string.exit_space_tips1);
                            break;
                        default:
                            break;
                    }

                    new AlertDialog.Builder(CompanyDetailActivity.this)
                            .setTitle(R.string.exit_remind_title)
                            .setMessage(content)
                            .setIcon(R.drawable.alert_dialog_icon)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The type is read again when confirmed: 1 or 2 calls
                                    // releaseSpace, 3 or 4 calls exitSpace, and any other value
                                    // does nothing.
                                    switch (companyInfo.getAllow_action_type()) {
                                        case 1://企业管理员：解散企业
                                        case 2://解散群组
                                            releaseSpace();
                                            break;
                                        case 3://退出企业
                                        case 4://退出群组
                                            exitSpace();//退出企业
                                            break;
                                        default:
                                            break;
                                    }

                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null).create().show();

                    break;
                case R.id.bt_upgrade:
                    // Types 1 and 2 open the upgrade guide for a result, with request code 0,
                    // which triggers a reload when it returns. Types 3 and 4 open the admin list.
                    switch (companyInfo.getAllow_action_type()) {
                        case 1://企业管理员：解散企业
                        case 2://解散群组
                            {
                                Intent intent = new Intent(CompanyDetailActivity.this, CompanyUpgradeGuideActivity.class);
                                // Both ids are passed as strings.
                                intent.putExtra("extra_company_id", String.valueOf(companyInfo.getCompanyId()));
                                intent.putExtra("extra_company_name", companyInfo.getCompanyName());
                                intent.putExtra("extra_admin_id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
                                startActivityForResult(intent, 0);
                            }
                            break;
                        case 3://退出企业
                        case 4://退出群组
                            {
                                Intent intent = new Intent(CompanyDetailActivity.this,DiworkGroupAdminsActivity.class);
                                intent.putExtra("extra_company_name",
                                        companyInfo.getCompanyName());
                                intent.putExtra(
                                        "extra_company_id",
                                        String.valueOf(companyInfo.getCompanyId()));
                                startActivity(intent);
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.nav_right_tv:
                    // Sends the request only when the loaded space is not already the default.
                    if (companyInfo != null && !companyInfo.isDefault()) {
                        setAsDefaultSpace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String result) {
        // Every branch runs inside the try, so a parse or cast failure in any of them shows the
        // interface_error toast.
        try {
            switch (requestInterface) {
                case ACTION_JOIN_IN_COMPANY:
                    if (companyInfo != null) {
                        // Each endpoint is parsed with its own TypeToken, so getData can be cast
                        // to that type.
                        Jmodel jmodel = GsonUtils.getJmodel(result, new TypeToken<SpaceInfo>() {
                        }.getType());
                        if ("0".equals(jmodel.getError_code())) {
                            SpaceInfo spaceInfo = (SpaceInfo) jmodel.getData();

                            // isOut 0 means the application awaits review and opens the message
                            // dialog. isOut 1 means the user joined directly. Any other value
                            // shows nothing.
                            if (spaceInfo.getIsOut() == 0) {
                                showMessageDialog(getString(R.string.witting_verify),
                                        String.format(getString(R.string.join_notice), ""));
                            } else if (spaceInfo.getIsOut() == 1) {
                                showCustomDialog("加入成功", 1000L);
                                // The background thread sleeps 1000 ms, matching the duration
                                // given to the "joined" dialog, before returning RESULT_OK and
                                // finishing.
                                new Thread(){
                                    @Override
                                    public void run() {
                                        try {
                                            sleep(1000L);
                                            setResult(RESULT_OK);
                                            finish();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            }
                        } else {
                            HttpResultUtil.showErrorByTipLevel(this, jmodel);
                        }
                    }

                    break;
                case INVOKE_QZ_REVOKE_JOIN:
                    if (companyInfo != null) {
                        Jmodel jmodel = GsonUtils.getJmodel(result, new TypeToken<List<Object>>() {
                        }.getType());
                        if ("0".equals(jmodel.getError_code())) {
                            // Pressing OK on this dialog leads to the space list or to login,
                            // depending on the islogin flag.
                            showMessageDialog(getString(R.string.revoke_success_title),
                                    String.format(getString(R.string.revoke_success_content), companyInfo.getCompanyName()));
                        } else {
                            HttpResultUtil.showErrorByTipLevel(this, jmodel);
                        }
                    }
                    break;
                case INVOKE_REMIND_ADMIN:
                    // This branch does not read companyInfo; it only shows a toast or the server
                    // error.
                    Jmodel jmodel = GsonUtils.getJmodel(result, new TypeToken<List<Object>>() {
                    }.getType());
                    if ("0".equals(jmodel.getError_code())) {
                        ToastUtil.showToast(this, getString(R.string.has_remind));
                    } else {
                        HttpResultUtil.showErrorByTipLevel(this, jmodel);
                    }
                    break;
                case INVOKE_USER_EXIT_SPACE:
                    // No data type is given because only the error code is read.
                    jmodel = GsonUtils.getJmodel(result, null);
                    if ("0".equals(jmodel.getError_code())) {
                        // The id comes from the task message rather than from companyInfo; the
                        // cleanup then follows the same two paths as releaseSpace.
                        int companyId=(int)taskMessage.obj;
                        if (canExitSpace(companyId)) {
                            List<QuanziData> quanziList =
                                    UserInfoManager.getInstance().getQzList();
                            Iterator<QuanziData> it = quanziList.iterator();
                            while (it.hasNext()){
                                QuanziData qz= it.next();
                                // Removes the first cached entry whose parsed id equals the exited
                                // id, then writes the list back.
                                if(Integer.valueOf(qz.getId())==(int)taskMessage.obj){
                                    it.remove();
                                    break;
                                }
                            }
                            UserInfoManager.getInstance().setQzList(quanziList);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            switchQzAndFinish(companyId);
                        }
                    } else {
                        HttpResultUtil.showErrorByTipLevel(this, jmodel);
                    }
                    break;
                case INVOKE_NLUSER_GET_CAMPANY_INFOBYID_NEW:
                    Jmodel jModel = GsonUtils.getJmodel(result, new TypeToken<CompanyInfo>() {
                    }.getType());
                    if ("0".equals(jModel.getError_code())) {
                        // The info is stored before refreshViews, which reads it throughout.
                        companyInfo = (CompanyInfo) jModel.getData();
                        refreshViews();
                    } else {
                        HttpResultUtil.showErrorByTipLevel(this, jModel);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, getString(R.string.interface_error));
        }
    }

    private void refreshViews() {

        // Assumes companyInfo is non-null; the only caller runs it right after a successful parse.
        companyNameView.setText(companyInfo.getCompanyName());
        founderView.setText(companyInfo.getFounder());
        regNumView.setText(companyInfo.getReg_numbers());
        // reg_time is a numeric string. It is converted by DateUtil.phpTimeToJavaTime, and that
        // string result is parsed again before formatting. A non-numeric value throws, and
        // onPostExecute catches it.
        regTimeView.setText(DateUtil.getDateFormat2(Long.parseLong(DateUtil.phpTimeToJavaTime(
                Long.parseLong(companyInfo.getReg_time())))));
        groupTagView.setVisibility(companyInfo.isDiworkGroup() ? View.VISIBLE : View.GONE);
        companyTagView.setVisibility(companyInfo.isDiworkCompany() || companyInfo.isSpace() ? View.VISIBLE : View.GONE);

        // The exit and upgrade buttons are configured only for members; other users keep the
        // layout's defaults.
        if (hasJoined) {
            // Type 0 means no action is allowed: every button is hidden and the server's errormsg
            // is shown instead.
            if (companyInfo.getAllow_action_type() == 0) {
                exitSpaceView.setVisibility(View.VISIBLE);
                exitSpaceView.setText(companyInfo.getErrormsg());
                exitGroupButton.setVisibility(View.GONE);
                exitDiworkButton.setVisibility(View.GONE);
                upgradeButton.setVisibility(View.GONE);
            } else {
                exitSpaceView.setVisibility(View.GONE);
                // exitBtn points at whichever exit button is visible for this kind of space: the
                // group button for Diwork groups, the company button otherwise. The labels below
                // go on it.
                Button exitBtn = exitGroupButton;
                if(companyInfo.isDiworkGroup()){
                    upgradeButton.setVisibility(View.VISIBLE);
                    exitGroupButton.setVisibility(View.VISIBLE);
                    exitDiworkButton.setVisibility(View.GONE);
                }else {
                    exitBtn=exitDiworkButton;
                    exitDiworkButton.setVisibility(View.VISIBLE);
                    upgradeButton.setVisibility(View.GONE);
                    exitGroupButton.setVisibility(View.GONE);
                }
                // Types 1 and 2 label the buttons for dismissing and upgrading now; types 3 and 4
                // label them for exiting and contacting the admin. Other values keep the current
                // labels.
                if(companyInfo.getAllow_action_type()==1 || companyInfo.getAllow_action_type() == 2){
                    //解散、升级操作
                    exitBtn.setText(getString(R.string.diwork_group_dismiss));
                    upgradeButton.setText(getString(R.string.upgrade_as_company_now));
                }else if (companyInfo.getAllow_action_type() == 3 || companyInfo.getAllow_action_type() == 4){
                    //退出、联系管理员升级
                    exitBtn.setText(getString(R.string.diwork_group_exit));
                    upgradeButton.setText(getString(R.string.contact_admin_to_upgrade));
                }
            }
        }
        // The right label and its colour show whether this space is the user's default: grey when
        // it is, the main text colour when it is not.
        if (companyInfo.isDefault()) {
            navBar.setRightText(getString(R.string.qz_default));
            navBar.setRightText(true, getResources().getColor(R.color.color_9e));
        } else {
            navBar.setRightText(getString(R.string.qz_set_default));
            navBar.setRightText(true, getResources().getColor(R.color.main_text_color));
        }
    }

    private String typeFrom;
    /**
     * Picks a replacement space after exiting companyId. If one exists, it switches to it and
     * finishes on success; if the switch fails, it logs out and opens login in a fresh task. If no
     * space is left, it opens the create-or-join screen and finishes.
     */
    private void switchQzAndFinish(int companyId) {
        Quanzi selectedQz = getDefaultQz(companyId);
        if(selectedQz!=null){
            QzAPIManager.getInstance().switchQz(selectedQz, false, new ResultCallback() {
                @Override
                public void onResult(int status, Object obj) {
                    handleSwitchResult(status, (SwitchQz) obj);
                }

                public void handleSwitchResult(int status,
                                               SwitchQz switchQz) {

                    // ResultUtil.checkStatusAndResponse decides whether the switch counts as
                    // successful.
                    if (ResultUtil.checkStatusAndResponse(CompanyDetailActivity.this,
                            status, switchQz)) {
                        finish();
                    } else {
                        // 切换失败，登出并返回到登录界面
                        logout2();
                        openLoginClearTask();
                        finish();
                    }
                }
            });
        }else{
            //无企业、工作组可切换
            openCreateOrJoinCompany();
            finish();
        }
    }
    @Nullable
    private Quanzi getDefaultQz(int exitedId) {
        List<Quanzi> selectableQzList = getSelectableQzList(exitedId);
        if (selectableQzList != null && selectableQzList.size() > 0) {
            Quanzi defaultQz = null;
            for (Quanzi quanzi : selectableQzList) {
                if (quanzi.isDefault()) {
                    defaultQz = quanzi;
                    break;
                }
            }
            if (defaultQz == null) {
                defaultQz = selectableQzList.get(0);
            }
            return defaultQz;
        }
        return null;
    }
    private void openCreateOrJoinCompany() {
        Intent intent = new Intent(CompanyDetailActivity.this, CreateOrJoinCompanyActivity.class);
        intent.putExtra("typeFrom", "fromCompanyDetail");
        startActivity(intent);
    }
    private void openLoginClearTask() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK starts login as the only activity in a fresh task.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
    }
    /**
     * Returns all cached spaces minus the exited one and its direct sub-children. For example,
     * with [1, 2, 3, 4], exiting 2 whose children are [3] leaves [1, 4].
     */
    private List<Quanzi> getSelectableQzList(int exitedId) {

        List<Quanzi> quanziList = QzCacheManager.getInstance().getAllQzList();
        Quanzi quanzi = QzCacheManager.getInstance().getQz(exitedId);
        quanziList.remove(quanzi);

        List<Quanzi> subChildren = quanzi.getSubChildren();
        if (subChildren != null) {
            quanziList.removeAll(subChildren);
        }
        return quanziList;
    }
    /**
     * 判断能否直接退出该企业（不是当前企业，且当前企业不是其子企业）
     */
    private boolean canExitSpace(int quanziId) {
        // True only when the target is not the current space and the current space is not one of
        // its sub-children. For example, with current space 5, a target 2 whose children include 5
        // gives false.
        return quanziId != UserInfoManager.getInstance().getQzId() && !hasCurrentQzAsChild(quanziId);
    }
    /*
     * 判断当前企业在待退的企业的子企业中
     */
    private boolean hasCurrentQzAsChild(int quanziId) {
        // Checks only the direct sub-children of the cached entry for quanziId.
        List<Quanzi> list = QzCacheManager.getInstance().getQz(quanziId).getSubChildren();
        if (list != null) {
            for (Quanzi quanzi : list) {
                if (quanzi.getQzId() == UserInfoManager.getInstance().getQzId())
                    return true;
            }
        }
        return false;
    }
    private void logout2() {
        // Sends the logout request with no parameters, then calls UserInfoManager.logout without
        // waiting for the response.
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER,
                ESNConstants.RequestInterface.INVOKE_USER_LOGOUT,
                new HashMap<String, String>(), this);
        UserInfoManager.getInstance().logout();

    }
    private void openQzList() {
        Intent intent = new Intent(CompanyDetailActivity.this, UserQzActivity.class);
        // CLEAR_TOP finishes any activities above an existing UserQzActivity in the back stack;
        // the extra sets mode to 2.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("mode", 2);
        startActivity(intent);
    }

    private void openLogin() {
        Intent intent = new Intent(CompanyDetailActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Passes the clear_stack extra along with the CLEAR_TOP flag.
        intent.putExtra("clear_stack", "clear_stack");
        startActivity(intent);
    }
}
