package com.ralnebex.redpacketui.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.contract.BankInfoContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.BankInfoPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;

import java.util.ArrayList;

/**
 * Before the first withdrawal the card's opening branch is needed: province, city, then branch
 * are picked from the server's lists; the completed card goes back to the withdraw page.
 */
public class CompleteCardFragment extends BaseFragment2 implements View.OnClickListener,
        BankInfoContract.View, BankCityListDialog.BankSelectListener {
    private static final int PICK_PROVINCE = 276;
    private static final int PICK_CITY = 286;
    private static final int PICK_BRANCH = 296;

    public interface CompleteCardCallback {
        void showWithdrawPwdDialog();
    }

    private WithdrawInfo withdrawInfo;
    private TextView provinceText;
    private TextView cityText;
    private TextView branchText;
    private String provinceNo = "";
    private String cityNo = "";

    public static CompleteCardFragment newInstance(WithdrawInfo withdrawInfo) {
        CompleteCardFragment fragment = new CompleteCardFragment();
        Bundle args = new Bundle();
        args.putParcelable("args_withdraw_info", withdrawInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        withdrawInfo = getArguments().getParcelable("args_withdraw_info");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_complete_card_info;
    }

    @Override
    public IBasePresenter createPresenter() {
        return new BankInfoPresenter();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        TextView cardText = (TextView) view.findViewById(R.id.tv_withdraw_bankcard_name);
        cardText.setText(withdrawInfo.bankName);
        provinceText = (TextView) view.findViewById(R.id.tv_choose_province);
        cityText = (TextView) view.findViewById(R.id.tv_choose_city);
        branchText = (TextView) view.findViewById(R.id.tv_choose_branch_name);
        provinceText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        branchText.setOnClickListener(this);
        view.findViewById(R.id.btn_complete_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        BankInfoContract.Presenter bankPresenter = (BankInfoContract.Presenter) presenter;
        if (id == R.id.tv_choose_province) {
            showLoading();
            bankPresenter.loadBankProvince(PICK_PROVINCE);
        } else if (id == R.id.tv_choose_city) {
            if (TextUtils.isEmpty(provinceNo)) {
                showToast(getString(R.string.choose_province_plz));
            } else {
                showLoading();
                bankPresenter.loadBankCity(provinceNo, PICK_CITY);
            }
        } else if (id == R.id.tv_choose_branch_name) {
            if (TextUtils.isEmpty(cityNo)) {
                showToast(getString(R.string.choose_city_plz));
            } else {
                showLoading();
                bankPresenter.loadBankBranch(provinceNo, cityNo, withdrawInfo.bankNo, PICK_BRANCH);
            }
        } else if (id == R.id.btn_complete_ok) {
            if (TextUtils.isEmpty(withdrawInfo.branchCode)) {
                showToast(getString(R.string.choose_bank_branch_name_plz));
            } else {
                showLoading();
                bankPresenter.completeBankInfo(withdrawInfo);
            }
        }
    }

    private void showPicker(ArrayList<BankInfo> list, int pickType) {
        hideLoading();
        BankCityListDialog dialog = BankCityListDialog.newInstance(list, pickType);
        dialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            dialog.show(obtainFragmentManager(getActivity()), "BankCityListDialog");
        }
    }

    @Override
    public void showProvinceList(ArrayList<BankInfo> provinces) {
        showPicker(provinces, PICK_PROVINCE);
    }

    @Override
    public void showCityList(ArrayList<BankInfo> cities) {
        showPicker(cities, PICK_CITY);
    }

    @Override
    public void showBankBranchList(ArrayList<BankInfo> branches, String company) {
        showPicker(branches, PICK_BRANCH);
    }

    @Override
    public void onBankSelected(BankInfo info, int pickType) {
        if (pickType == PICK_PROVINCE) {
            provinceNo = info.provinceNo;
            withdrawInfo.province = info.province;
            provinceText.setText(info.province);
            cityNo = "";
            cityText.setText("");
            branchText.setText("");
            withdrawInfo.branchCode = "";
        } else if (pickType == PICK_CITY) {
            cityNo = info.cityNo;
            withdrawInfo.city = info.city;
            cityText.setText(info.city);
            branchText.setText("");
            withdrawInfo.branchCode = "";
        } else {
            withdrawInfo.branchName = info.branchName;
            withdrawInfo.branchCode = info.branchCode;
            branchText.setText(info.branchName);
        }
    }

    @Override
    public void onBankInfoError(String code, String message) {
        hideLoading();
        showToast(message);
    }

    @Override
    public void completeAndRefresh() {
        hideLoading();
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
        if (getTargetFragment() instanceof CompleteCardCallback) {
            ((CompleteCardCallback) getTargetFragment()).showWithdrawPwdDialog();
        }
    }

    @Override
    public void onCompleteError(String code, String message) {
        hideLoading();
        showToast(message);
    }
}
