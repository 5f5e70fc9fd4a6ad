package com.galnovex.chaoke.base.esn.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's tab and page fragments.
 */
public class BaseStatFragment extends Fragment {
}
