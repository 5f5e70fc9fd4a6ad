/*
 * Declares the view/presenter pair for the group tabs: the presenter loads the tab list and builds
 * a fragment for each tab type, and the view receives the loaded list.
 */
package com.selrivo.youpu.contacts.mygroup;

import android.support.v4.app.Fragment;

import com.galnovex.chaoke.base.esn.base.BaseIPresenter;
import com.galnovex.chaoke.base.esn.base.BaseIView;
import com.galnovex.chaoke.base.esn.model.ItabData;

import java.util.List;

/**
 * 我的群组 Contract
 */

public interface MyGroupTabContract {
    interface View extends BaseIView<Presenter>
    {
        void setTypeList(List<ItabData> typeList);
    }

    interface Presenter extends BaseIPresenter
    {
        void loadTypeList();

        Fragment initFragment(int type);
    }
}
