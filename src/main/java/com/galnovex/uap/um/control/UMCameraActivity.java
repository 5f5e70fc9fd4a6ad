/*
 * Shows one UMCamera1 full-screen, inside a centred LinearLayout built in code rather than from a
 * layout resource; UMCameraBtn starts this activity on click. The framework lifecycle hooks do
 * nothing, and the name getters return null.
 */
package com.galnovex.uap.um.control;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galnovex.uap.um.core.UMActivity;

public class UMCameraActivity extends UMActivity {
	
	private UMCamera1 cam;
	private LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 layout=new LinearLayout(this);
		 layout.setGravity(Gravity.CENTER);
		 setContentView(layout);
		 
		 initUMCamera();
	}

	@Override
	public void onInit(Bundle bundle) {

	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onReturn(String actionID, Object result) {
	}

	@Override
	public void onAfterInit() {
	}

	@Override
	public String getControllerName() {
		return null;
	}

	@Override
	public String getNameSpace() {
		return null;
	}

	@Override
	public String getContextName() {
		return null;
	}
	
	public void initUMCamera(){
	  	   // Passing the activity as the context satisfies the UMActivity cast that
	  	   // UMCamera1.setArgs makes when it fires "oncomplete".
	  	   cam = new UMCamera1(this);
	  	   // MATCH_PARENT in both directions lets the preview fill the whole layout.
	  	   FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
	  	   layout.addView(cam,flp);
	}
	
}
