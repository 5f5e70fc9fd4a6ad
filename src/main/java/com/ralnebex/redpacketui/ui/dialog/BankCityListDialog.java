/*
 * Lets the user pick one bank province, city or branch from a list passed in through the
 * arguments, then reports the choice to the target fragment. onCreate reads the pick type, the
 * list and the listener before initView builds the title and the RecyclerView. For pick type 296 a
 * search box filters branches as the user types, swapping the adapter's data between the full list
 * and a filtered copy. A tap returns the item at that position in the adapter's current data and
 * closes the dialog.
 */
package com.ralnebex.redpacketui.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.adapter.BankCityAdapter;
import com.ralnebex.redpacketui.callback.RecyclerItemClickListener;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;
import com.ralnebex.redpacketui.widget.RPTitleBar;

import java.util.ArrayList;

public class BankCityListDialog extends BaseDialogFragment implements RecyclerItemClickListener.OnItemClickListener {

    private BankCityAdapter adapter;
    private ArrayList<BankInfo> bankList;
    /**
     * Refers to the same list object as bankList, since onCreate assigns it directly. The adapter
     * is reset to it when the query is too short or too generic.
     */
    private ArrayList<BankInfo> allBanks;
    /**
     * Created only for pick type 296, so it exists only alongside the search box. It is cleared
     * and refilled on each qualifying keystroke.
     */
    private ArrayList<BankInfo> filteredList;
    private int pickType;
    private EditText searchInput;
    private BankSelectListener listener;


    /**
     * The caller must also set a target fragment that implements BankSelectListener, because
     * onCreate takes the listener from there.
     */
    public static BankCityListDialog newInstance(ArrayList<BankInfo> banks, int pickType) {
        BankCityListDialog dialog = new BankCityListDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("bank_info_list", banks);
        args.putInt("event_tag", pickType);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected View createContentView(View view) {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_bank_city_list_dialog;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        RPTitleBar titleBar = (RPTitleBar) view.findViewById(R.id.title_bar);
        titleBar.setSubTitleVisibility(View.GONE);
        // The pick type only chooses the title. Pick type 296 also reveals the search box and
        // installs the filter; any other value leaves the box hidden.
        if (pickType == 276) {
            titleBar.setTitle(context.getString(R.string.choose_province_title));
        }
        if (pickType == 286) {
            titleBar.setTitle(context.getString(R.string.choose_city_title));
        }
        if (pickType == 296) {
            titleBar.setTitle(context.getString(R.string.choose_bank_branch_title));
            filteredList = new ArrayList<>();
            searchInput = (EditText) view.findViewById(R.id.ed_search);
            searchInput.setVisibility(View.VISIBLE);
            addSearchWatcher();
        }

        RecyclerView banksRecyclerView = (RecyclerView) view.findViewById(R.id.bank_city_list);
        banksRecyclerView.setHasFixedSize(true);
        final LinearLayoutManager manager = new LinearLayoutManager(context);
        banksRecyclerView.setLayoutManager(manager);
        manager.setSmoothScrollbarEnabled(true);
        adapter = new BankCityAdapter(pickType);
        banksRecyclerView.setAdapter(adapter);
        adapter.setData(bankList);
        banksRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, this));
    }


    /**
     * 根据输入的支行名称过滤列表
     */

    public void addSearchWatcher() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchContent = s.toString();
                // Queries shorter than two characters, or one of the bare generic terms, bring
                // back the full list. The size check skips the reset when the full list is already
                // showing. For example, deleting down to one character after a filtered view of 3
                // items restores every item.
                if (searchContent.length() < 2 || isGenericBranchName(searchContent)) {
                    if (adapter.getItemCount() != allBanks.size()) {
                        adapter.updateData(allBanks);
                    }
                    return;
                }
                // Matching is a case-sensitive substring test on branchName over the full list.
                // For example, a query found in 3 of 50 branch names shows just those 3.
                filteredList.clear();
                for (int i = 0; i < bankList.size(); i++) {
                    if (bankList.get(i).branchName.contains(searchContent)) {
                        filteredList.add(bankList.get(i));
                    }
                }
                // When nothing matches, the adapter keeps showing its previous contents rather
                // than an empty list.
                if (filteredList != null && filteredList.size() > 0) {
                    adapter.updateData(filteredList);
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // The keyboard is hidden only in search mode, because searchInput is created only there.
        if (pickType == 296) {
            hideKeyboard(searchInput);
        }
        // The position indexes the adapter's current data, so after filtering it picks from the
        // filtered list, not from bankList.
        listener.onBankSelected(adapter.getData().get(position), pickType);
        dismiss();
    }

    /**
     * 做一些限制，排除一些支行信息没有具体信息的支行名称，例如："工商"，"建设"等支行名称
     */
    public boolean isGenericBranchName(String content) {
        // Only exact matches count, so a generic term with more characters added passes. A match
        // also shows a toast asking for more specific input.
        if (content.equals("支行") || content.equals("分行") || content.equals("交通") || content.equals("工商") || content.equals("农业") || content.equals("建设") || content.equals("华夏")) {
            showToast("请输入具体的信息");
            return true;
        }
        return false;
    }

    @Override
    public IBasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            listener = (BankSelectListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement OnItemClickListener");
        }
        // Arguments are read here, before initView runs, because initView depends on pickType and
        // bankList.
        pickType = getArguments().getInt("event_tag");
        bankList = getArguments().getParcelableArrayList("bank_info_list");
        allBanks = bankList;
    }

    public interface BankSelectListener {
        void onBankSelected(BankInfo info, int pickType);
    }
}
