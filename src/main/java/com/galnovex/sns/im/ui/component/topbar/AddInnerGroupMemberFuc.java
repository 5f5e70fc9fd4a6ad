/*
 * Top-bar "add" text button on the inner-group chooser. It inflates the add-text layout, keeps the
 * view and its text in the inherited fields, and enables the text at once. A click asks
 * ChooseInnerGroupActivity to start user selection.
 */
package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChooseInnerGroupActivity;

public class AddInnerGroupMemberFuc extends BaseTopTextViewFunc {

    public AddInnerGroupMemberFuc(Activity activity) {
        super(activity);
    }

    @Override
    public int getFuncId() {
        return R.id.topbar_delete_member;
    }

    @Override
    protected int getFuncTextRes() {
        return R.string.add_btn;
    }

    public View initFuncView(LayoutInflater inflater) {
        funcView = inflater.inflate(R.layout.button_topbar_add_text, null);
        funcView.setId(getFuncId());
        textView = (TextView) funcView.findViewById(R.id.func_text);
        getTextView().setEnabled(true);
        return funcView;
    }

    /**
     * The host is cast without a check, so this func works only inside ChooseInnerGroupActivity.
     * Any other activity throws ClassCastException on click.
     */
    @Override
    public void onclick(View view) {
        ((ChooseInnerGroupActivity) getActivity()).startSelectUser();
    }
}
