/*
 * Edit button on the announcement page. It shows a text label in the top bar. A click asks
 * ChatGroupAnnouncementActivity to open the edit page, so the button works only inside that
 * activity.
 */
package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChatGroupAnnouncementActivity;

/**
 * 类描述：编辑功能
 * 
 */
public class AnnouncementRightFunc extends BaseTopTextViewFunc {

    public AnnouncementRightFunc(Activity activity) {
        super(activity);
    }

    @Override
    public int getFuncId() {
        return R.id.announcement_right_func;
    }

    @Override
    public View initFuncView(LayoutInflater inflater) {
        funcView = inflater.inflate(R.layout.button_topbar_text2, null);
        funcView.setId(getFuncId());
        textView = (TextView) funcView.findViewById(R.id.func_text);
        // Uses getFuncTextRes when it returns a positive resource id. Otherwise it uses the
        // localized edit string from getFuncText.
        if (getFuncTextRes() > 0) {
            textView.setText(getFuncTextRes());
        } else {
            textView.setText(getFuncText());
        }
        return funcView;
    }
    
    
    protected String getFuncText(){
        return getActivity().getString(R.string.im_edit);
    }

    @Override
    public void onclick(View v) {
        ((ChatGroupAnnouncementActivity)getActivity()).openEditPage();
    }

}
