/*
 * Base for top-bar activities that act as the view for a presenter of type T, adding a check for
 * whether code runs on the main thread.
 */
package com.galnovex.sns.im.base;

import android.os.Looper;

import com.galnovex.chaoke.base.esn.base.BaseIPresenter;
import com.galnovex.chaoke.base.esn.base.BaseIView;
import com.galnovex.sns.im.activity.SimpleTopbarActivity;

public abstract class BasePresenterSimpleTopbarActivity<T extends BaseIPresenter> extends SimpleTopbarActivity implements BaseIView<T> {
    public boolean isMainThread()  {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
