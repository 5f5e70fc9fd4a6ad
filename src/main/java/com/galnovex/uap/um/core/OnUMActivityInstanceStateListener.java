package com.galnovex.uap.um.core;

import android.os.Bundle;

public interface OnUMActivityInstanceStateListener {
	void onUMSaveInstanceState(UMActivity arg0, Bundle arg1);
}
