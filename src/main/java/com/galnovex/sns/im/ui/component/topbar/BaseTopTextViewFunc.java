package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.R;

/**
 * A top bar function shown as a text label: the string resource of getFuncTextRes when it is
 * positive, else getFuncText.
 */
public abstract class BaseTopTextViewFunc extends BaseTopFunc {

    protected View funcView;
    protected TextView textView;

    public BaseTopTextViewFunc(Activity activity) {
        super(activity);
    }

    protected int getFuncTextRes() {
        return 0;
    }

    protected String getFuncText() {
        return "";
    }

    @Override
    public View initFuncView(LayoutInflater inflater) {
        funcView = inflater.inflate(R.layout.button_topbar_text, null);
        funcView.setId(getFuncId());
        textView = (TextView) funcView.findViewById(R.id.func_text);
        if (getFuncTextRes() > 0) {
            textView.setText(getFuncTextRes());
        } else {
            textView.setText(getFuncText());
        }
        return funcView;
    }

    protected View getFuncView() {
        return funcView;
    }

    public TextView getTextView() {
        return textView;
    }
}
