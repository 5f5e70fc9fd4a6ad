package com.galnovex.chaoke.base.esn.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.data.ReplyData;
import com.galnovex.chaoke.base.esn.vo.Files;
import com.galnovex.chaoke.base.esn.vo.MemailFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Replies of a feed and drafts kept in the local database.
 */
@RunWith(RobolectricTestRunner.class)
public class DbInfoTest {

    @Before
    public void setUp() {
        DbInfo.clear();
    }

    private static ReplyData reply(int id, String ukey, long created) {
        ReplyData r = new ReplyData();
        r.setId(id);
        r.setuKey(ukey);
        r.setContent("reply " + id);
        r.setCreated(created);
        return r;
    }

    @Test
    public void localReplyWithFilesIsListedAndTakesTheServerIdOnceSent() {
        ReplyData local = reply(0, "uk-1", 3000L);
        Files files = new Files();
        files.setImage(new ArrayList<>(Arrays.asList(new MemailFile(null, "a.png", "/sdcard/a.png", 10L, "png"))));
        local.setFiles(files);
        DbInfo.Reply.insertReply(55, 16, local);
        DbInfo.Reply.batchInsertReply(55, 16, Arrays.asList(reply(10, "", 1000L), reply(11, "", 2000L)));
        DbInfo.Reply.batchInsertReply(56, 16, Arrays.asList(reply(12, "", 2500L)));

        List<ReplyData> list = DbInfo.Reply.queryReplyList(55, 16, Integer.MAX_VALUE, Long.MAX_VALUE, 10);
        assertEquals(3, list.size());
        assertEquals("uk-1", list.get(0).getuKey());
        assertEquals("a.png", list.get(0).getFiles().getImage().get(0).getName());
        assertEquals(11, list.get(1).getId());
        assertEquals(11, DbInfo.Reply.getMaxId(55, 16, Integer.MAX_VALUE));
        assertEquals(10, DbInfo.Reply.getMaxId(55, 16, 11));

        DbInfo.Reply.updateReplySendStatus("uk-1", 20, 0);
        assertEquals(20, DbInfo.Reply.getMaxId(55, 16, Integer.MAX_VALUE));

        DbInfo.Reply.deleteReply(55, 16, 10, "");
        assertEquals(2, DbInfo.Reply.queryReplyList(55, 16, Integer.MAX_VALUE, Long.MAX_VALUE, 10).size());
        assertEquals(1, DbInfo.Reply.queryReplyList(55, 16, Integer.MAX_VALUE, 2000L, 10).size());
    }

    @Test
    public void serverRepliesKeepTheirFilesWhenStoredAgain() {
        ReplyData server = reply(30, "", 1000L);
        Files files = new Files();
        files.setImage(new ArrayList<>(Arrays.asList(new MemailFile("f-30", "b.png", "/files/b.png", 20L, "png"))));
        server.setFiles(files);
        DbInfo.Reply.batchInsertReply(57, 16, Arrays.asList(server));
        DbInfo.Reply.batchInsertReply(57, 16, Arrays.asList(server));

        List<MemailFile> images = DbInfo.Reply.queryReplyList(57, 16, Integer.MAX_VALUE, Long.MAX_VALUE, 10)
                .get(0).getFiles().getImage();
        assertEquals(1, images.size());
        assertEquals("b.png", images.get(0).getName());
    }

    @Test
    public void draftIsReadBackUntilDeleted() {
        FeedData feed = new FeedData();
        feed.setContent("draft text");
        DbInfo.JobStateDraft.insertJob(1, 99, feed);

        FeedData back = (FeedData) DbInfo.JobStateDraft.queryJob(1, 99, FeedData.class);
        assertEquals("draft text", back.getContent());
        assertNull(DbInfo.JobStateDraft.queryJob(1, 98, FeedData.class));

        assertEquals(1, DbInfo.JobStateDraft.deleteJob(1, 99));
        assertNull(DbInfo.JobStateDraft.queryJob(1, 99, FeedData.class));
        assertTrue(DbInfo.JobStateDraft.deleteJob(1, 99) == 0);
    }
}
