/*
 * Turns the string is_admin flag into a boolean.
 */
package com.selrivo.youpu.vo;

public class GroupAdmin {

    private static final String GROUP_ADMIN = "1";    //表示该member是群管理员
    private String is_admin;    //是否为群管理员

    public void setIs_admin(String is_admin){
        this.is_admin = is_admin;
    }

    public boolean isAdmin(){
        // Calling equals on the constant means a null is_admin gives false instead of throwing;
        // only exactly "1" gives true.
        if (GROUP_ADMIN.equals(is_admin)){
            return true;
        }else {
            return false;
        }
    }


}
