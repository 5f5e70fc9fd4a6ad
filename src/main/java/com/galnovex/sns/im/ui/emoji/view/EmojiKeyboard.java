package com.galnovex.sns.im.ui.emoji.view;

import android.text.Editable;
import android.widget.EditText;

import com.galnovex.sns.im.ui.emoji.util.EmojiUtil;

/**
 * Edits the chat input for the emoji panel: inserts an emoji token at the cursor, and deletes the
 * token (or the one character) before it.
 */
public class EmojiKeyboard {

    public static void input(EditText editText, String emoji) {
        if (editText == null || emoji == null) {
            return;
        }
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    public static void backspace(EditText editText) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        int end = Math.max(editText.getSelectionStart(), 0);
        if (end == 0) {
            return;
        }
        int start = end - 1;
        if (text.charAt(start) == ']') {
            int open = text.toString().lastIndexOf('[', start);
            if (open >= 0 && EmojiUtil.getInstance().getPanelFacecMap().containsKey(text.subSequence(open, end).toString())) {
                start = open;
            }
        }
        text.delete(start, end);
    }
}
