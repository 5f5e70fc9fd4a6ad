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

    /**
     * Adds the fragment hidden above the top fragment (in its container, else the content view), so that it
     * loads before it is shown; the animation style is not played here.
     */
    public void startHideFragment(int styleRes, SupportFragment toFragment) {
        int containerId = android.R.id.content;
        if (mActivity instanceof SupportActivity) {
            SupportFragment top = ((SupportActivity) mActivity).getTopFragment();
            if (top != null && top.getId() != 0) {
                containerId = top.getId();
            }
        }
        String tag = SupportFragment.tagOf(toFragment);
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(containerId, toFragment, tag).hide(toFragment).commitAllowingStateLoss();
        if (mActivity instanceof SupportActivity) {
            ((SupportActivity) mActivity).fragmentsList.addLast(tag);
        }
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
