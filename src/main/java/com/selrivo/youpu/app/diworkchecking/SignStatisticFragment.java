/*
 * Web page fragment for sign statistics that keeps a reference to its activity when that activity
 * implements SignHost. When its web view has no history yet, it hides its own nav bar and hands
 * the web view to the host with action 7. It sets the host's title on creation and again whenever
 * it is shown.
 */
package com.selrivo.youpu.app.diworkchecking;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserFragment;

public class SignStatisticFragment extends WebBrowserFragment {
    protected SignHost host;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SignHost) {
            host = (SignHost)activity;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateTitle();
        // An index of -1 means nothing has been loaded, so recreating the view with history
        // already present skips this step.
        if (getWebView().copyBackForwardList().getCurrentIndex() <= -1) {
            getNavBar().setVisibility(View.GONE);
            if (host != null) {
                host.dispatchAction(getWebView(), 7);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateTitle();
        }
    }

    private void updateTitle() {
        if (host != null) {
            host.getNavBar().setTitle(R.string.app_sign_statistic);
        }
    }
}
