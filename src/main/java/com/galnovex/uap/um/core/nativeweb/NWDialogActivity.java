package com.galnovex.uap.um.core.nativeweb;

import android.os.Bundle;
import android.view.Window;

/**
 * A native-web window opened as a dialog (no title, floating over its caller).
 */
public class NWDialogActivity extends NWWindowActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
