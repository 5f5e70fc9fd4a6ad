/*
 * Vertical layout whose children are built at run time by running a DSL string through
 * RoyalBlueRunner, started by the value property or a direct loadDynamicView call. After a build
 * it fires oncompleted and, unless data binding is switched off, binds each binder symbol the
 * script produced. Binding goes through DynamicViewBinder, and the activity lifecycle callbacks do
 * nothing.
 */
package com.galnovex.uap.um.control;

import android.content.Context;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.DynamicViewBinder;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.core.IActivityEvents;
import com.galnovex.uap.um.core.IUMContextAccessor;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.royalblue.RoyalBlueRunner;
import com.galnovex.uap.um.royalblue.base.SymbolInfo;
import com.galnovex.uap.um.royalblue.base.SymbolType;

import java.util.Collection;

public class DynamicView extends XVerticalLayout implements IBindingAble,
		IActivityEvents {
	public static final String PREFIX = "dynamic";
	/**
	 * When false, loadDynamicView builds the views but skips binding.
	 */
	private boolean isDataBinding = true;
	private String currentDsl = "";

	public DynamicView(Context context) {
		super(context);
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void setup() {
		super.setup();
	}

	public void setIsDataBinding(boolean isBinding) {
		this.isDataBinding = isBinding;
	}

	public void loadDynamicView(String DSL, IUMContextAccessor ac) {
		// An empty DSL, a context that is not a UMActivity, or the DSL already loaded each return
		// without rebuilding. currentDsl changes only after a successful run, so a script that
		// failed is run again on the next call.
		synchronized (this) {
			if ("".equals(DSL))
				return;
			if (!(getContext() instanceof UMActivity))
				return;
			if (currentDsl.equals(DSL))
				return;
			UMActivity activity = (UMActivity) getContext();
			RoyalBlueRunner runner = new RoyalBlueRunner(activity);
			try {
				this.removeAllViews();
				runner.executeContent(this, DSL, true);
				currentDsl = DSL;
				mControl.onEvent("oncompleted", this, new UMEventArgs((UMActivity) getContext()));
				this.requestLayout();
			} catch (Exception e) {
				// Any failure while building or firing the event is rethrown as an Error, which a
				// catch of Exception does not catch.
				throw new Error(e);
			}

			// Bind
			if (isDataBinding) {
				Collection<SymbolInfo> symbols = runner.getContext()
						.getSymbolTable().values();
				for (SymbolInfo info : symbols) {
					if (info.getSymbolType() == SymbolType.BINDER) {
						IBinder symbolBinder = info.getBinder();
						// With a null accessor, as passed from setProperty, binders bind without a
						// new data source being set.
						if (ac != null) {
							symbolBinder.setDataSource(ac);
						}
						symbolBinder.dataBinding();
					}
				}
			}
		}
	}

	@Override
	public void setProperty(String arg0, String arg1) {
		if (arg0.equalsIgnoreCase("value"))
			loadDynamicView(arg1, null);
		else
			super.setProperty(arg0, arg1);

	}

	@Override
	public void setProperty(UMAttributeSet attrSet) {
		super.setProperty(attrSet);
	}

	@Override
	public void setEvent(String name, OnEventListener event) {
		super.setEvent(name, event);
	}

	@Override
	public IBinder getBinder(boolean autoCache) {
        return mControl.getBinder(this, DynamicViewBinder.class, autoCache);
	}

	@Override
	public IBinder getBinder() {

		return mControl.getBinder(this, DynamicViewBinder.class);
	}

	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {

	}
}
