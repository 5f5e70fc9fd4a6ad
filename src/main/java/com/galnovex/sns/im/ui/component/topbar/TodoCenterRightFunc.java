package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.TodoCenterActivity;

/**
 * 待办中心右侧处理按钮
 */
public class TodoCenterRightFunc extends BaseTopTextViewFunc {
    public TodoCenterRightFunc(Activity activity) {
        super(activity);
    }

    @Override
    public int getFuncId() {
        return R.id.topbar_chat_group_rename;
    }

    @Override
    public void onclick(View view) {
        ((TodoCenterActivity) getActivity()).openDealCenter();
    }

    @Override
    protected int getFuncTextRes() {
        return R.string.im_todo_center_deal;
    }

    @Override
    public View initFuncView(LayoutInflater inflater) {
        // With a null parent, the layout root's layout_ attributes are not applied here.
        this.funcView = inflater.inflate(R.layout.button_topbar_text2, null);
        this.funcView.setId(this.getFuncId());
        this.textView = (TextView) this.funcView.findViewById(R.id.func_text);
        // getFuncTextRes returns a string resource id, so the text comes from that resource;
        // getFuncText is used only when the id is zero or less.
        if (this.getFuncTextRes() > 0) {
            this.textView.setText(this.getFuncTextRes());
        } else {
            this.textView.setText(this.getFuncText());
        }

        this.getTextView().setEnabled(true);
        return this.funcView;
    }
}
