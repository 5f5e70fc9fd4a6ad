/*
 * Runs a bank-card binding flow in one fragment container, opened with BindBankCardFragment. The
 * intent's bind_from_tag, charge amount and bank list are passed to that fragment, and
 * bind_from_tag also picks the title and the give-up prompt. Fragments control back handling
 * through setBindState and applyTitle. In state 0, back pops the fragment back stack, or shows a
 * PayTipsDialog when the stack is empty; only onConfirm of that dialog finishes the activity. In
 * state 2, back is forwarded to the fragment tagged set_pay_password, and in any other state back
 * does nothing. setBindState and applyTitle use titleBar, which initViews assigns.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.dialog.BindBankCardFragment;
import com.ralnebex.redpacketui.ui.dialog.PayTipsDialog;
import com.ralnebex.redpacketui.ui.dialog.SetPayPasswordFragment;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.widget.RPTitleBar;

import java.util.ArrayList;

public class RPBankCardActivity extends RPBaseActivity implements PayTipsDialog.OnTipsClickListener {
    /**
     * Back-handling state set by fragments through setBindState: 0 is the default, 1 hides the
     * back arrow, 2 hands back presses to the set-password fragment. For 1 or any other value,
     * onBackPressed does nothing at all.
     */
    private int bindState = 0;

    /**
     * Defaults to 1 when the extra is missing; values outside 1 to 9 take the same default strings
     * as 1.
     */
    private int bindFrom = 1;
    private String chargeAmount;
    private ArrayList<BankInfo> bankList;
    private RPTitleBar titleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_bind_bankcard;
    }

    /**
     * Needs initViews to have run, since titleBar is only assigned there.
     */
    public void setBindState(int state) {
        bindState = state;
        if (state == 1) {
            titleBar.setLeftLayoutVisibility(View.GONE);
        } else {
            titleBar.setLeftLayoutVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void readExtras(Bundle savedInstanceState) {
        // initViews hands these three values to BindBankCardFragment, so they must be read before
        // it builds that fragment. bankList stays null when the extra is absent and is passed on
        // as null.
        bindFrom = getIntent().getIntExtra("bind_from_tag", 1);
        chargeAmount = getIntent().getStringExtra("extra_charge_amount");
        bankList = getIntent().getParcelableArrayListExtra("extra_bank_list_info");
    }

    public void applyTitle(String title) {
        // A null or empty title leaves whatever title is already shown.
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
    }

    @Override
    protected View getTargetView() {
        return findViewById(R.id.bc_target_layout);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        titleBar = (RPTitleBar) findViewById(R.id.bc_title_bar);
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
            titleBar.setSubTitleVisibility(View.GONE);
        } else {
            String content = String.format(getString(R.string.subtitle_content), RPPreferenceManager.getInstance().getOwnerName());
            titleBar.setSubTitle(content);
        }
        applyTitle(getTitleForBindFrom());
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // tagged bind_bank_card itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.bc_fragment_container, BindBankCardFragment.newInstance(bindFrom, chargeAmount, bankList), "bind_bank_card")
                    .commit();
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Cases 3, 8 and 9 ask about giving up the pay password, 4 about recovering it, 6 about
     * identity verification; every other value, including unknown ones, asks about adding a card.
     * For example, bindFrom 8 gives give_up_set_pay_pwd.
     */
    public String getGiveUpHint() {
        String msg;

        switch (bindFrom) {
            case 1:
                msg = getString(R.string.give_up_add_bankcard);
                break;
            case 2:
                msg = getString(R.string.give_up_add_bankcard);
                break;
            case 3:
                msg = getString(R.string.give_up_set_pay_pwd);
                break;
            case 4:
                msg = getString(R.string.give_up_recover_pwd);
                break;
            case 5:
                msg = getString(R.string.give_up_add_bankcard);
                break;
            case 6:
                msg = getString(R.string.give_up_verify_id);
                break;
            case 7:
                msg = getString(R.string.give_up_add_bankcard);
                break;
            case 8:
                msg = getString(R.string.give_up_set_pay_pwd);
                break;
            case 9:
                msg = getString(R.string.give_up_set_pay_pwd);
                break;
            default:
                msg = getString(R.string.give_up_add_bankcard);
                break;
        }
        return msg;
    }

    /**
     * Uses the same grouping of bindFrom values as getGiveUpHint, so a title and its give-up
     * prompt always refer to the same task.
     */
    public String getTitleForBindFrom() {
        String title;

        switch (bindFrom) {
            case 1:
                title = getString(R.string.title_add_bankcard);
                break;
            case 2:
                title = getString(R.string.title_add_bankcard);
                break;
            case 3:
                title = getString(R.string.title_set_pay_pwd);
                break;
            case 4:
                title = getString(R.string.title_forget_pay_pwd);
                break;
            case 5:
                title = getString(R.string.title_add_bankcard);
                break;
            case 6:
                title = getString(R.string.title_verify_id);
                break;
            case 7:
                title = getString(R.string.title_add_bankcard);
                break;
            case 8:
                title = getString(R.string.title_set_pay_pwd);
                break;
            case 9:
                title = getString(R.string.title_set_pay_pwd);
                break;
            default:
                title = getString(R.string.title_add_bankcard);
                break;
        }
        return title;
    }

    /**
     * Confirming the give-up dialog is the only way back presses finish this activity.
     */
    @Override
    public void onConfirm() {
        finish();
    }

    /**
     * Cancelling keeps the user on the current page.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden first, so it does not stay over the dialog or the page popped
        // into view.
        hideSoftKeyboard();
        if (bindState == 0) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // The title is reset to the bindFrom title before popping, because pushed pages
                // may have changed it through applyTitle.
                applyTitle(getTitleForBindFrom());
                getSupportFragmentManager().popBackStack();
            } else {
                // Nothing is left to pop, so the user is asked first. Only onConfirm finishes
                // the activity.
                PayTipsDialog dialog = PayTipsDialog.newInstance(1000, getGiveUpHint());
                dialog.setListener(this);
                dialog.show(getSupportFragmentManager(), "HintMessageDialog");

            }
        } else if (bindState == 2) {
            // If no fragment carries this tag, the back press is ignored.
            SetPayPasswordFragment frament = (SetPayPasswordFragment) getSupportFragmentManager().findFragmentByTag("set_pay_password");
            if (frament != null) {
                frament.onBackPressed();
            }
        }
    }
}
