/*
 * Abstract base for screens with a second-level title bar. It provides title bar accessors, a
 * single reusable progress dialog and a permission request helper. initView binds the title views
 * by id; a subclass that sets its own layout after super.onCreate must include those ids and call
 * initView before using mTitle or the bar buttons. Permission requests store their callback by
 * request code and report granted and denied names either at once or from
 * onRequestPermissionsResult.
 */
package com.galnovex.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.BaseActivity;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.view.TextViewPlus;
import com.galnovex.email.custom.UnifyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class SecondTitleActivity extends BaseActivity {

	private UnifyProgressDialog progressDialog;
	public FrameLayout mSecondTitleLayout;
	public LinearLayout mTitleContent;
	public TextViewPlus mBack;
	public TextView mTitle;
	public TextView mRight;
	private String mParentTitleName;
	public View mActionBarLine;
	/**
	 * Back finishes the screen with a slide animation.
	 */
	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SecondTitleActivity.this.finish();
			SecondTitleActivity.this.overridePendingTransition(R.anim.ism_base_slide_left_in,
					R.anim.ism_base_slide_right_out);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second_title);
	}
	
	public void setTitle(String text) {
		mTitle.setText(text);
		
	}
	
	public void setRightBtn(String text,OnClickListener listener){
		mRight.setText(text);
		mRight.setOnClickListener(listener);
		mRight.setVisibility(View.VISIBLE);
		// This overload always uses a fixed blue; the next one parses a caller-supplied colour
		// string.
		mRight.setTextColor(Color.parseColor("#2ca3ff"));
	}
	
	public void setRightBtn(String text,OnClickListener listener,String textColor){
		mRight.setText(text);
		mRight.setOnClickListener(listener);
		mRight.setVisibility(View.VISIBLE);
		mRight.setTextColor(Color.parseColor(textColor));
	}
	
	public void setLeftBtn(String text,OnClickListener listener,int textColor){
		mBack.setText(text);
		mBack.setOnClickListener(listener);
		mBack.setVisibility(View.VISIBLE);
		mBack.setTextColor(textColor);
		mBack.setDrawable(-1, -1);
	}
	
	protected void initView() {
		mSecondTitleLayout = (FrameLayout) findViewById(R.id.second_title_layout);
		mTitleContent = (LinearLayout) findViewById(R.id.title_content);
		mBack = (TextViewPlus) findViewById(R.id.back);
		mBack.setOnClickListener(backListener);
		mBack.setText(mParentTitleName);
		mTitle = (TextView) findViewById(R.id.title);
		mRight = (TextView) findViewById(R.id.right);
		mActionBarLine = findViewById(R.id.action_bar_line);
	}
	
	/**
	 * 文本信息加载对话框
	 * 
	 * @param message
	 */
	public void showProgressDialog(String message) {
		// The dialog is built once, so only the first message is used; later messages are ignored.
		if (progressDialog == null) {
			progressDialog = new UnifyProgressDialog(this, message);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		// A dialog that is already showing is dismissed and shown again instead of being stacked.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void removeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	protected void setOnClickListenerForView(View[] views ,OnClickListener l){
		for (View view : views) {
			view.setOnClickListener(l);
		}
	}
	
	/**
	 * Maps each request code to its callback. Entries are not removed, so a later result with the
	 * same code reaches the same callback.
	 */
	private SparseArray<PermissionCallBack> mPermissionMap = new SparseArray<PermissionCallBack>();
	/**
	 * Granted names shared between a request and its result. It is cleared only after a callback
	 * receives it.
	 */
	private ArrayList<String> mSuccessList = new ArrayList<String>();
	
	public void requestPermission(int requestCode, String permission, PermissionCallBack callBack) {
		requestPermission(requestCode,new String[]{permission},callBack);
	}
	
	/**
	 * On API 23 and later, granted names are collected, names needing a rationale trigger at most
	 * one dialog and are neither requested nor reported, and the rest are requested. Below API 23,
	 * every name is reported as granted. A null callback does nothing.
	 */
	public void requestPermission(final int requestCode, final String[] permissions, final PermissionCallBack callBack) {
		if (callBack != null) {
			List<String> requestPermission = new ArrayList<String>();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean flag=false;
				for (String string : permissions) {
					if (ContextCompat.checkSelfPermission(this, string) == PackageManager.PERMISSION_GRANTED) {
						mSuccessList.add(string);
					}else {
						// Should we show an explanation?
					    if (ActivityCompat.shouldShowRequestPermissionRationale(this,string)) {
							if(!flag){
								permissionNotify();
								flag=true;
							}
					    	
						}else {
							requestPermission.add(string);
						}
					}
				}
				if (requestPermission.size()>0) {
					mPermissionMap.put(requestCode, callBack);
					//请求权限
					ActivityCompat.requestPermissions(this, requestPermission.toArray(new String[requestPermission.size()]), requestCode);
				}else {
					// When nothing is requested, the callback runs only if something was granted.
					// If every name needs a rationale, it is not called.
					if (mSuccessList.size()>0) {
						callBack.permissionResult(mSuccessList.toArray(new String[mSuccessList.size()]),null);
						mSuccessList.clear();
					}
				}
			}else {
				callBack.permissionResult(permissions, null);
			}
		}
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		List<String> denied = new ArrayList<String>();
		// An empty grant array, as Android returns when the request is interrupted, produces no
		// callback.
		if (grantResults.length > 0){
			PermissionCallBack callBack = mPermissionMap.get(requestCode);
			if (callBack != null) {
				for(int i = 0; i <grantResults.length;i++){
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED){
						mSuccessList.add(permissions[i]);
					}else {
						denied.add(permissions[i]);
					}
				}
				//回调
				callBack.permissionResult(mSuccessList.size() > 0 ? mSuccessList.toArray(new String[mSuccessList.size()]): null,
						denied.size() > 0 ? denied.toArray(new String[denied.size()]):null);
				if (mSuccessList.size() > 0 ) {
					 mSuccessList.clear();
				}
			}
		}
	}

	private void permissionNotify() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.email_permission_title)).setMessage(R.string.email_permission_message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
	
	/**
	 * Exact, case-sensitive linear search of the array.
	 */
	protected boolean isHasPermission(String permission,String[] permissions){
		boolean flag=false;
		for (String string : permissions) {
			if (string.equals(permission)) {
				flag=true;
				break;
			}
		}
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the window is destroyed.
		removeProgressDialog();
		super.onDestroy();
	}
}
