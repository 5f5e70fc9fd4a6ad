/*
 * Shows a themed dialog built from an inflated layout with an optional message, an optional single
 * button and a checkbox. The nested builder collects texts and a listener, then create() inflates
 * the layout and wires only the parts that were set. It keeps a reference to the checkbox so
 * isCheckboxChecked can later read it through that same builder. show() does nothing when the
 * owning context is an Activity that is finishing.
 */
package com.selrivo.youpu.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.util.StringUtil;

public class EditDialog extends Dialog{
	
	/**
	 * Kept only so show() can check whether its Activity is finishing.
	 */
	private Context context;
	public EditDialog(Context context, int theme) {
	    super(context, theme);
	    this.context = context;
	}

	public static class EditDialogBuilder {
	    
	    /**
	     * Assigned in create(); it is null until then, so isCheckboxChecked needs a builder whose
	     * create() has already run.
	     */
	    private CheckBox checkBox;
	    private Button button;
	    private TextView messageView;
	    
	    private Context context;
	    private String message;
	    private String checkboxText;
	    private String buttonText;
	    private boolean checked;
	    private DialogInterface.OnClickListener clickListener;

	    public EditDialogBuilder(Context context) {
	        this.context = context;
	    }

	    public EditDialogBuilder setMessage(String msg) {
	        this.message = msg;
	        return this;
	    }
	    
	    public EditDialogBuilder setCheckBox(String text, boolean checked) {
	        this.checked = checked;
	        this.checkboxText = text;
	        return this;
	    }

	    public EditDialogBuilder setButton(String text,DialogInterface.OnClickListener b) {
	    	
	    	this.buttonText = text;
	    	this.clickListener = b;
	    	return this;
	    }

	    public EditDialog create() {
	        LayoutInflater inflater = LayoutInflater
	                .from(context);
	        // instantiate the dialog with the custom Theme
	        final EditDialog dialog = new EditDialog(context,
	                R.style.alert_dialog);
	        View layout = inflater.inflate(R.layout.app_dialog_edit, null);
	        dialog.setContentView(layout);
	        // The button gets text and a handler only when both a listener and non-empty text were
	        // given; otherwise it keeps whatever the layout defines.
	        if(clickListener!=null && !StringUtil.isEmptyOrNull(buttonText)){
	        	button = (Button) layout.findViewById(R.id.btn);
	        	button.setText(buttonText);
		        button.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	// Reports the click as BUTTON3 and then dismisses, so the listener need
	                	// not close the dialog itself.
	                	clickListener.onClick(dialog, BUTTON3);
	                	dialog.dismiss();
	                }
	            });
	        }

	        if(!StringUtil.isEmptyOrNull(message)){
	        	messageView = (TextView) layout.findViewById(R.id.tv_msg);
	        	messageView.setText(message);
	        }
	        // Looked up even without checkbox text so isCheckboxChecked can read it; the given
	        // checked state is applied only when text was set.
	        checkBox = (CheckBox) layout.findViewById(R.id.checkbox);
	        if(!StringUtil.isEmptyOrNull(checkboxText)){
	        	checkBox.setText(checkboxText);
	        	checkBox.setChecked(checked);
	        }
	        return dialog;
	    }
	}
	
	@Override
	public void show() {
		// Non-Activity contexts, and a null context, always fall through to showing.
		if(context !=null && context instanceof Activity && ((Activity)context).isFinishing())
			return;
		super.show();
	}
	/**
	 * Reads the checkbox held by the given builder rather than anything on this dialog, so pass
	 * the builder that created it.
	 */
	public boolean isCheckboxChecked(EditDialogBuilder b){
		return b.checkBox.isChecked();
	}
}
