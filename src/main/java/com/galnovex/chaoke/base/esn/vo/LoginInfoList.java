/*
 * Carries the result of a login: the LoginInfo user, a list of strings called select, NC user
 * info, and account-protection info. All four are set and read only through plain accessors.
 */
package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginInfoList implements Serializable{
    private LoginInfo user;
    /**
     * Holds raw strings whose meaning is not interpreted here. It may be null when never set.
     */
    private ArrayList<String> select;
    private NCUserInfo nc;
    private AccountProtectInfo accountProtected;

    public NCUserInfo getNc() {
        return nc;
    }

    public void setNc(NCUserInfo nc) {
        this.nc = nc;
    }

    public ArrayList<String> getSelect() {
        return select;
    }

    public void setSelect(ArrayList<String> select) {
        this.select = select;
    }

    public LoginInfo getUser() {
        return user;
    }

    public void setUser(LoginInfo user) {
        this.user = user;
    }

    public AccountProtectInfo getAccountProtected() {
        return accountProtected;
    }

    public void setAccountProtected(AccountProtectInfo accountProtected) {
        this.accountProtected = accountProtected;
    }
}
