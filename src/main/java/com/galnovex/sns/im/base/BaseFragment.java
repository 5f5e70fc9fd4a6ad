/*
 * Base fragment that inflates a layout chosen by the subclass, keeps a weak handle on its host
 * activity, and gates actions on runtime permissions. onAttach stores the host and builds the
 * permission checker, so checkPermissions and getFragmentActivity need onAttach to have run with a
 * FragmentActivity host. onCreateView inflates the layout and then hands the root view to the
 * subclass's initView.
 */
package com.galnovex.sns.im.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.activity.SimpleTopbarActivity;
import com.galnovex.sns.im.base.permission.PermissionsActivity;
import com.galnovex.sns.im.base.permission.PermissionsChecker;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends Fragment {
    /**
     * Held weakly, so this fragment does not keep the host activity from being garbage-collected.
     */
    private WeakReference<FragmentActivity> refActivity;

    /**
     * The same request code 1 is used for every permission request made through this class.
     */
    private static final int REQUEST_CODE = 1;

    protected PermissionsChecker permissionsChecker;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = null;
        // A layout id of 0 means no view: initView is skipped and null is returned.
        if (getLayoutId() != 0) {
            // attachToRoot is false because the fragment manager adds the view to the container
            // itself.
            view = inflater.inflate(getLayoutId(), container, false);
            initView(inflater, view);
        }
        return view;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentActivity) {
            setActivity((FragmentActivity) activity);
            permissionsChecker = new PermissionsChecker(getFragmentActivity());
        }
    }

    /**
     * 加载页面资源
     *
     * @return
     */
    protected abstract int getLayoutId();

    protected abstract void initView(LayoutInflater inflater, View rootview);

    /**
     * 权限校验
     *
     * @param permissions
     * @return
     */
    protected boolean checkPermissions(String[] permissions) {
        // Returns false after launching the permission screen if any permission is missing; true
        // means all are granted and the caller may go on.
        if (permissionsChecker.lacksPermissions(permissions)) {
            PermissionsActivity.startActivityForResult(getFragmentActivity(), REQUEST_CODE, permissions);
            return false;
        }
        return true;
    }

    public void setActivity(FragmentActivity activity) {
        this.refActivity = new WeakReference<>(activity);
    }

    public FragmentActivity getFragmentActivity() {
        // Null before attach or once the activity has been collected.
        return refActivity.get();
    }

    public void setActivityTitle(String title) {
        FragmentActivity act = getFragmentActivity();
        // Hosts that are not SimpleTopbarActivity ignore the title.
        if (act instanceof SimpleTopbarActivity) {
            ((SimpleTopbarActivity) act).resetTopbarTitle(title);
        }
    }
}
