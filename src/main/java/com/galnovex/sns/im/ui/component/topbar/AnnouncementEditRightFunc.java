/*
 * Done button for the announcement editor. It is created disabled, and reView enables it only
 * while ChatGroupAnnouncementEditActivity reports edits. A click hands completion to that
 * activity's onComplete. Both reView and onclick cast the host to that activity.
 */
package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChatGroupAnnouncementEditActivity;

/**
 * 类描述：完成功能
 * 
 */
public class AnnouncementEditRightFunc extends BaseTopTextViewFunc {

    public AnnouncementEditRightFunc(Activity activity) {
        super(activity);
    }

    @Override
    public int getFuncId() {
        return R.id.announcement_edit_right_func;
    }

    protected String getFuncText() {
        return getActivity().getString(R.string.im_done);
    }


    public View initFuncView(LayoutInflater inflater) {
        funcView = inflater.inflate(R.layout.button_topbar_photo_text, null);
        funcView.setId(getFuncId());
        textView = (TextView) funcView.findViewById(R.id.func_text);
        if (getFuncTextRes() > 0) {
            textView.setText(getFuncTextRes());
        } else {
            textView.setText(getFuncText());
        }
        // Both the container and its text are disabled, so the button neither responds nor looks
        // active until reView sees an edit.
        getFuncView().setEnabled(false);
        getTextView().setEnabled(false);
        return funcView;
    }
    
    /**
     * Must run after initFuncView because it uses the views created there. The button reflects the
     * edited state only as of the last call.
     */
    public void reView(){
        if(((ChatGroupAnnouncementEditActivity)getActivity()).isEdited()){
            getFuncView().setEnabled(true);
            getTextView().setEnabled(true);
        }else{
            getFuncView().setEnabled(false);
            getTextView().setEnabled(false);
        }
    }
    
	

    @Override
    public void onclick(View v) {
        ((ChatGroupAnnouncementEditActivity)getActivity()).onComplete();
    }

}
