package com.selrivo.youpu.reg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.reg.entity.IndustryEntity;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;

/**
 * Upgrades a group space to a company: the admin fills in the company's name, industry, size and
 * area, which DiworkGroupApi.upgradeGroup sends for the group extra_company_id. RESULT_OK tells
 * the caller to reload the space.
 */
public class CompanyUpgradeGuideActivity extends MFragmentActivity {

    private static final String[] SCALE_KEYS = { "A", "B", "C", "D", "E", "F", "G" };
    private static final String[] SCALE_LABELS = { "0－50人", "51-100人", "101-200人", "201-500人", "501-1000人",
            "1001－2000人", ">2000人" };

    private EditText nameInput;
    private TextView industryText, scaleText, areaText;
    private Button submitButton;
    private String industryKey, scaleKey, areaName;

    private final AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    finish();
                    break;
                case R.id.tv_industry:
                    startSelect(0);
                    break;
                case R.id.tv_area:
                    startSelect(1);
                    break;
                case R.id.tv_scale:
                    chooseScale();
                    break;
                case R.id.btn_submit:
                    submit();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_upgrade_guide);
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setTitle(R.string.company_upgrade_title);
        navBar.setOnClickListener(clickListener);
        nameInput = (EditText) findViewById(R.id.et_company_name);
        nameInput.setText(getIntent().getStringExtra("extra_company_name"));
        industryText = (TextView) findViewById(R.id.tv_industry);
        scaleText = (TextView) findViewById(R.id.tv_scale);
        areaText = (TextView) findViewById(R.id.tv_area);
        submitButton = (Button) findViewById(R.id.btn_submit);
        industryText.setOnClickListener(clickListener);
        scaleText.setOnClickListener(clickListener);
        areaText.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    private void startSelect(int action) {
        Intent intent = new Intent(this, SelectCompanyInfoActivity.class);
        intent.putExtra("extra_action", action);
        startActivityForResult(intent, action);
    }

    private void chooseScale() {
        new AlertDialog.Builder(this).setItems(SCALE_LABELS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                scaleKey = SCALE_KEYS[which];
                scaleText.setText(SCALE_LABELS[which]);
            }
        }).show();
    }

    private void submit() {
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name) || industryKey == null || scaleKey == null || areaName == null) {
            ToastUtil.showToast(this, getString(R.string.company_upgrade_incomplete));
            return;
        }
        DiworkGroupApi.upgradeGroup(getIntent().getStringExtra("extra_company_id"), name, industryKey, scaleKey, areaName,
                new ExecCallback() {
                    @Override
                    public void onPreExecute() {
                        showProgressDialog("");
                    }

                    @Override
                    public void onResult(int status, Object result) {
                        dismissProgressDialog();
                        if (ResultUtil.checkStatusAndResponse(CompanyUpgradeGuideActivity.this, status, (BaseRespBean) result)) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 0) {
            IndustryEntity industry = data.getParcelableExtra("result_data");
            industryKey = industry.getKey();
            industryText.setText(industry.getValue());
        } else if (requestCode == 1) {
            areaName = data.getStringExtra("result_data");
            areaText.setText(areaName);
        }
    }
}
