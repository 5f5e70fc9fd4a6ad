// Stand-in for fragmentation: a fragment with a window id that starts the next fragment on top of itself and pops back; its tag is its class name plus its window id.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment {

    /** The time the web runtime recorded when the last window started opening. */
    public static String openWindowTime;

    protected FragmentActivity _mActivity;
    protected Fragmentation mFragmentation;
    private String windowId;
    /** The frame that the next activity result goes to; "" when none. */
    protected String frameId;
    /** Whether the page listens for shakes. */
    protected boolean shake;

    static String tagOf(SupportFragment fragment) {
        return fragment.getClass().getName() + fragment.getWindowId();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentActivity) {
            _mActivity = (FragmentActivity) activity;
            mFragmentation = new Fragmentation(_mActivity);
        }
    }

    public String getWindowId() {
        return windowId;
    }

    public void setWindowId(String windowId) {
        this.windowId = windowId;
    }

    public void setFrameId(String frameId) {
        this.frameId = frameId;
    }

    /** Called when the fragment's page has finished loading; windows that show a bar override it. */
    public void loadFinish() {
    }

    /** Hides this fragment and shows the given one above it, as a back-stack entry. */
    public void start(SupportFragment toFragment) {
        String tag = tagOf(toFragment);
        FragmentTransaction ft = beginTransaction();
        ft.hide(this).add(getId(), toFragment, tag).addToBackStack(tag).commitAllowingStateLoss();
        SupportActivity activity = supportActivity();
        if (activity != null) {
            activity.fragmentsList.addLast(tag);
        }
    }

    /** Replaces this fragment by the given one. */
    public void startWithPop(SupportFragment toFragment) {
        String tag = tagOf(toFragment);
        String ownTag = getTag();
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
        FragmentTransaction ft = beginTransaction();
        ft.remove(this).add(getId(), toFragment, tag);
        if (fm.getBackStackEntryCount() > 0) {
            ft.addToBackStack(tag);
        }
        ft.commitAllowingStateLoss();
        SupportActivity activity = supportActivity();
        if (activity != null) {
            if (!activity.fragmentsList.isEmpty() && activity.fragmentsList.getLast().equals(ownTag)) {
                activity.fragmentsList.removeLast();
            }
            activity.fragmentsList.addLast(tag);
        }
    }

    /** Pops the top back-stack entry. */
    public void pop() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            fm.popBackStack();
        }
    }

    /**
     * Pops every entry above the fragment of the given window id (that fragment's own entry too when
     * includeTargetFragment). The class name is used when no fragment of that window id is found.
     */
    public void popTo(String fragmentClassName, String targetWindowId, boolean includeTargetFragment) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        String targetTag = fragmentClassName + targetWindowId;
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof SupportFragment && targetWindowId != null
                    && targetWindowId.equals(((SupportFragment) fragment).getWindowId())) {
                targetTag = fragment.getTag();
                break;
            }
        }
        int flags = includeTargetFragment ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0;
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            if (targetTag != null && targetTag.equals(fm.getBackStackEntryAt(i).getName())) {
                fm.popBackStack(targetTag, flags);
                return;
            }
        }
        // the target is the root fragment: every entry lies above it
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private FragmentTransaction beginTransaction() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        SupportActivity activity = supportActivity();
        FragmentAnimator animator = activity != null ? activity.getFragmentAnimator() : null;
        if (animator == null || animator.isAnimated()) {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        return ft;
    }

    private SupportActivity supportActivity() {
        Activity activity = getActivity();
        return activity instanceof SupportActivity ? (SupportActivity) activity : null;
    }
}
