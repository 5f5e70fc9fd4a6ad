/*
 * A reusable search bar that inflates the search layout into itself and wires its three parts. A
 * cancel label finishes the hosting Activity. A text field reports every edit and every Enter
 * press to the subclass. A clear icon empties the field. Subclasses supply the hint resource and
 * the starting visibility of the cancel label, and receive the keyword through afterKeywordChanged
 * and onEnterDown.
 */
package com.galnovex.email.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.email.R;

public abstract class SearchBarBasic extends LinearLayout {

    private EditText mSearchEdit;
    private TextView mTVCancle;
    protected ImageView mClearImage;
    /**
     * Cast to Activity when the default cancel listener fires, so that listener needs an Activity
     * context unless setCancelClickListener replaces it.
     */
    private Context mContext;

    @RequiresApi
    public SearchBarBasic(Context context) {
        super(context);
        mContext = context;
        // initView runs inside this constructor, so isCancle and setHintContent are called before
        // any subclass field initializers run; their results must not depend on subclass fields.
        initView();
    }


    @RequiresApi
    private void initView() {
        // Inflating with this as the root attaches the layout's views as children of the bar, so
        // the lookups below search this bar's own children.
        View view = LayoutInflater.from(mContext).inflate(R.layout.search, this);
        mTVCancle = (TextView) view.findViewById(R.id.cancle);
        mTVCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });


        // isCancle is read only once, here; later visibility changes go through setShowCancel.
        if (!isCancle()) {
            mTVCancle.setVisibility(GONE);
        }
        mClearImage = (ImageView) view.findViewById(R.id.clear);
        mSearchEdit = (EditText) view.findViewById(R.id.app_list_search);
        mSearchEdit.setHint(setHintContent());
        mSearchEdit.setBackgroundResource(R.drawable.app_search_bg);
        mSearchEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking ACTION_DOWN makes one Enter press, which sends a down and an up event,
                // call onEnterDown once. Returning false lets the field's normal key handling
                // still run.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    onEnterDown(mSearchEdit.getText().toString());
                }
                return false;
            }
        });

        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {//输入搜索内容回调
                // Runs after every change, including setText("") from the clear icon or
                // clearEditText, so subclasses also receive an empty keyword.
                afterKeywordChanged(mSearchEdit.getText().toString());

            }
        });
        mClearImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mSearchEdit.setText("");
            }
        });
    }

    protected abstract void afterKeywordChanged(String key);

    protected abstract void onEnterDown(String key);

    /**
     * Returns a string resource id, which is passed to setHint(int).
     */
    public abstract int setHintContent();


    public void setShowCancel(boolean isShow) {
        int tmp = isShow ? VISIBLE : GONE;
        mTVCancle.setVisibility(tmp);
    }

    public void clearEditText() {
        mSearchEdit.setText("");
    }

    /**
     * Replaces the default listener that finishes the Activity.
     */
    public void setCancelClickListener(View.OnClickListener listener) {
        mTVCancle.setOnClickListener(listener);
    }

    public abstract boolean isCancle();
}
