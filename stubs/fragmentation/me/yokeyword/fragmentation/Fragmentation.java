// Stand-in for fragmentation: finds and removes an activity's fragments by tag.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class Fragmentation {

    private final FragmentActivity mActivity;

    public Fragmentation(FragmentActivity activity) {
        mActivity = activity;
    }

    /** The SupportFragment with that tag in the activity, or null. */
    public static SupportFragment getFragmentByTag(Context context, String tag) {
        if (!(context instanceof FragmentActivity) || tag == null) {
            return null;
        }
        Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(tag);
        return fragment instanceof SupportFragment ? (SupportFragment) fragment : null;
    }

    /** Removes the fragment with that tag from the activity. */
    public void remove(String tag) {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
