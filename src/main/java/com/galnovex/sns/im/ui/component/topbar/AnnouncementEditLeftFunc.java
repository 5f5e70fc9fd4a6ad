/*
 * Cancel button for the announcement editor. A click opens a centered confirmation dialog. Only
 * the exit choice closes the host activity, and it hands RESULT_OK back to whoever started that
 * activity.
 */
package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.sns.im.R;

/**
 * 类描述：取消功能
 * 
 */
public class AnnouncementEditLeftFunc extends BaseTopTextViewFunc {


    public AnnouncementEditLeftFunc(Activity activity) {
        super(activity);
    }

    @Override
    public int getFuncId() {
        return R.id.announcement_edit_left_func;
    }

    @Override
    public View initFuncView(LayoutInflater inflater) {
        funcView = inflater.inflate(R.layout.button_topbar_text2, null);
        funcView.setId(getFuncId());
        textView = (TextView) funcView.findViewById(R.id.func_text);
        // A positive text resource from getFuncTextRes takes precedence. Otherwise the label falls
        // back to getFuncText, which is the localized cancel string.
        if (getFuncTextRes() > 0) {
            textView.setText(getFuncTextRes());
        } else {
            textView.setText(getFuncText());
        }
        return funcView;
    }
    
    protected String getFuncText(){
    	 return getActivity().getString(R.string.cancel);
    }

    @Override
    public void onclick(View v) {
    	showConfimDialog();
    	
    }
    
    
	/**
	 * 显示退出编辑确认对话框
	 */
	private void showConfimDialog() {
		new CustomDialog.Builder(getActivity()).setDialogLocation(Gravity.CENTER)
				.setMessage(getActivity().getString(R.string.im_exit_edit))
				.setGrivty(Gravity.CENTER)
				.setPositiveButton(getActivity().getString(R.string.im_exit), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								// The result is set before finish so that it is delivered with the
								// closing activity. The continue-editing button has no listener,
								// so only the exit button acts on the activity.
								getActivity().setResult(Activity.RESULT_OK);
								getActivity().finish();
							}
						})
				.setNegativeButton(getActivity().getString(R.string.im_continue_edit), null)
				.create().show();
	};

}
