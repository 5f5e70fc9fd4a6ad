package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.TabHost;
import android.widget.TabWidget;

/**
 * The app's tab host of the main screen: a FragmentTabHost whose set-up and add-tab calls the
 * main screen makes as a(context, manager, containerId) and a(tabSpec, fragmentClass, args).
 */
public class EsnFragmentTabHost extends FragmentTabHost {

	public EsnFragmentTabHost(Context context) {
		super(context);
	}

	public EsnFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a(Context context, FragmentManager manager, int containerId) {
		setup(context, manager, containerId);
	}

	/** The tab row set up by a(context, manager, containerId), also before the host is on screen. */
	@Override
	public TabWidget getTabWidget() {
		return (TabWidget) findViewById(android.R.id.tabs);
	}

	public void a(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		addTab(tabSpec, clss, args);
	}
}
