package com.ralnebex.redpacketui.callback;

import android.text.Editable;
import android.widget.EditText;

/**
 * Groups a card number by four digits as it is typed. When six digits are there it asks for the
 * card BIN (the bank), and it tells when the number reaches the bank's card length.
 * cardLength and binMatched are set by the page from the BIN answer.
 */
public abstract class CardBinWatcher extends TextWatcherAdapter {
    private final EditText editText;
    private boolean formatting;
    private String lastBin = "";
    public int cardLength = 23;
    public boolean binMatched;

    public CardBinWatcher(EditText editText) {
        this.editText = editText;
    }

    public abstract void onCardBinReady(String cardBin);

    public abstract void onCardNumberChanged();

    public abstract void onInputStateChanged(boolean isFinished);

    public abstract void onCardNumberCleared();

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String digits = s.toString().replace(" ", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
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
        if (digits.length() == 0) {
            lastBin = "";
            onCardNumberCleared();
        } else if (digits.length() >= 6) {
            String bin = digits.substring(0, 6);
            if (!bin.equals(lastBin)) {
                lastBin = bin;
                onCardBinReady(bin);
            }
            onInputStateChanged(binMatched && digits.length() == cardLength);
        } else {
            lastBin = "";
        }
        onCardNumberChanged();
    }
}
