/*
 * Holds a sign-in work setup: the current shift, a list of work dates, three int flags and the
 * latest shift's name. Two of the flags are read back through boolean helpers and isShowPrompt is
 * returned raw.
 */
package com.selrivo.youpu.vo;

import java.util.List;

public class SignWork {
    private SignWorkShift workShift;
    private List<SignWorkDate> workDate;
    private int isGathered;
    private int isShowPrompt;
    private int isWorkShift;
    private String workShiftName;// 最新班次的名称

    public SignWorkShift getWorkShift() {
        return workShift;
    }

    public void setWorkShift(SignWorkShift workShift) {
        this.workShift = workShift;
    }

    public List<SignWorkDate> getWorkDate() {
        return workDate;
    }

    public void setWorkDate(List<SignWorkDate> workDate) {
        this.workDate = workDate;
    }

    public int getIsShowPrompt() {
        return isShowPrompt;
    }

    public void setIsShowPrompt(int isShowPrompt) {
        this.isShowPrompt = isShowPrompt;
    }

    /**
     * True only for exactly 1, so a value of 2 gives false, unlike a greater-than-zero test.
     */
    public boolean isGathered() {
        return isGathered == 1;
    }

    public void setIsGathered(int isGathered) {
        this.isGathered = isGathered;
    }

    /**
     * Compares with ShiftType.SHIFT, so 1 gives true and 0 (NOSHIFT) or any other value gives
     * false.
     */
    public boolean isWorkShift() {
        return isWorkShift == ShiftType.SHIFT;
    }

    public void setIsWorkShift(int isWorkShift) {
        this.isWorkShift = isWorkShift;
    }

    public String getWorkShiftName() {
        return workShiftName;
    }

    public void setWorkShiftName(String workShiftName) {
        this.workShiftName = workShiftName;
    }

    public static class ShiftType {
        public static final int NOSHIFT = 0;// 固定班制
        public static final int SHIFT = 1;// 班次不同
    }
}
