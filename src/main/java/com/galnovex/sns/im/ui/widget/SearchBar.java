package com.galnovex.sns.im.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.sns.im.R;

/**
 * The search box of the IM lists: an input, a clear icon shown while there is text, and a cancel
 * label that closes the bar's Activity when isCancle. With isImmediateSearch every change is
 * searched, and an emptied field is cleared; else only the enter key searches.
 */
public abstract class SearchBar extends LinearLayout {

    private final EditText editText;
    private final ImageView clearView;

    public SearchBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setBackgroundResource(R.color.im_search_bar_bg);

        editText = new EditText(context);
        editText.setId(R.id.search_bar_input);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setHint(setHintContent());
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        clearView = new ImageView(context);
        clearView.setId(R.id.search_bar_clear);
        clearView.setImageResource(R.drawable.im_search_clear);
        clearView.setVisibility(GONE);
        addView(clearView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // an immediate bar's emptied field calls clearClick itself
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                if (!isImmediateSearch()) {
                    clearClick();
                }
            }
        });

        if (isCancle()) {
            TextView cancel = new TextView(context);
            cancel.setId(R.id.search_bar_cancel);
            cancel.setText(R.string.cancel);
            cancel.setPadding(pad, 0, 0, 0);
            addView(cancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideInput();
                    ((Activity) getContext()).finish();
                }
            });
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearView.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                if (isImmediateSearch()) {
                    // an emptied field is cleared, as by the clear icon
                    if (s.length() == 0) {
                        clearClick();
                    } else {
                        searchContent(s.toString());
                    }
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    hideInput();
                    onEnterDown(editText.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    public abstract void clearClick();

    public abstract void searchContent(String content);

    public abstract boolean isImmediateSearch();

    public abstract boolean isCancle();

    /**
     * @return the string resource of the hint
     */
    public abstract int setHintContent();

    /**
     * The enter key: searches the text.
     */
    protected void onEnterDown(String content) {
        searchContent(content);
    }

    public void setDefautText(String text) {
        editText.setText(text);
        if (text != null) {
            editText.setSelection(text.length());
        }
    }

    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
