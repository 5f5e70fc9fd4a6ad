package com.ralnebex.redpacketui.callback;

import android.text.Editable;
import android.widget.EditText;

/**
 * Shows a phone number as "138 0013 8000" while it is typed, then reports the change.
 */
public abstract class SimpleTextWatcher extends TextWatcherAdapter {
    private final EditText editText;
    private boolean formatting;

    public SimpleTextWatcher(EditText editText) {
        this.editText = editText;
    }

    public abstract void onTextUpdated();

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String digits = s.toString().replace(" ", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            editText.setText(formatted);
            editText.setSelection(formatted.length());
            formatting = false;
        }
        onTextUpdated();
    }
}
