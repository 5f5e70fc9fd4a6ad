/*
 * Web page fragment that, when hosted by an INavBar activity, shows the host's nav bar and sets
 * its title. The title defaults to "企业门户" unless MainActivity supplies a non-empty tab title for
 * key 100. onActivityCreated also loads MainActivity's portal URL. onHiddenChanged repeats the
 * title setup each time the fragment is shown again, but does not reload the page.
 */
package com.selrivo.youpu.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.util.StringUtil;

public class NavBarFragment extends WebBrowserFragment {

    private INavBar navBarHost;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // navBarHost stays null for other hosts, and every nav bar update below is then skipped.
        if (activity instanceof INavBar) {
            navBarHost = (INavBar) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String title = "企业门户";

        // The portal page loads only when the host provides a nav bar and is a MainActivity.
        if (navBarHost != null && navBarHost.getNavBar() != null) {
            navBarHost.getNavBar().setVisibility(View.VISIBLE);
            navBarHost.getNavBar().hideTitleIndicator();
            if (getActivity() instanceof MainActivity) {
                String incomingTitle = ((MainActivity) getActivity()).getTabTitle(100);
                if (!StringUtil.isEmptyOrNull(incomingTitle)) {
                    title = incomingTitle;
                }
                String navigatedUrl = ((MainActivity) getActivity()).getPortalUrl();
                setNavBarVisible(false);
                loadUrl2(navigatedUrl);
            }
            navBarHost.getNavBar().setTitle(title);
            navBarHost.getNavBar().setNavNewsRightSign(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The nav bar is set up only when the fragment becomes visible, and nothing is done on
        // hiding.
        if (!hidden && navBarHost != null && navBarHost.getNavBar() != null) {
            navBarHost.getNavBar().setVisibility(View.VISIBLE);
            navBarHost.getNavBar().hideTitleIndicator();
            String title = "企业门户";
            if (getActivity() instanceof MainActivity) {
                String incomingTitle = ((MainActivity) getActivity()).getTabTitle(100);
                if (!StringUtil.isEmptyOrNull(incomingTitle)) {
                    title = incomingTitle;
                }
                setNavBarVisible(false);
            }

            navBarHost.getNavBar().setTitle(title);
            navBarHost.getNavBar().setNavNewsRightSign(false);

        }

        // The base class is notified after the nav bar has been updated.
        super.onHiddenChanged(hidden);
    }
}
