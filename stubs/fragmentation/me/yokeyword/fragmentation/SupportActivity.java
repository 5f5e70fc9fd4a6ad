// Stand-in for fragmentation (the fork the summer runtime uses): a UM activity that holds a stack of SupportFragments; fragmentsList keeps their tags, oldest first.
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;

import java.util.LinkedList;
import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import com.galnovex.uap.um.core.UMActivity;

public abstract class SupportActivity extends UMActivity {

    public LinkedList<String> fragmentsList = new LinkedList<String>();
    private FragmentAnimator mFragmentAnimator = new DefaultHorizontalAnimator();
    /** The folder (file:// url) the light app's pages are loaded from. */
    protected String mAndroidFilePath;
    /** The frame that the next activity result goes to; "" when none. */
    protected String frameId;
    private Fragmentation mFragmentation;

    public String getmAndroidFilePath() {
        return mAndroidFilePath;
    }

    public void setmAndroidFilePath(String androidFilePath) {
        mAndroidFilePath = androidFilePath;
    }

    public void setFrameId(String frameId) {
        this.frameId = frameId;
    }

    public Fragmentation getFragmentation() {
        if (mFragmentation == null) {
            mFragmentation = new Fragmentation(this);
        }
        return mFragmentation;
    }

    /** Shows the first fragment in the container, without a back-stack entry. */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, toFragment, SupportFragment.tagOf(toFragment))
                .commitAllowingStateLoss();
    }

    /** The last added SupportFragment that is not hidden, or null. */
    public SupportFragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof SupportFragment && fragment.isAdded() && !fragment.isHidden()) {
                return (SupportFragment) fragment;
            }
        }
        return null;
    }

    public FragmentAnimator getFragmentAnimator() {
        return mFragmentAnimator;
    }

    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        mFragmentAnimator = fragmentAnimator;
    }
}
