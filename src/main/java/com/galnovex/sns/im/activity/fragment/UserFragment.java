package com.galnovex.sns.im.activity.fragment;

import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.entity.IUserSelectListener;

/**
 * A page of people or groups to pick from. The host sets the mode: select (check boxes, each
 * change goes to the listener's selectChange) or custom click (a tap goes to onUserclick).
 */
public abstract class UserFragment extends BaseFragment {

    private boolean select;
    private boolean customClick;
    private IUserSelectListener userSelectListener;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isCustomClick() {
        return customClick;
    }

    public void setCustomClick(boolean customClick) {
        this.customClick = customClick;
    }

    public IUserSelectListener getUserSelectListener() {
        return userSelectListener;
    }

    public void setUserSelectListener(IUserSelectListener userSelectListener) {
        this.userSelectListener = userSelectListener;
    }

    /**
     * The selection changed elsewhere: the list shows it again.
     */
    public abstract void dataChanged();
}
