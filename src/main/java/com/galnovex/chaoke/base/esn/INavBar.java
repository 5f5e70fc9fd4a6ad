package com.galnovex.chaoke.base.esn;

import com.galnovex.chaoke.base.esn.view.NavBar;

/**
 * Implemented by a screen with a NavBar, so the fragments it hosts can reach its title bar.
 */
public interface INavBar {
    NavBar getNavBar();

    void updateNavTitle(String title);
}
