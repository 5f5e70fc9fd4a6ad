/*
 * Right add button on the sub recent list; a tap asks the page provider from the
 * YYIMUIProviderHandler singleton to open the subscribe page from the host activity.
 */
package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.View;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;

public class SubRecentRightBtnfunc extends BaseTopImageBtnFunc {

    public SubRecentRightBtnfunc(Activity activity) {
        super(activity);
    }

    @Override
    public int getFuncId() {
        return R.id.sub_recent_right_func;
    }

    @Override
    public int getFuncIcon() {
        return R.drawable.contacts_ic_add;
    }

    @Override
    public void onclick(View view) {
        // No cast is made here, so this works with any Activity host.
        YYIMUIProviderHandler.getInstance().getEsnPageProvider()
                .openSubscribePage(getActivity());
    }
}
