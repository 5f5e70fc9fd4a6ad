package com.nc.rac.pinyin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.nc.rac.pinyin.model.PinyinBaseUnit;
import com.nc.rac.pinyin.model.PinyinUnit;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class T9MatchPinyinUnitsTest {
    /** "张三": zhang = 94264, san = 726. */
    private static List<PinyinUnit> zhangSan() {
        List<PinyinUnit> units = new ArrayList<PinyinUnit>();
        PinyinUnit zhang = new PinyinUnit(true, 0);
        zhang.getPinyinBaseUnitIndex().add(new PinyinBaseUnit("zhang", "94264"));
        PinyinUnit san = new PinyinUnit(true, 1);
        san.getPinyinBaseUnitIndex().add(new PinyinBaseUnit("san", "726"));
        units.add(zhang);
        units.add(san);
        return units;
    }

    private static String match(String digits) {
        StringBuffer matched = new StringBuffer();
        return T9MatchPinyinUnits.matchPinyinUnits(zhangSan(), "张三", digits, matched) ? matched.toString() : null;
    }

    @Test
    public void initialsWholeSyllablesAndMixesMatch() {
        assertEquals("张三", match("97"));
        assertEquals("张", match("9426"));
        assertEquals("张三", match("9426472"));
        assertEquals("三", match("726"));
    }

    @Test
    public void digitsThatFitNoUnitDoNotMatch() {
        assertEquals(null, match("8"));
        assertEquals(null, match("9426488"));
        StringBuffer matched = new StringBuffer("x");
        assertFalse(T9MatchPinyinUnits.matchPinyinUnits(new ArrayList<PinyinUnit>(), "", "", matched));
        assertEquals("", matched.toString());
    }
}
