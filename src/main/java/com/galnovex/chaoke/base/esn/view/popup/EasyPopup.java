package com.galnovex.chaoke.base.esn.view.popup;

import android.content.Context;
import android.view.View;

/**
 * A BaseCustomPopup whose whole content is one layout; menus of the PDF reader build on it.
 */
public abstract class EasyPopup extends BaseCustomPopup {

    public EasyPopup(Context context) {
        super(context);
    }

    @Override
    protected void initViews(View view) {
    }
}
