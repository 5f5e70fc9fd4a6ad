package com.galnovex.uap.um.base;

import android.content.Context;
import android.widget.LinearLayout;

import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.SimpleBinderGroup;

/**
 * A vertical layout that binds its children as one group.
 */
public class LayoutBinderGroup extends LinearLayout implements IBindingAble {
	private IBinder binder;

	public LayoutBinderGroup(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	@Override
	public IBinder getBinder() {
		return getBinder(false);
	}

	@Override
	public IBinder getBinder(boolean notCreateWhenNull) {
		if (binder == null && !notCreateWhenNull) {
			binder = new SimpleBinderGroup();
			binder.setControl(this);
		}
		return binder;
	}

	@Override
	public void setBinder(IBinder binder) {
		this.binder = binder;
	}
}
