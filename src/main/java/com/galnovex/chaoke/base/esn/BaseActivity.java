package com.galnovex.chaoke.base.esn;

/**
 * Base of screens that run without a login check (welcome, notifications, editors); it has the
 * dialogs and permission handling of MFragmentActivity.
 */
public class BaseActivity extends MFragmentActivity {
}
