/*
 * Text watcher that reacts after each edit that changes the text: it pushes the new text into the
 * edit text's binder and fires its oninput event through mControl. It compares the strings
 * captured before and during the change, and ignores callbacks where they match. Firing is gated
 * by the field's isOpenWatch flag or the global isopen switch.
 */
package com.galnovex.uap.um.base;

import android.text.Editable;
import android.text.TextWatcher;

import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;

public class UMEditTextWatcher implements TextWatcher {

    protected static final String TAG = "EditTextWatcher";
    private UMEditText editText = null;
    private String oldValue;
    private String newvalue;
    /**
     * Static, so setting it true forces oninput for every watched field, including text that is
     * set programmatically.
     */
    public static boolean isopen = false;

    public UMEditTextWatcher(UMEditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        oldValue = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        newvalue = s.toString();
        if (oldValue.equals(newvalue)) {
            return;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d(TAG, "afterTextChanged - " + s);
        if (oldValue.equals(newvalue)) {
            return;
        }

        IBinder binder = editText.getBinder();
        if (binder != null) {
            binder.dataCollect(s.toString());
        }
        if (editText.isOpenWatch() || isopen) {
            UMEventArgs args = UMEventArgs.obtain((UMActivity) editText.getContext());
            args.put("oldvalue", oldValue);
            args.put("newvalue", newvalue);
            editText.mControl.onEvent(UMEditText.ONWATCHER, editText, args);
        }
    }
}
