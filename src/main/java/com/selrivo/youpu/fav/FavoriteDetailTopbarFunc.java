/*
 * Supplies the one image button on the right of the favorite detail top bar. A click casts the
 * hosting activity to FavoriteTextDetailActivity and opens its action dialog, so it works only
 * inside that activity.
 */
package com.selrivo.youpu.fav;

import android.view.View;

import com.selrivo.youpu.R;
import com.galnovex.sns.im.ui.component.topbar.BaseTopImageBtnFunc;

public class FavoriteDetailTopbarFunc extends BaseTopImageBtnFunc {

    @Override
    public int getFuncIcon() {
        return R.drawable.cloud_disk_more;
    }

    @Override
    public int getFuncId() {
        return R.id.favorite_right_func;
    }

    @Override
    public void onclick(View v) {
        ((FavoriteTextDetailActivity) getActivity()).showActionDialog();
    }

    protected FavoriteDetailTopbarFunc() {
        super(null);
    }
}
