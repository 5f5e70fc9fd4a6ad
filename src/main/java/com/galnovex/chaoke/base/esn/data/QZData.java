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

    public QZData(int qzId, String qzName, String teamName, int isMainQz, int isOuter, int teamId, List<QZData> subChildren, boolean checked, boolean child) {
        this.qzId = qzId;
        this.qzName = qzName;
        this.teamName = teamName;
        this.isMainQz = isMainQz;
        this.isOuter = isOuter;
        this.teamId = teamId;
        this.subChildren = subChildren;
        this.checked = checked;
        this.child = child;
    }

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

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }
}
