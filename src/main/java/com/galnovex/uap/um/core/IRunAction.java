package com.galnovex.uap.um.core;

import android.view.View;
import com.galnovex.uap.um.base.UMEventArgs;

public interface IRunAction {
	boolean runAction(String arg0, UMEventArgs arg1, View arg2);
}
