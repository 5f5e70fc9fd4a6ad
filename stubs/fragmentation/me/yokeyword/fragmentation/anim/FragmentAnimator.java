// Stand-in for fragmentation: the animations used when a fragment is started or popped.
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {

    protected int enter;
    protected int exit;
    protected int popEnter;
    protected int popExit;

    public int getEnter() {
        return enter;
    }

    public int getExit() {
        return exit;
    }

    public int getPopEnter() {
        return popEnter;
    }

    public int getPopExit() {
        return popExit;
    }

    /** Whether fragment changes animate at all. */
    public boolean isAnimated() {
        return true;
    }
}
