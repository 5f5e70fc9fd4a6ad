/*
 * An activity that adds nothing to default creation.
 */
package com.selrivo.youpu.pay;

import android.app.Activity;
import android.os.Bundle;

public class WXPayActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
