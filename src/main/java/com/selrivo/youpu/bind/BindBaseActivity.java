/*
 * Hosts the binding fragments. Each attached BindBaseFragment reports itself through
 * onFragmentAttached, and the latest one is kept as currentFragment so that back handling and
 * subclasses can query it.
 */
package com.selrivo.youpu.bind;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.galnovex.chaoke.base.esn.MFragmentActivity;

public class BindBaseActivity extends MFragmentActivity implements BindBaseFragment.BindFragmentListener{

    protected FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    public void onFragmentAttached(BindBaseFragment fragment) {
        currentFragment = fragment;
    }
    
    public BindBaseFragment getCurrentFragment() {
    	return currentFragment;
    }

    private BindBaseFragment currentFragment;

    @Override
    public void onBackPressed() {
    	// While the current fragment's isBindEnabled returns true, back presses are ignored
    	// entirely. Otherwise the fragment back stack is popped first, and the activity closes
    	// only when that stack is empty.
    	if(currentFragment == null || !currentFragment.isBindEnabled()){
    		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            	super.onBackPressed();
            } else {
            	getSupportFragmentManager().popBackStack();
            }
    	}
    }
}
