/*
 * Collects a company's name, industry, headcount scale and area, then posts them through
 * DiworkGroupApi.createCompany. Industry and area come back from SelectCompanyInfoActivity through
 * onActivityResult under request codes 0 and 1. Scale comes from a bottom wheel dialog whose OK
 * and cancel buttons go through the same onClick as the form rows. Each of these inputs calls
 * updateSubmitState, so submit is enabled only once all four fields show text. After a successful
 * create, handleCreateResult either stores the new company id and reloads user and group info
 * through LoginPresenter, or, when typeFrom is "fromHasLogin", refreshes the cached group list and
 * navigates back.
 */
package com.selrivo.youpu.reg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.youpu.LoginPresenter;
import com.selrivo.youpu.R;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.reg.entity.IndustryEntity;
import com.selrivo.youpu.user.UserQzActivity;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.QuanziData;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.IRequestCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListenerProxy;
import com.galnovex.chaoke.base.esn.manager.QzAPIManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;
import com.galnovex.chaoke.base.esn.vo.CreateCompanyResultData;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.ResultData;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class CreateSpaceCompanyActivity extends MFragmentActivity2 implements View.OnClickListener {

    private EditText nameInput;
    private TextView industryText, scaleText, areaText;
    private RelativeLayout industryLayout, scaleLayout, areaLayout;
    private Button submitButton;

    private Dialog scaleDialog;
    private ScaleDialogAdapter scaleDialogAdapter;

    /**
     * 行业编码
     */
    private String industryKey = "A";
    /**
     * 区域名称
     */
    private String areaName;
    /**
     * 规模编码
     */
    private String scaleKey;

    private AntiFastClickListener clickListener;
    private String createFrom;
    private String typeFrom;

    private LoginPresenter progressController;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_company_create);
        // The proxy wraps this activity's onClick, so every view click, including the scale
        // dialog's buttons, reaches onClick through it.
        clickListener = new AntiFastClickListenerProxy(this);
        initViews();
    }

    public void initViews() {
        nameInput = (EditText) findViewById(R.id.et_name);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checks on every edit, so clearing the name disables submit again at once.
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        industryText = (TextView) findViewById(R.id.tv_industry);
        industryLayout = (RelativeLayout) findViewById(R.id.rl_industry);
        industryLayout.setOnClickListener(clickListener);

        scaleText = (TextView) findViewById(R.id.tv_scale);
        scaleLayout = (RelativeLayout) findViewById(R.id.rl_scale);
        scaleLayout.setOnClickListener(clickListener);

        areaText = (TextView) findViewById(R.id.tv_area);
        areaLayout = (RelativeLayout) findViewById(R.id.rl_area);
        areaLayout.setOnClickListener(clickListener);

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(clickListener);

        initData();
    }

    private void initData() {
        // Seeded from the area view's initial text, so any area already shown in the layout is the
        // one submitted unless the user picks another.
        areaName = areaText.getText().toString();
        createFrom = getIntent().getStringExtra(ESNConstants.CREATE_FROM);
        typeFrom = getIntent().getStringExtra("typeFrom");

        // The presenter's callbacks drive this activity's progress dialog and close the activity
        // once login succeeds; login errors are shown by tip level.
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
                HttpResultUtil.showErrorByTipLevel(CreateSpaceCompanyActivity.this, jmodel);
            }
        });
    }

    /**
     * The action tells SelectCompanyInfoActivity which list to show; the request code picks the
     * branch in onActivityResult (0 for industry, 1 for area).
     */
    private void startSelectActivity(int action, int requestCode) {
        Intent intent = new Intent(this, SelectCompanyInfoActivity.class);
        intent.putExtra("extra_action", action);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_industry:
                startSelectActivity(0, 0);
                break;
            case R.id.rl_scale:
                showScaleDialog();
                break;
            case R.id.rl_area:
                startSelectActivity(1, 1);
                break;
            case R.id.btn_submit:
                submit();
                break;
            case R.id.tv_select_cancel:
                dismissScaleDialog();
                break;
            case R.id.tv_select_ok:
                // Label and key are read at the same wheel index, and the label is set before
                // updateSubmitState so the scale text counts toward enabling submit.
                scaleText.setText(scaleDialogAdapter.getSelectedLabel());
                updateSubmitState();
                scaleKey = scaleDialogAdapter.getSelectedKey();
                dismissScaleDialog();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // An invalid name shows a toast and sends no request.
        if (validateName()) {
            DiworkGroupApi.createCompany(nameInput.getText().toString(), industryKey, scaleKey, areaName, new ExecCallback() {
                @Override
                public void onPreExecute() {
                    showProgressDialog("");
                }

                @Override
                public void onResult(int status, Object result) {
                    // The untyped result is cast to CreateCompanyResultData; progress is hidden
                    // before the status check, so it is hidden on failure too.
                    onCreateResult(status, (CreateCompanyResultData) result);
                }

                public void onCreateResult(int status, CreateCompanyResultData companyResult) {
                    dismissProgressDialog();
                    if (ResultUtil.checkStatusAndResponse(CreateSpaceCompanyActivity.this, status, companyResult)) {
                        // Success dialog shows for 800 ms while the result is handled.
                        showCustomDialog("创建成功", 800L);
                        handleCreateResult(companyResult, false);
                    }
                }
            });
        }
    }

    /**
     * Branches on typeFrom: new sessions need the created company stored and user data reloaded,
     * while sessions marked "fromHasLogin" only refresh the group list and leave.
     */
    private void handleCreateResult(CreateCompanyResultData companyResult, boolean isFromResume) {
        if (!"fromHasLogin".equals(typeFrom)) {
            // A company id of 0 or less, or a missing payload, counts as failure and shows a short
            // toast.
            if (companyResult != null && companyResult.getData() != null && companyResult.getData().getCompanyId() > 0) {
                UserInfoManager.getInstance().setQzId(companyResult.getData().getCompanyId());
                // The name is read from the field at this point, not when the request was sent.
                UserInfoManager.getInstance().setQzName(nameInput.getText().toString());
                requestPermission2();
            } else {
                ToastUtil.showShortToast(ESNBaseApplication.getContext(), "创建失败");
            }
        } else {
            refreshGroupList();
            if (isFromResume) {
                finishWithResult();
            } else {
                // Waits 1000 ms on a background thread before navigating, which is longer than the
                // 800 ms success dialog.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(1000);
                            finishWithResult();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }

    private void finishWithResult() {
        // When opened from UserQzActivity, brings that screen back with CLEAR_TOP and mode 2
        // instead of returning a result; otherwise returns RESULT_OK and finishes.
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

    private void requestPermission2() {
        // Request code 1001; the callback loads user and group info whether the permission was
        // granted or denied.
        PermissionManager.getInstance().requestPhoneStatePerm(this, 1001, new PermissionManager.PermissionCallback() {
            @Override
            public void permissionResult(int Code, @NonNull List<String> granted, @NonNull List<String> denied) {
                progressController.loadUserInfo();
                progressController.loadQzInfo();
            }
        });
    }


    /**
     * Accepts 1 to 20 characters, each a CJK ideograph in the range shown, a letter, a digit, an
     * underscore, a parenthesis or a double quote. For example "Acme Co" fails because of the
     * space, and a 21-character name fails on length.
     */
    private boolean validateName() {
        boolean result = true;
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)
                || !Pattern.matches("[\\u4e00-\\u9fa5_a-zA-Z0-9\\(\\\")]{1,20}",
                name)) {
            result = false;
            ToastUtil.showToast(this, getResources().getString(R.string.company_name_error));
        }
        return result;
    }

    /**
     * The dialog and adapter are built once and reused, so the wheel keeps its last position
     * between openings.
     */
    private void showScaleDialog() {
        if (scaleDialog == null) {
            scaleDialogAdapter = new ScaleDialogAdapter(this, clickListener);
            scaleDialog = scaleDialogAdapter.createDialog();
        }
        scaleDialog.show();
    }

    private void dismissScaleDialog() {
        if (scaleDialog != null && scaleDialog.isShowing()) {
            scaleDialog.dismiss();
        }
    }

    private void updateSubmitState() {
        // TextUtils.isEmpty treats both null and "" as empty.
        boolean enable = !TextUtils.isEmpty(industryText.getText())
                && !TextUtils.isEmpty(areaText.getText())
                && !TextUtils.isEmpty(scaleText.getText())
                && !TextUtils.isEmpty(nameInput.getText());
        submitButton.setEnabled(enable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the previous selection untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The entity's value is displayed, while its key is what gets submitted as
                    // industryKey.
                    IndustryEntity industry = data.getParcelableExtra("result_data");
                    industryText.setText(industry.getValue());
                    this.industryKey = industry.getKey();
                    updateSubmitState();
                    break;
                case 1:
                    areaName = data.getStringExtra("result_data");
                    areaText.setText(areaName);
                    updateSubmitState();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the bottom action-sheet dialog holding the scale wheel and hands its OK and cancel
     * clicks to the activity's listener.
     */
    private static class ScaleDialogAdapter extends DialogAdapter {

        private WheelView scaleWheel;
        private String[] scaleLabels;
        /**
         * Insertion order is what lines keys up with labels by wheel index.
         */
        private LinkedHashMap scaleMap;
        private View.OnClickListener clickListener;

        public ScaleDialogAdapter(Context context, View.OnClickListener clickListener) {
            super(context);
            this.clickListener = clickListener;
        }

        public String getSelectedLabel() {
            // scaleLabels and scaleWheel are set in getContentView, so both getters depend on that
            // having run.
            return scaleLabels[scaleWheel.getCurrentItem()];
        }

        public String getSelectedKey() {
            // Keys are taken in map order and indexed by wheel position; for example position 2
            // gives key "C", matching label "101-200人".
            return ((String[]) scaleMap.keySet().toArray(new String[0]))[scaleWheel.getCurrentItem()];
        }

        @Override
        public int getDialogTheme() {
            return R.style.action_sheet;
        }

        @Override
        public View getContentView() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // The OK and cancel buttons use the activity's listener, whose onClick matches them by
            // view id.
            View view = inflater.inflate(R.layout.layout_select_company_scale, null, false);
            view.findViewById(R.id.tv_select_cancel).setOnClickListener(clickListener);
            view.findViewById(R.id.tv_select_ok).setOnClickListener(clickListener);
            scaleWheel = (WheelView) view.findViewById(R.id.wv_scale);
            scaleWheel.setDrawShadow(false);
            // Shows 5 of the 7 scale entries at a time.
            scaleWheel.setVisibleItems(5);
            initScaleMap();
            scaleWheel.setViewAdapter(new AbstractWheelTextAdapter(mContext, R.layout.item_company_scale, R.id.tv_scale) {
                @Override
                public int getItemsCount() {
                    return scaleLabels.length;
                }

                @Override
                protected CharSequence getItemText(int index) {
                    return scaleLabels[index];
                }
            });
            // Starts at the first entry, key "A", each time this view is built.
            scaleWheel.setCurrentItem(0);
            return view;
        }

        private void initScaleMap() {
            // Seven fixed entries, keys "A" to "G", in ascending headcount order.
            scaleMap = new LinkedHashMap(7);
            scaleMap.put("A", "0－50人");
            scaleMap.put("B", "51-100人");
            scaleMap.put("C", "101-200人");
            scaleMap.put("D", "201-500人");
            scaleMap.put("E", "501-1000人");
            scaleMap.put("F", "1001－2000人");
            scaleMap.put("G", ">2000人");
            // Labels are copied in map order, so index i here matches the i-th key.
            scaleLabels = (String[]) scaleMap.values().toArray(new String[0]);
        }

        @Override
        public int getWindowAnimations() {
            return R.style.action_sheet_animation;
        }

        /**
         * Full width, content height and bottom gravity make the dialog sit as a sheet along the
         * bottom edge.
         */
        @Override
        public int getWidth() {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        public int getHeight() {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        @Override
        public int getGravity() {
            return Gravity.BOTTOM;
        }
    }

}
