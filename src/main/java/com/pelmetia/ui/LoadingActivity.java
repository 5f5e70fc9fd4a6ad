/*
 * Hands the string extra to ServerConfigCodec.decryptAndApplyConfig together with the item_photo
 * group. It then returns RESULT_OK and finishes, all inside onCreate, while a loading dialog
 * shows.
 */
package com.pelmetia.ui;

import android.os.Bundle;
import android.view.Window;

import com.pelmetia.module.UpLoadFileGroup;
import com.pelmetia.util.ServerConfigCodec;

public class LoadingActivity extends BaseActivity {

	private UpLoadFileGroup group;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		showDialog("正在识别");
		group= (UpLoadFileGroup) getIntent().getSerializableExtra("item_photo");
		String d	= getIntent().getStringExtra("string");
		// A JSON= prefix of 5 characters is cut off before the call; the string extra must not be
		// null.
		if (d.startsWith("JSON=")){
			String json=d.substring(5);
			ServerConfigCodec.decryptAndApplyConfig(group,mContext,json);
		}else{
			ServerConfigCodec.decryptAndApplyConfig(group,mContext,d);
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDialog();
	}
	 

 


}
