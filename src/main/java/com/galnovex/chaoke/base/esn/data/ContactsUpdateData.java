package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class ContactsUpdateData implements Serializable {

    private boolean forceClearCache;
    private List<ContactsMember> update;
    private List<ContactsMember> del;
    private String updatetime;

    public boolean isForceClearCache() {
        return forceClearCache;
    }

    public List<ContactsMember> getUpdate() {
        return update;
    }

    public List<ContactsMember> getDel() {
        return del;
    }

    public String getUpdatetime() {
        return updatetime;
    }
}
