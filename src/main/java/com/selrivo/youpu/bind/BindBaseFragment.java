/*
 * Base class for the fragments of the phone and email binding flows. A static factory maps an
 * integer type to a concrete fragment and attaches the given arguments. onAttach requires the host
 * activity to implement BindFragmentListener and reports each attached fragment to it. onResume
 * routes nav bar clicks to the fragment, so the left nav button acts as back.
 */
package com.selrivo.youpu.bind;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.BaseViewFragment;
import com.galnovex.chaoke.base.esn.view.NavBar;

public abstract class BindBaseFragment extends BaseViewFragment implements View.OnClickListener {
    /**
     * Set in onAttach to the host activity; it is null until the fragment is attached.
     */
    protected BindFragmentListener listener;

    public interface BindFragmentListener {
        void onFragmentAttached(BindBaseFragment fragment);
    }

    enum BIND_STATE {
        // 未绑定
        NOT_BIND,
        // 未验证
        NOT_VERIFY,
        // 已经绑定
        BIND
    }

    protected abstract boolean isBindEnabled();

    /**
     * 获取指定的BindBaseFragment
     */
    public static BindBaseFragment createFragment(int type, Bundle bundle) {
        // Types 0 to 3 build the phone fragments and 4 to 6 the email ones. Any other value
        // returns null without setting arguments, so createFragment(7, b) gives null.
        BindBaseFragment fragment = null;
        switch (type) {
            case 0:
                fragment = new BindPhoneFragment();
                break;
            case 1:
                fragment = new PhoneBindFragment();
                break;
            case 2:
                fragment = new VerifyCodeFragment();
                break;
            case 3:
                fragment = new BindPhoneFinishFragment();
                break;
            case 4:
                fragment = new BindEmailFragment();
                break;
            case 5:
                fragment = new EmailBindFragment();
                break;
            case 6:
                fragment = new EmailBindFinishFragment();
                break;
        }

        if (fragment != null) {
            fragment.setArguments(bundle);
        }

        return fragment;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with a ClassCastException when the host does not implement the listener.
        if (!(activity instanceof BindFragmentListener)) {
            throw new ClassCastException(activity.toString() + " must implement BackHandledListener");
        }

        listener = (BindFragmentListener) activity;
        listener.onFragmentAttached(this);
    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        View rootView = getView();
        // getView() is null before the view is created, and then the nav bar wiring is skipped;
        // otherwise it is redone on every resume.
        if (rootView != null) {
            NavBar navBar = (NavBar) rootView.findViewById(R.id.nav_bar);
            navBar.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Only the left nav button is handled, and it defers to the activity's back handling;
            // other ids are ignored.
            case R.id.nav_left_bt:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

}
