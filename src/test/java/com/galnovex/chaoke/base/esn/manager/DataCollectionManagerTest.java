package com.galnovex.chaoke.base.esn.manager;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.selrivo.youpu.AppSession;

import esnserver.CoreApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Data collection as the screens report views (TopicDetailFragment, VoteDetailActivity: batchCollectionData):
 * within the first 30 s after the app starts an event is sent at once (data/appCollection).
 */
@RunWith(RobolectricTestRunner.class)
public class DataCollectionManagerTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void viewReportedSoonAfterStartReachesTheServer() {
        DataCollectionManager.getInstance().batchCollectionData("-4", "view", "12");
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return CoreApi.events(session.server).size() == 1;
            }
        });
        List<JsonObject> events = CoreApi.events(session.server);
        assertEquals(1, events.size());
        assertEquals("-4", events.get(0).get("app_id").getAsString());
        assertEquals("view", events.get(0).get("action").getAsString());
        assertEquals("12", events.get(0).get("object_id").getAsString());
        assertEquals(String.valueOf(UserInfoManager.getInstance().getQzId()), events.get(0).get("qz_id").getAsString());
    }
}
