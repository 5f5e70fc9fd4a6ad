package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class QZData implements Serializable {

    private boolean checked;
    private boolean child;
    private int teamId;
    private String teamName;
    private int qzId;
    private List<QZData> subChildren;
    private String qzName;
    private int isMainQz;
    private int isOuter;

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChild(boolean child) {
        this.child = child;
    }

    public int getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public int getQzId() {
        return qzId;
    }

    public List<QZData> getSubChildren() {
        return subChildren;
    }

    public String getQzName() {
        return qzName;
    }

    public int getIsMainQz() {
        return isMainQz;
    }

    public int getIsOuter() {
        return isOuter;
    }

    public boolean isChild() {
        return child;
    }
}
