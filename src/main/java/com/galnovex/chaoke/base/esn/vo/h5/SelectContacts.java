package com.galnovex.chaoke.base.esn.vo.h5;

import com.galnovex.chaoke.base.esn.vo.TalkMember;
import java.util.List;
import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class SelectContacts implements Serializable {

    private int type;
    private String multi;
    private String nav_color;
    private String nav_title;
    private int select_num;
    private int max_num;
    private List<TalkMember> select_list;
    private boolean canDel;
    private int qzid;

    public int getType() {
        return type;
    }

    public String getMulti() {
        return multi;
    }

    public String getNav_color() {
        return nav_color;
    }

    public String getNav_title() {
        return nav_title;
    }

    public int getSelect_num() {
        return select_num;
    }

    public int getMax_num() {
        return max_num;
    }

    public List<TalkMember> getSelect_list() {
        return select_list;
    }

    public boolean isCanDel() {
        return canDel;
    }

    public int getQzid() {
        return qzid;
    }
}
