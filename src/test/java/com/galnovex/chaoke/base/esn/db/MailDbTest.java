package com.galnovex.chaoke.base.esn.db;

import static org.junit.Assert.assertEquals;


import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Items;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Headline pages cached by MailDb (on BaseDb) and read back page by page.
 */
@RunWith(RobolectricTestRunner.class)
public class MailDbTest {

    @Before
    public void setUp() {
        MailDb.clearInstance();
    }

    private static PageHolder page(int from, int to) {
        List<Items> items = new ArrayList<>();
        for (int id = from; id >= to; id--) {
            items.add(GsonUtils.toObject("{\"id\":" + id + ",\"title\":\"t" + id + "\"}", Items.class));
        }
        PageHolder holder = new PageHolder();
        holder.setDataList(items);
        return holder;
    }

    @Test
    public void storedPageIsReadBackNewestFirstAndStopsAtAGap() {
        MailDb db = MailDb.getInstance();
        db.createBathHeadline(page(30, 21), 1, 7, true);

        PageHolder holder = new PageHolder();
        holder.setMax_id(Integer.MAX_VALUE);
        holder = db.queryHeadline(holder, 7, 1);
        List<Items> read = holder.getDataList();
        assertEquals(10, read.size());
        assertEquals(30, read.get(0).getId());
        assertEquals("t21", read.get(9).getTitle());
        assertEquals(21, holder.getMax_id());

        // Nothing older is cached: the next page is empty.
        holder = db.queryHeadline(holder, 7, 1);
        assertEquals(0, holder.getDataList().size());
    }
}
