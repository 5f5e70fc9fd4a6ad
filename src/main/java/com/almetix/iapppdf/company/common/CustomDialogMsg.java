/*
 * Shows an AlertDialog with the caller's message, a title taken from the string resource named
 * dialog_title (looked up by name at runtime) and a layout inflated from layoutID. Each showDialog
 * call builds a new dialog and view, so getDialog and getView return null before the first call
 * and the latest instance after it.
 */
package com.almetix.iapppdf.company.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 自定义dialog提示框
 */
public class CustomDialogMsg implements AlmetixConstant{
	private final  Context context;
	private final  int layoutID;

	private  Dialog dialog;
	private  View view;

	public  Dialog getDialog() {
		return dialog;
	}
	
	public View getView() {
		return view;
	}

	public CustomDialogMsg(Context context,int layoutID){
		this.context=context;
		this.layoutID=layoutID;
	}
	/**
	 * 根据传值，更换对应的提示信息
	 * @param msg 提示信息
	 */
	public void showDialog(String msg){
		// getIdentifier returns 0 when no such resource exists, and getString(0) then throws.
		int resID=context.getResources().getIdentifier("dialog_title", "string", context.getPackageName());
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setTitle(context.getString(resID));
		view=LayoutInflater.from(context).inflate(layoutID, null);
		builder.setView(view);
		dialog= builder.create();
		// Back presses and outside taps do not close it; dismiss() does.
		dialog.setCancelable(false);
		dialog.show();
	}

	public void dismiss(){
		if(null!=dialog){
			dialog.dismiss();
		}
	}
}
