package com.galnovex.sns.im.adapter;

import android.widget.BaseAdapter;

import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.IUserSelectListener;

/**
 * A list of people or groups to pick from, in the mode of the page that shows it: select (check
 * boxes) or custom click; the choices go to the user select listener.
 */
public abstract class UserAdapter extends BaseAdapter {

    private boolean select;
    private boolean customClick;
    private IUserSelectListener userSelectListener;

    public UserAdapter(boolean isSelect) {
        this.select = isSelect;
    }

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

    public boolean selectChange(IUser user, boolean add) {
        return userSelectListener != null && userSelectListener.selectChange(user, add);
    }

    public boolean isUserSelected(String id) {
        return userSelectListener != null && userSelectListener.isUserSelected(id);
    }

    public boolean isAlreadyExistsMembers(String id) {
        return userSelectListener != null && userSelectListener.isAlreadyExistsMembers(id);
    }

    public void onUserclick(IUser user) {
        if (userSelectListener != null) {
            userSelectListener.onUserclick(user);
        }
    }
}
