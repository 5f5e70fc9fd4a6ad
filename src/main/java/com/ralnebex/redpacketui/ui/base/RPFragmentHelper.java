package com.ralnebex.redpacketui.ui.base;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Helpers that the red packet page fragments (BaseFragment2) and dialogs (BaseDialogFragment)
 * share.
 */
public interface RPFragmentHelper {

    FragmentActivity getActivity();

    default FragmentManager obtainFragmentManager(FragmentActivity activity) {
        return activity.getSupportFragmentManager();
    }

    default FragmentManager getSupportFragmentManager(FragmentActivity activity) {
        return activity.getSupportFragmentManager();
    }

    default FragmentManager fragmentManagerOf(FragmentActivity activity) {
        return activity.getSupportFragmentManager();
    }

    default FragmentManager getFragmentManager(FragmentActivity activity) {
        return activity.getSupportFragmentManager();
    }

    default FragmentManager getTargetView(FragmentActivity activity) {
        return activity.getSupportFragmentManager();
    }

    /**
     * Two decimals: 5 gives "5.00".
     */
    default String formatAmount(double amount) {
        return String.format(java.util.Locale.US, "%.2f", amount);
    }

    default String formatMoney(Double amount) {
        return formatAmount(amount);
    }

    default void hideKeyboard() {
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            hideKeyboard(getActivity().getCurrentFocus());
        }
    }

    default void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    default void hideSoftInput(View view) {
        hideKeyboard(view);
    }
}
