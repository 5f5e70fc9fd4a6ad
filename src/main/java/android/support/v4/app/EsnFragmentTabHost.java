package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's tab host of the main screen: a FragmentTabHost whose set-up and add-tab calls the
 * main screen makes as setupTabs(context, manager, containerId) and addFragmentTab(tabSpec, fragmentClass, args).
 * Each tab's fragment is added on its tab's first show and then only hidden and shown, so it
 * keeps its views and its registrations (FragmentTabHost would detach and attach it).
 */
public class EsnFragmentTabHost extends FragmentTabHost implements TabHost.TabContentFactory {

	private FragmentManager manager;
	private int containerId;
	private final Map<String, Fragment> fragments = new HashMap<String, Fragment>();
	/** Tab indicators that TabHost put into the host itself instead of its tab row (Robolectric's TabHost shadow does). */
	private final List<View> indicators = new ArrayList<View>();

	public EsnFragmentTabHost(Context context) {
		super(context);
	}

	public EsnFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setupTabs(Context context, FragmentManager manager, int containerId) {
		setup(context, manager, containerId);
		this.manager = manager;
		this.containerId = containerId;
	}

	/** The tab row set up by setupTabs(context, manager, containerId), also before the host is on screen. */
	@Override
	public TabWidget getTabWidget() {
		return (TabWidget) findViewById(android.R.id.tabs);
	}

	/** The tab goes to TabHost alone (an empty content view), so FragmentTabHost holds no tab to detach. */
	public void addFragmentTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		if (!fragments.containsKey(tabSpec.getTag())) {
			Fragment kept = manager.findFragmentByTag(tabSpec.getTag());
			fragments.put(tabSpec.getTag(), kept != null ? kept : Fragment.instantiate(getContext(), clss.getName(), args));
		}
		int before = getChildCount();
		addTab(tabSpec.setContent(this));
		for (int i = before; i < getChildCount(); i++) {
			indicators.add(getChildAt(i));
		}
	}

	@Override
	public View createTabContent(String tag) {
		return new View(getContext());
	}

	@Override
	public void onTabChanged(String tabId) {
		if (isAttachedToWindow()) {
			showTab(tabId);
		}
		super.onTabChanged(tabId);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		showTab(getCurrentTabTag());
		manager.executePendingTransactions();
	}

	/**
	 * TabHost empties the tab content, where the kept fragments' views are too: they go back. Indicators that
	 * the host holds itself go too, as the tab row's do, so that a rebuild of the tabs can add them again.
	 */
	@Override
	public void clearAllTabs() {
		super.clearAllTabs();
		for (View indicator : indicators) {
			removeView(indicator);
		}
		indicators.clear();
		for (Fragment f : fragments.values()) {
			if (f.getView() != null && f.getView().getParent() == null) {
				((ViewGroup) findViewById(containerId)).addView(f.getView());
			}
		}
	}

	private void showTab(String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		for (Map.Entry<String, Fragment> tab : fragments.entrySet()) {
			// add() tags a fragment at once, so a tagged one was added (or restored) before
			if (!tab.getKey().equals(tag)) {
				if (tab.getValue().getTag() != null) {
					ft.hide(tab.getValue());
				}
			} else if (tab.getValue().getTag() == null) {
				ft.add(containerId, tab.getValue(), tag);
			} else {
				ft.show(tab.getValue());
			}
		}
		ft.commit();
	}
}
