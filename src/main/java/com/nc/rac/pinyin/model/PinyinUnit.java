package com.nc.rac.pinyin.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One unit of a name: a Chinese character with its readings (isPinyin true), or a run of other
 * characters matched digit for digit; startPosition is where it starts in the name.
 */
public class PinyinUnit {
    private boolean pinyin;
    private int startPosition;
    private final List<PinyinBaseUnit> pinyinBaseUnitIndex = new ArrayList<PinyinBaseUnit>();

    public PinyinUnit(boolean pinyin, int startPosition) {
        this.pinyin = pinyin;
        this.startPosition = startPosition;
    }

    public boolean isPinyin() {
        return pinyin;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public List<PinyinBaseUnit> getPinyinBaseUnitIndex() {
        return pinyinBaseUnitIndex;
    }
}
