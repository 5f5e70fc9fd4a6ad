package com.ralnebex.redpacketui.gridpasswordview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralnebex.redpacketui.R;

/**
 * A row of boxes for the six-digit pay password; reports each change and the finished password.
 */
public class GridPasswordView extends LinearLayout {
    public interface OnPasswordChangedListener {
        void onTextChanged(String password);

        void onInputFinished(String password);
    }

    private final EditText inputView;
    private int passwordLength = 6;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.gridPasswordView);
            passwordLength = a.getInt(R.styleable.gridPasswordView_gpvPasswordLength, 6);
            a.recycle();
        }
        inputView = new EditText(context);
        inputView.setId(R.id.inputView);
        inputView.setGravity(Gravity.CENTER);
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLength)});
        setPasswordVisibility(false);
        addView(inputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) {
                    return;
                }
                String password = s.toString();
                listener.onTextChanged(password);
                if (password.length() == passwordLength) {
                    listener.onInputFinished(password);
                }
            }
        });
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public String getPassWord() {
        return inputView.getText().toString();
    }

    public void clearPassword() {
        inputView.setText("");
    }

    public void setPasswordVisibility(boolean visible) {
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER | (visible
                ? InputType.TYPE_NUMBER_VARIATION_NORMAL : InputType.TYPE_NUMBER_VARIATION_PASSWORD));
    }

    public void requestInputFocus() {
        inputView.requestFocus();
    }

    /**
     * Focuses the boxes and opens the keyboard.
     */
    public void focusInput() {
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
