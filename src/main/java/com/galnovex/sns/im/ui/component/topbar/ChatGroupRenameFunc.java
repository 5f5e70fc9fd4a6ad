/*
 * Save button for renaming a group chat. It starts disabled, and reView enables it while
 * ChatGroupRenameActivity holds a non-empty new name. A click renames only when that name differs
 * from the old one.
 */
package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChatGroupRenameActivity;

import org.jump.util.StringUtils;

/**
 * 类描述：完成功能
 * 
 */
public class ChatGroupRenameFunc extends BaseTopTextViewFunc {

	public ChatGroupRenameFunc(Activity activity) {
		super(activity);
	}

	@Override
	public int getFuncId() {
		return R.id.topbar_chat_group_rename;
	}


	public View initFuncView(LayoutInflater inflater) {
		funcView = inflater.inflate(R.layout.button_topbar_photo_text, null);
		funcView.setId(getFuncId());
		textView = (TextView) funcView.findViewById(R.id.func_text);
		// getFuncTextRes returns btn_save, a generated resource id and therefore positive. So the
		// save label is set here and getFuncText is not used.
		if (getFuncTextRes() > 0) {
			textView.setText(getFuncTextRes());
		} else {
			textView.setText(getFuncText());
		}
		getTextView().setEnabled(false);
		return funcView;
	}

	@Override
	protected int getFuncTextRes() {
		return R.string.btn_save;
	}
	
	@Override
	public void reView() {
	    String newChatGroupName = ((ChatGroupRenameActivity)getActivity()).getNewChatGroupName();
	    getTextView().setText(getFuncTextRes());
	    // Null and empty both count as no name. For example, an empty new name leaves the button
	    // disabled.
	    if(!StringUtils.isNullOrEmpty(newChatGroupName)){
	        getFuncView().setEnabled(true);
	        getTextView().setEnabled(true);
	    } else {
	        getFuncView().setEnabled(false);
	        getTextView().setEnabled(false);
	    }
        
    }

	@Override
	public void onclick(View v) {
		String oldChatGroupName = ((ChatGroupRenameActivity)getActivity()).getOldChatGroupName();
		String newChatGroupName = ((ChatGroupRenameActivity)getActivity()).getNewChatGroupName();
		// Skips the rename call when nothing changed. For example, old "Team" and new "Team" does
		// nothing, while new "Team A" calls reName.
		if(!newChatGroupName.equals(oldChatGroupName)){
			((ChatGroupRenameActivity)getActivity()).reName(newChatGroupName);
		}
	}

}
