package com.galnovex.uap.um.core.agent;

import android.view.View;

/**
 * A page as the scripts see it: controls registered by name and found again by it.
 */
public interface PageAgent extends ControlAgent {
	void registerControl(int id, String name);

	View findViewByName(String name);
}
