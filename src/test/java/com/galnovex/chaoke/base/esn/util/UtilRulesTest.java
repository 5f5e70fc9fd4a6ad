package com.galnovex.chaoke.base.esn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Rules of the base utilities that screens and storage rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void idListsForSqlAndRequests() {
        assertEquals("'1_2','3_4'", StringUtil.collectionToString(Arrays.asList("1_2", "3_4"), true, ","));
        assertEquals("5,6", StringUtil.collectionToString(Arrays.asList(5, 6), false, ","));
        assertEquals("a,b", StringUtil.trim(",,a,b,", ","));
        assertEquals(0, StringUtil.parseInt("x", 0));
        assertTrue(StringUtil.isEmptyOrNull("null"));
    }

    @Test
    public void listsAreSplitIntoBatches() {
        List<List<Integer>> groups = ListUtil.groupListByQuantity(Arrays.asList(1, 2, 3, 4, 5), 2);
        assertEquals(3, groups.size());
        assertEquals(Arrays.asList(5), groups.get(2));
        assertEquals(Arrays.asList(3, 4), ListUtil.subList(Arrays.asList(1, 2, 3, 4), 2, 9));
        assertTrue(ListUtil.subList(Arrays.asList(1, 2), 4, 6).isEmpty());
    }

    @Test
    public void storedPasswordsNeedTheirKey() {
        String coded = DESUtil.enCode("alice", "secret-1");
        assertFalse("secret-1".equals(coded));
        assertEquals("secret-1", DESUtil.deCode("alice", coded));
        assertNull(DESUtil.deCode("bob", coded));
    }

    @Test
    public void cachedEntriesExpire() throws Exception {
        ACache cache = ACache.getCatch(RuntimeEnvironment.getApplication());
        cache.put("k", "v");
        cache.put("short", "gone", 1);
        assertEquals("v", cache.getAsString("k"));
        assertEquals("gone", cache.getAsString("short"));
        Thread.sleep(1100);
        assertNull(cache.getAsString("short"));
        assertEquals("v", cache.getAsString("k"));
    }

    @Test
    public void lunarCalendarCells() {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2024, Calendar.FEBRUARY, 10);
        Lunar newYear = new Lunar(day.getTimeInMillis());
        assertEquals(1, newYear.getLunarDay());
        assertEquals("正", newYear.getLunarMonthString());
        assertEquals("春节", newYear.getLFestivalName());

        day.set(2024, Calendar.FEBRUARY, 9);
        assertEquals("除夕", new Lunar(day.getTimeInMillis()).getLFestivalName());

        day.set(2024, Calendar.DECEMBER, 21);
        assertEquals("冬至", new Lunar(day.getTimeInMillis()).getTermString());
        day.set(2024, Calendar.DECEMBER, 22);
        assertEquals("", new Lunar(day.getTimeInMillis()).getTermString());

        day.set(2024, Calendar.OCTOBER, 1);
        Lunar national = new Lunar(day.getTimeInMillis());
        assertEquals("国庆节", national.getSFestivalName());
        assertEquals("廿九", national.getLunarDayString());
    }

    @Test
    public void anAvatarUrlWithoutADotGetsItsThumbnail() {
        assertEquals("http://localhost/avatar/1021.thumb.jpg", AvatarManager.getAvatarUrl("http://localhost/avatar/1021"));
        assertEquals("http://localhost/avatar/1021.thumb.jpg", AvatarManager.getAvatarUrl("http://localhost/avatar/1021.thumb.jpg"));
    }
}
