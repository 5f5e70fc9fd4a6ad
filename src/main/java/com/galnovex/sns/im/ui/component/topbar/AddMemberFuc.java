/*
 * Top-bar "add" text button on the member chooser. It inflates the add-text layout and keeps the
 * view and its text in the inherited funcView and textView fields. A click asks
 * ChooseMemberActivity to open the invite picker.
 */
package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChooseMemberActivity;

public class AddMemberFuc extends BaseTopTextViewFunc {

    public AddMemberFuc(Activity activity) {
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
     * The host is cast without a check, so this func works only inside ChooseMemberActivity. Any
     * other activity throws ClassCastException on click.
     */
    @Override
    public void onclick(View view) {
        ((ChooseMemberActivity) getActivity()).openInviteUser();
    }
}
