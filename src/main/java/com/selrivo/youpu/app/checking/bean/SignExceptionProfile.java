/*
 * Holds one application filed for an exception day: the requested duration and cause as text, and
 * a progress step that getSetpName turns into a label.
 */
package com.selrivo.youpu.app.checking.bean;

import java.io.Serializable;

public class SignExceptionProfile implements Serializable {

    private static final long serialVersionUID = 1L;
    // 申请时长
    private String gap;
    // 申请原因
    private String cause;
    // 申请进度，1待审核 2已审核 其他未通过
    private int step;

    public String getGap() {
        return gap;
    }

    public void setGap(String gap) {
        this.gap = gap;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /**
     * Step 1 gives the pending label and 2 the reviewed label. Every other value, including the
     * default 0 and negatives, falls through to not-passed, so a profile whose step was never set
     * reads as rejected.
     */
    public String getSetpName() {
        String setpName = "";
        if (step == 1) {
            setpName = "待审核";
        } else if (step == 2) {
            setpName = "已审核";
        } else {
            setpName = "未通过";
        }
        return setpName;
    }

}
