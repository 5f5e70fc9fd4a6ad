/*
 * Supplies the two group tabs and creates the fragment for a selected tab, passing along the
 * shared selection data and a title. loadTypeList builds the tab list and hands it to the view,
 * after which initFragment is called for each tab.
 */
package com.selrivo.youpu.contacts.mygroup;

import android.support.v4.app.Fragment;

import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.contacts.ContactsChatGroupFragment;
import com.selrivo.youpu.contacts.ContactsGQunzuFragment;
import com.selrivo.youpu.contacts.ContactsSelectDatas;
import com.selrivo.youpu.contacts.select.SelectInfo;
import com.galnovex.chaoke.base.esn.model.ItabData;
import com.galnovex.chaoke.base.esn.model.TabDataImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * PMyGroup
 */

public class MyGroupTabPresenter implements MyGroupTabContract.Presenter {
    private MyGroupTabContract.View mView;

    /**
     * Null until loadTypeList runs; kept afterwards.
     */
    private List<ItabData> mTypeList;


    private ContactsSelectDatas mSelectDatas;


    public MyGroupTabPresenter(MyGroupTabContract.View view)
    {
        mView = view;
    }

    @Override
    public void loadTypeList() {

        mTypeList = new ArrayList<>();
        // Tab order is internal groups first, then normal groups, each tagged with its GroupType
        // value.
        mTypeList.add(new TabDataImpl(YouPuApplication.getContext().getString(R.string.internal_group),GroupType.INTERNAL));
        mTypeList.add(new TabDataImpl(YouPuApplication.getContext().getString(R.string.normal_group),GroupType.NORMAL));

        mView.setTypeList(mTypeList);

    }

    @Override
    public Fragment initFragment(int type) {

        Fragment fragment = null;

        // Only INTERNAL yields the group fragment with UI type 1; any other value, NORMAL
        // included, falls through to the chat-group fragment.
        switch (type)
        {
            case GroupType.INTERNAL:
                ContactsGQunzuFragment contactsGQunzuFragment = ContactsGQunzuFragment.newInstance();
                // The selection data current at creation is passed; a later setSelectDatas does
                // not reach fragments that were already built.
                contactsGQunzuFragment.setSelectDatas(mSelectDatas);
                contactsGQunzuFragment.setUIType(1);
                contactsGQunzuFragment.setSelectInfo(new SelectInfo().setSelectTitle(YouPuApplication.getContext().getString(R.string.address_title_my_group)));
                fragment = contactsGQunzuFragment;
                break;
            default:
                ContactsChatGroupFragment contactsChatGroupFragment = new ContactsChatGroupFragment();
                contactsChatGroupFragment.setSelectDatas(mSelectDatas);
                contactsChatGroupFragment.setSelectInfo(new SelectInfo().setSelectTitle(YouPuApplication.getContext().getString(R.string.address_title_my_group)));
                fragment = contactsChatGroupFragment;
                break;
        }
        return fragment;

    }


    public void setSelectDatas(ContactsSelectDatas selectDatas)
    {
        this.mSelectDatas = selectDatas;
    }

    /**
     * Type tags stored in each tab and matched in initFragment.
     */
    public static class GroupType
    {
        public static final int INTERNAL = 1;
        public static final int NORMAL = 2;
    }

}
